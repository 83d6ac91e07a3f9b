package zalroto.powerj.ui.grid;

/**
 * A cell value supplied by cell value listeners; store keeps it in the grid.
 */
class ValueEvent
{
/**
 * null when no listener supplied a value, as callGetCellValueCB always returns.
 */
Object value;
boolean store;
}
