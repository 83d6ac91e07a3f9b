package zalroto.powerj.db.java_sql;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.StringTokenizer;

import zalroto.powerj.db.DataColumn;

/**
 * Extended ResultSetMetaData implementation that carries additional meta-data
 * extensions useful for processing updatable result sets. The class implements
 * the standard meta-data methods by pass-through to the extensions.
 * @see java.sql.ResultSetMetaData
 * @see DataColumn */
public class ExtendedResultSetMetaData implements ResultSetMetaData, Serializable
{
	/** Define metadata name. */
	protected String _name = "";

	/** Flag to say whether or not to trace details to the log. */
	protected boolean _traceToLog = false;

	/** Define columns held. */
	protected int _count = 0;

	/** Define meta-data details. */
	protected DataColumn[] _column = null;

	/** Construct blank column list. */
	public ExtendedResultSetMetaData( ) {}

	/** Construct with given column count. */
	public ExtendedResultSetMetaData( int cols )
		{ create( cols ); }

	/** Construct with given column list. */
	public ExtendedResultSetMetaData( DataColumn[] list )
		{ setColumnList( list ); }

	/** Construct from given meta-data.
	* @throws java.sql.SQLException */
	public ExtendedResultSetMetaData( ResultSetMetaData meta ) throws SQLException
		{ this( meta, false ); }

	/** Construct from given meta-data, reading all attributes. */
	public ExtendedResultSetMetaData( ResultSetMetaData meta, boolean traceToLog )
		{ this( meta, traceToLog, 0xFFFFF ); }

	/** Construct from given meta-data and mask. */
	public ExtendedResultSetMetaData( ResultSetMetaData meta, boolean traceToLog, int mask )
	{
		// Trace flag is set before create() so any logging done while the columns are read already
		// sees it.
		setTraceToLog( traceToLog );
		create( meta, mask );
	}

	/** Log the details of the column with the given 1-based index. */
	public void logColumnInformation( int id )
	{
		// Index is 1-based like JDBC; out-of-range ids or an empty list log nothing instead of
		// throwing.
		if (_count > 0 && id > 0 && id <= _count)
		{
			DataColumn column = _column[ id - 1 ];
			if (column != null)
				log( "column " + id + ": " + column.toString( ) );
		}
	}

	/** Return meta-data list. */
	public DataColumn[] getColumnList( ) { return _column; }

	/** Set meta-data list. */
	public void setColumnList( DataColumn[] list )
	{
		_column = list;
		// Count always follows the array, so a null list leaves zero columns and every indexed
		// getter throws.
		_count = (list != null ? list.length : 0);
	}

	/** Create with given column count. */
	public void create( int cols )
	{
		// Zero or negative counts leave _column untouched; only a positive count builds
		// placeholder columns.
		if ((_count = cols) > 0)
		{
			_column = new DataColumn[ _count ];

			for (int i = 1; i <= _count; i++)
			{
				DataColumn col = new DataColumn( );
				// Placeholders are named by 1-based position, e.g. the third column gets name "3"
				// and label "Column 3".
				String counter = Integer.toString( i );

				col.setColumnName( counter );
				col.setColumnLabel( "Column " + counter );

				_column[ i-1 ] = col;
			}
		}
	}

