/*
 * Connects the framework's transaction abstraction to a connection from the jdbc.sql package.
 * connect() lets listeners veto or supply a connection; otherwise it obtains one from a connection
 * source or the driver manager, with one retry on a helper thread. doAfterConnect() then records
 * the connection's initial settings, applies settings requested while disconnected, detects driver
 * and database codes, and notifies listeners and queries. Cached fields mirror the connection
 * settings, so setters work before connecting and getters refresh from the live connection.
 * disconnect() can restore the initial settings and clears the auto-detected codes. SQL failures
 * are reported through triggerExceptionThrown and turn into null or false results instead of being
 * thrown.
 */
package zalroto.powerj.db.jdbc_sql;

import java.util.Enumeration;

import jdbc.sql.CallableStatement;
import jdbc.sql.Connection;
import jdbc.sql.DatabaseMetaData;
import jdbc.sql.Driver;
import jdbc.sql.DriverManager;
import jdbc.sql.PreparedStatement;
import jdbc.sql.ResultSet;
import jdbc.sql.SQLException;
import jdbc.sql.SQLWarning;
import jdbc.sql.Statement;

import zalroto.powerj.db.ConnectionSource;
import zalroto.powerj.db.DataSource;
import zalroto.powerj.db.DataSourceBase;
import zalroto.powerj.db.TransactionEvent;

public class Transaction extends zalroto.powerj.db.Transaction
{
static final long serialVersionUID = -6421170744914110466L;



   /**
    * The live connection, where null means not connected. It is transient, so a deserialized
    * instance starts disconnected and must connect again.
    */
   protected transient Connection                   _conn =null;




/**
 * Requested or last-read auto-commit. doAfterConnect sends it only when it differs from
 * _initialAutoCommit and _useInitialSettings is false.
 */
protected boolean        _autoCommit           = true;
/**
 * Read from the connection in doAfterConnect, and written back by disconnect when
 * _restoreInitialSettings is set.
 */
protected boolean        _initialAutoCommit    = true;

/**
 * Requested or last-read catalog. getCatalog and setCatalog turn null into "", so an empty string
 * means none.
 */
protected String         _catalog              = "";
/**
 * May be null if the driver reports no catalog. doAfterConnect and disconnect compare a null here
 * as "".
 */
protected String         _initialCatalog       = "";
/**
 * -1 means no level was requested. doAfterConnect then keeps the driver's level, and
 * setTransactionIsolation(-1) uses _defaultIsolationLevel instead.
 */
protected int            _isolationLevel       = -1; // use underlying driver defaults
protected int            _initialIsolationLevel= -1; // set by doAfterConnect()
/**
 * The first level getTransactionIsolation reads after connecting. disconnect resets it to -1, so
 * each new connection records its own default.
 */
protected int            _defaultIsolationLevel= -1;
protected boolean        _readOnly;



  /**
   * Carries a failure from run() on the helper thread back to connect(). connect() reads it after
   * join and clears it before rethrowing.
   */
  protected transient Throwable                _connException = null;




 /**
  * Returns true only when a connection exists, the committing listeners allow it and the commit
  * succeeds. A veto returns false without touching the connection, and a SQLException is reported
  * and also gives false.
  */
 public synchronized boolean commit()
 {
   try
   {
     if (_conn !=null)
     {
       TransactionEvent e = TransactionEvent.allocate(this, null);
       handleTransactionCommitting(e);
       boolean allowCommit = e.isOKToProceed();
       if (allowCommit)
       {
         _conn.commit();
         handleTransactionCommitted(e);
       }
       TransactionEvent.deallocate(e);
       return allowCommit;
     }
   }
   catch (SQLException t) { triggerExceptionThrown(t, "commit"); }
   return false;
 }


