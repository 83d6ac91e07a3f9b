/*
 * Changes the ITEM table through a Query on an in-memory H2 database and reads the table back with
 * plain JDBC after each step. It covers immediate updates, batch mode where changes queue until
 * batchUpdate or cancelBatchUpdate, identity keys fetched back with a follow-up statement, change
 * sets generated by one Query and applied by another, changes the database refuses or that match
 * no row, and the SQL that the key-update and update-type settings produce.
 */
package zalroto.powerj.db.java_sql;

import static org.junit.jupiter.api.Assertions.*;
import static zalroto.powerj.db.java_sql.TransactionTest.run;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalroto.powerj.db.QueryEvent;
import zalroto.powerj.db.QueryListener;

/** Changing the database through a java_sql Query on H2; each change is read back with plain JDBC. */
class QueryChangesTest {

    static int databases;
    Transaction t;
    Query q;

    @BeforeEach
    void fill() {
        t = TransactionTest.connect("chg" + (++databases));
        // The expected tables below show ITEM starting as apple 1.50, pear 2.50 and plum 3.50.
        q = TransactionTest.items(t);
    }

    @AfterEach
    void close() {
        q.close();
        t.disconnect();
    }

    /** The table's rows as "ID NAME PRICE" lines, read with plain JDBC. */
    String table() throws Exception {
        return rows(t, "SELECT ID, NAME, PRICE FROM ITEM ORDER BY ID");
    }

