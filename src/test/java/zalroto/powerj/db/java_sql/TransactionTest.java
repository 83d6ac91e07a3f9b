/*
 * Tests a Transaction against a named in-memory H2 database, with helpers that connect it, run
 * parameterized SQL through one of its Queries, and count table rows. The tests cover connecting,
 * commit and rollback with autocommit off, and reconnecting after a disconnect or after the JDBC
 * connection was closed underneath. They also check that settings made while disconnected are
 * applied on connect, and that failures reach the exception listeners or the last-exception field.
 */
package zalroto.powerj.db.java_sql;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** A Transaction on an in-memory H2 database, reached by its JDBC URL. */
public class TransactionTest {

    public static Transaction connect(String db) {
        Transaction t = new Transaction();
        // DB_CLOSE_DELAY=-1 keeps the named database alive with no open connection, so after
        // disconnect and connect table T and its committed row are still there.
        t.setDataSource("jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1");
        t.setUserID("sa");
        t.setPassword("");
        assertTrue(t.connect());
        return t;
    }

    /**
     * Parameters bind in order to 1-based positions, so run(q, sql, 1, "apple") sets the first ?
     * to 1 and the second to "apple". The result is the last update count, 1 for a one-row INSERT.
     */
    public static int run(Query q, String sql, Object... params) {
        q.setSQL(sql);
        for (int i = 0; i < params.length; i++)
            q.setParameter(i + 1, params[i]);
        zalroto.powerj.db.StatementResults r = q.execute();
        // The message supplier is evaluated only on failure, and it reports the SQL with the first
        // exception of the results.
        assertTrue(r.succeeded(), () -> sql + ": " + r.getException(0));
        return r.getLastUpdateCount();
    }

    /** A Query of the transaction, on a new ITEM table of three rows: apple, pear and plum. */
    static Query items(Transaction t) {
        Query q = (Query) t.createQuery("q", false);
        run(q, "CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20), PRICE DECIMAL(10,2))");
        String[] names = { "apple", "pear", "plum" };
        for (int i = 0; i < names.length; i++)
            run(q, "INSERT INTO ITEM VALUES (?, ?, ?)", i + 1, names[i], new BigDecimal(i + 1).add(new BigDecimal("0.50")));
        return q;
    }

    static int count(Query q, String table) {
        q.setSQL("SELECT COUNT(*) FROM " + table);
        return q.execute().getResultSetValueInt(0);
    }

    @Test
    void connectCommitRollbackDisconnect() throws Exception {
        Transaction t = connect("tx1");
        assertTrue(t.isConnected());
        assertEquals(1, t.getDriverType());
        Query q = (Query) t.createQuery("q", false);
        run(q, "CREATE TABLE T (ID INT PRIMARY KEY)");

        t.setAutoCommit(false);
        assertFalse(t.getAutoCommit());
        // With autocommit off the insert of 1 stays pending, so the rollback leaves T empty and
        // only the insert of 2 is committed.
        assertEquals(1, run(q, "INSERT INTO T VALUES (?)", 1));
        assertTrue(t.rollback());
        assertEquals(0, count(q, "T"));
        run(q, "INSERT INTO T VALUES (?)", 2);
        assertTrue(t.commit());

        t.disconnect();
        assertFalse(t.isConnected());
        assertNull(t.getConnectionObject());
        assertTrue(t.connect());
        assertFalse(t.getAutoCommit(), "the kept setting is pushed to the new connection");
        assertEquals(1, count(q, "T"));

        ((java.sql.Connection) t.getConnectionObject()).close();
        assertTrue(t.connect(), "a connection the database closed is replaced");
        t.disconnect();
        t.setTransactionIsolation(java.sql.Connection.TRANSACTION_SERIALIZABLE);
        assertTrue(t.connect());
        assertEquals(java.sql.Connection.TRANSACTION_SERIALIZABLE, t.getTransactionIsolation(), "a level chosen while disconnected is applied");

        Query other = (Query) t.createQuery("other", false);
        t.create("tx1");
        assertEquals(2, java.util.Collections.list(t.getQueries()).size(), "create keeps the queries");
        assertSame(t, other.getTransactionObject());
        t.destroy(true);
    }

    @Test
    void badUrlFailsThroughTheExceptionListeners() {
        Transaction t = new Transaction();
        t.setDataSource("jdbc:nosuchdriver:nowhere");
        Vector<Throwable> seen = new Vector<>();
        t.addExceptionListener(e -> seen.add(e.getException()));
        assertFalse(t.connect());
        assertFalse(t.isConnected());
        assertFalse(t.commit());
        // The failed connect yields exactly one exception, so the commit on the never-connected
        // Transaction adds none.
        assertEquals(1, seen.size());
        assertInstanceOf(DataSourceException.class, seen.get(0), "driver exceptions are wrapped");
        SQLException cause = (SQLException) seen.get(0).getCause();
        assertEquals(cause.getSQLState(), ((SQLException) seen.get(0)).getSQLState());
        assertSame(seen.get(0), t.getLastExceptionThrown());
    }

    @Test
    void wrongPasswordIsKeptWithoutListeners() {
        Transaction t = connect("tx2");
        t.disconnect();
        t.setPassword("wrong");
        assertFalse(t.connect());
        // 28000 is the standard SQLState class for invalid authorization. With no listener added,
        // the failure is still kept as the last exception thrown.
        assertEquals("28000", assertInstanceOf(SQLException.class, t.getLastExceptionThrown()).getSQLState());
    }
}
