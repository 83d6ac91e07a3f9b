package zalroto.powerj.db;

import zalroto.powerj.event.EventData;

/**
*	The TransactionEvent is sent to TransactionListeners with the ids
*	100 connecting, 101 connected, 102 disconnecting, 103 disconnected,
*	104 committing, 105 committed, 106 rolling back and 107 rolled back.
*	Before a step a listener may veto it by setting OK to proceed to false;
*	a connecting listener may also supply the connection object to use.
*
* A single cached event object is reused through allocate() and
* deallocate().
*/
public class TransactionEvent extends EventData
{
	private transient boolean				_proceed;
	private transient Object				_connectionObject;

	/**
  * Constructor for a given TransactionEvent.
  *
  * @param source the Object that fired this event
  */
	public TransactionEvent(Object source) { super(source); }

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
  * Get the connection object.
  * @return the connection, or null
  */
	public Object getConnectionObject() { return _connectionObject; }

	/**
  * Set the connection object; on connecting, the connection the transaction is to use.
  * @param connectionObject the connection
  */
	public void setConnectionObject(Object connectionObject) { _connectionObject = connectionObject; }

	/**
	*	Resets this event for the given source and connection.
	**/
  public void reinitialize(Object source, Object connectionObject)
  {
    setSource(source);

    // Proceeding is the default, so a listener has to set this false to veto the action.
    _proceed					= true;
    _connectionObject	= connectionObject;
  }

	/**
	 * Single-slot cache guarded by the class lock.
	 */
	protected static TransactionEvent _cachedEvent;

	/**
	* Allocation of objects of type TransactionEvent.
	**/
  public static synchronized TransactionEvent allocate(Object source, Object connectionObject)
  {
    // The slot is emptied under the class lock, so two callers never get the same event; an empty
    // slot means a new event is made.
    TransactionEvent e = _cachedEvent;
    _cachedEvent = null;

    if (e == null)
      e = new TransactionEvent(source);

    // reinitialize sets OK to proceed back to true, so a veto from an earlier use does not carry
    // over.
    e.reinitialize(source, connectionObject);

    return e;
  }

	/**
	* Returns an event to the cache for reuse; dropping the connection so the cache does not keep
	* it reachable.
	**/
  public static synchronized void deallocate(TransactionEvent e)
  {
    e.reinitialize(null, null);

    // Only one event is kept; one returned while the slot is full is simply dropped.
    if (_cachedEvent == null)
      _cachedEvent = e;
  }
}
