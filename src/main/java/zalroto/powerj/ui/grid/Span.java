package zalroto.powerj.ui.grid;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Spans are the CellRanges in a grid's span_list; a span is drawn and edited at its top-left
 * cell.
 */
class Span
{
/**
 * Shared work range for find.
 */
static CellRange cell_range = new CellRange();

/**
 * Returns the index of the span holding the cell, or -999 when it is in none. On a hit range
 * gets the span with its top-left cell first, and size (when not null) its size in pixels.
 */
static int find(GridBase grid, int row, int column, CellRange range, Dimension size)
{
	CellRange span;
	Rectangle bounds = new Rectangle();
	int i, j;

	for (i = 0; i < grid.span_list.size(); i++) {
		span = (CellRange) grid.span_list.elementAt(i);
		// Spans may be stored with their ends either way round; ordering them makes the
		// containment test work. On a miss, range is left holding the last span tried.
		range.start_row = Math.min(span.start_row, span.end_row);
		range.end_row = Math.max(span.start_row, span.end_row);
		range.start_column = Math.min(span.start_column, span.end_column);
		range.end_column = Math.max(span.start_column, span.end_column);
		if ((row < range.start_row) || (row > range.end_row)
			|| (column < range.start_column) || (column > range.end_column)) continue;
		if (size != null) {
			// Summed cell by cell, so rows or columns outside the grid add 0.
			size.width = size.height = 0;
			for (j = range.start_row; j <= range.end_row; j++) {
				grid.getBoundsInternal(j, range.start_column, bounds);
				size.height += bounds.height;
			}
			for (j = range.start_column; j <= range.end_column; j++) {
				grid.getBoundsInternal(range.start_row, j, bounds);
				size.width += bounds.width;
			}
		}
		// When spans overlap, the first one in span_list wins.
		return i;
	}
	return -999;
}

}
