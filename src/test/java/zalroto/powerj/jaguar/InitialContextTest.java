/*
 * Tests InitialContext, a client that reaches a session manager or name service over CORBA with a
 * user and password. All tests share one local server that is started once with an Account
 * component and a Bank factory bound. Each test makes its contexts through context, which records
 * them so destroyClientOrbs can disconnect them and destroy their ORBs afterwards. The tests
 * connect by corbaname URL, by stringified IOR, through a name service and through javax naming,
 * and they cover listener events, settings that block or drop a connection, and failing connects.
 */
package zalroto.powerj.jaguar;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import SessionManager.Session;
import SessionManager.server.StandInServer;

class InitialContextTest
{
    /**
     * Static, so that one server and its bindings serve every test; its port is known only after
     * startServer has run.
     */
    static StandInServer server;
    final List<InitialContext> contexts = new ArrayList<>();

    @BeforeAll
    static void startServer() throws Exception
    {
        server = new StandInServer("Guest", "GuestPassword");
        server.start();
        server.bindComponent("Account");
        server.bindFactory("Bank");
    }

    @AfterAll
    static void stopServer()
    {
        server.stop();
    }

    @AfterEach
    void destroyClientOrbs()
    {
        // Each context is disconnected before its ORB is destroyed, and the null check covers
        // contexts that never created an ORB.
        for(InitialContext ic : contexts)
        {
            ic.disconnect();
            if(ic.getORB() != null)
                ic.getORB().destroy();
        }
    }

    InitialContext context(String url, String user, String password)
    {
        InitialContext ic = new InitialContext();
        // Every context is pinned to this ORB class; failedConnectsLeaveItDisconnected overrides
        // it with a missing class to make connect fail.
        ic.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.se.impl.orb.ORBImpl");
        ic.setURL(url);
        ic.setUser(user);
        ic.setPassword(password);
        contexts.add(ic);
        return ic;
    }

    String managerURL()
    {
        return "corbaname::127.0.0.1:" + server.getPort() + "#Manager";
    }

    @Test
    void connectsOverCorba()
    {
        InitialContext ic = context(managerURL(), "Guest", "GuestPassword");
        assertTrue(ic.connect());
        assertTrue(ic.isConnected());
        assertNotNull(ic.getSession());
        // The manager reference is turned into a stringified IOR, and the second context uses that
        // as its URL, so connect accepts an IOR in place of a corbaname URL.
        String ior = ic.getORB().object_to_string(ic.getManager());
        ic.disconnect();
        assertFalse(ic.isConnected());
        assertNull(ic.getSession());

        InitialContext byIor = context(ior, "Guest", "GuestPassword");
        assertTrue(byIor.connect());
        assertTrue(byIor.isConnected());
    }

    @Test
    void settingsNeedAndSeverTheConnection() throws Exception
    {
        // Connect fails with no URL, and again with a URL but no user, so both must be set.
        InitialContext ic = context(null, "Guest", "GuestPassword");
        assertFalse(ic.connect());
        ic.setUser(null);
        ic.setURL(managerURL());
        assertFalse(ic.connect());

        ic.setUser("Guest");
        assertTrue(ic.connect());
        // Switching to javax naming while connected throws, whereas changing the password drops
        // the live connection, as the next assertion shows.
        assertThrows(InitialContextException.class, () -> ic.setUseJavaxNaming(true));
        ic.setPassword("wrong");
        assertFalse(ic.isConnected());
        assertFalse(ic.connect());
        ic.setPassword("GuestPassword");
        assertTrue(ic.connect());
        assertNotNull(ic.lookup("Account"));
    }

    @Test
    void looksUpAndCreatesComponents() throws Exception
    {
        InitialContext ic = context(managerURL(), "Guest", "GuestPassword");
        assertTrue(ic.connect());

        org.omg.CORBA.Object bound = (org.omg.CORBA.Object)ic.lookup("Account");
        assertTrue(bound._is_a("IDL:Account:1.0"));
        org.omg.CORBA.Object made = ic.getComponent("Account");
        assertTrue(made._is_a("IDL:Account:1.0"));
        // lookup returns the bound Account while getComponent makes a new one, so both are Account
        // objects but not equivalent references.
        assertFalse(made._is_equivalent(bound));

        assertEquals("Component not available: Teller",
            assertThrows(InitialContextException.class, () -> ic.lookup("Teller")).getMessage());
        assertEquals("Component not available: Teller",
            assertThrows(InitialContextException.class, () -> ic.getComponent("Teller")).getMessage());
    }

