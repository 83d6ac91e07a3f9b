package zalroto.powerj.db.java_sql;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.StringTokenizer;

import zalroto.powerj.db.ConstantDataValue;
import zalroto.powerj.db.DataColumn;
import zalroto.powerj.db.DataConversionException;
import zalroto.powerj.db.DataRow;
import zalroto.powerj.db.DataRowCache;
import zalroto.powerj.db.DataSourceBase;
import zalroto.powerj.db.DataValue;
import zalroto.powerj.db.Expression;
import zalroto.powerj.db.SimpleRowCache;
import zalroto.powerj.db.SortInfo;
import zalroto.powerj.util.ExtendedCompareRoutine;
import zalroto.powerj.util.HeapSortableVector;

/**
 * A row cache that is also a java.sql.ResultSet. All rows of the result set it is given are read
 * at once, a driver result set by SQL type or another ExtendedResultSet by its rows, shared or
 * copied. A Query keeps two: the read only cache filled from the driver, and the primary cache
 * filled from it and sharing its rows.
 * <P>
 * Rows are edited in a buffer, a copy of the current row whose master row holds the values as
 * read; update() puts the buffer into the cache, after handing it to the update row cache given.
 * While a proxy is set, event masks and events go to the proxy, and its sort, filter and default
 * values are used; exceptions go to the exception proxy, else to the proxy.
 */
public class ExtendedResultSet extends zalroto.powerj.db.ExtendedResultSet implements ResultSet, UnsupportedResultSet
{
	static final long serialVersionUID = 5167292039406183371L;

	protected ExtendedResultSetMetaData _resultSetMetaData = null;
	protected HeapSortableVector _rowList = new HeapSortableVector(100, 0);
	/** 1-based current row: 0 before the first row, row count + 1 after the last */
	protected int _row = 0;
	/** the row being edited (edit mode 1) or added (edit mode 2) */
	protected DataRow _editBuffer = null;
	/**
	 * Transient, so a deserialized cache comes back with no proxy or exception proxy and handles
	 * its own events.
	 */
	protected transient DataSourceBase _proxy = null;
	protected transient DataSourceBase _exceptionProxy = null;
	protected DataRowCache _filterCache = null;
	protected SQLWarning _warning = null;
	protected boolean _wasNull = false;

