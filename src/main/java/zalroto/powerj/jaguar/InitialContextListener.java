/*
 * Callback interface for the connecting, connected, disconnecting and disconnected stages, each
 * receiving an InitialContextEvent.
 */
package zalroto.powerj.jaguar;

import zalroto.powerj.event.EventListener;

/**
 * The initial context listener.
 */
public interface InitialContextListener extends EventListener {
	/**
	 * The event's setOKToProceed lets a listener clear its proceed flag, which reinitialize sets
	 * to true.
	 */
	public void initialContextConnecting(InitialContextEvent e);
	public void initialContextConnected(InitialContextEvent e);
	public void initialContextDisconnecting(InitialContextEvent e);
	public void initialContextDisconnected(InitialContextEvent e);
}
