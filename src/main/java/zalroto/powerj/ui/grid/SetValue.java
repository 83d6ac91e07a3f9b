/*
 * Writes cell and label values into a grid's sparse storage and triggers the matching repaint.
 * `cell` first turns the wildcard coordinates into a rectangle of cells. For each cell it compares
 * the new value with the old one and can run it through the validate-cell listeners. It then
 * stores the value in `base.cells`, a vector of per-row `GVector`s. When value listeners supply
 * the data, and the call does not come from inside a value lookup, nothing is stored and only a
 * repaint is flagged. The `label` overloads do the same for row and column labels and then redraw
 * the one label.
 */
package zalroto.powerj.ui.grid;

import java.awt.TextComponent;
import java.util.Vector;

class SetValue
{
/**
 * Stores `value` into one cell, a whole row, a whole column or the whole grid, depending on the
 * wildcards. When `validate` is set and the grid's policy asks for it, each cell must pass the
 * validate-cell listeners before it is stored.
 */
static void cell(GridBase base, int row, int column, Object value, boolean validate)
{
	Grid grid = base.isGrid ? (Grid) base : null;
	boolean changed = true, doit, remove = true;
	// The range defaults to the whole grid; the wildcard checks below narrow it.
	int i, j, beg_row = 0, end_row = base.rows - 1, beg_col = 0, end_col = base.columns - 1;
	boolean validateCell = false;
	boolean cellValueChanged = false;
	Object val = null, oldValue;
	Object valToCheck = null;
	Vector listeners;
	ValidateCellEvent event;
	ValidateCellListener listener;
	int index, datatype;
	
	// -997 is handled like -998, which selects all rows or all columns
	if (row == -997) row = -998;
	if (column == -997) column = -998;
	// For example, row -998 with column 3 gives rows 0 to rows-1 in column 3 only, and row 2 with
	// column -998 gives every column of row 2.
	if (row == -998) {
		if (column != -998) beg_col = end_col = column;
		beg_row = 0; end_row = base.rows - 1;
	}
	if (column == -998) {
		if (row != -998) beg_row = end_row = row;
		beg_col = 0; end_col = base.columns - 1;
	}
	if ((row != -998) && (column != -998)) {
		beg_row = end_row = row; beg_col = end_col = column;
	}								
	// Any other negative coordinate leaves without storing anything.
	if ((beg_row < 0) || (beg_col < 0)) return;

	if (grid != null) {
		validateCell = validate && ((grid.validate_policy & 2) != 0);
	}

	if (base.cellValueListeners.size() > 0) cellValueChanged = true;
	// `in_get_cell` is raised by the `Text` readers while they store a listener-supplied value. So
	// with listeners present, a value is stored only when it comes back from such a lookup;
	// otherwise the loop just flags a repaint.
	if (base.in_get_cell || (! cellValueChanged)) {
		val = value;
		valToCheck = val;
	}

	for(i = beg_row; i <= end_row; i++) {
		for(j = beg_col; j <= end_col; j++) {
			if (! base.in_get_cell && cellValueChanged) {
				if (!base.repaint) base.needs_repaint = true;
			} else {
				oldValue = base.cellValue(i, j);

				if (remove) {
					if (val != null) {
						// Two nulls count as unchanged, so clearing an empty cell stores nothing.
						changed = !val.equals(oldValue);
					} else {
						changed = oldValue != null;
					}		
				}

				if (validateCell) {
					event = new ValidateCellEvent(base);
					datatype = grid.getDatatype(i,j);
					event.datatype = datatype;
					event.value = valToCheck;
					// datatype 5 is accepted without checking or converting the value
					if ((datatype == 5) || Validate.checkValue(valToCheck, datatype)) {
						if (valToCheck instanceof String && datatype != 5) {
							String tempValue = (String) valToCheck;
							event.value = GridConvertUtil.convert(tempValue, datatype);
						}
						event.row = i;
						event.column = j;
						event.changed = changed;
						event.doit = true;
		
						listeners = grid.validateCellListeners;
						for(index = 0; index < listeners.size(); index++) {
							listener = (ValidateCellListener) listeners.elementAt(index);
							listener.validateCellBegin(event);
						}
						// Listeners can veto the store by clearing `doit`, or they can replace
						// `event.value`, which is what gets stored below.
						doit = event.doit;
					} else {
						doit = false;
					}

					if (! doit) continue;
					val = event.value;
				}
				if (changed) {					
					// The old slot is cleared first, so a null value leaves the cell empty.
					if (oldValue != null) {
						if ((i >= 0) && (i < base.cells.size()) && (base.cells.elementAt(i) != null)
							&& (j >= 0) && (j < ((Vector) base.cells.elementAt(i)).size())) {
							GVector r = (GVector)base.cells.elementAt(i);
							r.setElementAt(j,null);
						}
					}
					if (remove && (val == null)) {
						if (!base.repaint) base.needs_repaint = true;
					} else {		
						// Grows the row vector so that row `i` exists, and creates that row's
						// `GVector` on first use.
						base.cells.setMinSize(i+1);
						if (base.cells.elementAt(i) == null) {
							base.cells.setElementAt(i, new GVector(j+1));
						} 
						GVector rv = (GVector)base.cells.elementAt(i);
						rv.setElementAt(j, val);
						if (!base.repaint) base.needs_repaint = true;
					}
				}				
			}
		}
		if (remove && (val == null)) {
			if ((i >= 0) && (i < base.cells.size()) && (base.cells.elementAt(i) != null)
				&& (j >= 0) && (j < ((Vector) base.cells.elementAt(i)).size())) {
				if (end_col == base.cells.size()-1) {
					GVector rv = (GVector) base.cells.elementAt(i);
					rv.strip();
					base.cells.strip();
				}				
			}
		}		
	}
	
	// If the cell being edited was just set, the editor is refilled so that it shows the new
	// value.
	if (base.isGrid && grid.hasText() && base.repaint) {
		if ((grid.edit_row == row) && (grid.edit_column == column)) {
			if (grid.text != null) {
				Clip clip = (Clip) grid.text.getParent();
				Text.setValues(clip, grid.text, row, column, 
							((Grid) clip.grid).getEditable(row,column));
			}
		}
	}		
}

/**
 * Sets one entry of `labels` (row or column labels) and redraws it if it is visible.
 */
static void label(GridBase base, GVector labels, int index, Object value)
{
	boolean cellValueChanged;
	
	if (index < 0) return;

	cellValueChanged = base.labelValueListeners.size() > 0;
	
	// During a label lookup the value is stored. When label listeners exist outside a lookup, the
	// stored labels are bypassed and the call only redraws.
	if (base.in_get_label) {
	} else if (cellValueChanged) {
		if (! base.repaint) { 
			base.needs_repaint = true;
			return;
		}
		if (base.isVisible(labels, index)) {
			drawLabel(base, labels, index);
		}
		return;
	}

	if (index < labels.size()) {
		Object oldValue = labels.elementAt(index);
		// Equal non-null values return early; a null on either side is always written.
		if (oldValue != null && value != null) {
			if (oldValue.equals(value)) return;
		}
	}
	labels.setElementAt(index, value);
	if (value == null) {
		// Clearing the last label strips the trailing empty slots.
		if (index == labels.size() - 1) {
			labels.strip();
		}
	}
	if (! base.repaint) {
		base.needs_repaint = true;
		return;
	}
		
	if (base.isVisible(labels, index)) {
		if (! base.in_get_label) {
			drawLabel(base, labels, index);
		}
	}
}

static void label(GridBase base, int row, int column, Object value)
{
	int index;

	// a row of -1 addresses a column label, a column of -1 a row label
	if (row == -1) {
		index = column;
		if (index < 0) return;
		label(base, base.column_labels, index, value);
	} else if (column == -1) {
		index = row;
		if (index < 0) return;
		label(base, base.row_labels, index, value);
	} else {
		return;
	}

}

/**
 * Paints just the label's strip; -1 on the other axis selects the label area rather than a data
 * cell.
 */
private static void drawLabel(GridBase base, GVector labels, int index)
{
	CellRange region = new CellRange();

	if (labels == base.row_labels) {
		if (!base.isRowVisible(index)) return;
		region.start_row = region.end_row = index;
		region.start_column = region.end_column = -1;
		base.paint(region); 
	} else {
		if (!base.isColumnVisible(index)) return;
		region.start_row = region.end_row = -1;
		region.start_column = region.end_column = index;
		base.paint(region);
	}
}

}
