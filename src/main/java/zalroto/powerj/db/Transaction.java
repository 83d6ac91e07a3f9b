package zalroto.powerj.db;

import java.util.Enumeration;
import java.util.Vector;

import zalroto.powerj.event.EventListenerVector;
import zalroto.powerj.event.ExceptionEvent;
import zalroto.powerj.event.ExceptionListener;
import zalroto.powerj.util.Loggable;
import zalroto.powerj.util.NameMapper;
import zalroto.powerj.util.ObjectFilter;
import zalroto.powerj.util.Owned;

/**
 A Transaction connects an Application to a database.
 Transaction is abstract, and needs to be used with a
 communications package, like JDBC, which opens the physical
 connection to the database server. Queries that use the same
 Transaction share its connection.
*/
public abstract class Transaction implements Runnable, Owned, Loggable, java.io.Serializable {

    /**
    *  Version aid
    */ 
    static final long serialVersionUID = 8138416014789864322L;

   /**
   * Event id for a connect.
   */
   public static final int CONNECT_EVENT = 0;

   /**
   * Event id for a disconnect.
   */
   public static final int DISCONNECT_EVENT = 1;

   /**
   * Event id available for the user's own purposes.
   */
   public static final int USER_EVENT = 2;

   /**
    * Code used by setTransactionIsolation to load default value from database.
    *
    */
     public static final int TRANSACTION_DEFAULT = -1;

   /** 
    * Disables transactions
    *
    */
     public static final int TRANSACTION_NONE = 0;

   /**
    * Code used by setTransactionIsolation to signal dirty reads.
    *
    */
     public static final int TRANSACTION_READ_UNCOMMITTED = 1;

   /**
    * Code used for setTransactionIsolation; no dirty reads.
    *
    */
     public static final int TRANSACTION_READ_COMMITTED = 2;

   /** 
    * Code for setTransactionIsolation which prevents reads committed by 
    * another transaction between repeated reads.
    *
    */
     public static final int TRANSACTION_REPEATABLE_READ = 4;

   /**
    * Code for setTransactionIsolation.
    *
    */
     public static final int TRANSACTION_SERIALIZABLE = 8;

   /**
    * Driver type for setDriverType(): the driver type is detected automatically.
    *
    */
     public static final int DRIVER_AUTODETECT = 0;

   /**
    * Driver type for setDriverType(): a driver not covered by the other driver types.
    *
    */
     public static final int DRIVER_OTHER = 1;

   /**
    * Driver type for setDriverType(): a Sybase driver.
    *
    */
     public static final int DRIVER_SYBASE = 2;
	
   /**
    * Driver type for setDriverType(): an Oracle driver.
    *
    */
     public static final int DRIVER_ORACLE = 3;
	
   /**
    * Driver type for setDriverType(): an Informix driver.
    *
    */
     public static final int DRIVER_INFORMIX = 4;
	
   /**
    * Driver type for setDriverType(): an IBM driver.
    *
    */
     public static final int DRIVER_IBM = 5;
	
   /**
    * Driver type for setDriverType(): an ODBC driver.
    *
    */
     public static final int DRIVER_ODBC = 6;
	
   /**
   * Database type for setDatabaseType(): the database type is detected automatically.
   *
   */
    public static final int DATABASE_AUTODETECT = 0;

   /**
   *  This should only be used if the database being used is not Sybase Adaptive Server Anywhere, Sybase
   *  Adaptive Server Enterprise, Oracle, Informix, or IBM DB2.
   */
    public static final int DATABASE_OTHER = 1;

   /**
   *  Database type for setDatabaseType(): Sybase Adaptive Server Anywhere.
   *
   */
    public static final int DATABASE_ASA = 2;

   /**
   *  Database type for setDatabaseType(): Sybase Adaptive Server Enterprise.
   *
   */
    public static final int DATABASE_ASE = 3;


   /**
   *  Database type for setDatabaseType(): Oracle.
   *
   */
    public static final int DATABASE_ORACLE = 4;

   /**
   *  Database type for setDatabaseType(): Informix.
   *
   */
    public static final int DATABASE_INFORMIX = 5;

   /**
   *  Database type for setDatabaseType(): IBM DB2.
   *
   */
    public static final int DATABASE_IBM = 6;


   /**
    *  Whether the Transaction uses initial settings.
   *
   */
   protected boolean _useInitialSettings;

   /**
    *  Whether the Transaction restores initial settings.
   *
   */
   protected boolean _restoreInitialSettings;

   /**
    *  The Object which this Object belongs to.
   *
   */
   protected Object _owner = null;

   /**
    *  This flag indicates whether the Transaction's name is registered
   * with the NameMapper.
   *
   */
   protected boolean _registerName = true;

   /**
   * Driver class name.
   *
   */
   protected String _driverName = "";

   /**
   *  The URL used to connect to the database.
   */
   protected String _URL = "";

    /**
     *   This will contain true if the Transaction is suppose to trace
     * output to the log file. It will contain false otherwise.
     *
     */
     protected boolean _traceToLog;


   /**
   * The queries belonging to this transaction.
   *
   */
   protected Vector _queries = new Vector();