 /**
  * Sets _driverType and _databaseType once per connection, with 0 meaning not yet detected and 1
  * unknown. The driver code comes from the lower-cased URL prefix and then from the driver name.
  * The database code comes from the product name and then from a mapping of the driver code.
  */
 protected void    detectDriverDatabase(String methodName)
 {
        if (_driverType == 0) // not yet known
        {
             java.lang.String url = getURL();
                       url = url.toLowerCase();
            // Starting at 1 lets a URL that matches no prefix fall through to the metadata lookup
            // below. For example, "JDBC:ODBC:x" lower-cases to a prefix match and gives 6 without
            // asking the driver.
            _driverType = 1; // unknown
            if      (url.startsWith("jdbc:sybase:"))     _driverType = 2;
            else if (url.startsWith("jdbc:oracle:"))     _driverType = 3;
            else if (url.startsWith("jdbc:odbc:"))       _driverType = 6;
            else if (url.startsWith("jdbc:informix:"))   _driverType = 4;
            else if (url.startsWith("jdbc:ibm:"))        _driverType = 5;
            if (_driverType == 1) // URL didn't tell, ask the driver
            {
             try
             {
              // Any failure reading the driver name is swallowed, which leaves the code at 1.
              java.lang.String driverName = ((jdbc.sql.Connection)_conn).getMetaData().getDriverName().toLowerCase();
              // Branch order decides the outcome when a name contains several keywords: the first
              // match wins.
              if (  (driverName.indexOf("jconnect") >= 0)
                  ||(driverName.indexOf("sybase")   >= 0)    )_driverType = 2;
              else if (driverName.indexOf("odbc")   >= 0)    _driverType = 6;
              else if (driverName.indexOf("oracle") >= 0)    _driverType = 3;
              else if (driverName.indexOf("ibm")    >= 0)    _driverType = 5;
              else if (driverName.indexOf("informix")  >= 0) _driverType = 4;

             }
             catch (Exception e){}
            }

            // The flag tells disconnect to reset this code to 0, and it leaves a code set by other
            // means unchanged.
            _driverTypeWasAutoDetect = true;
        }


        if (_databaseType == 0) // not yet known
        {
                 _databaseType = 1; // unknown
                 try {
                      java.lang.String dbProductName = _conn.getMetaData().getDatabaseProductName().toLowerCase();
                      // The exact names are tested before the substring test. A product name
                      // containing the shared keyword therefore gets 2 when it matches exactly,
                      // and 3 otherwise.
                      if        ( (dbProductName.equals("sybase sql anywhere"))
                                ||(dbProductName.equals("adaptive server anywhere")))   _databaseType = 2; // SQL Anywhere

                      else if   ( (dbProductName.equals("sybase sql server"))
                                ||(dbProductName.equals("adaptive server enterprise"))
                                ||(dbProductName.indexOf("sybase", 0) >= 0))          _databaseType = 3; // ASE
                      else if    (dbProductName.indexOf("oracle", 0) >= 0)             _databaseType = 4;
                      else if    (dbProductName.indexOf("informix",0) >= 0)            _databaseType = 5;
                      else if    (dbProductName.indexOf("ibm",0) >= 0)                 _databaseType = 6; // DB2

                    }
                 catch (Exception e){}
                 // fall back to the database implied by the driver
                 if (_databaseType == 1)
                 {
                  // Example: an unreadable or unmatched product name with _driverType 2 gives
                  // _databaseType 3. Driver codes 1 and 6 have no mapping, so the result stays 1.
                  if      (_driverType == 2)     _databaseType = 3;
                  else if (_driverType == 3)     _databaseType = 4;
                  else if (_driverType == 5)     _databaseType = 6;
                  else if (_driverType == 4)     _databaseType = 5;
                 }

                 _databaseTypeWasAutoDetect = true;
        }
 }


