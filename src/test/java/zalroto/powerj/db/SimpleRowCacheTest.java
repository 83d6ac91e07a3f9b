/*
 * Checks that SimpleRowCache keeps rows in insertion order, refuses a duplicate row, a null row
 * and a position past the end, replaces and removes by row or by index, and empties itself on
 * clear.
 */
package zalroto.powerj.db;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Enumeration;

import org.junit.jupiter.api.Test;

class SimpleRowCacheTest {

    @Test
    void cacheKeepsRowsInOrder() {
        SimpleRowCache cache = new SimpleRowCache(null);
        DataRow a = new DataRow(1), b = new DataRow(1), c = new DataRow("other", 1), d = new DataRow(1);

        assertTrue(cache.addDataRow(a));
        assertTrue(cache.addDataRow(c));
        // a is already cached, so adding it again fails.
        assertFalse(cache.addDataRow(a));
        assertFalse(cache.addDataRow(null));
        // Inserting at 1 puts b between a and c, giving the order a, b, c.
        assertTrue(cache.insertDataRow(1, b));
        // Index 9 is past the end of a three-row cache.
        assertFalse(cache.insertDataRow(9, d));

        Enumeration rows = cache.getDataRows();
        for (DataRow expected : new DataRow[] { a, b, c })
            assertSame(expected, rows.nextElement());
        assertFalse(rows.hasMoreElements());
        assertEquals(3, cache.getDataRowCount());
        assertEquals(1, cache.getDataRowIndex(b));
        assertEquals(-1, cache.getDataRowIndex(d));
        assertNull(cache.getDataRow(3));

        // Replacing by row succeeds once; afterwards b is no longer cached, so the repeat fails.
        assertTrue(cache.replaceDataRow(b, d));
        assertFalse(cache.replaceDataRow(b, d));
        assertSame(d, cache.getDataRow(1));
        assertTrue(cache.replaceDataRow(1, b));
        assertFalse(cache.replaceDataRow(5, b));

        assertTrue(cache.removeDataRow(a));
        assertFalse(cache.removeDataRow(a));
        assertFalse(cache.removeDataRow(7));
        // With a removed, the later rows shift down and b is at index 0.
        assertSame(b, cache.getDataRow(0));

        // clear empties the cache but clears only the rows of no owner or of the given owner
        cache.clear(null);
        assertEquals(0, cache.getDataRowCount());
        assertNull(b.columnValues);
        assertNotNull(c.columnValues);
    }
}
