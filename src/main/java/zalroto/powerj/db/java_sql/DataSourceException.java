package zalroto.powerj.db.java_sql;

import java.sql.SQLException;

/**
 * The exception the java.sql classes report. A driver exception is wrapped with its message,
 * SQL state, vendor code and chain of next exceptions.
 */
public class DataSourceException extends SQLException
{
	static final long serialVersionUID = 4473916870025196342L;

	public DataSourceException(String reason)
	{
		super(reason);
	}

	public DataSourceException(SQLException e)
	{
		// Keeps the driver's message, SQL state and vendor code, with the driver exception as
		// cause.
		super(e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
		// The chain of next exceptions is carried over, so later driver errors are not lost.
		if (e.getNextException() != null)
			setNextException(e.getNextException());
	}
}