	//======----------------------------------------------------------------------------------
	public ExtendedResultSet()
	{
	}
	//======----------------------------------------------------------------------------------
	/**
	 * An empty, opened cache with the given columns.
	 */
	public ExtendedResultSet(ResultSetMetaData resultSetMetaData) throws SQLException
	{
		// Opened with no rows, so add() works on it at once.
		_resultSetMetaData = convertMetaData(resultSetMetaData);
		_isOpened = true;
	}
	//======----------------------------------------------------------------------------------
	public ExtendedResultSet(ResultSet resultSet) throws SQLException
	{
		setResultSetObject(resultSet);
	}
	//======----------------------------------------------------------------------------------
	// Filling
	//======----------------------------------------------------------------------------------
	/**
	 * Every meta data object taken in goes through here.
	 */
	protected ExtendedResultSetMetaData convertMetaData(ResultSetMetaData resultSetMetaData)
	{
		// Trace and meta data flags are read here, at conversion; changing them later does not
		// touch meta data already taken.
		return new ExtendedResultSetMetaData(resultSetMetaData, getTraceToLog(), getMetaDataFlags());
	}
	//======----------------------------------------------------------------------------------
	public void setMetaData(ExtendedResultSetMetaData metaData)
	{
		// Even an ExtendedResultSetMetaData is wrapped anew, so this cache's trace and flags apply
		// to it.
		_resultSetMetaData = convertMetaData(metaData);
		_isOpened = true;
	}
	//======----------------------------------------------------------------------------------
	public ResultSetMetaData getMetaData()
	{
		return _resultSetMetaData;
	}
	//======----------------------------------------------------------------------------------
	/**
	 * Replaces the rows by those of the given result set, read from its current row on; null
	 * closes the cache. A refill of an opened cache keeps its (adjusted) meta data, its proxy and
	 * its filter cache. The cursor is left before the first row.
	 */
	public void setResultSetObject(ResultSet resultSet) throws SQLException
	{
		// Edit state and rows are cleared first, so a null result set, or a failure reading one,
		// leaves an empty cache before its first row.
		_editMode = 0;
		_editBuffer = null;
		_rowList.removeAllElements();
		_row = 0;
		_warning = null;
		if (resultSet == null)
		{
			_isOpened = false;
			_resultSetMetaData = null;
			return;
		}
		ResultSetMetaData meta = resultSet.getMetaData();
		// Kept on refill only when the column count matches, so its settings survive: a 5-column
		// cache refilled with 5 columns keeps it, with 6 takes it anew.
		if (!_isOpened || _resultSetMetaData == null || _resultSetMetaData.getColumnCount() != meta.getColumnCount())
			_resultSetMetaData = convertMetaData(meta);
		if (resultSet instanceof ExtendedResultSet)
		{
			// Rows of another cache are shared or copied, and its cursor is left where it is.
			ExtendedResultSet source = (ExtendedResultSet)resultSet;
			// Reading starts at index source._row, the row after the source's current one, as
			// next() would: on row 3 it gives rows 4 on, before the first row all, after the last
			// none.
			for (int i = Math.max(source._row, 0); i < source._rowList.size(); i++)
			{
				DataRow row = (DataRow)source._rowList.elementAt(i);
				// Shared rows are the same objects in both caches; a copied row is owned by this
				// cache.
				if (!getShareDataRows())
					row = copyRow(row);
				_rowList.addElement(row);
			}
			_warning = source._warning;
		}
		else
		{
			// A result set with fewer columns than the meta data (a change set read from a plain
			// result set gets a flags column) leaves the remaining values NULL.
			int count = _resultSetMetaData.getColumnCount();
			int available = meta.getColumnCount();
			while (resultSet.next())
			{
				DataRow row = new DataRow(this, count);
				for (int i = 1; i <= count; i++)
				{
					int type = _resultSetMetaData.getColumnType(i);
					// With 4 columns in the meta data and 3 in the driver's result, column 4 of
					// every row is NULL of its type.
					row.columnValues[i - 1] = i <= available ? readValue(resultSet, i, type) : createNullDataValue(type);
					row.columnStates[i - 1] = DataRow.COLUMN_FETCHED;
				}
				_rowList.addElement(row);
			}
			// Read after the last row, so warnings raised while fetching are included.
			_warning = resultSet.getWarnings();
		}
		_isOpened = true;
		// dataOpen goes out only once the rows are in and the cache is opened, so targets see the
		// full cache.
		sendDataOpen();
	}
	//======----------------------------------------------------------------------------------
	/**
	 * Reads one column of the driver's current row by its SQL type; NULL gives a NULL value of
	 * that type, never a Java null.
	 */
	protected ConstantDataValue readValue(ResultSet resultSet, int i, int type) throws SQLException
	{
		DataValue value = createDataValue(type);
		switch (type)
		{
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			{
				String s = resultSet.getString(i);
				// The encoder runs before trimming, so the trim sees the converted text.
				if (s != null && _encoder != null)
					s = _encoder.ConvertBytesToChars(s);
				if (s != null && _trimOnRetrieve)
					s = s.trim();
				value.setString(s);
				break;
			}
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				value.setBytes(resultSet.getBytes(i), false);
				break;
			case Types.BIT:
			case Types.BOOLEAN:
				value.setBoolean(resultSet.getBoolean(i));
				break;
			case Types.TINYINT:
				value.setByte(resultSet.getByte(i));
				break;
			case Types.SMALLINT:
				value.setShort(resultSet.getShort(i));
				break;
			case Types.INTEGER:
				value.setInt(resultSet.getInt(i));
				break;
			case Types.BIGINT:
				value.setLong(resultSet.getLong(i));
				break;
			case Types.REAL:
				value.setFloat(resultSet.getFloat(i));
				break;
			// JDBC FLOAT is double precision, so it is read like DOUBLE; REAL is the
			// single-precision type.
			case Types.FLOAT:
			case Types.DOUBLE:
				value.setDouble(resultSet.getDouble(i));
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				value.setBigDecimal(resultSet.getBigDecimal(i));
				break;
			case Types.DATE:
				value.setDate(resultSet.getDate(i));
				break;
			case Types.TIME:
				value.setTime(resultSet.getTime(i));
				break;
			case Types.TIMESTAMP:
				value.setTimestamp(resultSet.getTimestamp(i));
				break;
			default:
				value.setObject(resultSet.getObject(i));
				break;
		}
		// Primitive getters give 0 or false for NULL, so wasNull, asked after the getter, is what
		// turns the value into NULL of the column type.
		if (resultSet.wasNull())
			value.setNull(type);
		return value;
	}
	//======----------------------------------------------------------------------------------
	protected DataRow copyRow(DataRow row)
	{
		DataRow copy = (DataRow)row.clone();
		copy.rowOwner = this;
		copy.rowState = row.rowState;
		return copy;
	}
	//======----------------------------------------------------------------------------------
	/**
	 * Returns an independent, opened cache holding all rows, before its first row.
	 * @param copyRows true to copy the rows, false to share them
	 */
	public zalroto.powerj.db.ExtendedResultSet createCopy(boolean copyRows)
	{
		ExtendedResultSet copy = new ExtendedResultSet();
		// Settings are copied before setMetaData, because converting meta data reads the trace and
		// meta data flags.
		copy.setTraceToLog(getTraceToLog());
		copy.setDataValueFactory(getDataValueFactory());
		copy.setMetaDataFlags(getMetaDataFlags());
		if (_resultSetMetaData != null)
			copy.setMetaData(_resultSetMetaData);
		for (int i = 0; i < _rowList.size(); i++)
		{
			DataRow row = (DataRow)_rowList.elementAt(i);
			// copy.copyRow makes the copy, not this cache, the owner of copied rows.
			copy._rowList.addElement(copyRows ? copy.copyRow(row) : row);
		}
		copy._warning = _warning;
		// No dataOpen is sent and no proxy is set; the copy starts before its first row.
		copy._isOpened = true;
		return copy;
	}
	//======----------------------------------------------------------------------------------
	/**
	 * Every row is read when the cache is filled, so nothing is left to detach.
	 */
	public boolean detach(boolean detachRows)
	{
		return isOpened();
	}
	//======----------------------------------------------------------------------------------
	public void close()
	{
		// Closing twice sends dataClose only once.
		if (!_isOpened)
			return;
		_editMode = 0;
		_editBuffer = null;
		sendDataClose();
		// Cleared after dataClose, so targets handling the close still see an opened cache with
		// its rows.
		_isOpened = false;
		_rowList.removeAllElements();
		_row = 0;
	}
	//======----------------------------------------------------------------------------------
	// Proxies
	//======----------------------------------------------------------------------------------
	/**
	 * Setting a proxy on an opened cache sends its targets dataOpen and dataAvailable.
	 */
	public void setProxy(DataSourceBase proxy)
	{
		_proxy = proxy;
		if (proxy != null && isOpened())
		{
			sendDataOpen();
			// Context 1, as after a move; the contexts used in this class (1 move, 2 update, 3
			// delete, 4 add, 5 added row saved, 7 add cancelled) line up with the reason codes on
			// DataTargetEvent.
			sendDataAvailable(_row, 1, 0, false);
		}
	}
	//======----------------------------------------------------------------------------------
	public void setExceptionProxy(DataSourceBase proxy)
	{
		_exceptionProxy = proxy;
	}
	//======----------------------------------------------------------------------------------
	/**
	 * Rows taken out by refilter() go to this cache.
	 */
	public void setFilterCache(DataRowCache filterCache)
	{
		_filterCache = filterCache;
	}
	//======----------------------------------------------------------------------------------
	/** the proxy, or this cache: where sort, filter and default values are kept */
	protected DataSourceBase source()
	{
		return _proxy != null ? _proxy : this;
	}
	//======----------------------------------------------------------------------------------
	public Throwable triggerExceptionThrown(Throwable t, String routine)
	{
		// The exception proxy comes first, then the proxy; whatever Throwable the handler returns
		// is passed back.
		DataSourceBase proxy = _exceptionProxy != null ? _exceptionProxy : _proxy;
		if (proxy != null)
			return proxy.triggerExceptionThrown(t, routine);
		return super.triggerExceptionThrown(t, routine);
	}
	//======----------------------------------------------------------------------------------
	public int getEventMask()
	{
		// With a proxy set, its mask is read and changed instead of this cache's own.
		return _proxy != null ? _proxy.getEventMask() : super.getEventMask();
	}

	public int swapEventMask(int newMask)
	{
		return _proxy != null ? _proxy.swapEventMask(newMask) : super.swapEventMask(newMask);
	}

	public int swapEventMask(boolean enableCursorEvents, boolean enableTargetEvents)
	{
		return _proxy != null ? _proxy.swapEventMask(enableCursorEvents, enableTargetEvents) : super.swapEventMask(enableCursorEvents, enableTargetEvents);
	}

	/**
	 * Each send goes to the proxy when one is set, so the proxy's targets hear this cache's events
	 * and its listeners answer vetoes, filters and comparisons.
	 */
	public void sendDataAvailable(int start, int context, int position, boolean neededImmediately)
	{
		if (_proxy != null)
			_proxy.sendDataAvailable(start, context, position, neededImmediately);
		else
			super.sendDataAvailable(start, context, position, neededImmediately);
	}

