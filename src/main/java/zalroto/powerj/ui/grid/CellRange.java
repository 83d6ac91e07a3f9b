package zalroto.powerj.ui.grid;

/**
 * A block of cells. The ends may come in either order; -1 is a heading, Integer.MAX_VALUE a
 * whole row or column, and start_row -999 (the default) an empty range.
 */
class CellRange
{
int start_row = -999;
int start_column = -999;
int end_row = -999;
int end_column = -999;

/**
 * The empty range: every end is -999.
 */
CellRange()
{
}

/**
 * The ends are stored as given, in either order, with no check.
 */
CellRange(int start_row, int start_column, int end_row, int end_column)
{
	this.start_row = start_row;
	this.start_column = start_column;
	this.end_row = end_row;
	this.end_column = end_column;
}

}
