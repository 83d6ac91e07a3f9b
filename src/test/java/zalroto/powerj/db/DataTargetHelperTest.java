/*
 * Each test builds an H2 table of six fruits through a java_sql Query and checks how components
 * bound to it through DataTargetHelper or DataTargetHelperTable see it. fill gives every test a
 * database of its own and an ordered SELECT with ID as key column, and close shuts the query
 * before disconnecting. Cell logs its open, available, close and guard events into a string, so a
 * test can compare the exact order of notifications. It copies the helper's value into its text
 * only when an available event suggests action 1.
 */
package zalroto.powerj.db;

import static org.junit.jupiter.api.Assertions.*;
import static zalroto.powerj.db.java_sql.TransactionTest.run;

import java.awt.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalroto.powerj.db.java_sql.Query;
import zalroto.powerj.db.java_sql.Transaction;
import zalroto.powerj.db.java_sql.TransactionTest;

/** Components bound to a java_sql Query on H2 through DataTargetHelper and DataTargetHelperTable. */
class DataTargetHelperTest {

    /** A data-bound component as the ui controls build one (lightweight: no display needed): the
     *  helper does the plumbing, the component keeps the bound value and logs the events it gets. */
    static class Cell extends Component implements DataTarget {
        final DataTargetHelper helper;
        String text = "";
        final StringBuilder log = new StringBuilder();

        Cell(int type) {
            // TABLE gets the table helper subclass, which also takes the component alone; every
            // other type goes to the plain helper along with the type.
            helper = type == DataTargetHelper.TABLE ? new DataTargetHelperTable(this) : new DataTargetHelper(this, type);
        }
        String getText() { return text; }
        public Object getTargetObject() { return this; }
        public void resetContents() { text = ""; }
        public void setDataSource(DataSource source) { helper.setDataSource(source); }
        public void dataOpen(DataTargetEvent e) { log.append("open;"); helper.defaultDataOpen(e); }
        public void dataAvailable(DataTargetEvent e) {
            log.append("available ").append(e.getRow()).append(';');
            helper.defaultDataAvailable(e);
            // Other suggested actions leave text as it was; here, after absolute(2) on a NAME
            // cell, text becomes "pear".
            if (e.getSuggestedAction() == 1)
                text = helper.getString();
        }
        public void dataRequest(DataTargetEvent e) { helper.defaultDataRequest(e); }
        public void dataClose(DataTargetEvent e) { log.append("close;"); helper.defaultDataClose(e); }
        public void dataGuardRow(DataTargetEvent e) {
            log.append("guard ").append(e.getSuggestedAction());
            // Action 9 logs the first two bound columns of a guard row, which are NAME and ID in
            // the table test, giving "guard 9 fig 4".
            if (e.getSuggestedAction() == 9)
                log.append(' ').append(helper.getString(0)).append(' ').append(helper.getString(1));
            log.append(';');
        }
    }

    /**
     * Static, so every test connects under a new name: dth1, dth2 and so on.
     */
    static int databases;
    Transaction t;
    Query q;

