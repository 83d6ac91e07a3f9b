package zalroto.powerj.jaguar;

import SessionManager.Manager;
import SessionManager.ManagerHelper;
import SessionManager.Session;

import java.util.Enumeration;
import java.util.Hashtable;

import zalroto.powerj.event.EventListenerVector;

 /**
 * A jaguar.InitialContext object provides a means to make multiple
 * connections to multiple Jaguar servers.
 */
public class InitialContext implements Runnable
{

    protected boolean   _connected;
    protected boolean   _inComponent;
    protected boolean   _useJavaxNaming;
    protected boolean   _useSSL;
    protected boolean   _contextForEJB = true;
    protected String	_name = null;
    protected String	_url = null;
    protected String	_user = null;
    protected String	_password = null;


    protected String    _initialCtxName = "com.sybase.ejb.InitialContextFactory";

    protected String    _sslnsurlname_args = "-com.sybase.CORBA.NameServiceURL";
    protected String    _sslpinname_args = "-com.sybase.CORBA.pin";
    protected String    _sslqopname_args = "-com.sybase.CORBA.qop";
    protected String    _sslcertname_args = "-com.sybase.CORBA.certificateLabel";

    protected String    _sslnsurlname = "com.sybase.CORBA.NameServiceURL";
    protected String    _sslpinname = "com.sybase.CORBA.pin";
    protected String    _sslqopname = "com.sybase.CORBA.qop";
    protected String    _sslcertname = "com.sybase.CORBA.certificateLabel";

    protected String    _sslnsurlname_ejb = "com.sybase.ejb.NameServiceURL";
    protected String    _sslpinname_ejb = "com.sybase.ejb.pin";
    protected String    _sslqopname_ejb = "com.sybase.ejb.qop";
    protected String    _sslcertname_ejb = "com.sybase.ejb.certificateLabel";

    protected String    _sslqopdefault = "sybpks_intl";
    protected String    _userdefault = "Guest";
    protected String    _pwddefault = "GuestPassword";
        
    protected String    _sslnsurl = null;
    protected String    _sslpin = null;
    protected String    _sslqop = null;
    protected String    _sslcert = null;

    protected String[]  _args = null;

    protected java.util.Properties _properties = null;
    protected org.omg.CORBA.ORB    _orb = null;
    protected Manager   _manager = null;
    protected Session   _session = null;

    protected javax.naming.Context _context = null;


    /**
     * Shared by all instances and read by findByName; maps each registered name to the
     * InitialContext that holds it.
     */
    protected static Hashtable _nameTable = new Hashtable();


    // Event listener list.
    protected transient EventListenerVector _listenerList = new EventListenerVector();

    // the following fields handle the feature where ORB creation is
    // retried on a separate thread if the first attempt failed

    protected boolean   _tryOnThread = true;
    protected Throwable _runException = null;



    /**
     * Constructor
     */    
    public InitialContext()
    {
        // The empty name means "not registered": setName only touches the shared table for
        // non-empty names, and setName needs a non-null _name.
        _name = "";
        _password = "";
    }

    // public accessors

    /**
     * returns the name assigned to this session object
     * @return a string value which is the name
     */    
    public String getName()
    {
        return _name;
    }

    /**
     * sets the name of this session object
     */    
    public void setName(String name)
    {
        // contains() searches the table's values, so the old name is removed only while this
        // object is the one registered under it; an object that lost a name clash never
        // unregisters the holder.
        if((_name.length() > 0) && _nameTable.contains(this))
        {
            _nameTable.remove(_name);
        }

        // A null name fails at the next setName call, because _name.length() is read before
        // anything else.
        _name = name;

        // On a duplicate name the first holder keeps the entry, and this object keeps the name but
        // cannot be found by it.
        if((_name.length() > 0) && !_nameTable.containsKey(_name))
        {
            _nameTable.put(_name, this);
        }
    }

    /**
     * returns the adrgument string
     * @return a string array 
     */    
    public String[] getArgs()
    {
        return _args;
    }

    /**
     * sets the adrgument string
     */    
    public void setArgs(String[] args)
    {
        _args = args;
    }

    /**
     * returns the set of properties that will be used as the environment.
     * @return properties that will be used to set up the environment
     */    
    public java.util.Properties getProperties()
    {
        return _properties;
    }

