package zalroto.powerj.ui;

import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;

import zalroto.powerj.db.DataFillEvent;
import zalroto.powerj.db.DataFillListener;
import zalroto.powerj.db.DataSource;
import zalroto.powerj.db.DataTarget;
import zalroto.powerj.db.DataTargetEvent;
import zalroto.powerj.db.DataTargetHelper;
import zalroto.powerj.event.EventListenerVector;

/**
* UI class to show a list of records.
*
* @see DataTarget
*/
public class DBList extends List implements DataTarget, ItemListener  
{
// -----------------------------------------------------------------
// internal data members...

static final long serialVersionUID = -497186714303640767L;

/**
 * The helper is built with this list as its target and binds one data column.
 */
protected DataTargetHelper   _dataHelper = new DataTargetHelper(this, 1); // data connection helper
/**
 * This flag is set while this list is moving the data source itself, so the resulting reposition
 * event doesn't select back into the list.
 */
protected transient boolean _ignoreDataAvailableMove; // ignore data changes
/**
 * This flag is set while a committed insert is being rebuilt, so the delete and re-add don't move
 * the data source.
 */
protected transient boolean _ignoreItemStateChanged; // ignore item changes
/**
 * This holds the list index of a pending inserted item, or -1 when no insert is pending.
 */
protected transient int _addRow = -1;           // add a row
/**
 * The list is filled from the data source only once per open, and dataOpen and dataClose clear
 * this flag.
 */
protected transient boolean _filled;            // prefilled
protected transient EventListenerVector _dataFillList = null;  // List of refilling listeners.
                            
// -----------------------------------------------------------------
// constructor and destructor methods

/**
* Constructor.
*/
public DBList()
{
    super();                        // call super class constructor

    // add a listener to handle item events for the DBList
    addItemListener(this);
}

/**
* Constructor.
*
* @param rows - Rows to show in the window.
*/
public DBList(int rows)                       
{
    super(rows);                    // call super class constructor

    // add a listener to handle item events for the DBList
    addItemListener(this);
}

/**
* Constructor.
*
* @param rows - Rows to show in the window.
* @param multipleMode - When true, enable multiple select mode.
*/
public DBList(int rows, boolean multipleMode)                           
{
    super(rows, multipleMode);      // call super class constructor

    // add a listener to handle item events for the DBList
    addItemListener(this);
}

// -----------------------------------------------------------------
// public methods

/**
* Reset the contents of the class.
*/
public void resetContents()
{
    removeAll();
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
}

/** 
* Get data track row flag.
*/
 public boolean getDataTrackRow()
{
    return _dataHelper.getDataTrackRow();
}

/** 
* Set data track row flag.
*/
public void setDataTrackRow(boolean track)
{
    // list does not support row tracking in multiple selection mode
    if (track && isMultipleMode())
        return;

    _dataHelper.setDataTrackRow(track);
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
* Indicate to the control that the item has changed.
*
* @param event - The ItemEvent that represents the changes.
*/
public void itemStateChanged(ItemEvent event)
{
    if (_dataHelper.getDataTrackRow() && !_ignoreItemStateChanged)
    {
        try
        {   
            // set state
            _ignoreDataAvailableMove = true;
            
             DataSource ds = _dataHelper.getDataSource();

            // move to the row that now is selected
            ds.moveAbsolute(getSelectedIndex() + 1, true, true);
        }
        finally
        {
            // clean
            _ignoreDataAvailableMove = false;
        }
    }
}

/**
* Handle a DataObjectOpen event.
*
* @see DataTarget
*/
 public void dataOpen(DataTargetEvent event)
{
    // open DataObject that this list is to connect to
    _dataHelper.defaultDataOpen(event);
    
    _filled = false;
}

/**
* Notify the data fill listeners that filling of the list begins.
*/
protected synchronized void handleDataFillBegin(DataFillEvent event) {
    // The field is copied to a local so that listener changes made during dispatch don't affect
    // this pass.
    EventListenerVector listeners = _dataFillList;
    if (listeners != null && listeners.size() != 0) {
	// notify the listeners
	try {
	    // reference and unreference wrap the enumeration, and finally runs unreference even if a
	    // listener throws.
	    listeners.reference();
	    for (Enumeration e = listeners.elements() ; e.hasMoreElements() ;) {
	        ((DataFillListener) e.nextElement()).dataFillBegin(event);
	    }
	} finally {
	    listeners.unreference();
	}
    }
}

/**
* Notify the data fill listeners that filling of the list ends.
*/
protected synchronized void handleDataFillEnd(DataFillEvent event) {
    EventListenerVector listeners = _dataFillList;
    if (listeners != null && listeners.size() != 0) {
	// notify the listeners
	try {
	    listeners.reference();
	    for (Enumeration e = listeners.elements() ; e.hasMoreElements() ;) {
	        ((DataFillListener) e.nextElement()).dataFillEnd(event);
	    }
	} finally {
	    listeners.unreference();
	}
    }
}

/**
* Handle a DataAvailable events.
*
* @see DataTarget
*/
public void dataAvailable(DataTargetEvent event)
{
    if (!_filled) {
	DataFillEvent dataFillEvent = null;
	if (_dataFillList != null && _dataFillList.size() > 0) {
	    // create and dispatch fill begin event
	    dataFillEvent = new DataFillEvent(this);
	    handleDataFillBegin(dataFillEvent);
	}
	
	// fill views
	
	int numItems = getItemCount();
	int [] views = _dataHelper.getIndices();
	    
	DataSource ds = _dataHelper.getDataSource();
	    
	if (ds != null && views != null && views.length > 0)
        {
	    int currentRow = ds.getRow();
	    // clear the event mask while filling, keeping the old one
	    int save = ds.swapEventMask(0);
            boolean oldTraceToLog = ds.getTraceToLog();
	    String viewString;
		
	    // The flag is set before the loop so that data events raised while filling don't start a
	    // second fill.
	    _filled = true;
                
            ds.setTraceToLog(false);
            
	    try
	    {
		ds.before();
		while(ds.next())
		{
		    // Only the first bound column is shown, one list item for each record.
		    viewString = ds.getStringValue(views[0]);
		    addItem(viewString, -1);
		}
	    }
	    catch (Exception ex)
	    {
		/* Ignore */
	    }
		
		// reset back to where we were in the data source
	    ds.moveAbsolute(currentRow, false, false);
	    ds.swapEventMask(save);
            ds.setTraceToLog(oldTraceToLog);
	}

	if (dataFillEvent != null) {
	    // create and dispatch fill end event
	    handleDataFillEnd(dataFillEvent);
	}
    }
        
    switch (event.getSuggestedAction())
    {
    case 1: // select row
        // local variables
        int row = event.getRow() - 1;
        int rows = getItemCount();

        // act on suggested action
        switch (event.getReason())
        {
        case 1: // reposition
            if (_ignoreDataAvailableMove)
                return;

            // reposition
            selectCurrentRow();
            break;

            case 2: // update
            // The event row is 1-based, so row is the 0-based list index, and anything outside
            // 0..rows-1 is ignored.
            if ((row >= 0) && (row < rows))
            {
                // assume that the item being modifies is a string
                if (_dataHelper.getString().compareTo(getItem(row)) != 0)
                {
                    // modify item
                    addItem(_dataHelper.getString(), row);
                    // The new item is inserted at row first, which pushes the old item to row + 1
                    // where it is removed.
                    delItem(row + 1);

                    // select current row
                    selectCurrentRow();
                }
            }
            break;

            case 3: // delete
            if ((row >= 0) && (row < rows))
            {
                // delete item
                delItem(row);
                rows--;

                // select current row
                selectCurrentRow();
            }
            break;

            case 4: // insert
            // A row below 0 appends at the end, and the old count rows is then the new item's
            // index.
            if (row < 0)
            {
                // add item
                addItem(_dataHelper.getString(), -1);

                // select last item
                select(rows);

                // keep track of row
                _addRow = rows;
            }
            else
            {
                // add item
                addItem(_dataHelper.getString(), row);  

                // select this item
                select(row);

                // keep track of row
                _addRow = row;
            }
            break;

        case 5: // insert commit
            // sanity
            if (_addRow < 0)
            {
                return;
             }

            // Without this flag, the delete and re-add would run itemStateChanged and move the
            // data source.
            _ignoreItemStateChanged = true;
            // delete item
            delItem(_addRow);
            
            row = _addRow;
                 
            // add item
            addItem(_dataHelper.getString(), row);

            _ignoreItemStateChanged = false;
            // no need to keep track of added row anymore
            _addRow = -1;

            // select current row
            selectCurrentRow();
            break;

            case 7: // insert reject
            // sanity
            if (_addRow < 0)
            {
                return;
            }

            // delete item
            delItem(_addRow);

            // no need to keep track of added row anymore
            _addRow = -1;

            // select current row
            selectCurrentRow();
            break;
        }
        break;

        case 4: // deselect row
        // deselect any selected rows
        select(-1);
        break;
    }
}

/**
* Handle a DataRequest event notification.
*
* @see DataTarget
*/
public void dataRequest(DataTargetEvent event)
{
    // do nothing
}

/**
* Handle a DataClose event.
*
* @see DataTarget
*/
public void dataClose(DataTargetEvent event)
{
    // close DataObject that this list is to connect to
    _dataHelper.defaultDataClose(event);
    
    _filled = false;
}

/**
* Handle a DataGuardRow event.
*
* @see DataTarget
*/
public void dataGuardRow(DataTargetEvent event)
{
    // do nothing
}


// -----------------------------------------------------------------
// public methods

/**
* Add a datafill Listener.
*
* @param l - Listener to add to the control.
*/
public void addDataFillListener(DataFillListener l)
{
    if (_dataFillList == null) {
	_dataFillList = new EventListenerVector();
    }
    _dataFillList = _dataFillList.addListener(l);
}

/**
* Remove a datafill Listener.
*
* @param l - Listener to remove from the control.
*/
public void removeDataFillListener(DataFillListener l)
{
    if (_dataFillList == null) {
	_dataFillList = new EventListenerVector();
    }
    _dataFillList = _dataFillList.removeListener(l);
}

// -----------------------------------------------------------------
// protected methods

/**
* Selects the current row from the DataObject.
*/
protected void selectCurrentRow()
{
    // make sure this is a data aware list
    if (!_dataHelper.getDataTrackRow())
        return;

    // local variables
    int rows = getItemCount();
    int row = -1;

    // get current row
    row = _dataHelper.getRow();

    // select this row
    if (row < 1 || rows == 0 || row > rows)
    {
        // deselect current row
        select(-1);
    }
    else
    {
        // make sure the row is visible
        select(row - 1);
    }
}

// -----------------------------------------------------------------
// private methods

/**
* Adds an item from the DataObject to the list component.
*
* @param row Row from DataSource to add.
* @param pos Position at which to add new entry into the list.
*/
private void addDataRow(int row, int pos)
{
    addItem(_dataHelper.getString(), pos);
}

/**
* Read the object back from the stream.
*
* @param stream Stream object used to read object from backing storage.
*/
private void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
{
    // first read in the non-transient and non-static fields
    stream.defaultReadObject();

    // initialize anything thats transient and static
    _addRow = -1;
}
    
// -----------------------------------------------------------------
// end of module
// -----------------------------------------------------------------
}
