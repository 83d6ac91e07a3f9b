/*
 * Repaints every heading and cell of the grid that falls inside a given CellRange, using
 * grid.paint, or clip.paint for blocks that involve no spans. The range may be given with its
 * start after its end on either axis; each containment test takes Math.min and Math.max of the two
 * bounds. An end of Integer.MAX_VALUE marks whole rows or whole columns, and index -1 addresses
 * the heading row or heading column. Work runs in a fixed order: headings, visible cells, frozen
 * columns, frozen rows, and finally spans whose top-left cell is off screen. Any position inside a
 * span is redirected through Span.find and the shared Span.cell_range to the span's top-left cell.
 */
package zalroto.powerj.ui.grid;

class DrawRange
{
    /**
     * Scratch range used only by draw, which is static synchronized, so calls on different grids
     * take turns on the DrawRange class lock while they write it.
     */
    private static CellRange temp_range = new CellRange();

    /**
     * Paints a single position and resolves spans the same way as the loops in draw. A fresh
     * CellPosition is made on each call, so nothing carries over between calls. With an empty span
     * list, Span.find is never called.
     */
    static void draw_cell(GridBase grid, int row, int column)
    {
        int span_rc;
        CellPosition span_pos;

        if (grid.span_list.size() == 0)
        {
            grid.paint(row, column);
            return;
        }
        span_pos = new CellPosition();
        // Span.find receives the shared static Span.cell_range. On any result other than -999, the
        // span's top-left is read from it right after the call.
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
     * range holds the rows and columns to repaint; its bounds may be in either order. A whole-row
     * request ends at column Integer.MAX_VALUE, and a whole-column request ends at row
     * Integer.MAX_VALUE.
     */
    static synchronized void draw(GridBase grid, CellRange range)
    {
        int start_row;
        int end_row;
        int start_column;
        int end_column;

        if (!grid.isVisible())
            return;

        // figure out the ranges to b actually drawn
        CellRange vis_range = grid.getVisibleCells();
        // A null visible range means nothing is on screen to repaint.
        if (vis_range == null)
            return;
        // These bounds cover only the scrolling area. Frozen rows and columns are walked from
        // index 0 in their own loops.
        start_row = vis_range.start_row;
        end_row = vis_range.end_row;
        start_column = vis_range.start_column;
        end_column = vis_range.end_column;

        // go through each frozen row header -- if in range paint it
        int r = 0;
        // figure out if range covers whole rows (row headings)
        if (range.end_column == Integer.MAX_VALUE)
        {
            // need to paint frozen rows
            if (grid.frozen_rows > 0)
            {
                for (r = 0; r < grid.frozen_rows; r++)
                {
                    // The min and max make the test independent of bound order: start 7 and end 3
                    // accept r from 3 to 7.
                    if (Math.min(range.start_row, range.end_row) <= r && Math.max(range.start_row, range.end_row) >= r )
                    {
                        if (grid.span_list.size() == 0)
                        {
                            grid.paint(r, -1);
                        }
                        else
                        {
                            int span_rc;
                            CellPosition span_pos;

                            span_pos = new CellPosition();
                            // Column -1 is the row-heading column. A heading inside a span
                            // resolves to the span's top-left cell.
                            span_rc = Span.find(grid, r, -1, Span.cell_range, null);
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
                                grid.paint(r, -1);
                            }
                        }
                    }
                }
            }
            // now for each vis row heading -- if in range paint it
            for (r = start_row; r <= end_row; r++)
            {
                // Visible row headings get the same range test as frozen ones, so rows scrolled
                // off screen are never painted.
                if (Math.min(range.start_row, range.end_row) <= r && Math.max(range.start_row, range.end_row) >= r )
                {
                    if (grid.span_list.size() == 0)
                    {
                        grid.paint(r, -1);
                    }
                    else
                    {
                        int span_rc;
                        CellPosition span_pos;

                        span_pos = new CellPosition();
                        span_rc = Span.find(grid, r, -1, Span.cell_range, null);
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
                            grid.paint(r, -1);
                        }
                    }
                }
            }
        }
        // figure out if range covers whole columns (column headings)
        int c = 0;
        // A whole-column request repaints the column headings inside the range's column span:
        // first among the frozen columns, then among the visible ones.
        if (range.end_row == Integer.MAX_VALUE)
        {
            // if any frozen columns -- paint them if in range
            if (grid.frozen_columns > 0)
            {
                for (c = 0; c <= grid.frozen_columns; c++)
                {
                    // Only the range's column span matters here; its row bounds are ignored for
                    // headings.
                    if (Math.min(range.start_column, range.end_column) <= c && Math.max(range.start_column, range.end_column) >= c )
                    {
                        if (grid.span_list.size() == 0)
                        {
                            grid.paint(-1, c);
                        }
                        else
                        {
                            int span_rc;
                            CellPosition span_pos;

                            span_pos = new CellPosition();
                            span_rc = Span.find(grid, -1, c, Span.cell_range, null);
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
                                grid.paint(-1, c);
                            }
                        }
                    }
                }
            }
            // then paint reg column headings
            for (c = start_column; c <= end_column; c++)
            {
                // Visible headings outside the range's column span are skipped. A range over
                // columns 2 to 4 with columns 0 to 9 visible repaints headings 2, 3 and 4.
                if (Math.min(range.start_column, range.end_column) <= c && Math.max(range.start_column, range.end_column) >= c )
                {
                    if (grid.span_list.size() == 0)
                    {
                        grid.paint(-1, c);
                    }
                    else
                    {
                        int span_rc;
                        CellPosition span_pos;

                        span_pos = new CellPosition();
                        span_rc = Span.find(grid, -1, c, Span.cell_range, null);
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
                            grid.paint(-1, c);
                        }
                    }
                }
            }
        }
        // range is the column heading row (-1)
        if (range.start_row == -1 && range.end_row == -1)
        {
            // now paint reg column headings
            for (c = start_column; c <= end_column; c++)
            {
                // A range whose start_row is -999 matches nothing in this test, and the same guard
                // appears on every later cell test.
                if (range.start_row != -999 && Math.min(range.start_row, range.end_row) <= -1 && Math.max(range.start_row, range.end_row) >= -1 && Math.min(range.start_column, range.end_column) <= c && Math.max(range.start_column, range.end_column) >= c )
                {
                    if (grid.span_list.size() == 0)
                    {
                        grid.paint(-1, c);
                    }
                    else
                    {
                        int span_rc;
                        CellPosition span_pos;

                        span_pos = new CellPosition();
                        span_rc = Span.find(grid, -1, c, Span.cell_range, null);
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
                            grid.paint(-1, c);
                        }
                    }
                }
            }
            // Frozen column headings are also repainted when the heading row itself is the target.
            if (grid.frozen_columns > 0)
            {
                for (c = 0; c <= grid.frozen_columns; c++)
                {
                    if (range.start_row != -999 && Math.min(range.start_row, range.end_row) <= -1 && Math.max(range.start_row, range.end_row) >= -1 && Math.min(range.start_column, range.end_column) <= c && Math.max(range.start_column, range.end_column) >= c )
                    {
                        if (grid.span_list.size() == 0)
                        {
                            grid.paint(-1, c);
                        }
                        else
                        {
                            int span_rc;
                            CellPosition span_pos;

                            span_pos = new CellPosition();
                            span_rc = Span.find(grid, -1, c, Span.cell_range, null);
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
                                grid.paint(-1, c);
                            }
                        }
                    }
                }
            }
        }
        // The range is the row-heading column (-1): row headings are repainted for the visible
        // rows and then the frozen rows inside the range's row span.
        if (range.start_column == -1 && range.end_column == -1)
        {
            for (r = start_row; r <= end_row; r++)
            {
                // A row heading matches only when -1 lies within the range's column bounds and r
                // lies within its row bounds.
                if (range.start_row != -999 && Math.min(range.start_row, range.end_row) <= r && Math.max(range.start_row, range.end_row) >= r && Math.min(range.start_column, range.end_column) <= -1 && Math.max(range.start_column, range.end_column) >= -1)
                {
                    if (grid.span_list.size() == 0)
                    {
                        grid.paint(r, -1);
                    }
                    else
                    {
                        int span_rc;
                        CellPosition span_pos;

                        span_pos = new CellPosition();
                        span_rc = Span.find(grid, r, -1, Span.cell_range, null);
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
                            grid.paint(r, -1);
                        }
                    }
                }
            }
            if (grid.frozen_rows > 0)
            {
                // Frozen row headings are tested from row 0, using the same conditions as the
                // visible ones.
                for (r = 0; r <= grid.frozen_rows; r++)
                {
                    if (range.start_row != -999 && Math.min(range.start_row, range.end_row) <= r && Math.max(range.start_row, range.end_row) >= r && Math.min(range.start_column, range.end_column) <= -1 && Math.max(range.start_column, range.end_column) >= -1)
                    {
                        if (grid.span_list.size() == 0)
                        {
                            grid.paint(r, -1);
                        }
                        else
                        {
                            int span_rc;
                            CellPosition span_pos;

                            span_pos = new CellPosition();
                            span_rc = Span.find(grid, r, -1, Span.cell_range, null);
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
                                grid.paint(r, -1);
                            }
                        }
                    }
                }
            }
        }
        // go through each visible cell -- if in range paint it
        if (grid.span_list.size() != 0)
        {
            for (r = start_row; r <= end_row; r++)
            {
                for (c = start_column; c <= end_column; c++)
                {
                    // Both axes use min and max. A range from (6,5) to (2,1) accepts rows 2 to 6
                    // and columns 1 to 5.
                    if (range.start_row != -999 && Math.min(range.start_row, range.end_row) <= r && Math.max(range.start_row, range.end_row) >= r
                            && Math.min(range.start_column, range.end_column) <= c && Math.max(range.start_column, range.end_column) >= c)
                    {
                        if (grid.span_list.size() == 0)
                        {
                            grid.paint(r, c);
                        }
                        else
                        {
                            int span_rc;
                            CellPosition span_pos;

                            span_pos = new CellPosition();

                            // The lookup fills Span.cell_range, and its start is copied into
                            // span_pos before the next find call can overwrite it.
                            span_rc = Span.find(grid, r, c, Span.cell_range, null);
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
                                grid.paint(r, c);
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // paint cell range
            temp_range.start_row = Math.min(range.start_row, range.end_row);
            temp_range.end_row = Math.max(range.start_row, range.end_row);
            temp_range.start_column = Math.min(range.start_column, range.end_column);
            temp_range.end_column = Math.max(range.start_column, range.end_column);
            // If the sorted range and the visible range share no cell on both axes, nothing is
            // painted by this branch.
            if (temp_range.end_row >= vis_range.start_row && temp_range.start_row <= vis_range.end_row
                    && temp_range.end_column >= vis_range.start_column && temp_range.start_column <= vis_range.end_column)
            {
                CellRange overlap_range;
                int i;
                Clip clip;

                // The overlap is the intersection of the two ranges. A range of rows 5 to 2 and
                // columns 1 to 3, against visible rows 4 to 20 and columns 0 to 10, gives rows 4
                // to 5 and columns 1 to 3, with top-left (4,1).
                overlap_range = new CellRange(Math.max(temp_range.start_row, vis_range.start_row),
                        Math.max(temp_range.start_column, vis_range.start_column),
                        Math.min(temp_range.end_row, vis_range.end_row),
                        Math.min(temp_range.end_column, vis_range.end_column));
                // Only the overlap's top-left cell (r,c) is used to choose the clip.
                r = overlap_range.start_row;
                c = overlap_range.start_column;

                if (grid != null)
                {
                    clip = null;
                    // Takes the first visible clip in clip_list whose own range, in either bound
                    // order, contains (r,c). Hidden clips are passed over, and clip is left null
                    // when no clip matches.
                    for (i = 0; i < grid.clip_list.length; i++)
                    {
                        clip = grid.clip_list[i];
                        if (!clip.isVisible())
                        {
                            clip = null;
                            continue;
                        }
                        if (clip.range.start_row != -999 &&
                                Math.min(clip.range.start_row, clip.range.end_row) <= r && Math.max(clip.range.start_row,clip.range.end_row) >= r
                                &&
                                Math.min(clip.range.start_column, clip.range.end_column) <= c && Math.max(clip.range.start_column,clip.range.end_column) >= c)
                        {
                            break;
                        }
                        else
                        {
                            clip = null;
                        }
                    }
                }
                else
                {
                    clip = null;
                }
                // The whole overlap is handed to that one clip. When no clip matches, the cells
                // are not painted here.
                if (clip != null)
                    clip.paint(overlap_range);
            }
        }
        // go through each frozen cell -- if in range paint it
        for (r = start_row; r <= end_row; r++)
            for (c = 0; c <= grid.frozen_columns; c++)
                { if (range.start_row != -999 && Math.min(range.start_row, range.end_row) <= r && Math.max(range.start_row, range.end_row) >= r
                         && Math.min(range.start_column, range.end_column) <= c && Math.max(range.start_column, range.end_column) >= c)
                    {
                        if (grid.span_list.size() == 0)
                        {
                            grid.paint(r, c);
                        }
                        else
                        {
                            int span_rc;
                            CellPosition span_pos;

                            span_pos = new CellPosition();

                            // A frozen cell inside a span also resolves to the span's top-left
                            // cell, which may lie in the scrolling area.
                            span_rc = Span.find(grid, r, c, Span.cell_range, null);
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
                                grid.paint(r, c);
                            }
                        }
                    }
                }

        // For each frozen row, the visible columns are tested first and then the frozen columns.
        // Each cell must still lie inside the range to be painted.
        if (grid.frozen_rows > 0)
        {
            for (r = 0; r < grid.frozen_rows; r++)
            {
                for (c = start_column; c <= end_column; c++)
                {
                    if (range.start_row != -999 && Math.min(range.start_row, range.end_row) <= r && Math.max(range.start_row, range.end_row) >= r
                         && Math.min(range.start_column, range.end_column) <= c && Math.max(range.start_column, range.end_column) >= c)
                    {
                        if (grid.span_list.size() == 0)
                        {
                            grid.paint(r, c);
                        }
                        else
                        {
                            int span_rc;
                            CellPosition span_pos;

                            span_pos = new CellPosition();
                            // Same span resolution as the visible cells: on a hit, the top-left
                            // cell taken from Span.cell_range is painted.
                            span_rc = Span.find(grid, r, c, Span.cell_range, null);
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
                                grid.paint(r, c);
                            }
                        }
                    }
                }
                // go through each cell in the frozen columns -- paint
                for (c = 0; c <= grid.frozen_columns; c++)
                {
                    if (range.start_row != -999 && Math.min(range.start_row, range.end_row) <= r && Math.max(range.start_row, range.end_row) >= r
                     && Math.min(range.start_column, range.end_column) <= c && Math.max(range.start_column, range.end_column) >= c)
                    {
                        if (grid.span_list.size() == 0)
                        {
                            grid.paint(r, c);
                        }
                        else
                        {
                            int span_rc;
                            CellPosition span_pos;

                            span_pos = new CellPosition();
                            span_rc = Span.find(grid, r, c, Span.cell_range, null);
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
                                grid.paint(r, c);
                            }
                        }
                    }
                }
            }
        }
        // for each span -- if in range and its start cell is not visible, paint span
        for (int i = 0; i < grid.span_list.size(); i++)  // loop through all the spans
        { CellRange span_range;

            // Each element of span_list is cast to CellRange and gives the span's full bounds.
            span_range = (CellRange) grid.span_list.elementAt(i);
            // Overlap test compares the span's bounds with the range's min and max; for a span at
            // rows 2 to 4, the test uses 4 against the range's lowest row.
            if ((span_range.end_column >= Math.min(range.start_column, range.end_column)
                    && span_range.end_row >= Math.min(range.start_row, range.end_row))
                    &&
                    span_range.start_column <= Math.max(range.start_column, range.end_column)
                    &&
                    span_range.start_row <= Math.max(range.start_row, range.end_row))
            {
                // A span whose top-left cell is visible is left out of this pass.
                if (grid.isVisible(span_range.start_row, span_range.start_column))
                    continue;
                int span_rc;
                CellPosition span_pos;

                // The span's top-left cell is passed to Span.find, which redirects it to the span
                // containing it, whose top-left is read back from Span.cell_range.
                r = span_range.start_row;
                c = span_range.start_column;
                if (grid.span_list.size() == 0)
                {
                    grid.paint(r, c);
                }
                else
                {
                    span_pos = new CellPosition();
                    span_rc = Span.find(grid, r, c, Span.cell_range, null);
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
                        grid.paint(r, c);
                    }
                }
            }
        }
    }
}
