package zalroto.powerj.db;

import zalroto.powerj.event.EventData;

/**
*	The DataFillEvent is sent by a data-bound list when it begins and ends
*	filling itself from its data source.
*/
public class DataFillEvent extends EventData
{
	/**
  * Constructor for a given DataFillEvent.
  *
  * @param source the list being filled
  */
	public DataFillEvent(Object source) { super(source); }
}
