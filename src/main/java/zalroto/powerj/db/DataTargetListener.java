package zalroto.powerj.db;

import zalroto.powerj.event.EventListener;

/**
 * The events a DataSource sends to what is bound to it.
 */
public interface DataTargetListener extends EventListener
{
	public void dataOpen(DataTargetEvent event);

	public void dataAvailable(DataTargetEvent event);

	public void dataRequest(DataTargetEvent event);

	public void dataClose(DataTargetEvent event);

	/**
	 * Called for each guard row event, with suggested action 10, then 9 once per row, then 11.
	 */
	public void dataGuardRow(DataTargetEvent event);
}
