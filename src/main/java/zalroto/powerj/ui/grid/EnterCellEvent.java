package zalroto.powerj.ui.grid;

import zalroto.powerj.event.EventData;

/**
 * Sent when the editor has been placed on a cell; action names what moved it (null when asked
 * for directly).
 */
public class EnterCellEvent extends EventData
{
int row;
int column;
String action;

/**
 * row and column are the cell the editor now sits on; action may be null.
 */
EnterCellEvent(Grid grid, int row, int column, String action)
{
	super(grid);
	this.row = row;
	this.column = column;
	this.action = action;
}

public int getRow()
{
	return row;
}

public int getColumn()
{
	return column;
}

public String getAction()
{
	return action;
}

}
