/*
 * Callback that takes the EnterCellEvent sent once the editor is placed on a cell.
 */
package zalroto.powerj.ui.grid;

import zalroto.powerj.event.EventListener;

public interface EnterCellListener extends EventListener
{
void enterCellEnd(EnterCellEvent event);
}
