package zalroto.powerj.jaguar;

import zalroto.powerj.event.EventData;

/**
 * Event passed to InitialContextListener. A single static instance is kept for reuse by allocate
 * and deallocate.
 */
public class InitialContextEvent extends EventData {
	public final static int INITIALCONTEXT_FIRST = 900;
	public final static int INITIALCONTEXT_CONNECTING = 900;
	public final static int INITIALCONTEXT_CONNECTED = 901;
	public final static int INITIALCONTEXT_DISCONNECTING = 902;
	public final static int INITIALCONTEXT_DISCONNECTED = 903;
	public final static int INITIALCONTEXT_LAST = 903;

	private transient boolean _proceed;

  protected static InitialContextEvent _cachedEvent;

	/**
	 * Create a new initial context event with the given source.
	 *
	 * @param source the InitialContext that originated the event
	 *
	 */
	public InitialContextEvent(Object source) {
		super(source);
	}

	public boolean isOKToProceed() {
		return _proceed;
	}

	public void setOKToProceed(boolean proceed) {
		_proceed = proceed;
	}

	public void reinitialize(Object source) {
		setSource(source);
		// A reused event starts with proceed true, so listeners must clear it explicitly to veto.
		_proceed = true;
	}

	/**
	 * Create an initial context event with the given source.
	 *
	 * @param source the InitialContext that originated the event
	 *
	 */
	public static synchronized InitialContextEvent allocate(Object source) {
		// The cached instance is taken and the cache is cleared, so two callers never share one
		// event.
		InitialContextEvent ice = _cachedEvent;
		_cachedEvent = null;
		if (ice == null)
			ice = new InitialContextEvent(source);
		ice.reinitialize(source);
		return ice;
	}

	public static synchronized void deallocate(InitialContextEvent ice) {
		ice.reinitialize(null);
		// Only one event is cached. Extra events passed to deallocate are dropped for garbage
		// collection.
		if (_cachedEvent == null)
			_cachedEvent = ice;
	}
}