   /**
    * Connection properties.
    *
    */
    protected java.util.Properties _props = new java.util.Properties();

   /**
   *  The name of this Transaction object, registered with the NameMapper.
   *
   */
   protected String _name = "";

   /**
   * A list of objects listening to TransactionEvents.
   *
   */
   protected transient EventListenerVector _listenerList = new EventListenerVector();

   /**
   *     A list of objects listening to exceptions.
   *
   */
   protected transient EventListenerVector _exceptionList = new EventListenerVector();

   /**
   *  The list tables string. Defaults to a jdbc call to 
   * {call sp_tables(?,?,?,?)}.
   *
   */
   protected String _listTablesString = "{call sp_tables(?,?,?,?)}";

   /**
    *  How long to wait for login/connect to succeed.
   *
   */
   protected int _loginTimeout;

   /**
   * The last exception thrown by the transaction.
   *
   */
   protected transient Throwable _lastExceptionThrown = null;

   /**
   *  Whether the Transaction tries again; exposed as the TryAgain property.
   *
   */
   protected boolean _tryOnThread = true;

   /**
   *  Allows us to manage DataSources.
   *
   */
   protected ConnectionSource _connectionSource = null;

   protected static java.util.Vector _drivers = new java.util.Vector();

   /**
   *     What type of driver is used?
   *
   */
   protected int _driverType;

    /**
       *   True if the driver type was set to DRIVER_AUTODETECT.
       *
       */
       protected boolean _driverTypeWasAutoDetect = true;

   /**
   *  What type of database is used?
   *
   */
   protected int _databaseType;

    /**
       *   True if the database type was set to DATABASE_AUTODETECT.
       *
       */
       protected boolean _databaseTypeWasAutoDetect = true;



  /**
   * Empty protected constructor.
  */
  protected Transaction() {}

   /**
 	*
    * Same as the DataSource property.
 	*
 	*/
 	public String getURL() { return getDataSource(); }
 	public void setURL(String anURL) { setDataSource(anURL); }


    /**
   * Whether the Transaction uses initial settings.
   *
   */
  public boolean getUseInitialSettings() { return _useInitialSettings; }

   /**
 * Whether the Transaction uses initial settings.
 *
 */
  public void setUseInitialSettings(boolean aBoolean) { _useInitialSettings = aBoolean; }


  public boolean getRestoreInitialSettings() { return _restoreInitialSettings; }
  public void setRestoreInitialSettings(boolean aBoolean) { _restoreInitialSettings = aBoolean; }

   /**
    *  The Object which this Object belongs to.
   *
   */
  public Object getOwner() { return  _owner; }

  /**
   *  The Object which this Object belongs to.
   *
   */
  public void setOwner(Object anOwner) { _owner = anOwner; }

   public boolean getRegisterName() { return _registerName; }
   /**
    * Changes registration at once for a non-empty current name. With an empty name, only the flag
    * changes, and setName applies it later.
    */
   public void setRegisterName(boolean aName) {

       _registerName = aName;

       // If there is a valid name, then
       if ( _name.length() > 0) {
		   if ( _registerName ) {
		   		// Add it.
				NameMapper.add(_name,this);
		   }
		   else {
				NameMapper.remove(_name,this);
		   }
	   } // end if-then
   } // end setRegisterName()

   public abstract boolean getAutoCommit();
   public abstract void setAutoCommit(boolean aFlag);

   /**
   *  Returns the name of the catalog available to the transaction. 
   *
   */
   public abstract String getCatalog();
   /**
   *  Sets the current catalog name for a connection.
   *
   */
   public abstract void setCatalog(String s);

   /**
   *  Connection is open on the Transaction which
   * other Queries may make use of.
   *
   */
   public abstract boolean isConnected();

  /**
    * Gets the ConnectionSource of the Transaction.
   *
   */
   public ConnectionSource getConnectionSource() { return _connectionSource; }

   /**
   *  Sets the ConnectionSource of the Transaction.
   *
   */
   public void setConnectionSource(ConnectionSource aConnectionSource) { _connectionSource = aConnectionSource; }

   /**
   *  The Connection value, which can be accessed and passed to 
   * APIs like JDBC.
   *
   */
   public abstract Object getConnectionObject();

   /**
   *  Changes the Connection value, which can be accessed and passed to 
   * APIs like JDBC.
   *
   */
   public abstract void setConnectionObject(Object newConnection, boolean publish);

   /**
   *  Returns the metadata object of the attached connection. 
   *
   */
   public abstract Object getMetaDataObject();

   public boolean getTryAgain() { return _tryOnThread; }
   public void setTryAgain(boolean aTryAgain) { _tryOnThread = aTryAgain; }


  /**
    *  Gets the string used to connect to the database - 
   * the URL, for short.
   *
   */
   public String getDataSource() { return _URL; }
   /**
    *  Sets the string used to connect to the database - 
   * the URL, for short. A null value is stored as an empty string.
   *
   */
   public void setDataSource(String aDataSource) {

      if (aDataSource != null)
         _URL = aDataSource;
      else
         _URL = "";

   }