    /**
     * sets the set of properties
     */    
    public void setProperties( java.util.Properties properties)
    {
        _properties = properties;
    }

    /**
     * gets an environment property
     * @return the property value, or null if no properties are set
     */    
    public String getProperty(String name)
    {
        if(_properties == null)
        {
            return null;
        }

        return (String)(_properties.get(name));
    }


    /**
     * sets an environment property
     */    
    public void setProperty(String name, String value)
    {
        if(_properties == null)
        {
            _properties = new java.util.Properties();
        }

        _properties.put(name, value);
    }

    /**
     * gets the URL for the Jaguar Manager or CORBA Name Service
     * @return A string containing the URL
     */    
    public String getURL()
    {
        return _url;
    }

    /**
     * Sets the naming service url. If the session object is connected
     * before this method is called, the connection will be severed as
     * an automatic side effect.
     */    
    public void setURL(String url)
    {
        // The new value is stored before disconnecting, so it is kept even if a listener vetoes
        // the disconnect.
        _url = url;

        if(_connected)
            disconnect();
    }

    /**
     * Returns the user name used to log on to the Jaguar session
     * @return A string containing the user name
     */    
    public String getUser()
    {
        return _user;
    }

    /**
     * Sets the user name. If the session object is connected
     * before this method is called, the connection will be severed as
     * an automatic side effect.
     */    
    public void setUser(String user)
    {
        _user = user;

        if(_connected)
            disconnect();
    }

    /**
     * Returns the password used to log on to the Jaguar session
     * @return A string containing the password 
     */    
    public String getPassword()
    {
        return _password;
    }

    /**
     * Sets the password. If the session object is connected
     * before this method is called, the connection will be severed as
     * an automatic side effect.
     */    
    public void setPassword(String password)
    {
        _password = password;

        if(_connected)
            disconnect();
    }

    /**
     * returns the value of the try again on another thread property.
     * When this value is true, there will be an alternate attempt
     * to connect to the Jaguar ORB on another thread
     */    
    public boolean getTryAgain()
    {
        return _tryOnThread;
    }

    /**
     * Sets the try again on another thread property.
     */    
    public void setTryAgain(boolean tryAgain)
    {
        _tryOnThread = tryAgain;
    }


    /**
     * returns the value of the context for EJB flag
     * @return true if the context is used for EJB false if not
     */    
    public boolean getContextForEJB()
    {
        return _contextForEJB;
    }

    /**
     * sets the contextFor EJB property.
     * @exception InitialContextException
     */    
    public void setContextForEJB(boolean contextForEJB) throws InitialContextException
    {
        // These settings shape how the connection is built, so they can only change while
        // disconnected.
        if(!isConnected())
        {
            _contextForEJB = contextForEJB;
        }
        else
        {
            throw new InitialContextException("Cannot change use of context use while connected");
        }

    }

    /**
     * returns the value of the use javax naming flag
     * @return true if javax naming is being used false if not
     */    
    public boolean getUseJavaxNaming()
    {
        return _useJavaxNaming;
    }

    /**
     * sets the use javax naming flag. If this call is made while the
     * this InitialContext object is connected to the Jaguar ORB, an
     * InitialContextException is thrown.
     * @exception InitialContextException
     */    
    public void setUseJavaxNaming(boolean useJavaxNaming) throws InitialContextException
    {
        if(!isConnected())
        {
            _useJavaxNaming = useJavaxNaming;
        }
        else
        {
            throw new InitialContextException("Cannot change use of javax naming while connected");
        }

    }




    /**
     * returns the value of the use SSL flag
     * @return true if SSL is being used false if not
     */    
    public boolean getUseSSL()
    {
        return _useSSL;
    }

    /**
     * sets the use SSL flag. If this call is made while the
     * this InitialContext object is connected to the Jaguar ORB, an
     * InitialContextException is thrown.
     * @exception InitialContextException
     */    
    public void setUseSSL(boolean useSSL) throws InitialContextException
    {
        if(!isConnected())
        {
            _useSSL = useSSL;
        }
        else
        {
            throw new InitialContextException("Cannot change use of javax naming while connected");
        }

    }



    public String getSSLNamingServiceURL()
    {
        return _sslnsurl;
    }


    public void setSSLNamingServiceURL(String url) throws InitialContextException
    {
       if(!isConnected())
       {
          _sslnsurl = url;
       }
       else
       {
          throw new InitialContextException("Cannot change naming service url while connected");
       }
    }


