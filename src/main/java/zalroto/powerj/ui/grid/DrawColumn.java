/*
 * Repaints one grid column, or every visible column, by calling grid.paint once per heading or
 * cell. The caller passes a column index, or one of two codes: -998 repaints all visible columns
 * with their headings, and -997 repaints all visible columns without column headings. Column
 * headings are painted first, then row headings, then the body cells, then the frozen rows and
 * frozen columns. Before each paint, when the grid holds any spans, Span.find is asked whether the
 * position lies inside a span. On a hit, the span's top-left cell is painted in place of the
 * position itself.
 */
package zalroto.powerj.ui.grid;

class DrawColumn
{
    /**
     * Paints one position and resolves spans the same way as the loops in draw. A hit copies the
     * span's top-left cell, read from Span.cell_range, into span_pos and paints that cell. The
     * paint on a hit reads span_pos even when the copy was skipped, so callers must pass a
     * non-null span_pos.
     */
    private static void draw_cell(GridBase grid, int row, int column,
      CellPosition span_pos)
    {
        int span_rc;
        // With no spans at all, the Span.find lookup is skipped and the position is painted as
        // given.
        if (grid.span_list.size() == 0)
        {
            grid.paint(row, column);
            return;
        }
        // Span.cell_range is one shared static object that find fills in. Its start is copied out
        // right away, before any later find call overwrites it.
        span_rc = Span.find(grid, row, column, Span.cell_range, null);
        if ((span_rc != -999) && (span_pos != null))
        {
            span_pos.row = Span.cell_range.start_row;
            span_pos.column = Span.cell_range.start_column;
        }
        if (span_rc != -999)
        {
            grid.paint(span_pos.row, span_pos.column);
        }
        else
        {
            grid.paint(row, column);
        }
    }

