package zalroto.powerj.db;

/**
 * A data source that holds the rows of a result set; the JDBC one is
 * zalroto.powerj.db.java_sql.ExtendedResultSet.
 */
public abstract class ExtendedResultSet extends DataSourceBase
{
	/**
	 * Protected, so only subclasses such as the JDBC one are created.
	 */
	protected ExtendedResultSet()
	{
		super();
	}
}
