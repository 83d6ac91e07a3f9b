package zalroto.powerj.db;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import zalroto.powerj.event.EventListenerVector;

/**
 * Presents a chosen, reordered subset of a DataSource's columns as its own columns and forwards
 * navigation and edits to that source. It also relays DataTarget events to its own listeners.
 */
abstract public class DataFormatter implements DataSource, DataTarget, Serializable 
{
	/**
	 * Keep this value fixed so streams written earlier still deserialize.
	 */
	static final long serialVersionUID = -3639839200063515744L;
	//= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =

	/** set of characters treated as separators in string lists of columns */
	public static final String		COLUMN_SEPARATORS = ";,\r\n\t";

	//- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/** list of columns to map (as specified by developer) */
	protected String				_columns = null;
	/** columns are mapped to data source when non-empty */
	protected boolean				_mapped;							// managed
	/** list of columns to use for formatting (as specified by developer) */
	protected String				_formatColumns = null;
	/** formatting columns are mapped to data source when non-empty */
	protected boolean				_formatMapped;						// managed
	/** indicate whether to map all columns even when no column list is set */
	protected boolean				_alwaysMap;							// managed
	
	/** DataColumn list (one for each DataColumn returned to end user) */
	protected Vector				_userColumnInfo = null;
	/** use extended column names when findColumn() is called */
	protected boolean				_useExtendedNames = true;

	/** source data source */
	protected transient DataSource	_source = null;
	/** column list (index / source) */
	protected transient int[] 		_indices = null;
	/** formatting flag for each element of _indices */
	protected transient boolean[] 	_formatStates = null;		// managed
	/** implementation of DataColumn for each element of _indices (used for extended mapping info) */
	protected transient DataColumn[]_columnInfo = null;
	/** indices have been computed */
	protected transient boolean 	_gotIndices;				// managed
	/** first index in _indices */
	protected transient int			_firstIndex = -1;			// managed
	/** map names to indices (used to support calling findColumn()) */
	protected transient Hashtable	_columnNames = null;

	/** list of registered DataTargetListener */
	protected transient EventListenerVector _targetList = new EventListenerVector();	// managed
	/** list of registered CursorListener */
	protected transient EventListenerVector _cursorList = new EventListenerVector();

	//= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =

	/**
	 * constructor - maps all columns of the (absent) data source
	 */
	protected DataFormatter()
	{
		this(null, null);
	}

	/**
	 * constructor - maps all columns of the data source and hooks up source and target
	 */
	protected DataFormatter(DataSource source, DataTarget target)
	{
		// initialize to use all columns from source
		setDataColumns("*");
		// Data columns are set first: _formatMapped is still false here, so setDataColumns("*")
		// takes its plain path.
		setFormattedColumns("*");
		setUseExtendedNames(true);
		// hook up
		if (target != null)	target.setDataSource(this);
		// The target is hooked up first, while this formatter has no source and isOpened() is
		// false. The source is attached afterwards.
		if (source != null) setDataSource(source);
	}

	//= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =

	/**
	 * return whether the current DataSource has gone beyond the last row 
	 * @see zalroto.powerj.db.DataSource#isAfter
	 * @return true when DataSource is positioned after last row or there is no DataSource, false otherwise
	 */
	public boolean isAfter()
	{
		// With no source, the cursor is reported as both before and after all rows.
		return ((_source != null) ? _source.isAfter() : true);
	}

	/**
	 * true if data source is to automatically set edit mode when entering an editable
	 * location; false if data source is to remain in navigational mode when an 
	 * editable column is made active.
	 * @return true when auto edit enabled, false when disabled.
	 * @see zalroto.powerj.db.DataSource#isAutoEdit
	 */
	public boolean isAutoEdit()
	{
		return ((_source != null) ? _source.isAutoEdit() : false);
	}

	/**
	 * enable/disable automatic edit mode when user enters editable location.
	 * @param enable true to enable auto edit of data source; false to disable
	 * @see zalroto.powerj.db.DataSource#setAutoEdit
	 */
	public void setAutoEdit(boolean enable)
	{
		if (_source != null)
			_source.setAutoEdit(enable);
	}

	/**
	 * return whether the current DataSource has gone before the first row 
	 * @see zalroto.powerj.db.DataSource#isBefore
	 * @return true when DataSource is positioned before first row or there is no DataSource, false otherwise
	 */
	public boolean isBefore()
	{
		return ((_source != null) ? _source.isBefore() : true);
	}

	/**
	 * return the DataColumn specified by column
	 * @param 	column	 index of data column (one-based)
	 * @return	a DataColumn object describing the column
	 * @see zalroto.powerj.db.DataColumn
	 * @see zalroto.powerj.db.DataFormatter#setColumn
	 */
	public DataColumn getColumn(int column)
	{
		DataColumn		result = null;
		int[]			indices = getIndices();
		
		// A position below 1 skips the local lookup but still goes to the source through
		// mapColumn, which gives -1 when columns are mapped.
		if (column < 1)
			result = null; 
		else if (indices != null && column <= indices.length)
		{
			// Within the mapped range, _columnInfo already merges user info, so _userColumnInfo is
			// read directly only beyond that range.
			if (_columnInfo != null && _columnInfo[column - 1] != null)
			{
				result = _columnInfo[column - 1];
			}
		}
		else if (_userColumnInfo != null && column <= _userColumnInfo.size())
		{
			result = (DataColumn)_userColumnInfo.elementAt(column - 1);
		}

		if (result == null && _source != null)
			result = _source.getColumn(mapColumn(column));
			
		return result;
	}