    @Test
    void looksUpThroughNameService() throws Exception
    {
        String ns = "corbaloc::127.0.0.1:" + server.getPort() + "/NameService";
        InitialContext ic = context(ns, "Guest", "GuestPassword");
        ic.setUseSSL(true);
        // -ORBInitRef gives the ORB its NameService reference at the server's port. On this path
        // the Bank factory comes back as a Session, and an unknown name gives null instead of
        // throwing.
        ic.setArgs(new String[] { "-ORBInitRef", "NameService=" + ns });
        assertTrue(ic.connect());

        Session session = (Session)ic.lookup("Bank");
        assertTrue(session.lookup("Account")._is_a("IDL:Account:1.0"));
        assertNull(ic.lookup("Teller"));
    }

    @Test
    void looksUpThroughJavaxNaming() throws Exception
    {
        InitialContext ic = context("corbaloc:iiop:127.0.0.1:" + server.getPort() + "/NameService", "Guest", "GuestPassword");
        ic.setUseJavaxNaming(true);
        ic.setInitialCtxName("com.sun.jndi.cosnaming.CNCtxFactory");
        assertTrue(ic.connect());

        assertTrue(((org.omg.CORBA.Object)ic.lookup("Account"))._is_a("IDL:Account:1.0"));
        assertThrows(InitialContextException.class, () -> ic.lookup("Teller"));
        assertThrows(InitialContextException.class, () -> ic.getComponent("Account"));
    }

    @Test
    void listenersHearAndVetoAndNamesAreFound()
    {
        InitialContext ic = context(managerURL(), "Guest", "GuestPassword");
        List<String> heard = new ArrayList<>();
        // A one-element array lets the anonymous listener read a flag that the test changes later.
        boolean[] veto = { true };
        ic.addInitialContextListener(new InitialContextListener() {
            public void initialContextConnecting(InitialContextEvent e) { heard.add("connecting"); e.setOKToProceed(!veto[0]); }
            public void initialContextConnected(InitialContextEvent e) { heard.add("connected"); }
            public void initialContextDisconnecting(InitialContextEvent e) { heard.add("disconnecting"); }
            public void initialContextDisconnected(InitialContextEvent e) { heard.add("disconnected"); }
        });

        assertFalse(ic.connect());
        assertFalse(ic.isConnected());
        veto[0] = false;
        assertTrue(ic.connect());
        ic.disconnect();
        // The vetoed first attempt reports connecting and nothing else, so two connecting events
        // come before connected.
        assertEquals(List.of("connecting", "connecting", "connected", "disconnecting", "disconnected"), heard);

        // create registers the context under a name that findByName returns; an unregistered name
        // gives null.
        assertTrue(ic.create("Teller desk"));
        assertSame(ic, InitialContext.findByName("Teller desk"));
        assertNull(InitialContext.findByName("Cashier"));
    }

    @Test
    void failedConnectsLeaveItDisconnected() throws Exception
    {
        InitialContext refused = context(managerURL(), "Guest", "wrong");
        assertFalse(refused.connect());
        assertFalse(refused.isConnected());
        assertEquals("ORB not connected",
            assertThrows(InitialContextException.class, () -> refused.lookup("Account")).getMessage());

        // Port 0 picks a free port, and closing the socket at once leaves a port with nothing
        // listening for the unreachable case.
        int closedPort;
        try(ServerSocket socket = new ServerSocket(0))
        {
            closedPort = socket.getLocalPort();
        }
        InitialContext unreachable = context("corbaname::127.0.0.1:" + closedPort + "#Manager", "Guest", "GuestPassword");
        assertFalse(unreachable.connect());
        assertFalse(unreachable.isConnected());

        InitialContext noOrb = context(managerURL(), "Guest", "GuestPassword");
        noOrb.setProperty("org.omg.CORBA.ORBClass", "no.such.ORB");
        assertFalse(noOrb.connect());
        assertFalse(noOrb.isConnected());

        InitialContext noFactory = context(managerURL(), "Guest", "GuestPassword");
        noFactory.setUseJavaxNaming(true);
        noFactory.setInitialCtxName("no.such.ContextFactory");
        assertFalse(noFactory.connect());
        assertFalse(noFactory.isConnected());
    }
}