   /**
   *  Gets the name of the driver to use.
   *
   */
   public String getDriverName() { return _driverName; }

   public void setDriverName(String aName) {
		if ( aName != null) {
			_driverName = aName;
		} // end if-then
		else {
			_driverName = "";
		} // end if-else
   }


   /**
   *  The most recent exception thrown by the transaction.
   *
   */
   public Throwable getLastExceptionThrown() { return _lastExceptionThrown; }
   
   public void setLastExceptionThrown(Throwable aThrowable) {
      _lastExceptionThrown = aThrowable;
   }

   
   public int getDriverType() { return _driverType; }
   public void setDriverType(int aDriverType) { _driverType = aDriverType;
     // The autodetect flag is recomputed on every set, so setting an explicit type clears it.
     _driverTypeWasAutoDetect = aDriverType == zalroto.powerj.db.Transaction.DRIVER_AUTODETECT;
   }

   public int getDatabaseType() { return _databaseType; }
   public void setDatabaseType(int aDatabaseType) { _databaseType = aDatabaseType;
     _databaseTypeWasAutoDetect = aDatabaseType == zalroto.powerj.db.Transaction.DATABASE_AUTODETECT;
   }

   /**
    *  The name under which the Transaction is registered with the NameMapper.
   *
   */
  public String getName() { return _name; }

   /**
    *  Sets the name and re-registers the Transaction with the NameMapper.
   *
   */
  public void setName(String newName) {

      // The old name is always removed, whatever _registerName is. A name added while registration
      // was on is dropped here even if the flag has since been turned off.
      if ( _name.length() > 0) {
         NameMapper.remove(_name,this);
      }

      // A null name is stored as an empty string, and an empty name is never registered.
      if (newName != null)
         _name = newName;
      else
         _name = "";

      // If there is a valid name, then
      if ( _name.length() > 0) {
         if ( _registerName ) {
            // Add it.
            NameMapper.add(_name,this);
         }
      }
   }

   /**
    * User and password live in the connection properties under "user" and "password", so
    * setProperties replaces them too.
    */
   public String getPassword() { return _props.getProperty("password", ""); }

   public void setPassword(String newPassword) {

      if (newPassword != null) 
         _props.put("password", newPassword);
      else 
         _props.put("password", "");

   }

   /**
   * @return A copy of the connection properties.
   */
   public java.util.Properties getProperties()
   {
	  // Callers get a clone, so editing the result does not change this Transaction's properties.
	  return (java.util.Properties) _props.clone();
   }

   /**
   * Replace this Transaction's Java Property set, or clear it if null.
   * @param theProperties The set of Java properties.
   */
   public void setProperties(java.util.Properties theProperties)
   {
	  // A non-null set is adopted by reference, not copied. A null argument clears the current set
	  // in place.
	  if (theProperties != null)
		 _props = theProperties;
	  else
		 _props.clear();
   }

    /**
    * @return A list of Property names.
    */
    public java.util.Enumeration getPropertyNames() { return _props.propertyNames(); }

   /**
   * Return the value of the given Property name, if any.
   * @param theName The name of the Property.
   */
   public String getProperty(String theName)
   {
      if (theName == null)
         throw new IllegalArgumentException();

      // Uses get rather than getProperty, so defaults held by the Properties object are not
      // consulted.
      return (String) _props.get(theName);
   }

   /**
   * Set the value of the given Property name.
   * @param theName The name of the Property.
   * @param theValue The vaule of the Property.
   */
   synchronized public void setProperty(String theName, String theValue)
   {
      // A null or empty name is rejected. A null value removes the property instead of storing it.
      if (theName != null && theName.length() > 0) {
         if (theValue != null)
            _props.put(theName, theValue);
         else
            _props.remove(theName);
      }
      else
         throw new IllegalArgumentException();
   }

     /**
      *  Fetches an enumeration of the queries attached to
   * the Transaction.
   *
   */
  public java.util.Enumeration getQueries() { return _queries.elements(); }

   /**
 * Whether the transaction is in read-only mode.
 */
 public abstract boolean isReadOnly();
/**
* Sets whether the transaction is in read-only mode.
* @param readOnlyMode New value for the transaction read-only status.
*/
 public abstract void setReadOnly(boolean readOnlyMode);

  /**
    *     This will contain true if the Transaction is suppose to trace
   * output to the log file. It will contain false otherwise.
   *
   */
  public boolean getTraceToLog() { return _traceToLog; }
  public void setTraceToLog(boolean aTraceToLog) { _traceToLog = aTraceToLog; }

  /**
    * Gets the transaction isolation level for this connection.
   * @return The transaction isolation level.
   */
   public abstract int getTransactionIsolation();
   
   /**
    * Sets the transaction isolation level.
   * @param level The transaction isolation level.
   */
   public abstract void setTransactionIsolation(int level);

   /**
    *  Fetches the user id from the connection properties.
   *
   */
   public String getUserID() { return _props.getProperty("user", ""); }
   public void setUserID(String aUserID) {

      if (aUserID != null)
         _props.put("user", aUserID);
      else
         _props.put("user", "");
   }