	/**
	 * replace column information. This will affect the reported info of column index,
	 * cannot assign a DataColumn value to a nonexistent index.
	 * @param 	index	 index of data column to replace (one-based)
	 * @param	column	description of new column
	 * @see zalroto.powerj.db.DataColumn
	 * @see zalroto.powerj.db.DataFormatter#getColumn
	 */
	public void setColumn(int index, DataColumn column)
	{
		if (_userColumnInfo == null)
			_userColumnInfo = new Vector();

		// Positions below 1 are ignored. After a change the indices are reset so _columnInfo is
		// rebuilt with the new info.
		if (index > 0)
		{
			if (_userColumnInfo.size() < index)
				_userColumnInfo.setSize(index);
			_userColumnInfo.setElementAt(column, (index - 1));
			resetIndices();
		}
	}

	/**
	 * return the number of columns mapped. Return 0 when not retrievable.
	 * @return Number of data columns reflected by associated DataSource
	 * @see zalroto.powerj.db.DataSource#getColumnCount
	 */
	public int getColumnCount()
	{
		// Reports the mapped column count when a mapping resolves, otherwise the source's own
		// count, and 0 with no source.
		int[]			indices = getIndices();
		int				result = 0;
		
		if (indices != null)
			result = _indices.length;
		else if (_source != null)
			result = _source.getColumnCount();

		return result;
	}

	/**
	 * retrieve the mode which the data source is currently placed.
	 * Values returned begin with EM_; 0 when there is no data source.
	 * @see zalroto.powerj.db.DBEventConstants#EM_UNKNOWN
	 * @see zalroto.powerj.db.DBEventConstants#EM_NONE
	 * @see zalroto.powerj.db.DBEventConstants#EM_ADD
	 * @see zalroto.powerj.db.DBEventConstants#EM_EDIT
	 * @return edit mode of data source
	 */
	public int getEditMode()
	{
		return ((_source != null) ? _source.getEditMode() : 0);
	}

	/**
	 * return whether the current DataSource is at the beginning of all rows 
	 * @see zalroto.powerj.db.DataSource#isFirst
	 * @return true only when DataSource is positioned at first row, false otherwise
	 */
	public boolean isFirst()
	{
		return ((_source != null) ? _source.isFirst() : false);
	}

	/**
	 * return whether the current DataSource is forward-only type
	 * @see zalroto.powerj.db.DataSource#isForwardOnly
	 * @return true only when DataSource is forward-type, false otherwise
	 */
	public boolean isForwardOnly()
	{
		return ((_source != null) ? _source.isForwardOnly() : false);
	}

	/**
	 * return whether the current DataSource is at the end of all rows 
	 * @see zalroto.powerj.db.DataSource#isLast
	 * @return true only when DataSource is positioned at last row, false otherwise
	 */
	public boolean isLast()
	{
		return ((_source != null) ? _source.isLast() : false);
	}

	/**
	 * return whether the DataSource is opened for use.
	 * @return true when the DataSource has been opened
	 * @see zalroto.powerj.db.DataSource#isOpened
	 * @see zalroto.powerj.db.DataSource#open
	 */
	public boolean isOpened()
	{
		return ((_source != null) ? _source.isOpened() : false);
	}

	/**
	 * indicate whether this data source allows modification via DataTarget or the developer
	 * @see zalroto.powerj.db.DataTarget
	 * @see zalroto.powerj.db.DataSource
	 * @return true when DataSource is read-only or absent; false if modifications are allowed.
	 */
	public boolean isReadOnly()
	{
		// With no source, the formatter reports itself read-only.
		return ((_source != null) ? _source.isReadOnly() : true);
	}

	/**
	 * return the current row number (0 when there is no data source)
	 * @see zalroto.powerj.db.DataSource#getRow
	 * @return the row number that is current
	 */
	public int getRow()
	{
		return ((_source != null) ? _source.getRow() : 0);
	}

	/**
	 * return the total number of rows reflected by data source (-1 when there is no data source)
	 * @see zalroto.powerj.db.DataSource#getRowCount
	 * @return Number of rows available to DataTargets
	 */
	public int getRowCount()
	{
		// -1 distinguishes "no source" from a source with zero rows.
		return ((_source != null) ? _source.getRowCount() : -1);
	}

	/**
	 * return whether the current row is flagged as changed.
	 * @return true when the data source reports the row as changed
	 * @see zalroto.powerj.db.DataSource#getRowChanged
	 */
	public boolean getRowChanged()
	{
		return ((_source != null) ? _source.getRowChanged() : false);
	}

	/**
	 * flag the current row of the data source as changed or unchanged.
	 * @param changed true when the row is to be considered changed
	 * @see zalroto.powerj.db.DataSource#setRowChanged
	 */
	public void setRowChanged(boolean changed)
	{
		if (_source != null)
			_source.setRowChanged(changed);
	}

	/**
	 * return the value of the column specified as a String.
	 * @param 	column	 index of data column to return (one-based)
	 * @return	Value of selected column in current row, null if unavailable
	 * @see zalroto.powerj.db.DataSource#getStringValue
	 * @see zalroto.powerj.db.DataSource#setStringValue
	 */
	public String getStringValue(int column)
	{
		ConstantDataValue	dv = getValue(column);
		
		// Null when there is no source or the source has no value.
		return ((dv != null) ? dv.toString() : null);
	}

	/**
	 * allows developer to set data source column value; sets to null value when passing a
	 * null String. Equivalent to calling setValue(), passing a ConstantSimpleValue.
	 * @see zalroto.powerj.db.DataSource#getStringValue
	 * @see zalroto.powerj.db.DataSource#setStringValue
	 * @param index	ordinal column number (relative to 1)
	 * @param	value	new value to assign to column
	 */
	public void setStringValue(int index, String value)
	{
		// A null string passes a null value through rather than a wrapper around null.
		setValue(index, ((value != null) ? new ConstantSimpleValue(value) : null));
	}