    public String getSSLPIN()
    {
        return _sslpin;
    }


    public void setSSLPIN(String pin) throws InitialContextException
    {
       if(!isConnected())
       {
          _sslpin = pin;
       }
       else
       {
          throw new InitialContextException("Cannot change SSL PIN while connected");
       }
    }


    public String getSSLQOP()
    {
        return _sslqop;
    }

    public void setSSLQOP(String qop) throws InitialContextException
    {
       if(!isConnected())
       {
          _sslqop = qop;
       }
       else
       {
          throw new InitialContextException("Cannot change SSL QOP while connected");
       }
    }

    public String getSSLCertificate()
    {
        return _sslcert;
    }

    public void setSSLCertificate(String certificate) throws InitialContextException
    {
       if(!isConnected())
       {
          _sslcert = certificate;
       }
       else
       {
          throw new InitialContextException("Cannot change SSL Certificate Label while connected");
       }
    }

    public String getInitialCtxName()
    {
        return _initialCtxName;
    }

    public void setInitialCtxName(String  initialCtxName) throws InitialContextException
    {
       if(!isConnected())
       {
          _initialCtxName = initialCtxName;
          // The EJB property names are used only for the Sybase EJB factory class; any other
          // factory switches to the CORBA names. A null name throws NullPointerException here.
          if(_initialCtxName.compareTo("com.sybase.ejb.InitialContextFactory") == 0)
          {
              setContextForEJB(true);
          }
          else
          {
              setContextForEJB(false);
          }
       }
       else
       {
          throw new InitialContextException("Cannot change initial context while connected");
       }
    }


    /**
     * Returns a flag that indicates if the Session object is connected to a Jaguar server.
     * @return True if connected, otherwise False
     */    
    public boolean isConnected()
    {
        return _connected;
    }

    /**
     * sets the connected flag
     */    
    public void setConnected(boolean connected)
    {
        _connected = connected;
    }

    /**
     * Returns a flag that indicates if the Session object is running within a Jaguar Server.
     * @return True if running within a server component, otherwise False
     */    
    public boolean isInComponent()
    {
        return _inComponent;
    }

    /**
     * sets the InComponent flag
     */    
    public void setInComponent(boolean inComponent)
    {
        _inComponent = inComponent;
    }

    public org.omg.CORBA.ORB getORB()
    {
        return _orb;
    }


    public void setORB(org.omg.CORBA.ORB orb)
    {
        _orb = orb;
    }


    public Manager getManager()
    {
        return _manager;
    }


    public void setManager(Manager manager)
    {
        _manager = manager;
    }

    public Session getSession()
    {
        return _session;
    }


    public void setSession(Session session)
    {
        _session = session;
    }

    // public get components

    /**
     * looks up a previously registered component
     * @param name is the path by which the component was registered.
     * @return a reference to the component as an ORB reference.
     * @exception InitialContextException
     */    
    public java.lang.Object lookup(String name) throws InitialContextException
    {
        if(!_connected)
        {
            throw new InitialContextException("ORB not connected");
        }

        if(name == null || name.length() == 0)
        {
            throw new InitialContextException("Bad component name");
        }

        Object ret1 = null;

        // Javax naming is checked before SSL, so when both flags are set the lookup goes through
        // the naming context.
        if(_useJavaxNaming)
        {
            ret1 = javaxNamingLookup(name);
        }
        else if(_useSSL)
        {
            ret1 = SSLCORBALookup(name);
        }
        else
        {
            ret1 = CORBALookup(name);
        }

        return ret1;
    }


    private java.lang.Object javaxNamingLookup( String name) throws InitialContextException
    {
        Object bean = null;

        if(_context == null)
        {
            throw new InitialContextException("No Context: " + name);
        }

        try
        {
            Object ret1 = _context.lookup(name);
            // A null from the context is reported as unavailable, so callers never receive null
            // here.
            if(ret1 == null)
            {
                throw new InitialContextException("Component not available: " + name);
            }

            bean = ret1;        
        }
        catch(javax.naming.NamingException eje)    
        {
            throw new InitialContextException("javax.naming lookup failed for component: " + name + "\nException: " + eje);
        }

        return bean;
    }

