package zalroto.powerj.db;

/**
 * A warning reported by a data source or transaction. Warnings form a chain.
 */
public class DataSourceWarning
{
	/**
	 * null ends the chain.
	 */
	protected DataSourceWarning	_nextWarning = null;

	public DataSourceWarning()
	{
	}

	/**
	 * @return the next warning of the chain, or null
	 */
	public DataSourceWarning getNextWarningObject()
	{
		return _nextWarning;
	}

	/**
	 * This replaces the whole rest of the chain; the previous next warnings are no longer reached
	 * from this one.
	 */
	public void setNextWarningObject(DataSourceWarning next)
	{
		_nextWarning = next;
	}
}
