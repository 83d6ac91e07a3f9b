package zalroto.powerj.db;

import java.io.Serializable;
import java.util.Enumeration;

import zalroto.powerj.util.HeapSortableVector;

/**
* A simple implementation of a data row cache.
* <P>
* The <code>SimpleRowCache</code> holds the DataRow objects of a Query
* object in an ordered list. It supports only operations on the rows
* themselves; no update status tracking or capacity management of the
* rows is provided.
*/
public final class SimpleRowCache implements DataRowCache, Serializable
{
  /**
   * Changing this value stops instances serialized with the current value from being read.
   */
  static final long serialVersionUID = 7598582089729257074L;

	/**
	* The rows held by this cache, in order.
	*/
	public HeapSortableVector _rowList = new HeapSortableVector(100, 0);

	/**
	 * The Query object to which this cache is associated.
	 */
	private Query _query = null;

	public SimpleRowCache(Query query)
	{
		super();
		_query = query;
	}

	/**
	* Clears the rows owned by the given owner (or by no one) and empties the cache.
	*/
	public final synchronized void clear(Object rowOwner)
	{
		// Only rows owned by rowOwner, or by no owner, are cleared; rows owned by others are just
		// dropped from the list.
		for (int i = _rowList.size(); i-- > 0; )
		{
			DataRow row = (DataRow)_rowList.elementAt(i);

			if (row != null && (row.rowOwner == null || row.rowOwner == rowOwner))
				row.clear();
		}

		_rowList.removeAllElements();
		_rowList.shrink(100);
	}

	/**
	* Returns the number of rows in the table.
	*
	* @return The number of rows in the table.
	*/
	public final int getDataRowCount()
	{
		return _rowList.size();
	}

	/**
	* Returns a specific data row.
	*
	* @return The DataRow at the specified index, null if the DataRow is not
	* found.
	*/
	public final DataRow getDataRow(int index)
	{
		// An out-of-range index yields null through the caught exception instead of throwing.
		try
		{
			return (DataRow)_rowList.elementAt(index);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	* Returns the index of a data row.
	*
	* @return The index of the DataRow, -1 if not found.
	*/
	public final int getDataRowIndex(DataRow dataRow)
	{
		try
		{
			return _rowList.indexOf(dataRow);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	* Returns an enumeration consisting of all data rows.
	*
	* @return An enumeration consisting of all data rows.
	*/
	public final Enumeration getDataRows()
	{
		return _rowList.elements();
	}

	/**
	* Adds a row into the cache.
	*/
	public final synchronized boolean addDataRow(DataRow dataRow)
	{
		int index = -1;

		if (dataRow == null)
			return false;

		// A row already in the cache is not added again, and the method then returns false.
		index = _rowList.indexOf(dataRow);

		if (index < 0)
		{
			_rowList.addElement(dataRow);

			// In update mode 0 the row is written right away through a
			// batch update; if that fails the row is taken out again.
			if (_query != null && _query.getUpdateMode() == 0)
			{
				boolean status = false;

				try
				{
					status = _query.batchUpdate();
				}
				catch (Exception e)
				{
					status = false;
				}
				if (status == false)
				{
					_rowList.removeElement(dataRow);
					// Any non-negative value marks failure, so the method returns false after the
					// row was taken out again.
					index = 1;
				}
			}
		}

		// True only when the row was new and, in update mode 0, the batch update also succeeded.
		if (index < 0)
			return true;
		else
			return false;
	}

	/**
	* Insert a row into the cache.
	*/
	public final boolean insertDataRow(int index, DataRow dataRow)
	{
		try
		{
			// Unlike addDataRow, there is no duplicate check and no batch update here.
			_rowList.insertElementAt(dataRow, index);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	* Removes a row from the cache
	*/
	public final boolean removeDataRow(DataRow dataRow)
	{
		try
		{
			return _rowList.removeElement(dataRow);
		}
		catch (Exception e)
		{
			return false;
		}
	}
	/**
	* Removes a row from the cache
	*/
	public final boolean removeDataRow(int index)
	{
		try
		{
			_rowList.removeElementAt(index);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	* Replaces a row from the cache with a new row.
	*/
	public final synchronized boolean replaceDataRow(DataRow oldDataRow, DataRow newDataRow)
	{
		try
		{
			int index = _rowList.indexOf(oldDataRow);
			if (index < 0)
				return false;
			_rowList.setElementAt(newDataRow, index);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	* Replaces the row at the given index with a new row.
	*/
	public final synchronized boolean replaceDataRow(int index, DataRow dataRow)
	{
		try
		{
			_rowList.setElementAt(dataRow, index);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	* Appends s to sb, padded with spaces to width w.
	*/
	private final void fappend(StringBuffer sb, String s, int w, boolean rightJustify)
	{
		int i;

		if (s == null)
			s = "";

    i = w - s.length();

    if (rightJustify)
    {
			while (i-- > 0)
				sb.append(' ');

	    sb.append(s);
		}
		else
    {
	    sb.append(s);

	    while (i-- > 0)
		    sb.append(' ');
		}
	}


	/**
	* Returns the default string representation of the cache.
	*/
	public final String toString()
	{
		return super.toString();
	}

	/**
	* Returns the default string representation of the cache; the data source is not used.
	*/
	public final String toString(DataSource dataSource)
	{
		return super.toString();
	}
}