	public void sendDataOpen()
	{
		if (_proxy != null)
			_proxy.sendDataOpen();
		else
			super.sendDataOpen();
	}

	public void sendDataClose()
	{
		if (_proxy != null)
			_proxy.sendDataClose();
		else
			super.sendDataClose();
	}

	public void sendDataRequest(int context)
	{
		if (_proxy != null)
			_proxy.sendDataRequest(context);
		else
			super.sendDataRequest(context);
	}

	public boolean sendCursorUpdating(int currentRow)
	{
		return _proxy != null ? _proxy.sendCursorUpdating(currentRow) : super.sendCursorUpdating(currentRow);
	}

	public void sendCursorUpdated(int row, boolean filtered)
	{
		if (_proxy != null)
			_proxy.sendCursorUpdated(row, filtered);
		else
			super.sendCursorUpdated(row, filtered);
	}

	public boolean sendCursorMoving(int currentRow)
	{
		return _proxy != null ? _proxy.sendCursorMoving(currentRow) : super.sendCursorMoving(currentRow);
	}

	public void sendCursorMoved(int row, boolean filtered)
	{
		if (_proxy != null)
			_proxy.sendCursorMoved(row, filtered);
		else
			super.sendCursorMoved(row, filtered);
	}

	public boolean sendFilterRowFetched(DataRow row, boolean filtered, int rowNumber, Object obj)
	{
		return _proxy != null ? _proxy.sendFilterRowFetched(row, filtered, rowNumber, obj) : super.sendFilterRowFetched(row, filtered, rowNumber, obj);
	}

	public int sendRowComparisonPerformed(DataRow r1, DataRow r2, int comparisonResult, int numberOfColumns, Object obj)
	{
		return _proxy != null ? _proxy.sendRowComparisonPerformed(r1, r2, comparisonResult, numberOfColumns, obj) : super.sendRowComparisonPerformed(r1, r2, comparisonResult, numberOfColumns, obj);
	}
	//======----------------------------------------------------------------------------------
	// Cursor
	//======----------------------------------------------------------------------------------
	/**
	 * Moves to a row, 1-based; a negative position counts from the end (-1 is the last row), 0 is
	 * before the first row and anything past the end is after the last. A pending edit is saved
	 * first. Listeners may refuse the move. A forward only cache does not go back.
	 *
	 * @return true if the cursor is on a row
	 */
	protected boolean moveTo(int position, boolean relative) throws SQLException
	{
		// If the pending edit cannot be saved, the cursor stays where it is.
		if (_editMode != 0 && !saveEdit())
			return false;
		// With 5 rows: absolute(-1) gives 5, absolute(-6) gives 0, before the first row, and
		// relative(3) from row 4 gives 7, clamped to 6, after the last.
		int count = _rowList.size();
		if (relative)
			position += _row;
		else if (position < 0)
			position += count + 1;
		if (position < 0)
			position = 0;
		else if (position > count)
			position = count + 1;
		// Checked after clamping and before any listener is asked: on row 3, absolute(3) and
		// next() pass, previous() throws.
		if (_forwardOnly && position < _row)
			throw new DataSourceException("the result set is forward only");
		// Listeners get the old row; a veto returns false with no events and the cursor unmoved.
		if (!sendCursorMoving(_row))
			return false;
		_row = position;
		// Sent even when the position did not change.
		sendCursorMoved(_row, true);
		sendDataAvailable(_row, 1, 0, false);
		// False both when the move happened but left the cursor off the rows, and when it was
		// vetoed or an edit could not be saved.
		return _row >= 1 && _row <= count;
	}

	public boolean absolute(int row) throws SQLException { return moveTo(row, false); }
	public boolean relative(int rows) throws SQLException { return moveTo(rows, true); }
	public boolean first() throws SQLException { return moveTo(1, false); }
	public boolean last() throws SQLException { return moveTo(-1, false); }
	public boolean next() throws SQLException { return moveTo(1, true); }
	public boolean previous() throws SQLException { return moveTo(-1, true); }
	public void after() throws SQLException { moveTo(Integer.MAX_VALUE, false); }
	public void before() throws SQLException { moveTo(0, false); }
	public void afterLast() throws SQLException { after(); }
	public void beforeFirst() throws SQLException { before(); }

