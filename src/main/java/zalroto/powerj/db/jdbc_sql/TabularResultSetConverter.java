/*
 * Converts TabularResults.ResultSet objects to jdbc.sql.ResultSet objects and back by delegating
 * to the static getResultSet methods of the SQL and IDL helper classes; null or wrong-typed input
 * yields null.
 */
package zalroto.powerj.db.jdbc_sql;

/**
 * Converts TabularResults ResultSet objects into jdbc.sql ResultSet
 * objects - and vice versa.
 */
public 
class TabularResultSetConverter
    implements zalroto.powerj.db.ResultSetConverter
{
        public TabularResultSetConverter()
	{
	}

        public String getJDBCPackageName()
        {
            return "jdbc.sql";

        }

	public Object convertToResultSet(Object o)
	{
	    if (o != null  &&  o instanceof TabularResults.ResultSet)
	        return com.sybase.CORBA.jdbc102.SQL.getResultSet((TabularResults.ResultSet) o);
	    else
		return null;

	}

	public Object convertFromResultSet(Object o)
	{
	    if (o != null  &&  o instanceof jdbc.sql.ResultSet) {
		try {
		    return com.sybase.CORBA.jdbc102.IDL.getResultSet(
			(jdbc.sql.ResultSet) o);
		}
		catch (Exception _e) {
		    // A failed conversion gives null, the same result as unsuitable input.
		    return null;
		}
            }
            else
                return null;
	}
}
