package zalroto.powerj.ui.grid;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Holds a grid's cells, labels and layout, and paints them through its clip. Rows and columns
 * have a fixed size; the headings (row or column -1) take one row and one column.
 */
class GridBase extends Panel
{
int rows;
int columns;
int row_height = 32;
int column_width = 80;
int frozen_rows;
int frozen_columns;
boolean isGrid;
Clip[] clip_list;
Vector span_list = new Vector();
GVector cells = new GVector();
GVector row_labels = new GVector();
GVector column_labels = new GVector();
Vector cellValueListeners = new Vector();
Vector labelValueListeners = new Vector();
boolean in_get_cell;
boolean in_get_label;
boolean in_cell_value_cb;
boolean repaint = true;
boolean needs_repaint;

GridBase(int rows, int columns)
{
	this.rows = rows;
	this.columns = columns;
	// Worked out once so the base class can tell a Grid apart without instanceof at each use.
	isGrid = this instanceof Grid;
	// A single clip: clip_list[0] serves every paint and visibility check.
	clip_list = new Clip[] { new Clip(this) };
	setLayout(new BorderLayout());
	add("Center", clip_list[0]);
}

public Dimension getPreferredSize()
{
	// One extra row and column for the headings: 3 rows and 2 columns give 240 x 128 with the
	// defaults.
	return new Dimension((columns + 1) * column_width, (rows + 1) * row_height);
}

/**
 * The stored value of a cell, null when there is none.
 */
Object cellValue(int row, int column)
{
	// The row vector, or the row itself, may be shorter than the grid or null; any gap reads as
	// null rather than throwing.
	if ((row >= 0) && (row < cells.size()) && (cells.elementAt(row) != null)
		&& (column >= 0) && (column < ((Vector) cells.elementAt(row)).size())) {
		return ((Vector) cells.elementAt(row)).elementAt(column);
	}
	return null;
}

/**
 * Asks the cell value listeners for a cell's value. No listener type for cell values exists, so
 * the answer carries no value.
 */
ValueEvent callGetCellValueCB(int row, int column)
{
	// Always empty: value null and store false.
	return new ValueEvent();
}

void paint(CellRange range)
{
	DrawRange.draw(this, range);
}

/**
 * Paints one cell or heading now, if it is visible; a span is painted whole from its top-left cell.
 */
void paint(int row, int column)
{
	Clip clip = clip_list[0];
	Rectangle bounds = new Rectangle();
	CellRange span = new CellRange();
	Dimension size = new Dimension();
	// Span.find runs only when spans exist; the top-left cell of a span skips the visibility test
	// below.
	boolean anchor = (span_list.size() > 0) && (Span.find(this, row, column, span, size) != -999)
		&& (span.start_row == row) && (span.start_column == column);
	Graphics g;

	if (!anchor && !isVisible(row, column)) return;
	g = clip.getGraphics();
	if (g == null) return;
	getBoundsInternal(row, column, bounds);
	// The span's summed size replaces the one-cell size: 2 rows by 3 columns give 240 x 64.
	if (anchor) bounds.setSize(size);
	clip.drawCell(g, row, column, bounds);
	g.dispose();
}

boolean isVisible(int row, int column)
{
	return isRowVisible(row) && isColumnVisible(column);
}

boolean isVisible(GVector labels, int index)
{
	return (labels == row_labels) ? isRowVisible(index) : isColumnVisible(index);
}

boolean isRowVisible(int row)
{
	// Visible when the row's top lies inside the clip: with height 100, rows -1 to 2 qualify (tops
	// 0, 32, 64, 96).
	return (row >= -1) && (row < rows) && ((row + 1) * row_height < clip_list[0].getHeight());
}

boolean isColumnVisible(int column)
{
	return (column >= -1) && (column < columns) && ((column + 1) * column_width < clip_list[0].getWidth());
}

boolean getVisibleRows(CellRange range)
{
	// Last row whose top lies inside the clip, as isRowVisible counts it: height 100 gives 99 / 32
	// - 1 = 2.
	int last = Math.min(rows - 1, (clip_list[0].getHeight() - 1) / row_height - 1);

	// Frozen rows are left out; false when no unfrozen row shows.
	if (last < frozen_rows) return false;
	range.start_row = frozen_rows;
	range.end_row = last;
	return true;
}

boolean getVisibleColumns(CellRange range)
{
	// Same rule for columns: width 250 gives 249 / 80 - 1 = 2.
	int last = Math.min(columns - 1, (clip_list[0].getWidth() - 1) / column_width - 1);

	if (last < frozen_columns) return false;
	range.start_column = frozen_columns;
	range.end_column = last;
	return true;
}

/**
 * The visible cells, null when there are none.
 */
CellRange getVisibleCells()
{
	CellRange range = new CellRange();

	// Both must succeed; rows filled before the columns fail are dropped with the range.
	if (!getVisibleRows(range) || !getVisibleColumns(range)) return null;
	return range;
}

/**
 * Top-left corner of a cell in its clip; x is Integer.MAX_VALUE when the cell is not visible.
 */
void getPosition(int row, int column, Point p)
{
	Rectangle bounds = new Rectangle();

	if (!isVisible(row, column)) {
		// y is left unchanged.
		p.x = Integer.MAX_VALUE;
		return;
	}
	getBoundsInternal(row, column, bounds);
	p.x = bounds.x;
	p.y = bounds.y;
}

/**
 * A cell's rectangle in its clip; a row or column outside the grid has height or width 0.
 */
void getBoundsInternal(int row, int column, Rectangle bounds)
{
	// No scrolling: the heading sits at 0 and cell (0, 0) at (80, 32) with the defaults.
	bounds.x = (column + 1) * column_width;
	bounds.y = (row + 1) * row_height;
	// Zero size lets Span.find sum any range without counting rows or columns past the edge.
	bounds.width = ((column >= -1) && (column < columns)) ? column_width : 0;
	bounds.height = ((row >= -1) && (row < rows)) ? row_height : 0;
}

}
