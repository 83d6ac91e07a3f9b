/*
 * Checks that a DataRow grows and shrinks its value and state arrays, clones shallowly and clears
 * its values.
 */
package zalroto.powerj.db;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DataRowTest {

    @Test
    void rowHoldsResizesAndClones() {
        DataRow row = new DataRow("owner", 2);
        row.columnValues[0] = new ConstantSimpleValue("a");
        row.columnValues[1] = new ConstantSimpleValue(2);
        row.columnStates[1] = DataRow.COLUMN_FETCHED;
        row.rowState = DataRow.ROW_MODIFIED;

        // Growing keeps the existing values and states; only the new third slot gets the given
        // state.
        row.resize(3, DataRow.COLUMN_NOAUTOFETCH);
        assertEquals(3, row.columnValues.length);
        assertEquals("a", row.columnValues[0].toString());
        assertEquals(DataRow.COLUMN_FETCHED, row.columnStates[1]);
        assertEquals(DataRow.COLUMN_NOAUTOFETCH, row.columnStates[2]);

        // The clone has its own arrays but shares the value objects, keeps the owner, and starts
        // with row state 0 rather than ROW_MODIFIED.
        DataRow copy = (DataRow) row.clone();
        assertNotSame(row.columnValues, copy.columnValues);
        assertSame(row.columnValues[1], copy.columnValues[1]);
        assertEquals("owner", copy.rowOwner);
        assertEquals(0, copy.rowState);

        // Shrinking to 1 drops the later slots from the state array as well.
        row.resize(1, 0);
        assertEquals(1, row.columnStates.length);
        // Clearing the original leaves the clone's three-slot array untouched.
        row.clear();
        assertNull(row.columnValues);
        assertEquals(3, copy.columnValues.length);
    }
}
