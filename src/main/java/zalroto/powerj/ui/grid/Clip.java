package zalroto.powerj.ui.grid;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;

/**
 * The area that shows a grid's headings and cells and holds its cell editors. range is the block
 * of cells it shows, kept current as its size changes.
 */
class Clip extends Panel
{
GridBase grid;
CellRange range = new CellRange();
GTextArea text_area;
GTextField text_field;
int max_length = Integer.MAX_VALUE;
int string_case;
/**
 * Set once the editor's text has been typed into; Edit.commit stores nothing while it is false.
 */
boolean changed;
int horiz_origin;
int vert_origin;

Clip(GridBase grid)
{
	this.grid = grid;
	// No layout manager, so the editors keep the bounds they are given.
	setLayout(null);
}

public void setBounds(int x, int y, int width, int height)
{
	super.setBounds(x, y, width, height);
	// Recomputed on every resize; when nothing is visible the empty range replaces null, so range
	// is never null.
	range = grid.getVisibleCells();
	if (range == null) range = new CellRange();
}

public void paint(Graphics g)
{
	// The corner heading (-1, -1) is painted first.
	grid.paint(-1, -1);
	DrawColumn.draw(grid, -998);
}

/**
 * Paints the cells of range, spans left out.
 */
void paint(CellRange range)
{
	Graphics g = getGraphics();
	Rectangle bounds = new Rectangle();
	int i, j;

	// getGraphics is null while the panel is not displayable; nothing is painted then.
	if (g == null) return;
	// The loops expect start <= end; a range given the other way round paints nothing.
	for (i = range.start_row; i <= range.end_row; i++) {
		for (j = range.start_column; j <= range.end_column; j++) {
			grid.getBoundsInternal(i, j, bounds);
			drawCell(g, i, j, bounds);
		}
	}
	g.dispose();
}

/**
 * Draws a cell, or a heading (row or column -1) with its label, into bounds.
 */
void drawCell(Graphics g, int row, int column, Rectangle bounds)
{
	// A child Graphics clipped to the cell keeps fills and text inside it; the coordinates below
	// are relative to the cell.
	Graphics cg = g.create(bounds.x, bounds.y, bounds.width, bounds.height);
	GVector labels = (row == -1) ? grid.column_labels : grid.row_labels;
	int index = (row == -1) ? column : row;
	String string = null;

	if ((row == -1) || (column == -1)) {
		// A label index past the vector, or a null label, gives a blank heading.
		if ((index >= 0) && (index < labels.size()) && (labels.elementAt(index) != null)) {
			string = labels.elementAt(index).toString();
		}
		cg.setColor(Color.lightGray);
	} else {
		string = Text.getString(grid, row, column);
		cg.setColor(Color.white);
	}
	cg.fillRect(0, 0, bounds.width, bounds.height);
	cg.setColor(Color.gray);
	cg.drawRect(0, 0, bounds.width - 1, bounds.height - 1);
	if (string != null) {
		cg.setColor(Color.black);
		cg.drawString(string, 3, bounds.height - 6);
	}
	cg.dispose();
}

/**
 * A click on a cell of a Grid moves the editor there, committing a pending edit.
 */
public boolean mouseDown(Event evt, int x, int y)
{
	if (grid.isGrid) {
		// Pixel to cell, skipping the headings: with the defaults x 200 gives 200 / 80 - 1 =
		// column 1.
		Text.traverse((Grid) grid, y / grid.row_height - 1, x / grid.column_width - 1, false, evt,
			"POINTER", true);
	}
	// The click is always reported as handled.
	return true;
}

}
