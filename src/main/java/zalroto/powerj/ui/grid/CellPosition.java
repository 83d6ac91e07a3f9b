/*
 * A cell's row and column, as a pair of plain ints.
 */
package zalroto.powerj.ui.grid;

class CellPosition
{
int row;
int column;
}