  /**
    * Gets the SQL string to be used for list tables.
   */
  public String getListTablesString() { return _listTablesString; }

  /**
   * Sets the SQL string to be used for list tables.
   *
   */
  public void setListTablesString(String aListTablesString) { 
      if (aListTablesString != null)
         _listTablesString = aListTablesString;
      else
         _listTablesString = "";

   }

    /**
   * Returns the warning objects for the the Transaction.
   *
   */
   public abstract DataSourceWarning getWarningObjects();

  /**
   * Allows an object to get events fired from the Transaction.
   * @param aTransactionListener The object which will receive connection
   * events.
   */
  synchronized public void addTransactionListener(TransactionListener aTransactionListener) {
    _listenerList = _listenerList.addListener(aTransactionListener);
  }

  /**
   * Removes the object from receiving connection events.
   * @param aTransactionListener The object receiving connection
   * events.
   */
  synchronized public void removeTransactionListener(TransactionListener aTransactionListener) {
    _listenerList = _listenerList.removeListener(aTransactionListener);
  }

  /**
   * Allows a listener to be added for handling exceptions.
   * @param aExceptionListener The listener to be added.
   */
  synchronized public void addExceptionListener(ExceptionListener aExceptionListener) {
    _exceptionList = _exceptionList.addListener(aExceptionListener);
  }

  /**
   * Removes an exception listener.
   * @param aExceptionListener The listener to be removed.
   */
  synchronized public void removeExceptionListener(ExceptionListener aExceptionListener) {
    _exceptionList = _exceptionList.removeListener(aExceptionListener);
  }
  
  /**
   * Works on a local reference to the list, pinned with reference() and released in finally even
   * if a listener throws. add/removeExceptionListener replace _exceptionList with the returned
   * vector.
   */
  synchronized public void handleExceptionThrown(ExceptionEvent aExceptionEvent) {
    EventListenerVector e = _exceptionList;

    // If there are no listeners, then don't do anything.
    if ( e.size() == 0 ) {
        return;
    } // end if-then

    try {
    
        e.reference();

        // Notify all clients -- even null items
        for (Enumeration t = e.elements(); t.hasMoreElements();) {
            ((ExceptionListener) t.nextElement()).exceptionThrown(aExceptionEvent);
        }

    } finally {
        e.unreference();
    } // end try-finally

  }

  /**
   * Set the lastExceptionThrown and notify exception listeners.
   * @return The exception triggered.
   * @param anException The exception to be triggered.
   *
   */
  public Throwable triggerExceptionThrown(Throwable anException, String aContext) {

    // Exception listeners may replace the exception; the one they
    // leave in the event is returned.
    Throwable triggerException = anException;
    setLastExceptionThrown(anException);
    // If there are exception listeners, then
    if ( _exceptionList.size() != 0) {
        // Listener calls are bracketed by allocate and deallocate, so the event must not be kept
        // once this method returns.
        ExceptionEvent evt = ExceptionEvent.allocate(this, anException, aContext);
        handleExceptionThrown(evt);
        anException = evt.getException();
        ExceptionEvent.deallocate(evt);
        // If a listener replaced the exception, then
        if ( anException != triggerException ) {
            // Store it, and return it.
            setLastExceptionThrown(anException);
        } // end if-then

    } // end if-then

    return anException;

  }
  
  /**
   * Event ids 100 to 107 are set in order here and in the following handlers: connecting,
   * connected, disconnecting, disconnected, committing, committed, rolling back, rolled back. The
   * id is stamped even when no listener exists.
   */
  synchronized public void handleTransactionConnecting(TransactionEvent aTransactionEvent) {
    aTransactionEvent.setEventID(100);
    EventListenerVector e = _listenerList;

    // If there are no listeners, then don't do anything.
    if ( e.size() == 0 ) {
        return;
    } // end if-then

    try {
    
        e.reference();
        
        // Notify all clients -- even null items
        for (Enumeration t = e.elements(); t.hasMoreElements();) {
            ((TransactionListener) t.nextElement()).transactionConnecting(aTransactionEvent);
        }

    } finally {
        e.unreference();
    } // end try-finally

  }
  
  synchronized public void handleTransactionConnected(TransactionEvent aTransactionEvent) {
    aTransactionEvent.setEventID(101);
    EventListenerVector e = _listenerList;

    // If there are no listeners, then don't do anything.
    if ( e.size() == 0 ) {
        return;
    } // end if-then

    try {
    
        e.reference();

        // Notify all clients -- even null items
        for (Enumeration t = e.elements(); t.hasMoreElements();) {
            ((TransactionListener) t.nextElement()).transactionConnected(aTransactionEvent);
        }

    } finally {
        e.unreference();
    } // end try-finally

  }
  
  synchronized public void handleTransactionDisconnecting(TransactionEvent aTransactionEvent) {
    aTransactionEvent.setEventID(102);
    EventListenerVector e = _listenerList;

    // If there are no listeners, then don't do anything.
    if ( e.size() == 0 ) {
        return;
    } // end if-then

    try {
    
        e.reference();

        // Notify all clients -- even null items
        for (Enumeration t = e.elements(); t.hasMoreElements();) {
            ((TransactionListener) t.nextElement()).transactionDisconnecting(aTransactionEvent);
        }

    } finally {
        e.unreference();
    } // end try-finally

  }
  
