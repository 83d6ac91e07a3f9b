package zalroto.powerj.db.java_sql;

import zalroto.powerj.db.ResultSetConverter;

/**
 * Result-set converter for JDBC version 1.1 TabularResultSet based implementation.
 * @see zalroto.powerj.db.ResultSetConverter */
public class TabularResultSetConverter implements ResultSetConverter
{
	/**
	 * Construct. */
	public TabularResultSetConverter( ) {}

	// Return JDBC package name for use with reflection.
	public String getJDBCPackageName( ) { return "java.sql"; }

	/**
	 * Convert the result-set.
	 * @param resultSetObject tabular result-set instance.
	 * @return java.sql.ResultSet emulation. */
	public Object convertToResultSet( Object resultSetObject )
	{
		// Anything other than a TabularResults.ResultSet, including null, converts to null.
		if (resultSetObject != null && resultSetObject instanceof TabularResults.ResultSet)
			return (com.sybase.CORBA.jdbc11.SQL.getResultSet( (TabularResults.ResultSet)resultSetObject ));

		return null;
	}

	/**
	* Convert from the result-set.
	* @param resultSetObject java.sql.ResultSet instance.
	* @return tabular result-set emulation. */
	public Object convertFromResultSet( Object resultSetObject )
	{
		if (resultSetObject != null && resultSetObject instanceof java.sql.ResultSet)
		{
			// Conversion failures are swallowed, so callers see null both for wrong input types
			// and for failed conversions.
			try { return (com.sybase.CORBA.jdbc11.IDL.getResultSet( (java.sql.ResultSet)resultSetObject )); }
			catch( Exception ignore ) { }
		}

		return null;
	}
}
