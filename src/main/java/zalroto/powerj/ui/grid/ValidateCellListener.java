/*
 * Callback given a ValidateCellEvent before a cell value is stored.
 */
package zalroto.powerj.ui.grid;

import zalroto.powerj.event.EventListener;

public interface ValidateCellListener extends EventListener
{
void validateCellBegin(ValidateCellEvent event);
}
