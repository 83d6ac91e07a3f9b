package zalroto.powerj.db;

import zalroto.powerj.event.EventData;

/**
*	The RowComparisonEvent is sent to RowComparisonListeners after two rows
*	were compared. It carries the result (below 0, 0, above 0), which a
*	listener may replace.
*
* A single cached event object is reused through allocate() and
* deallocate().
*/
public class RowComparisonEvent extends EventData
{
	private transient DataRow				_row1;
	private transient DataRow				_row2;
	private transient int					_comparisonResult;
	/**
	 * From ExtendedResultSet this is the number of sort keys, and the data is the SortInfo array.
	 */
	private transient int					_numberOfColumns;
	private transient Object				_data;

	/**
  * Constructor for a given RowComparisonEvent.
  *
  * @param source the Object that fired this event
  */
	public RowComparisonEvent(Object source) { super(source); }

	/**
  * Get the result of the comparison.
  * @return below 0, 0 or above 0 as the first row sorts before, with or after the second
  */
	public int getComparisonResult() { return _comparisonResult; }

	/**
  * Replace the result of the comparison.
  * @param result below 0, 0 or above 0
  */
	public void setComparisonResult(int result) { _comparisonResult = result; }

	/**
  * Get the first row compared.
  * @return the first row
  */
	public DataRow getRow1() { return _row1; }

	/**
  * Get the second row compared.
  * @return the second row
  */
	public DataRow getRow2() { return _row2; }

	/**
  * Get the number of columns compared.
  * @return the number of columns
  */
	public int getNumberOfColumns() { return _numberOfColumns; }

	/**
  * Get the data given to the comparison.
  * @return the data, may be null
  */
	public Object getData() { return _data; }

	/**
	*	Resets this event for the given source and values.
	**/
  public void reinitialize(Object source, DataRow row1, DataRow row2, int comparisonResult, int numberOfColumns, Object data)
  {
    setSource(source);

    _row1							= row1;
    _row2							= row2;
    _comparisonResult	= comparisonResult;
    _numberOfColumns	= numberOfColumns;
    _data							= data;
  }

	/**
	 * Single-slot cache guarded by the class lock.
	 */
	protected static RowComparisonEvent _cachedEvent;

	/**
	* Allocation of objects of type RowComparisonEvent.
	**/
  public static synchronized RowComparisonEvent allocate(Object source, DataRow row1, DataRow row2, int comparisonResult, int numberOfColumns, Object data)
  {
    // The slot is emptied under the class lock, so two callers never get the same event; an empty
    // slot means a new event is made.
    RowComparisonEvent e = _cachedEvent;
    _cachedEvent = null;

    if (e == null)
      e = new RowComparisonEvent(source);

    // The result starts as the one computed from the sort keys; a listener may replace it through
    // setComparisonResult.
    e.reinitialize(source, row1, row2, comparisonResult, numberOfColumns, data);

    return e;
  }

	/**
	* Returns an event to the cache for reuse; the caller must not touch it afterwards.
	**/
  public static synchronized void deallocate(RowComparisonEvent e)
  {
    // Clears both rows and the data, so the cached event keeps no rows reachable.
    e.reinitialize(null, null, null, 0, 0, null);

    // Only one event is kept; one returned while the slot is full is simply dropped.
    if (_cachedEvent == null)
      _cachedEvent = e;
  }
}
