package zalroto.powerj.db;

import zalroto.powerj.event.EventData;

/**
*	The DataFormatterEvent is sent by a CustomFormatter to its
*	DataFormatterListeners with the id 160 when a value is read and 161 when
*	a value is written. The listeners format the value by replacing it.
*
* A single cached event object is reused through allocate() and
* deallocate().
*/
public class DataFormatterEvent extends EventData
{
	/**
	 * Transient, so the fields are lost on serialization.
	 */
	private transient int					_column;
	private transient ConstantDataValue	_value;

	/**
  * Constructor for a given DataFormatterEvent.
  *
  * @param source the Object that fired this event
  */
	public DataFormatterEvent(Object source) { super(source); }

	/**
  * Get the value read or written.
  * @return the value
  */
	public ConstantDataValue getValue() { return _value; }

	/**
  * Replace the value read or written.
  * @param value the formatted value
  */
	public void setValue(ConstantDataValue value) { _value = value; }

	/**
  * Get the column of the value.
  * @return the column
  */
	public int getColumn() { return _column; }

	/**
	*	Resets this event for the given source and values.
	**/
  public void reinitialize(Object source, int id, int column, ConstantDataValue value)
  {
    setSource(source);
    // The id is 160 when a value is read and 161 when it is written.
    setEventID(id);

    _column	= column;
    _value	= value;
  }

	/**
	 * Single-slot cache guarded by the class lock.
	 */
	protected static DataFormatterEvent _cachedEvent;

	/**
	* Allocation of objects of type DataFormatterEvent.
	**/
  public static synchronized DataFormatterEvent allocate(Object source, int id, int column, ConstantDataValue value)
  {
    DataFormatterEvent e = _cachedEvent;
    // The slot is emptied under the lock, so two callers never share the object.
    _cachedEvent = null;

    if (e == null)
      e = new DataFormatterEvent(source);

    e.reinitialize(source, id, column, value);

    return e;
  }

	/**
	* Returns an event to the cache for reuse; the caller must not touch it afterwards.
	**/
  public static synchronized void deallocate(DataFormatterEvent e)
  {
    // Clearing source and value keeps the cached event from holding them reachable.
    e.reinitialize(null, 0, 0, null);

    // One event is cached; the others are dropped.
    if (_cachedEvent == null)
      _cachedEvent = e;
  }
}