  synchronized public void handleTransactionDisconnected(TransactionEvent aTransactionEvent) {
    aTransactionEvent.setEventID(103);
    EventListenerVector e = _listenerList;
 
    // If there are no listeners, then don't do anything.
    if ( e.size() == 0 ) {
        return;
    } // end if-then

    try {

        e.reference();

        // Notify all clients -- even null items
        for (Enumeration t = e.elements(); t.hasMoreElements();) {
            ((TransactionListener) t.nextElement()).transactionDisconnected(aTransactionEvent);
        }

    } finally {
        e.unreference();
    } // end try-finally

  }
  
  synchronized public void handleTransactionCommitting(TransactionEvent aTransactionEvent) {
    aTransactionEvent.setEventID(104);
    EventListenerVector e = _listenerList;

    // If there are no listeners, then don't do anything.
    if ( e.size() == 0 ) {
        return;
    } // end if-then

    try {
    
        e.reference();

        // Notify all clients -- even null items
        for (Enumeration t = e.elements(); t.hasMoreElements();) {
            ((TransactionListener) t.nextElement()).transactionCommitting(aTransactionEvent);
        }

    } finally {
        e.unreference();
    } // end try-finally

  }
  
  synchronized public void handleTransactionCommitted(TransactionEvent aTransactionEvent) {
    aTransactionEvent.setEventID(105);
    EventListenerVector e = _listenerList;

    // If there are no listeners, then don't do anything.
    if ( e.size() == 0 ) {
        return;
    } // end if-then

    try {
    
        e.reference();

        // Notify all clients -- even null items
        for (Enumeration t = e.elements(); t.hasMoreElements();) {
            ((TransactionListener) t.nextElement()).transactionCommitted(aTransactionEvent);
        }

    } finally {
        e.unreference();
    } // end try-finally

  }
  
  synchronized public void handleTransactionRollingBack(TransactionEvent aTransactionEvent) {
    aTransactionEvent.setEventID(106);
    EventListenerVector e = _listenerList;

    // If there are no listeners, then don't do anything.
    if ( e.size() == 0 ) {
        return;
    } // end if-then

    try {
    
        e.reference();

        // Notify all clients -- even null items
        for (Enumeration t = e.elements(); t.hasMoreElements();) {
            ((TransactionListener) t.nextElement()).transactionRollingBack(aTransactionEvent);
        }

    } finally {
        e.unreference();
    } // end try-finally

  }
  
  synchronized public void handleTransactionRolledBack(TransactionEvent aTransactionEvent) {
    aTransactionEvent.setEventID(107);
    EventListenerVector e = _listenerList;

    // If there are no listeners, then don't do anything.
    if ( e.size() == 0 ) {
        return;
    } // end if-then

    try {
    
        e.reference();

        // Notify all clients -- even null items
        for (Enumeration t = e.elements(); t.hasMoreElements();) {
            ((TransactionListener) t.nextElement()).transactionRolledBack(aTransactionEvent);
        }

    } finally {
        e.unreference();
    } // end try-finally

  }
  
  /**
     * Clears the warning objects of the Transaction.
     */
  abstract public void clearWarningObjects();

  /**
   * Lists the tables of the database without a Query.
   * @param aCatalogName The catalog name.
   * @param anDBAName A database administrator name.
   * @param anOwnerName The database owner name.
   * @param someTableTypes The table types.
   * @return A DataSource with the query results.
   */
  public DataSource listTables(String aCatalogName, String anDBAName, String anOwnerName, String[] someTableTypes) {
      return listTables(null,aCatalogName,anDBAName,anOwnerName, someTableTypes);
  }

  /**
   * Lists the tables of the database.
   * @param aQuery The query to use for listTables.
   * @param aCatalogName The catalog name.
   * @param anDBAName A database administrator name.
   * @param anOwnerName The database owner name.
   * @param someTableTypes The table types.
   * @return A DataSource with the query results.
   */
  public abstract DataSource listTables(Query aQuery, String aCatalogName, String anDBAName, String anOwnerName, String[] someTableTypes);

    /**
    *  Attaches a Query to this Transaction and notifies it if the
   * Transaction is already connected.
   *
   */
  public void addQuery(Query aQuery)  {

      // Null is rejected here, so the null check inside the block always passes.
      if (aQuery == null)  {
         throw new IllegalArgumentException();
      }

      synchronized (_queries) {
         // Adding the same query twice is ignored. A query added while connected is told at once
         // with notification 0.
         if (aQuery != null && _queries.indexOf(aQuery) < 0) {
            _queries.addElement(aQuery);
            if ( isConnected() ) {
               // 0: the Transaction is connected
               aQuery.handleTransactionNotification(0,null);
            } // end if-then

         } // end if-then

      } // end synchronized

   } // end addQuery()