 /**
  * Returns isConnected(). When there is no open connection it does nothing else, so a caller can
  * pass any outcome here and get false back.
  */
 protected synchronized boolean doAfterConnect(String from)
 {

   boolean status = isConnected();//Just confirm
   if (status && _conn != null)
   {
     // Each initial value is read in its own try, so one failing getter falls back to its default
     // without skipping the others.
     try{_initialAutoCommit = _conn.getAutoCommit();}
     catch (Exception e){_initialAutoCommit = true ;}
     try{_initialCatalog = _conn.getCatalog();}
     catch (Exception e){_initialCatalog = "";}
     try{_initialIsolationLevel = _conn.getTransactionIsolation();}
     catch (Exception e){_initialIsolationLevel = -1;}

     // apply the settings requested before connecting
     if (!_useInitialSettings)
     {
       // Only settings that differ from the connection's current state are sent to it.
       if (_initialAutoCommit == _autoCommit) ;
       else setAutoCommit(_autoCommit);

      String autoCatalog = _initialCatalog;
      // A null initial catalog counts as "", so an empty requested catalog is not sent to such a
      // connection.
      if (autoCatalog == null) autoCatalog = "";
      if (_catalog.equals(autoCatalog)) ;
      else setCatalog(_catalog);

      int autoIsolation = _isolationLevel;
      // Example: a requested level of 2 on a connection already at 2 sends nothing. A requested -1
      // keeps the driver's level.
      if (autoIsolation == -1 || autoIsolation == _initialIsolationLevel) ;
      else setTransactionIsolation(autoIsolation);
     }

     // Detection reads metadata from the live connection, so it runs only in this connected
     // branch.
     detectDriverDatabase(from);

     TransactionEvent e = TransactionEvent.allocate(this, getConnectionObject());
     handleTransactionConnected(e);
     TransactionEvent.deallocate(e);
     // Listeners are told of the connection before the queries are notified.
     notifyQueries(0, null);

   }

   return status;
 }

  /**
   * Drops any existing connection first. A connecting listener may veto, which returns false, or
   * supply a Connection through the event. A supplied object that is not a Connection is ignored,
   * and the usual source is used instead.
   */
  public synchronized boolean connect()
  {
    if (_conn != null) disconnect();
    try
    {
      TransactionEvent e = TransactionEvent.allocate(this, null);
      handleTransactionConnecting(e);
      Object o = e.getConnectionObject();
      boolean allowConnect = e.isOKToProceed();
      TransactionEvent.deallocate(e);
      if (!allowConnect)
        return false;

      if (o != null)
         if (o instanceof Connection)
             _conn = (Connection) o;

      if (_conn == null)
      {
        // Can't use a thread with the Jaguar connection source
        if (_tryOnThread)
	 if (_connectionSource != null)
	   if (_connectionSource.getClass().getName().indexOf("Jaguar")>=0)
	      _tryOnThread = false;

        // When enabled, a failed direct attempt is retried once on a daemon helper thread running
        // run(). join waits for that thread, so the call still blocks until it finishes.
        if (_tryOnThread)
        {
	  try {      obtainConnection();         }
	  catch (Throwable t)
          {
            // retry on a separate thread and rethrow its failure
	    _connException = null;
            Thread     c = new   Thread (this);
            c.setDaemon (true);
            c.start ();
   	     // If join is interrupted, execution continues and rethrows only a failure the thread had
   	     // already stored.
   	     try {  c.join ();  }
             catch (Exception e0) {/*ignore*/}
	     if   (_connException != null)
             {
              Throwable t0  = _connException;
              _connException= null;
	      // The rethrown throwable is caught by the Throwable handler below, so it is reported
	      // rather than passed to the caller.
	      throw t0;
             }
	  }
        }
        else
        {   obtainConnection();
        }
      }

     // doAfterConnect's result is returned, so a connection that comes back closed still yields
     // false.
     return doAfterConnect("connect");
     }

                catch (SQLException t) { triggerExceptionThrown(t, "connect"); }
          catch (UnsatisfiedLinkError t) {  triggerExceptionThrown(t, "connect"); }
		  catch (Throwable t) {  triggerExceptionThrown(t, "connect"); }

       return false;
   }
   /**
    * Uses the connection source when one is configured, passing the URL, properties, login timeout
    * and this transaction. Otherwise it sets the driver manager's login timeout and connects with
    * the URL and properties.
    */
   protected void obtainConnection() throws Exception
   {
     if (_connectionSource != null)
       _conn = (Connection) _connectionSource.obtainConnection(_URL,_props, _loginTimeout, this);
     else
     { DriverManager.setLoginTimeout(_loginTimeout);
       _conn = (Connection) DriverManager.getConnection(_URL, _props);
     }
   }

