package zalroto.powerj.db;

/**
 * A table written to by a query: its name and which result columns belong to it.
 */
public class TableInfo
{
	/** name of the table */
	public String		tableName;
	/** result column numbers (relative to 1) of the table's columns, filled from the front; a 0 ends the list */
	public int[]		columnIndices;
	/** for each entry of columnIndices, whether the column is part of the primary key */
	public boolean[]	primaries;

	/**
	 * @param tableName name of the table
	 * @param columnCount the most columns the table can have (the result's column count)
	 */
	public TableInfo(String tableName, int columnCount)
	{
		this.tableName = tableName;
		// Sized to the result's column count, the most the table can use; unused slots stay 0,
		// which ends the list.
		columnIndices = new int[columnCount];
		primaries = new boolean[columnCount];
	}
}
