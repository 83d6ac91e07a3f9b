package zalroto.powerj.db;

import zalroto.powerj.event.EventListener;

/**
 * Hears of a Query opening, closing and writing to the database (QueryEvent ids 150 to 154).
 */
public interface QueryListener extends EventListener
{
	/**
	 * One method per QueryEvent id, 150 to 154.
	 */
	public void queryOpening(QueryEvent event);

	public void queryOpened(QueryEvent event);

	public void queryClosing(QueryEvent event);

	public void queryClosed(QueryEvent event);

	public void queryUpdatingDatabase(QueryEvent event);
}
