package zalroto.powerj.db;

import zalroto.powerj.event.EventListener;

/**
 * Hears when a data-bound list begins and ends filling itself from its data source.
 */
public interface DataFillListener extends EventListener
{
	/**
	 * Sent as the list starts filling from its data source.
	 */
	public void dataFillBegin(DataFillEvent event);

	public void dataFillEnd(DataFillEvent event);
}