   /**
    * Body of the helper thread that connect() starts. It stores the failure instead of throwing
    * it, because the thread cannot throw to the caller of connect().
    */
   public void run()//  Thread Runner
   {
     try
     {
       obtainConnection();
    }
    catch (Exception e) { _connException = (Throwable) e; } // rethrown by connect()
   }


  /**
   * Returns this package's Query, bound to this transaction.
   */
  public zalroto.powerj.db.Query createQuery(String sql, boolean prepared)
  {
    return new Query(this, sql, prepared);
  }

    /**
     * These wrappers return statements typed as Object. They return null when there is no
     * connection or creation fails.
     */
    public Object createCallableStatementObject(String proc) {
	return (Object) createCallableStatement(proc);
    }

    public Object createPreparedStatementObject(String sql) {
	return (Object) createPreparedStatement(sql);
    }

    public Object createStatementObject() {
	return (Object) createStatement();
    }

 /**
  * Returns null when disconnected. A SQLException is reported, and null is returned.
  */
 public synchronized Statement createStatement()
 {
	try {
		if (_conn != null)
			return _conn.createStatement();
	} catch (SQLException t) {
		triggerExceptionThrown(t, "createStatement");
	}
	return null;
 }

 public synchronized PreparedStatement createPreparedStatement(String sql)
 {
	try {
		if (_conn != null)
			return _conn.prepareStatement(sql);
	} catch (SQLException t) {
		triggerExceptionThrown(t, "createPreparedStatement");
	}

	return null;
 }

 public synchronized CallableStatement createCallableStatement(String proc)
 {
	try {
		if (_conn != null)
			return _conn.prepareCall(proc);
	} catch (SQLException t) {
		triggerExceptionThrown(t, "createCallableStatement");
	}

	return null;
 }

         /**
          * Listeners may veto. On a veto the connection stays set, but the finally block still
          * resets the default isolation and any auto-detected codes. When finalCall is false, an
          * allowed disconnect only clears _conn and neither closes nor releases the connection.
          */
         public synchronized void disconnect(boolean finalCall)
         {
         if (_conn == null) return;
         TransactionEvent e = TransactionEvent.allocate(this, _conn);
         handleTransactionDisconnecting(e);
         boolean allowDiscon = e.isOKToProceed();

         try
         {
                if (allowDiscon)
                 {
                    // Queries are notified before any settings are restored or the connection is
                    // released.
                    notifyQueries(1, null);

                    // Reset changes made by application
                    if (_restoreInitialSettings)
                    {
                         // Each setting is restored in its own try, so one failure does not stop
                         // the others.
                         try { if (_conn.getAutoCommit() == _initialAutoCommit)           ;
                               else _conn.setAutoCommit(_initialAutoCommit);          }
                         catch (Exception t) {/*ignore*/}

                         try { String autoCat = _conn.getCatalog();
                               if (autoCat == null) autoCat = "";
                               String initCat = _initialCatalog;
                               if (initCat == null) initCat = "";
                               if (autoCat.equals(initCat)) ;
                               else _conn.setCatalog(_initialCatalog);                 }
                         catch (Exception t) {/*ignore*/}

                         try { if (_conn.getTransactionIsolation() == _initialIsolationLevel) ;
                               else _conn.setTransactionIsolation(_initialIsolationLevel);   }
                         catch (Exception t) {/*ignore*/}
                     }

                     // A connection from a connection source is handed back to it instead of being
                     // closed. A connection that is already closed is left alone.
                     if (finalCall && !_conn.isClosed())
                     {
                       if      (_connectionSource != null)     _connectionSource.releaseConnection(_conn, this);
                       else                                    _conn.close();
                     }
                 }
          }
         catch (Exception t)
         {
           triggerExceptionThrown(t, "disconnect");
         }
         finally
         {
           // Normal exit or on exception
           if (allowDiscon)
           {
                 // This runs in finally, so an exception during restore or release still leaves
                 // the transaction disconnected and listeners informed.
                 _conn = null;
                 handleTransactionDisconnected(e);
           }

           TransactionEvent.deallocate(e);
           // Resetting the codes to 0 makes the next connection detect them again.
           _defaultIsolationLevel = -1;
           if (_databaseTypeWasAutoDetect)
           {
               _databaseType = 0;
           }
           if (_driverTypeWasAutoDetect)
           {
               _driverType = 0;
           }
       }
    }


