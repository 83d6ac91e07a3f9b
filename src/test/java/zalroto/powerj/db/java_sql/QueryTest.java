/*
 * Each test opens a fresh H2 database whose ITEM table comes from TransactionTest.items and reads
 * it through a java_sql Query. The tests cover cursor movement and value access, column metadata,
 * and the query's cache used as a plain java.sql.ResultSet. They also cover prepared-statement
 * parameters, executing non-SELECT statements into StatementResults, NULL values, empty results,
 * forward-only limits, and cursor events that listeners may veto or that are masked.
 */
package zalroto.powerj.db.java_sql;

import static org.junit.jupiter.api.Assertions.*;
import static zalroto.powerj.db.java_sql.TransactionTest.run;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalroto.powerj.db.CursorEvent;
import zalroto.powerj.db.CursorListener;
import zalroto.powerj.db.DataColumn;
import zalroto.powerj.db.StatementResults;

/** Queries through a java_sql Transaction on H2: reading, parameters, other statements. */
class QueryTest {

    /**
     * Raised in fill so each test connects to its own database, q1, q2 and so on.
     */
    static int databases;
    Transaction t;
    Query q;

    @BeforeEach
    void fill() {
        t = TransactionTest.connect("q" + (++databases));
        // By the assertions below, the table holds three rows: apple, pear and plum at IDs 1 to 3.
        q = TransactionTest.items(t);
    }

    @AfterEach
    void close() {
        q.close();
        t.disconnect();
    }

    @Test
    void openAndRead() throws Exception {
        q.setSQL("SELECT ID, NAME, PRICE FROM ITEM ORDER BY ID");
        assertTrue(q.open());
        assertEquals(3, q.getRowCount());
        // A freshly opened query sits before the first row.
        assertTrue(q.isBefore());
        assertTrue(q.first());
        assertEquals(1, q.getValue(1).getInt());
        assertTrue(q.next());
        assertEquals("pear", q.getStringValue(2));
        assertEquals(new BigDecimal("2.50"), q.getValue("PRICE").getBigDecimal());
        assertTrue(q.last());
        assertTrue(q.isLast());
        assertEquals("plum", q.getValue("name").getString());
        assertTrue(q.previous());
        assertEquals(2, q.getRow());
        assertTrue(q.absolute(1));
        assertEquals("apple", q.getStringValue(2));
        // Moving past the end returns false and leaves the cursor after the last row, where
        // getValue gives null.
        assertFalse(q.absolute(9));
        assertTrue(q.isAfter());
        assertNull(q.getValue(1));

        assertEquals(3, q.getColumnCount());
        DataColumn name = q.getColumn(2);
        assertEquals("NAME", name.getColumnName());
        assertEquals("ITEM", name.getTableName());
        assertEquals(Types.VARCHAR, name.getColumnType());
        // Column names match regardless of case.
        assertEquals(3, q.findColumn("price"));
        // Names may be split by commas or semicolons; an unknown name gives 0 in its place.
        assertArrayEquals(new int[] { 2, 0, 1 }, q.findColumns("NAME, NOSUCH; ID"));

        // the primary cache is a java.sql.ResultSet too
        ResultSet rs = (ResultSet) q.getResultSetObject();
        assertTrue(rs.absolute(3));
        assertEquals("plum", rs.getString("NAME"));
        assertEquals(3, rs.getInt(1));
        assertEquals(3.5, rs.getDouble("PRICE"));
        ResultSetMetaData meta = rs.getMetaData();
        assertEquals("java.math.BigDecimal", meta.getColumnClassName(3));
        assertTrue(meta.isWrapperFor(ExtendedResultSetMetaData.class));
        // Past the last row, reading a column throws SQLException, as JDBC does.
        assertFalse(rs.next());
        assertThrows(SQLException.class, () -> rs.getString(1));
    }

    @Test
    void preparedStatementParameters() throws Exception {
        q.setSQL("SELECT NAME FROM ITEM WHERE PRICE > ? AND NAME <> ? ORDER BY ID");
        // The ? placeholders make this a prepared statement.
        assertEquals(Query.PREPARED_STATEMENT, q.getStatementType());
        q.setParameter(1, 1.9);
        q.setParameter(2, "plum");
        assertTrue(q.open());
        assertEquals(1, q.getRowCount());
        assertTrue(q.first());
        assertEquals("pear", q.getStringValue(1));
        q.close();

        // Only parameter 1 is replaced; "plum" stays bound, so PRICE > 0 keeps apple and pear.
        q.setParameter(1, 0);
        assertTrue(q.open());
        assertEquals(2, q.getRowCount(), "a new value, the other one kept");
    }

