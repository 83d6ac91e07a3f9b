/*
 * Extends the single-column target helper for table targets that keep a block of _keptRows rows,
 * _topRow to _bottomRow, and prefetch guard rows around it. fetchGuardRows picks a range from the
 * requested row, walks the data source over it, reports each row reached to the target's
 * dataGuardRow through callDataGuardRow between a begin (10) and an end (11) event, then shifts
 * the block and restores the source position. defaultDataAvailable counts inserts and deletes,
 * which stop fetching until a recalculate action rebuilds the block and clears the counters.
 * getIndices lazily sizes the per-column changed flags, and resetIndices drops them along with the
 * block state.
 */
package zalroto.powerj.db;

public class DataTargetHelperTable extends DataTargetHelper
{
  static final long serialVersionUID = 6492912528625790714L;
	protected int     _guardRows;
	protected int     _keptRows;
	protected transient int     _topRow;
	protected transient int     _bottomRow;
	protected transient int     _addedRows;
	protected transient int     _deletedRows;
	protected transient boolean _atTop;
	protected transient boolean _atBottom;
	/**
	 * One flag per bound column, created by getIndices when null; get/setColumnChanged ignore
	 * out-of-range indexes.
	 */
	protected transient boolean _changed[] = null;
	
	public DataTargetHelperTable(DataTarget target)
	{ super(target, DataTargetHelper.TABLE);
	}

	public void deleteRow()
	{ _deletedRows++;
	}

	public void addRow()
	{ _addedRows++;
	}

	public int getBottomRow()
	{ return(_bottomRow);
	}

	public void setBottomRow(int bottomRow)
	{ _bottomRow = bottomRow;
	}

	public DataColumn getColumn(int index)
	{ int indices[] = getIndices();
	  if(_source != null && indices != null && index >= 0 && index < indices.length)
		return(_source.getColumn(indices[index]));
	  return(null);
	}

	public boolean getColumnChanged(int index)
	{ boolean value = false;
	  if(_changed != null && index < _changed.length && index >= 0)
		value = _changed[index];
	  return(value);
	}

	public void setColumnChanged(int index, boolean changed)
	{ if(_changed != null && index < _changed.length && index >= 0)
		_changed[index] = changed;
	}

	public int getColumnCount()
	{ int indices[];
	  indices = getIndices();
	  if(indices != null)
		return(indices.length);
	  return(0);
	}

	public String getColumnName(int index)
	{ int indices[] = getIndices();
 	  DataColumn column;
	  String value = null;
	  if(_source != null && indices != null && index >= 0 && index < indices.length)
	  {	column = _source.getColumn(indices[index]);
		if(column != null)
			value = column.getColumnName();
	  }
	  return(value);
	}

	public String getColumnLabel(int index)
	{ int indices[] = getIndices();
 	  DataColumn column;
	  String value = null;
	  if(_source != null && indices != null && index >= 0 && index < indices.length)
	  { column = _source.getColumn(indices[index]);
		if(column != null)
		{ value = column.getColumnLabel();
		  if(value == null || value.length() == 0)
			value = column.getColumnName();
		}
	  }
	  return(value);
	}

	public int getDataGuardRows()
	{ return(_guardRows);
	}

	/**
	 * Accepted only if three guard blocks fit in the kept block; with 30 kept rows, 10 is taken
	 * and 11 ignored. Set kept rows first, since while _keptRows is 0 only a guard of 0 passes.
	 */
	public void setDataGuardRows(int guard)
	{ if(3 * guard <= _keptRows && guard >= 0)
			   _guardRows = guard;
	}

	public int getDataKeptRows()
	{ return(_keptRows);
	}

	/**
	 * Mirror of the guard rule: the kept block may never shrink below three guard blocks.
	 */
	public void setDataKeptRows(int kept)
	{ if(kept >= 3 * _guardRows)
		_keptRows = kept;
	}

	public int getTopRow()
	{ return(_topRow);
	}

	public void setTopRow(int topRow)
	{ _topRow = topRow;
	}