    /**
     * Returns true if a driver of exactly this class is already registered, where a subclass does
     * not count. Otherwise it returns true after creating one with the no-argument constructor and
     * registering it. Failures are reported and return false.
     */
    public synchronized boolean registerDriver(Class driverClass)
   {
	Driver driver = null;
	Enumeration registered = jdbc.sql.DriverManager.getDrivers();

	while (registered.hasMoreElements())
	{
		driver = (Driver) registered.nextElement();
		if (driver.getClass() == driverClass)
		{
			return true;
		}
	}

	try {
		driver = (Driver) driverClass.newInstance();
		jdbc.sql.DriverManager.registerDriver(driver);

		return true;
	} catch (Exception e) {
		triggerExceptionThrown(e, "registerDriver");
	}

	return false;
   }

	/**
	 * Accepts a Driver, a Class to instantiate, or any object whose toString() names a driver
	 * class. Each attempt fails silently and falls through to the next, and the method returns
	 * null if no attempt yields a Driver.
	 */
	public ConnectionSource createJDBCConnectionSource(Object driver)
	{
		Driver d = null;

		if (driver != null)
		{
			if (driver instanceof Driver)
				d = (Driver) driver;

			if ((d == null) && (driver instanceof Class))
			{
				try {
					Object dc = ((Class) driver).newInstance();

					if (dc instanceof Driver)
					{
						d = (Driver) dc;
					}
				}
				catch (Throwable t) {}
			}

			if (d == null)
			{
				try {
					// Example: the String "a.b.C" is loaded by name and instantiated here.
					Class dc = Class.forName(driver.toString());
					Object o = dc.newInstance();

					if (o instanceof Driver)
					{
						d = (Driver) o;
					}
				}
				catch (Throwable t) {}
			}
		}

		if (d != null)
		{
			return new JDBCConnectionSource(d);
		}
		else
		{
			return null;
		}
	}

  /**
   * Works like commit, with the rolling-back listeners deciding and a veto returning false.
   */
  public synchronized boolean rollback()
  {
    try
    {
      if (_conn != null)
      {
        TransactionEvent e = TransactionEvent.allocate(this, null);
        handleTransactionRollingBack(e);
        boolean allowRollback = e.isOKToProceed();
        if (allowRollback)
        {
          _conn.rollback();
          handleTransactionRolledBack(e);
        }
        TransactionEvent.deallocate(e);
        return allowRollback;
      }
    }
    catch (SQLException t) { triggerExceptionThrown(t, "rollback"); }
    return false;
  }

   /**
    * Refreshes the cache from the connection. When disconnected, or when the read fails, it
    * returns the cached value.
    */
   public synchronized boolean getAutoCommit()
   {
 	 if (_conn != null) {
 	      try { _autoCommit = _conn.getAutoCommit(); }
 	      catch (SQLException t) { triggerExceptionThrown(t, "getAutoCommit"); }   }
 	      return _autoCommit;
    }

   public synchronized void setAutoCommit(boolean autoCommit)
   {
 	// The cache is set first, so while disconnected the value waits for doAfterConnect. On failure
 	// it is re-read from the connection.
 	_autoCommit = autoCommit;
 	if (_conn != null)
              try { _conn.setAutoCommit(_autoCommit); }
              catch (SQLException t) {
                  triggerExceptionThrown(t, "setAutoCommit");
                  /*-try to correct -*/   _autoCommit = getAutoCommit();
             }
   }

   /**
    * On a failed read the cache becomes "" and "" is returned, never null.
    */
   public synchronized String getCatalog()
   {
       if (_conn != null) {
            try { _catalog = _conn.getCatalog(); }
            catch (SQLException t) { triggerExceptionThrown(t, "getCatalog");
                                     _catalog = null;             }   }
       if (_catalog == null) _catalog = "";
       return _catalog;
   }

