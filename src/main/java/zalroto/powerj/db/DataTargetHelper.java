package zalroto.powerj.db;

import java.awt.Component;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class DataTargetHelper  implements Serializable 

{
  static final long serialVersionUID = -1438035902026176867L;
	/**  
     * Value indicating a cell to display or edit a single column value.
     */
	public static final int CELL = 0;
	/**  
	 * Value indicating a column to display or edit multiple column values
	 * of records.
	 */
	public static final int COLUMN = 1;
	/**  
	 * Value indicating a table to display or edit multiple rows of records
	 * as well as their column values.
	 */
	public static final int TABLE = 2;
	/**  
	 * Value indicating a cell to lookup a detail table or edit a single detail
	 * column value.
	 */
	public static final int LOOKUP = 3;
	/**  
	 * Value indicating a cell implementing record navigation buttons.
	 */
	public static final int NAVIGATOR = 4;

	protected static final String COLUMN_SEPARATORS = " \t;,";

	protected DataSource _source = null;
	protected String _columns = "";
	protected int    _type;
	protected boolean           _dataChanged;
	protected DataTarget        _target = null;
	protected boolean           _dataTrackRow;
	protected transient boolean _wasEnabled;
	protected transient int     _indices[] = null;
	protected transient boolean _gotIndices;
	protected transient int     _firstIndex = -1;

	public DataTargetHelper(DataTarget target, int targetType)
	{
		_target = target;
		_type  = targetType;
	}

	public int getType()
	{ return(_type);
	}

	/**
	 * The listener is removed before the source or columns change and added again afterwards, so
	 * the target is never registered twice with one source.
	 */
	public void setDataSource(DataSource dataSource)
	{ if(_source != null)
		_source.removeDataTargetListener(_target);
	  _source = dataSource;
	  resetIndices();
	  if(_source != null)
		_source.addDataTargetListener(_target);
	}

	public DataSource getDataSource()
	{ return(_source);
	}

	public String getDataColumns()
	{ return(_columns);
	}

	public void setDataColumns(String columns)
	{ if(_source != null)
		 _source.removeDataTargetListener(_target);
	  // Null is stored as an empty string so findColumns always gets a string.
	  _columns = (columns != null) ? columns : "";
 	  resetIndices();
	  if(_source != null)
		 _source.addDataTargetListener(_target);
	}

	public boolean getDataChanged()
	{ return(_dataChanged);
	}

	public void setDataChanged(boolean dataChanged)
	{ DataSource source = getDataSource();
	  _dataChanged = dataChanged;
	  if(dataChanged && source != null)
		source.setRowChanged(true);
	}

	public boolean getDataTrackRow()
	{ return(_dataTrackRow);
	}

	public void setDataTrackRow(boolean dataTrackRow)
	{ DataTargetEvent event;
	  _dataTrackRow = dataTrackRow;
	  if(_dataTrackRow && _target != null && _source != null && _source.isOpened())
	  { event = DataTargetEvent.allocate(_source, getRow(), 1, 1, false, 0, false);
		_target.dataAvailable(event);
		DataTargetEvent.deallocate(event);
	  }
	}

	public int getRow()
	{ if(_source != null)
		return(_source.getRow());
	  return(0);
	}

	public int getIndex()
	{ if(!_gotIndices)
		getIndices();
	  return(_firstIndex);
	}

	public void resetIndices()
	{ _indices = null;
	  _gotIndices = false;
	  _firstIndex = -1;
	}

	public int[] getIndices()
	{ DataSource dataSource;
	  // Indices are computed lazily once and cached until resetIndices; a lookup failure is cached
	  // as null, not retried.
	  if(!_gotIndices)
 	  {
		_gotIndices = true;
		_firstIndex = -1;
		dataSource  = getDataSource();
		if(dataSource != null)
		{ try
		  { _indices = dataSource.findColumns(getDataColumns());
		  } catch(Exception e)
		  { _indices = null;
		  }
		 // _firstIndex stays -1 when no column resolves.
		 if(_indices != null && _indices.length > 0)
		 	_firstIndex = _indices[0];
		 }
	  }
	  return(_indices);
	}

	public boolean isMultiRowTarget()
	{ if(_type == CELL || _type == NAVIGATOR)
		return(false);
	  return(true);
	}

	public boolean getReadOnly()
	{ if(_source != null)
		return(_source.isReadOnly());
	  return(false);
	}

	public String getString()
	{ return(getString(0));
	}

	public String getString(int index)
	{ String  value       = null;
	  if(getIndices() != null && _source != null && index >= 0 && index < _indices.length)
		value = _source.getStringValue(_indices[index]);
	  if(value != null)
		return(value);
	  return("");
	}

	public void setString(String value)
	{ int index = getIndex();
	  // index > 0 excludes the -1 "no column" value and also column index 0.
	  if(_source != null && index > 0)
	  {	_source.setStringValue(index, value);
		_dataChanged = false;
	  }
	}

	/**
	 * Get the value of the column bound to the data target.
	 * 
	 * @return the constant data value of the column.
	 */
	public ConstantDataValue getValue()
	{ return(getValue(0));
	}

	/**
	 * Get the value of a column designated by index.
	 * 
	 * @param index in the the columns list.
	 * @return the constant data value of the column.
	 */
	public ConstantDataValue getValue(int index)
	{ if(getIndices() != null && _source != null && index >= 0 && index < _indices.length)
		return(_source.getValue(_indices[index]));
	  return(null);
	}

	public void setValue(ConstantDataValue value)
	{ setValue(0, value);
	}

	public void setValue(int index, ConstantDataValue value)
	{ if(getIndices() != null && _source != null && index >= 0 && index < _indices.length)
	  {	_source.setValue(_indices[index], value);
		_dataChanged = false;
	  }
	}

	/**
	 * Called when the DataSource is opening. All data members (indices,...)
	 * are reset.
	 * Instances of DataTarget should call this method
	 * inside their <code>dataOpen()</code> method.
	 * 
	 * @param event a DataTargetEvent.open event.
	 */
	public void defaultDataOpen(DataTargetEvent event)
	{ resetIndices();
	  // The changed flag is cleared before contents are reset, and the enabled state is recorded
	  // so that defaultDataClose can restore it.
	  setDataChanged(false);
	  _target.resetContents();
	  Object object = _target.getTargetObject();
	  if(object instanceof Component)
		_wasEnabled = ((Component)object).isEnabled();
	}

	/**
	 * Called when the target must refresh its contents.
	 * Subclasses of DataTargetHelper can redefine this method to respond
	 * to certain events.
	 * Instances of DataTarget should call this method
	 * inside their <code>dataAvailable()</code> method.
	 * 
	 * @param event a DataTargetEvent.available event.
	 */
	public void defaultDataAvailable(DataTargetEvent event)
	{ switch(event.getSuggestedAction())
	  {	case 4: // refresh the target
		 _target.resetContents();
		 break;
	    case 7: // enable the target
		{ Object object = _target.getTargetObject();
	      if(object instanceof Component)
			((Component)object).enable(true);
		  break;
		}
		case 8: // disable the target
		{ Object object = _target.getTargetObject();
	      if(object instanceof Component)
			((Component)object).enable(false);
		  break;
		}
	  }
	}

	/**
	 * Called when the target must update its contents.
	 * Since updating the target contents usually depends on the
	 * type of target, subclasses must redefine this method. 
	 * The base class implementation does nothing.
	 * Instances of DataTarget should call this method
	 * inside their <code>dataRequest()</code> method.
	 * 
	 * @param event a DataTargetEvent.request event.
	 */
	public void defaultDataRequest(DataTargetEvent event)
	{// Leave that abstract; it really depends on the kind of target.
	}

	/**
	 * Called when the DataSource is closing. The target contents are reset
	 * and its enabled state is restored.
	 * Subclasses of DataTargetHelper can redefine this method to respond
	 * to certain events. Instances of DataTarget should call this method
	 * inside their <code>dataClose()</code> method.
	 * 
	 * @param event a DataTargetEvent.close event.
	 */
	public void defaultDataClose(DataTargetEvent event)
	{ _target.resetContents();
	  Object object = _target.getTargetObject();
	  if(object instanceof Component)
	  {	if(((Component)object).isEnabled() != _wasEnabled)
		((Component)object).enable(_wasEnabled);
	  }
	}

	/**
	 * Detaching here removes the target from the source's listener list.
	 */
	protected void finalize() throws Throwable
	{ if(getDataSource() != null)
		setDataSource(null);
	  super.finalize();
	}

	
	private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException
	{
	  input.defaultReadObject();
	  // The transient index cache is not restored, so _firstIndex is set back to its -1 default.
	  _firstIndex = -1; 
	}
	
}
