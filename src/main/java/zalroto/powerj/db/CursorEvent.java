package zalroto.powerj.db;

import zalroto.powerj.event.EventData;

/**
*	The CursorEvent is sent to CursorListeners before and after the current
*	row of a data source is written or the cursor moves. Before the change
*	a listener may veto it by setting OK to proceed to false.
*
* A single cached event object is reused through allocate() and
* deallocate().
*/
public class CursorEvent extends EventData
{
	/**
	 * The fields are transient, so a deserialized event has row 0 and proceed false.
	 */
	private transient int					_row;
	private transient boolean				_proceed;

	/**
  * Constructor for a given CursorEvent.
  *
  * @param source the Object that fired this event
  */
	public CursorEvent(Object source) { super(source); }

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
  * Get the row of the event.
  * @return the row
  */
	public int getRow() { return _row; }

	/**
	*	Resets this event for the given source, row and proceed flag.
	**/
  public void reinitialize(Object source, int row, boolean proceed)
  {
    setSource(source);

    _row			= row;
    _proceed	= proceed;
  }

	/**
	 * Single-slot cache guarded by the class lock.
	 */
	protected static CursorEvent _cachedEvent;

	/**
	* Allocation of objects of type CursorEvent.
	**/
  public static synchronized CursorEvent allocate(Object source, int row, boolean proceed)
  {
    CursorEvent e = _cachedEvent;
    // The slot is emptied under the lock, so two callers never receive the same object.
    _cachedEvent = null;

    if (e == null)
      e = new CursorEvent(source);

    // This also resets a reused event, so no row or proceed flag leaks from its last use.
    e.reinitialize(source, row, proceed);

    return e;
  }

	/**
	* Returns an event to the cache for reuse; the caller must not touch it afterwards.
	**/
  public static synchronized void deallocate(CursorEvent e)
  {
    // The source is cleared so the cached event does not keep it reachable.
    e.reinitialize(null, 0, false);

    // Only one event is kept; any further deallocated events are left to the garbage collector.
    if (_cachedEvent == null)
      _cachedEvent = e;
  }
}
