package zalroto.powerj.db;

import java.util.Vector;

import zalroto.powerj.event.EventData;

/**
*	The QueryEvent encapsulates the events that are fired by a
*	query object. These events include the pre-query events
*	i.e. associated events that happen immediately before a
*	given action (OPENING, CLOSING and UPDATINGDATABASE), as
*	well as post-action events (OPENED, CLOSED).
*
*	This type inherits from the base EventData class.
*	It is a data object that holds the descriptive details of
* an event. A single cached event object is reused through
* allocate() and deallocate() to avoid creating and discarding
* these objects.
*/
public class QueryEvent extends EventData implements Cloneable
{
	/**
	*	Events associated with a Query (mainly).
	*
	*	This event occurs before opening the
	*	Query object.
	**/
	public static final int QUERY_FIRST				= 150;
	/**
	 * QUERY_FIRST and QUERY_LAST bound the query event ids, 150 to 154 inclusive; they alias the
	 * first and last real ids.
	 */
	public static final int QUERY_OPENING 			= 150;

	/**
	*	This event occurs after opening the
	*	Query object.
	**/
	public static final int QUERY_OPENED			= 151;

	/**
	*	This event occurs before closing the
	*	Query object.
	**/
	public static final int QUERY_CLOSING  		= 152;

	/**
	*	This event occurs after closing the
	*	Query object.
	**/
	public static final int QUERY_CLOSED			= 153;

	/**
	*	This event occurs before updating or
	*	writing to the database.
	**/
	public static final int QUERY_UPDATINGDATABASE= 154;
	/**
	 * Must stay equal to the highest query event id, or range checks against QUERY_LAST miss the
	 * newest event.
	 */
	public static final int QUERY_LAST				= 154;


  /**
  *	Constants for the database operations.
  *
  *	The user database operation is represented as one of
  *	the following operations.
  **/
  public static final int UPDATE_ROW  =  1;

	/**
  * Delete row from the database
	**/
  public static final int DELETE_ROW  =  2;

	/**
  * Insert row into the database
	**/
  public static final int INSERT_ROW  =  3;

	/**
	 * All event state is transient, so none of it is serialized with the event. Every field is
	 * reset in reinitialize; a field added here must be reset there too, or a reused event carries
	 * stale data into the next firing.
	 */
	private transient boolean				_proceed;
	private transient String				_sql;
	private transient Query				_queryObject;
	private transient Vector	_parameterList;
	private transient boolean				_updateHandled;
	private transient int					_operation;
	private transient TableInfo				_tableInfo;
	private transient DataRow				_dataRow;
	private transient StatementResults _statementResults;

	/**
  * Constructor for a given QueryEvent.
  *
  * @param source the Object that fired this event
  */
	public QueryEvent(Object source) { super(source); }

	/**
  * Check to see if it is OK to perform the action that resulted
  * in the event.
  * @return Whether it is OK to perform the intended action
  */
	public boolean isOKToProceed() { return _proceed; }

	/**
  * Set the flag indicating if it is OK to perform the operation.
  * @param proceed Whether or it is OK to proceed with the action.
  */
	public void setOKToProceed(boolean proceed) { _proceed = proceed; }

	/**
  * Get the SQL string.
  * @return Get the SQL string.
  */
	public String getSQL() { return _sql; }

	/**
  * Set the SQL string.
  * @param sql The SQL string.
  */
	public void setSQL(String sql) { _sql = sql; }

	/**
  * Get the Query object associated with this event.
  * @return The Query object.
  */
	public Query getQueryObject() { return _queryObject; }

	/**
  * Set the Query object for this event.
  * @param queryObject the Query object
  */
	public void setQueryObject(Query queryObject) { _queryObject = queryObject; }

	/**
  * Get the parameter list
  * @return The list of parameters (Vector)
  */
	public Vector getParameterList() { return _parameterList; }

	/**
  * Set the parameter list
  * @param parameterList Vector of parameters
  */
	public void setParameterList(Vector parameterList) { _parameterList = parameterList; }

	/**
	* Checks if the operation has already been handled.
	* This may occur when the event occurs before
	*	an operation actually occurs.
	**/
	public boolean getUpdateHandled() { return _updateHandled; }

	/**
	* Indicates if the operation has been handled.
	* @param updateHandled Indicates whether or not the update operation has been handled.
	**/
	public void setUpdateHandled(boolean updateHandled) { _updateHandled = updateHandled; }

	/**
	* Checks which type of database operation is being performed.
	*
	* @return The operation
	**/
	public int getOperation() { return _operation; }

	/**
	* Sets the type of database operation.
	*
	* @param operation The operation that is being performed
	**/
	public void setOperation(int operation) { _operation = operation; }

	/**
  * Get the TableInfo object for this query.
  * @return TableInfo object
  */
	public TableInfo getTableInfo() { return _tableInfo; }

	/**
  * Set the table information for the corresponding operation.
  * @param tableInfo The table information.
  */
	public void setTableInfo(TableInfo tableInfo) { _tableInfo = tableInfo; }

	/**
  * Get the DataRow object associated with this event.
  * @return Return the data row
  */
	public DataRow getDataRow() { return _dataRow; }

	/**
  * Set the data row.
  * @param dataRow the data row (DataRow)
  */
	public void setDataRow(DataRow dataRow) { _dataRow = dataRow; }

	/**
  * Get the StatementResults object for this query.
  * @return StatementResults object
  */
	public StatementResults getStatementResults() { return _statementResults; }

	/**
  * Set the StatementResults object for this query.
  * @param statementResults the results of running the statement
  */
	public void setStatementResults(StatementResults statementResults) { _statementResults = statementResults; }

	/**
	*	Resets this event to its initial state for the given source.
	*
	* @param source The source object
	**/
  public void reinitialize(Object source)
  {
    setSource(source);

    // Proceeding is the default, so a listener has to set this false to veto the action.
    _proceed				= true;
    _sql						= null;
    _queryObject		= null;
    _parameterList	= null;
    _updateHandled	= false;
    _operation			= 0;
    _tableInfo			= null;
    _dataRow				= null;
		_statementResults = null;
  }

	/**
	 * Single-slot cache shared by all callers, guarded by the class lock that allocate and
	 * deallocate both take.
	 */
	protected static QueryEvent _cachedEvent;

	/**
	* Allocation of objects of type QueryEvent.
	*
	* @param source The source object
	**/
  public static synchronized QueryEvent allocate(Object source)
  {
    QueryEvent qe = _cachedEvent;

    // Emptying the slot before handing the event out means two allocations never return the same
    // object.
    _cachedEvent = null;

    if (qe == null)
      qe = new QueryEvent(source);

    // Needed even for a fresh object, since the constructor leaves _proceed false.
    qe.reinitialize(source);

    return qe;
  }

	/**
	* Returns a query event to the cache for reuse.
	*
	* @param qe The queryevent to be deallocated
	**/
  public static synchronized void deallocate(QueryEvent qe)
  {
    // Drops the references to the query, rows and results so a cached event does not keep them
    // reachable. The caller must not touch the event after this, because the next allocate may
    // hand it to someone else.
    qe.reinitialize(null);

    // If the slot is already filled, this event is left for the garbage collector.
    if (_cachedEvent == null)
      _cachedEvent = qe;
  }
}