	/**
	 * query to return whether data source logs its activities to an external location
	 * @return true when data source is actively logging activity, false otherwise
	 * @see zalroto.powerj.db.DataSource#getTraceToLog
	 * @see zalroto.powerj.db.DataSource#setTraceToLog
	 * @see zalroto.powerj.db.DataSource#log
	 */
	public boolean getTraceToLog()
	{
		return ((_source != null) ? _source.getTraceToLog() : false);
	}

	/**
	 * control logging activities to an external source via setTraceToLog.
	 * @param log true enable log to operate; false to stop
	 * @see zalroto.powerj.db.DataSource#setTraceToLog
	 * @see zalroto.powerj.db.DataSource#getTraceToLog
	 * @see zalroto.powerj.db.DataSource#log
	 */
	public void setTraceToLog(boolean log)
	{
		if (_source != null)
			_source.setTraceToLog(log);
	}

	/**
	 * return whether findColumn() accepts column numbers and qualified
	 * (table, schema, catalog) column names
	 * @see #setUseExtendedNames
	 * @return true to use extended column names
	 */
	public boolean getUseExtendedNames()
	{
		return _useExtendedNames;
	}

	/**
	 * set whether findColumn() accepts column numbers and qualified
	 * (table, schema, catalog) column names
	 * @param enable true to use extended column names
	 * @see #getUseExtendedNames
	 */
	public void setUseExtendedNames(boolean enable)
	{
		_useExtendedNames = enable;
	}

	/**
	 * return the value of the column specified.
	 * @param 	column	 index of data column (one-based)
	 * @return	value of the column, null when there is no data source
	 * @see zalroto.powerj.db.DataSource
	 * @see zalroto.powerj.db.DataFormatter#setValue
	 */
	public ConstantDataValue getValue(int column)
	{
		ConstantDataValue dv = null;

		if (_source != null)
			dv = _source.getValue(mapColumn(column));

		return dv;
	}

	/**
	 * allows developer to set data source column value
	 * @param index	ordinal column number (relative to 1)
	 * @param	value	new value to assign to column
	 * @see #getValue
	 */
	public void setValue(int index, ConstantDataValue value)
	{
		if (_source == null) return;

		_source.setValue(mapColumn(index), value);
	}

	/**
	 * return the warning objects of the data source, or null when none or when
	 * there is no data source.
	 * @see zalroto.powerj.db.DataSourceWarning
	 */
	public DataSourceWarning getWarningObjects()
	{
		if (_source != null)
			return _source.getWarningObjects();

		return null;
	}

	//= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =

	/**
	 * return DataSource supplied to class
	 * @see zalroto.powerj.db.DataSource
	 * @return	DataSource that contains data to be formatted, or null when none.
	 */
	public DataSource getDataSource()
	{
		return _source;
	}

	/**
	 * set DataSource for translation to another location.
	 * @see zalroto.powerj.db.DataSource
	 * @param	source DataSource to be used to return value cited by column list
	 */
	public void setDataSource(DataSource source)
	{
		// This formatter leaves the old source's listener list before switching, so the old source
		// stops forwarding events to it.
		if (_source != null)
			_source.removeDataTargetListener(this);

		_source = source;

		// remap
		resetIndices();
	
		if (_source != null)
			_source.addDataTargetListener(this);
	}

	/**
	 * return list of columns mapped from DataSource to DataTarget (string in the form
	 * "<col-num>[;[<col-num>]...]")
	 * @return list of columns to make visible from data source
	 */
	public String getDataColumns()
	{
		return _columns;
	}

	/**
	 * set list of columns and their order to be mapped (string in the form "<col-num>[;[<col-num>]...]")
	 * @param columns numbers of columns to map from data source (the numbers are relative
	 * 	to data source, not 1-n based on filtered columns). Format is "1,2,4,5".
	 */
	public void setDataColumns(String columns)
	{
		_columns = (columns != null) ? columns.trim() : "";
		_mapped = (_columns.length() > 0);
		// An empty data list is forced to "*" while a format list is set, so formatted columns
		// always have mapped positions to flag.
		if (!_mapped && _formatMapped)
		{
			_columns = "*";
			_mapped = true;
		}
		resetIndices();
	}

	/**
	 * get list of columns and their order to be mapped when formatting DataTarget output
	 * @return column list; empty when no columns are to be formatted
	 * @see #setFormattedColumns
	 */
	public String getFormattedColumns()	
	{
		return _formatColumns;
	}

	/**
	 * set list of columns and their order to be mapped when formatting DataTarget output
	 * @param columns list of columns to which formatting is applied
	 * @see #getFormattedColumns
	 */
	public void setFormattedColumns(String columns)	
	{
		_formatColumns = (columns != null) ? columns.trim() : "";
		_formatMapped = (_formatColumns.length() > 0);
		// A non-empty format list requires a data mapping, so an unmapped formatter falls back to
		// all columns.
		if (_formatMapped && !_mapped)
			setDataColumns("*");
		resetIndices();
	}

	//= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =

	/**
	 * Return this target object
	 */
	public Object getTargetObject()
	{
		return this;
	}

	/**
	 * forward the dataOpen event to all registered DataTargetListeners.
	 */
	public synchronized void dataOpen(DataTargetEvent event)
	{
		// the opened source may have other columns: remap on next use
		resetIndices();
		// null target; do nothing!
		if (_targetList.size() == 0)
			return;

		// fire event to all listeners
		EventListenerVector v = _targetList;
		// reference() is paired with unreference() in finally, so the pair stays balanced even
		// when a listener throws.
		v.reference();
		try
		{
			for (Enumeration e = v.elements(); e.hasMoreElements();)
			{
				DataTargetListener l = (DataTargetListener)e.nextElement();
				l.dataOpen(event);
			}
		}
		finally { v.unreference(); }
	}

