/*
 * Connects a Transaction to a shared in-memory H2 database through a given ConnectionSource, runs
 * a small write and a count, disconnects, and checks that the JDBC connection it used is closed.
 * One source is built directly, the other by the Transaction's own factory method.
 */
package zalroto.powerj.db.java_sql;

import static org.junit.jupiter.api.Assertions.*;
import static zalroto.powerj.db.java_sql.TransactionTest.count;
import static zalroto.powerj.db.java_sql.TransactionTest.run;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import zalroto.powerj.db.ConnectionSource;

/** A Transaction that takes its connections from a JDBCConnectionSource, on H2. */
class JDBCConnectionSourceTest {

    static Connection use(Transaction t, ConnectionSource source) {
        t.setConnectionSource(source);
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the table
        // already exists on the second call; IF NOT EXISTS and MERGE keep it at one row.
        t.setDataSource("jdbc:h2:mem:jdbcsrc;DB_CLOSE_DELAY=-1");
        t.setUserID("sa");
        assertTrue(t.connect());
        // Kept so the caller can check after disconnect that it was closed.
        Connection con = (Connection) t.getConnectionObject();
        Query q = (Query) t.createQuery("q", false);
        run(q, "CREATE TABLE IF NOT EXISTS T (ID INT PRIMARY KEY)");
        run(q, "MERGE INTO T VALUES (?)", 1);
        assertEquals(1, count(q, "T"));
        t.disconnect();
        return con;
    }

    @Test
    void byDriverAndThroughTheTransaction() throws Exception {
        Transaction t = new Transaction();
        assertTrue(use(t, new JDBCConnectionSource("org.h2.Driver")).isClosed(), "released by closing");
        ConnectionSource source = t.createJDBCConnectionSource("org.h2.Driver");
        assertInstanceOf(JDBCConnectionSource.class, source);
        assertTrue(use(t, source).isClosed());
        // An unknown driver class gives null rather than an exception.
        assertNull(t.createJDBCConnectionSource("no.such.Driver"));
    }
}