    private java.lang.Object SSLCORBALookup( String name) throws InitialContextException
    {
        Object ret1 = null;

        try
        {
            org.omg.CORBA.Object obj = null;
            org.omg.CosNaming.NameComponent path[] = null;
            org.omg.CosNaming.NamingContext namectx = null;

            // Each lookup resolves the name service again. The name is used as a single path
            // component with an empty kind.
            obj = _orb.resolve_initial_references("NameService");
            namectx = org.omg.CosNaming.NamingContextHelper.narrow(obj);
            path = new org.omg.CosNaming.NameComponent[]
                 { new org.omg.CosNaming.NameComponent(name, "") };
            obj = namectx.resolve(path);

            SessionManager.Factory factory = SessionManager.FactoryHelper.narrow(obj);

            // The resolved object is treated as a session factory and a session is made with the
            // configured credentials, or the defaults when unset. If any of the caught naming
            // errors occurs, null is returned instead of an exception.
            ret1 = factory.create((_user != null) ? _user : _userdefault,
                                  (_password != null) ? _password : _pwddefault);
        }
        catch (org.omg.CosNaming.NamingContextPackage.InvalidName e) { }
        catch (org.omg.CosNaming.NamingContextPackage.NotFound e) { }
        catch (org.omg.CosNaming.NamingContextPackage.CannotProceed e) { }
        catch (org.omg.CORBA.ORBPackage.InvalidName e) { }
    
        return ret1;
    }


    private java.lang.Object CORBALookup( String name) throws InitialContextException
    {

        if(_session == null)
        {
            throw new InitialContextException("No Session: " + name);
        }

        Object ret1 = _session.lookup(name);
        if(ret1 == null)
        {
            throw new InitialContextException("Component not available: " + name);
        }

        return ret1;
    }




    /**
     * creates a component of the type specified by name argument
     * @param name is the path by which the component was registered.
     * @return a reference to the component as an ORB reference.
     * @exception InitialContextException
     */    
    public org.omg.CORBA.Object getComponent(String name) throws InitialContextException
    {
        // Only CORBA sessions can create components, so the javax-naming check comes before the
        // connection check.
        if(_useJavaxNaming)
        {
            throw new InitialContextException("While using javax naming getComponent(String name) method not available");
        }

        if(!_connected)
        {
            throw new InitialContextException("ORB not connected");
        }

        if(name == null || name.length() == 0)
        {
            throw new InitialContextException("Bad component name");
        }


        if(_session == null)
        {
            throw new InitialContextException("No Session: " + name);
        }

        org.omg.CORBA.Object bean = _session.create(name);
        if(bean == null)
        {
            throw new InitialContextException("Component not available: " + name);
        }

        return bean;
    }


    /**
     * Registers the name and always reports success; no connection is made.
     */
    public boolean create(String name)
    {
        setName(name);
        return true;
    }


