/*
 * Carries batched row changes as an extended result set whose last column is a binary flags
 * column. Byte 0 of each row's flag bytes holds a row state, and byte i + 1 holds bit flags for
 * data column i. convertMetaData appends that column to incoming metadata unless it is already
 * there, and getOriginalMetaData strips it off again. insertEmptyRow, insertDataRows and
 * appendDataRows build rows from DataRows, copying only the values the chosen mode needs and
 * recording the choice in the flag bytes, which the get/set flag methods then read and write for
 * the current row.
 */
package zalroto.powerj.db.java_sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import zalroto.powerj.db.ConstantDataValue;
import zalroto.powerj.db.ConstantSimpleValue;
import zalroto.powerj.db.DataColumn;
import zalroto.powerj.db.DataRow;
import zalroto.powerj.db.DataRowCache;

public class BatchUpdateResultSet extends ExtendedResultSet
{
	static final long serialVersionUID = -2087365566906089467L;

    /**
     * Row states stored in byte 0 of a row's flag bytes; they are plain values, not bits, so a row
     * holds exactly one of them.
     */
    static final public int NORMAL_ROW = 0;
	static final public int DELETE_ROW = 1;
	static final public int UPDATE_ROW = 2;
	static final public int INSERT_ROW = 3;
	static final public int INVALID_ROW = 4;

	/**
	 * Column flags stored per data column in the flag bytes; they are bits and combine, e.g.
	 * IGNORE_COLUMN | NULL_COLUMN gives 5 and PRIMARY_COLUMN | NULL_COLUMN gives 6.
	 */
	static final public int IGNORE_COLUMN  = 1;
	static final public int PRIMARY_COLUMN = 2;
	static final public int NULL_COLUMN    = 4;

	/**
	 * When true, addFlagsColumn replaces every column label, the flags column's included, with
	 * "MD: " plus that column's encoding, which getOriginalMetaData first tries to decode.
	 */
	private boolean _encodeMetaData = true;