	public int getRow() { return _row; }
	public int getRowCount() { return _rowList.size(); }
	public boolean isBefore() { return _row < 1; }
	public boolean isAfter() { return _row > _rowList.size(); }
	public boolean isFirst() { return _row == 1 && _rowList.size() > 0; }
	/**
	 * The _row > 0 test keeps an empty cache (row 0, count 0) from being on its last row.
	 */
	public boolean isLast() { return _row > 0 && _row == _rowList.size(); }
	/**
	 * Needs rows, so on an empty cache isBefore() is true but isBeforeFirst() is false.
	 */
	public boolean isBeforeFirst() { return _row < 1 && _rowList.size() > 0; }
	public boolean isAfterLast() { return _row > _rowList.size() && _rowList.size() > 0; }
	//======----------------------------------------------------------------------------------
	// Columns
	//======----------------------------------------------------------------------------------
	public int getColumnCount()
	{
		try
		{
			return _resultSetMetaData != null ? _resultSetMetaData.getColumnCount() : 0;
		}
		catch (SQLException e)
		{
			return 0;
		}
	}
	//======----------------------------------------------------------------------------------
	public DataColumn getColumn(int i)
	{
		try
		{
			return _resultSetMetaData != null ? _resultSetMetaData.getColumn(i) : null;
		}
		catch (SQLException e)
		{
			return null;
		}
	}
	//======----------------------------------------------------------------------------------
	public int findColumn(String name) throws SQLException
	{
		int column = findColumn(name, source().getUseExtendedNames());
		if (column == 0)
			throw new DataSourceException("column name " + name + " not found");
		return column;
	}
	//======----------------------------------------------------------------------------------
	/**
	 * Finds a column by name, then by label, ignoring case. With extended names a number is a
	 * column position, and table.column, schema.table.column and catalog.schema.table.column are
	 * matched as well.
	 * @return the column, or 0 if there is none
	 */
	protected int findColumn(String name, boolean extendedNames)
	{
		int count = getColumnCount();
		if (name == null)
			return 0;
		// Surrounding spaces are ignored: " id " finds id.
		name = name.trim();
		if (extendedNames)
		{
			try
			{
				// With extended names "2" means column 2 even if another column is named "2"; a
				// number out of range falls through to name matching.
				int column = Integer.parseInt(name);
				if (column >= 1 && column <= count)
					return column;
			}
			catch (NumberFormatException e)
			{
			}
		}
		// Every name is tried before any label, so a name match on a late column wins over a label
		// match on an early one.
		for (int column = 1; column <= count; column++)
			if (name.equalsIgnoreCase(getColumn(column).getColumnName()))
				return column;
		for (int column = 1; column <= count; column++)
			if (name.equalsIgnoreCase(getColumn(column).getColumnLabel()))
				return column;
		if (extendedNames)
		{
			for (int column = 1; column <= count; column++)
			{
				DataColumn c = getColumn(column);
				// For catalog db, schema hr, table emp and column id, the forms matched are
				// emp.id, hr.emp.id and db.hr.emp.id.
				String qualified = c.getTableName() + "." + c.getColumnName();
				if (name.equalsIgnoreCase(qualified))
					return column;
				qualified = c.getSchemaName() + "." + qualified;
				if (name.equalsIgnoreCase(qualified))
					return column;
				if (name.equalsIgnoreCase(c.getCatalogName() + "." + qualified))
					return column;
			}
		}
		return 0;
	}
	//======----------------------------------------------------------------------------------
	public int[] findColumns(String names) throws SQLException
	{
		return findColumns(names, source().getUseExtendedNames());
	}
	//======----------------------------------------------------------------------------------
	/**
	 * Finds the columns of a list separated by commas, semicolons, tabs or line ends; "*" stands
	 * for all columns. Unknown names give 0.
	 * @return the columns, or null for an empty list
	 */
	public int[] findColumns(String names, boolean extendedNames)
	{
		if (names == null)
			return null;
		int[] result = null;
		if (names.trim().equals("*"))
		{
			result = new int[getColumnCount()];
			for (int i = 0; i < result.length; i++)
				result[i] = i + 1;
			return result;
		}
		// Spaces do not separate names, so "a b" is one name; findColumn trims each token.
		StringTokenizer tokens = new StringTokenizer(names, ";,\r\n\t", false);
		// Only separators, such as ",;", give null; "id,name;x" gives {1, 2, 0} when x is unknown.
		if (tokens.countTokens() > 0)
		{
			result = new int[tokens.countTokens()];
			for (int i = 0; i < result.length; i++)
				result[i] = findColumn(tokens.nextToken(), extendedNames);
		}
		return result;
	}
	//======----------------------------------------------------------------------------------
	// Values
	//======----------------------------------------------------------------------------------
	/** the edit buffer while editing, else the current row, or null off the rows */
	protected DataRow currentRow()
	{
		// getDataRow is 0-based and gives null outside the rows, so before the first or after the
		// last row this is null.
		return _editMode != 0 ? _editBuffer : getDataRow(_row - 1);
	}
	//======----------------------------------------------------------------------------------
	public ConstantDataValue getValue(int i)
	{
		DataRow row = currentRow();
		// Bad rows and indexes give null here; the java.sql getters throw instead.
		if (row == null || row.columnValues == null || i < 1 || i > row.columnValues.length)
			return null;
		return row.columnValues[i - 1];
	}
	//======----------------------------------------------------------------------------------
	public String getStringValue(int i)
	{
		ConstantDataValue value = getValue(i);
		return value != null ? value.getStringNoThrow() : null;
	}
	//======----------------------------------------------------------------------------------
	public void setValue(int i, ConstantDataValue value)
	{
		setValue(i, value, false);
	}
	//======----------------------------------------------------------------------------------
	/**
	 * Sets a value of the current row, entering edit mode when auto edit is on. The value is
	 * converted to the column type when convert on set is on; a failed conversion is refused
	 * when fail on conversion error is on, else the value is kept as it is. With map empty
	 * strings to null, an empty string becomes NULL.
	 *
	 * @param notifyTargets true to send the targets dataAvailable for the changed row
	 * @return true if the value was set
	 */
	public boolean setValue(int i, ConstantDataValue value, boolean notifyTargets)
	{
		// Outside edit mode auto edit starts one; with auto edit off, no current row or a read
		// only cache the value is refused.
		if (_editMode == 0 && (!isAutoEdit() || !edit()))
			return false;
		DataColumn column = getColumn(i);
		if (column == null)
			return false;
		int type = column.getColumnType();
		// A null value, and with the mapping on an empty string, becomes NULL of the column's
		// type: "" set into an INTEGER column is stored as INTEGER NULL.
		if (value == null || (_mapEmptyStringsToNull && isStringType(value.getType()) && "".equals(value.getStringNoThrow())))
			value = createNullDataValue(type);
		else if (_convertOnSet && value.getType() != type)
		{
			try
			{
				// Converted only when the types differ, at the column's scale.
				value = ConstantSQLValue.convert(value, type, column.getScale());
			}
			catch (Exception e)
			{
				// With the flag off the unconverted value is stored, so the buffer may hold a
				// value whose type is not its column's.
				if (_failOnConversionError)
				{
					triggerExceptionThrown(e, "setValue");
					return false;
				}
			}
		}
		_editBuffer.columnValues[i - 1] = value;
		_editBuffer.columnStates[i - 1] |= DataRow.COLUMN_MODIFIED;
		// An added row keeps only its added flag and is never also marked modified.
		if ((_editBuffer.rowState & DataRow.ROW_ADDED) == 0)
			_editBuffer.rowState |= DataRow.ROW_MODIFIED;
		if (notifyTargets)
			sendDataAvailable(_row, 2, 1, false);
		return true;
	}
	//======----------------------------------------------------------------------------------
	private static boolean isStringType(int type)
	{
		return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR;
	}
	//======----------------------------------------------------------------------------------
	public void setStringValue(int i, String s)
	{
		setValue(i, s);
	}
	//======----------------------------------------------------------------------------------
	public boolean setStringValue(int i, String s, boolean notifyTargets)
	{
		return setValue(i, s, notifyTargets);
	}
	//======----------------------------------------------------------------------------------
	public boolean getRowChanged()
	{
		DataRow row = currentRow();
		// An added row counts as changed.
		return row != null && (row.rowState & (DataRow.ROW_MODIFIED | DataRow.ROW_ADDED)) != 0;
	}

	public void setRowChanged(boolean changed)
	{
		// Only marking as changed enters edit mode; clearing works on whatever row is current.
		if (changed && _editMode == 0 && (!isAutoEdit() || !edit()))
			return;
		DataRow row = currentRow();
		if (row != null)
			row.rowState = changed ? row.rowState | DataRow.ROW_MODIFIED : row.rowState & ~DataRow.ROW_MODIFIED;
	}

	public boolean getColumnChanged(int i)
	{
		DataRow row = currentRow();
		return row != null && i >= 1 && i <= row.columnStates.length && (row.columnStates[i - 1] & DataRow.COLUMN_MODIFIED) != 0;
	}