	/**
	 * forward the dataAvailable event to all registered DataTargetListeners.
	 */
	public synchronized void dataAvailable(DataTargetEvent event)
	{
		// null target; do nothing!
		if (_targetList.size() == 0)
			return;

		// fire event to all listeners
		EventListenerVector v = _targetList;
		v.reference();
		try
		{
			for (Enumeration e = v.elements(); e.hasMoreElements();)
			{
				DataTargetListener l = (DataTargetListener)e.nextElement();
				l.dataAvailable(event);
			}
		}
		finally { v.unreference(); }
	}

	/**
	 * forward the dataRequest event to all registered DataTargetListeners.
	 */
	public synchronized void dataRequest(DataTargetEvent event)
	{
		// null target; do nothing!
		if (_targetList.size() == 0)
			return;

		// fire event to all listeners
		EventListenerVector v = _targetList;
		v.reference();
		try
		{
			for (Enumeration e = v.elements(); e.hasMoreElements();)
			{
				DataTargetListener l = (DataTargetListener)e.nextElement();
				l.dataRequest(event);
			}
		}
		finally { v.unreference(); }
	}

	/**
	 * forward the dataClose event to all registered DataTargetListeners.
	 */
	public synchronized void dataClose(DataTargetEvent event)
	{
		// null target; do nothing!
		if (_targetList.size() == 0)
			return;

		// fire event to all listeners
		EventListenerVector v = _targetList;
		v.reference();
		try
		{
			for (Enumeration e = v.elements(); e.hasMoreElements();)
			{
				DataTargetListener l = (DataTargetListener)e.nextElement();
				l.dataClose(event);
			}
		}
		finally { v.unreference(); }
	}

	/**
	 * forward the dataGuardRow event to all registered DataTargetListeners.
	 */
	public synchronized void dataGuardRow(DataTargetEvent event)
	{
		// null target; do nothing!
		if (_targetList.size() == 0)
			return;

		// fire event to all listeners
		EventListenerVector v = _targetList;
		v.reference();
		try
		{
			for (Enumeration e = v.elements(); e.hasMoreElements();)
			{
				DataTargetListener l = (DataTargetListener)e.nextElement();
				l.dataGuardRow(event);
			}
		}
		finally { v.unreference(); }
	}

	//= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =

	/**
	 * register target to receive data target events; when already opened, the
	 * listener immediately receives dataOpen and dataAvailable
	 * @param	listener DataTargetListener to register
	 * @see zalroto.powerj.db.DataTargetListener
	 * @see zalroto.powerj.event.EventListenerVector#addListener
	 */
	public synchronized void addDataTargetListener(DataTargetListener listener)
	{
		// The list is reassigned from addListener's return value, so callers must not keep the old
		// reference.
		_targetList = _targetList.addListener(listener);

		// if late, mimic process
		if (listener != null && isOpened()) 
			lateBind(listener, this);
	}

	/**
	 * send open and available events to a listener registered after opening
	 */
	protected void lateBind(DataTargetListener dtl, DataSource ds)
	{
		if (dtl == null) return;
		
		if (ds			== null) ds			      = this;

		// inform it of open
		DataTargetEvent dte = DataTargetEvent.allocate(this, 0, 0, 0, false, 0, false);
		// The open event carries zeros. The same event object is then reinitialized for the
		// current row before dataAvailable, and released after both calls.
		dtl.dataOpen(dte);				
	
		// place at row
		dte.reinitialize(this, getRow(), 1, 1, false, 0, false);
		dtl.dataAvailable(dte);
		DataTargetEvent.deallocate(dte);
	}

	/**
	 * enumerate list of data target listeners (returns enumeration)
	 * @see zalroto.powerj.db.DataTargetListener
	 */
	public synchronized Enumeration enumerateDataTargetListeners()
	{
		return _targetList.elements();
	}

	/**
	 * unregister target from receiving data target events; when still opened, the
	 * listener receives dataClose first
	 * @param	item	DataTargetListener item to unregister from receiving events
	 * @see zalroto.powerj.db.DataTargetListener
	 * @see zalroto.powerj.event.EventListenerVector#removeListener
	 */
	public synchronized void removeDataTargetListener(DataTargetListener item)
	{
		// if still opened, mimic process
		if (isOpened())
		{
			// An open source sends dataClose only to a listener that is actually registered, and
			// only before it is removed.
			if (_targetList.contains(item)) 
			{
				DataTargetEvent dte = DataTargetEvent.allocate(this, 0, 0, 0, false, 0, false);
				item.dataClose(dte);
				DataTargetEvent.deallocate(dte);
			}
		}
		_targetList = _targetList.removeListener(item);
	}

	/**
	 * remove currentItem from the listener list when present, then add newItem when not null
	 * @param	currentItem	DataTargetListener to find and remove
	 * @param	newItem DataTargetListener to add (use null to only remove)
	 * @see zalroto.powerj.event.EventListenerVector#removeListener
	 */
	public synchronized void replaceDataTargetListener(DataTargetListener currentItem, DataTargetListener newItem)
	{
		// Unlike add and remove, replacing sends no late open or close events to either listener.
		if (currentItem != null)
		{
			if (_targetList.contains(currentItem))
				_targetList = _targetList.removeListener(currentItem);
		}
		
		if (newItem != null)
			_targetList = _targetList.addListener(newItem);
	}

	/**
	 * add CursorListener
	 * @param	item CursorListener to add
	 * @see zalroto.powerj.db.CursorListener
	 * @see zalroto.powerj.event.EventListenerVector#addListener
	 */
	public synchronized void addCursorListener(CursorListener item)
	{
		_cursorList = _cursorList.addListener(item);
	}
	