	//======----------------------------------------------------------------------------------
    public BatchUpdateResultSet()
    {
    }
	//======----------------------------------------------------------------------------------
    public BatchUpdateResultSet(ResultSetMetaData resultSetMetaData) throws SQLException
    {
		super(resultSetMetaData);
    }
	//======----------------------------------------------------------------------------------
    public BatchUpdateResultSet(ResultSet resultSet) throws SQLException
    {
		super(resultSet);
    }
	//======----------------------------------------------------------------------------------
	public ExtendedResultSetMetaData addFlagsColumn(ExtendedResultSetMetaData metaData)
	{
		try
		{
			int columnCount = metaData.getColumnCount();
			// The flags column is sized from the new total: with 3 data columns newColumnCount is
			// 4, so the column is BINARY(4) with precision 4 and display size 8.
			int newColumnCount = columnCount + 1;
			DataColumn[] oldColumns = metaData.getColumnList();
			DataColumn[] newColumns = new DataColumn[newColumnCount];
			int i;
			for (i = 0; i < columnCount; i++)
			{
				// Cloning gives the new list its own DataColumn objects rather than the ones held
				// in the list it replaces.
				newColumns[i] = (DataColumn) oldColumns[i].clone();
			}

			newColumns[columnCount] = new DataColumn();
			newColumns[columnCount].setNullable(ResultSetMetaData.columnNoNulls);
			newColumns[columnCount].setColumnDisplaySize(newColumnCount * 2);
			newColumns[columnCount].setColumnLabel("BatchUpdate Flags ");
			newColumns[columnCount].setColumnName("BatchUpdateFlags");
			newColumns[columnCount].setSQLColumnName("BatchUpdateFlags");
			newColumns[columnCount].setColumnType(java.sql.Types.BINARY);
			newColumns[columnCount].setColumnTypeName(new StringBuffer("BINARY(").append(newColumnCount).append(")").toString());
			newColumns[columnCount].setPrecision(newColumnCount);

			if (_encodeMetaData)
			{
				for (i = 0; i < newColumns.length; i++)
				{
					newColumns[i].setColumnLabel(new StringBuffer("MD: ").append(newColumns[i].encode(false)).toString());
				}
			}
			metaData.setColumnList(newColumns);
		}
		catch(Exception e)
		{
			// Failures are reported through triggerExceptionThrown instead of being thrown, and
			// metaData is returned with whatever column list it holds at that point.
			triggerExceptionThrown(e, "addFlagsColumn");
		}
		return metaData;
	}
	//======----------------------------------------------------------------------------------
	public boolean getEncodeMetaData()
	{
		return _encodeMetaData;
	}
	//======----------------------------------------------------------------------------------
	public void setEncodeMetaData(boolean encode)
	{
		_encodeMetaData = encode;
	}
	//======----------------------------------------------------------------------------------
	public ExtendedResultSetMetaData getOriginalMetaData()
	{
		ExtendedResultSetMetaData metaData = null;
		try
		{
			// Rebuilding from the encoded labels is tried first; a null result means they could
			// not be decoded, so the plain metadata is wrapped instead.
			metaData = ExtendedResultSetMetaData.decodeMetaData(getMetaData());
			if (metaData == null)
			{
				metaData = new ExtendedResultSetMetaData(getMetaData(), getTraceToLog(), getMetaDataFlags());
			}
			int columnCount = metaData.getColumnCount();
			// Only a trailing column whose SQL name is BatchUpdateFlags is dropped, so metadata
			// without it keeps all its columns; exceptions are ignored, and the result is null if
			// decoding throws before metaData is set.
			if (columnCount > 0 && metaData.getSQLColumnName(columnCount).equals("BatchUpdateFlags"))
			{
				DataColumn[] oldColumns = metaData.getColumnList();
				DataColumn[] newColumns = new DataColumn[oldColumns.length - 1];
				int i;
				for (i = 0; i < newColumns.length; i++)
				{
					newColumns[i] = (DataColumn) oldColumns[i].clone();
				}
				metaData.setColumnList(newColumns);
			}
		}
		catch(Exception e)
		{
		}
		return metaData;
	}
	//======----------------------------------------------------------------------------------
    protected ExtendedResultSetMetaData convertMetaData( ResultSetMetaData resultSetMetaData )
    {
		ExtendedResultSetMetaData metaData = null;
		try
		{
			metaData = new ExtendedResultSetMetaData(resultSetMetaData, getTraceToLog(), getMetaDataFlags());
			int columnCount = metaData.getColumnCount();
			boolean addColumn = true;
			if (columnCount > 0)
			{
				try
				{
					// The flags column is recognized only as a BINARY last column named
					// BatchUpdateFlags; if reading the type or name throws, addColumn stays true
					// and a flags column is appended.
					addColumn = !(metaData.getColumnType(columnCount) == java.sql.Types.BINARY && metaData.getColumnName(columnCount).equals("BatchUpdateFlags"));
				}
				catch (SQLException e)
				{
				}
			}
			if (addColumn)
			{
				metaData = addFlagsColumn(metaData);
			}
		}
		catch(Exception e)
		{
			triggerExceptionThrown(e, "convertMetaData");
		}
		return metaData;
    }
	//======----------------------------------------------------------------------------------
	public int getRowFlags()
	{
		// INVALID_ROW is returned when the current row has no flags value, no byte array, or an
		// empty array, whose index error is caught.
		int flags = INVALID_ROW;
		ConstantDataValue value = getValue(getColumnCount());
		if (value != null)
		{
			try
			{
				byte[] bytes = value.getBytes();
				if (bytes != null)
				{
					flags = bytes[0];
				}
			}
			catch(Exception e)
			{
			}
		}
		return flags;
	}
	//======----------------------------------------------------------------------------------
	public void setRowFlags(int flags)
	{
		ConstantDataValue value = getValue(getColumnCount());
		if (value != null)
		{
			try
			{
				byte[] bytes = value.getBytes();
				if (bytes != null)
				{
					// Writes into the array returned by getBytes, with no setter call afterwards;
					// a missing value or array is ignored.
					bytes[0] = (byte) flags;
				}
			}
			catch(Exception e)
			{
			}
		}
	}
	//======----------------------------------------------------------------------------------
	public int getColumnFlags(int index)
	{
		int flags = 0;
		ConstantDataValue value = getValue(getColumnCount());
		if (value != null)
		{
			try
			{
				byte[] bytes = value.getBytes();
				// index is a position in the flag bytes, not a column number: data column i
				// (zero-based) is at i + 1 and index 0 is the row state; an out-of-range index
				// yields 0.
				if (bytes != null && bytes.length > index)
				{
					flags = bytes[index];
				}
			}
			catch(Exception e)
			{
			}
		}
		return flags;
	}
	//======----------------------------------------------------------------------------------
	public void setColumnFlags(int index, int flags)
	{
		ConstantDataValue value = getValue(getColumnCount());
		if (value != null)
		{
			try
			{
				byte[] bytes = value.getBytes();
				if (bytes != null && bytes.length > index)
				{
					// An index outside the array is ignored, since the check or the caught
					// exception skips the write.
					bytes[index] = (byte) flags;
				}
			}
			catch(Exception e)
			{
			}
		}
	}
	//======----------------------------------------------------------------------------------
	public DataRow insertEmptyRow()
	{
		// columnCount includes the flags column, so the data columns are 0 to columnCount - 2 and
		// the flags value fills the last slot.
		int columnCount = getColumnCount();
		DataRow dataRow = new DataRow(this, columnCount);
		DataColumn[] dataColumns = _resultSetMetaData.getColumnList();
		// One byte for the row state plus one per column; e.g. 3 data columns plus flags gives 5
		// bytes, and the loop fills bytes[1] to bytes[3].
		byte[] bytes = new byte[columnCount + 1];
        bytes[0] = INSERT_ROW;
		int i;
		int flags;
		for (i = 0; i < columnCount - 1; i++)
		{
			// Non-key columns start as ignored and null (5); primary key columns get
			// PRIMARY_COLUMN alone (2).
			flags = IGNORE_COLUMN | NULL_COLUMN;
			if (dataColumns[i].isPrimaryKey())
			{
				flags = PRIMARY_COLUMN;
			}
			bytes[i + 1] = (byte) flags;
		}
		dataRow.columnValues[columnCount - 1] = new ConstantSimpleValue(bytes);
		for (i = 0; i < dataRow.columnStates.length; i++)
		{
			// Every column state is set to INSERT_ROW, matching rows built by the other
			// addDataRow.
			dataRow.columnStates[i] = BatchUpdateResultSet.INSERT_ROW;
		}
		// Null means the inherited addDataRow rejected the row.
		if (addDataRow(dataRow))
		{
			return dataRow;
		}
		else
		{
			return null;
		}
	}
	//======----------------------------------------------------------------------------------
	protected boolean addDataRow(DataRow master, int rowState, boolean addAllColumns, int[] columnFlags, boolean addSearchableColumnsOnly)
	{
		// A null master adds nothing and reports failure.
		if (master == null)
		{
		    return false;
		}
		int columnCount = getColumnCount();
		DataRow dataRow = new DataRow(this, columnCount);
		DataColumn[] dataColumns = _resultSetMetaData.getColumnList();
		byte[] bytes = new byte[columnCount + 1];

		// The new row keeps a reference to the row its values came from.
		dataRow.masterRow = master;

		int i;
		int columnFlag;
		boolean addColumn;
		bytes[0] = (byte) rowState;
		// The loop also stops at the end of master's values, so a shorter master leaves the
		// remaining flag bytes 0.
		for (i = 0; i < columnCount - 1 && i < master.columnValues.length; i++)
		{
			// Columns are chosen in this order: key columns are always copied and flagged
			// PRIMARY_COLUMN, then addAllColumns, then searchable columns, then, except for
			// deletes, columns whose columnFlags entry has the NULL_COLUMN bit. Copied non-key
			// columns get flag 0 and the rest stay IGNORE_COLUMN.
			columnFlag = IGNORE_COLUMN;
			addColumn = false;
			if (dataColumns[i].isPrimaryKey())
			{
                // the column is primary key
				addColumn = true;
				columnFlag = PRIMARY_COLUMN;
			}
			else if (addAllColumns)
			{
                // the caller wants all non primary key columns
				addColumn = true;
				columnFlag = 0;
			}
			else if (addSearchableColumnsOnly && dataColumns[i].isSearchable())
			{
                // the caller wants the searchable columns
				addColumn = true;
				columnFlag = 0;
			}
			else if (rowState == INSERT_ROW)
			{
				if ((columnFlags[i] & NULL_COLUMN) != 0)
				{
                    // copy the column when its state has the NULL_COLUMN bit set
					addColumn = true;
					columnFlag = 0;
				}
			}
			else if (rowState != DELETE_ROW)
			{
                // non-key columns are not needed for delete
                if ((columnFlags[i] & NULL_COLUMN) != 0)
                {
                    // copy the column when its state has the NULL_COLUMN bit set
                    addColumn = true;
                    columnFlag = 0;
                }
			}

			// NULL_COLUMN is added for a null master value whether or not it was copied: an
			// uncopied null non-key column ends as 5, a null key column as 6.
			if (master.columnValues[i] == null || master.columnValues[i].isNull())
			{
				columnFlag |= NULL_COLUMN;
			}

			if (addColumn)
			{
				dataRow.columnValues[i] = master.columnValues[i];
			}

			bytes[i + 1] = (byte) columnFlag;
		}
		dataRow.columnValues[columnCount - 1] = new ConstantSimpleValue(bytes);
		for (i = 0; i < dataRow.columnStates.length; i++)
		{
			dataRow.columnStates[i] = BatchUpdateResultSet.INSERT_ROW;
		}
		// The single-argument addDataRow decides the result.
		return addDataRow(dataRow);
	}
	//======----------------------------------------------------------------------------------
	public boolean insertDataRows(DataRowCache dataRowCache)
	{
		// A null cache adds nothing yet returns true; a failed row sets false but the loop carries
		// on with the remaining rows.
		boolean success = true;
		if (dataRowCache != null)
		{
			int dataRowCount = dataRowCache.getDataRowCount();
			int row;
			DataRow dataRow;
			for (row = 0; row < dataRowCount; row++)
			{
				dataRow = dataRowCache.getDataRow(row);
				if (dataRow != null)
				{
					// Every cached row goes in as an insert with all columns copied, so the
					// columnStates argument does not change which columns are taken.
					if (!addDataRow(dataRow, BatchUpdateResultSet.INSERT_ROW, true, dataRow.columnStates, false))
					{
						success = false;
					}
				}
			}
		}
		return success;
	}
	//======----------------------------------------------------------------------------------
	public boolean appendDataRows(DataRowCache dataRowCache, boolean copyOriginal, boolean copyMaster, boolean allRowsAsDelete, boolean addSearchableColumnsOnly)
	{
		boolean success = true;
		if (dataRowCache != null)
		{
			DataRow dataRow;
			int dataRowCount = dataRowCache.getDataRowCount();
			int row;
			int rowState;
			for (row = 0; row < dataRowCount; row++)
			{
				dataRow = dataRowCache.getDataRow(row);
				if (dataRow != null)
				{
					// map the row state bits of the cached row to a batch row state
					rowState = BatchUpdateResultSet.INVALID_ROW;
					// allRowsAsDelete turns every cached row into a DELETE_ROW, whatever its
					// state bits.
					if (allRowsAsDelete)
					{
						rowState = BatchUpdateResultSet.DELETE_ROW;
					}
					else if ((dataRow.rowState & DataRow.ROW_INVALID) != 0)
					{
						// State bits are tested in this order, so a row marked both invalid and
						// added becomes INVALID_ROW, and a row with none of the three bits stays
						// INVALID_ROW.
						rowState = BatchUpdateResultSet.INVALID_ROW;
					}
					else if ((dataRow.rowState & DataRow.ROW_ADDED) != 0)
					{
						rowState = BatchUpdateResultSet.INSERT_ROW;
					}
					else if ((dataRow.rowState & DataRow.ROW_MODIFIED) != 0)
					{
						rowState = BatchUpdateResultSet.UPDATE_ROW;
					}
					if (dataRow.masterRow != null)
					{
						if (rowState == BatchUpdateResultSet.UPDATE_ROW && copyMaster)
						{
							// For an update with a master row and copyMaster set, the master's
							// values go in first as a NORMAL_ROW so the original row precedes its
							// update; this call's result does not affect success.
							addDataRow(dataRow.masterRow, BatchUpdateResultSet.NORMAL_ROW, copyOriginal, dataRow.columnStates, addSearchableColumnsOnly);
						}
						else if (rowState == BatchUpdateResultSet.DELETE_ROW)
						{
							// A delete uses the master row's values and, from here on, its
							// columnStates as well.
							dataRow = dataRow.masterRow;
						}
					}
					if (!addDataRow(dataRow, rowState, copyOriginal, dataRow.columnStates, addSearchableColumnsOnly))
					{
						success = false;
					}
				}
			}
		}
		return success;
	}
	//======----------------------------------------------------------------------------------
	protected String toStringAppendDataRowInfo(DataRow dataRow)
	{
		// Adds nothing to the inherited text.
		String str = super.toStringAppendDataRowInfo(dataRow);
		return str;
	}
}