	public void setColumnChanged(int i, boolean changed)
	{
		DataRow row = currentRow();
		if (row != null && i >= 1 && i <= row.columnStates.length)
			row.columnStates[i - 1] = changed ? row.columnStates[i - 1] | DataRow.COLUMN_MODIFIED : row.columnStates[i - 1] & ~DataRow.COLUMN_MODIFIED;
	}
	//======----------------------------------------------------------------------------------
	public DataValue createDataValue()
	{
		// The meta factory comes first, then a new instance of the value class, then a plain
		// SQLValue.
		if (_metaFactory != null)
			return _metaFactory.createDataValue();
		if (_dataValueFactory != null)
		{
			try
			{
				// A value class that cannot be instantiated falls back to SQLValue without any
				// report.
				return (DataValue)_dataValueFactory.newInstance();
			}
			catch (Exception e)
			{
			}
		}
		return new SQLValue();
	}

	public DataValue createDataValue(int type)
	{
		// The type reaches only the meta factory; the other paths ignore it.
		if (_metaFactory != null)
			return _metaFactory.createDataValue(type);
		return createDataValue();
	}

	public ConstantDataValue createNullDataValue(int type)
	{
		if (_metaFactory != null)
			return _metaFactory.createNullDataValue(type);
		if (_dataValueFactory != null)
		{
			// With a value class the NULL is a fresh changeable value; otherwise ConstantSQLValue
			// supplies one for the type.
			DataValue value = createDataValue();
			value.setNull(type);
			return value;
		}
		return ConstantSQLValue.getNullValue(type);
	}
	//======----------------------------------------------------------------------------------
	// Editing
	//======----------------------------------------------------------------------------------
	public int getEditMode()
	{
		return _editMode;
	}
	//======----------------------------------------------------------------------------------
	/**
	 * Starts editing the current row in a copy of it. The copy's master row holds the values as
	 * read; a row already changed or added keeps its own master row.
	 */
	public boolean edit()
	{
		// Already editing: the existing buffer is kept, not copied again.
		if (_editMode != 0)
			return true;
		DataRow row = getDataRow(_row - 1);
		if (row == null || isReadOnly())
			return false;
		// Edits go into the copy, so cancelling only drops it and the stored row is untouched.
		DataRow buffer = copyRow(row);
		// Only an unchanged row becomes the master, so after several edits the master still holds
		// the values as read, not an earlier edit.
		if ((row.rowState & (DataRow.ROW_MODIFIED | DataRow.ROW_ADDED)) == 0)
			buffer.masterRow = row;
		_editBuffer = buffer;
		_editMode = 1;
		return true;
	}
	//======----------------------------------------------------------------------------------
	/**
	 * Starts a new row with the default values, or NULL. A pending edit is saved first, or
	 * cancelled.
	 */
	public boolean add(boolean savePending)
	{
		if (_editMode != 0)
		{
			// With savePending false the pending edit or add is discarded; if saving fails, no row
			// is started.
			if (!savePending)
				cancelAddOrEdit();
			else if (!saveEdit())
				return false;
		}
		// Checked after the pending edit is handled, so that edit is saved or dropped even when no
		// row can be added.
		if (!isOpened() || isReadOnly())
			return false;
		int count = getColumnCount();
		DataRow buffer = new DataRow(this, count);
		buffer.rowState = DataRow.ROW_ADDED;
		for (int i = 1; i <= count; i++)
		{
			// Defaults come from the proxy; a column given a default is marked modified, one left
			// NULL is not.
			ConstantDataValue value = source().getDefaultValue(i);
			if (value != null)
				buffer.columnStates[i - 1] = DataRow.COLUMN_MODIFIED;
			else
				value = createNullDataValue(getColumn(i).getColumnType());
			buffer.columnValues[i - 1] = value;
		}
		_editBuffer = buffer;
		_editMode = 2;
		// Context 4 from start 0; the cursor stays where it was until update() appends the row.
		sendDataAvailable(0, 4, 1, false);
		return true;
	}
	//======----------------------------------------------------------------------------------
	public boolean isAddRow(DataRow row)
	{
		return _editMode == 2 && row != null && row == _editBuffer;
	}
	//======----------------------------------------------------------------------------------
	public void cancelAddOrEdit()
	{
		if (_editMode == 0)
			return;
		// Kept so the event tells a cancelled add (7) from a cancelled edit (1).
		int mode = _editMode;
		// Cleared before the event, so targets read the stored row, not the dropped buffer.
		_editMode = 0;
		_editBuffer = null;
		sendDataAvailable(_row, mode == 2 ? 7 : 1, 0, false);
	}
	//======----------------------------------------------------------------------------------
	/** saves a pending edit through the proxy, which passes on its update row cache */
	protected boolean saveEdit()
	{
		if (_editMode == 0)
			return true;
		try
		{
			// Any exception is reported and gives false, leaving edit mode on.
			return _proxy != null ? _proxy.update() : update();
		}
		catch (Exception e)
		{
			triggerExceptionThrown(e, "update");
			return false;
		}
	}
	//======----------------------------------------------------------------------------------
	public boolean update() throws Exception
	{
		return update(null);
	}
	//======----------------------------------------------------------------------------------
	/**
	 * Saves the edit buffer. An unchanged buffer just ends edit mode. Otherwise listeners may
	 * refuse, and the buffer goes to the given update cache (which in immediate update mode writes
	 * it to the database); a row already there is replaced, so it is not queued twice. Then the
	 * buffer replaces the current row, or an added row is appended and becomes current. When the
	 * update cache refuses the row, edit mode stays.
	 */
	public boolean update(DataRowCache updated) throws Exception
	{
		if (_editMode == 0)
			return true;
		// Sent before the changed check, so changes targets make in answer are counted.
		sendDataRequest(_row);
		DataRow buffer = _editBuffer;
		boolean added = _editMode == 2;
		// An unchanged buffer calls no listeners or cache and sends no events.
		if ((buffer.rowState & (DataRow.ROW_MODIFIED | DataRow.ROW_ADDED)) == 0)
		{
			_editMode = 0;
			_editBuffer = null;
			return true;
		}
		// A veto leaves edit mode and the buffer as they are.
		if (!sendCursorUpdating(_row))
			return false;
		DataRow current = added ? null : getDataRow(_row - 1);
		if (updated != null)
		{
			boolean ok;
			// A row edited twice before saving is found by the first buffer, now the stored row,
			// and replaced by the second.
			if (current != null && updated.getDataRowIndex(current) >= 0)
				ok = updated.replaceDataRow(current, buffer);
			else
				ok = updated.addDataRow(buffer);
			if (!ok)
				return false;
		}
		// Cleared before the row is stored and events go out, so currentRow() then gives the
		// stored row.
		_editMode = 0;
		_editBuffer = null;
		if (added)
		{
			// Appended at the end whatever the sort or filter, and made current.
			_rowList.addElement(buffer);
			_row = _rowList.size();
		}
		else
		{
			int index = _rowList.indexOf(current);
			// A current row no longer in the list leaves the list unchanged.
			if (index >= 0)
				_rowList.setElementAt(buffer, index);
		}
		sendCursorUpdated(_row, true);
		// Context 5 for a saved new row, 2 for a saved edit.
		sendDataAvailable(_row, added ? 5 : 2, 1, false);
		return true;
	}
	//======----------------------------------------------------------------------------------
	public boolean delete() throws Exception
	{
		return delete(null, null);
	}
	//======----------------------------------------------------------------------------------
	/**
	 * Deletes the current row. A row being added is dropped, and so is an added row not yet
	 * written, without any statement. Otherwise the row leaves the update cache and goes to the
	 * delete cache (which in immediate update mode deletes it in the database); when that fails
	 * the row stays. The cursor stays on the same position, or on the new last row.
	 */
	public boolean delete(DataRowCache deleted, DataRowCache updated) throws Exception
	{
		if (_editMode == 2)
		{
			// A row being added is only cancelled: no listeners, no caches.
			cancelAddOrEdit();
			return true;
		}
		// A pending edit is discarded, not saved, before the delete.
		if (_editMode != 0)
			cancelAddOrEdit();
		DataRow row = getDataRow(_row - 1);
		if (row == null || isReadOnly())
			return false;
		if (!sendCursorUpdating(_row))
			return false;
		// Taken out of the update cache first, so a change not yet written is not written after
		// the delete.
		boolean queued = updated != null && updated.removeDataRow(row);
		// An added row was never written, so it skips the delete cache; if the delete cache
		// refuses, the row goes back to the update cache and stays.
		if ((row.rowState & DataRow.ROW_ADDED) == 0 && deleted != null && !deleted.addDataRow(row))
		{
			if (queued)
				updated.addDataRow(row);
			return false;
		}
		int oldRow = _row;
		_rowList.removeElement(row);
		// With 5 rows, deleting row 2 leaves the cursor on 2, now the former row 3; deleting row 5
		// moves it to 4; deleting the only row leaves 0.
		if (_row > _rowList.size())
			_row = _rowList.size();
		sendCursorUpdated(_row, true);
		// The deleted event names the old position, then a row is made available at the new one.
		sendDataAvailable(oldRow, 3, 1, false);
		sendDataAvailable(_row, 1, 0, false);
		return true;
	}
	//======----------------------------------------------------------------------------------
	// Sort and filter
	//======----------------------------------------------------------------------------------
	/**
	 * Sorts the rows by the sort of the proxy (or this cache), or by one column: options may then
	 * be a SortInfo, or a String starting with "D" for descending. Row comparison listeners may
	 * change each result. The cursor stays on its row.
	 */
	public boolean resort(int columnPos, Object options)
	{
		if (!isOpened() || !isSortingEnabled())
			return false;
		SortInfo[] sortInfo = source().getSortInfo();
		if (columnPos > 0)
		{
			// Cloned so setting the column does not change the caller's SortInfo.
			SortInfo info = options instanceof SortInfo ? (SortInfo)((SortInfo)options).clone() : new SortInfo();
			info.columnNumber = columnPos;
			// Case sensitive: "Desc" sorts descending, "desc" does not.
			if (options instanceof String && ((String)options).startsWith("D"))
				info.sortType = 1;
			// The single key is used for this sort only; the stored sort is not changed.
			sortInfo = new SortInfo[] { info };
		}
		if (sortInfo == null)
			return false;
		// Taken before sorting so the cursor can return to the same row.
		DataRow focus = getDataRow(_row - 1);
		sortRows(sortInfo);
		reposition(focus);
		return true;
	}
	//======----------------------------------------------------------------------------------
	protected void sortRows(SortInfo[] sortInfo)
	{
		_rowList.heapsort(new ExtendedCompareRoutine()
		{
			public int compare(Object a, Object b)
			{
				// The two-argument form passes no keys, so rows compare equal before listeners see
				// them.
				return compare(a, b, 0, null);
			}

			public int compare(Object a, Object b, int ctx, Object ctxData)
			{
				return compareRows((DataRow)a, (DataRow)b, (SortInfo[])ctxData);
			}
		}, 0, sortInfo);
	}
	//======----------------------------------------------------------------------------------
	protected int compareRows(DataRow r1, DataRow r2, SortInfo[] sortInfo)
	{
		int result = 0;
		// Keys are tried in order until one tells the rows apart.
		for (int i = 0; sortInfo != null && i < sortInfo.length && result == 0; i++)
		{
			int column = sortInfo[i].columnNumber;
			// A key whose column is out of range is skipped, such as column 0 from a name not
			// found.
			if (column < 1 || column > r1.columnValues.length || column > r2.columnValues.length)
				continue;
			ConstantDataValue v1 = r1.columnValues[column - 1];
			ConstantDataValue v2 = r2.columnValues[column - 1];
			boolean null1 = v1 == null || v1.isNull();
			boolean null2 = v2 == null || v2.isNull();
			// NULL sorts before any value
			if (null1 || null2)
				result = null1 == null2 ? 0 : (null1 ? -1 : 1);
			else if (sortInfo[i].sortAsStrings)
			{
				try
				{
					result = v1.compareToString(v2, sortInfo[i].ignoreCase, sortInfo[i].trimSpaces);
				}
				catch (DataConversionException e)
				{
					// Values that cannot be compared as strings tie on this key, leaving the next
					// key to decide.
					result = 0;
				}
			}
			else
				result = v1.compareToNoThrow(v2, 0);
			// The flip also applies to the NULL result, so NULL sorts last on a descending key.
			if (sortInfo[i].sortType != 0)
				result = -result;
		}
		// Listeners see the final result after all keys and flips, with the key count and the keys
		// as data; what comes back is the result.
		return sendRowComparisonPerformed(r1, r2, result, sortInfo != null ? sortInfo.length : 0, sortInfo);
	}
	//======----------------------------------------------------------------------------------
	/**
	 * Brings back the rows filtered out before and takes out, into the filter cache, every row
	 * the filter of the proxy (or this cache), an Expression given as options, or a column filter
	 * rejects; filter listeners may change each decision. Rows brought back return to their read
	 * order, that of the proxy's read only cache, then the sort, if there is one, is applied again.
	 * The cursor stays on its row, or goes to the first row.
	 */
	public boolean refilter(int columnPos, Object options)
	{
		if (!isOpened() || !isFilteringEnabled())
			return false;
		DataSourceBase source = source();
		// Created on first use and kept for later refilters.
		if (_filterCache == null)
			_filterCache = new SimpleRowCache(null);
		DataRow focus = getDataRow(_row - 1);
		// The read order is used only with a Query proxy and only when filtered rows come back;
		// otherwise the current order stands.
		DataRowCache read = source instanceof zalroto.powerj.db.Query && _filterCache.getDataRowCount() > 0 ? ((zalroto.powerj.db.Query)source).getReadOnlyRowCache() : null;
		// An identity map, so rows are matched as objects, not by equals.
		IdentityHashMap<Object, Integer> order = new IdentityHashMap<Object, Integer>();
		for (int i = 0; read != null && i < read.getDataRowCount(); i++)
			order.put(read.getDataRow(i), i);
		// Taken from the end so removing by index does not shift rows still to take; they go after
		// the rows now shown.
		for (int i = _filterCache.getDataRowCount(); i-- > 0;)
		{
			_rowList.addElement(_filterCache.getDataRow(i));
			_filterCache.removeDataRow(i);
		}
		// a changed row is found by its master row; rows not read (added) stay last
		if (read != null)
			_rowList.sort(Comparator.comparingInt(row -> order.getOrDefault(((DataRow)row).masterRow != null ? ((DataRow)row).masterRow : row, Integer.MAX_VALUE)));
		// An Expression in options takes the place of the installed filter.
		Expression filter = options instanceof Expression ? (Expression)options : (source.isFilterInstalled() ? source.getFilterExpression() : null);
		int count = getColumnCount();
		HeapSortableVector kept = new HeapSortableVector(_rowList.size() + 1, 0);
		for (int i = 0; i < _rowList.size(); i++)
		{
			DataRow row = (DataRow)_rowList.elementAt(i);
			boolean filtered = filter != null && !filter.evaluateNoThrow(row);
			// Column filters are tried only on a row the filter kept; any one that rejects takes
			// it out.
			for (int column = 1; !filtered && source.isColumnFilterInstalled() && column <= count; column++)
			{
				Expression columnFilter = source.getColumnFilterExpression(column);
				filtered = columnFilter != null && !columnFilter.evaluateNoThrow(row);
			}
			// The row number counts rows in the restored order, not those shown after filtering.
			if (sendFilterRowFetched(row, filtered, i + 1, options))
				_filterCache.addDataRow(row);
			else
				kept.addElement(row);
		}
		// The list is replaced, not changed in place, so an enumeration from getDataRows() taken
		// earlier keeps the old rows.
		_rowList = kept;
		// Sorted again because restoring rows changed the order; the stored sort applies, not a
		// single column from resort().
		if (source.getSortInfo() != null && isSortingEnabled())
			sortRows(source.getSortInfo());
		reposition(focus);
		return true;
	}
	//======----------------------------------------------------------------------------------
	/** reopens the targets after the rows were reordered, on the given row or the first one */
	protected void reposition(DataRow focus)
	{
		// Looked up before the reset; a row now filtered out gives -1.
		int index = focus != null ? _rowList.indexOf(focus) : -1;
		// Set to 0 before moving, so even a forward only cache can reach the focus row, and
		// targets reopen with the cursor before the first row.
		_row = 0;
		sendDataClose();
		sendDataOpen();
		try
		{
			// The focus row if still present, else the first row, else before the first row on an
			// empty cache; listeners may still refuse the move.
			moveTo(index >= 0 ? index + 1 : (_rowList.size() > 0 ? 1 : 0), false);
		}
		catch (SQLException e)
		{
			triggerExceptionThrown(e, "moveAbsolute");
		}
	}
	//======----------------------------------------------------------------------------------
	// Row cache
	//======----------------------------------------------------------------------------------
	public DataRowCache getPrimaryRowCache()
	{
		return this;
	}

