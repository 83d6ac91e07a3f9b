package SessionManager.server;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

import SessionManager.FactoryPOA;
import SessionManager.ManagerPOA;
import SessionManager.Session;
import SessionManager.SessionHelper;
import SessionManager.SessionPOA;

/**
 * Stand-in for the application server that zalroto.powerj.jaguar.InitialContext connects to,
 * which is not part of this project. It runs in-process on 127.0.0.1: an ORB on a free port with
 * a transient naming service, a Manager bound as "Manager" that accepts one user and password,
 * Sessions that look names up in the naming service and create a new component object for a
 * name installed there, and Factories bound by name.
 */
public class StandInServer
{
    private final String _user;
    private final String _password;
    private ORB _orb;
    private POA _poa;
    private NamingContextExt _naming;
    private int _port;

    public StandInServer(String user, String password)
    {
        _user = user;
        _password = password;
    }

    public void start() throws Exception
    {
        try(ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            _port = socket.getLocalPort();
        }

        Properties props = new Properties();
        props.put("org.omg.CORBA.ORBClass", "com.sun.corba.se.impl.orb.ORBImpl");
        props.put("org.omg.CORBA.ORBSingletonClass", "com.sun.corba.se.impl.orb.ORBSingleton");
        props.put("org.omg.CORBA.ORBInitialHost", "127.0.0.1");
        props.put("org.omg.CORBA.ORBInitialPort", String.valueOf(_port));
        props.put("com.sun.CORBA.POA.ORBPersistentServerPort", String.valueOf(_port));
        props.put("com.sun.CORBA.ORBServerHost", "127.0.0.1");
        props.put("org.omg.CORBA.ORBServerId", "1000000");
        _orb = ORB.init(new String[0], props);

        new com.sun.corba.se.impl.naming.cosnaming.TransientNameService((com.sun.corba.se.spi.orb.ORB)_orb);
        _naming = NamingContextExtHelper.narrow(_orb.resolve_initial_references("NameService"));
        _poa = POAHelper.narrow(_orb.resolve_initial_references("RootPOA"));
        _poa.the_POAManager().activate();

        bind("Manager", new ManagerImpl());
    }

    public void stop()
    {
        _orb.shutdown(true);
        _orb.destroy();
    }

    public int getPort()
    {
        return _port;
    }

    /** Installs a component: binds one object of it under its name. */
    public void bindComponent(String name) throws Exception
    {
        bind(name, new Component(name));
    }

    public void bindFactory(String name) throws Exception
    {
        bind(name, new FactoryImpl());
    }

    private void bind(String name, Servant servant) throws Exception
    {
        _naming.rebind(_naming.to_name(name), _poa.servant_to_reference(servant));
    }

    /** A new Session for the configured login, null (a nil reference) for any other. */
    private Session login(String user, String password)
    {
        if(!_user.equals(user) || !_password.equals(password))
        {
            return null;
        }

        try
        {
            return SessionHelper.narrow(_poa.servant_to_reference(new SessionImpl()));
        }
        catch(UserException e)
        {
            throw new org.omg.CORBA.INTERNAL(e.toString());
        }
    }

    private class ManagerImpl extends ManagerPOA
    {
        public Session createSession(String user, String password)
        {
            return login(user, password);
        }
    }

    private class FactoryImpl extends FactoryPOA
    {
        public Session create(String user, String password)
        {
            return login(user, password);
        }
    }

    private class SessionImpl extends SessionPOA
    {
        public org.omg.CORBA.Object lookup(String name)
        {
            try
            {
                return _naming.resolve_str(name);
            }
            catch(UserException e)
            {
                return null;
            }
        }

        public org.omg.CORBA.Object create(String name)
        {
            if(lookup(name) == null)
            {
                return null;
            }

            try
            {
                return _poa.servant_to_reference(new Component(name));
            }
            catch(UserException e)
            {
                throw new org.omg.CORBA.INTERNAL(e.toString());
            }
        }
    }

    /** A component object: it answers _is_a for "IDL:name:1.0" and has no operations. */
    private static class Component extends Servant implements InvokeHandler
    {
        private final String _id;

        Component(String name)
        {
            _id = "IDL:" + name + ":1.0";
        }

        public String[] _all_interfaces(POA poa, byte[] objectId)
        {
            return new String[] { _id };
        }

        public OutputStream _invoke(String method, InputStream in, ResponseHandler rh)
        {
            throw new BAD_OPERATION(method);
        }
    }
}