	/**
	 * remove CursorListener
	 * @param	item CursorListener to remove
	 * @see zalroto.powerj.db.CursorListener
	 * @see zalroto.powerj.event.EventListenerVector#removeListener
	 */
	public synchronized void removeCursorListener(CursorListener item)
	{
		_cursorList = _cursorList.removeListener(item);
	}
	
	/**
	 * a Formatter acts as a DataSource for its listeners. In the case of a data formatter,
	 *	none of the information fetched from its data source is retained. For this reason,
	 *	the formatter tells its listeners that are DataTargets to reset their contents.
	 * @see zalroto.powerj.db.DataTarget
	 */
	public synchronized void resetContents()
	{
		// null target; do nothing!
		if (_targetList.size() == 0)
			return;

		// fire event to all listeners
		EventListenerVector v = _targetList;
		v.reference();
		try
		{
			// for all targets being managed by this mapper 
			for (Enumeration e = v.elements(); e.hasMoreElements();)
			{
				// which count as targets?
				Object o = e.nextElement();
				// Only listeners that are also DataTargets are told to reset. Other listeners are
				// skipped.
				if (o instanceof DataTarget)
				{
					DataTarget dt = (DataTarget)o;
					dt.resetContents();
				}
			}
		}
		finally { v.unreference(); }
	}

	//= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	// HELPER methods
	//= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =

	/**	 
	 * get first source index for this mapper
	 * @see #resetIndices
	 */
	public synchronized int getIndex()
	{
		// Returns -1 when nothing is mapped.
		if (!_gotIndices)
			getIndices();

		return _firstIndex;
	}

	/**	 
	 * inform the mapper to remap indices at the earliest opportunity
	 * @see #getIndices
	 * @see #setDataColumns
	 * @see #setFormattedColumns
	 */
	public synchronized void resetIndices()
	{
		_indices = null;
		_formatStates = null;
		_columnInfo = null;
		_gotIndices = false;
		_firstIndex = -1;
		_columnNames = null;
	}
	
	/**	 
	 * get mapped indices for this mapper (for all columns)
	 * @see #getFormatStates
	 * @see #setDataColumns
	 * @see #setFormattedColumns
	 */
	public synchronized int[] getIndices()
	{
		// if invalid, reset
		if (!_gotIndices)
		{
			// With _alwaysMap set, an empty data or format list is forced to "*". Those setters
			// reset the indices, which happens again just below anyway.
			if (_alwaysMap)
			{
				if (!_mapped)
					setDataColumns("*");
				if (!_formatMapped)
					setFormattedColumns("*");
			}
			
			// clear all buffered results
			resetIndices();
			_gotIndices = true;
				
			// without a source, nothing is mapped
			if (_source != null)
			{
				// attain all columns from data source
				try
				{
					// A failure to resolve the column list is swallowed and leaves _indices null,
					// so every mapped lookup then reports "no columns".
					_indices = _source.findColumns(getDataColumns());
				}
				catch (Exception ex)
				{
					// do not mention error
				}
				
				// cross-map columns, indicate whether to format
				try
				{
					if (_indices != null)
					{
						// Cross-map by source index: a mapped position is flagged when its source
						// index also appears in the formatted list. For example, _indices {3,1,4}
						// with format {4,3} gives _formatStates {true,false,true}. If no format
						// list resolves, _formatStates stays null.
						int[] format = _source.findColumns(getFormattedColumns());
						if (format != null)
						{
							_formatStates = new boolean[_indices.length];
							for (int i = 0; i < format.length; i++)
								for (int j = 0; j < _indices.length; j++)
									if (format[i] == _indices[j])
										_formatStates[j] = true;
						}
					}
				}
				catch (Exception ex)
				{
					// do not mention error
				}

				// buffer all columns used -- note their visual position (index)
				if (_indices != null)
				{
					_columnInfo = new DataColumn[_indices.length];
					for (int i = 0; i < _columnInfo.length; i++)
					{
						DataColumn dc = null;
						// accept user's column info whenever possible
						if (_userColumnInfo != null && i < _userColumnInfo.size())
							dc = (DataColumn)_userColumnInfo.elementAt(i);
						// default to data source's column if none supplied
						if (dc == null)
							dc = _source.getColumn(_indices[i]);


						// clone dc -- enable formatter to redefine
						try
						{
							// Each column is cloned so the formatter can redefine its info without
							// touching the source's object. When cloning is refused, the copy
							// constructor is used instead.
							_columnInfo[i] = (DataColumn)dc.clone();
						}
						catch (CloneNotSupportedException ex)
						{
							_columnInfo[i] = new DataColumn(dc);
						}
					}
				}
				// _firstIndex is the source index of the first mapped column. It stays -1 when
				// there is no source or no mapped column.
				if (_indices != null && _indices.length > 0)
					_firstIndex = _indices[0];
			}
		}

		return _indices;
	}

	/**	 
	 * get states of all mapper columns 
	 * @see #getIndices
	 * @see #setFormattedColumns
	 */
	public synchronized boolean[] getFormatStates()
	{
		// this condition ensures formattedColumns are mapped
		if (!_gotIndices)
			getIndices();
		
		return _formatStates;
	}

	/**	 
	 * is the column (displayed) flagged to be formatted? 
	 * @param column column number relative to 1
	 * @see #setFormattedColumns
	 */
	public synchronized boolean isFormattedColumn(int column)
	{
		// no source, no columns
		if (_source == null) return false;
		
		// must map columns?
		if (!_mapped && _alwaysMap)
			setDataColumns("*");
		// With no formatted-column list, no column is formatted.
		if (!_formatMapped) return false;

		// find column
		column--;

		// is column to be formatted?
		boolean[] fmt = getFormatStates();
		// Formatting defaults to on: a position with no format state, or outside the mapped range,
		// is treated as formatted.
		return ((fmt != null && column >= 0 && column < fmt.length) ? fmt[column] : true);
	}