   public synchronized void setCatalog(String catalog)
   {
       // null is stored as "" so that later string comparisons stay valid.
       _catalog = (catalog != null) ? catalog : "" ;
       if (_conn != null)
            try { _conn.setCatalog(_catalog); }
            catch (SQLException t) {
                triggerExceptionThrown(t, "setCatalog");
                /*-try to correct -*/   _catalog = getCatalog();        }
    }


	/**
	 * Requires a non-null connection that is not closed. A SQLException is reported and counts as
	 * not connected.
	 */
	public boolean isConnected()
	{
		try {
			if (_conn != null && _conn.isClosed() == false)
				return true;
		} catch (SQLException t) {
			triggerExceptionThrown(t, "isConnected");
		}

		return false;
    }

      public Object getConnectionObject()  { return _conn; }

        /**
         * Binds an externally made connection, which listeners may veto or replace. When
         * disconnectFirst is false, the previous connection is dropped without events or closing.
         * A non-Connection object is reported, leaves _conn null, and doAfterConnect then returns
         * false.
         */
        public void setConnectionObject(Object connObj, boolean disconnectFirst)
        {
            if (disconnectFirst) disconnect();
            _conn = null;
            TransactionEvent e = TransactionEvent.allocate(this, connObj);
            handleTransactionConnecting(e);
            boolean allowobinding = e.isOKToProceed();
            Object processedConnObj = e.getConnectionObject();
            TransactionEvent.deallocate (e);

            if (allowobinding)
            {   if (processedConnObj != null) {
                 if (processedConnObj instanceof Connection)
                _conn = (Connection) processedConnObj;
                else  triggerExceptionThrown(new DataSourceException(">> invalid connection object -- check the package (java.sql vs. jdbc.sql)"),
                        "setConnectionObject");
                }
                doAfterConnect("setConnectionObject");
            }

        }


	/**
	 * Returns null when disconnected or when the metadata read fails.
	 */
	public Object getMetaDataObject()
    {
		DatabaseMetaData dbMdo = null;
		try {
			if (_conn != null) {
				dbMdo = _conn.getMetaData();
			}
		} catch (SQLException t) {
			triggerExceptionThrown(t, "getMetaDataObject");
		}
		return dbMdo;
    }

/**
 * Tries the driver's getTables first. If that gives nothing and a list-tables call string is
 * configured, it runs that call instead. Returns null when disconnected or when nothing usable
 * results.
 */
public DataSource listTables(zalroto.powerj.db.Query query, String catalog, String schemaPattern, String tableNamePattern, String[] types)
{
     DatabaseMetaData metaData = (DatabaseMetaData) getMetaDataObject();
     DataSourceBase o = null;
     ResultSet resultSet = null;
         if (_conn == null) return null;
         // The given query is closed so it can take the new result set.
         if (query != null) query.close();

         try { if (metaData != null)
                resultSet =  (ResultSet) metaData.getTables(catalog, schemaPattern, tableNamePattern, types);   }
         catch (SQLException t) { triggerExceptionThrown(t, "listTables");  }

         // fall back to the configured table-list procedure
         if (resultSet == null && _listTablesString != null && _listTablesString.length() > 0)
         {
             try
             {
                PreparedStatement sp = _conn.prepareCall(_listTablesString);
                        sp.setString(1, catalog);
                        sp.setString(2, schemaPattern);
                        sp.setString(3, tableNamePattern);
                 // Only the first requested type is passed. For example, types {"TABLE","VIEW"}
                 // sends just "TABLE", and null or empty sends null.
                 if (types == null || types.length == 0) sp.setString(4, null);
                 else sp.setString(4, types[0]);
                 resultSet = sp.executeQuery();
             }
                 catch (SQLException t) { triggerExceptionThrown(t, "listTables");  }
          }
 if (resultSet != null)
   try
   {
    if (query != null)
       {
           query.setResultSetObject(resultSet);
           // A supplied query is returned only if it opened with the result set. Otherwise a new
           // ExtendedResultSet wraps it.
           if (query.isOpened()) o = query;
     }
    else
      {
          ExtendedResultSet x = new ExtendedResultSet();
          ((DataSourceBase) x).setTraceToLog(getTraceToLog());
          x.setResultSetObject(resultSet);
          o = x;
     }
            } catch (Exception t) {
                triggerExceptionThrown( t, "listTables" );
                }
            return o;
        }



