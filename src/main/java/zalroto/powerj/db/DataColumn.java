package zalroto.powerj.db;

import java.io.Serializable;
import java.sql.Types;
import java.util.StringTokenizer;

/** Holds the metadata of a single column and can encode it to and
 *  decode it from a comma separated string.
 *  <br><br>
 *  The constants columnNoNulls, columnNullable and columnNullableUnknown
 *  describe the possible nullability of a column. They are returned
 *  from isNullable() and can be stored with setNullable(int).
 */
public class DataColumn
	implements Cloneable, Serializable
{

	/**
	 * Keeping this value lets serialized DataColumn objects still load after the class changes.
	 * Altering it makes earlier streams fail to deserialize.
	 */
	static final long serialVersionUID = -8076742793244637095L;

	/** 
	 *  Constant value = 0
	 */
	public static final int columnNoNulls = 0;
	
	/** 
	 *  Constant value = 1
	 */
	public static final int columnNullable = 1;
	
	/** 
	 *  Constant value = 2
	 */
	public static final int columnNullableUnknown = 2;

	/**
	 *  Indicates whether a certain column is an auto-increment column.
	 */
	public static final int AUTOINCREMENT = 0x00000001;

	/**
	 *  Indicates whether a certain column name is case sensitive.
	 */
	public static final int CASESENSITIVE = 0x00000002;

	/**
	 *  Indicates whether a certain field may be searched for.
	 */
	public static final int SEARCHABLE = 0x00000004;

	/**
	 *  Indicates whether a certain field contains currency data.
	 */
	public static final int CURRENCY = 0x00000008;

	/**
	 *  Indicates whether the field is nullable.
	 */
	public static final int NULLABLE = 0x00000010;

	/**
	 *  Indicates whether a certain field is a signed field.
	 */
	public static final int SIGNED = 0x00000020;

	/**
	 *  Indicates the recommended column display size for a
	 *  certain column.
	 */
	public static final int COLUMNDISPLAYSIZE = 0x00000040;

	/**
	 *  Indicates the column label.
	 */
	public static final int COLUMNLABEL = 0x00000080;

	/**
	 *  Indicates the schema name associated with the column.
	 */
	public static final int SCHEMANAME = 0x00000100;

	/**
	 *  Indicates the constant value for the columns precision/length.
	 */
	public static final int PRECISION = 0x00000200;
	
	/**
	 *  Indicates the scale type from the DBMS.
	 */
	public static final int SCALE = 0x00000400;

	/**
	 *  Indicates the catalog name for the column.
	 */
	public static final int CATALOGNAME = 0x00000800;

	/**
	 *  Indicates the constant value for the type.
	 */
	public static final int COLUMNTYPE = 0x00001000;

	/**
	 *  Indicates the table name for the column.
	 */
	public static final int TABLENAME = 0x00002000;

	/**
	 *  Indicates the database specific type name for the
	 *  type of data.
	 */
	public static final int COLUMNTYPENAME = 0x00004000;

	/**
	 *  Indicates that the column is Read-Only.
	 */
	public static final int READONLY = 0x00008000;

	/**
	 *  Indicates that the column is writable.
	 */
	public static final int WRITABLE = 0x00010000;

	/**
	 *  Indicates that the column is definitely writable.
	 */
	public static final int DEFINITELYWRITABLE = 0x00020000;

	/**
	 *  Indicates the column name.
	 */
	public static final int COLUMNNAME = 0x00040000;

	/**
	 *  Indicates that the DataTable contains no metadata.
	 */
	public static final int NOMETADATA = 0x00000000;

	/**
	 *  Indicates that the DataTable contains all metadata.
	 */
	public static final int ALLMETADATA = 0x000FFFFF;

	/**
	 *  Indicates that the DataTable contains the default metadata
	 *  (all metadata except the column type name).
	 */
	public static final int DEFAULTMETADATA = 0x000FBFFF;

	/**
	 *  Indicates that the DataTable contains only the minimal
	 *  metadata attributes.
	 */
	public static final int MINIMALMETADATA = (	COLUMNTYPE|
									COLUMNNAME);

	private boolean	_autoIncrement, _caseSensitive;
	/**
	 * Searchable and both writable flags start true, so a new column is marked for writing until
	 * it is told otherwise.
	 */
	private boolean _searchable = true, _currency, _signed, 
					_readOnly, _writable = true,
					_definitelyWritable = true,
					_primaryKey;
	/**
	 * The defaults describe a VARCHAR column: the type name "VARCHAR" matches the type code, the
	 * display size is 255 and nullability is unknown.
	 */
	private int 	_nullable = DataColumn.columnNullableUnknown, 
					_columnDisplaySize = 255, _columnType = Types.VARCHAR,
					_precision, _scale;
	private String	_columnLabel = null, _columnName = null,
					_sqlColumnName = null,
					_schemaName = null, _tableName = null,
					_catalogName = null, _columnTypeName = "VARCHAR";


	public DataColumn(){
	
	}
	
	/**
	 * Copies through the getters, so null strings in dc become "" in the copy. A null dc leaves
	 * every field at its default.
	 */
	public DataColumn(DataColumn dc){
	
		if(dc!=null)
		{
		
			this._autoIncrement = dc.isAutoIncrement();
			this._caseSensitive = dc.isCaseSensitive();
			this._searchable = dc.isSearchable();
			this._currency = dc.isCurrency();
			this._nullable = dc.isNullable();
			this._signed = dc.isSigned();
			this._columnDisplaySize = dc.getColumnDisplaySize();
			this._columnLabel = dc.getColumnLabel();
			this._columnName = dc.getColumnName();
			this._sqlColumnName = dc.getSQLColumnName();
			this._schemaName = dc.getSchemaName();
			this._precision = dc.getPrecision();
			this._scale = dc.getScale();
			this._tableName = dc.getTableName();
			this._catalogName = dc.getCatalogName();
			this._columnType = dc.getColumnType();
			this._columnTypeName = dc.getColumnTypeName();
			this._readOnly = dc.isReadOnly();
			this._writable = dc.isWritable();
			this._definitelyWritable = dc.isDefinitelyWritable();
			this._primaryKey = dc.isPrimaryKey();
		}
	
	
	}
	
	
	public DataColumn(
		boolean autoIncrement, boolean caseSensitive,
		boolean searchable, boolean currency,
		int nullable, boolean signed,
		int columnDisplaySize,
		String columnLabel,
		String columnName,
		String schemaName,
		int precision,
		int	scale,
		String tableName,
		String catalogName,
		int columnType,
		String columnTypeName,
		boolean readOnly,
		boolean writable, 
		boolean definitelyWritable
		)
	{

		this._autoIncrement = autoIncrement;
		this._caseSensitive = caseSensitive;
		this._searchable = searchable;
		this._currency = currency;
		this._nullable = nullable;
		this._signed = signed;
		this._columnDisplaySize = columnDisplaySize;
		this._columnLabel = columnLabel;
		this._columnName = columnName;
		// The SQL name starts out equal to the column name. Primary key is not a parameter and
		// always starts false here.
		this._sqlColumnName = columnName;
		this._schemaName = schemaName;
		this._precision = precision;
		this._scale = scale;
		this._tableName = tableName;
		this._catalogName = catalogName;
		this._columnType = columnType;
		this._columnTypeName = columnTypeName;
		this._readOnly = readOnly;
		this._writable = writable;
		this._definitelyWritable = definitelyWritable;
		this._primaryKey = false;
	}

	/**
	 * All fields are primitives or immutable Strings, so the shallow copy from super.clone()
	 * shares nothing that can change.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return (DataColumn)super.clone();
	}

			
	/**
	 *  Returns whether a certain field is an auto-increment.
	 *
	 */
	public boolean isAutoIncrement() {
		return _autoIncrement;
	}

	public void setAutoIncrement(boolean f) {
		this._autoIncrement= f;
	}

	/**
	 *  Returns whether a certain field is case-sensitive.
	 *
	 */
	public boolean isCaseSensitive() {
		return _caseSensitive;
	}
	
	public void setCaseSensitive(boolean f) {
		this._caseSensitive = f;
	}

	/**
	 *  Returns whether a certain field may be searched for.
	 *
	 */
	public boolean isSearchable() {
		return _searchable;
	}
	
	public void setSearchable(boolean f) {
		this._searchable = f;
	}

	/**
	 *  Returns whether a certain field is a currency field.
	 *
	 */
	public boolean isCurrency() {
		return _currency;
	}

	public void setCurrency(boolean f) {
		this._currency = f;
	}


	/**
	 *  Returns whether a certain field may contain null values.
	 *
	 */
	public int isNullable() {
		return _nullable;
	}

	public void setNullable(int f) {
		this._nullable = f;
	}

	/**
	 *  Returns whether a certain field is signed.
	 *
	 */	
	public boolean isSigned() {
		return _signed;
	}

	public void setSigned(boolean f) {
		this._signed = f;
	}

	/**
	 *  Returns the recommended column display size.
	 *
	 */	
	public int getColumnDisplaySize() {
		return _columnDisplaySize;
	}

	public void setColumnDisplaySize(int f) {
		this._columnDisplaySize = f;
	}
	
	/**
	 *  Returns the column label.
	 *
	 */	
	public String getColumnLabel() {
		// Like the other String getters, this returns "" rather than null when the field was never
		// set or was set to null.
		if (_columnLabel != null)
			return _columnLabel;
		else
			return (new String(""));
	}

	public void setColumnLabel(String f) {
		this._columnLabel = f;
	}

	/**
	 *  Returns the column name.
	 *
	 */	
	public String getColumnName() {
		if (_columnName != null)
			return _columnName;
		else
			return (new String(""));
	}

	public void setColumnName(String f) {
		this._columnName = f;
	}

	/**
	 *  Returns the SQL column name.
	 *
	 */	
	public String getSQLColumnName() {
		if (_sqlColumnName != null)
			return _sqlColumnName;
		else
			return (new String(""));
	}

	public void setSQLColumnName(String f) {
		this._sqlColumnName = f;
	}

	/**
	 *  Returns the column's schema name.
	 *
	 */	
	public String getSchemaName() {
		if (_schemaName != null)
			return _schemaName;
		else
			return (new String(""));
	}

	public void setSchemaName(String f) {
		this._schemaName = f;
	}

	/**
	 *  Returns the column's precision/column value.
	 *
	 */	
	public int getPrecision() {
		return _precision;
	}

	public void setPrecision(int f) {
		this._precision = f;
	}

	/**
	 *  Returns the column's scale.
	 *
	 */
	public int getScale() {
		return _scale;
	}

	public void setScale(int f) {
		this._scale = f;
	}

	/**
	 *  Returns the column's table name.
	 *
	 */
	public String getTableName() {
		if (_tableName != null)
			return _tableName;
		else
			return (new String(""));
	}

	public void setTableName(String f) {
		this._tableName = f;
	}

	/**
	 *  Returns the column's catalog name.
	 *
	 */
	public String getCatalogName() {
		if (_catalogName != null)
			return _catalogName;
		else
			return (new String(""));
	}

	public void setCatalogName(String f) {
		this._catalogName = f;
	}

	/**
	 *  Returns the column's sql type.
	 *
	 */
	public int getColumnType() {
		return _columnType;
	}

	public void setColumnType(int f) {
		this._columnType = f;
	}

	/**
	 *  Returns the column's type name.
	 *
	 */
	public String getColumnTypeName() {
		if (_columnTypeName != null)
			return _columnTypeName;
		else
			return (new String(""));
	}

	public void setColumnTypeName(String f) {
		this._columnTypeName = f;
	}
	
	/**
	 *  Returns whether the column is read-only.
	 *
	 */
	public boolean isReadOnly() {
		return _readOnly;
	}

	public void setReadOnly(boolean f) {
		this._readOnly = f;
	}

	/**
	 *  Returns whether the column is writable.
	 *
	 */
	public boolean isWritable() {
		return _writable;
	}
	
	public void setWritable(boolean f) {
		this._writable = f;
	}

	/**
	 *  Returns whether the column is definitely writable.
	 *
	 */
	public boolean isDefinitelyWritable() {
		return _definitelyWritable;
	}

	public void setDefinitelyWritable(boolean f) {
		this._definitelyWritable = f;
	}
	
	/**
	 *  Returns whether the column is part of the primary key.
	 *
	 */ 
	public boolean isPrimaryKey()
	{
		return this._primaryKey;
	}
	
	public void setPrimaryKey(boolean f)
	{
		this._primaryKey = f;
	}


	/**
	 * The short encoding writes "1" and "0", the long encoding writes "true" and "false";
	 * booleanFromToken reads both forms.
	 */
	private String retBool(boolean b, boolean fullnames){
		String r;
			
		if(fullnames){
			if(b){
				r = "true";
			}else{
				r = "false";
			}
		}else{
			if(b){
				r = "1";
			}else{
				r = "0";
			}
		}
		
		return r;
	}


	/**
	 * Builds a comma separated list of key=value pairs, with long keys when fullNames is true and
	 * short keys otherwise; decode accepts both. String values are single quoted, null strings
	 * come out as '' through the getters, and the last pair has no trailing comma.
	 */
	public String encode(boolean fullNames)
	{
		StringBuffer sb = new StringBuffer(200);
		String cm = new String("',");
			
		try {	
			
			sb.append(fullNames ? "Name='" : "N='");
			sb.append(this.getColumnName()).append(cm);

			sb.append(fullNames ? "SQLName='" : "SQL='");
			sb.append(this.getSQLColumnName()).append(cm);
	
			sb.append(fullNames ? "Table='" : "TAB='");
			sb.append(this.getTableName()).append(cm);

			sb.append(fullNames ? "Type=" : "TY=");
			// The bracketed type name is only for reading; intFromToken keeps just the number
			// before the bracket.
			sb.append(this.getColumnType()).append("(").append(DataColumn.typeName(this.getColumnType())).append("),");
			
			sb.append(fullNames ? "PrimaryKey=" : "PK=");
			sb.append(this.retBool(this.isPrimaryKey(),fullNames)).append(',');

			sb.append(fullNames ? "ReadOnly=" : "RO=");
			sb.append(this.retBool(this.isReadOnly(),fullNames)).append(',');

			sb.append(fullNames ? "AutoIncrement=" : "AI=");
			sb.append(this.retBool(this.isAutoIncrement(),fullNames)).append(',');

			sb.append(fullNames ? "Searchable=" : "SE=");
			sb.append(this.retBool(this.isSearchable(),fullNames)).append(',');

			// As with Type, only the number before the bracket is read back by decode.
			sb.append(fullNames ? "Nullable=" : "NU=").append(this.isNullable()).append("(");
			sb.append(DataColumn.nullableName(this.isNullable())).append("),");

			sb.append(fullNames ? "Schema='" : "SCH='").append(this.getSchemaName()).append(cm);

			sb.append(fullNames ? "Catalog='" : "CAT='").append(this.getCatalogName()).append(cm);

			sb.append(fullNames ? "Scale=" : "SCA=").append(Integer.toString(this.getScale())).append(',');

			sb.append(fullNames ? "Precision=" : "PRE=").append(Integer.toString(this.getPrecision())).append(',');

			sb.append(fullNames ? "DisplaySize=" : "DS=").append(Integer.toString(this.getColumnDisplaySize())).append(',');

			sb.append(fullNames ? "CaseSensitive=" : "CAS=");
			sb.append(this.retBool(this.isCaseSensitive(),fullNames)).append(',');

			sb.append(fullNames ? "Currency=" : "CU=");
			sb.append(this.retBool(this.isCurrency(),fullNames)).append(',');

			sb.append(fullNames ? "Signed=" : "SI=");
			sb.append(this.retBool(this.isSigned(),fullNames)).append(',');

			sb.append(fullNames ? "TypeName='" : "TN='");
			sb.append(this.getColumnTypeName()).append(cm);

			sb.append(fullNames ? "Label='" : "L='");
			sb.append(this.getColumnLabel()).append(cm);

			sb.append(fullNames ? "Writable=" : "W=");
			sb.append(this.retBool(this.isWritable(),fullNames)).append(',');

			sb.append(fullNames ? "DefinitelyWritable=" : "DW=");
			sb.append(this.retBool(this.isDefinitelyWritable(),fullNames));
			
		}catch(Exception e){
		
		}
				
		return sb.toString();
	
	
	}



	/**
	 * Returns the text between the first and last single quote, so inner quotes are kept:
	 * "N='a'b'" gives "a'b". With fewer than two quotes, or an empty pair as in "N=''", it returns
	 * "".
	 */
	private static String stringFromToken(String sTok){
		int b1, b2;
		String r = "";
		
		b1 = sTok.indexOf((int)('\''));
		b2 = sTok.lastIndexOf((int)('\''));
		 			
		if (b1 >= 0 && b2 >= 0 && b1 < b2  && (b1+1) != b2)
			r = sTok.substring(b1+1,b2);
		
		return r;
	
	}
	
	
	/**
	 * Reads the text after the first '=' and drops a trailing "(name)", so "TY=12(VARCHAR)" gives
	 * 12. Text that does not parse as an int gives 0.
	 */
	private static int intFromToken(String sTok){
		int r=0, i=0;
		String sVal;
		
		i = sTok.indexOf((int)('='));
		 
		if(i >= 0)
			sVal = sTok.substring(i+1);
		else
			sVal = sTok;
		
		
		i = sVal.indexOf((int)('('));
 
		// A '(' at index 0 is not stripped, so the parse then fails and the result is 0.
		if(i > 0)
			sVal = sVal.substring(0,i);
		
		
		try {
			r = Integer.parseInt(sVal);
		}catch(Exception e){}

		
		return r;
		
	}

	/**
	 * Accepts the short "1" and "0" forms first. Anything else goes to Boolean.valueOf, which is
	 * true only for "true" in any letter case, so any other value reads as false.
	 */
	private static boolean booleanFromToken(String sTok){
		int i = 0;
		String sVal;
		
		i = sTok.indexOf((int)('='));
		 
		if(i >= 0)
			sVal = sTok.substring(i+1);
		else
			sVal = sTok;
		
		if(sVal.equals("1")){
			return true;
		}else if(sVal.equals("0")){
			return false;
		}else{
			Boolean b = Boolean.valueOf(sVal);
			return b.booleanValue();
		}

	}
	
	private static boolean match(String sTok, String sLong, String sShort){
		
		if(sTok.startsWith(sLong))
			return true;
			
		if(sTok.startsWith(sShort))
			return true;
		
		return false;
	}


	/**
	 * Applies each key=value token to its field. Keys missing from the string keep their current
	 * values, and unknown tokens or tokens that throw are skipped, so decoding onto a used object
	 * mixes old and new values.
	 */
	public void decode(String sValue){
		// Splitting happens at every comma, so a quoted value is read whole only when it holds no
		// comma.
		StringTokenizer st = new StringTokenizer(sValue, ",");
		String sTok;
		
		while(st.hasMoreTokens()){
				
			try {
						
				sTok = st.nextToken();
				
				// Each key is tested with its trailing '=', so a short key never matches a longer
				// one. "TY=" does not catch "TypeName=", and "Type=" does not catch
				// "TypeName='...'" because the fifth character differs.
				if(match(sTok, "Name=", "N=")){
			
					this.setColumnName(DataColumn.stringFromToken(sTok));
					
				}else if(match(sTok, "SQLName=", "SQL=")){
						
					this.setSQLColumnName(DataColumn.stringFromToken(sTok));
						
				}else if(match(sTok, "Label=", "L=")){
						
					this.setColumnLabel(DataColumn.stringFromToken(sTok));
						
				}else if(match(sTok, "Type=", "TY=")){
						
					this.setColumnType(DataColumn.intFromToken(sTok));
						
				}else if(match(sTok, "PrimaryKey=", "PK=")){
						
					this.setPrimaryKey(DataColumn.booleanFromToken(sTok));
						
				}else if(match(sTok, "Table=", "TAB=")){
						
					this.setTableName(DataColumn.stringFromToken(sTok));
						
				}else if(match(sTok, "Schema=", "SCH=")){
						
					this.setSchemaName(DataColumn.stringFromToken(sTok));
						
				}else if(match(sTok, "Catalog=", "CAT=")){
						
					this.setCatalogName(DataColumn.stringFromToken(sTok));
						
				}else if(match(sTok, "Scale=", "SCA=")){
						
					this.setScale(DataColumn.intFromToken(sTok));
						
				}else if(match(sTok, "Precision=", "PRE=")){
						
					this.setPrecision(DataColumn.intFromToken(sTok));
						
				}else if(match(sTok, "DisplaySize=", "DS=")){
						
					this.setColumnDisplaySize(DataColumn.intFromToken(sTok));

				}else if(match(sTok, "Nullable=", "NU=")){
						
					this.setNullable(DataColumn.intFromToken(sTok));

				}else if(match(sTok, "AutoIncrement=", "AI=")){
						
					this.setAutoIncrement(DataColumn.booleanFromToken(sTok));

				}else if(match(sTok, "CaseSensitive=", "CAS=")){
						
					this.setCaseSensitive(DataColumn.booleanFromToken(sTok));
						
				}else if(match(sTok, "Searchable=", "SE=")){
						
					this.setSearchable(DataColumn.booleanFromToken(sTok));
						
				}else if(match(sTok, "Currency=", "CU=")){
						
					this.setCurrency(DataColumn.booleanFromToken(sTok));

				}else if(match(sTok, "Signed=", "SI=")){
						
					this.setSigned(DataColumn.booleanFromToken(sTok));
						
				}else if(match(sTok, "TypeName=", "TN=")){
						
					this.setColumnTypeName(DataColumn.stringFromToken(sTok));

				}else if(match(sTok, "ReadOnly=", "RO=")){
						
					this.setReadOnly(DataColumn.booleanFromToken(sTok));
						
				}else if(match(sTok, "Writable=", "W=")){
						
					this.setWritable(DataColumn.booleanFromToken(sTok));

				}else if(match(sTok, "DefinitelyWritable=", "DW=")){
						
					this.setDefinitelyWritable(DataColumn.booleanFromToken(sTok));
				}

			}catch(Exception e){}
	
		}


	}

	public String toString() {

		// Uses the long-key form, the same text encode(true) produces and decode reads back.
		return this.encode(true);
	
	}


	/**
	 * This method is used in deciding whether or not to add this
	 *  column to an insert statement.  It is true if it is
	 *  either definitely writable or writable and also
	 *  not read-only.
	 */

	public boolean markedForWriting(){
			
			
		// Read-only takes precedence: a read-only column is never marked, even when it is
		// definitely writable.
		return (((this.isDefinitelyWritable()) ||
				(this.isWritable())) &&
				(!this.isReadOnly()));
	  
	}


	
	
	/**
	 * Any value other than columnNoNulls or columnNullable gives "unknown", not just
	 * columnNullableUnknown.
	 */
	public static String nullableName(int nullable){
		
		String sRet;
		
		switch(nullable){
				
			case columnNoNulls:
				sRet = "no";
				break;
						
			case columnNullable:
				sRet = "yes";
				break;
						
			default:
				sRet = "unknown";
				break;
		}

		return sRet;
	}


	/**
	 * Types not listed here also give "OTHER", so the name alone does not identify the type.
	 * encode writes the number beside it for that reason.
	 */
	public static String typeName(int type)
	{
		String typeName;
		
		switch (type) 
		{
		case Types.BIT:				typeName = "BIT";				break;
		case Types.TINYINT:			typeName = "TINYINT";			break;
		case Types.BIGINT:			typeName = "BIGINT";			break;
		case Types.LONGVARBINARY:	typeName = "LONGVARBINARY";		break;
		case Types.VARBINARY:		typeName = "VARBINARY";			break;
		case Types.BINARY:			typeName = "BINARY";			break;
		case Types.LONGVARCHAR:		typeName = "LONGVARCHAR";		break;
		case Types.NULL:			typeName = "NULL";				break;
		case Types.CHAR:			typeName = "CHAR";				break;
		case Types.NUMERIC:			typeName = "NUMERIC";			break;
		case Types.DECIMAL:			typeName = "DECIMAL";			break;
		case Types.INTEGER:			typeName = "INTEGER";			break;
		case Types.SMALLINT:		typeName = "SMALLINT";			break;
		case Types.FLOAT:			typeName = "FLOAT";				break;
		case Types.REAL:			typeName = "REAL";				break;
		case Types.DOUBLE:			typeName = "DOUBLE";			break;
		case Types.VARCHAR:			typeName = "VARCHAR";			break;
		case Types.DATE:			typeName = "DATE";				break;
		case Types.TIME:			typeName = "TIME";				break;
		case Types.TIMESTAMP:		typeName = "TIMESTAMP";			break;
		case Types.OTHER:			typeName = "OTHER";				break;
		
		default : typeName = "OTHER"; 
		}
		
		return typeName;
	}

}