    /**
     * Returns false only when neither an SSL name-service URL nor a general URL is set.
     */
    private boolean setupSSLArgs()
    {

        // SSL settings are passed as ORB command-line options for CORBA and as environment
        // properties for javax naming. The EJB flag picks between the ejb and CORBA property
        // names.
        if(!_useJavaxNaming)
        {
            int newArgsLen = 0;
            if(_args != null)
            {
                newArgsLen = _args.length;
            }

            // The four fixed slots are the name-service URL pair and the QOP pair; the PIN and
            // certificate pairs are added only when set. For example, with two caller args, a PIN
            // and no certificate, the size is 2 + 4 + 2 = 8.
            newArgsLen += 4 + ((_sslpin == null)? 0 : 2) + ((_sslcert == null)? 0 : 2);
            String[] newArgs = new String[newArgsLen];
 

            // Every slot starts as an empty string, so no slot is ever null.
            for(int i = 0; i < newArgsLen; i++)
            {
                newArgs[i] = "";
            }

            // j begins at the first free slot after the copied caller arguments; each later write
            // pre-increments it, so every name is followed by its value.
            int j = 0;
            if(_args != null)
            {
                j = _args.length;
                for(int i = 0; i < j; i++)
                {
                    newArgs[i] = _args[i];
                }
            }

            newArgs[j] = _sslnsurlname_args;

            if(_sslnsurl != null)
            {
                newArgs[++j] = _sslnsurl;
            }
            else
            {
                if(_url == null)
                {
                    // Without a name-service URL the SSL arguments cannot be built, and _args is
                    // left unchanged.
                    return false;
                }

                newArgs[++j] = _url;
            }

                
            if(_sslpin != null)
            {
                newArgs[++j] = _sslpinname_args;
                newArgs[++j] = _sslpin;
            }


            newArgs[++j] = _sslqopname_args;
            if(_sslqop != null)
            {
                newArgs[++j] = _sslqop;
            }
            else
            {
                newArgs[++j] = _sslqopdefault;
            }

            if(_sslcert != null)
            {
                newArgs[++j] = _sslcertname_args;
                newArgs[++j] = _sslcert;
            }

            // The caller's arguments are replaced by the extended copy, so each connect with SSL
            // on appends the SSL options to whatever _args holds at that point.
            _args = newArgs;
        }
        else
        {
            // An explicit SSL name-service URL takes precedence over the general URL.
            if(_sslnsurl != null)
            {
                if(_contextForEJB)
                    _properties.put(_sslnsurlname_ejb, _sslnsurl);
                else                    
                    _properties.put(_sslnsurlname, _sslnsurl);
            }
            else
            {
                if(_url == null)
                {
                    // Returning here leaves any properties already placed in _properties.
                    return false;
                }

                if(_contextForEJB)
                    _properties.put(_sslnsurlname_ejb, _url);
                else
                    _properties.put(_sslnsurlname, _url);
            }

                
            if(_sslpin != null)
            {
                if(_contextForEJB)
                    _properties.put(_sslpinname_ejb, _sslpin);
                else
                    _properties.put(_sslpinname, _sslpin);
            }

            if(_sslqop != null)
            {
                if(_contextForEJB)
                    _properties.put(_sslqopname_ejb, _sslqop);
                else
                    _properties.put(_sslqopname, _sslqop);
            }
            else
            {
                _properties.put(_sslqopname, _sslqopdefault);
            }

            if(_sslcert != null)
            {
                if(_contextForEJB)
                    _properties.put(_sslcertname_ejb, _sslcert);
                else
                    _properties.put(_sslcertname, _sslcert);
            }
        }

        return true;
    }

    
    /**
     * Connects to the Jaguar ORB using the current settings
     * @return True if successful, otherwise False
     */    
    public boolean connect()
    {
        boolean ret = true;

        // Connecting again while connected is a no-op and raises no events.
        if(_connected)
        {
            return true;
        }

        // Listeners can veto the connect through the event. The event is deallocated right after
        // its flag is read, so the flag must be read first.
        InitialContextEvent event = InitialContextEvent.allocate(this);
        handleInitialContextConnecting(event);
        boolean isOK = event.isOKToProceed();
        InitialContextEvent.deallocate(event);

        if(!isOK)
            return false;


        // The URL is required on every path: it names the naming provider or the Manager object.
        if(_url == null)
        {
            return false;
        }  

        if(_useJavaxNaming && _initialCtxName == null)
        {
            return false;
        }

        // Inside a server component no session is created, so user and password are only required
        // outside one.
        if(!_inComponent)
        {
            if((_user == null) || (_password == null))
            {
                return false;
            }
        }  
        
        // Properties must exist before setupSSLArgs and the connect helpers, because both write
        // into them.
        if(_properties == null)
        {
            _properties = new java.util.Properties();
        }


        // SSL setup has to come before the ORB or naming context is built, because it writes the
        // arguments and properties those builders read.
        if(_useSSL)
        {
             if(!setupSSLArgs())
             {
                return false;
             }
        }

        if(_useJavaxNaming)
        {
            ret = connectUsingJavaxNaming();
        }
        else
        {
            // A caller-supplied ORB class is kept; the Jaguar ORB is the default only when none is
            // set.
            if(_properties.get("org.omg.CORBA.ORBClass") == null)
            {
                _properties.put("org.omg.CORBA.ORBClass", "com.sybase.CORBA.ORB");
            }

            if(_useSSL)
            {
                // With SSL over CORBA only the ORB is created here; no Manager or Session is set
                // up, so lookups go through the CORBA name service.
                _orb = org.omg.CORBA.ORB.init(_args, _properties);
            }
            else
            {
                ret = connectUsingCorba();
            }
        }

        if(!ret)
        {
            return false;
        }
        
        // The connected event is raised before _connected becomes true, so listeners see
        // isConnected() as false during it.
        event = InitialContextEvent.allocate(this);
        handleInitialContextConnected(event);
        InitialContextEvent.deallocate(event);

        _connected = true;
        return true;
    }


