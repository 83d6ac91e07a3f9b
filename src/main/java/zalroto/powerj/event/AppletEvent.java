/*
 * Builds applet start and stop events and recycles them through a one-slot static cache guarded by
 * the class lock: allocate hands out the cached instance or a new one, and deallocate clears the
 * source and puts the event back in the slot.
 */
package zalroto.powerj.event;

/** 
 * An event object sent upon applet startup/shutdown. See also the 
 * AppletListener interface.
 */
public class AppletEvent extends EventData
{ 
	/************************* sole constructor ***************************/
	public AppletEvent(Object source)
	{
		super(source, null);
	}
	
	/**************************** initializers ******************************/
    public void reinitialize(Object source)
    {
        setSource(source);
    }
    
    /************************* event cache members **************************/
	protected static AppletEvent _cachedEvent;
	
	/******************************** allocate ******************************/
	public static synchronized AppletEvent allocate(Object source) 
	{
		AppletEvent result = null;
		if(_cachedEvent == null)
            result = new AppletEvent(source);
		else 
        {
			result = _cachedEvent;
			// Emptying the slot before handing the instance out keeps two allocate calls from
			// receiving the same object.
			_cachedEvent = null;
            result.reinitialize(source);
		}
		return result;
	}
	
	/**************************** deallocate ******************************/
	public static synchronized void deallocate(AppletEvent data)
	{
		data.reinitialize(null);
		// If the slot is already full, the passed event is not kept.
		if(_cachedEvent == null)
			_cachedEvent = data;
	}
}
