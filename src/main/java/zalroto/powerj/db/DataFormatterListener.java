package zalroto.powerj.db;

import zalroto.powerj.event.EventListener;

/**
 * Formats the values a CustomFormatter reads and writes, by replacing the event's value.
 */
public interface DataFormatterListener extends EventListener
{
	/**
	 * Call setValue on the event to replace the value read.
	 */
	public void dataFormatterRead(DataFormatterEvent event);

	public void dataFormatterWrite(DataFormatterEvent event);
}