  /**
    *  Similar to a constructor, create notifies the underlying power driver 
   * to initialize any connection structures, etc., relating to this 
   * class instance.
   *
   */
  public void create()  {
      create(_name);
  }

 /**
  * The enumeration is taken over a copy of _queries made before destroy(true) empties it. The
  * queries are then handed this Transaction again under the new name.
  */
 public void create(String aName) {
    Enumeration queryList = ((Vector) _queries.clone()).elements();
    destroy(true);
    setName(aName);
    while (queryList.hasMoreElements()) {
       ((Query)queryList.nextElement()).setTransactionObject(this);
    }

 } // end create()


   public abstract Object createCallableStatementObject(String aJDBCString);

   public abstract Object createPreparedStatementObject(String aJDBCString);

   public abstract Object createStatementObject();

  public void destroy()  {
    destroy(false);
   }

  /**
    *  Similar to a destructor: disconnects, optionally detaches all
   * queries, and unregisters the name.
   *
   */
  public void destroy(boolean destroyQueries)  {
    // The order matters here. Disconnect first, then detach queries, then setName(null), which
    // unregisters the old name from the NameMapper.
    disconnect();
    if (destroyQueries)  {
       removeAllQueries();
    }
    setName(null);
  }

  /**
    * Makes permanent all changes made since the last 
   * commit or rollback and releases any database locks currently 
   * held by this Transaction object.
   * @return The status of the commit.
   */
  public abstract boolean commit();

   /**
    *  Connect creates a connection with the database specified by the Transaction. 
   *
   */
  public abstract boolean connect();

  /**
    * Creates a query for this transaction object.
   * @return The Query created.
   * @param initialSQL The first argument passed to createQuery(String, boolean).
   */
  public Query createQuery(String initialSQL)  {
     return createQuery(initialSQL,false);
  }

  /**
   * Creates a query for this transaction object.
   */
  public abstract Query createQuery(String initialSQL, boolean traceToLog);

  /**
    * Register a driver class by name.
   * @return the status of the driver registry.
   * @param classname The name of the class for the driver to register.
   */
  public boolean registerDriver(String classname)  {

      try {

            // Any failure to load the class is reported through exception listeners and returns
            // false, with no throw.
            Class theClass = Class.forName(classname);
            return registerDriver(theClass);
      }

      catch (Exception e)  {
         triggerExceptionThrown(e,"registerDriver");
         return false;
      }
  }


     /**
   * Registers a driver class.
   * @param theClass The driver class.
   */
   abstract public boolean registerDriver(Class theClass);

   abstract public ConnectionSource createJDBCConnectionSource(Object aConnection);

   /**
    *  Disconnect disconnects the Transaction from the database 
   * it was connected to.
   *
   */
  public void disconnect()  {
     disconnect(true);
   }

  /**
    *  Disconnects the Transaction; autoCleanUpQueries controls whether
   * the dependent query objects are disconnected too.
   *
   */
  public abstract void disconnect(boolean autoCleanUpQueries);

  /**
    *  Returns the native form of the input SQL query string.
   *
   */
  public abstract String nativeSQL(String aSQLString);

  /**
    *  Sends a notification to all attached queries.
   *
   */
  protected void notifyQueries(int eventType, Object info)  {
     // Iterates without locking _queries, unlike addQuery and removeQuery.
     Enumeration queryList = _queries.elements();

     while (queryList.hasMoreElements())  {
        ((Query)queryList.nextElement()).handleTransactionNotification(eventType, info);
     }
  }

  /**
    *  Allows you to detach the Query from the Transaction.
   *
   */
  public void removeQuery(Query aQuery)  {
      synchronized (_queries) {
         // Removing a query that is not attached does nothing. Notification 1 is sent only while
         // connected.
         if (aQuery != null && _queries.indexOf(aQuery) >= 0) {
            _queries.removeElement(aQuery);
            if ( isConnected() ) {
               // 1: the Transaction is disconnected from the query
               aQuery.handleTransactionNotification(1,null);
            } // end if-then

         } // end if-then

      } // end synchronized

  } // end removeQuery()


  /**
    *  Allows you to detach the transaction from all of its 
   * dependent Query objects.
   *
   */
  public void removeAllQueries()  {
     // Each query is detached with setTransactionObject(null) before the list is cleared. Detaching
     // removes it from _queries, so a copy is walked.
     Enumeration queryList = ((Vector) _queries.clone()).elements();

     while (queryList.hasMoreElements())  {
        ((Query)queryList.nextElement()).setTransactionObject(null);
     }
     _queries.removeAllElements();
  }

  /**
    * Undoes all changes made in the current transaction and 
   * releases any database locks currently held.
   * @return The status of the rollback.
   */
  public abstract boolean rollback();

  /**
   * Gets the driver login timeout before it times out trying to connect.
   */
  public int getLoginTimeout() { return _loginTimeout; }

   /**
    * Sets the login timeout for the driver.
   * @param seconds The timeout value.
   *
   */
   public void setLoginTimeout(int seconds) {
      _loginTimeout = seconds;
   }


