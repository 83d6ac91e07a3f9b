package zalroto.powerj.db;

import zalroto.powerj.event.EventData;

/**
*	The DataTargetEvent is what a DataSource sends to its DataTargetListeners.
*
*	The suggested action tells the target what to do: 1 a row is available
*	(select it), 2 recompute the kept block of rows, 4 refresh or clear,
*	7 enable, 8 disable; guard rows are sent as 10 (begin), 9 (one per row)
*	and 11 (end). The reason tells why: 1 the row moved, 2 updated,
*	3 deleted, 4 inserted, 5 insert committed, 6 replaced, 7 insert rejected.
*
* A single cached event object is reused through allocate() and
* deallocate().
*/
public class DataTargetEvent extends EventData
{
	/**
	 * Transient, so the event's values are not serialized.
	 */
	private transient int					_row;
	private transient int					_reason;
	private transient int					_suggestedAction;
	private transient boolean				_neededImmediately;
	private transient int					_value;
	private transient boolean				_isTop;

	/**
  * Constructor for a given DataTargetEvent.
  *
  * @param source the Object that fired this event
  */
	public DataTargetEvent(Object source) { super(source); }

	/**
  * Get the row the event is about.
  * @return the row number, relative to 1
  */
	public int getRow() { return _row; }

	/**
  * Get why the event was sent.
  * @return the reason code
  */
	public int getReason() { return _reason; }

	/**
  * Get what the target should do.
  * @return the suggested action code
  */
	public int getSuggestedAction() { return _suggestedAction; }

	/**
	*	Resets this event for the given source and values.
	**/
  public void reinitialize(Object source, int row, int reason, int suggestedAction, boolean neededImmediately, int value, boolean isTop)
  {
    setSource(source);

    _row							= row;
    _reason						= reason;
    _suggestedAction		= suggestedAction;
    _neededImmediately	= neededImmediately;
    _value						= value;
    _isTop						= isTop;
  }

	/**
	 * Single-slot cache guarded by the class lock.
	 */
	protected static DataTargetEvent _cachedEvent;

	/**
	* Allocation of objects of type DataTargetEvent.
	**/
  public static synchronized DataTargetEvent allocate(Object source, int row, int reason, int suggestedAction, boolean neededImmediately, int value, boolean isTop)
  {
    // The slot is emptied under the class lock, so two callers never get the same event; an empty
    // slot means a new event is made.
    DataTargetEvent e = _cachedEvent;
    _cachedEvent = null;

    if (e == null)
      e = new DataTargetEvent(source);

    e.reinitialize(source, row, reason, suggestedAction, neededImmediately, value, isTop);

    return e;
  }

	/**
	* Returns an event to the cache for reuse; the caller must not touch it afterwards.
	**/
  public static synchronized void deallocate(DataTargetEvent e)
  {
    // Cleared before caching, so the cached event keeps none of the caller's values.
    e.reinitialize(null, 0, 0, 0, false, 0, false);

    // Only one event is kept; one returned while the slot is full is simply dropped.
    if (_cachedEvent == null)
      _cachedEvent = e;
  }
}
