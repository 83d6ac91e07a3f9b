package zalroto.powerj.event;

/**
 * An interface for hearing of exceptions thrown by a data source or transaction.
 */
public interface ExceptionListener extends EventListener
{
	/**
	 * A listener may call evt.setException to change the exception the caller reports.
	 */
	public void exceptionThrown(ExceptionEvent evt);
}
