package zalroto.powerj.ui.grid;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Event;
import java.awt.TextComponent;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * A grid of rows and columns of values, with row and column labels, edited in place.
 */
public class Grid extends GridBase
{
/**
 * Bit 2 validates the values typed into cells.
 */
int validate_policy;
Vector validateCellListeners = new Vector();
Vector enterCellListeners = new Vector();
/**
 * -999 means no edit cell; Edit.commit returns early on it.
 */
int edit_row = -999;
int edit_column = -999;
int resize_row = -999;
int resize_column = -999;
TextComponent text;

public Grid(int rows, int columns)
{
	super(rows, columns);
	// No KeyListener is added, so without this processKeyEvent would never be called.
	enableEvents(AWTEvent.KEY_EVENT_MASK);
}

/**
 * Sets a cell's value; column -998 sets a whole row, row -998 a whole column, and row or column
 * -1 sets a column or row label.
 */
public void setCellValue(int row, int column, Object value)
{
	// Labels return here without the repaint below.
	if ((row == -1) || (column == -1)) {
		SetValue.label(this, row, column, value);
		return;
	}
	SetValue.cell(this, row, column, value, false);
	if (repaint) {
		// A negative row or column widens the repaint: row -998 in a 10-row grid paints rows 0 to
		// 9 of that column.
		paint(new CellRange((row < 0) ? 0 : row, (column < 0) ? 0 : column,
			(row < 0) ? rows - 1 : row, (column < 0) ? columns - 1 : column));
	}
}

/**
 * A cell's stored value, null when there is none.
 */
public Object getCellValue(int row, int column)
{
	return cellValue(row, column);
}

/**
 * Opens the editor on a cell; false when the move is refused (a cell outside the grid).
 */
public boolean editCell(int row, int column)
{
	// start is true and no event or action is passed.
	return Text.traverse(this, row, column, true, null, null, true);
}

/**
 * A key pressed on the grid opens the editor on the edit cell, through Text.traverse with a 1.0
 * event as GTextField builds one; the key typed with it goes on to the editor when the editor
 * has not yet taken the focus.
 */
protected void processKeyEvent(KeyEvent e)
{
	if (e.getID() == KeyEvent.KEY_PRESSED) {
		Text.traverse(this, new Event(this, e.getWhen(), Event.KEY_PRESS, 0, 0, e.getKeyChar(), e.getModifiers()));
	} else if ((e.getID() == KeyEvent.KEY_TYPED) && hasText()) {
		// A new KEY_TYPED aimed at the editor, so its key listener filters the key as if typed
		// there.
		text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, e.getWhen(), e.getModifiers(), KeyEvent.VK_UNDEFINED, e.getKeyChar()));
	}
	// Passed on so the grid's own key listeners still see the event.
	super.processKeyEvent(e);
}

public void setValidatePolicy(int policy)
{
	validate_policy = policy;
}

public int getValidatePolicy()
{
	return validate_policy;
}

public void addValidateCellListener(ValidateCellListener listener)
{
	validateCellListeners.addElement(listener);
}

public void removeValidateCellListener(ValidateCellListener listener)
{
	validateCellListeners.removeElement(listener);
}

public void addEnterCellListener(EnterCellListener listener)
{
	enterCellListeners.addElement(listener);
}

public void removeEnterCellListener(EnterCellListener listener)
{
	enterCellListeners.removeElement(listener);
}

boolean hasText()
{
	return (text != null) && text.isVisible();
}

int getDatatype(int row, int column)
{
	// Every cell is datatype 5, which Validate accepts and GridConvertUtil keeps as text.
	return 5;
}

boolean getEditable(int row, int column)
{
	return true;
}

Component getComponent(int row, int column)
{
	return null;
}

boolean getMultiline(int row, int column)
{
	return false;
}

int getMaxLength(int row, int column)
{
	return Integer.MAX_VALUE;
}

int getStringCase(int row, int column)
{
	return 0;
}

}
