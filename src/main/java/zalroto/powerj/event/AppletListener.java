package zalroto.powerj.event;

/**
 * An interface for responding to applet startup and shutdown events. 
 * See also the AppletEvent class.
 */
public interface AppletListener extends EventListener
{
	/**
	 * Each callback gets an AppletEvent that carries a source but no AWT event.
	 */
	public void appletStarted(AppletEvent evt);
	public void appletStopped(AppletEvent evt);
}