	public int getDataRowCount()
	{
		return _rowList.size();
	}

	public DataRow getDataRow(int index)
	{
		return index >= 0 && index < _rowList.size() ? (DataRow)_rowList.elementAt(index) : null;
	}

	public int getDataRowIndex(DataRow row)
	{
		return _rowList.indexOf(row);
	}

	public Enumeration getDataRows()
	{
		return _rowList.elements();
	}

	/**
	 * Appends a row not yet held and leaves the cursor on it.
	 */
	public boolean addDataRow(DataRow row)
	{
		// A row already held is refused; no events are sent and the cursor moves to the new last
		// row.
		if (row == null || _rowList.indexOf(row) >= 0)
			return false;
		_rowList.addElement(row);
		_row = _rowList.size();
		return true;
	}

	public boolean insertDataRow(int index, DataRow row)
	{
		if (row == null || index < 0 || index > _rowList.size())
			return false;
		_rowList.insertElementAt(row, index);
		// Keeps the cursor on its row: on row 3 (index 2), inserting at index 1 or 2 makes it row
		// 4; at index 3 or later it stays 3.
		if (index < _row)
			_row++;
		return true;
	}

	public boolean removeDataRow(DataRow row)
	{
		return removeDataRow(_rowList.indexOf(row));
	}

