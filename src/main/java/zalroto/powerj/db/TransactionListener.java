package zalroto.powerj.db;

import zalroto.powerj.event.EventListener;

/**
 * Hears of a Transaction connecting, disconnecting, committing and rolling back
 * (TransactionEvent ids 100 to 107). A listener vetoes a coming step with
 * setOKToProceed(false).
 */
public interface TransactionListener extends EventListener
{
	/**
	 * A listener may veto the connect, or set the connection object on the event for the
	 * transaction to use.
	 */
	public void transactionConnecting(TransactionEvent event);

	public void transactionConnected(TransactionEvent event);

	public void transactionDisconnecting(TransactionEvent event);

	public void transactionDisconnected(TransactionEvent event);

	public void transactionCommitting(TransactionEvent event);

	public void transactionCommitted(TransactionEvent event);

	public void transactionRollingBack(TransactionEvent event);

	public void transactionRolledBack(TransactionEvent event);
}
