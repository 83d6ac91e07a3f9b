package zalroto.powerj.db;

import java.util.Enumeration;

/**
 * An ordered list of DataRows; indexes are zero-based.
 */
public interface DataRowCache
{
	public int getDataRowCount();

	/**
	 * index runs from 0 to getDataRowCount() - 1.
	 */
	public DataRow getDataRow(int index);

	/**
	 * @return the index of the row, or a negative value when it is not held
	 */
	public int getDataRowIndex(DataRow row);

	public Enumeration getDataRows();

	public boolean addDataRow(DataRow row);

	/**
	 * index is zero-based; the rows from index onward move down one place.
	 */
	public boolean insertDataRow(int index, DataRow row);

	public boolean removeDataRow(DataRow row);

	public boolean removeDataRow(int index);

	public boolean replaceDataRow(DataRow oldRow, DataRow newRow);

	public boolean replaceDataRow(int index, DataRow row);
}