	/** Create from given meta-data and mask. */
	public void create( ResultSetMetaData meta, int mask )
	{
		// Reset first so a null meta-data or a failed column count leaves an empty, consistent
		// object rather than stale columns.
		_column = null;
		_count = 0;

		if (meta != null)
		{
			try { _count = meta.getColumnCount( ); }
			catch( Exception ignore ) { }

			if (_count > 0)
			{
				_column = new DataColumn[ _count ];

				// An extended source already holds full DataColumn objects, so they are cloned
				// rather than re-read; the mask is ignored on this path and a column that cannot
				// be read stays null.
				if (meta instanceof ExtendedResultSetMetaData)
				{
					ExtendedResultSetMetaData extended = (ExtendedResultSetMetaData)meta;

					for (int i = 0, j = 1; i < _count; i++, j++)
					{
						try
						{
							DataColumn c = extended.getColumn( j );
							if (c != null)
								_column[ i ] = (DataColumn)c.clone( );
						}
						catch( Exception ignore ) { }
					}
				}
				else
				{
					// Each attribute is read only when its mask bit is set, and a driver failure
					// on one attribute keeps the default instead of aborting the column. The
					// default mask 0xFFFFF has all bits used here set.
					for (int i = 0, j = 1; i < _count; i++, j++)
					{
						// Read each attribute selected by the mask, else keep the default.
						boolean autoIncrement = false;
						boolean caseSensitive = false;
						boolean searchable = false;
						boolean currency = false;
						int nullable = ResultSetMetaData.columnNullableUnknown;
						boolean signed = true;
						int size = 0;
						String label = "";
						String name = "";
						String schema = "";
						String catalog = "";
						String table = "";
						int precision = 0;
						int scale = 0;
						int type = java.sql.Types.OTHER;
						String typeName = "";
						boolean readOnly = false;
						boolean writable = true;
						boolean definitelyWritable = true;

						// Bit layout: 0x1 autoIncrement through 0x80 label, 0x100 schema, 0x200
						// precision, 0x400 scale, 0x800 catalog, 0x1000 type, 0x2000 table, 0x4000
						// type name, 0x8000 read-only, 0x10000 writable, 0x20000
						// definitelyWritable, 0x40000 name.
						if ((mask & 0x1) != 0)
						{
							try { autoIncrement = meta.isAutoIncrement( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x2) != 0)
						{
							try { caseSensitive = meta.isCaseSensitive( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x4) != 0)
						{
							try { searchable = meta.isSearchable( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x8) != 0)
						{
							try { currency = meta.isCurrency( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x10) != 0)
						{
							try { nullable = meta.isNullable( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x20) != 0)
						{
							try { signed = meta.isSigned( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x40) != 0)
						{
							// Unlike the other attributes, a failed read gives a display size of
							// 20, while an unrequested size stays 0.
							try { size = meta.getColumnDisplaySize( j ); }
							catch( Exception ignore ) { size = 20; }
						}

						if ((mask & 0x80) != 0)
						{
							try { label = meta.getColumnLabel( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x40000) != 0)
						{
							try { name = meta.getColumnName( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x100) != 0)
						{
							try { schema = meta.getSchemaName( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x200) != 0)
						{
							try { precision = meta.getPrecision( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x400) != 0)
						{
							try { scale = meta.getScale( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x800) != 0)
						{
							try { catalog = meta.getCatalogName( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x1000) != 0)
						{
							try { type = meta.getColumnType( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x2000) != 0)
						{
							try { table = meta.getTableName( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x4000) != 0)
						{
							// grab the type name from the driver
							try { typeName = meta.getColumnTypeName( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x8000) != 0)
						{
							try { readOnly = meta.isReadOnly( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x10000) != 0)
						{
							try { writable = meta.isWritable( j ); }
							catch( Exception ignore ) { }
						}

						if ((mask & 0x20000) != 0)
						{
							try { definitelyWritable = meta.isDefinitelyWritable( j ); }
							catch( Exception ignore ) { }
						}

						DataColumn column = new DataColumn( 	autoIncrement, caseSensitive, searchable, currency, 
																				nullable, signed, size, label, 
																				name, schema, precision, scale, 
																				table, catalog, type, typeName, readOnly, 
																				writable, definitelyWritable );
						_column[ i ] = column;
					}
				}
			}
		}
	}

	/** Return column by index.
	* @throws java.sql.SQLException */
	public DataColumn getColumn( int i ) throws SQLException
	{
		// JDBC indexes start at 1, so column i lives at array slot i-1 after the range check.
		checkColumn( i );
		return _column[ i-1 ];
	}

	/** Encode the meta-data for transport. */
	public static String encodeMetaData( ExtendedResultSetMetaData meta )
	{
		StringBuffer b = new StringBuffer( 200 );

		b.append( "ResultSetMetaData: " );
		try 
		{
			// Format is "ResultSetMetaData: columns=N;" followed by one encoded column per ';'.
			// Any failure, such as a null entry, stops the loop and returns what was written so
			// far.
			int cols = meta.getColumnCount( );
			DataColumn[] list = meta.getColumnList( );

			b.append( "columns=" ).append( meta.getColumnCount( ) ).append( ';' );
			for (int i = 0; i < cols; i++)
				b.append( list[ i ].encode( false ) ).append( ';' );
		}
		catch( Exception ignore ) { }

		return b.toString( );
	}

	/** Decode meta-data. */
	public static ExtendedResultSetMetaData decodeMetaData( String s )
	{
		ExtendedResultSetMetaData meta = null;

		if (s != null && s.startsWith( "ResultSetMetaData: " ))
		{
			// 19 is the length of the "ResultSetMetaData: " prefix checked above.
			String data = s.substring( 19 );

			StringTokenizer tokens = new StringTokenizer( data, ";" );
			DataColumn[] list = null;
			int count = 0, index = 0;

			while (tokens.hasMoreTokens( ))
			{
				try
				{
					String token = tokens.nextToken( );
					
					if (token.startsWith( "columns=" ))
					{
						// 8 is the length of "columns=". The column array must be created before
						// column tokens can be decoded, so tokens seen before this one are
						// skipped.
						if ((count = Integer.parseInt( token.substring( 8 ) )) > 0)
						{
							list = new DataColumn[ count ];
							for (int i = 0; i < count; i++)
								list[ i ] = new DataColumn( );
						}
					}
					else
					{
						// Tokens beyond the declared count are dropped; a token that fails to
						// decode still uses up its slot.
						if (index < count)
							list[index++].decode( token );
					}
				}
				catch( Exception ignore ) { }
			}

			// Returns null when no positive column count was found, even if the prefix matched.
			if (list != null)
				meta = new ExtendedResultSetMetaData( list );
		}

		return meta;
	}

	/** Decode meta-data. */
	public static ExtendedResultSetMetaData decodeMetaData( ResultSetMetaData meta )
	{
		ExtendedResultSetMetaData decoded = null;

		try
		{
			int cols = meta.getColumnCount( );
			if (cols > 0)
			{
				// An encoded block may be carried as the label of the last column; if so it
				// replaces the driver's own meta-data.
				String label = meta.getColumnLabel( cols );
				if (label != null && label.startsWith( "ResultSetMetaData: " ))
				{
						decoded = decodeMetaData( label );
				}
				else
				{
					decoded = new ExtendedResultSetMetaData( meta );

					// Now check if the underlying meta-data has MD: extensions!
					DataColumn[] list = decoded.getColumnList( );					
					for (int i = 0; list != null && i < list.length; i++)
					{
						String md = list[ i ].getColumnLabel( );
						// A label starting "MD: " carries one encoded column; the 4-character
						// prefix is removed before decoding over the values already read.
						if (md.startsWith( "MD: " ))
							list[ i ].decode( md.substring( 4 ) );
					}
				}
			}
		}
		catch( Exception ignore ) { }

		// Null when meta is null, has no columns, or any step throws.
		return decoded;
	}

	// START ResultSetMetaData interface --------------------------------------

	/** Return the column count for the result set.
	* @throws java.sql.SQLException */
	public int getColumnCount( ) throws SQLException { return _count; }

	/** Return true if the column holds auto-incremented data.
	* @throws java.sql.SQLException */
	public boolean isAutoIncrement( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].isAutoIncrement( );
	}

	/** Return true if the column is case sensitive.
	* @throws java.sql.SQLException */
	public boolean isCaseSensitive( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].isCaseSensitive( );
	}

	/** Return true if the column is searchable.
	* @throws java.sql.SQLException */
	public boolean isSearchable( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].isSearchable( );
	}

	/** Return true if the column holds currency data.
	* @throws java.sql.SQLException */
	public boolean isCurrency( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].isCurrency( );
	}

	/** Return the nullability of the column.
	* @throws java.sql.SQLException */
	public int isNullable( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].isNullable( );
	}

	/** Return true if the column is signed.
	* @throws java.sql.SQLException */
	public boolean isSigned( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].isSigned( );
	}

	/** Return the column display size.
	* @throws java.sql.SQLException */
	public int getColumnDisplaySize( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].getColumnDisplaySize( );
	}

	/** Return the column label.
	* @throws java.sql.SQLException */
	public String getColumnLabel( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].getColumnLabel( );
	}

	/** Return the column name.
	* @throws java.sql.SQLException */
	public String getColumnName( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].getColumnName( );
	}

	/** Return the schema name for the column.
	* @throws java.sql.SQLException */
	public String getSchemaName( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].getSchemaName( );
	}

	/** Return the precision for the column.
	* @throws java.sql.SQLException */
	public int getPrecision( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].getPrecision( );
	}

	/** Return the scale for the column.
	* @throws java.sql.SQLException */
	public int getScale( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].getScale( );
	}

	/** Return the table name for the column.
	* @throws java.sql.SQLException */
	public String getTableName( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].getTableName( );
	}

	/** Return the catalog name for the column.
	* @throws java.sql.SQLException */
	public String getCatalogName( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].getCatalogName( );
	}

	/** Return the java.sql.Types type for the column.
	* @throws java.sql.SQLException */
	public int getColumnType( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].getColumnType( );
	}

	/** Return the type name for the column.
	* @throws java.sql.SQLException */
	public String getColumnTypeName( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].getColumnTypeName( );
	}