    /**
     * column is either a real column index or one of the codes -998 and -997. Nothing is painted
     * while the grid itself is not visible.
     */
    static void draw(GridBase grid, int column)
    {
        int start_row;
        int end_row;
        int start_column;
        int end_column;
        int i;
        int j;
        int rc;
        CellRange cellrange;
        CellPosition span_pos;

        // One CellRange is filled first with the visible columns and later with the visible rows.
        // The column bounds are copied into locals before the row query reuses it.
        cellrange = new CellRange();
        if (!grid.isVisible())
        {
            return;
        }
        // -998 and -997 select all visible columns instead of a single one
        if (column == -998 || column == -997)
        {
            // When no column is visible, the method returns before painting anything.
            if (!grid.getVisibleColumns(cellrange))
            {
                return;
            }
            start_column = cellrange.start_column;
            end_column = cellrange.end_column;
        }
        else
        {
            // A single column that is scrolled out of view is skipped entirely, headings included.
            if (!grid.isColumnVisible(column))
            {
                return;
            }
            start_column = column;
            end_column = column;
        }
        // span_pos is created once and overwritten on each span hit. A miss paints the loop's own
        // indices, so a stale value from an earlier hit is never used.
        span_pos = new CellPosition();
        // -997 skips every column heading. -998 and a single column index both paint the headings
        // for their column range.
        if (column != -997)
        {
            // first paint reg column headings
            for (i = start_column; i <= end_column; i++)
            {
                if (grid.span_list.size() == 0)
                {
                    grid.paint(-1, i);
                }
                else
                {
                    // Row -1 is the heading row. A heading that lies inside a span resolves to the
                    // span's top-left cell.
                    rc = Span.find(grid, -1, i, Span.cell_range, null);
                    if ((rc != -999) && (span_pos != null))
                    {
                        span_pos.row = Span.cell_range.start_row;
                        span_pos.column = Span.cell_range.start_column;
                    }
                    if (rc != -999)
                    {
                        grid.paint(span_pos.row, span_pos.column);
                    }
                    else
                    {
                        grid.paint(-1, i);
                    }
                }
            }
            // then paint frozen column headings
            if (column == -998)
            {
                // Frozen columns 0 to frozen_columns-1 sit outside the visible column range, so
                // their headings need this separate pass.
                for (i = 0; i < grid.frozen_columns; i++)
                {
                    if (grid.span_list.size() == 0)
                    {
                        grid.paint(-1, i);
                    }
                    else
                    {
                        rc = Span.find(grid, -1, i, Span.cell_range, null);
                        if ((rc != -999) && (span_pos != null))
                        {
                            span_pos.row = Span.cell_range.start_row;
                            span_pos.column = Span.cell_range.start_column;
                        }
                        if (rc != -999)
                        {
                            grid.paint(span_pos.row, span_pos.column);
                        }
                        else
                        {
                            grid.paint(-1, i);
                        }
                    }
                }
            }
        }
        // then paint the rest
        if (!grid.getVisibleRows(cellrange))
        {
            return;
        }
        start_row = cellrange.start_row;
        end_row = cellrange.end_row;
        // paint vis row headings
        for (i = start_row; i <= end_row; i++)
        {
            if (grid.span_list.size() == 0)
            {
                grid.paint(i, -1);
            }
            else
            {
                rc = Span.find(grid, i, -1, Span.cell_range, null);
                if ((rc != -999) && (span_pos != null))
                {
                    span_pos.row = Span.cell_range.start_row;
                    span_pos.column = Span.cell_range.start_column;
                }
                if (rc != -999)
                {
                    grid.paint(span_pos.row, span_pos.column);
                }
                else
                {
                    grid.paint(i, -1);
                }
            }
        }
        // paint the frozen row headings
        for (j = 0; j < grid.frozen_rows; j++)
        {
            if (grid.span_list.size() == 0)
            {
                grid.paint(j, -1);
            }
            else
            {
                rc = Span.find(grid, j, -1, Span.cell_range, null);
                if ((rc != -999) && (span_pos != null))
                {
                    span_pos.row = Span.cell_range.start_row;
                    span_pos.column = Span.cell_range.start_column;
                }
                if (rc != -999)
                {
                    grid.paint(span_pos.row, span_pos.column);
                }
                else
                {
                    grid.paint(j, -1);
                }
            }
        }
        // paint vis cells
        for (i = start_column; i <= end_column; i++)
        {
            for (j = start_row; j <= end_row; j++)
            {
                if (grid.span_list.size() == 0)
                {
                    grid.paint(j, i);
                }
                else
                {
                    // Every position inside one span resolves to the same top-left cell. A span
                    // covering three visible rows of this column therefore has that cell painted
                    // three times.
                    rc = Span.find(grid, j, i, Span.cell_range, null);
                    if ((rc != -999) && (span_pos != null))
                    {
                        span_pos.row = Span.cell_range.start_row;
                        span_pos.column = Span.cell_range.start_column;
                    }
                    if (rc != -999)
                    {
                        grid.paint(span_pos.row, span_pos.column);
                    }
                    else
                    {
                        grid.paint(j, i);
                    }
                }
            }
        }
        // Frozen rows are painted for this column range; frozen columns are painted as well
        // when all visible columns are repainted.
        if (grid.frozen_rows > 0)
        {
            // paint the frozen rows
            for (i = start_column; i <= end_column; i++)
            {
                // Frozen rows lie outside start_row..end_row, so they are painted here from row 0
                // for each requested column.
                for (j = 0; j < grid.frozen_rows; j++)
                {
                    if (grid.span_list.size() == 0)
                    {
                        grid.paint(j, i);
                    }
                    else
                    {
                        rc = Span.find(grid, j, i, Span.cell_range, null);
                        if ((rc != -999) && (span_pos != null))
                        {
                            span_pos.row = Span.cell_range.start_row;
                            span_pos.column = Span.cell_range.start_column;
                        }
                        if (rc != -999)
                        {
                            grid.paint(span_pos.row, span_pos.column);
                        }
                        else
                        {
                            grid.paint(j, i);
                        }
                    }
                }
            }
        }
        // Frozen-column body cells are painted only in the all-columns modes; a single-column
        // request leaves them untouched.
        if (grid.frozen_columns > 0 && (column == -998 || column == -997))
        {
            // paint frozen columns
            for (i = 0; i < grid.frozen_columns; i++)
            {
                for (j = start_row; j <= end_row; j++)
                {
                    if (grid.span_list.size() == 0)
                    {
                        grid.paint(j, i);
                    }
                    else
                    {
                        rc = Span.find(grid, j, i, Span.cell_range, null);
                        if ((rc != -999) && (span_pos != null))
                        {
                            span_pos.row = Span.cell_range.start_row;
                            span_pos.column = Span.cell_range.start_column;
                        }
                        if (rc != -999)
                        {
                            grid.paint(span_pos.row, span_pos.column);
                        }
                        else
                        {
                            grid.paint(j, i);
                        }
                    }
                }
            }
        }
    }
}