    /**
   * Creates a Transaction object suited to the given driver and registers
   * the driver.
   *
   * @return the Transaction created.
   * @param driverName The name of the driver class.
   * @param transName The name of the Transaction.
   * @param trace Whether to trace to the log.
   */
  public static synchronized Transaction createFromDriver(String driverName, String transName, boolean trace) { 
    return createFromDriver(driverName, transName, trace, true); 
  }

  /**
   * Lookup order: cached DriverInfo by exact driverName, then reflection on the driver class, then
   * a plain java_sql Transaction. Returns null only if even that last fallback cannot be
   * instantiated. A null or empty driverName skips the reflection step, and the result still
   * receives the given name and trace flag.
   */
  public static synchronized Transaction createFromDriver(String driverName, String transName, boolean trace, boolean registerDriver) { 

    Transaction result = null;

    // Find in drivers.
    DriverInfo info = null;
    // A null driverName never matches here because equals is called on the cached name, not on the
    // argument.
    for (int i=0; i < _drivers.size(); i++) {
        DriverInfo d = (DriverInfo)_drivers.elementAt(i);
        if (d.driverName.equals(driverName)) {
            info = d;
            break;
        }
    }

    // If the driver is not known yet, then look it up.
    if ( info == null && driverName != null && driverName.length() > 0) {
        try {
            Class theClass = Class.forName(driverName);
            Class connClass  = null;

            // Use the interfaces to find the correct transaction type for our class.
            Class parent = theClass;
            // Walks up the driver's class chain and checks only the interfaces each class declares
            // directly. An interface in java.sql wins at once, while one in jdbc.sql is kept only
            // as a candidate in case a java.sql one turns up further up.
            while(parent!= null && !parent.getName().equals("java.lang.Object")) {
                Class[] interfaces = parent.getInterfaces();
                for (int i = 0; i < interfaces.length; i++) {

                    String iName = interfaces[i].getName();

                    // If the driver is java sql, then
                    if ( iName.startsWith("java.sql")) {
                        connClass = Class.forName("zalroto.powerj.db.java_sql.Transaction");
                        break;
                    } 
                    // else, If the driver is jdbc, then
                    else if (iName.startsWith("jdbc.sql")) {
                        // Remember, but continue looking, since it might be java.sql which is preferred.
                        connClass = Class.forName("zalroto.powerj.db.jdbc_sql.Transaction");
                    }
                }
                // Stops at the first class level that produced any candidate, so a jdbc.sql match
                // on a subclass is kept over a java.sql interface on a superclass.
                if (connClass != null) break;
                parent = parent.getSuperclass();
            }
            // Make sure we have something...
            if (connClass == null) {
                // A driver with no recognised interface still gets the java_sql Transaction type.
                connClass = Class.forName("zalroto.powerj.db.java_sql.Transaction");
            }
            if (connClass != null) {
                info = new DriverInfo();
                info.driverName = driverName;
                info.driverFactory = theClass;
                info.transactionFactory = connClass;
                info.driverRegistered = false;
                // The entry is cached even though the driver is not registered yet. Later calls
                // reuse it and only try registration while driverRegistered is false.
                _drivers.addElement(info);
            }
        } 
        catch (Exception e) {  
        }
    }

    if ( info != null) {
        try {
            result = (Transaction) info.transactionFactory.newInstance();
            // Registration is retried on later calls until one succeeds, since the flag only
            // records a true result.
            if (registerDriver && !info.driverRegistered) {
                info.driverRegistered = result.registerDriver(info.driverFactory);
            }
        }
        catch (Exception e) { result = null; }
    }

    if (result == null) {
        try {
            String className = "zalroto.powerj.db.java_sql.Transaction";
            result = (Transaction) Class.forName(className).newInstance();
        }
        catch (Exception e) { result = null; }
    }

    // If we created one, configure it.
    if ( result != null) {
        result.setTraceToLog(trace);
        result.setName(transName);
        result.setDriverName(driverName);
    }

    // Return result
    return result;
  }


/**
* Creates a query for the named Transaction.
* @return The Query created.
* @param objectName The name associated with the Transaction.
*/
public static Query createQueryByName(String objectName) { 

    Query result = null;

    // When no Transaction has this name, a bare java_sql Query is built instead. Any failure to
    // build it makes this return null.
    Transaction t = findByName(objectName, false, null);
    if ( t != null ) {
        result = t.createQuery(null,false);
    }
    else {
        try {
            String className = "zalroto.powerj.db.java_sql.Query";
            result = (Query) Class.forName(className).newInstance();
            result.setTraceToLog(false);
            result.setName(null);
        }
        catch (Exception e) { }
    }

    return result;

}

/**
* Creates a query for the named Transaction.
* @return The Query created.
* @param objectName The name associated with the Transaction.
*/
public static Query createQueryByName(String objectName, String sql) { 

    Query result = null;

    Transaction t = findByName(objectName, false, null);
    if ( t != null ) {
        result = t.createQuery(sql,false);
    }
    else {
        try {
            String className = "zalroto.powerj.db.java_sql.Query";
            result = (Query) Class.forName(className).newInstance();
            result.setTraceToLog(false);
            result.setName(sql);
        }
        catch (Exception e) { }
    }

    return result;

}

/**
* Creates a query for the named Transaction.
* @return The Query created.
* @param objectName The name associated with the Transaction.
*/
public static Query createQueryByName(String objectName, String sql, boolean trace) { 

    Query result = null;

    Transaction t = findByName(objectName, false, null);
    if ( t != null ) {
        result = t.createQuery(sql,trace);
    }
    else {
        try {
            String className = "zalroto.powerj.db.java_sql.Query";
            result = (Query) Class.forName(className).newInstance();
            result.setTraceToLog(trace);
            result.setName(sql);
        }
        catch (Exception e) { }
    }

    return result;

}

/**
* Creates a query for the named Transaction.
* @return The Query created.
* @param objectName The name associated with the Transaction.
*/
public static Query createQueryByName(String objectName, String sql, boolean trace, ObjectFilter aFilter) { 

    Query result = null;

    Transaction t = findByName(objectName, false, aFilter);
    if ( t != null ) {
        result = t.createQuery(sql,trace);
    }
    else {
        try {
            String className = "zalroto.powerj.db.java_sql.Query";
            result = (Query) Class.forName(className).newInstance();
            result.setTraceToLog(trace);
            result.setName(sql);
        }
        catch (Exception e) { }
    }

    return result;

}

/**
 * Returns the first element that is a Transaction, after optional filtering. Returns null when
 * there is no match or the filter leaves none.
 */
private static Transaction matchTransaction(Object[] matches, ObjectFilter aFilter) {

   // If there is a filter and there are some matches, then, filter them.
   if (matches != null && aFilter != null) {
       matches = aFilter.filter(matches);   
   } // end if-then


   Transaction result = null;

   // If there are any matches, then
   if ( matches != null ) {
       Object firstMatch = null;
       for (int i=0; i < matches.length; i++) {
           firstMatch = matches[i];
           // If it is a transaction, then return it.
           if ( firstMatch instanceof Transaction ) {
               result = (Transaction) firstMatch;
               break;
           } // end if-then
       } // end for
   } // end if-then

   return result;

}

/**
 * Uses the object name mapper to locate a named Transaction.
  * @return The object found with the name objectName.
 * @param objectName The name of the external object.
 */
public static synchronized Transaction findByName(String objectName, boolean canFail) { 
    return findByName(objectName, canFail, null);
 }


/**
 * Uses the object name mapper to locate a named Transaction.
  * @return The object found with the name objectName.
 * @param objectName The name of the external object.
 */
public static synchronized Transaction findByName(String objectName, boolean canFail, ObjectFilter aFilter) { 

    // Tries an exact name match first. When canFail is false, it retries with names ending in "."
    // plus objectName, so "app.db" matches "db".
    Object[] matches = NameMapper.find(objectName);

    // Find a Transaction.
    Transaction result = matchTransaction(matches,aFilter);

    // If it isn't found, then
    if ( result == null && !canFail ) {

        // Look for objects registered as <anyname>.<objectName> and accept them as a match.

        // Create the search expression.
        String searchExpression = new StringBuffer(".").append(objectName).toString();

        // Get the set of matches on that search expression.
        matches = NameMapper.findBySuffix(searchExpression);

        result = matchTransaction(matches,aFilter);

    } // end if-then

    return result;

 }

