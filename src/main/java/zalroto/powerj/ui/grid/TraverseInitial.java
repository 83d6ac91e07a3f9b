package zalroto.powerj.ui.grid;

import java.awt.Event;

class TraverseInitial
{
/**
 * First step of moving editing to a cell: refuses cells outside the grid, commits the edit of the
 * cell being left and makes the new cell the edit cell.
 */
static boolean traverse(Grid grid, int row, int column, boolean start, Event evt, String action)
{
	// Headings (-1) and cells past the edge are refused before any state changes.
	if ((row < 0) || (row >= grid.rows) || (column < 0) || (column >= grid.columns)) return false;
	// Staying on the same cell leaves the pending edit uncommitted.
	if (grid.hasText() && ((row != grid.edit_row) || (column != grid.edit_column))) {
		Edit.commit(grid, true);
	}
	grid.edit_row = row;
	grid.edit_column = column;
	return true;
}

}