	/** Return true if the column is read-only.
	* @throws java.sql.SQLException */
	public boolean isReadOnly( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].isReadOnly( );
	}

	/** Return true if the column is writable.
	* @throws java.sql.SQLException */
	public boolean isWritable( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].isWritable( );
	}

	/** Return true if the column is definitely writable.
	* @throws java.sql.SQLException */
	public boolean isDefinitelyWritable( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].isDefinitelyWritable( );
	}

	/** Return true if the column is a primary key.
	* @throws java.sql.SQLException */
	public boolean isPrimaryKey( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].isPrimaryKey( );
	}
	
	/** Return the SQL column name for the column.
	* @throws java.sql.SQLException */
	public String getSQLColumnName( int i ) throws SQLException
	{
		checkColumn( i );
		return _column[ i-1 ].getSQLColumnName( );
	}

	/** Return the Java class name of the column's values, after the JDBC type mapping.
	* @throws java.sql.SQLException */
	public String getColumnClassName( int i ) throws SQLException
	{
		checkColumn( i );
		switch (_column[ i-1 ].getColumnType( ))
		{
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
			case java.sql.Types.LONGVARCHAR:	return "java.lang.String";
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:		return "java.math.BigDecimal";
			case java.sql.Types.BIT:
			case java.sql.Types.BOOLEAN:		return "java.lang.Boolean";
			case java.sql.Types.TINYINT:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.INTEGER:		return "java.lang.Integer";
			case java.sql.Types.BIGINT:			return "java.lang.Long";
			case java.sql.Types.REAL:			return "java.lang.Float";
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:			return "java.lang.Double";
			case java.sql.Types.BINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.LONGVARBINARY:	return "[B";
			case java.sql.Types.DATE:			return "java.sql.Date";
			case java.sql.Types.TIME:			return "java.sql.Time";
			case java.sql.Types.TIMESTAMP:		return "java.sql.Timestamp";
			default:							return "java.lang.Object";
		}
	}

	/** Return this object if it is of the given class.
	* @throws java.sql.SQLException */
	public <T> T unwrap( Class<T> iface ) throws SQLException
	{
		if (iface != null && iface.isInstance( this ))
			return iface.cast( this );
		throw new DataSourceException( "not a wrapper for " + iface );
	}

	/** Return true if this object is of the given class. */
	public boolean isWrapperFor( Class<?> iface ) throws SQLException
		{ return iface != null && iface.isInstance( this ); }

	// END ResultSetMetaData interface ----------------------------------------

	/** Return the name for the meta-data. */
	public String getName( ) { return _name; }

	/** Set the name. */
	public void setName( String name ) { _name = (name != null ? name : ""); }

	// Check if column is valid.
	protected void checkColumn( int i ) throws SQLException
	{
		// An empty list rejects every index, which also protects the array accesses from a null
		// _column.
		if (_count == 0 || i < 1 || i > _count)
			throw new DataSourceException( "invalid column index" );
	}

	/**
	 * Return flag for tracing details to log.
	 * @return true if tracing to log, else false.
	 */
	public boolean getTraceToLog( ) { return _traceToLog; }

	/**
	 * Set flag to control tracing details to log.
	 * @param trace flag.
	 */
	public void setTraceToLog( boolean trace ) { _traceToLog = trace; }

	// Mapper for logging.
	protected void log( String text ) { log( null, text ); }
	protected void log( String text, Throwable throwable ) { }
	protected void log( String source, String text ) { }
}