 /**
 * Use the object name mapper to create an Enumeration of the named
 * Transaction objects.
 * @return The list of named Transactions.
 */
 public static synchronized java.util.Enumeration listNamedTransactions() {

    java.util.Vector paths = new java.util.Vector();
    java.util.Vector objects = new java.util.Vector();
    java.util.Vector transactionList = new java.util.Vector();

    // Get all objects
  NameMapper.list(paths, objects);
    // Add only transactions.
    for (int i=0; i < objects.size(); i++) {
        Object obj = objects.elementAt(i);
        if ( obj instanceof Transaction ) {
            transactionList.addElement(obj);
        } // end if-then 
    } // end for

    return transactionList.elements();

 }

/**
*
* Cleanup this transaction.
*/
 protected void finalize() {

    // Disconnect, detach all queries and unregister the name.
    destroy(true);

 }

  /**
   * Logs a message.
   *
   */
  final public void log(String aContext)
  {
    // This passes a null context with aContext as the message.
    log(null,aContext);
  }
  
  public void log(String aContext, Throwable theThrowable)  {   }

  public void log(String aContext, String aMessage)  {   }

  public static void s_log(String aContext)  {   }

  public static void s_log(String aContext, Throwable theThrowable)  {   }

  public static void s_log(String aContext, String aMessage)  {   }
  
  /**
   * The transient listener lists come back null after deserialization and must be rebuilt before
   * any handler runs.
   */
  private void readObject(java.io.ObjectInputStream p1) 
    throws java.io.IOException, java.lang.ClassNotFoundException  {
    // Perform the default de-serialization first
    p1.defaultReadObject();
    
    // The listener lists are transient, so they have to be
    // re-created here
    _listenerList = new EventListenerVector();
    _exceptionList = new EventListenerVector();
    
  } // end READOBJECT()

  abstract public void run();

}
