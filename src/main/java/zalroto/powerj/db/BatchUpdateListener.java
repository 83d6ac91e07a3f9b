/*
 * Callback interface with one method per batch-update phase, each receiving a BatchUpdateEvent;
 * the event class defines matching identifiers from initializing through deinitializing.
 */
package zalroto.powerj.db;

import zalroto.powerj.event.EventListener;

public
interface
	BatchUpdateListener

	extends EventListener
	{
//}}}
////////////////////////////////////////////////////////////////////////////////
//{{{ BatchUpdateListener REQUIRED INTERFACE

	public void	batchUpdateInitializing(BatchUpdateEvent 	bevent);

	public void	batchUpdateStarted(BatchUpdateEvent 	bevent);

	public void	batchUpdateFinished(BatchUpdateEvent 	bevent);

	public void	batchUpdateDeinitializing(BatchUpdateEvent 	bevent);


//}}}
}
