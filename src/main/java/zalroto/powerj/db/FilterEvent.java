package zalroto.powerj.db;

import zalroto.powerj.event.EventData;

/**
*	The FilterEvent is sent to FilterListeners for each row fetched. It
*	carries whether the row is filtered out, which a listener may change.
*
* A single cached event object is reused through allocate() and
* deallocate().
*/
public class FilterEvent extends EventData
{
	private transient DataRow				_dataRow;
	private transient boolean				_filtered;
	private transient int					_rowNumber;
	private transient Object				_data;

	/**
  * Constructor for a given FilterEvent.
  *
  * @param source the Object that fired this event
  */
	public FilterEvent(Object source) { super(source); }

	/**
  * Check whether the row is filtered out.
  * @return true when the row is filtered out
  */
	public boolean isFiltered() { return _filtered; }

	/**
  * Set whether the row is filtered out.
  * @param filtered true to filter the row out
  */
	public void setFiltered(boolean filtered) { _filtered = filtered; }

	/**
  * Get the row fetched.
  * @return the row
  */
	public DataRow getDataRow() { return _dataRow; }

	/**
  * Get the number of the row fetched.
  * @return the 1-based row number
  */
	public int getRowNumber() { return _rowNumber; }

	/**
  * Get the data given to the filtering.
  * @return the data, may be null
  */
	public Object getData() { return _data; }

	/**
	*	Resets this event for the given source and values.
	**/
  public void reinitialize(Object source, DataRow dataRow, boolean filtered, int rowNumber, Object data)
  {
    setSource(source);

    _dataRow		= dataRow;
    _filtered		= filtered;
    _rowNumber	= rowNumber;
    _data				= data;
  }

	/**
	 * Single-slot cache guarded by the class lock.
	 */
	protected static FilterEvent _cachedEvent;

	/**
	* Allocation of objects of type FilterEvent.
	**/
  public static synchronized FilterEvent allocate(Object source, DataRow dataRow, boolean filtered, int rowNumber, Object data)
  {
    // The slot is emptied under the class lock, so two callers never get the same event; an empty
    // slot means a new event is made.
    FilterEvent e = _cachedEvent;
    _cachedEvent = null;

    if (e == null)
      e = new FilterEvent(source);

    // The filtered flag starts as the caller's decision; a listener may change it through
    // setFiltered.
    e.reinitialize(source, dataRow, filtered, rowNumber, data);

    return e;
  }

	/**
	* Returns an event to the cache for reuse; dropping the row and data so the cache does not
	* keep them reachable.
	**/
  public static synchronized void deallocate(FilterEvent e)
  {
    e.reinitialize(null, null, false, 0, null);

    // Only one event is kept; one returned while the slot is full is simply dropped.
    if (_cachedEvent == null)
      _cachedEvent = e;
  }
}
