package zalroto.powerj.db.java_sql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Enumeration;

import zalroto.powerj.db.ConnectionSource;
import zalroto.powerj.db.DataSource;
import zalroto.powerj.db.DataSourceBase;
import zalroto.powerj.db.TransactionEvent;

/**
 * A specialized Transaction object that utilizes the java.sql.CallableStatement, java.sql.Connection, java.sql.PreparedStatement and java.sql.Statement objects to manage the transaction.
 * 
 * <b>createQuery</b> method lets you create a zalroto.powerj.db.java_sql.Query object.
 * @see #setConnectionObject
 */
public class Transaction extends zalroto.powerj.db.Transaction
{
static final long serialVersionUID = -1947434528558763460L;
protected transient Connection _conn = null;
/**
 * The AutoCommit attribute from the Connection object.  The default value is <i>true</i>.
 */
protected boolean _autoCommit = true;
/**
 * The initial AutoCommit value from the Connection object. The default value is <i>true</i>.
 */
protected boolean _initialAutoCommit = true;
/**
 * The catalog value for the Connection object. The default is an empty string.
 */
protected String _catalog = "";
/**
 * The initial catalog value for the Connection object. The default is an empty string.
 */
protected String _initialCatalog = "";
/**
 * The Transaction Isolation Level for the Connection object. The default is <i>-1</i>.
 */
protected int _isolationLevel = -1;
/**
 * The initial Transaction Isolation Level for the Connection object. The default is <i>-1</i>.
 */
protected int _initialIsolationLevel = -1;
/**
 * The default Transaction Isolation Level for the Connection object. The default is <i>-1</i>.
 */
protected int _defaultIsolationLevel = -1;
/**
 * The ReadOnly attribute for the Connection object. The default is <i>false</i>.
 */
protected boolean _readOnly;
protected transient Throwable _connException = null;
/**
 * Returns false without a connection, on a listener veto, or on SQLException. The committed event
 * fires only after the commit succeeds.
 */
public synchronized boolean commit()
{
	boolean autoCommit = false;
	try
	{
		if (_conn == null)
			return autoCommit;
		TransactionEvent event = TransactionEvent.allocate(this, null);
		handleTransactionCommitting(event);
		autoCommit = event.isOKToProceed();
		if (autoCommit)
		{
			_conn.commit();
			handleTransactionCommitted(event);
		}
		TransactionEvent.deallocate(event);
	}
	catch (SQLException sqle)
	{
		triggerExceptionThrown(sqle, "commit");
		autoCommit = false;
	}
	return autoCommit;
}
/**
 * Only types still at 0 are detected. The driver type comes from the URL prefix, and from the
 * driver name only when the prefix gave 1. The database type comes from the product name, with a
 * fallback mapped from the driver type. In each chain the first match wins. Example: a URL
 * starting "jdbc:odbc:" gives driver type 6, and an unrecognised product name then leaves database
 * type 1, because 6 has no mapping.
 */
protected void detectDriverDatabase(String methodName)
{
	String prodName;
	// driver types: 1 other, 2 jConnect/Sybase, 3 Oracle, 4 Informix, 5 IBM, 6 JDBC-ODBC
	if (_driverType == 0)
	{
		prodName = getURL().toLowerCase();
		_driverType = 1;
		if (prodName.startsWith("jdbc:sybase:"))
			_driverType = 2;
		else if (prodName.startsWith("jdbc:oracle:"))
			_driverType = 3;
		else if (prodName.startsWith("jdbc:odbc:"))
			_driverType = 6;
		else if (prodName.startsWith("jdbc:informix:"))
			_driverType = 4;
		else if (prodName.startsWith("jdbc:ibm:"))
			_driverType = 5;
		if (_driverType == 1)
		{
			try
			{
				prodName = _conn.getMetaData().getDriverName().toLowerCase();
				if ((prodName.indexOf("jconnect") >= 0) || (prodName.indexOf("sybase") >= 0))
					_driverType = 2;
				else if (prodName.indexOf("odbc") >= 0)
					_driverType = 6;
				else if (prodName.indexOf("oracle") >= 0)
					_driverType = 3;
				else if (prodName.indexOf("ibm") >= 0)
					_driverType = 5;
				else if (prodName.indexOf("informix") >= 0)
					_driverType = 4;
			}
			catch (Exception e)
			{
			}
		}
		_driverTypeWasAutoDetect = true;
	}
	// database types: 1 other, 2 SQL Anywhere, 3 Sybase SQL Server/ASE, 4 Oracle, 5 Informix, 6 IBM
	if (_databaseType == 0)
	{
		_databaseType = 1;
		try
		{
			prodName = _conn.getMetaData().getDatabaseProductName().toLowerCase();
			if (prodName.equals("sybase sql anywhere") || prodName.equals("adaptive server anywhere"))
				_databaseType = 2;
			else if ((prodName.equals("sybase sql server")) || (prodName.equals("adaptive server enterprise")) || (prodName.indexOf("sybase", 0) >= 0))
				_databaseType = 3;
			else if (prodName.indexOf("oracle", 0) >= 0)
				_databaseType = 4;
			else if (prodName.indexOf("informix", 0) >= 0)
				_databaseType = 5;
			else if (prodName.indexOf("ibm", 0) >= 0)
				_databaseType = 6;
		}
		catch (Exception e)
		{
		}
		if (_databaseType == 1)
		{
			if (_driverType == 2)
				_databaseType = 3;
			else if (_driverType == 3)
				_databaseType = 4;
			else if (_driverType == 5)
				_databaseType = 6;
			else if (_driverType == 4)
				_databaseType = 5;
		}
		_databaseTypeWasAutoDetect = true;
	}
}
protected synchronized boolean doAfterConnect(String methodName)
{
	boolean connected = isConnected();
	if ((connected) && (_conn != null))
	{
		try
		{
			// Each initial value is read on its own, so one failing getter falls back to its
			// default (true, "", -1) without losing the others. disconnect restores these values
			// when _restoreInitialSettings is set.
			_initialAutoCommit = _conn.getAutoCommit();
		}
		catch (Exception e)
		{
			_initialAutoCommit = true;
		}
		try
		{
			_initialCatalog = _conn.getCatalog();
		}
		catch (Exception e1)
		{
			_initialCatalog = "";
		}
		try
		{
			_initialIsolationLevel = _conn.getTransactionIsolation();
		}
		catch (Exception e2)
		{
			_initialIsolationLevel = -1;
		}
		// Unless initial settings are kept, the stored values are pushed to the new connection,
		// but only where they differ from what it reported. An isolation level of -1 means none
		// was chosen, so the connection's level is left alone.
		if (_useInitialSettings == false)
		{
			if (_initialAutoCommit != _autoCommit)
				setAutoCommit(_autoCommit);
			// The connection may report a null catalog, which compares as the empty string.
			String initialCatalog = _initialCatalog != null ? _initialCatalog : "";
			if (!_catalog.equals(initialCatalog))
				setCatalog(_catalog);
			if (_isolationLevel != -1)
			{
				if (_isolationLevel != _initialIsolationLevel)
					setTransactionIsolation(_isolationLevel);
			}
		}
		// Types are detected after the settings are applied and before listeners hear of the
		// connection. Queries are notified last.
		detectDriverDatabase(methodName);
		TransactionEvent event = TransactionEvent.allocate(this, getConnectionObject());
		handleTransactionConnected(event);
		TransactionEvent.deallocate(event);
		notifyQueries(0, null);
	}
	return connected;
}
public synchronized boolean connect()
{
	boolean okToProceed = false;
	// A held connection, even one the database has closed, is always disconnected first, and
	// listeners may veto that.
	if (_conn != null)
		disconnect();
	try
	{
		TransactionEvent event = TransactionEvent.allocate(this, null);
		handleTransactionConnecting(event);
		// A connecting listener may supply a Connection to use instead of opening one. An object
		// of any other type is ignored.
		Object supplied = event.getConnectionObject();
		okToProceed = event.isOKToProceed();
		TransactionEvent.deallocate(event);
		if (okToProceed == false)
			return okToProceed;
		else if (supplied != null && (supplied instanceof Connection))
			_conn = (Connection)supplied;
		// A connection is opened only when none is held, for example after a vetoed disconnect.
		if (_conn == null)
		{
			// When the connection source class name contains "Jaguar", the thread retry is never
			// used, and _tryOnThread stays false on this object from then on.
			if (_tryOnThread && _connectionSource != null && _connectionSource.getClass().getName().indexOf("Jaguar") >= 0)
				_tryOnThread = false;
			if (_tryOnThread)
			{
				try
				{
					obtainConnection();
				}
				catch (Throwable thr)
				{
					// retry on a separate thread, see run()
					_connException = null;
					// Retry on a new daemon thread after the first attempt fails. join() blocks
					// until run() has finished, so the outcome is known before this method goes
					// on.
					Thread thread = new Thread(this);
					thread.setDaemon(true);
					thread.start();
					try
					{
					thread.join();
					}
					catch (Exception e)
					{}
					// run() cannot throw, so its failure comes back through _connException. It is
					// cleared and rethrown here so the catch blocks below report it.
					if (_connException != null)
					{
						Throwable tmp = _connException;
						_connException = null;
						throw tmp;
					}
				}
			}
			else
				obtainConnection();
		}

		return doAfterConnect("connect");
	}
	catch (SQLException sqle)
	{
		triggerExceptionThrown(sqle, "connect");
	}
	catch (UnsatisfiedLinkError ule)
	{
		triggerExceptionThrown(ule, "connect");
	}
	catch (Throwable thr)
	{
		triggerExceptionThrown(thr, "connect");
	}
	return false;
}
protected void obtainConnection() throws Exception
{
	if (_connectionSource != null)
		_conn = (Connection) _connectionSource.obtainConnection(_URL, _props, _loginTimeout, this);
	else
	{
		// DriverManager's login timeout is global to the JVM, so this value also applies to later
		// DriverManager connections made elsewhere.
		DriverManager.setLoginTimeout(_loginTimeout);
		_conn = DriverManager.getConnection(_URL, _props);
	}
}
public void run()
{
	try
	{
		obtainConnection();
	}
	catch (Exception e)
	{
		// The failure is kept for connect() to rethrow after join(). The field is cleared before
		// each retry, so a stale exception is never rethrown.
		_connException = e;
	}
}
/**
 * Creates a new zalroto.powerj.db.java_sql.Query instance for this transaction.
 * @param sql java.lang.String representing the SQL command.
 * @param autoCreateTableName boolean passed on to the new query.
 */
public zalroto.powerj.db.Query createQuery(String sql, boolean autoCreateTableName)
{
	return new zalroto.powerj.db.java_sql.Query(this, sql, autoCreateTableName);
}
/**
 * Creates a java.sql.CallableStatement object for calling a stored procedure.
 * @param sql java.lang.String representing the Java SQL command.
 * @return a new java.sql.CallableStatement object.
 */
public Object createCallableStatementObject(String sql)
{
	return createCallableStatement(sql);
}
/**
 * Creates a java.sql.PreparedStatement object for sending parameterized SQL to the database.
 * @param sql java.lang.String representing the Java SQL command.
 * @return a java.sql.PreparedStatement object.
 */
public Object createPreparedStatementObject(String sql)
{
	return createPreparedStatement(sql);
}
/**
 * Creates a java.sql.Statement object for sending SQL to the database.
 * @return a new java.sql.Statement object.
 */
public Object createStatementObject()
{
	return createStatement();
}
/**
 * Creates a java.sql.Statement object for sending SQL to the database.
 * @return a new java.sql.Statement object.
 */
public synchronized Statement createStatement()
{
	try
	{
		if (_conn != null)
			return _conn.createStatement();
	}
	catch (SQLException sqle)
	{
		triggerExceptionThrown(sqle, "createStatement");
	}
	return null;
}
/**
 * Creates a java.sql.PreparedStatement object for sending parameterized SQL to the database.
 * @param sql java.lang.String representing the Java SQL command.
 * @return a java.sql.PreparedStatement object.
 */
public synchronized PreparedStatement createPreparedStatement(String sql)
{
	try
	{
		if (_conn != null)
			return _conn.prepareStatement(sql);
	}
	catch (SQLException sqle)
	{
		triggerExceptionThrown(sqle, "createPreparedStatement");
	}
	return null;
}
/**
 * Creates a java.sql.CallableStatement object for calling a stored procedure.
 * @param sql java.lang.String representing the Java SQL command.
 * @return a new java.sql.CallableStatement object.
 */
public synchronized CallableStatement createCallableStatement(String sql)
{
	try
	{
		if (_conn != null)
			return _conn.prepareCall(sql);
	}
	catch (SQLException sqle)
	{
		triggerExceptionThrown(sqle, "createCallableStatement");
	}
	return null;
}
public synchronized void disconnect(boolean closeConnection)
{
	if (_conn == null)
		return;
	boolean okToProceed = false;
	// set once a caught exception has been reported; the connection state is then left as is
	boolean skipReset = false;
	TransactionEvent event = TransactionEvent.allocate(this, _conn);
	handleTransactionDisconnecting(event);
	okToProceed = event.isOKToProceed();
	try
	{
		if (okToProceed)
		{
			// Queries are notified before the settings are restored and the connection is closed.
			notifyQueries(1, null);
			if (_restoreInitialSettings)
			{
				try
				{
					// Each restore step fails on its own and silently, so the close below still
					// runs.
					if (_conn.getAutoCommit() != _initialAutoCommit)
						_conn.setAutoCommit(_initialAutoCommit);
				}
				catch (Exception e)
				{}
				try
				{
					String catalog = _conn.getCatalog();
					if (catalog == null)
						catalog = "";
					String initialCatalog = _initialCatalog;
					if (initialCatalog == null)
						initialCatalog = "";
					// A null catalog compares as empty, but the stored initial value, even null,
					// is what gets set.
					if (!catalog.equals(initialCatalog))
						_conn.setCatalog(_initialCatalog);
				}
				catch (Exception e1)
				{}
				try
				{
					int i = _conn.getTransactionIsolation();
					if (i != _initialIsolationLevel)
						_conn.setTransactionIsolation(_initialIsolationLevel);
				}
				catch (Exception e2)
				{}
			}
			if (closeConnection)
				if (_conn.isClosed() == false)
					if (_connectionSource != null)
						_connectionSource.releaseConnection(_conn, this);
					else
						_conn.close();
		}
	}
	catch (Exception e)
	{
		triggerExceptionThrown(e, "disconnect");
		skipReset = true;
	}
	finally
	{
		// After a failed disconnect has been reported, _conn and the detected types are left as
		// they were.
		if (!skipReset)
		{
			// A vetoed disconnect keeps _conn but still resets the default isolation and the
			// auto-detected types, so they are detected again later.
			if (okToProceed)
			{
				_conn = null;
				handleTransactionDisconnected(event);
			}
			TransactionEvent.deallocate(event);
			_defaultIsolationLevel = -1;
			// Only types filled in by detectDriverDatabase go back to 0. Types that were set
			// explicitly survive a disconnect.
			if (_databaseTypeWasAutoDetect)
				_databaseType = 0;
			if (_driverTypeWasAutoDetect)
				_driverType = 0;
		}
	}

}
/**
 * A registered driver counts only when its class matches exactly; subclasses do not. Returns true
 * when the driver is found or newly registered.
 */
public synchronized boolean registerDriver(Class driverClass)
{
	boolean registered = false;
	Enumeration drivers = DriverManager.getDrivers();
	while (drivers.hasMoreElements())
	{
		if (drivers.nextElement().getClass() != driverClass)
			continue;
		registered = true;
		break;
	}
	if (!registered)
	{
		try
		{
			DriverManager.registerDriver((Driver) driverClass.newInstance());
			return true;
		}
		catch (Exception e)
		{
			triggerExceptionThrown(e, "registerDriver");
		}
	}
	return registered;
}
/**
 * Accepts a Driver instance, a Class, or any object whose toString() names a driver class, tried
 * in that order. Every failure is swallowed and null is returned.
 */
public ConnectionSource createJDBCConnectionSource(Object driver)
{
	Driver d = null;
	if (driver != null)
	{
		if (driver instanceof Driver)
			d = (Driver) driver;
		if (d == null && driver instanceof Class)
		{
				try
				{
					Object instance = ((Class)driver).newInstance();
					if (instance instanceof Driver)
						d = (Driver) instance;
				}
				catch (Throwable t)
				{}	
		}
		if (d == null)
			try	
			{
				Object instance = Class.forName(driver.toString()).newInstance();
				if (instance instanceof Driver)
					d = (Driver) instance;
			}
			catch (Throwable t)
			{}	
	}
	if (d != null)
		return new zalroto.powerj.db.java_sql.JDBCConnectionSource(d);	
	return null;
}
public synchronized boolean rollback()
{
	boolean rolledBack = false;
	try
	{
		if (_conn == null)
			return rolledBack;
		TransactionEvent event = TransactionEvent.allocate(this, null);
		handleTransactionRollingBack(event);
		rolledBack = event.isOKToProceed();
		if (rolledBack)
		{
			_conn.rollback();
			handleTransactionRolledBack(event);
		}
		TransactionEvent.deallocate(event);
	}
	catch (SQLException sqle)
	{
		triggerExceptionThrown(sqle, "rollback");
		rolledBack = false;
	}
	return rolledBack;
}
public synchronized boolean getAutoCommit()
{
	if (_conn != null)
	{
		try
		{
			_autoCommit = _conn.getAutoCommit();
		}
		catch (SQLException sqle)
		{
			triggerExceptionThrown(sqle, "getAutoCommit");
		}
	}
	return _autoCommit;
}
public synchronized void setAutoCommit(boolean autoCommit)
{
	_autoCommit = autoCommit;
	if (_conn != null)
	{
		try
		{
			_conn.setAutoCommit(autoCommit);
		}
		catch (SQLException sqle)
		{
			triggerExceptionThrown(sqle, "setAutoCommit");
			// After a failure the field is read back from the connection, so it shows the actual
			// state rather than the requested value.
			_autoCommit = getAutoCommit();
		}
	}
}
public synchronized String getCatalog()
{
	if (_conn != null)
	{
		try
		{
			_catalog = _conn.getCatalog();
		}
		catch (SQLException sqle)
		{
			triggerExceptionThrown(sqle, "getCatalog");
			// A failed read yields "", the same as a null catalog.
			_catalog = null;
		}
	}
	if (_catalog == null)
		_catalog = "";
	return _catalog;
}
public synchronized void setCatalog(String aCatalog)
{
	_catalog = aCatalog != null ? aCatalog : "";
	if (_conn != null)
	{
		try
		{
			_conn.setCatalog(_catalog);
		}
		catch (SQLException sqle)
		{
			triggerExceptionThrown(sqle, "setCatalog");
			_catalog = getCatalog();
		}
	}
}

public boolean isConnected()
{

	boolean connected = false;
	try
	{
		// A failing isClosed() counts as not connected.
		if (_conn != null && _conn.isClosed() == false)
			connected = true;
	}
	catch (SQLException sqle)
	{
		triggerExceptionThrown(sqle, "isConnected");
		connected = false;
	}
	return connected;
}

public Object getConnectionObject()
{
	return _conn;
}

public void setConnectionObject(Object connectionObject, boolean disconnectConnectionObject)
{
	boolean okToProceed = false;
	if (disconnectConnectionObject)
		disconnect();
	// The old connection is dropped even without disconnecting. A listener may replace the object
	// or veto, and a veto leaves no connection.
	_conn = null;
	TransactionEvent event = TransactionEvent.allocate(this, connectionObject);
	handleTransactionConnecting(event);
	okToProceed = event.isOKToProceed();
	Object supplied = event.getConnectionObject();
	TransactionEvent.deallocate(event);
	if (okToProceed)
	{
		// An object of another type is reported and not used. doAfterConnect does nothing while
		// _conn is null.
		if (supplied != null && supplied instanceof Connection)
			_conn = (Connection)supplied;
		else
			if (supplied != null)
					triggerExceptionThrown(new DataSourceException(">> invalid connection object -- check the package (java.sql vs. jdbc.sql)"), "setConnectionObject");
		doAfterConnect("setConnectionObject");
	}
}
public Object getMetaDataObject()
{
	DatabaseMetaData dmd = null;
	try
	{
		if (_conn != null)
			dmd = _conn.getMetaData();
	}
	catch (SQLException sqle)
	{
		triggerExceptionThrown(sqle, "getMetaDataObject");
	}
	return dmd;

}

public DataSource listTables(zalroto.powerj.db.Query aQuery, String catalog, String schemaPattern, String tableNamePattern, String types[])
{
	DatabaseMetaData dmd = (DatabaseMetaData) getMetaDataObject();
	DataSourceBase dsb = null;
	ResultSet rs = null;
	if (_conn == null)
		return dsb;
	// The passed query is closed even when no result replaces its contents.
	if (aQuery != null)
		aQuery.close();
	try
	{
		if (dmd != null)
			rs = dmd.getTables(catalog, schemaPattern, tableNamePattern, types);
	}
	catch (SQLException sqle)
	{
		triggerExceptionThrown(sqle, "listTables");
	}
	// fall back to the configured list-tables call when the metadata gives no result
	if (rs == null)
		if (_listTablesString != null && _listTablesString.length() > 0)
		try
		{
			// The fallback call takes four string parameters. Of types only the first is passed,
			// or null when there are none; for {"TABLE","VIEW"} it passes "TABLE".
			CallableStatement stmt = _conn.prepareCall(_listTablesString);
			stmt.setString(1, catalog);
			stmt.setString(2, schemaPattern);
			stmt.setString(3, tableNamePattern);
			if (types == null || types.length == 0)
				stmt.setString(4, null);
			else
				stmt.setString(4, types[0]);
			rs = stmt.executeQuery();
		}
		catch (SQLException sqle)
		{
			triggerExceptionThrown(sqle, "listTables");
		}
	if (rs != null)
		try
			{
				if (aQuery != null)
				{
					aQuery.setResultSetObject(rs);
					// A query that does not open is not returned, so the result is null.
					if (aQuery.isOpened())
						dsb = aQuery;
				}
				else
				{
					ExtendedResultSet er = new ExtendedResultSet();
					er.setTraceToLog(getTraceToLog());
					er.setResultSetObject(rs);
					dsb = er;
				}
			}
			catch (Exception e)
			{
				triggerExceptionThrown(e, "listTables");
			}
	return dsb;
}

public synchronized String nativeSQL(String data)
{
	String dta = null;
	if (_conn != null && data != null)
		try
		{
			dta = _conn.nativeSQL(data);
		}
		catch (SQLException sqle)
		{
			triggerExceptionThrown(sqle, "nativeSQL");
		}
	return dta;
}
public synchronized boolean isReadOnly()
{
	if (_conn != null )
	{
		try
			{
				_readOnly = _conn.isReadOnly();
			}
			catch (SQLException sqle)
			{
				triggerExceptionThrown(sqle, "isReadOnly");
				_readOnly = false;
			}
	}
	return _readOnly;
}
public synchronized void setReadOnly(boolean readOnly)
{
	_readOnly = readOnly;
	if (_conn != null)
	{
		try
		{
			_conn.setReadOnly(readOnly);
		}
		catch (SQLException sqle)
		{
			triggerExceptionThrown(sqle, "setTransactionIsolation");
			_readOnly = isReadOnly();
		}
	}
}
public synchronized int getTransactionIsolation()
{
	if (_conn != null)
	{
		try
		{
			_isolationLevel = _conn.getTransactionIsolation();
		}
		catch (SQLException sqle)
		{
			triggerExceptionThrown(sqle, "getTransactionIsolation");
			_isolationLevel = -1;
		}
		// The first level read after connecting becomes the default that -1 selects in
		// setTransactionIsolation. disconnect resets it to -1.
		if (_defaultIsolationLevel == -1)
			_defaultIsolationLevel = _isolationLevel;
	}
	return _isolationLevel;
}
public synchronized void setTransactionIsolation(int level)
{
	// -1 selects the default level recorded by getTransactionIsolation.
	if (level == -1)
		level = _defaultIsolationLevel;
	_isolationLevel = level;
	if (_conn != null)
	{
		try
		{
			_conn.setTransactionIsolation(level);
		}
		catch (SQLException sqle)
		{
			triggerExceptionThrown(sqle, "setTransactionIsolation");
		}
	}
	// The level is always read back, so after a failed set the field holds the connection's actual
	// level. Without a connection it keeps the requested level for doAfterConnect.
	_isolationLevel = getTransactionIsolation();
}
public synchronized void clearWarningObjects()
{
	if (_conn != null && isConnected())
	{
		try
		{
			_conn.clearWarnings();
		}
		catch (SQLException sqle)
		{
			triggerExceptionThrown(sqle, "clearWarningObjects");
		}
	}
}
public synchronized zalroto.powerj.db.DataSourceWarning getWarningObjects()
{
	DataSourceWarning dsw = null;
	if (_conn != null && isConnected())
	{
		SQLWarning sqlw = null;
		try
		{
			sqlw = _conn.getWarnings();
		}
		catch (SQLException sqle)
		{
			triggerExceptionThrown(sqle, "getWarningObjects");
		}
		if (sqlw != null)
			dsw = new DataSourceWarning(sqlw);
	}
	return dsw;
}
protected void finalize()
{
	destroy(true);
}
public Throwable triggerExceptionThrown(Throwable exception, String methodName)
{
	// A plain SQLException is wrapped once in DataSourceException, and one that already is a
	// DataSourceException is passed on as it is.
	if (!(exception instanceof DataSourceException) && exception instanceof SQLException)
		exception = new DataSourceException((SQLException)exception);
	return super.triggerExceptionThrown(exception, methodName);
}
}
