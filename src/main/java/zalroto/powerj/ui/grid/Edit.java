package zalroto.powerj.ui.grid;

class Edit
{
/**
 * Stores the editor's text in the edit cell, with validation, when it was typed into since the
 * editor was filled; paint repaints the cell.
 */
static void commit(Grid grid, boolean paint)
{
	Clip clip;

	// Nothing to store without an editor or an edit cell (-999).
	if ((grid.text == null) || (grid.edit_row == -999)) return;
	clip = (Clip) grid.text.getParent();
	// An editor outside a clip, or untouched since it was filled, stores nothing.
	if ((clip == null) || !clip.changed) return;
	SetValue.cell(grid, grid.edit_row, grid.edit_column, grid.text.getText(), true);
	if (paint && grid.repaint) grid.paint(grid.edit_row, grid.edit_column);
}

}