	public boolean removeDataRow(int index)
	{
		if (index < 0 || index >= _rowList.size())
			return false;
		_rowList.removeElementAt(index);
		// Keeps the cursor on its row, or after the last: on row 3 of 5, removing index 0 makes it
		// 2 and removing index 2 leaves 3, now the next row; on row 6, after the last, it becomes
		// 5, still after the last.
		if (index < _row - 1 || _row > _rowList.size() + 1)
			_row--;
		return true;
	}

	public boolean replaceDataRow(DataRow row, DataRow replacement)
	{
		return replaceDataRow(_rowList.indexOf(row), replacement);
	}

	public boolean replaceDataRow(int index, DataRow row)
	{
		if (index < 0 || index >= _rowList.size())
			return false;
		// The cursor stays and no events are sent.
		_rowList.setElementAt(row, index);
		return true;
	}
	//======----------------------------------------------------------------------------------
	// Warnings
	//======----------------------------------------------------------------------------------
	public zalroto.powerj.db.DataSourceWarning getWarningObjects()
	{
		// A new wrapper around the same chain on every call.
		return _warning != null ? new DataSourceWarning(_warning) : null;
	}

	public void clearWarningObjects()
	{
		_warning = null;
	}

	public SQLWarning getWarnings()
	{
		return _warning;
	}