    @BeforeEach
    void fill() {
        t = TransactionTest.connect("dth" + (++databases));
        q = (Query) t.createQuery("q", false);
        run(q, "CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        String[] names = { "apple", "pear", "plum", "fig", "lime", "kiwi" };
        for (int i = 0; i < names.length; i++)
            run(q, "INSERT INTO ITEM VALUES (?, ?)", i + 1, names[i]);
        q.setSQL("SELECT ID, NAME FROM ITEM ORDER BY ID");
        q.setPrimaryKeyColumns("ID");
    }

    @AfterEach
    void close() {
        // The query is closed before its transaction is disconnected.
        q.close();
        t.disconnect();
    }

    @Test
    void cellFollowsTheQueryAndWritesItsColumn() throws Exception {
        Cell cell = new Cell(DataTargetHelper.CELL);
        cell.setDataSource(q);
        cell.helper.setDataColumns("NAME");
        assertEquals("", cell.helper.getString(), "unopened: nothing bound");

        assertTrue(q.open());
        assertTrue(q.absolute(2));
        // Opening sends an available event for row 0, before any row is current, and positioning
        // then sends one for row 2.
        assertEquals("open;available 0;available 2;", cell.log.toString());
        assertEquals("pear", cell.getText());
        assertEquals(2, cell.helper.getIndex());
        assertFalse(cell.helper.getReadOnly());

        // The value goes straight into column 2 of the query's current row.
        cell.helper.setString("quince");
        assertEquals("quince", q.getStringValue(2));
        assertTrue(q.update());
        // Disabled only after the open, to show that close puts back the enabled state the
        // component had at open.
        cell.setEnabled(false);
        q.close();
        assertTrue(cell.log.toString().endsWith("close;"));
        assertTrue(cell.isEnabled(), "the enabled state of the open is restored");
        assertEquals("", cell.getText());

        // Reopening reads the table again, so "quince" here proves the update was stored.
        assertTrue(q.open());
        assertTrue(q.absolute(2));
        assertEquals("quince", cell.getText());
    }

    @Test
    void lateBoundCellTracksTheCurrentRow() throws Exception {
        assertTrue(q.open());
        assertTrue(q.absolute(3));
        Cell cell = new Cell(DataTargetHelper.CELL);
        cell.helper.setDataColumns("NAME");
        cell.setDataSource(q);
        // Binding to a query that is already open delivers open and available for the current row,
        // 3, at once.
        assertEquals("open;available 3;", cell.log.toString());
        assertEquals("plum", cell.getText());
        cell.helper.setDataTrackRow(true);
        // Switching tracking on sends available again for the current row.
        assertEquals("open;available 3;available 3;", cell.log.toString());

        // With a column the query lacks, the value is null and writes are dropped.
        cell.helper.setDataColumns("NOSUCH");
        assertNull(cell.helper.getValue());
        cell.helper.setString("lost");
        assertEquals("plum", q.getStringValue(2), "an unknown column is never written");
    }

    @Test
    void tableCoversColumnsAndFetchesGuardRows() throws Exception {
        Cell grid = new Cell(DataTargetHelper.TABLE);
        DataTargetHelperTable table = (DataTargetHelperTable) grid.helper;
        assertTrue(table.isMultiRowTarget());
        grid.setDataSource(q);
        // The order given fixes the table's column indexes: 0 is NAME and 1 is ID.
        table.setDataColumns("NAME, ID");
        assertTrue(q.open());
        assertEquals(2, table.getColumnCount());
        assertEquals("NAME", table.getColumnName(0));
        assertEquals("ID", table.getColumnLabel(1));
        assertTrue(q.absolute(2));
        assertEquals("pear", table.getString(0));
        assertEquals(2, table.getValue(1).getInt());

        // a tracking table keeps rows 1-3 with one guard row: moving to row 5 fetches rows 4-6
        // as guard rows, then the cursor goes back to row 5
        table.setDataTrackRow(true);
        table.setDataKeptRows(3);
        table.setDataGuardRows(1);
        table.setTopRow(1);
        table.setBottomRow(3);
        grid.log.setLength(0);
        assertTrue(q.absolute(5));
        // Between a guard 10 and a guard 11 event, three guard 9 events carry rows 4, 5 and 6.
        assertEquals("available 5;guard 10;guard 9 fig 4;guard 9 lime 5;guard 9 kiwi 6;guard 11;", grid.log.toString());
        assertEquals(4, table.getTopRow());
        assertEquals(6, table.getBottomRow());
        assertEquals(5, q.getRow());
        assertEquals("lime", table.getString(0));

        // a row added since the last recalculation leaves the block out of date: nothing is fetched
        table.addRow();
        grid.log.setLength(0);
        assertTrue(q.absolute(1));
        // Only the available event arrives, with no guard events.
        assertEquals("available 1;", grid.log.toString());
    }
}
