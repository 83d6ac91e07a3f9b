package zalroto.powerj.db.jdbc_sql;

import java.util.StringTokenizer;

import zalroto.powerj.db.DataColumn;

/**
 * A specialized version of the ResultSetMetaData that can either be decoded
 * from a jdbc.sql metadata object or (directly, without "decoding") from a
 * list of DataColumn objects.
 */
public
class ExtendedResultSetMetaData
    implements jdbc.sql.ResultSetMetaData,
               java.io.Serializable
{
    // the name is not null.
    protected String _name = "";

    // causes the columns to be traced on the log.
    protected boolean _traceToLog;

    protected int _count;
    protected DataColumn[] _column = null;

    //constructors

    public ExtendedResultSetMetaData()
    {
    }

    public ExtendedResultSetMetaData(int columns)
    {
        create(columns);
    }

    public
    ExtendedResultSetMetaData(DataColumn[] list)
    {
        setColumnList(list);
    }

    // constructors copying a jdbc.sql metadata object

    public ExtendedResultSetMetaData(jdbc.sql.ResultSetMetaData md)
        throws jdbc.sql.SQLException
    {
        this(md, false);
    }

    /**
     * 0xFFFFF sets bits 0x1 through 0x80000, which covers every flag that create() tests, so all
     * properties are read.
     */
    public ExtendedResultSetMetaData(jdbc.sql.ResultSetMetaData md,
	    boolean tracemeta)
    {
        // all property flags set
        this(md, tracemeta, 0xFFFFF);

    }

    public ExtendedResultSetMetaData(jdbc.sql.ResultSetMetaData md,
	    boolean tracemeta, int propertymask)
    {
        setTraceToLog(tracemeta);
        create(md, propertymask);
    }

    /** logs the contents of one column. */
    public void logColumnInformation(int i)
    {
        // Indexes outside 1.._count are ignored silently instead of raising an error as
        // checkColumn does.
        if (_count > 0) {
            if (i > 0  &&  i <= _count) {
                DataColumn col;

                col = _column[i - 1];
                if (col != null)
                    log("column " + i + ": " + col.toString());
            }
        }
    }

    public DataColumn[] getColumnList()
    {
        return _column;
    }

    /**
     *  Sets the list of column objects; the original contents are replaced.
     */
    public void setColumnList(DataColumn[] columns)
    {
        // The array is kept as given rather than copied, so later changes by the caller show
        // through; null gives a count of 0.
        _column = columns;
        _count = (columns != null) ? columns.length : 0;
    }

    /**
     * Creates an array of generic column objects.
     */
    public void create(int rowcount)
    {
        // A count of 0 or less leaves _column unchanged, so an array from an earlier call stays in
        // place while _count no longer matches it.
        _count = rowcount;
        if (_count > 0) {
            _column = new DataColumn[_count];
            for (int i = 1; i <= _count; ++ i) {
                DataColumn col;
                String s;

                col = new DataColumn();
                // Columns get the names "1", "2", … and the labels "Column 1", "Column 2", …,
                // numbered from 1.
                s = Integer.toString(i);
                col.setColumnName(s);
                col.setColumnLabel("Column " + s);

                _column[i-1] = col;
            }
        }
    }
    
    // creates an entry for each column.
    /**
     * Creates an array of column objects by copying data
     * from a jdbc.sql result set metadata object. Only the properties
     * whose bits are set in opflags are read from the source.
     */
    public void create(jdbc.sql.ResultSetMetaData mdata, int opflags)
    {
        _column = null;
        _count = 0;

        if (mdata != null) {
            try {
                // If the count cannot be read it stays 0 and no columns are created, so the object
                // reports zero columns.
                _count = mdata.getColumnCount();
            }
            catch (Exception _e) {
            }                

            if (_count > 0) {
                _column = new DataColumn[_count];

                // A source of this same class is copied by cloning its columns, so the copy does
                // not share DataColumn objects with the source; the propertymask is ignored on
                // this path.
                if (mdata instanceof ExtendedResultSetMetaData) {
                    DataColumn col;
                    ExtendedResultSetMetaData exmdata;

                    exmdata = (ExtendedResultSetMetaData) mdata;

                    int i, n;
                    for (i = 0, n = 1; i < _count; ++ i, ++ n) {
                        try {

                            // !! clone the columns.
                            col = exmdata.getColumn(n);                          
                            // A null or unreadable source column leaves a null slot here, and
                            // later accessors for that column will fail on it.
                            if (col != null)
                                _column[i] = (DataColumn) col.clone();


                        }
                        catch (Exception _e) {
                        }
                    }
                }
                else {
                    boolean autoinc;
                    boolean casesens;
                    boolean searchable;
                    boolean currency;
                    int nullable;
                    boolean sign;
                    int size;
                    String label;
                    String colname;
                    String schema;
                    String table;
                    int precision;
                    int scale;
                    String catalog;
                    int coltype;
                    String typename;
                    boolean readonly;
                    boolean writable;
                    boolean definiteWritable;

                    int i, n;
                    // i indexes the local array from 0 while n is the 1-based column number the
                    // source expects; for column 3, i is 2 and n is 3.
                    for (i = 0, n = 1; i < _count; ++ i, ++ n) {
                        // Defaults used when a flag is clear or the read fails: nullable 2,
                        // signed, type 1111, writable and definitely writable, empty strings for
                        // names.
                        autoinc = casesens = searchable = currency = false;
                        nullable = 2;
                        sign = true;
                        size = 0;
                        label = "";
                        colname = "";
                        schema = "";
                        catalog = "";
                        table = "";

                        precision = 0;
                        scale = 0;
                        coltype = 1111;
                        typename = "";
                        readonly = false;
                        writable = true;
                        definiteWritable = true;


                        if ((opflags & 0x1) != 0) {
                            try {
                                autoinc = mdata.isAutoIncrement(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        if ((opflags & 0x2) != 0) {
                            try {
                                casesens = mdata.isCaseSensitive(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        if ((opflags & 0x4) != 0) {
                            try {
                                searchable = mdata.isSearchable(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        if ((opflags & 0x8) != 0) {
                            try {
                                currency = mdata.isCurrency(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        if ((opflags & 0x10) != 0) {
                            try {
                                nullable = mdata.isNullable(n);
                            }
                            catch (Exception _e) {
                            }
                        }
                        if ((opflags & 0x20) != 0) {
                            try {
                                sign = mdata.isSigned(n);
                            }
                            catch (Exception _e) {
                            }
                        }
                        if ((opflags & 0x40) != 0) {
                            try {
                                size = mdata.getColumnDisplaySize(n);
                            }
                            catch (Exception _e) {

                                // fall back to a default width
                                size = 20;
                            }
                        }
                        if ((opflags & 0x80) != 0) {
                            try {
                                label = mdata.getColumnLabel(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        // extended properties.

                        if ((opflags & 0x40000) != 0) {
                            try {
                                colname = mdata.getColumnName(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        if ((opflags & 0x100) != 0) {
                            try {
                                schema = mdata.getSchemaName(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        if ((opflags & 0x200) != 0) {
                            try {
                                precision = mdata.getPrecision(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        if ((opflags & 0x400) != 0) {
                            try {
                                scale = mdata.getScale(n);
                            }
                            catch (Exception _e) {
                            }
                        }


                        if ((opflags & 0x800) != 0) {
                            try {
                                catalog = mdata.getCatalogName(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        if ((opflags & 0x1000) != 0) {
                            try {
                                coltype = mdata.getColumnType(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        if ((opflags & 0x2000) != 0) {
                            try {
                                table = mdata.getTableName(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        if ((opflags & 0x4000) != 0) {
                            try {
                                typename = mdata.getColumnTypeName(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        if ((opflags & 0x8000) != 0) {
                            try {
                                readonly = mdata.isReadOnly(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        if ((opflags & 0x10000) != 0) {
                           
                            try {
                                writable = mdata.isWritable(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        if ((opflags & 0x20000) != 0) {
                            try {
                                definiteWritable = mdata.isDefinitelyWritable(n);
                            }
                            catch (Exception _e) {
                            }
                        }

                        _column[i] = 
                            new DataColumn(autoinc, casesens, searchable,
                                currency, nullable, sign, size, label, colname,
                                schema, precision, scale, table,
                                catalog, coltype, typename, readonly,
                                writable, definiteWritable);
                  

                    }
                }
            }
        }
    }
    
    /**
     * Provides access to a column.
     * @param col the database column number, first column is 1.
     * @return the requested column.
     * @exception jdbc.sql.SQLException DataSourceException means the column does not exist.
     */
    public zalroto.powerj.db.DataColumn getColumn(int col)
	throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col - 1];
    }
    
    // ------- static methods -----------------------------------------

    // prefix that marks a string holding encoded metadata.
    private static final String MDARRAYSIGN = "ResultSetMetaData: ";


    /**
     * Creates a single string that contains all information in the 
     * meta data object. This string can be decoded back to the
     * metadata by the decodeMetaData method.
     * @return the encoded string (not null).
     * @see decodeMetaData
     */
    public static String encodeMetaData(ExtendedResultSetMetaData mdata)
    {
        StringBuffer sb;

        sb = new StringBuffer(200);
        sb.append(MDARRAYSIGN);

        try {
            int columns;
            DataColumn[] list;

            columns = mdata.getColumnCount();
            list = mdata.getColumnList();

            // Format: the prefix, then "columns=N;", then one encoded column per column, each
            // followed by ';'. decodeMetaData splits on ';', so an encoded column must not contain
            // ';'.
            sb.append("columns=").append(mdata.getColumnCount()).append(';');
            for (int i = 0; i < columns; ++ i) {
                sb.append(list[i].encode(false)).append(';');
            }
        }
        catch (Exception _e) {
        }

        return sb.toString();
    }

    /**
     * Converts the string into a metadata object. Returns null
     * if the string is not an encoded metadata string or holds no columns.
     * @return the decoded object.
     */
    public static ExtendedResultSetMetaData decodeMetaData(String mdvalue)
    {
	ExtendedResultSetMetaData mdata = null;
        
	if (mdvalue != null) {
	    if (mdvalue.startsWith(MDARRAYSIGN)) {
		int len;
		String s;
		StringTokenizer st;
		DataColumn[] cols = null;
		int columnscount = 0;
		int n = 0;
              
		len = MDARRAYSIGN.length();
		s = mdvalue.substring(len);
		st = new StringTokenizer(s, ";");
		while (st.hasMoreTokens()) {
		    try {
			s = st.nextToken();
			// The count token creates fresh columns; column tokens that come before it are dropped
			// because columnscount is still 0.
			if (s.startsWith("columns=")) {
			    String sl = s.substring(8);
			    columnscount = Integer.parseInt(sl);
	    
			    if (columnscount > 0) {
				cols = new DataColumn[columnscount];
				for (int i2 = 0; i2 < columnscount; ++ i2)
				    cols[i2] = new DataColumn();
			    }
			} else {
			    // Tokens beyond the declared count are ignored. A token that fails to decode is
			    // skipped but still uses up its slot, and that column keeps its defaults.
			    if (n < columnscount)
				cols[n ++].decode(s);
			}
		    }
		    catch (Exception _e) {
		    }
		}

		// A count of 0 or a missing count leaves cols null, so the method returns null.
		if (cols != null)
		    mdata = new ExtendedResultSetMetaData(cols);
	    }
	}

        return mdata;
    }




    /**
     * Decodes a metadata object from a jdbc.sql metadata object. Either the
     * label of the last column holds the string made by encodeMetaData(),
     * or the columns are copied and each label starting with "MD: " is
     * decoded into its column.
     * If the decoding fails, the method returns null; the results
     * may be incomplete.
     * @param rsmd the source metadata.
     * @return the decoded metadata or null.
     */

    public static ExtendedResultSetMetaData decodeMetaData(jdbc.sql.ResultSetMetaData rsmd)
    {
	ExtendedResultSetMetaData metaData = null;

	try {
	    final String MDBEGIN = "MD: ";

	    int cols;


	    cols = rsmd.getColumnCount();
	    if (cols > 0) {

                // the last column holds the encoding of the whole object
                String s = rsmd.getColumnLabel(cols); 

                // When the last column's label carries the full encoding, every column is rebuilt
                // from that string and the other labels are ignored.
                if (s != null  &&  s.startsWith(MDARRAYSIGN)) { // true object encoding. 
                    metaData = decodeMetaData(s);
                } else {                   
                    // examine each column

		    metaData = new ExtendedResultSetMetaData(rsmd);
		    DataColumn[] list = metaData.getColumnList();

		    for (int i = 0; list != null  &&  i < list.length; ++ i) {
			s = list[i].getColumnLabel();
			// A column label that is null makes this throw; the outer catch then returns the
			// partly decoded object.
			if (s.startsWith(MDBEGIN)) {
			    s = s.substring(MDBEGIN.length());
			    list[i].decode(s);
			}
		    }
                }
	    }
	} catch (Exception _e) {
	}

	return metaData;
    }

    // ------ jdbc interface ----------------------------------
    
    //attributes
    
    /**
     * Gets the number of columns in the result set.
     */
    public int getColumnCount()
        throws jdbc.sql.SQLException
    {
	return _count;
    }
    
    /**
     * Whether the given column (first is 1) is automatically numbered
     * and read-only.
     */
    public boolean isAutoIncrement(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].isAutoIncrement();
    }
    
    /**
     * Whether the given column (first is 1) is case-sensitive.
     */
    public boolean isCaseSensitive(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].isCaseSensitive();
    }
    
    /**
     *  Whether the given column (first is 1) is searchable (in a
     *  WHERE clause).
     */
    public boolean isSearchable(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].isSearchable();
    }
    
    /**
     *  Whether the given column (first is 1) is a currency value.
     */
    public boolean isCurrency(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].isCurrency();
    }
    
    /**
     *  Whether the given column (first is 1) accept null values.
     */
    public int isNullable(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].isNullable();
    }
    
    /**
     *  Whether the given column (first is 1) is signed.
     */
    public boolean isSigned(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].isSigned();
    }
    
    /**
     * The number of chars necessary for this column for display.
     */
    public int getColumnDisplaySize(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].getColumnDisplaySize();
    }
    
    /**
     * The title of this column.
     */
    public String getColumnLabel(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].getColumnLabel();
    }
    
    /**
     * The name of this column.
     */
    public String getColumnName(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].getColumnName();
    }
    
    /**
     * The name of a schema associated with this column.
     */
    public String getSchemaName(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].getSchemaName();
    }
    
    /**
     * The decimal precision of this column.
     */
    public int getPrecision(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].getPrecision();
    }
    
    /**
     * The number of decimal digits of this column.
     */
    public int getScale(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].getScale();
    }
    
    /**
     * The name of the table where this column is defined.
     */
    public String getTableName(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].getTableName();
    }
    
    /**
     * The name of a catalog associated with this column.
     */
    public String getCatalogName(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].getCatalogName();
    }
    
    /**
     * The type of this column as an integer.
     */
    public int getColumnType(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].getColumnType();
    }
    
    /**
     * The type of this column as a String.
     */
    public String getColumnTypeName(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].getColumnTypeName();
    }
    
    /**
     *  Whether the given column (first is 1) is read-only.
     */
    public boolean isReadOnly(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].isReadOnly();
    }
    
    /**
     *  Whether the given column (first is 1) is writable.
     */
    public boolean isWritable(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].isWritable();
    }
    
    /**
     *  Whether the given column (first is 1) is definitely writable.
     */
    public boolean isDefinitelyWritable(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].isDefinitelyWritable();
    }

    /**
     *  Whether the given column (first is 1) is part of the primary key.
     */
    public boolean isPrimaryKey(int col)
        throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].isPrimaryKey();
    }

    /**
     *  Gets the column name to be use in a sql statement.
     */       
    public String getSQLColumnName(int col)
            throws jdbc.sql.SQLException
    {
        checkColumn(col);
        return _column[col-1].getSQLColumnName();
    }    

    /**
     * Gets a name that indentifies this metadata. You can use this in
     * place of a query name to provide a descriptive information in
     * meta data lists.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Sets a displayable name for the meta data.
     */
    public void setName(String name)
    {
        // Null is stored as "", which keeps the rule that the name is never null.
        _name = (name != null) ? name : "";
    }

    protected void checkColumn(int c)
        throws jdbc.sql.SQLException
    {
        // Column numbers run from 1 to _count; any other value, or an empty object, raises
        // DataSourceException.
        if (_count == 0  ||  c < 1  ||  c > _count)
	    throw new DataSourceException("invalid column index");
    }

    /** checks whether trace to log is enabled. */
    public boolean getTraceToLog()
    {
        return _traceToLog;
    }

    /** 
     * Enables tracing to the log. Use it only for debugging,
     * in the development system.
     */
    public void setTraceToLog(boolean enable)
    {
        _traceToLog = enable;
    }

    /**
     * The log methods do nothing, so turning tracing on produces no output.
     */
    protected void log(String s)
    {
        log(null, s);
    }

    protected void log(String act, Throwable e)
    {

    }

    protected void log(String act, String s)
    {

    }
    
}
