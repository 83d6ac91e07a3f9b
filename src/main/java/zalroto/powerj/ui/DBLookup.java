package zalroto.powerj.ui;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Hashtable;

import zalroto.powerj.db.DataSource;
import zalroto.powerj.db.DataTarget;
import zalroto.powerj.db.DataTargetEvent;
import zalroto.powerj.db.DataTargetHelperTable;

/**
* Object that provides lookup like functionality.
*
* @see DataTarget
*/
public class DBLookup implements DataTarget, Serializable
{

     // internal data members...
static final long serialVersionUID = -2711579682173748355L;
     protected DataTargetHelperTable  _dataHelper;                  // data connection helper
     protected boolean _hasMoreRows;                  // hasMoreRows flag
     protected DataSource  _dataSource;                      // data source connected
     protected int _columnCount;
     protected boolean _haveDataSource;
     protected boolean _haveDataColumns;
     protected int _initialListSize = 60;
     protected transient Hashtable _lookupTable;              // Hashtable mapping lookup values to row indexes.
    protected transient Hashtable _reverseLookupTable;       // Hashtable used for reverse lookups.
    protected transient boolean _ignoreOpen;                 // Ignore open logic
    protected DataTarget _target = null;                    // Destination target for cleanup.
// -----------------------------------------------------------------
// constructor and destructor methods

/**
* Constructor.
*/
    public DBLookup (DataTarget target)
{
    super();
    _target = target;
    // The helper is given this object as its target, so data events come here and not to the
    // visual control.
    _dataHelper = new DataTargetHelperTable(this);
    
    _lookupTable = new Hashtable(_initialListSize);
    _reverseLookupTable = new Hashtable(_initialListSize);
}

// -----------------------------------------------------------------
// public methods

/**
* Check if there are more rows in the data source.
*/
public boolean hasMoreRows()
{

    return _hasMoreRows;
}

/**
* Prepare to look up a data source.  You want to call this
* after assiging the data source an data column assignment.
*/
public boolean prepareLookup()
{
    return prepareLookup(60);
}
/**
* Prepare to look up a data source.  You want to call this
* after assiging the data source an data column assignment.
*/
public boolean prepareLookup(int initialSize)
{
    // setDataSource and setDataColumns must both have been called first, or this returns false
    // with no side effects.
    if (!_haveDataSource || !_haveDataColumns)
    {
	return false;
    }
    
    // Each prepare starts fresh tables, so earlier lookup entries are dropped.
    _lookupTable = new Hashtable(initialSize);
    _reverseLookupTable = new Hashtable(initialSize);
    
    _hasMoreRows = true;
        
    if (!_dataSource.isOpened())
    {
    	// The flag stops dataOpen from calling resetContents on the target while this method is
    	// opening the source itself.
    	_ignoreOpen = true;
    	_dataSource.open();
    	_ignoreOpen = false;
    }
    
    _columnCount = _dataHelper.getColumnCount();
    
    if (_columnCount < 1)
    {
    	return false;
    }
    
    // An empty source returns false here, and on success the source sits on the first row for
    // getNextRow.
    if (!_dataSource.moveFirst(false, false))
    {
    	return false;
    }
    
    return true;
}

    
/**
* Get the next row from the datasource
* @return - The return is the lookup string
*/
public String getNextRow()
{
    if (_lookupTable == null && _reverseLookupTable == null)
    {
    	return null;
    }
    
    
    
    _dataHelper.getString(0);
    
    Object result = _dataHelper.getString(0);
    
    // The key in column 0 maps to the 0-based row index, since data source rows start at 1.
    _lookupTable.put(result, new Integer(_dataSource.getRow() - 1));
    
    
    // With one column the display text is the key, and with two, column 1's text maps back to the
    // column 0 key.
    if (_columnCount == 1)
    {
        String s = _dataHelper.getString(0);
        
        if (s != null)
        {
            _reverseLookupTable.put(s, s);
        }
        
        result = s;
        
    }
    else
    {
        String s = _dataHelper.getString(1);
        
        if (s != null)
        {
            // A display string that appears twice keeps only the key from the last row read.
            _reverseLookupTable.put(s, _dataHelper.getString(0));
        }
        
        result = s;
    }
    
    // The source moves ahead after each row, so hasMoreRows turns false only once the last row has
    // been read.
    if (!_dataSource.moveNext(false, false))
    {
    	_hasMoreRows = false;
    }
    
    return (String)result;
}

/**
* Search for a row.  The search is a fast hash table lookup.
*
* @param value - lookup value
* @return - int -1 if the value is not found.
*/
public int findRow(String value)
{
    if (_lookupTable == null || value == null)
    {
    	return -1;
    }


    Integer result = (Integer)_lookupTable.get(value);
    
    if (result == null)
    {
    	return -1;
    }


    return result.intValue();
}

/**
* Get the key value for the display string.
*
* @param value - lookup display string value
* @return - String with the key value associated.  Null if the value is not found.
*/
public String findKey(String value)
{
    
    if (value != null)
    {
    	return (String)_reverseLookupTable.get(value);
    }
    
    return null;
}

/**
* Add an item to the lookup tables.
*
* @param lookupKey - lookup key value
* @param lookupText - lookup display string value
* @param row - row index associated with the key
*/
public void addLookupItem(String lookupKey,
                          String lookupText,
                          int row)
{
    if (lookupKey != null)
    {
    	_lookupTable.put(lookupKey, new Integer(row));
    	// When lookupKey is null, neither table is updated and the entry is dropped.
    	_reverseLookupTable.put(lookupText, lookupKey);
    }
}


/**
* Get the data source associated with this control.
*/
public DataSource getDataSource()
{
    return _dataHelper.getDataSource();
}

/**
* Assign a data source to this control.
*/
public void setDataSource(DataSource ds)
{
    _dataHelper.setDataSource(ds);
    
    _dataSource = ds;
    _haveDataSource = true;
}

/** 
* Get data columns string.
*/
public String getDataColumns()
{
    return _dataHelper.getDataColumns();
}

/** 
* Set data columns string.
*/
public void setDataColumns(String columns)
{
    _dataHelper.setDataColumns(columns);
    
    _haveDataColumns = true;
}

/**
* Get the java visual component associated with this object.
*
* @return Object - The java visual component associated with this object.
*/
public Object getTargetObject()
{
    return (Object) (this);
}

/**
* Set the initial size of the hash tables
*
* @param initialListSize Default intial size of the number of rows in the hashtable.
*/
public void setInitialListSize(int initialListSize)
{
    if (initialListSize > _initialListSize)
    {
	// The tables are replaced only when the size grows past the current one, and any entries they
	// held are lost.
	if (_lookupTable.size() < initialListSize)
	{
	    _lookupTable = new Hashtable(initialListSize);
	    _reverseLookupTable = new Hashtable(initialListSize);
	}
    }
    _initialListSize = initialListSize;
}

/**
* Get the initial size of the hash tables
*
* @return int Default intial size of the number of rows in the hashtable.
*/
public int getInitialListSize()
{
    return _initialListSize;
}


/**
* Handle a DataObjectOpen event.
*
* @see DataTarget
*/
public void dataOpen(DataTargetEvent evt)
{
    // open DataObject that this lookup is to connect to
    _dataHelper.defaultDataOpen(evt);
    
    // If we are not ignoring the open logic, then we trigger
    // cleanup of the visual object.
    if (!_ignoreOpen)
    {
	// An outside open clears the visual target, and the open in prepareLookup skips this.
	_target.resetContents();
    }
}

/**
* Handle a DataAvailable events.
*
* @see DataTarget
*/
public void dataAvailable(DataTargetEvent evt)
{
    // nothing to do just ignore
}

/**
* Handle a DataRequest event notification.
*
* @see DataTarget
*/
public void dataRequest(DataTargetEvent evt)
{
    // do nothing
}

/**
* Handle a DataClose event.
*
* @see DataTarget
*/
public void dataClose(DataTargetEvent evt)
{
    // close DataObject that this lookup is to connect to
    _dataHelper.defaultDataClose(evt);
    
    // If we are ignoring the open logic, then we clear
    // the lookup tables.
    if (_ignoreOpen)
    {
	// Tables are cleared only when the close happens while prepareLookup has the ignore flag set.
	_lookupTable.clear();
	_reverseLookupTable.clear();
    }
}

/**
* Handle a DataGuardRow event.
*
* @see DataTarget
*/
public void dataGuardRow(DataTargetEvent evt)
{
    // do nothing
}

/**
* Reset the contents of the data source.  This method should not be called
* by outside application code.
*/
public void resetContents()
{
    // nothing to do
}

    private void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
{
    // first read in the non-transient and non-static fields
    stream.defaultReadObject();

    // The tables are transient, so they are rebuilt empty with the constructor's default size
    // rather than _initialListSize.
    _lookupTable = new Hashtable(60);
    _reverseLookupTable = new Hashtable(60);
}


}