	/**
	 * Returns how many guard rows were reported to the target, 0 when nothing was fetched.
	 */
	public int fetchGuardRows(int row, boolean force)
	{ DataSource source = getDataSource();
	  int        savedRow;
	  int        numRows;
	  int        myTop;
	  int        size;
	  boolean    bIsTop;
	  int        guardRows = 0;
	  if(source == null)
		return(0);
	  if(_keptRows == 0)
		return(0);
	  // Nothing is fetched while rows added or deleted since the last recalculation leave the
	  // kept block out of date.
	  if(_addedRows != 0 || _deletedRows != 0)
		return(0);
	  // With force the current source row is restored at the end instead of the requested row.
	  if(force)
		savedRow = source.getRow();
	  else
		savedRow = row;
	  numRows = source.getRowCount();
	  // a bottom row of -1 means end of data
	  _atBottom = (_bottomRow == -1 || _bottomRow == numRows) ? true : false;
	  boolean bScrollUp;
	  // A set-up block spans exactly _keptRows rows; with top 1 and 20 kept rows the bottom is 20.
	  if(_bottomRow - _topRow != _keptRows - 1)
	  {// Kept block not set up: nothing to fetch
		size      = 0;
		myTop     = 0;
		bIsTop    = true;
		bScrollUp = false;
	  } else
	  {	if((row < 0 && _topRow > 0) || (row > 0 && _topRow < 0))
  		{// We have to do a "wrap-around" fetch
	       size         = _keptRows + _guardRows;
	       myTop        = row - _keptRows + 1;
			 if(row > 0 && myTop < 1)
			 {	size  = _keptRows;
				myTop = 1;
			 }
		    bIsTop    = false;
		    bScrollUp = true;
	    } else if(row < _topRow && !_atTop)
		{// We have to do a "top" fetch
	       size            = _keptRows;
   		    myTop           = row - _guardRows;
			 if(_topRow > 0 && myTop < 1)
		  {	myTop    = 1;
		    	_atTop = true;
			 }
	        if(myTop + size > _topRow)
	        	size  =  _topRow - myTop;
	       	bIsTop    = true;
			 bScrollUp = false;
	    } else if(row > _bottomRow && !_atBottom)
        {// We have to do a "bottom" fetch
	       // With 20 kept, 5 guard, block 1..20 and row 30: size 25 and myTop 11, which overlaps
	       // the block, so size drops by 10 to 15 and myTop moves to 21, fetching rows 21..35.
	       size      = _keptRows + _guardRows;
	       myTop     = row - _keptRows + 1;
	       if(myTop <= _bottomRow)
	       {	size  -= _bottomRow + 1 - myTop;
	       	myTop  = _bottomRow + 1;
		 }
	       bIsTop    = false;
		 bScrollUp = false;
        } else if(row < _topRow + _guardRows - 1 && _topRow != 1 && !_atTop)
	    {// We have to do a "top" fetch for top guard rows
	       size            = _guardRows;
   		    myTop           = _topRow - _guardRows;
			 if(_topRow > 0 && myTop < 1)
			 {	size  = _topRow - 1;
				myTop = 1;
			 }
	       bIsTop    = true;
			 bScrollUp = false;
	    } else if(row > _bottomRow - _guardRows - 1 && !_atBottom)
	    {// We have to do a "bottom" fetch for bottom guard rows
	       size      = _guardRows;
	       myTop     = _bottomRow + 1;
	       bIsTop    = false;
			 bScrollUp = false;
	    } else
	    {
			 size  = 0;
			 myTop = 0;
			 bIsTop    = true;
			 bScrollUp = false;
	    }
	 }
	 // Events and cursor moves happen only when some range was chosen, so the position is
	 // untouched otherwise.
	 if(size > 0)
	 { // Call data guard handlers (state 10: begin)
		 callDataGuardRow(source, 0, 0, 10, bIsTop);
		 boolean moved = source.moveAbsolute(myTop, false, false);
		 if(moved)
		 { // First row at myTop (state 9: row exists)
		   callDataGuardRow(source, source.getRow(), guardRows++, 9, bIsTop);
		   // Other guard rows if any
		   while(guardRows < size && (source.moveNext(false, false)))
			  callDataGuardRow(source, source.getRow(), guardRows++, 9, bIsTop);
		 }
		 // Notify end (state 11)
		 callDataGuardRow(source, 0, 0, 11, bIsTop);
		 // A top guard fetch slides the block up by the rows fetched; every other fetch re-anchors
		 // the block so it ends at the last fetched row, e.g. 35 gives 16..35.
		 if((row < _topRow + _guardRows) && (_topRow != 1) && !_atTop)
		 {	_bottomRow -= guardRows;
			_topRow    -= guardRows;
		 } else
		 {	_bottomRow = myTop + guardRows - 1;
			_topRow    = _bottomRow - _keptRows + 1;
		 }
		 // The flags reflect whether the source ran out of rows during the walk.
		 if((!moved && myTop < _topRow && !bScrollUp) || (_topRow == 1))
			_atTop    = true;
		 else
			_atTop    = false;
		 if(((moved && guardRows >= size) || (myTop <= _bottomRow)) && (_bottomRow != -1) && (_bottomRow != numRows))
			_atBottom = false;
		 else
			_atBottom = true;
		 // Restore original position
		 source.moveAbsolute(savedRow, false, false);
	 }
	 return(guardRows);
}

public void defaultDataAvailable(DataTargetEvent event)
{ int     rows;
  boolean disableDefault = false;
  switch(event.getSuggestedAction())
  { case 1:
	{ switch(event.getReason())
	  {	case 1: // row moved
			if(getDataTrackRow())
				fetchGuardRows(event.getRow(), false);
	   		break;
		case 3: // row deleted
	    	_deletedRows++;
 			break;
	   case 5: // row inserted
		_addedRows++;
 		break;
	 case 6: // row replaced
	   	// A replaced row outside the kept block skips the base handling, so the target is not
	   	// refreshed for a row it does not hold.
	   	if(_keptRows > 0)
	   	{ if((event.getRow() < _topRow) || (event.getRow() > _bottomRow))
		  disableDefault = true;
	   }
 		break;
	}
 	break;
    }
    // The block keeps its length; deletions move the top up, clamped to 1, only when at the
    // bottom, so with top 16 and 3 deletions the block becomes 13..32. Without deletions the shift
    // is zero.
    case 2: // recalculate the kept block
	 if(_topRow > 0)
	 {	if(_atBottom || (_deletedRows == 0))
		{	rows = _deletedRows;
		_topRow -= rows;
		 if(_topRow < 1)
		   _topRow = 1;
		}
		 _bottomRow = _topRow + _keptRows - 1;
	 } else
	 {	_topRow = 1;
		 _bottomRow = _keptRows;
	 }
	 // Counters are cleared so fetchGuardRows fetches again until the next add or delete.
	 _addedRows = 0;
	 _deletedRows = 0;
	 break;
  }
  if(!disableDefault)
	super.defaultDataAvailable(event);
}

public void callDataGuardRow(DataSource source, int row, int value, int state, boolean bIsTop)
{
DataTargetEvent event;
  // The value slot carries the guard row's position within the fetch, and the event is released
  // right after the target handles it.
  event = DataTargetEvent.allocate(this, row, 0, state, false, value, bIsTop);
	_target.dataGuardRow(event);
	DataTargetEvent.deallocate(event);
}

public void resetIndices()
{ super.resetIndices();
  _changed     = null;
  _atTop       = false;
  _atBottom    = false;
  _addedRows   = 0;
  _deletedRows = 0;
  _topRow      = 0;
  _bottomRow   = 0;
}

public int[] getIndices()
{ int indices[] = super.getIndices();
  // Flags are created once per index resolution, matching the resolved column count.
  if(_changed == null && indices != null)
	_changed = new boolean[indices.length];
  return(indices);
}
}