	/**
	 * Returns null for null input, when disconnected, or on failure.
	 */
	public synchronized String nativeSQL(String sql)
    {
		String nsql = null;

		if (_conn != null && sql != null)
		{
			try {
				nsql = _conn.nativeSQL(sql);
			} catch (SQLException t) {
				triggerExceptionThrown(t, "nativeSQL");
			}
		}

		return nsql;
    }

 /**
  * Refreshes the cache from the connection. A failed read is reported and yields false.
  */
 public synchronized boolean isReadOnly()
  {
       if (_conn!=null)  {
        try { _readOnly = ((jdbc.sql.Connection)_conn).isReadOnly(); }
        catch (SQLException t) {  triggerExceptionThrown(t, "isReadOnly");
                               _readOnly = false;                   }     }
              return _readOnly;
   }

    public synchronized void setReadOnly(boolean readOnly)
    {
          // The cache is set first, so it keeps the requested value while disconnected. On failure
          // it is re-read.
          _readOnly = readOnly;
         if (_conn != null)
             try { ((jdbc.sql.Connection)_conn).setReadOnly(readOnly); }
             catch (SQLException t) {
                triggerExceptionThrown(t, "setReadOnly");
                /*-try to correct -*/  _readOnly = isReadOnly();       } }


/**
 * The first value read after connecting, including -1 from a failed read, becomes
 * _defaultIsolationLevel. When disconnected it returns the cached level unchanged.
 */
public synchronized int getTransactionIsolation()
  {
        if (_conn!=null)  {
           try { _isolationLevel = _conn.getTransactionIsolation(); }
           catch (SQLException t) { triggerExceptionThrown(t, "getTransactionIsolation");
                 _isolationLevel = -1;          }
                 if (_defaultIsolationLevel == -1)
                     _defaultIsolationLevel = _isolationLevel;
               }
         return _isolationLevel;
  }


  public synchronized void  setTransactionIsolation(int level)
  {       if ( level == -1 ) level = _defaultIsolationLevel;
          _isolationLevel = level;
 	  if (_conn != null)
 	       try { _conn.setTransactionIsolation(level); }
 	       catch (SQLException t) {  triggerExceptionThrown(t, "setTransactionIsolation");}
         // Re-read so the cached level matches what the driver accepted. When disconnected, it
         // keeps the requested level for doAfterConnect.
         _isolationLevel = getTransactionIsolation(); //--reget
  }



	/**
	 * Does nothing unless a connection is open. Failures are reported.
	 */
	public synchronized void clearWarningObjects()
    {
       if (_conn != null && isConnected())
       {
             try { _conn.clearWarnings(); }
             catch (SQLException t) { triggerExceptionThrown(t, "clearWarningObjects"); }
       }
    }

/**
 * Wraps the connection's current SQLWarning in a DataSourceWarning. Returns null when there is no
 * warning, no open connection, or the read fails.
 */
public synchronized zalroto.powerj.db.DataSourceWarning getWarningObjects()
  {
DataSourceWarning thisWarningObj = null;

     if (_conn != null && isConnected())
     {
     SQLWarning sqlw = null;
         try { sqlw = (SQLWarning) _conn.getWarnings(); }
         catch (SQLException t) { triggerExceptionThrown(t, "getWarningObjects"); }
             if (sqlw != null) thisWarningObj = new DataSourceWarning(sqlw);
     }
              return thisWarningObj;
  }


	/**
	 * Called by the garbage collector before the object is reclaimed.
	 */
	protected void finalize()
        {
          destroy(true);
        }


	public Throwable triggerExceptionThrown(Throwable t, String methodName) {

        // With no exception listeners, the throwable is returned as it is, without wrapping or
        // notifying anyone.
        if ( _exceptionList.size() == 0) // no listeners to notify
          return t;

        // wrap plain SQL exceptions for the listeners
        if (!( t instanceof DataSourceException ) && t instanceof SQLException)
            t = new DataSourceException ( (SQLException)t );
        return super.triggerExceptionThrown(t, methodName);
        }

   } // Class
