/*
 * Manages the in-place text editor of a grid and reads cell text for display. Cell values come
 * from stored cells, or from value listeners when no value is stored; `SetValue.cell` keeps a
 * listener value when the event asks for it. `traverse` moves the edit position and finds the
 * visible clip that holds the target cell. It then reuses that clip's text field or text area,
 * fills and sizes it through `setValues` and `setSize`, and notifies enter-cell listeners.
 * `keyDown` filters typed keys against the clip's length limit and letter-case rule. `move` and
 * `flash` reposition the editor and give a short visual signal.
 */
package zalroto.powerj.ui.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.util.Vector;

class Text
{
/**
 * Return codes of `keyDown`: NOPASS drops the key, CONTAINER (0) and 1 are the other results, and
 * SUPER also selects horizontal moves in `move`.
 */
static final int NOPASS = -1;
static final int CONTAINER = 0;
static final int SUPER = 1;

/**
 * Returns the cell's text, or null when it has no value. A stored value wins; otherwise value
 * listeners are asked.
 */
static String getString(GridBase base, int row, int column)
{
	Object value = null;
	ValueEvent ce = null;
	Object val;
	String string = null;
	Vector valueListeners;

	if ((row >= 0) && (row < base.cells.size()) && (base.cells.elementAt(row) != null) 
	&& (column >= 0) && (column < ((Vector) base.cells.elementAt(row)).size())) {
		GVector rv = (GVector) base.cells.elementAt(row);
		value = rv.elementAt(column);
	}
	if (value == null) {
		// `in_get_cell` makes `SetValue.cell` actually store the value even though listeners
		// exist. `in_cell_value_cb` stops a listener that reads cells from re-entering the
		// callback.
		base.in_get_cell = true;
		valueListeners = base.cellValueListeners;
		if (!base.in_cell_value_cb && (valueListeners.size() > 0)) {
			base.in_cell_value_cb = true;
			ce = base.callGetCellValueCB(row, column);
			base.in_cell_value_cb = false;
			value = ce.value;
		}
	
		if ((ce != null) && ce.store && (value != null)) {
			SetValue.cell(base, row, column, value, false);
		}
		base.in_get_cell = false;
	}

	val = value;
	if (val != null) {
		// `GString` values supply their own text; any other value uses `toString`.
		if (val.getClass().getName().indexOf("GString") != -1) {
			string = ((GString) val).getString();
		} else {
			string = val.toString();
		}
	}
	return string;
}

/**
 * Chooses the clip's editor, creating it on first use. A value containing a newline forces the
 * text area; otherwise the cell's multiline setting decides.
 */
private static TextComponent create(Clip clip, int row, int column)
{
	Grid grid = (Grid) clip.grid;
	Object value = null;
	TextComponent text = null;
	ValueEvent ce = null;
	Object val;
	String string = null;
	boolean multiline;
	Vector valueListeners;

	if ((row >= 0) && (row < grid.cells.size()) && (grid.cells.elementAt(row) != null) 
	&& (column >= 0) && (column < ((Vector) grid.cells.elementAt(row)).size())) {
		GVector rv = (GVector) grid.cells.elementAt(row);
		value = rv.elementAt(column);
	}
	if (value == null) {
		grid.in_get_cell = true;
		valueListeners = grid.cellValueListeners;
		if (!grid.in_cell_value_cb && (valueListeners.size() > 0)) {
			grid.in_cell_value_cb = true;
			ce = grid.callGetCellValueCB(row, column);
			grid.in_cell_value_cb = false;
			value = ce.value;
		}
	
		if ((ce != null) && ce.store && (value != null)) {
			SetValue.cell(grid, row, column, value, false);
		}
		grid.in_get_cell = false;
	}
	val = value;


	if (val != null) {
		if (val.getClass().getName().indexOf("GString") != -1) {
			string = ((GString) val).getString();
		} else {
			string = val.toString();
		}
	}
	if ((string != null) && (string.indexOf('\n') != -1)) {
		multiline = true;
	} else {
		multiline = grid.getMultiline(row, column);
	}
	if (multiline) {
		if (clip.text_area == null) {
			clip.text_area = new GTextArea();
			clip.text_area.setBackground(Color.white);
		}
		text = clip.text_area;
	} else {
		if (clip.text_field == null) {
			clip.text_field = new GTextField();
			clip.text_field.setBackground(Color.white);
		}
		text = clip.text_field;
	}
	return text;
}

/**
 * Re-enters the current edit cell and replays a key press into its editor. DELETE then removes the
 * last character, and the caret is put at the end.
 */
static void traverse(Grid grid, Event evt)
{
	TextComponent t;
	String string, string2;
	
	if (!grid.isVisible(grid.edit_row, grid.edit_column)) return;

	if (traverse(grid, grid.edit_row, grid.edit_column, false, evt, null, true)) {
		if (evt.id == Event.KEY_PRESS) {
			if (grid.getEditable(grid.edit_row, grid.edit_column)) {
				t = grid.text;
				keyDown(t, evt, evt.key);
				
				string = t.getText();
				if ((evt.key == Event.DELETE) && (string.length() > 0)) {
					string2 = string.substring(0, string.length() - 1);
					t.setText(string2);
				}
				string = t.getText();
				if (string != null) {
					t.select(string.length(), string.length());
				}
			}			
		}		
	}
}

/**
 * Moves editing to (row, column) and returns false only when `TraverseInitial.traverse` refuses.
 * The text editor is shown only for a click, or for a POINTER action, or when the edit cell did
 * not move, and only if the cell is editable.
 */
static boolean traverse(Grid grid, int row, int column, boolean start, Event evt, String action, boolean by_click)
{
	int i, beg_row = -999, beg_col = -999;
	CellRange range = null;
	TextComponent text2 = null;
	Component comp;
	Clip clp = null;
	boolean doit;
	Vector listeners;
	EnterCellListener listener;
	EnterCellEvent event;

	// a cell inside a span is edited at the span's first cell
	if (grid.span_list.size() > 0) {
		CellPosition loc = new CellPosition();
		int ret;
		// `Span.find` fills the shared `Span.cell_range`; -999 means the cell is in no span.
		ret = Span.find(grid, row, column, Span.cell_range, null);
		if ((ret != -999) && (loc != null)) {
			loc.row = Span.cell_range.start_row;
			loc.column = Span.cell_range.start_column;
		}			
		if (ret != -999) {
			row = loc.row;
			column = loc.column;
		}
	}

	beg_row = grid.edit_row;
	beg_col = grid.edit_column;

	doit = TraverseInitial.traverse(grid,row, column, start, evt, action);
	if (!doit) {
		return false;
	} 
	// While the grid is not on screen only the edit position is recorded, and no editor is built.
	if (!grid.isDisplayable() || !grid.isVisible()) {
		grid.edit_row = row;
		grid.edit_column = column;
		return true;
	}

	// A cell hosting its own component takes the focus instead of the text editor.
	comp = grid.getComponent(row, column);
	if (comp != null) {		
		comp.requestFocus();
		return true;
	}
	
	if ((action == null) && !by_click) return true;

	if ((action != null) && (!action.equalsIgnoreCase("POINTER") || !by_click)
		&& ((beg_row != grid.edit_row) || (beg_col != grid.edit_column))) {
		return true;
	}

	if (! grid.getEditable(row, column)) return true;

	for (i = 0; grid != null && i < grid.clip_list.length; i++) {
		Clip c = grid.clip_list[i];
		if (!c.isVisible()) continue;
		range = c.range;
		if (range.start_row == -999) continue;
		// Clip ranges may run in either direction, so both bounds are ordered by min and max
		// before the cell is tested against them.
		if (((range.start_row < range.end_row) ? range.start_row : range.end_row) <= row &&
			((range.start_row > range.end_row) ? range.start_row : range.end_row) >= row &&
			((range.start_column < range.end_column) ? range.start_column : range.end_column) <= column &&		
			((range.start_column > range.end_column) ? range.start_column : range.end_column) >= column) {
			clp = c;
			break;
		}
	}

	text2 = create(clp, row, column);
	// Only one editor is visible at a time; a previous one of the other kind is hidden.
	if ((grid.text != null) && (grid.text != text2)) {
		grid.text.hide();
	}
	grid.text = text2;
	if (grid.text.getParent() == null) {
		clp.add(grid.text);
	}

	boolean ret;
	if (text2 == null) {
		ret = false;
	} else {
		Clip clp2 = (Clip) text2.getParent();
		// The values are taken from the clip that now holds the editor, which on first use is
		// `clp`.
		ret = setValues(clp2, text2, row, column, ((Grid)clp2.grid).getEditable(row, column));
	}
	
	if (ret) {
		text2.show();
		text2.requestFocus();
	}

	listeners = grid.enterCellListeners;
	if (listeners.size() == 0) return true;
	event = new EnterCellEvent(grid, row, column, action);

	for(i = 0; i < listeners.size(); i++) {
		listener = (EnterCellListener) listeners.elementAt(i);					
		listener.enterCellEnd(event);
	}
	return true;
}

static boolean setValues(TextComponent text, int row, int column)
{
	if (text == null) return false;
	Clip clip = (Clip) text.getParent();
	boolean editable = ((Grid)clip.grid).getEditable(row, column);
	return setValues(clip, text, row, column, editable);
}

/**
 * Positions and fills the editor for a cell. A spanned cell takes the span's full size, placed at
 * the span's first cell.
 */
static boolean setValues(Clip cont, TextComponent text, int row, int column, boolean editable)
{
	Object value = null;
	String string = null;
	Point loc;
	Dimension size;
	Rectangle bounds = new Rectangle();
	ValueEvent ce = null;
	Object val;
	Grid grid;
	Vector valueListeners;

	if (text == null) return false;
	grid = (Grid) cont.grid;
	CellRange range = null;

	if (grid.span_list.size() > 0) {
		range = new CellRange();
		size = new Dimension();
		if (Span.find(grid, row, column, range, size) != -999) {
			loc = new Point(0, 0);
			grid.getPosition(range.start_row, range.start_column, loc);
			bounds.reshape(loc.x, loc.y, size.width, size.height);
		} else {
			grid.getBoundsInternal(row, column, bounds);
		}
	} else {
		grid.getBoundsInternal(row, column, bounds);
	}

	// A cell with no size cannot be edited: the editor is hidden, focus goes to the clip and the
	// edit is committed. The method then returns false, so the caller does not show the editor.
	if ((bounds.width == 0) || (bounds.height == 0)) {
		text.hide();
		if (cont != null) cont.requestFocus();
		Edit.commit(grid, false);
		return false;
	}
	
	// During a row or column resize only the geometry is updated; the text and edit state are left
	// untouched.
	if ((grid.resize_row == -999) && (grid.resize_column == -999)) {
	} else {
		setSize(text, bounds.x, bounds.y, bounds.width, bounds.height);
		return true;
	}

	text.setEditable(editable);
	text.enable(grid.isEnabled());


	if ((row >= 0) && (row < grid.cells.size()) && (grid.cells.elementAt(row) != null) 
	&& (column >= 0) && (column < ((Vector) grid.cells.elementAt(row)).size())) {
		GVector rv = (GVector) grid.cells.elementAt(row);
		value = rv.elementAt(column);
	}
	if (value == null) {
		grid.in_get_cell = true;
		valueListeners = grid.cellValueListeners;
		if (!grid.in_cell_value_cb && (valueListeners.size() > 0)) {
			grid.in_cell_value_cb = true;
			ce = grid.callGetCellValueCB(row, column);
			grid.in_cell_value_cb = false;
			value = ce.value;
		}
	
		if ((ce != null) && ce.store && (value != null)) {
			SetValue.cell(grid, row, column, value, false);
		}
		grid.in_get_cell = false;
	}
	val = value;


	if (val != null) {
		if (val.getClass().getName().indexOf("GString") != -1) {
			string = ((GString) val).getString();
		} else {
			string = val.toString();
		}
	}
	if (string != null) {
		text.setText(string);
	} else {
		text.setText("");
	}
	
	// The caret goes to the end of the text with nothing selected.
	if (string != null) {
		text.select(string.length(), string.length());
	}
	cont.max_length = grid.getMaxLength(row, column);
	cont.string_case = grid.getStringCase(row, column);
	// `changed` is raised by `keyDown` once the user types or deletes.
	cont.changed = false;

	setSize(text, bounds.x, bounds.y, bounds.width, bounds.height);
	return true;
}

/**
 * Sizes the editor at least to a minimum of 5 columns, with 1 row for a field and 2 or 3 rows for
 * an area, and keeps it inside its clip.
 */
static void setSize(TextComponent text, int px, int py, int w, int h)
{
	int vert, horiz, max_vert, fact;
	Dimension dim;
	
	if (Environment.java_version == Environment.NOVALUE) {
		String str;
		String number;
		char ch;

		if (Environment.versionString == null) {
			try {
				Environment.versionString = System.getProperty("java.version");
			} catch (Exception e) {
				Environment.versionString = null;
			}
		}
		str = Environment.versionString;
		// The version digits are joined and scaled to three digits. For example, "1.2" gives "12",
		// then 12 times 10 is 120, so text areas get three rows. A parse failure keeps NOVALUE,
		// and the parse is tried again next time.
		number = "";
		for (int i = 0; i < str.length(); i++) {
			ch = str.charAt(i);
			if (Character.isDigit(ch)) {
				number += ch;
			}
		}
		try {
			Environment.java_version = Integer.parseInt(number);
			if ((Environment.java_version > 0) && (Environment.java_version < 100)) {
				Environment.java_version *= 10;
			}
		} catch (NumberFormatException e) {
			Environment.java_version = Environment.NOVALUE;
		}
		fact = Environment.java_version;
	} else {
		fact = Environment.java_version;
	}

	// text areas get two rows on versions 100 to 109, three otherwise
	if (fact >= 100) {
		if (fact < 110) {
			horiz = 5; max_vert = 2;
		} else {
			horiz = 5; max_vert = 3;
		}
		if (! (text instanceof TextField)) {
			vert = max_vert;
		} else {
			vert = 1;
		}
	} else {
		horiz = 5; vert = 3;
	}
	
	if (text instanceof TextField) {
		dim = ((TextField)text).minimumSize(horiz);
	} else {
		dim = ((TextArea)text).minimumSize(vert, horiz);
	}
	w = Math.max(dim.width, w);
	h = Math.max(dim.height, h);

	Clip clip = (Clip) text.getParent();
	if (clip != null) {
		Dimension d = clip.size();
		// An editor that would run past the clip's right or bottom edge is shifted back, but never
		// to a negative position.
		if (px + w > d.width) {
			px = d.width - w;
			if (px < 0) px = 0;
		}
		if (py + h > d.height) {
			py = d.height - h;
			if (py < 0) py = 0;
		}
	
	}
	Point p = new Point(px,py);
	text.reshape(p.x, p.y, w, h);
}

/**
 * SUPER shifts the editor horizontally and 2 shifts it vertically, each by the change from
 * `offset` to the clip's current origin. Any other direction places it back at the edit cell.
 */
static void move(TextComponent text, int direction, int offset)
{
	Point p;
	Clip cont;
	int i, j;

	if (text == null) return;

	cont = (Clip) text.getParent();
	switch (direction) {
	case SUPER:
		i = text.location().x + cont.horiz_origin - offset;
		j = text.location().y;
		break;
	case 2:
		i = text.location().x;
		j = text.location().y + cont.vert_origin - offset;
		break;
	default:
		p = new Point(0, 0);
		cont.grid.getPosition(((Grid)cont.grid).edit_row, ((Grid)cont.grid).edit_column, p);
		// `Integer.MAX_VALUE` from `getPosition` means the cell has no position, so the editor is
		// left where it is.
		if (p.x == Integer.MAX_VALUE) return;
		i = p.x;
		j = p.y;
		break;
	}
	text.move(i, j);
}

/**
 * Swaps the foreground and background colours for 250 ms, blocking the calling thread. The text is
 * set again so that the caret ends up at its end.
 */
static void flash(TextComponent text)
{
	Color t, b;
	String string;

	t = text.getForeground(); 
	b = text.getBackground();
	text.setForeground(b);
	text.setBackground(t);

	string = text.getText();
	if (string != null) {
		text.setText(string);
		text.select(string.length(), string.length());
	}
	
	text.getToolkit().sync();
	try {
		Thread.sleep(250);
	} catch (Exception e) {
	}
	text.setBackground(b);
	text.setForeground(t);

	if (string != null) {
		text.setText(string);
		text.select(string.length(), string.length());
	}
}


/**
 * Returns 1 for Enter, the arrow keys, accepted printable characters and deletions. Tab and
 * unhandled keys give 0, and a character refused by the length limit gives NOPASS.
 */
static int keyDown(TextComponent text, Event ev, int key)
{
	Clip clip;
	Color b, f;
	String string;
	
	switch (key) {
	case Event.TAB: return 0;
	case Event.ENTER: return 1;
	case Event.DOWN: case Event.UP: case Event.RIGHT: case Event.LEFT:
		return 1;
	default:
		clip = (Clip) text.getParent();
		char c = (char) key;
		if ((c >= 32) && (c <= 126)) {
			// the field is full: flash it and drop the key
			if ((clip.max_length < Integer.MAX_VALUE) && ((text.getText().length() - text.getSelectionEnd()  + text.getSelectionStart()) >= clip.max_length)) {
				f = text.getForeground();
				b = text.getBackground();
				text.setForeground(b);
				text.setBackground(f);
	
				string = text.getText();
				if (string != null) {
					text.setText(string);
					text.select(string.length(), string.length());
				}
				
				text.getToolkit().sync();
				try {
					Thread.sleep(250);
				} catch (Exception e) {
				}
				text.setBackground(b);
				text.setForeground(f);
	
				if (string != null) {
					text.setText(string);
					text.select(string.length(), string.length());
				}			
	
				return NOPASS;
			}
			// `string_case` 2 forces upper case and 1 forces lower case, by rewriting the event's
			// key.
			if (clip.string_case == 2) {
				ev.key = Character.toUpperCase(c);
			} else if (clip.string_case == 1) {
				ev.key = Character.toLowerCase(c);
			}
			clip.changed = true;
			return 1;
		} else if ((key == Event.DELETE) || (key == Event.BACK_SPACE)) {
			clip.changed = true;
			return 1;
		}
		break;
	}
	return 0;
}

}
