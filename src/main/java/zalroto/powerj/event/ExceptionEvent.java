/*
 * Carries a thrown exception and the routine it came from to listeners, and keeps one spare
 * instance for reuse. allocate hands out that spare if there is one, and deallocate clears an
 * event and keeps it as the spare.
 */
package zalroto.powerj.event;

/**
 * An event object sent when an exception is thrown. A listener may replace the
 * exception that the caller goes on to report.
 */
public class ExceptionEvent extends EventData
{
	protected Throwable _exception;
	protected String _routine;

	public ExceptionEvent(Object source, Throwable exception, String routine)
	{
		super(source);
		_exception = exception;
		_routine = routine;
	}

	public void reinitialize(Object source, Throwable exception, String routine)
	{
		setSource(source);
		_exception = exception;
		_routine = routine;
	}

	public Throwable getException()
	{
		return _exception;
	}

	public void setException(Throwable exception)
	{
		_exception = exception;
	}

	protected static ExceptionEvent _cachedEvent;

	public static synchronized ExceptionEvent allocate(Object source, Throwable exception, String routine)
	{
		ExceptionEvent result = _cachedEvent;
		if(result == null)
			return new ExceptionEvent(source, exception, routine);
		// The cache is emptied before the event is returned, so two allocate calls never get the
		// same object.
		_cachedEvent = null;
		result.reinitialize(source, exception, routine);
		return result;
	}

	public static synchronized void deallocate(ExceptionEvent data)
	{
		// The event is cleared even when it is not kept, so it no longer holds its source or
		// exception; if a spare is already cached, this one is simply dropped.
		data.reinitialize(null, null, null);
		if(_cachedEvent == null)
			_cachedEvent = data;
	}
}