	/**	 
	 * map column from external index to internal
	 * @param column column relative to 1
	 * @see #getIndices
	 */
	public synchronized int mapColumn(int column)
	{
		// no source, no columns
		if (_source == null) return -1;
		
		// must map columns?
		if (!_mapped && _alwaysMap)
			setDataColumns("*");
		// Without a column mapping, positions pass through unchanged to the source.
		if (!_mapped) return column;

		// find column
		column--;

		// map to source index
		int[] indices = getIndices();
		// Example: with _indices {3,1,4}, mapColumn(2) returns 1. Positions below 1 or past the
		// mapped count return -1.
		return ((indices != null && column >= 0 && column < indices.length) ? indices[column] : -1);
	}

	//= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	// source's method (passthrough)
	//= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =

	/**
	 * <p>Move cursor absolutely.</p>
	 * @param row Number of row, relative to 1, to make active.
	 * @return whether movement was successful
	 * @exception Exception when position could not be set
	 * @see zalroto.powerj.db.DataSource#after
	 * @see zalroto.powerj.db.DataSource#moveAbsolute
	 * @see zalroto.powerj.db.DataSource#relative
	 * @see zalroto.powerj.db.DataSource#moveRelative
	 */
	public boolean absolute(int row) throws Exception 
	{
		if (_source != null)
			return _source.absolute(row);

		return false;
	}

	/**
	 * <p>Create a new row in the data source.</p>
	 * @param savePending flag to update() current row before creating another
	 * @return whether creation of row was successful
	 * @see zalroto.powerj.db.DataSource#add
	 */
	public boolean add(boolean savePending) 
	{
		if (_source != null)
			return _source.add(savePending);
		else
			return false;
	}

	/**
	 * <p>Move cursor logically after last row (if implementation allows).</p>
	 * @exception Exception when position could not be set
	 * @see zalroto.powerj.db.DataSource#before
	 * @see zalroto.powerj.db.DataSource#isAfter
	 */
	public void after() throws Exception 
	{
		if (_source != null)
			_source.after();
	}

	/**
	 * <p>Move cursor logically before first row (if implementation allows).</p>
	 * @exception Exception when position could not be set
	 * @see zalroto.powerj.db.DataSource#after
	 * @see zalroto.powerj.db.DataSource#isBefore
	 */
	public void before() throws Exception 
	{
		if (_source != null)
			_source.before();
	}

	/**
	 * return the data source's bof() state; false when there is no data source
	 * @see zalroto.powerj.db.DataSource
	 */
	public boolean bof() 
	{
		if (_source != null)
			return _source.bof();

		return false;
	}

	/**
	 * cancel an edit or addition in the data source.
	 * @see zalroto.powerj.db.DataSource
	 */
	public void cancelAddOrEdit() 
	{
		if (_source != null)
			_source.cancelAddOrEdit();
	}

	/**
	 * clears the last set of warning messages
	 * @see zalroto.powerj.db.DataSource#clearWarningObjects
	 */
	public void clearWarningObjects()
	{
		if (_source != null)
			_source.clearWarningObjects();
	}
	
	/**
	 * close DataSource
	 * @see zalroto.powerj.db.DataSource#close
	 * @see zalroto.powerj.db.DataSource#open
	 */

	public void close() 
	{
		if (_source != null)
			_source.close();
	}
	
	/**
	 * create DataValue to enable simple manipulation of DataSource columns
	 * The returned value can be used to receive column values of this data source
	 * @return valid object if DataSource exists; otherwise, null
	 */
	public DataValue createDataValue()
	{
		if (_source != null)
			return _source.createDataValue();
		
		return null;
	}

	/**
	 * delete row from underlying table
	 * @see zalroto.powerj.db.DataSource#delete
	 * @return		replied to underlying delete() method
	 */
	public boolean delete() throws Exception 
	{
		if (_source != null)
			return _source.delete();
		else
			return false;
	}
	
	/**
	 * detach current row without affecting row index
	 */
	public boolean detach(boolean savePending) 
	{
		if (_source != null)
			return _source.detach(savePending);
		else
			return false;
	}
	
	/**
	 * place the current row in edit mode
	 * @see zalroto.powerj.db.DataSource
	 */
	public boolean edit()
	{
		if (_source != null)
			return _source.edit();

		return false;
	}

	/**
	 * return the data source's eof() state; true when there is no data source
	 * @see #isLast
	 */
	public boolean eof() 
	{
		if (_source != null)
			return _source.eof();

		// With no source, eof() is true while bof() stays false.
		return true;
	}

	/**
	 * move the current row to the first of rows
	 * @see zalroto.powerj.db.DataSource#first
	 * @see zalroto.powerj.db.DataSource#isFirst
	 */
	public boolean first() throws Exception 
	{
		if (_source != null)
			return _source.first();
		else 
			return false;
	}

	/**
	 * get list of column indices; names must be separated by comma, semi-colon, CR, LF or tab 
	 * @param columns A list of columns to map; "*" stands for all mapped columns
	 * @see zalroto.powerj.db.DataSource#findColumns
	 * @see #setDataColumns
	 */
	public int[] findColumns(String columns) throws Exception
	{
		int[]			result = null;
		
		// no processing on default string when not mapped
		if (_source != null)
		{
			int[] indices = getIndices();
			// "*" expands to the mapped columns only. With extended names it becomes positions,
			// e.g. 3 mapped columns give "1;2;3;", which findColumn accepts as numbers. Otherwise
			// it becomes the mapped column names.
			if (indices != null && columns.equals("*"))
			{
				StringBuffer sb = new StringBuffer();

				if (_useExtendedNames)
				{
					for (int col = 1; col <= indices.length; col++)
					{
						String dc = String.valueOf(col);
						sb.append(dc).append(';');
					}
				}
				else
				{
					for (int col = 0; col < indices.length; col++)
					{
						String dc = null;
						try
						{
							// A column whose info or name cannot be read is left out of the
							// expansion.
							dc = _columnInfo[col].getColumnName();
							sb.append(dc).append(';');
						}
						catch (Exception ex)
						{
							// do not add to list
						}
					}
				}
				columns = sb.toString();
			}
		
		}			

		// tokenize string of columns
		StringTokenizer st = new StringTokenizer(columns, COLUMN_SEPARATORS, false);
		int col, cols = st.countTokens();
		// An empty or separator-only list has no tokens and returns null, not an empty array.
		if (cols != 0)
		{
			result = new int[cols];

			// unknown columns map to 0
			for (col = 0; col < cols; col++)
			{
				try
				{
					// Unknown names map to 0 rather than failing the whole list.
					result[col] = findColumn(st.nextToken());
				}
				catch (Exception ex)
				{
					result[col] = 0;
				}
			}
		}
		return result;
	}