    @Test
    void otherStatementsAndStatementResults() throws Exception {
        q.setSQL("UPDATE ITEM SET PRICE = PRICE + ? WHERE ID > ?");
        q.setParameter(1, 1);
        q.setParameter(2, 1);
        // execute runs the UPDATE without leaving the query open; IDs 2 and 3 match, so the update
        // count is 2.
        StatementResults r = q.execute();
        assertTrue(r.succeeded());
        assertEquals(2, r.getLastUpdateCount());
        assertEquals(0, r.numResultSets());
        assertFalse(q.isOpened());

        // With update-count returns, open() runs the DELETE and exposes its count instead of a
        // result set.
        q.setStatementReturns(Query.STATEMENT_RETURNS_UPDATECOUNT);
        q.setSQL("DELETE FROM ITEM WHERE ID = ?");
        q.setParameter(1, 3);
        assertTrue(q.open());
        assertTrue(q.isUpdateCountAvailable());
        assertFalse(q.isResultSetAvailable());
        assertEquals(1, q.getUpdateCount());
        q.close();
        // Mixed returns are restored so the SELECT below yields a result set.
        q.setStatementReturns(Query.STATEMENT_RETURNS_MIXED);

        q.setSQL("SELECT ID, PRICE FROM ITEM ORDER BY ID");
        r = q.execute();
        assertEquals(1, r.numResultSets());
        // Row 3 was deleted, leaving two rows, and pear's 2.50 was raised by 1, giving 3.50 on the
        // last row.
        ExtendedResultSet copy = (ExtendedResultSet) r.getResultSet(0);
        assertTrue(copy.isOpened(), "the copy outlives the closed query");
        assertEquals(2, copy.getRowCount());
        assertTrue(copy.last());
        assertEquals(new BigDecimal("3.50"), copy.getBigDecimal("PRICE"));

        q.setSQL("SELECT NOSUCH FROM ITEM");
        // A failing statement is reported in the results rather than thrown.
        r = q.execute();
        assertFalse(r.succeeded());
        assertInstanceOf(DataSourceException.class, r.getException(0));
    }

    @Test
    void nullsEmptyResultsAndCursorRules() throws Exception {
        // Row 4 has only an ID, so its NAME and PRICE are NULL.
        run(q, "INSERT INTO ITEM (ID) VALUES (?)", 4);
        q.setSQL("SELECT NAME, PRICE FROM ITEM WHERE ID = ?");
        q.setParameter(1, 4);
        assertTrue(q.open());
        ResultSet rs = (ResultSet) q.getResultSetObject();
        assertTrue(rs.next());
        assertTrue(q.getValue(1).isNull());
        assertEquals(Types.DECIMAL, q.getValue(2).getType(), "NULL keeps the column type");
        assertNull(rs.getString(1));
        assertTrue(rs.wasNull());
        // A NULL read as an int gives 0, and wasNull tells it apart from a real zero.
        assertEquals(0, rs.getInt(2));
        assertTrue(rs.wasNull());
        q.close();

        // No row has ID 99, so the result is empty and every move returns false.
        q.setParameter(1, 99);
        assertTrue(q.open());
        assertEquals(0, q.getRowCount());
        assertFalse(q.first());
        assertFalse(q.next());
        assertFalse(q.last());
        q.close();

        q.setSQL("SELECT ID FROM ITEM ORDER BY ID");
        q.setForwardOnly(true);
        assertTrue(q.open());
        assertTrue(q.absolute(2));
        // A forward-only query refuses to move back, and the cursor stays on row 2.
        assertThrows(DataSourceException.class, () -> q.previous());
        assertEquals(2, q.getRow());
        // Row -1 is the last row, ID 4, the row inserted at the start of this test.
        assertTrue(q.absolute(-1), "negative positions count from the end");
        assertEquals(4, q.getValue(1).getInt());
        assertThrows(SQLException.class, () -> q.findColumn("NOSUCH"));
    }

    @Test
    void moveEventsComeFromTheQueryAndCanBeRefused() throws Exception {
        q.setSQL("SELECT ID FROM ITEM ORDER BY ID");
        assertTrue(q.open());
        Vector<String> seen = new Vector<>();
        q.addCursorListener(new CursorListener() {
            public void cursorUpdating(CursorEvent e) { }
            public void cursorUpdated(CursorEvent e) { }
            public void cursorMoving(CursorEvent e) {
                seen.add("moving " + (e.getSource() == q));
                // Moving away from row 2 is vetoed, so the cursor can reach row 2 but not leave
                // it.
                if (q.getRow() == 2)
                    e.setOKToProceed(false);
            }
            public void cursorMoved(CursorEvent e) { seen.add("moved " + (e.getSource() == q)); }
        });
        assertTrue(q.next());
        assertTrue(q.next());
        // The third next is refused, so it records a moving entry with no moved entry after it.
        assertFalse(q.next(), "a listener refuses to leave row 2");
        assertEquals(2, q.getRow());
        assertEquals("[moving true, moved true, moving true, moved true, moving true]", seen.toString());
        // Mask 0 turns events off and returns the old mask, which is put back afterwards; the list
        // stays at 5 entries.
        int mask = q.swapEventMask(0);
        assertTrue(q.last(), "no events while masked");
        q.swapEventMask(mask);
        assertEquals(5, seen.size());
    }
}
