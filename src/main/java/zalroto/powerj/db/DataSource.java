package zalroto.powerj.db;

/**
 * A source of rows and columns that DataTargets bind to: cursor movement, editing of the
 * current row, column values by 1-based number and the DataTargetListener list.
 * DataSourceBase and DataFormatter implement it.
 */
public interface DataSource
{
	/**
	 * Rows are numbered from 1; Example's absolute(2) lands on its second row.
	 */
	public boolean absolute(int row) throws Exception;

	public boolean relative(int rows) throws Exception;

	public boolean first() throws Exception;

	public boolean last() throws Exception;

	public boolean next() throws Exception;

	public boolean previous() throws Exception;

	public void after() throws Exception;

	/**
	 * Example's print calls this before next(), so that next() lands on the first row.
	 */
	public void before() throws Exception;

	public boolean bof();

	public boolean eof();

	public boolean isAfter();

	public boolean isBefore();

	public boolean isFirst();

	public boolean isLast();

	public boolean isForwardOnly();

	public int getRow();

	/**
	 * @return the number of rows, or -1 while it is not known
	 */
	public int getRowCount();

	/**
	 * The move methods report failures to the source's exception listeners instead of throwing.
	 * mark enables cursor events and animate data target events during the move.
	 *
	 * @return whether the cursor ends on a row
	 */
	public boolean moveAbsolute(int row, boolean mark, boolean animate);

	public boolean moveFirst(boolean mark, boolean animate);

	public boolean moveLast(boolean mark, boolean animate);

	public boolean moveNext(boolean mark, boolean animate);

	public boolean movePrevious(boolean mark, boolean animate);

	public boolean moveRelative(int rows, boolean mark, boolean animate);

	/**
	 * @return the previous mask, to be passed back afterwards
	 */
	public int swapEventMask(int mask);

	public boolean open();

	public void close();

	public boolean isOpened();

	public boolean isReadOnly();

	public boolean isAutoEdit();

	public void setAutoEdit(boolean enable);

	/**
	 * @return 0 when the source is not adding or editing a row
	 */
	public int getEditMode();

	public boolean add(boolean savePending);

	public boolean edit();

	public boolean update() throws Exception;

	public boolean delete() throws Exception;

	public boolean detach(boolean savePending);

	public void cancelAddOrEdit();

	public boolean getRowChanged();

	public void setRowChanged(boolean changed);

	public int getColumnCount();

	public DataColumn getColumn(int column);

	public int findColumn(String columnName) throws Exception;

	public int[] findColumns(String columns) throws Exception;

	/**
	 * Columns are numbered from 1, as getStringValue(1) in Example shows.
	 */
	public ConstantDataValue getValue(int column);

	public void setValue(int column, ConstantDataValue value);

	public String getStringValue(int column);

	public void setStringValue(int column, String value);

	public DataValue createDataValue();

	public DataSourceWarning getWarningObjects();

	public void clearWarningObjects();

	public boolean getTraceToLog();

	public void setTraceToLog(boolean log);

	public void log(String message);

	public void log(String message, Throwable t);

	public void log(String message, String detail);

	/**
	 * A listener added while the source is opened is sent dataOpen and dataAvailable at once.
	 */
	public void addDataTargetListener(DataTargetListener listener);

	/**
	 * A registered listener removed while the source is opened is sent dataClose first.
	 */
	public void removeDataTargetListener(DataTargetListener listener);
}