	/**
	 * get column index relative to 1
	 * @see zalroto.powerj.db.DataSource#findColumns
	 */
	public int findColumn(String columnName) throws Exception
	{
		// Without a source no name can be resolved, so this throws rather than returning 0.
		if (_source == null)
			throw new Exception("no data source");
		int[] indices = getIndices();
		// Name lookup relies on the mapped column info, so it needs a resolved mapping.
		if (indices == null)
			throw new Exception("no columns mapped");

		// cache of names already resolved
		if (_columnNames == null)
			_columnNames = new Hashtable();
		
		// search for literal index 
		if (_useExtendedNames)
		{
			try
			{
				// A plain number is accepted only with extended names, and only inside 1..mapped
				// count. For example, with 3 mapped columns "2" returns 2, while "7" falls through
				// to the name search.
				int col = Integer.parseInt(columnName);
				if (indices != null && col >= 1 && col <= indices.length)
					return col;
			}
			catch (NumberFormatException ex)
			{
				// not a number
			}
		}

		// is column in hash table?
		Integer colNum = (Integer)_columnNames.get(columnName);
		// Names resolved earlier are looked up by their exact spelling, before any list search.
		if (colNum != null)
			return colNum.intValue();

		// search for name in list of columns
		int col;
		for (col = 1; col <= _columnInfo.length; col++)
		{
			// The result is the position within the mapped list (1-based), not the source index.
			// Name matching ignores case.
			if (_columnInfo[col-1].getColumnName().equalsIgnoreCase(columnName))
			{
				_columnNames.put(columnName, new Integer(col));
				return col;
			}
		}

		// assemble qualified names
		if (_useExtendedNames)
		{
			StringBuffer sb = new StringBuffer(100);
			for (col = 1; col <= _columnInfo.length; col++)
			{
				String cn = _columnInfo[col-1].getColumnName();
				String tn = _columnInfo[col-1].getTableName();
	
				// table.column
				sb.setLength(0);
				// Qualified names are built by prepending to the same buffer: "T.C", then "S.T.C",
				// then "K.S.T.C". Each form is compared without regard to case, and the first
				// match wins.
				if (sb.append(tn).append('.').append(cn).toString().equalsIgnoreCase(columnName))
				{
					_columnNames.put(columnName, new Integer(col));
					return col;
				}

				// prepend schema
				String sn = _columnInfo[col-1].getSchemaName();
				if (sb.insert(0, '.').insert(0, sn).toString().equalsIgnoreCase(columnName))
				{
					_columnNames.put(columnName, new Integer(col));
					return col;
				}

				// prepend catalog
				String cat = _columnInfo[col-1].getCatalogName();
				if (sb.insert(0, '.').insert(0, cat).toString().equalsIgnoreCase(columnName))
				{
					_columnNames.put(columnName, new Integer(col));
					return col;
				}
			}
		}
		throw new Exception(new StringBuffer("Column name ").append(columnName).append(" not found").toString());
	}

	/**
	 * move the current row to the last of rows
	 * @see zalroto.powerj.db.DataSource#last
	 * @see zalroto.powerj.db.DataSource#isLast
	 */
	public boolean last() throws Exception 
	{
		if (_source != null)
			return _source.last();
		else
			return false;
	}

	/**
	 * log string message
	 * @see zalroto.powerj.db.DataSource#log
	 */
	public void log(String message) 
	{
		if (_source != null)
			_source.log(message);
	}

	/**
	 * log message and exception detail
	 * @see zalroto.powerj.db.DataSource#log
	 */
	public void log(String message, Throwable t)
	{
		if (_source != null)
			_source.log(message, t);
	}

	/**
	 * log message and detail
	 * @see zalroto.powerj.db.DataSource#log
	 */
	public void log(String message, String detail)
	{
		if (_source != null)
			_source.log(message, detail);
	}

	/**
	 * <p>Move cursor absolutely.</p>
	 * @param row Number of row relative to 1.
	 * @param mark flag DataSourceEvent to indicate Mark / Quiet-Mode operation
	 * @param animate flag DataSourceEvent to indicate animation
	 * @return whether movement was successful.
	 * @see zalroto.powerj.db.DataSource
	 * @see zalroto.powerj.db.DataSource#after
	 * @see zalroto.powerj.db.DataSource#absolute
	 * @see zalroto.powerj.db.DataSource#relative
	 * @see zalroto.powerj.db.DataSource#moveRelative
	 */
	public boolean moveAbsolute(int row, boolean mark, boolean animate)
	{
		if (_source != null)
			return _source.moveAbsolute(row, mark, animate);

		return false;
	}

