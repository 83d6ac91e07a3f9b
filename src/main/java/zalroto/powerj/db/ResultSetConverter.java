package zalroto.powerj.db;

/**
* The ResultSetConverter interface allows developers to create
* their own converter classes to translate non-ResultSet
* objects to ResultSet objects.
*
* <P>A ResultSetConverter implementation has one method
* to convert from a foreign ResultSet to a JDBC ResultSet
* (<code>convertToResultSet</code>) and one method to convert
* in the other direction (<code>convertFromResultSet</code>).
*/
public interface ResultSetConverter
{
	/**
	* Retrieve the package name where JDBC is stored.
	* A converter needs to know the package where the JDBC
	* classes (e.g. ResultSet) are located.
	*
	* @return The JDBC package name.
	*/
	public String getJDBCPackageName();

	/**
	* Converts a foreign ResultSet (e.g. array, vector) into a
	* JDBC ResultSet object.
	*
	* @param obj The original result value.
	* @return The JDBC ResultSet
	*/
	public Object convertToResultSet(Object obj);

	/**
	* Converts a JDBC ResultSet object to a foreign ResultSet object.
	*
	* @param jdbcResultSet The JDBC object.
	* @return The foreign ResultSet object.
	*/
	public Object convertFromResultSet(Object jdbcResultSet);
}
