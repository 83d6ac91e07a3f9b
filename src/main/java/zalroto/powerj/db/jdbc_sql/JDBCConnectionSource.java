package zalroto.powerj.db.jdbc_sql;

import java.io.Serializable;
import java.util.Properties;

import jdbc.sql.Connection;
import jdbc.sql.Driver;
import jdbc.sql.DriverManager;

import zalroto.powerj.db.ConnectionSource;

/**
 * Obtains and releases jdbc.sql connections, either through a single
 * specific driver or through the DriverManager.
 */
public 
class JDBCConnectionSource
    implements ConnectionSource, Serializable
{
    protected Driver _driver = null;

    /**
     * Default constructor; connections are obtained from the DriverManager.
     */
    public JDBCConnectionSource()
    {
    }
    
    /**
     * Uses a single specific jdbc driver, created from its class name.
     * @param driverClassName the driver class for a single specific driver.
     */
    public JDBCConnectionSource(String driverClassName)
    {
        // If the class cannot be loaded or created, the error is swallowed and _driver stays null,
        // so connections fall back to the DriverManager.
        if (driverClassName != null)
            try {
                _driver = (Driver) Class.forName(driverClassName).newInstance();
            }
            catch (Throwable _e) {
            }
    }

    /**
     * Uses a single specific jdbc driver.
     * @param driver the driver instance for the single driver.
     */
    public JDBCConnectionSource(Driver driver)
    {
        _driver = driver;
    }
    
    /**
     * Obtains a new connection.
     * @param url the JDBC url specifying the database, e.g. jdbc:odbc:sample
     * @param info specific driver parameters
     * @param loginTimeout the login timeout passed to the DriverManager
     * @param context an abstract context that is previously defined by contract
     *    between the connection source and users; for example a session object, etc.
     * @return an (opaque) valid connection instance.
     * @exception Exception could not obtain a connection.
     */
    public Object obtainConnection(String url, Properties info, int loginTimeout, Object context /*can be null*/)
        throws Exception
    {
        // The timeout is set on the DriverManager for the whole process, even when a specific
        // driver does the connecting.
        DriverManager.setLoginTimeout(loginTimeout);

        // A specific driver is asked directly, and its connect() may return null for a URL it does
        // not accept; the DriverManager instead tries every registered driver.
        if (_driver != null)
            return _driver.connect(url, info);
        
        return DriverManager.getConnection(url, info);
    }
    
    /**
     * Closes and disposes an allocated connection.
     * @param connection a valid connection instance that was obtained
     *   with a previous obtainConnection call.
     * @param context an abstract context that is previously defined by contract
     *    between the connection source and users; for example a session object, etc.
     * @exception Exception could not release the connection correctly.
     */
    public void releaseConnection(Object connection, Object context /*can be null*/)
        throws Exception
    {
        if  (connection != null) {
            // Objects that are not jdbc.sql connections are ignored without an error.
            if (connection instanceof Connection) {
		((Connection) connection).close();
	    }
	}
    }
}