    private boolean connectUsingJavaxNaming()
    {
        if(_url != null)
        {
            _properties.put("java.naming.provider.url", _url);
        }

        if(_initialCtxName != null)
        {
            _properties.put("java.naming.factory.initial", _initialCtxName);
        }

        // The default guest credentials are used only when the fields are null; empty strings are
        // passed through as given.
        if(_user != null)
        {
            _properties.put("java.naming.security.principal", _user);
        }
        else
        {
            _properties.put("java.naming.security.principal", _userdefault);
        }

        if(_password != null)
        {
            _properties.put("java.naming.security.credentials", _password);
        }
        else
        {
            _properties.put("java.naming.security.credentials", _pwddefault);
        }


        try
        {
            _context = new javax.naming.InitialContext(_properties);
        }
        catch(javax.naming.NamingException eje)
        {
            return false;
        }

        return true;
    }


    private boolean connectUsingCorba()
    {
        // create the orb if we haven't already done so
        if(_orb == null)
        {
            // The first ORB init runs on the calling thread. The outcome is reported through
            // _runException rather than a thrown exception.
            run();
            
            // if we are supposed to try on a separate thread and
            // the run involked by the current thread returned an
            // exception, try running on a separate thread
            
            if(_tryOnThread && !_inComponent)
            {
                if(_runException != null)
                {
                    // try running on separte thread
                    try
                    {
                        Thread bldThread = new Thread(this);
                        bldThread.setDaemon(true);
                        bldThread.start();
                        bldThread.join();
                    }
                    catch(Exception ex)
                    {
                        // the outcome is judged by _runException below,
                        // so this one is ignored
                    }
                }
            }

            // if we still have an exception after the separate thread attempt
            // fail, otherwise proceed to complete the connect
            if(_runException != null)  // ORB init failed
            {
                return false;
            }

        }


        // Inside a component no Manager or Session is made; _session stays as it was.
        if(!_inComponent)
        {
            if(_manager == null)
            {
                // The URL is treated as a stringified object reference for the Manager. A null
                // narrow result means the object is not a Manager.
                org.omg.CORBA.Object obj = _orb.string_to_object(_url);
                _manager = ManagerHelper.narrow(obj);
                if(_manager == null)
                {
                    return false;
                }
            }


            _session = _manager.createSession(_user, _password);
            if(_session == null)
            {
                return false;
            }
            
        }

        return true;
    }


    /**
     * Same Manager and Session steps as the end of connectUsingCorba, but without creating the
     * ORB.
     */
    private boolean loadSession()
    {
        
        if(!_inComponent)
        {
            if(_manager == null)
            {
                org.omg.CORBA.Object obj = _orb.string_to_object(_url);
                _manager = ManagerHelper.narrow(obj);
                if(_manager == null)
                {
                    return false;
                }
            }


            _session = _manager.createSession(_user, _password);
            if(_session == null)
            {
                return false;
            }
            
        }

        return true;
    }


    public void run()
    {
        // This is reset at the start because connectUsingCorba judges each attempt only by this
        // field.
        _runException = null; //ensure no remaining exception

        try
        {
            // Every Throwable from ORB creation or session setup is caught below and stored, so
            // run() never throws; this lets it serve as a thread body.
            _orb = org.omg.CORBA.ORB.init(_args, _properties);
            
            if(_orb == null)
            {
                return;
            }
            
            // It appears that the failure to connect shows
            // up at here. In a non jaguar ORB, the failure
            // to initialize shows up when the app tries to
            // get the Session or Manager object.
            
            if(_inComponent)
            {
                return;
            }

            if(_manager == null)
            {
                org.omg.CORBA.Object obj = _orb.string_to_object(_url);
                _manager = ManagerHelper.narrow(obj);
                if(_manager == null)
                {
                    return;
                }
            }

            // Manager is reused across attempts once found; only the Session is created fresh each
            // time.
            _session = _manager.createSession(_user, _password);
            if(_session == null)
            {
                // there is no need to throw an exception here - the
                // null _session is an indication to the connect method
                // of an error
            }
        }
        catch(Throwable t)
        {
            _runException = t;
        }
    }



