package zalroto.powerj.db;

import zalroto.powerj.event.EventListener;

/**
 * Sees, and may replace, the result of each comparison of two rows while sorting.
 */
public interface RowComparisonListener extends EventListener
{
	/**
	 * Runs once for each comparison, so many times in a single sort.
	 */
	public void rowComparisonPerformed(RowComparisonEvent event);
}