    /**
     * Joins each row's columns with one space and ends each row with ';'; a NULL prints as "null".
     */
    static String rows(Transaction tx, String sql) throws Exception {
        StringBuilder s = new StringBuilder();
        try (Statement st = ((Connection) tx.getConnectionObject()).createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    s.append(i > 1 ? " " : "").append(rs.getString(i));
                s.append(';');
            }
        }
        return s.toString();
    }

    Query open() throws Exception {
        // The key column tells the Query which column locates a row in its UPDATE and DELETE
        // statements.
        q.setSQL("SELECT ID, NAME, PRICE FROM ITEM ORDER BY ID");
        q.setPrimaryKeyColumns("ID");
        assertTrue(q.open());
        return q;
    }

    @Test
    void immediateEditAddDelete() throws Exception {
        open();
        assertTrue(q.absolute(2));
        // In the default mode update writes to the table at once.
        q.setValue("PRICE", new BigDecimal("9.99"));
        assertTrue(q.update());
        assertEquals("1 apple 1.50;2 pear 9.99;3 plum 3.50;", table());

        // The added row gets only ID and NAME, so PRICE is stored as NULL.
        assertTrue(q.add(false));
        q.setValue("ID", 4);
        q.setValue("NAME", "fig");
        assertTrue(q.update());
        assertEquals(4, q.getRowCount());
        assertEquals("1 apple 1.50;2 pear 9.99;3 plum 3.50;4 fig null;", table());

        assertTrue(q.absolute(1));
        // After the delete the cursor rests on pear, now the first row.
        assertTrue(q.delete());
        assertEquals(3, q.getRowCount());
        assertEquals("pear", q.getStringValue(2));
        assertEquals("2 pear 9.99;3 plum 3.50;4 fig null;", table());
        assertFalse(q.isUpdatePending());
    }

    @Test
    void batchUpdateWritesAllAndCancelRestores() throws Exception {
        open();
        // From here on update only queues the change.
        q.setUpdateMode(Query.BATCH_UPDATES);
        String before = table();
        change();
        assertTrue(q.isUpdatePending());
        // Two modified rows, plum (changed twice but counted once) and kiwi, and one deleted row,
        // apple.
        assertEquals(2, q.getModifiedRowCount());
        assertEquals(1, q.getDeletedRowCount());
        assertEquals(before, table(), "nothing written before batchUpdate");
        // Cancelling drops the queue and restores the rows as they were read, apple included.
        assertTrue(q.cancelBatchUpdate());
        assertFalse(q.isUpdatePending());
        assertEquals(3, q.getRowCount());
        assertTrue(q.absolute(1));
        assertEquals("apple", q.getStringValue(2));
        assertEquals("1.50", q.getStringValue(3), "the rows as read");
        assertEquals(before, table());

        change();
        assertTrue(q.batchUpdate());
        assertFalse(q.isUpdatePending());
        // Apple is gone, plum holds the later of its two prices, and kiwi is added.
        assertEquals("2 pear 2.50;3 plum 7.00;5 kiwi 0.10;", table());
        assertTrue(q.cancelBatchUpdate());
        assertEquals(3, q.getRowCount(), "written rows are the rows as read now");
    }

    /** Deletes row 1, changes the price of plum and adds kiwi. */
    void change() throws Exception {
        assertTrue(q.absolute(1));
        assertTrue(q.delete());
        // With row 1 deleted, plum has moved up to position 2.
        assertTrue(q.absolute(2));
        assertEquals("plum", q.getStringValue(2));
        q.setValue("PRICE", new BigDecimal("6.00"));
        assertTrue(q.update());
        assertTrue(q.absolute(2));
        q.setValue("PRICE", new BigDecimal("7.00"));
        assertTrue(q.update(), "a row changed twice is queued once");
        assertTrue(q.add(false));
        q.setValue("ID", 5);
        q.setValue("NAME", "kiwi");
        q.setValue("PRICE", new BigDecimal("0.10"));
        assertTrue(q.update());
    }

    /** A query over table NOTE, whose key is an identity column; H2 gives its last value in PostgreSQL mode. */
    Query identityQuery(Transaction tx) {
        Query n = (Query) tx.createQuery("n", false);
        n.setSQL("SELECT ID, TEXT FROM NOTE ORDER BY ID");
        n.setPrimaryKeyColumns("ID");
        // After an insert the Query runs this statement and takes the generated key from the
        // result set it returns.
        n.setAutoIncrementStatement("SELECT LASTVAL()");
        n.setAutoIncrementStatementReturnType(Query.STATEMENT_RETURNS_RESULTSET);
        return n;
    }

    Transaction identityTable() {
        Transaction tx = TransactionTest.connect("note" + (++databases) + ";MODE=PostgreSQL");
        run((Query) tx.createQuery("ddl", false), "CREATE TABLE NOTE (ID INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, TEXT VARCHAR(20))");
        return tx;
    }

    @Test
    void identityKeyComesBack() throws Exception {
        Transaction tx = identityTable();
        run((Query) tx.createQuery("ddl", false), "INSERT INTO NOTE (TEXT) VALUES (?)", "first");
        Query n = identityQuery(tx);
        assertTrue(n.open());
        // The identity column is recognized as auto-increment.
        assertTrue(n.getColumn(1).isAutoIncrement());
        assertTrue(n.add(false));
        n.setValue("TEXT", "second");
        assertTrue(n.update());
        // The test never set ID; the 2 comes back from the database.
        assertEquals(2, n.getValue("ID").getInt());
        assertEquals(2, n.getRowCount());
        assertEquals("1 first;2 second;", rows(tx, "SELECT * FROM NOTE ORDER BY ID"));
        n.close();
        tx.disconnect();
    }

    @Test
    void changeSetsAppliedByAnotherQuery() throws Exception {
        Transaction tx = identityTable();
        run((Query) tx.createQuery("ddl", false), "INSERT INTO NOTE (TEXT) VALUES (?), (?)", "one", "two");
        Query server = identityQuery(tx);
        assertTrue(server.open());

        // the client starts from the server's rows and changes them offline
        Query client = (Query) tx.createQuery("client", false);
        // The client opens on a snapshot of the server's rows and starts with no pending changes.
        assertTrue(client.openInitialResultSet(server.generateInitialResultSet()));
        assertEquals(2, client.getRowCount());
        assertFalse(client.isUpdatePending());
        client.setUpdateMode(Query.BATCH_UPDATES);
        assertTrue(client.absolute(1));
        assertTrue(client.delete());
        assertTrue(client.first());
        client.setValue("TEXT", "TWO");
        assertTrue(client.update());
        assertTrue(client.add(false));
        client.setValue("TEXT", "three");
        assertTrue(client.update());
        // The queued delete, edit and add are packed into a result set that another Query can
        // apply.
        zalroto.powerj.db.ExtendedResultSet changes = client.generateBatchUpdateChanges(false);
        assertInstanceOf(BatchUpdateResultSet.class, changes);
        assertEquals("1 one;2 two;", rows(tx, "SELECT * FROM NOTE ORDER BY ID"), "the client writes nothing");

        // The server writes the three changes, and its identity column gives "three" the ID 3.
        assertTrue(server.applyBatchUpdateChanges(changes, false));
        assertEquals("2 TWO;3 three;", rows(tx, "SELECT * FROM NOTE ORDER BY ID"));
        assertFalse(server.isUpdatePending());

        // the server's identity values go back into the client's added row
        assertTrue(client.applyBatchUpdates(server.getAutoIncrementChanges()));
        assertFalse(client.isUpdatePending());
        assertTrue(client.last());
        assertEquals(3, client.getValue("ID").getInt());
        server.close();
        tx.disconnect();
    }

    @Test
    void refusedChangesFail() throws Exception {
        open();
        Vector<Throwable> seen = new Vector<>();
        // Collects every exception the Query reports, so the counts below show which failures
        // raise one.
        q.addExceptionListener(e -> seen.add(e.getException()));
        String before = table();

        assertTrue(q.add(false));
        q.setValue("ID", 2);
        q.setValue("NAME", "twin");
        // ID 2 already exists, so the database refuses the insert, update returns false, and the
        // listener gets the error.
        assertFalse(q.update(), "a duplicate key");
        assertEquals(1, seen.size());
        assertInstanceOf(DataSourceException.class, seen.get(0));
        // The cast shows DataSourceException is an SQLException; 23505 is the SQLSTATE for a
        // unique constraint violation.
        assertEquals("23505", ((SQLException) seen.get(0)).getSQLState());
        // Edit mode 2 marks an add and 1, below, an edit; cancelling the add drops the row.
        assertEquals(2, q.getEditMode(), "the added row stays for mending");
        q.cancelAddOrEdit();
        assertEquals(3, q.getRowCount());

        // a row deleted underneath: the update count is 0, which fails without an exception
        run((Query) t.createQuery("other", false), "DELETE FROM ITEM WHERE ID = ?", 3);
        // A second Query has deleted plum behind q's back.
        assertTrue(q.absolute(3));
        q.setValue("NAME", "gone");
        // The UPDATE matches no row, so update returns false without notifying the listener, whose
        // count stays 1.
        assertFalse(q.update());
        assertEquals(1, q.getEditMode());
        q.cancelAddOrEdit();
        // Deleting the vanished row fails the same way, and the row stays in the Query.
        assertFalse(q.delete());
        assertEquals(3, q.getRowCount());
        assertEquals(1, seen.size());

        // in a batch one refused row rolls back the others, which stay pending
        q.setUpdateMode(Query.BATCH_UPDATES);
        assertTrue(q.absolute(1));
        q.setValue("NAME", "APPLE");
        assertTrue(q.update());
        assertTrue(q.add(false));
        q.setValue("ID", 2);
        // In batch mode the duplicate key is only met when batchUpdate runs.
        assertTrue(q.update());
        // The one refused insert undoes the APPLE change too: the table differs from before only
        // by plum, deleted outside q, and both changes stay queued.
        assertFalse(q.batchUpdate());
        assertEquals(2, seen.size());
        assertEquals(before.replace(";3 plum 3.50", ""), table());
        assertEquals(2, q.getModifiedRowCount());
        assertTrue(t.getAutoCommit(), "auto commit is on again");
    }

    @Test
    void keyUpdateAndUpdateTypeSettings() throws Exception {
        open();
        Vector<String> sql = new Vector<>();
        // Records the SQL text of each statement the Query sends while writing.
        q.addQueryListener(new QueryListener() {
            public void queryOpening(QueryEvent e) { }
            public void queryOpened(QueryEvent e) { }
            public void queryClosing(QueryEvent e) { }
            public void queryClosed(QueryEvent e) { }
            public void queryUpdatingDatabase(QueryEvent e) { sql.add(e.getSQL()); }
        });
        // By default the WHERE clause uses the keys only, and a changed key is written as a DELETE
        // followed by an INSERT.
        assertEquals(Query.KEYS_ONLY, q.getKeyUpdate());
        assertEquals(Query.USE_DELETE_AND_INSERT, q.getUpdateType());

        assertTrue(q.absolute(1));
        q.setValue("PRICE", new BigDecimal("1.75"));
        assertTrue(q.update());
        // KEYS_AND_MODIFIED adds the old value of each modified column to the WHERE clause, here
        // PRICE = 1.75.
        q.setKeyUpdate(Query.KEYS_AND_MODIFIED);
        q.setValue("PRICE", new BigDecimal("1.80"));
        assertTrue(q.update());
        // KEYS_AND_SEARCHABLE adds the other columns too, so NAME and PRICE both appear.
        q.setKeyUpdate(Query.KEYS_AND_SEARCHABLE);
        q.setValue("NAME", "Apple");
        assertTrue(q.update());
        assertEquals("[UPDATE ITEM SET PRICE = ? WHERE ID = ?"
            + ", UPDATE ITEM SET PRICE = ? WHERE ID = ? AND PRICE = ?"
            + ", UPDATE ITEM SET NAME = ? WHERE ID = ? AND NAME = ? AND PRICE = ?]", sql.toString());
        assertTrue(table().startsWith("1 Apple 1.80;"));

        // a changed key: DELETE and INSERT by default, one UPDATE with USE_UPDATE
        sql.clear();
        q.setKeyUpdate(Query.KEYS_ONLY);
        // Changing the key under the default update type deletes the row and inserts it again with
        // every column.
        q.setValue("ID", 10);
        assertTrue(q.update());
        // USE_UPDATE writes the key change as one UPDATE, with the old key in the WHERE clause.
        q.setUpdateType(Query.USE_UPDATE);
        q.setValue("ID", 20);
        assertTrue(q.update());
        assertEquals("[DELETE FROM ITEM WHERE ID = ?, INSERT INTO ITEM ( ID, NAME, PRICE ) VALUES ( ?, ?, ? )"
            + ", UPDATE ITEM SET ID = ? WHERE ID = ?]", sql.toString());
        assertEquals("2 pear 2.50;3 plum 3.50;20 Apple 1.80;", table());

        // KEYS_AND_MODIFIED refuses a change made underneath, KEYS_ONLY writes over it
        run((Query) t.createQuery("other", false), "UPDATE ITEM SET PRICE = ? WHERE ID = ?", 5, 2);
        // A second Query has set pear's price to 5, while q still holds 2.50.
        assertTrue(q.absolute(2));
        q.setKeyUpdate(Query.KEYS_AND_MODIFIED);
        q.setValue("PRICE", new BigDecimal("2.75"));
        // The WHERE's PRICE = 2.50 no longer matches, so no row is updated and update fails.
        assertFalse(q.update());
        q.setKeyUpdate(Query.KEYS_ONLY);
        // The failed edit stays pending; with keys only, the same change goes through and
        // overwrites the 5.
        assertTrue(q.update());
        assertEquals("2 pear 2.75;3 plum 3.50;20 Apple 1.80;", table());
    }
}