    /**
     * Disconnects from the Jaguar ORB
     */    
    public void disconnect()
    {
        // The value is captured before the fields are cleared, so events fire only when a real
        // connection is being closed. Disconnecting while not connected still clears the session
        // state.
        boolean isConnected = _connected;

        if(isConnected)
        {
            InitialContextEvent event = InitialContextEvent.allocate(this);
            handleInitialContextDisconnecting(event);
            boolean isOK = event.isOKToProceed();
            InitialContextEvent.deallocate(event);

            // A listener veto leaves every connection field untouched.
            if(!isOK)
                return;

        }
        
        // _orb is not cleared, so a later CORBA connect reuses it and skips ORB init.
        _session = null;
        _manager = null;
        _connected = false;


        _context = null;

        if(isConnected)
        {
            InitialContextEvent event = InitialContextEvent.allocate(this);
            handleInitialContextDisconnected(event);
            InitialContextEvent.deallocate(event);
        }
    }





    //
    // Jaguar Initial context event stuff
    //

    /**
     * Add an initial context listener.
     *
     */
    public synchronized void addInitialContextListener(InitialContextListener listener) 
    {
        // The listener vector returns a new instance on change. Reassigning the field lets the
        // handlers iterate a snapshot they hold.
        _listenerList = _listenerList.addListener(listener);
    }


    /**
     * Remove an initial context listener.
     *
     */         
    public synchronized void removeInitialContextListener(InitialContextListener listener) 
    {
        _listenerList = _listenerList.removeListener(listener);
    }


    public synchronized void handleInitialContextConnecting(InitialContextEvent initialContextEvent)
    {
        // Event IDs 900 to 903 mark connecting, connected, disconnecting and disconnected, in that
        // order.
        initialContextEvent.setEventID(900);        

        // look for initial context listeners
        EventListenerVector dList = _listenerList;

        // With no listeners the event is left unvetoed, so connect proceeds.
        if(dList.size() == 0){
            return;
        }


        try
        {
            // reference()/unreference() bracket the iteration, and finally ensures the release
            // even if a listener throws; the exception still reaches the caller.
            dList.reference();

            Enumeration elements = dList.elements();
            while(elements.hasMoreElements())
            {
                ((InitialContextListener)(elements.nextElement())).initialContextConnecting(initialContextEvent);
            }
        }
        finally
        {
            dList.unreference();
        }

    }

    public synchronized void handleInitialContextConnected(InitialContextEvent initialContextEvent)
    {
        initialContextEvent.setEventID(901);        

        // look for initial context listeners
        EventListenerVector dList = _listenerList;

        if(dList.size() == 0){
            return;
        }


        try
        {
            dList.reference();

            Enumeration elements = dList.elements();
            while(elements.hasMoreElements())
            {
                ((InitialContextListener)(elements.nextElement())).initialContextConnected(initialContextEvent);
            }
        }
        finally
        {
            dList.unreference();
        }
    }


    public synchronized void handleInitialContextDisconnecting(InitialContextEvent initialContextEvent)
    {
        initialContextEvent.setEventID(902);        

        // look for initial context listeners
        EventListenerVector dList = _listenerList;

        if(dList.size() == 0){
            return;
        }


        try
        {
            dList.reference();

            Enumeration elements = dList.elements();
            while(elements.hasMoreElements())
            {
                ((InitialContextListener)(elements.nextElement())).initialContextDisconnecting(initialContextEvent);
            }
        }
        finally
        {
            dList.unreference();
        }
    }

    public synchronized void handleInitialContextDisconnected(InitialContextEvent initialContextEvent)
    {
        initialContextEvent.setEventID(903);        

        // look for initial context listeners
        EventListenerVector dList = _listenerList;

        if(dList.size() == 0){
            return;
        }


        try
        {
            dList.reference();

            Enumeration elements = dList.elements();
            while(elements.hasMoreElements())
            {
                ((InitialContextListener)(elements.nextElement())).initialContextDisconnected(initialContextEvent);
            }
        }
        finally
        {
            dList.unreference();
        }
    }




    // public static method

    /**
     * This method returns a previously created sesion object given the name
     * @param name is the name assigned when the session was created
     * @return the sesion object
     */    
    public static synchronized InitialContext findByName(String name)
    {
        // Hashtable rejects null keys, so null is answered here without a table lookup.
        if(name == null)
            return null;

        return (InitialContext)(_nameTable.get(name));
    }

}
