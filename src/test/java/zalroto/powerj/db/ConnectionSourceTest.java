/*
 * Checks how each connection source gets a connection and what it does with it on release: closes
 * it, returns it to a JCMCache, or leaves it open. The H2 table is made once for all tests. Before
 * each test a naming context is built, and the test binds data sources, caches or connections into
 * it. Most tests run a whole connect, query and disconnect through use and then inspect the
 * connection it returns; the others call obtainConnection and the release methods directly.
 */
package zalroto.powerj.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sybase.jaguar.jcm.JCMCache;

import zalroto.powerj.db.java_sql.JDBCConnectionSource;
import zalroto.powerj.db.java_sql.Query;
import zalroto.powerj.db.java_sql.Transaction;

/**
 * Transactions that take their connection from a JNDI or connection-cache source, on H2; the
 * names are bound in simple-jndi's in-memory context, the caches are the jcm stand-ins.
 */
class ConnectionSourceTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
     * the table made in table() is still there for later tests and for every connection a source
     * opens on this URL.
     */
    static final String URL = "jdbc:h2:mem:connsrc;DB_CLOSE_DELAY=-1";
    Context ctx;

    /**
     * This runs once, before any test; the two rows are the ones use checks for, with pear last by
     * ID.
     */
    @BeforeAll
    static void table() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20))");
            s.execute("INSERT INTO ITEM VALUES (1, 'apple'), (2, 'pear')");
        }
    }

    @BeforeEach
    void jndi() throws Exception {
        Hashtable<String, String> env = new Hashtable<>();
        // The left-to-right direction and the / separator make names such as jdbc/ds compound
        // names, looked up inside the jdbc subcontext.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        env.put("jndi.syntax.direction", "left_to_right");
        env.put("jndi.syntax.separator", "/");
        ctx = new InitialContext(env);
        // The jdbc subcontext must exist before the tests can bind names under jdbc/.
        ctx.createSubcontext("jdbc");
    }

    /**
     * Each call gives a new H2 DataSource on the shared database, with user sa and no password
     * set.
     */
    static JdbcDataSource dataSource() {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL(URL);
        ds.setUser("sa");
        return ds;
    }

    /** Connects a Transaction through the source, reads the rows with a Query, disconnects; gives the connection used. */
    static Connection use(ConnectionSource source, String url) throws Exception {
        // The source and login go in before connect, which must succeed. The connection object is
        // read before disconnect so the caller can check afterwards what became of it.
        Transaction t = new Transaction();
        t.setConnectionSource(source);
        t.setDataSource(url);
        t.setUserID("sa");
        t.setPassword("");
        assertTrue(t.connect());
        Connection con = (Connection) t.getConnectionObject();
        Query q = (Query) t.createQuery("q", false);
        q.setSQL("SELECT NAME FROM ITEM ORDER BY ID");
        assertTrue(q.open());
        assertEquals(2, q.getRowCount());
        // With two rows, last() lands on the second, pear; column 1 is NAME, since columns count
        // from 1.
        assertTrue(q.last());
        assertEquals("pear", q.getStringValue(1));
        q.close();
        // Disconnecting hands the connection back to its source, so each caller's check shows
        // whether it was closed, cached or kept.
        t.disconnect();
        assertFalse(t.isConnected());
        return con;
    }

    @Test
    void jndiDataSourceAndNestedSource() throws Exception {
        ctx.bind("jdbc/ds", dataSource());
        // A connection taken from a bound DataSource is closed when the Transaction disconnects.
        assertTrue(use(new JNDIDataSourceConnectionSource(ctx), "jdbc/ds").isClosed(), "a DataSource's connection is closed");

        // a nested source is given the JNDI name as its URL: bound under the JDBC URL itself
        ctx.bind(URL, new JDBCConnectionSource("org.h2.Driver"));
        assertTrue(use(new JNDIConnectionSource(ctx), URL).isClosed(), "handed back to the nested source");
    }

    @Test
    void jndiAnyWithDataSourceCacheAndConnection() throws Exception {
        // One source serves three kinds of bound object here: a DataSource, a cache and a plain
        // Connection.
        JNDIAnyConnectionSource source = new JNDIAnyConnectionSource(ctx);
        ctx.bind("jdbc/ds", dataSource());
        assertTrue(use(source, "jdbc/ds").isClosed());

        // This cache holds a single connection. If getConnection then returns the same object, the
        // Transaction's connection went back into the cache.
        JCMCache cache = new JCMCache(null, "sa", "", URL, 1);
        ctx.bind("jdbc/cache", cache);
        Connection con = use(source, "jdbc/cache");
        assertSame(con, cache.getConnection(1), "back in the cache");
        // Releasing it leaves the cache with its one connection free again.
        cache.releaseConnection(con);

        Connection bound = DriverManager.getConnection(URL, "sa", "");
        ctx.bind("jdbc/con", bound);
        assertSame(bound, use(source, "jdbc/con"));
        // A Connection bound by itself is handed out as is and never closed by the source, so the
        // test closes it.
        assertFalse(bound.isClosed(), "a bound connection stays open");
        bound.close();
    }

    @Test
    void jndiJaguarWithCache() throws Exception {
        JCMCache cache = new JCMCache(null, "sa", "", URL, 1);
        ctx.bind("jdbc/cache", cache);
        Connection con = use(new JNDIJaguarConnectionSource(ctx), "jdbc/cache");
        assertSame(con, cache.getConnection(1), "back in the cache");
        cache.releaseConnection(con);
    }

    @Test
    void jaguarSourceByNameAndByLogin() throws Exception {
        // The cache is found by the name given to the source, so the data source string passed
        // through use plays no part.
        JCMCache cache = new JCMCache("named", "sa", "", URL, 1);
        Connection con = use(new JaguarConnectionSource("named", 2, false), "ignored");
        assertSame(con, cache.getConnection(1), "back in the cache");
        cache.releaseConnection(con);

        JaguarConnectionSource byLogin = new JaguarConnectionSource(URL, "sa", "", 2, true);
        // When the source is built from URL and login, disconnecting closes the connection instead
        // of caching it.
        assertTrue(use(byLogin, "ignored").isClosed(), "dropped");

        Transaction t = new Transaction();
        t.setConnectionSource(new JaguarConnectionSource("nosuchcache", 2, false));
        // If no cache has that name, connect reports false.
        assertFalse(t.connect(), "no cache, no connection");
    }

    @Test
    void cachePollingTakesOneConnectionAndForcesOnlyWhenFull() throws Exception {
        // This cache holds two connections, so the third request below finds it full.
        JCMCache cache = new JCMCache(null, "sa", "", URL, 2);
        ctx.bind("jdbc/cache", cache);
        Properties props = new Properties();
        JNDIAnyConnectionSource any = new JNDIAnyConnectionSource(ctx);
        JNDIJaguarConnectionSource jaguar = new JNDIJaguarConnectionSource(ctx);

        long start = System.currentTimeMillis();
        Connection a = (Connection) any.obtainConnection("jdbc/cache", props, 2, null);
        assertNotNull(a);
        Connection b = cache.getConnection(1);
        // The second slot is still free, so obtainConnection took exactly one connection.
        assertNotNull(b, "one poll took one connection");
        cache.releaseConnection(b);
        // b goes back to the cache and jaguar takes it, which leaves both slots in use.
        b = (Connection) jaguar.obtainConnection("jdbc/cache", props, 1, null);
        assertNotNull(b);
        assertTrue(System.currentTimeMillis() - start < 1000, "no sleep after a connection came");

        // the cache is full: four polls 250 ms apart, then a forced new connection
        Connection c = (Connection) jaguar.obtainConnection("jdbc/cache", props, 1, null);
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertNotNull(c);
        // The forced connection is a new one, distinct from both cached connections.
        assertNotSame(a, c);
        assertNotSame(b, c);

        // Each connection is released through the source that obtained it.
        any.releaseConnection(a, null);
        jaguar.releaseConnection(b, null);
        jaguar.releaseConnection(c, null);
    }

    @Test
    void releaseAllConnectionsHandsEachBackItsOwnWay() throws Exception {
        JCMCache cache = new JCMCache(null, "sa", "", URL, 1);
        ctx.bind("jdbc/cache", cache);
        ctx.bind("jdbc/ds", dataSource());
        JNDIAnyConnectionSource any = new JNDIAnyConnectionSource(ctx);
        Connection fromCache = (Connection) any.obtainConnection("jdbc/cache", null, 0, null);
        Connection fromDs = (Connection) any.obtainConnection("jdbc/ds", null, 0, null);
        // A forced release hands every tracked connection back its own way: the DataSource
        // connection is closed and the cached one returns to the cache.
        any.releaseAllConnections(true);
        assertTrue(fromDs.isClosed());
        // getConnection takes fromCache out of the cache again, and nothing returns it there
        // later.
        assertSame(fromCache, cache.getConnection(1));

        // without force nothing is released, and nothing is tracked any more: a later release closes
        any.releaseAllConnections(false);
        fromDs = (Connection) any.obtainConnection("jdbc/ds", null, 0, null);
        any.releaseAllConnections(false);
        // The unforced release left fromDs open.
        assertFalse(fromDs.isClosed());
        any.releaseConnection(fromCache, null);
        assertTrue(fromCache.isClosed(), "untracked: closed, not returned to the cache");
        // Nothing released fromDs, so the test closes it.
        fromDs.close();
    }
}