	/**
	 * <p>Move cursor to first of rows.</p>
	 * @param mark flag DataSourceEvent to indicate Mark / Quiet-Mode operation
	 * @param animate flag DataSourceEvent to indicate animation
	 * @return whether movement was successful.
	 * @see zalroto.powerj.db.DataSource
	 * @see zalroto.powerj.db.DataSource#after
	 * @see zalroto.powerj.db.DataSource#isBefore
	 * @see zalroto.powerj.db.DataSource#moveRelative
	 */
	public boolean moveFirst(boolean mark, boolean animate)
	{
		if (_source != null)
			return _source.moveFirst(mark, animate);
		else
			return false;
	}
	
	/**
	 * <p>Move cursor to end of rows.</p>
	 * @param mark flag DataSourceEvent to indicate Mark / Quiet-Mode operation
	 * @param animate flag DataSourceEvent to indicate animation
	 * @return whether movement was successful.
	 * @see zalroto.powerj.db.DataSource
	 * @see zalroto.powerj.db.DataSource#after
	 * @see zalroto.powerj.db.DataSource#isLast
	 * @see zalroto.powerj.db.DataSource#moveRelative
	 */
	public boolean moveLast(boolean mark, boolean animate)
	{
		if (_source != null)
			return _source.moveLast(mark, animate);
		else
			return false;
	}
	
	/**
	 * <p>Move cursor to next row.</p>
	 * @param mark flag DataSourceEvent to indicate Mark / Quiet-Mode operation
	 * @param animate flag DataSourceEvent to indicate animation
	 * @return whether movement was successful.
	 * @see zalroto.powerj.db.DataSource
	 * @see zalroto.powerj.db.DataSource#after
	 * @see zalroto.powerj.db.DataSource#isAfter
	 * @see zalroto.powerj.db.DataSource#moveRelative
	 */
	public boolean moveNext(boolean mark, boolean animate)
	{
		if (_source != null)
			return _source.moveNext(mark, animate);
		else
			return false;
	}

	/**
	 * <p>Move cursor to previous row.</p>
	 * @param mark flag DataSourceEvent to indicate Mark / Quiet-Mode operation
	 * @param animate flag DataSourceEvent to indicate animation
	 * @return whether movement was successful.
	 * @see zalroto.powerj.db.DataSource
	 * @see zalroto.powerj.db.DataSource#after
	 * @see zalroto.powerj.db.DataSource#isBefore
	 * @see zalroto.powerj.db.DataSource#moveRelative
	 */
	public boolean movePrevious(boolean mark, boolean animate)
	{
		if (_source != null)
			return _source.movePrevious(mark, animate);
		else
			return false;
	}
	
	/**
	 * <p>Move cursor by a number of rows relative to the current row.</p>
	 * @param rows Number of rows to move, negative for backward movement.
	 * @param mark flag DataSourceEvent to indicate Mark / Quiet-Mode operation
	 * @param animate flag DataSourceEvent to indicate animation
	 * @return whether movement was successful.
	 * @see zalroto.powerj.db.DataSource
	 * @see zalroto.powerj.db.DataSource#relative
	 */
	public boolean moveRelative(int rows, boolean mark, boolean animate)
	{
		if (_source != null)
			return _source.moveRelative(rows, mark, animate);
		else
			return false;
	}

	/**
	 * <p>Move cursor to next row.</p>
	 * @exception Exception when position could not be set
	 * @see zalroto.powerj.db.DataSource#after
	 * @see zalroto.powerj.db.DataSource#isAfter
	 */
	public boolean next() throws Exception
	{
		if (_source != null)
			return _source.next();
		else
			return false;
	}

	/**
	 * open DataSource
	 * @see zalroto.powerj.db.DataSource#isOpened
	 * @see zalroto.powerj.db.DataSource#close
	 */
	public boolean open()
	{
		if (_source != null)
			return _source.open();
		else 
			return false;
	}
	
	/**
	 * <p>Move cursor to previous row.</p>
	 * @exception Exception when position could not be set
	 */
	public boolean previous() throws Exception 
	{
		if (_source != null)
			return _source.previous();
		else
			return false;
	}

	/**
	 * <p>Position the cursor at the row specified as relative to the
	 * current row.</p>
	 * @param rows Number of rows by which to advance, negative for backward movement.
	 * @return whether movement was successful.
	 * @exception Exception when position could not be set
	 * @see zalroto.powerj.db.DataSource
	 * @see zalroto.powerj.db.DataSource#first
	 * @see zalroto.powerj.db.DataSource#absolute
	 * @see zalroto.powerj.db.DataSource#last
	 * @see zalroto.powerj.db.DataSource#moveRelative
	 */
	public boolean relative(int rows) throws Exception
	{
		if (_source != null)
			return _source.relative(rows);
		else
			return false;
	}

	/**
	 * swap the event mask of the data source; returns mask unchanged when there is no data source
	 * @see zalroto.powerj.db.DataSource
	 */
	public int swapEventMask(int mask)
	{
		// With no source, the mask is returned as given.
		if (_source != null)
			return _source.swapEventMask(mask);
		else
			return mask;
	}

	/**
	 * perform any updates in progress on the DataSource.
	 * @see zalroto.powerj.db.DataSource
	 * @see zalroto.powerj.db.DataSource#update
	 */
	public boolean update() throws Exception
	{
		if (_source != null)
			return _source.update();
		else
			return false;
	}

	//= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	// Java HELPER methods
	//= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =

	protected void finalize() throws Throwable
	{
		// detach from source
		if (getDataSource() != null)
			setDataSource(null);

		super.finalize();
	}

	// recreate transient members after deserialization
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Transient fields are not restored from the stream. The listener lists are rebuilt empty
		// and _source stays null until setDataSource is called again.
		in.defaultReadObject();
		_targetList = new EventListenerVector();
		_cursorList = new EventListenerVector();
		// A transient int reads back as 0, which looks like a real index. -1 marks that no index
		// is known yet.
		_firstIndex = -1;
	}
}
