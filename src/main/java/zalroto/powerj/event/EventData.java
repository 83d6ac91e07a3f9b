package zalroto.powerj.event;

/**
 * The base of the library's event objects: a source, an event id and the AWT event
 * (if any) that caused it. The source may be null, as deallocate leaves a cached event.
 */
public class EventData extends java.util.EventObject
{
	/**
	 * Stays 0 until setEventID is called.
	 */
	protected int _eventID;
	protected java.awt.Event _event;

	public EventData(Object source)
	{
		// Used when no AWT event caused this event; _event is then null.
		this(source, null);
	}

	public EventData(Object source, java.awt.Event event)
	{
		// EventObject refuses a null source, so the source is set after construction.
		super(EventData.class);
		// Writes EventObject's protected field directly, so a null source is allowed.
		this.source = source;
		_event = event;
	}

	/**
	 * Like the constructor, this bypasses EventObject's null check.
	 */
	public void setSource(Object source)
	{
		this.source = source;
	}

	public void setEventID(int id)
	{
		_eventID = id;
	}
}
