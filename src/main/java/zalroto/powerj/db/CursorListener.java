package zalroto.powerj.db;

import zalroto.powerj.event.EventListener;

/**
 * Hears of a data source's cursor: before (updating, moving) and after (updated, moved) the
 * current row is written or the cursor moves. A listener vetoes a coming change with
 * setOKToProceed(false).
 */
public interface CursorListener extends EventListener
{
	/**
	 * Setting OK to proceed to false here vetoes the change.
	 */
	public void cursorUpdating(CursorEvent event);

	public void cursorUpdated(CursorEvent event);

	public void cursorMoving(CursorEvent event);

	/**
	 * Sent after the move, so a veto here has no effect.
	 */
	public void cursorMoved(CursorEvent event);
}
