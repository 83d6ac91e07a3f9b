package zalroto.powerj.db.java_sql;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;

import zalroto.powerj.db.ConnectionSource;

/**
 * Simple JDBC based ConnectionSource.
 * @see zalroto.powerj.db.ConnectionSource */
public class JDBCConnectionSource implements ConnectionSource, Serializable
{
	/** Saved driver. */ 
	protected Driver _driver = null;

	/** Construct. */
	public JDBCConnectionSource( ) {  }

	/** Construct using driver name. */
	public JDBCConnectionSource( String driverName )
	{ 
		// A class that cannot be loaded or instantiated leaves _driver null, and connections then
		// fall back to DriverManager.
		if (driverName != null)
		{
			try { _driver = (Driver)Class.forName( driverName ).newInstance( ); }
			catch( Throwable ignore ) { }
		}
	}

	/** Construct using previously created driver. */
	public JDBCConnectionSource( Driver driver ) { _driver = driver; }

	/**
	 * Obtain a connection.
	 * @param connectStr connection string.
	 * @param connectProps connection properties.
	 * @param timeout connection timeout.
	 * @return connection object.
	 * @throws Exception */
	public Object obtainConnection( String connectStr, Properties connectProps, int timeout, Object reserved ) throws Exception
	{
		// The login timeout is global to DriverManager, so it affects every connection made
		// through it, not only this one.
		DriverManager.setLoginTimeout( timeout );

		// A held driver is asked directly, bypassing DriverManager registration; per JDBC, connect
		// returns null when the driver does not accept the URL.
		if (_driver != null)
			return (_driver.connect( connectStr, connectProps ));

		return (DriverManager.getConnection( connectStr, connectProps ));
	}

	/**
	 * Release a connection.
	 * @param connectHandle connection to release.
	 * @throws Exception */
	public void releaseConnection( Object connectHandle, Object reserved ) throws Exception
	{
		// Handles that are not JDBC connections are ignored rather than rejected.
		if (connectHandle != null && connectHandle instanceof Connection)
			((Connection)connectHandle).close( );
	}
}
