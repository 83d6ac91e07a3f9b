package zalroto.powerj.db;

import java.io.Serializable;

public class DataRow implements Cloneable, Serializable
{
  static final long serialVersionUID = 196356916815122864L;
/*************************************************
 *                 Members                       *
 *************************************************/

	/**  
	 * Value indicating a row that has been modified but not
	 * yet committed.
	 */
	public static final int ROW_MODIFIED = 0x00000001;
	/**  
	 * Value indicating a row that has been added but not
	 * yet committed.
	 */
	public static final int ROW_ADDED = 0x00000002;
	/**  
	 * Value indicating a row that has been updated from the database.
	 */
	public static final int ROW_UPDATED = 0x00008000;
	/**  
	 * Value indicating an invalid row.
	 */
	public static final int ROW_INVALID = 0x00000004;

	/**  
	 * Bit set for each column of the <code>columnStates</code>
	 * array that has been fetched.
	 */
	public static final int COLUMN_FETCHED = 0x00000001;
	/**  
	 * Bit set for each column of the <code>columnStates</code>
	 * array that must not be fetched automatically.
	 */
	public static final int COLUMN_NOAUTOFETCH = 0x00000002;
	/**  
	 * Bit set for each column of the <code>columnStates</code>
	 * array that has been modified.
	 */
	public static final int COLUMN_MODIFIED = 0x00000004;

	/**  
	 * Associated data. Can be null.
	 */
	public Object rowOwner = null;

	/**  
	 * A reference to the master row (for detail datasources only).
	 * Can be null.
	 */
	public DataRow masterRow = null;

	/**  
	 * The state of the row.
	 * See the list of constants for possible values.
	 */
	public int rowState = 0;

	/**  
	 * An integer array containing the value state of each column in the
	 * row. Contains a combination of {@link #COLUMN_FETCHED},
	 * {@link #COLUMN_NOAUTOFETCH} and {@link #COLUMN_MODIFIED}.
	 */
	public int columnStates[] = null;

	/**  
	 * An array containing the value of each column in the
	 * row. Can be null if the row has not been fetched yet.
	 */
	public ConstantDataValue columnValues[] = null;

	/**  
	 * An object used to store extra data linked to the row.
	 */
	public Object extraData = null;

/*************************************************
 *                  Methods                      *
 *************************************************/

	/**
	 * Creates a new object of class DataRow.
	 */
	public DataRow()
	{
		this(null, 0);
	}

	/**
	 * Creates a new object of class DataRow.
	 * 
	 * @param size the size that the <code>columnValues</code> array will be
	 *             set to;
	 */
	public DataRow(
			int size)
	{ this(null, size);
	}

	/**
	 * Creates a new object of class DataRow.
	 * 
	 * @param owner the owner that will be set to the <code>owner</code>
	 *        property. Can be null;
	 * @param numColumns the size that the <code>columnValues</code> array will be
	 *          set to;
	 */
	public DataRow(
			Object owner,
			int numColumns)
	{
		// A zero or negative size leaves both arrays null, which every method here treats as an
		// empty row.
		if(numColumns > 0)
		{
			columnStates = new int[numColumns];
			columnValues = new ConstantDataValue[numColumns];
		}
		this.rowOwner = owner;
	}

	/**
	 * Resize the row. Original values are copied in the new arrays.
	 * 
	 * @param newSize the new size.
	 * @param resetFlags the additional value state flags (combination
	 *        of {@link #COLUMN_FETCHED}, {@link #COLUMN_NOAUTOFETCH}
	 *        and/or {@link #COLUMN_MODIFIED}) when the size is
	 *        increased.
	 */
	public synchronized void resize(
			int newSize,
			int resetFlags)
	{
		int oldSize = 0;
		if(columnValues != null)
			oldSize = columnValues.length;
		if(newSize == oldSize)
			return;
		// Shrinking to zero or below drops both arrays rather than allocating empty ones, matching
		// the constructor.
		if(newSize <= 0)
		{
			columnStates = null;
			columnValues = null;
			return;
		}
		int newFlags[] = new int[newSize];
		ConstantDataValue newValues[] = new ConstantDataValue[newSize];
		if(oldSize != 0)
		{
			// Growing marks only the new tail with resetFlags; shrinking trims the copy length so
			// that arraycopy stays within the new arrays. Example: 3 to 5 copies 3 entries and
			// sets entries 3 and 4 to resetFlags.
			if(newSize >= oldSize)
			{ for(int i = oldSize; i < newSize; i++)
					newFlags[i] = resetFlags;
			} else
				oldSize = newSize;
			// columnStates and columnValues are kept the same length, so one count serves both
			// copies.
			System.arraycopy(columnStates, 0, newFlags,  0, oldSize);
			System.arraycopy(columnValues, 0, newValues, 0, oldSize);
		}
		columnStates = newFlags;
		columnValues = newValues;
	}

	/**
	 * Clone the current DataRow	
	 * 
	 * @return A clone of the current row.
	 */
	public synchronized Object clone()
	{
		// The clone gets new arrays, but the ConstantDataValue entries, owner, master row and
		// extra data are shared references.
		int count = (columnStates != null) ? columnStates.length : 0;
      DataRow row = new DataRow(rowOwner, count);
		row.masterRow = masterRow;
      // rowState is not copied, so the clone starts at 0.
      for(int i = 0; i < count; i++)
      {
         row.columnStates[i] = columnStates[i]; 
         row.columnValues[i] = columnValues[i];	
      }
      row.extraData = extraData;
      return row;
	}

	/**
	 * Reset all properties to their default values.
	 */
	public synchronized void clear()
	{
		rowOwner    = null;
		masterRow   = null;
		rowState    = 0;
		columnStates = null;
		columnValues = null;
		extraData   = null;
	}
}