	public void clearWarnings()
	{
		_warning = null;
	}
	//======----------------------------------------------------------------------------------
	// java.sql.ResultSet: reading the current row
	//======----------------------------------------------------------------------------------
	/**
	 * Reads a value of the current row (the edit buffer while editing) as the given SQL type;
	 * NULL gives null.
	 */
	protected Object getColumnObject(int i, int type) throws SQLException
	{
		DataRow row = currentRow();
		if (row == null)
			throw new DataSourceException("no current row");
		// Unlike getValue, a bad row or column throws here.
		if (row.columnValues == null || i < 1 || i > row.columnValues.length)
			throw new DataSourceException("invalid column index");
		ConstantDataValue value = row.columnValues[i - 1];
		// Set on every read, so wasNull() answers for the last getter called.
		_wasNull = value == null || value.isNull();
		if (_wasNull)
			return null;
		try
		{
			switch (type)
			{
				case Types.VARCHAR:		return value.getString();
				case Types.BIT:			return Boolean.valueOf(value.getBoolean());
				case Types.TINYINT:		return Byte.valueOf(value.getByte());
				case Types.SMALLINT:	return Short.valueOf(value.getShort());
				case Types.INTEGER:		return Integer.valueOf(value.getInt());
				case Types.BIGINT:		return Long.valueOf(value.getLong());
				case Types.REAL:		return Float.valueOf(value.getFloat());
				case Types.DOUBLE:		return Double.valueOf(value.getDouble());
				case Types.NUMERIC:		return value.getBigDecimal();
				case Types.VARBINARY:	return value.getBytes();
				case Types.DATE:		return value.getDate();
				case Types.TIME:		return value.getTime();
				case Types.TIMESTAMP:	return value.getTimestamp();
				default:				return value.getObject();
			}
		}
		catch (DataConversionException e)
		{
			// Conversion failures reach the caller as SQLException, with the message kept.
			throw new DataSourceException(e.getMessage());
		}
	}

	private static Number number(Object value)
	{
		// NULL gives 0 from the numeric getters, as JDBC requires; wasNull() tells the two apart.
		return value != null ? (Number)value : Integer.valueOf(0);
	}

	public boolean wasNull() { return _wasNull; }
	public String getString(int i) throws SQLException { return (String)getColumnObject(i, Types.VARCHAR); }
	/**
	 * NULL gives false.
	 */
	public boolean getBoolean(int i) throws SQLException { return Boolean.TRUE.equals(getColumnObject(i, Types.BIT)); }
	public byte getByte(int i) throws SQLException { return number(getColumnObject(i, Types.TINYINT)).byteValue(); }
	public short getShort(int i) throws SQLException { return number(getColumnObject(i, Types.SMALLINT)).shortValue(); }
	public int getInt(int i) throws SQLException { return number(getColumnObject(i, Types.INTEGER)).intValue(); }
	public long getLong(int i) throws SQLException { return number(getColumnObject(i, Types.BIGINT)).longValue(); }
	public float getFloat(int i) throws SQLException { return number(getColumnObject(i, Types.REAL)).floatValue(); }
	public double getDouble(int i) throws SQLException { return number(getColumnObject(i, Types.DOUBLE)).doubleValue(); }
	public BigDecimal getBigDecimal(int i) throws SQLException { return (BigDecimal)getColumnObject(i, Types.NUMERIC); }
	public byte[] getBytes(int i) throws SQLException { return (byte[])getColumnObject(i, Types.VARBINARY); }
	public Date getDate(int i) throws SQLException { return (Date)getColumnObject(i, Types.DATE); }
	public Time getTime(int i) throws SQLException { return (Time)getColumnObject(i, Types.TIME); }
	public Timestamp getTimestamp(int i) throws SQLException { return (Timestamp)getColumnObject(i, Types.TIMESTAMP); }
	public Object getObject(int i) throws SQLException { return getColumnObject(i, Types.OTHER); }

	public BigDecimal getBigDecimal(int i, int scale) throws SQLException
	{
		BigDecimal value = getBigDecimal(i);
		// HALF_UP: 2.345 at scale 2 gives 2.35, and -2.345 gives -2.35.
		return value != null ? value.setScale(scale, java.math.RoundingMode.HALF_UP) : null;
	}

	public String getString(String name) throws SQLException { return getString(findColumn(name)); }
	public boolean getBoolean(String name) throws SQLException { return getBoolean(findColumn(name)); }
	public byte getByte(String name) throws SQLException { return getByte(findColumn(name)); }
	public short getShort(String name) throws SQLException { return getShort(findColumn(name)); }
	public int getInt(String name) throws SQLException { return getInt(findColumn(name)); }
	public long getLong(String name) throws SQLException { return getLong(findColumn(name)); }
	public float getFloat(String name) throws SQLException { return getFloat(findColumn(name)); }
	public double getDouble(String name) throws SQLException { return getDouble(findColumn(name)); }
	public BigDecimal getBigDecimal(String name) throws SQLException { return getBigDecimal(findColumn(name)); }
	public BigDecimal getBigDecimal(String name, int scale) throws SQLException { return getBigDecimal(findColumn(name), scale); }
	public byte[] getBytes(String name) throws SQLException { return getBytes(findColumn(name)); }
	public Date getDate(String name) throws SQLException { return getDate(findColumn(name)); }
	public Time getTime(String name) throws SQLException { return getTime(findColumn(name)); }
	public Timestamp getTimestamp(String name) throws SQLException { return getTimestamp(findColumn(name)); }
	public Object getObject(String name) throws SQLException { return getObject(findColumn(name)); }
	//======----------------------------------------------------------------------------------
	// java.sql.ResultSet: properties
	//======----------------------------------------------------------------------------------
	public String getCursorName() { return getName(); }
	public Statement getStatement() { return null; }
	public int getType() { return _forwardOnly ? TYPE_FORWARD_ONLY : TYPE_SCROLL_INSENSITIVE; }
	public int getConcurrency() { return CONCUR_READ_ONLY; }
	public int getFetchDirection() { return FETCH_FORWARD; }
	public int getFetchSize() { return 0; }
	public int getHoldability() { return HOLD_CURSORS_OVER_COMMIT; }
	public boolean isClosed() { return !isOpened(); }

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface != null && iface.isInstance(this))
			return iface.cast(this);
		throw new DataSourceException("not a wrapper for " + iface);
	}

	public boolean isWrapperFor(Class<?> iface)
	{
		return iface != null && iface.isInstance(this);
	}
	//======----------------------------------------------------------------------------------
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(getName());
		for (int i = 0; i < _rowList.size(); i++)
			buffer.append('\n').append(toStringAppendDataRowInfo((DataRow)_rowList.elementAt(i)));
		return buffer.toString();
	}
	//======----------------------------------------------------------------------------------
	/** the row state and the values of a row, for toString() */
	protected String toStringAppendDataRowInfo(DataRow dataRow)
	{
		StringBuffer buffer = new StringBuffer();
		// For row state 0x12 and values 1 and abc this gives "[12] 1 | abc"; a Java null value
		// prints as nothing.
		buffer.append('[').append(Integer.toHexString(dataRow.rowState)).append(']');
		for (int i = 0; dataRow.columnValues != null && i < dataRow.columnValues.length; i++)
			buffer.append(i == 0 ? " " : " | ").append(dataRow.columnValues[i] != null ? dataRow.columnValues[i].toString() : "");
		return buffer.toString();
	}
}
