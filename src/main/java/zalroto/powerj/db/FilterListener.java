package zalroto.powerj.db;

import zalroto.powerj.event.EventListener;

/**
 * Decides, row by row as rows are fetched, whether a row is filtered out.
 */
public interface FilterListener extends EventListener
{
	/**
	 * Called once per row fetched; setFiltered(true) on the event takes the row out.
	 */
	public void filterRowFetched(FilterEvent event);
}
