package zalroto.powerj.db.java_sql;

import java.sql.SQLWarning;

/**
 * A warning of the driver. The chain of the SQLWarning becomes the chain of warning objects.
 */
public class DataSourceWarning extends zalroto.powerj.db.DataSourceWarning
{
	protected SQLWarning _warning;

	public DataSourceWarning(SQLWarning warning)
	{
		_warning = warning;
		// Wraps the rest of the chain one object per warning, nesting as deep as the chain is
		// long.
		if (warning != null && warning.getNextWarning() != null)
			setNextWarningObject(new DataSourceWarning(warning.getNextWarning()));
	}

	public String toString()
	{
		// A missing warning gives an empty message, not null.
		return _warning != null ? _warning.getMessage() : "";
	}
}
