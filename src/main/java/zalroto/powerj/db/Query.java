package zalroto.powerj.db;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

import zalroto.powerj.event.EventListenerVector;
import zalroto.powerj.util.NameMapper;
import zalroto.powerj.util.ObjectFilter;

/**
 * Defines a base SQL query class for executing SQL statements and queries, and
 * holding the results.
 *
 * <P>The Query class holds information about the query such as the SQL statement,
 * the current record, the results, and the associated <EM>Transaction</EM> 
 * object.
 *
 * <P><STRONG>Using the Query object</STRONG>
 * <P>You can use Query objects to create cursors and update data in the database.
 *
 * <H4>Initializing and Defining the Query</H4>
 *
 * <P>You instantiate a Query object from one of the technology specific Query classes.
 * 
 * @see zalroto.powerj.db.CursorListener
 * @see zalroto.powerj.db.QueryListener
 * @see java.sql.Statement
 * @see zalroto.powerj.db.java_sql.Query
 */
public abstract class Query extends DataSourceBase implements ResultSetConsumer, ResultSetProvider,
    CursorListener, QueryListener, BatchUpdateListener {

	/**
	 * Kept fixed so serialized Query objects stay readable after the class changes.
	 */
	static final long serialVersionUID = -691827416321172186L;

	//
	// statement type constants
	//
	/** Constant for queries that use general SQL statements */
	public static final int GENERAL_STATEMENT			= 0;

	/** Constant for queries that use prepared statements */
	public static final int PREPARED_STATEMENT		= 1;

	/** Constant for queries that use callable statements */
	public static final int CALLABLE_STATEMENT		= 2;

	//
	// update mode constants
	//

	/** Constant for immediate updates to the database. */
	public static final int IMMEDIATE_UPDATES		= 0;

	/** Constant for deferred updates to the database; updates apply to the 
	 * database when the batch updates are applied. */
	public static final int BATCH_UPDATES			= 1;

	//
	// key update constants
	//

	/** Constant for applying an update using the specified key columns */
	public static final int KEYS_ONLY				= 0;

	/** Constant for applying an update using the key columns and the
	 * searchable columns */
	public static final int KEYS_AND_SEARCHABLE	= 1;

	/** Constant for applying an update using the key columns and any columns
	 * that have been modified */
	public static final int KEYS_AND_MODIFIED		= 2;

	//
	// update type constants
	//

	/** Constant for updating rows with UPDATE statements. */
	public static final int USE_UPDATE				= 0;

	/** Constant for updating rows with DELETE and INSERT statements. */
	public static final int USE_DELETE_AND_INSERT	= 1;

	//
	// update connection mode constants
	//

	/** Constant for no-auto-connect */
	public static final int NO_AUTOCONNECT			= 0;

	/** Constant for connect-and-linger */
	public static final int CONNECT_AND_LINGER	= 1;

	/** Constant for connect-and-close */
	public static final int CONNECT_AND_CLOSE		= 2;

	//
	// statement returns constants
	//

	/** Constant for prepared or callable statements which will return a mixed
	 * set of update counts and result sets. */
	public static final int STATEMENT_RETURNS_MIXED				= 0;

	/** Constant for prepared or callable statements which will return only
	 * update counts. */
	public static final int STATEMENT_RETURNS_UPDATECOUNT			= 1;

	/** Constant for prepared or callable statements which will return only
	 * result sets. */
	public static final int STATEMENT_RETURNS_RESULTSET			= 2;

	/** The SQL statement for the query object */
	protected String _sqlStatement = "";

	/** Buffered value of the last update count */
	protected int _updateCount = -1;

	/** Maximum number of bytes returned for character and binary columns when
	 * a query is executed. */
	protected int _maxFieldSize;
	
	/** Maximum number of rows to return for the executing query(s).
	 * <P>If _maxRows is set to zero, the value is ignored. */
	protected int _maxRows;
	
	/**
	 * If escape processing is on, the driver scans for escape clauses and
	 * substitutes the driver-specific SQL equivalents before passing the
	 * statement to the driver. The default value is True. 
	 */
	protected boolean _escapeProcessing = true;
	
	/** Number of seconds to wait for a SQL statement to be executed.
	 * If _queryTimeout is set to zero, there is no timeout. */
	protected int _queryTimeout;
	
	/** Name of the cursor for update statements */
	protected String _cursorName = null;
	
	/**
	 * Set whenever the column lists used for updates change.
	 */
	protected boolean _recalcForUpdate = true;
	
	/** The number of updates that have been executed for the	current batch update */
	protected int _batchUpdateCount;
	
	/** Vector of objects to be notified when various query operations occur.
	 *  Objects use the QueryListener interface. */
	transient protected EventListenerVector _queryList = new EventListenerVector();
	
	 /** Vector of objects to be notified when batch updates occur. Objects 
	  * use the BatchUpdateListener interface. */
	transient protected EventListenerVector _batchList = new EventListenerVector();

	/**
	 * The mode in which updates are applied: IMMEDIATE_UPDATES or BATCH_UPDATES.
	 */
	protected int _updateMode;

	/** Comma delimited list of the columns that contain the single ROWIDs
	 * or the key columns for the table. */
	protected String _primaryKeyColumns = null;
	
	/** Comma delimited list of tables to which the columns are bound.
	* This list is used primarily to help perform correct updates
	* when the columns are bound to more than
	* one table, or when two identically named columns occur in two
	* different tables. */
	protected String _columnTableNames = null;

	/** Comma-delimited list of read-only columns. */
	protected String _readOnlyColumns = null;
	
	/** Update type: USE_UPDATE or USE_DELETE_AND_INSERT (the default).
	 */
	protected int _updateType = USE_DELETE_AND_INSERT;
	
	/**
	 * Indicates whether bound parameters or literal values are used in 
	 * generated statements. If true, uses '?' markers instead of actual values.
	 */
	protected boolean _bindUpdates = true;

	/** 
	 * The connection mode used for updates: NO_AUTOCONNECT,
	 * CONNECT_AND_LINGER or CONNECT_AND_CLOSE.
	 */
	protected int _updateConnectionMode;

	/** 
	 * Scope of key columns used in update to identify the target row.
	 *
	 * <P>Specifies how the key is set up for the update. Possible values are:<DL>
	 * <DT>KEYS_ONLY<DD>(Default) Use the key columns in the where clause.
	 * <DT>KEYS_AND_SEARCHABLE<DD>Use the key columns and the searchable
	 * columns in the where clause.
	 * <DT>KEYS_AND_MODIFIED<DD>Use the key columns and all other
	 * modified columns in the where clause.
	 */
	protected int _keyUpdate;
	
	/**
	 * Specifies whether the update count should be checked after executing an SQL statement. 
	 * The default value is true.
	 */
	protected boolean _checkUpdateCount = true;
	
	/**
	 * Indicates how the driver should process result sets and update counts generated
	 * by a callable or prepared statement. 
	 */
	protected int _statementReturns;
	
	/**
	 * Indicates if a nested transaction is used.
	 */
	protected boolean _useNestedTransaction;
	
	/**
	 * When set to true, a batch update quits at the first error. If set to false,
	 * batch updates continue to process even after the first error.
	 */
	protected boolean _stopAtFirstError;
	
	/**
	 * The string recognized by the database server to begin a transaction. 
	 * The default value is "BEGIN TRANSACTION".
	 */
	protected String _beginTransactionString = "BEGIN TRANSACTION";
	
	/** 
	 * The string recognized by the database server to rollback a transaction. 
	 * The default value is "ROLLBACK".
	 */
	protected String _rollbackString = "ROLLBACK";
	
	/**
	 * The string recognized by the database server to commit a transaction. 
	 * The default value is "COMMIT".
	 */
	protected String _commitString = "COMMIT";
	
	/** 
	 * Determines whether or not column meta data should be encoded.
	 * The default value is true.
	 */
	protected boolean _encodeMetaData = true;
	
	/**
	 * The aliases defined for the columns in the query. This is a comma-delimited list. 
	 */
	protected String _columnAliases = null;
	
	
	/** When true, query events are not fired. */
	protected boolean _suppressQueryEvents;
	
	/**
	 * When set to true, auto-increment values are retrieved after inserts. 
	 */
	protected boolean _autoIncrementProcessing = true;
	
	/**
	 * The statement used to retrieve auto-increment values.
	 */
	protected String _autoIncrementStatement = "SELECT @@identity";	
	
	/** Vector of QueryEvent results of the batch update. */
	protected Vector _sqlResults = new Vector();
	
	/** The master query for this cursor */
	protected Query _masterQuery = null;
	
	/** Indicates if this query should rerun the query when the master query is scrolled */
	protected boolean _trackMasterQuery = true;
	
	/** The detail column list (vector) of Strings */
	protected Vector _detailLinks = null;
	
	/** The master column list (vector) of Strings */
	protected Vector _masterLinks = null;
	
	/** The correlation column list of Strings */
	protected Vector _correlLinks = null;
	
	/**
	 * The return type expected from statements run during a batch update defaults to update counts
	 * only.
	 */
	protected int _batchUpdateStatementReturnType = STATEMENT_RETURNS_UPDATECOUNT;
	
	/**
	 * The return type expected from the auto-increment statement also defaults to update counts
	 * only.
	 */
	protected int _autoIncrementStatementReturnType = STATEMENT_RETURNS_UPDATECOUNT;
	
	protected boolean _adjustProperties = true;
	
	/**
	 * Set to true to enable Oracle-style stored procedure processing.
	 */
	protected boolean _oracleSPProcessing = false;	

	/**
	 * Creates an instance of Query. This should only be called by the technology
	 * specific query constructors.
	 */
	protected Query() {
		super();
		// The name starts as "" rather than null, because create(Transaction) passes _name
		// straight through as the query name.
		_name = "";
	}
	
	public boolean getOracleSPProcessing() {
		return this._oracleSPProcessing;
	}
	
	public void setOracleSPProcessing(boolean value) {
		this._oracleSPProcessing = value;
	}
	
	public boolean getAdjustPropertiesOnConnect() {
		return this._adjustProperties;
	}
	
	public void setAdjustPropertiesOnConnect(boolean value) {
		this._adjustProperties = value;
	}
	
	public int getAutoIncrementStatementReturnType() {
		return this._autoIncrementStatementReturnType;
	}
	
	public void setAutoIncrementStatementReturnType(int value) {
		this._autoIncrementStatementReturnType = value;
	}
	
	public int getBatchUpdateStatementReturnType() {
		return this._batchUpdateStatementReturnType;
	}
	
	public void setBatchUpdateStatementReturnType(int value) {
		this._batchUpdateStatementReturnType = value;
	}
	
	public boolean getAutoIncrementProcessing() {
		return this._autoIncrementProcessing;
	}
	
	public void setAutoIncrementProcessing(boolean value) {
		this._autoIncrementProcessing = value;
	}
	
	public String getAutoIncrementStatement() {
		return this._autoIncrementStatement;
	}
	
	public void setAutoIncrementStatement(String value) {
		// Null is stored as "" so the auto-increment statement is never null.
		this._autoIncrementStatement = (value == null) ? "" : value;
	}
	
	public boolean getStopAtFirstError() {
		return this._stopAtFirstError;
	}
	
	public void setStopAtFirstError(boolean value) {
		this._stopAtFirstError = value;
	}
	
	public boolean getUseNestedTransaction() {
		return this._useNestedTransaction;
	}
	
	public void setUseNestedTransaction(boolean value) {
		this._useNestedTransaction = value;
	}
	
	/** 
	 * Returns the transaction begin string. 
	 * @see #setTransactionBeginStatement(String)
	 */
	public String getTransactionBeginStatement() {
		return this._beginTransactionString;
	}

	/**
	 * Sets the transaction begin string. If this is null, the default string is set.
	 * The default string is "BEGIN TRANSACTION".
	 * @see #getTransactionBeginStatement() 
	 */
	public void setTransactionBeginStatement(String value) {
		// Null restores the default text. The commit and rollback setters follow the same rule.
		if (value == null)
			value = "BEGIN TRANSACTION";
		this._beginTransactionString = value;
	}

	/** 
	 * Returns the transaction commit string. 
	 * @see #setTransactionCommitStatement(String)
	 */
	public String getTransactionCommitStatement() {
		return this._commitString;
	}

	/**
	 * Sets the transaction commit string. If this is null, the default string is set.
	 * The default string is "COMMIT".
	 * @see #getTransactionCommitStatement() 
	 */
	public void setTransactionCommitStatement(String value) {
		if (value == null)
			value = "COMMIT";
		this._commitString = value;
	}

	/** 
	 * Returns the transaction rollback string. 
	 * @see #setTransactionRollbackStatement(String)
	 */
	public String getTransactionRollbackStatement() {
		return this._rollbackString;
	}

	/**
	 * Sets the transaction rollback string. If this is null, the default string is set.
	 * The default string is "ROLLBACK".
	 * @see #getTransactionRollbackStatement() 
	 */
	public void setTransactionRollbackStatement(String value) {
		if (value == null)
			value = "ROLLBACK";
		this._rollbackString = value;
	}

	public int getStatementReturns() {
		return this._statementReturns;
	}
	
	public void setStatementReturns(int value) {
		this._statementReturns = value;
	}
	
	public boolean getCheckUpdateCount() {
		return this._checkUpdateCount;
	}
	
	public void setCheckUpdateCount(boolean value) {		
		this._checkUpdateCount = value;
	}

	/** 
	 * Returns the value of the <EM>BindUpdates</EM> property. 
	 * @see #setBindUpdates(boolean)
	 */
	public boolean getBindUpdates() {
		return this._bindUpdates;
	}

	/**
	 * Sets the value of the <EM>BindUpdates</EM> property. If the value is
	 * true, uses "?" markers instead of actual values.
	 * @see #getBindUpdates() 
	 */
	public void setBindUpdates(boolean value) {
		this._bindUpdates = value;
	}

	/**
	 * Returns the <EM>ColumnTableNames</EM> property. If the property has not 
	 * been set, a blank string is returned.
	 * 
	 * @see #setColumnTableNames(String)
	 */
	public String getColumnTableNames() {
		// A null property is reported as "". The cursor name, key column, alias and read-only
		// column getters behave the same way.
		if (_columnTableNames != null) {
			return _columnTableNames;
		} else {
			return "";		
		}
	}

	/**
	 * Sets the <EM>ColumnTableNames</EM> property. This can be a comma-
	 * delimited list. This list is primarily used to help perform correct 
	 * updates when the columns are bound to more than one table, or when two
	 * identically named columns occur in two different tables.
	 * @see #getColumnTableNames()
	 */
	public void setColumnTableNames(String value) {
		// Changing any column list used for updates marks the update column data for
		// recalculation.
		_columnTableNames = value;
		_recalcForUpdate = true;
	}

	/**
	 * Returns the number of deleted rows.
	 */
	public abstract int getDeletedRowCount();

	/** 
	 * Returns the <EM>EscapeProcessing</EM> property value. 
	 * @see #setEscapeProcessing(boolean)
	 */
	public boolean getEscapeProcessing() {
		return _escapeProcessing;
	}
	
	/**
	 * Sets the <EM>EscapeProcessing</EM> property. 
	 * @see #getEscapeProcessing()
	 */
	public void setEscapeProcessing(boolean value) {
		_escapeProcessing = value;
	}

	/**
	 * Returns the <EM>CursorName</EM> property. If the property has not been
	 * set, returns a blank string.
	 * 
	 * @see #setCursorName(String)
	 */
	public String getCursorName() {
		if (_cursorName != null) {
			return _cursorName;
		} else {
			return "";
		}
	}

	/**
	 * Sets the <EM>CursorName</EM> property. You can use the cursor name for 
	 * positional updates or deletes if your JDBC driver supports positioned 
	 * updates or deletes.
	 * @see #getCursorName() 
	 */
	public void setCursorName(String value) {
		_cursorName = value;
	}

	/**
	 * Returns the deleted rows.
	 */
	public abstract Enumeration getDeletedRows();

	/**
	 * Returns the row cache of data containing the rows of data that have been deleted.
	 */
	public abstract DataRowCache getDeleteRowCache();
	
	/** 
	 * Returns an enumeration of the rows in the filter buffer.
	 */
	public abstract Enumeration getFilterBuffer();

	/**
	 * Returns the row cache of data values contained in the filter buffer.
	 */
	public abstract DataRowCache getFilterRowCache();

	/**
	 * Returns the number of rows removed from the cursor as a result of the filter condition. 
	 */
	public abstract int getFilteredRowCount();

	/** 
	 * Returns the key update property. 
	 * @see #setKeyUpdate(int)
	 */
	public int getKeyUpdate() {
		return this._keyUpdate;
	}

	/**
	 * Sets the scope of the columns used in the WHERE clause during an UPDATE 
	 * or DELETE operation against the database.
	 *
	 * <P>Value can be <EM>KEYS_ONLY</EM> which is used as default, 
	 * <EM>KEYS_AND_SEARCHABLE</EM> which includes all key columns
	 * and all searchable columns, or <EM>KEYS_AND_MODIFIED</EM> which 
	 * includes all key columns and all updated columns.
	 *
	 * @see #getKeyUpdate()
	 */
	public void setKeyUpdate(int value) {
		// The value is stored without range checking against the KEYS_* constants. The same holds
		// for the other int mode setters.
		this._keyUpdate = value;
	}

	/** 
	 * Returns the maximum number of bytes returned for character and binary 
	 * columns. If not set, returns zero.
	 * @see #setMaxFieldSize(int)
	 */
	public int getMaxFieldSize() {
		return this._maxFieldSize;
	}

	/**
	 * Sets the value of <EM>MaxFieldSize</EM>, the number of bytes to be 
	 * returned for character and binary columns.
	 * @see #getMaxFieldSize()
	 */
	public void setMaxFieldSize(int value) {
		this._maxFieldSize = value;
	}

	/**
	 * Returns the maximum number of rows to return from the database.
	 * @see #setMaxRows(int)
	 */
	public int getMaxRows() {
		return this._maxRows;
	}
	
	/**
	 * Sets the maximum number of rows to return from the database. If the 
	 * value is set to 0, the limit is ignored.
	 * @see #getMaxRows()
	 */
	public void setMaxRows(int value) {
		// Zero means no row limit.
		this._maxRows = value;
	}

	/**
	 * Returns the number of modified rows.
	 */
	public abstract int getModifiedRowCount();
	
	/** 
	 * Determines whether additional results sets or update counts are available. 
	 *
	 * @see #getMoreResults()
	 */
	public abstract boolean moreResultsAvailable();

	/**
	 * Moves to the next result of a prepared or callable statement.
	 *
	 * @see #moreResultsAvailable()
	 */
	public abstract boolean getMoreResults();

	/**
	 * Returns whether an update count is available.
	 *
	 * @see #isResultSetAvailable()
	 */
	public abstract boolean isUpdateCountAvailable();
	
	/**
	 * Returns whether or not a result set is available.
	 *
	 * @see #isUpdateCountAvailable()
	 */
	public abstract boolean isResultSetAvailable();
	
	/**
	 * Returns the value of a parameter defined in the SQL statement.
	 *
	 * @param index The 1-based index of the desired parameter.
	 */
	public abstract ConstantDataValue getParameter(int index);
	
	/**
	 * Sets the value of a parameter defined in the SQL statement.
	 *
	 * @param index The 1-based parameter number.
	 * @param value The literal string value of the parameter.
	 */
	public abstract void setParameter(int index, String value);
	
	/**
	 * Sets the value of a parameter defined in the SQL statement.
	 *
	 * @param index The 1-based parameter number.
	 * @param value The literal int value of the parameter.
	 */
	public abstract void setParameter(int index, int value);
	
	/**
	 * Sets the value of a parameter defined in the SQL statement.
	 *
	 * @param index The 1-based parameter number.
	 * @param value The literal object value of the parameter.
	 */
	public abstract void setParameter(int index, Object value);
	
	/**
	 * Sets the value of a parameter defined in the SQL statement.
	 *
	 * @param index The 1-based parameter number .
	 * @param value The literal ConstantDataValue of the parameter.
	 */
	public abstract void setParameter(int index, ConstantDataValue value);
	
	/**
	 * Sets the value of a parameter defined in the SQL statement.
	 *
	 * @param index The 1-based parameter number.
	 * @param value The literal ConstantDataValue of the parameter.
	 * @param scale The number of decimal places.
	 */
	public abstract void setParameter(int index, ConstantDataValue value, int scale);
	
	/**
	 * Returns a comma-delimited list of the columns that uniquely identify the key columns for the table.
	 * @see #setPrimaryKeyColumns(String) 
	 */
	public String getPrimaryKeyColumns() {
		if (_primaryKeyColumns != null) {
			return _primaryKeyColumns;
		} else {
			return "";
		}
	}
	
	/**
	 * Sets the comma-delimited list of the key columns for the table.
	 * @see #getPrimaryKeyColumns() 
	 */
	public void setPrimaryKeyColumns(String value) {
		_primaryKeyColumns = value;
		_recalcForUpdate = true;
	}

	/**
	 * Returns the column aliases on a per column basis. If not set, returns a blank string.
	 */
	public String getColumnAliases() {
		if (_columnAliases != null) {
			return _columnAliases;
		} else {
			return "";
		}
	}
	
	/**
	 * Sets the column aliases on a per column basis. This is a comma delimited String.
	 */
	public void setColumnAliases(String value) {
		_columnAliases = value;
		_recalcForUpdate = true;
	}
	
	
	/**
	 * Returns the number of seconds to wait for a SQL statement to be processed.
	 * @see #setQueryTimeout(int)
	 */
	public int getQueryTimeout() {
		return this._queryTimeout;
	}
	
	/**
	 * Sets the number of seconds to wait for a SQL statement to execute. If
	 * this property is set to zero, there is no timeout.
	 * <P>Depending on the JDBC driver, this property might not take effect.
	 * @see #getQueryTimeout()
	 */
	public void setQueryTimeout(int value) {
		this._queryTimeout = value;
	}

	/**
	 * Returns an <code>Enumeration</code> of the rows in the read only buffer.
	 */
	public abstract Enumeration getReadOnlyBuffer();

	/**
	 * Returns the row cache of the read only buffer.
	 */
	public abstract DataRowCache getReadOnlyRowCache();

	/**
	 * Returns a comma-delimited list of the columns that are read-only. If not set, returns a blank string.
	 */
	public String getReadOnlyColumns() {
		if (_readOnlyColumns != null) {
			return _readOnlyColumns;
		} else {
			return "";
		}
	}
	
	/**
	 * Sets a comma-delimited list of the columns that are read-only. 
	 */
	public void setReadOnlyColumns(String value) {
		_readOnlyColumns = value;
		_recalcForUpdate = true;
	}

	/**
	 * Returns the original result set object.
	 */
	public abstract Object getOriginalResultSetObject();
	
	/**
	 * Returns the resultSet object mapped to this query.
	 */
	public abstract Object getResultSetObject();
	
	/**
	 * Sets the result set object to the specified object value.
	 * @see ResultSetConsumer#setResultSetObject(Object)
	 */
	public abstract void setResultSetObject(Object resultSet);

	/**
	 * Opens the query on the given initial result set.
	 */
	abstract public boolean openInitialResultSet(Object resultSet);	
	
	/**
	 * Converts the given object to a result set.
	 *
	 * @param initialResultSet Initial result set
	 */
	public abstract Object convertToResultSet(Object initialResultSet);

 	/** 
 	 * Returns the SQL statement (String) for the Query object.
 	 * @see #setSQL(String)
 	 */
	public String getSQL() {
		return _sqlStatement;
	}

	/**
	 * Sets the SQL statement for the Query object.
	 *
	 * <P>When the SQL statement for this Query object is set, the 
	 * StatementType automatically changes to CALLABLE_STATEMENT or 
	 * PREPARED_STATEMENT  if there are callable statement parameters 
	 * or prepared statement parameters in the SQL.
	 *
	 * <P>You can use the setParameter() instance function to set prepared 
	 * statement parameters.
	 *
	 * @param sql String containing an SQL statement to execute.
	 * @see #getSQL() 
	 */
	public void setSQL(String sql) {
		int statementType = GENERAL_STATEMENT;
		// Null is stored as "", and the text is trimmed, so the length test below and later string
		// comparisons never see null or surrounding blanks.
		if (sql == null) {
			sql = "";
		}
		sql = sql.trim();
	
		if (sql.length() > 0) {
			// A statement counts as callable when it contains '{', '}' and "call" in any case,
			// anywhere in the text. "{call proc(?)}" is therefore CALLABLE_STATEMENT even though
			// it holds a '?'.
			if (sql.indexOf('{') != -1 && sql.indexOf('}') != -1 && sql.toLowerCase().indexOf("call", 0) != -1)  {
				statementType = CALLABLE_STATEMENT;
			}
			
			// need to test CALLABLE first because more exclusive 
			if (statementType == GENERAL_STATEMENT && sql.indexOf('?') != -1) {
				statementType = PREPARED_STATEMENT;
			}
		}
			// don't reassign if neither sql nor statement type changed
		if (!sql.equals(_sqlStatement) || statementType != getStatementType()) {
			_sqlStatement = sql;
			setStatementType(statementType);
		}
		
	}
	
	/**
	 * Clears the statement object.
	 * @param makeCurrent Determines if the statement object should be the current one (true) or a queued one (false). 
	 */
	public abstract void clearStatementObject(boolean makeCurrent);
	
	/**
	 * Returns the statement object associated with this query.
	 */
	public abstract Object getStatementObject();
	
	/**
	 * Sets the statement object to the specified object value. 
	 *
	 * @param newStatement The statement object.
	 * @param makeCurrent Determines if the statement object should be the current one (true) or a queued one (false). 
	 */
	public abstract void setStatementObject(Object newStatement, boolean makeCurrent);
	
	/**
	 * Returns the type of statement object associated with this query.
	 * @see #setStatementType
	 */
	public abstract int getStatementType();

	/**
	 * Sets the statement type: GENERAL_STATEMENT, PREPARED_STATEMENT or
	 * CALLABLE_STATEMENT.
	 */
	public abstract void setStatementType(int statementType);	

	/**
	 * Returns the transaction object which handles the processing of
	 * commits, rollbacks, and connect and disconnect requests with
	 * the database.
	 *
	 */
	public abstract Transaction getTransactionObject();

	/**
	 * Sets the transaction object that will process the connect, 
	 * disconnect, commit and rollback actions to the database.
	 *
	 * @param source A Transaction object.
	 */
	public abstract void setTransactionObject(Transaction source);

	/** 
	 * Returns the update connection mode: NO_AUTOCONNECT, CONNECT_AND_LINGER
	 * or CONNECT_AND_CLOSE.
	 */
	public int getUpdateConnectionMode() {
		return this._updateConnectionMode;
	}

	/** 
	 * Sets the update connection mode: NO_AUTOCONNECT, CONNECT_AND_LINGER
	 * or CONNECT_AND_CLOSE.
	 */
	public void setUpdateConnectionMode(int value) {
		this._updateConnectionMode = value;
	}

	/**
	 * Returns the last update count, or -1 if none is available.
	 */
	public int getUpdateCount() {
		return this._updateCount;
	}
	
	/**
	 * Return the number of updates that have been executed for the current batch update.
	 * @see #setBatchUpdateCount(int)
	 * @see #getUpdateCount()
	 */
	public int getBatchUpdateCount() {
		return this._batchUpdateCount;
	}
	
 /**
  * Sets the batch update count. Negative values are treated as zero.
	* @see #getBatchUpdateCount()
	* @see #getUpdateCount()
	*/
	 public void setBatchUpdateCount(int value) {
		 // Negative counts are clamped, so -3 is stored as 0.
		 if (value < 0) {
				value = 0;
	 	 }
		 _batchUpdateCount = value;
	 }
	 
	/**
		* Returns the results from the batch update after it has been applied to
		* the database. Each result is a QueryEvent; a failed update's event
		* contains information about the error.
		*/
	public QueryEvent[] getBatchUpdateResults() {
		// A new array is always returned, of length zero when there are no results. Changing the
		// array does not alter _sqlResults.
		int size = _sqlResults.size();
		QueryEvent[] sqlResults = new QueryEvent[size];
		if (size > 0) {
			_sqlResults.copyInto(sqlResults);
		}
		return sqlResults;
	}

	/** 
	 * Returns the update mode property identifying how updates are applied. 
	 * @see #setUpdateMode(int)
	 */
	public int getUpdateMode() {
		return this._updateMode;
	}
	
	/**
	 * Sets how updates are applied. 
	 *
	 * @param mode  mode can be <EM>BATCH_UPDATES</EM> or <EM>IMMEDIATE_UPDATES</EM>. 
	 * 		<EM>BATCH_UPDATES</EM> indicates that changes are stored in a queue 
	 * 		until an <EM>applyBatchUpdates()</EM> method is performed. 
	 * 		<EM>IMMEDIATE_UPDATES</EM> indicates that changes are sent to the
	 * 		database immediately. Default is <EM>IMMEDIATE_UPDATES</EM>.
	 *
 	 * @see #getUpdateMode()
	 */
	public void setUpdateMode(int mode) {
		_updateMode = mode;
	}

	/**
	 * Returns true or false, indicating whether updates are pending.
	 */
	public abstract boolean isUpdatePending();
	
	/**
	 * Returns the query object used to perform updates.
	 */
	public abstract Query getUpdateQueryObject();
	
	/**
	 * Sets the query object used to perform updates.
	 *
	 * @param source A Query object.
	 * @see #getUpdateQueryObject()
	 */
	public abstract void setUpdateQueryObject(Query source);

	/**
	 * Returns the row cache of data containing the updated rows.
	 */
	public abstract DataRowCache getUpdateRowCache();
	
  /**
   * Returns an enumeration of the updated rows.
	 */
	public abstract Enumeration getUpdatedRows();

	/** 
	 * Returns the current <EM>UpdateType</EM> property value. 
	 * @see #setUpdateType(int)
	 */ 
	public int getUpdateType() {
		return this._updateType;
	}

	/**
	 * Sets the <EM>UpdateType</EM> property.
	 *
	 * <P>The update type determines how the SQL statement
	 * is generated. Possible values are:<DL>
	 * <DT><CODE>USE_UPDATE</CODE><DD>Use UPDATE to update the row.
	 * <DT><CODE>USE_DELETE_AND_INSERT</CODE><DD>(Default) Use DELETE and 
	 * INSERT to update the row.
	 */
	public void setUpdateType(int value) {
		_updateType = value;
	}	
	
	/** 
	 * Returns the value of the <EM>TrackMasterQuery</EM> property. 
	 * @see #setTrackMasterQuery(boolean)
	 */
	public boolean getTrackMasterQuery() {
		return _trackMasterQuery;
	}

	/**
	 * Sets the value of the <EM>TrackMasterQuery</EM> property. If the value
	 * is true, causes this query to rerun the query when the master query is 
	 * scrolled. The default value is true.
	 * @see #getTrackMasterQuery()
	 */
	public void setTrackMasterQuery(boolean value) {
		// Only a real change has any effect. Turning tracking on while the master is open reopens
		// this query with the master's current row. Turning it off leaves this query as it is.
		if (value != _trackMasterQuery) {
			_trackMasterQuery = value;
			if (value && _masterQuery!= null && _masterQuery.isOpened()) {
				if (isOpened()) {
					close();
				}
				openDetails();
			}
		}
	}	
	

	/**
	 * Returns the current master query object.
	 */
	public synchronized Query getMasterQuery() {
		return _masterQuery;
	}
	
	/**
	 * Sets the master query for this detail query.
	 */
	public synchronized void setMasterQuery(Query value) {
		// The listeners are removed from the previous master first, so it no longer drives this
		// query after the switch. Passing null simply detaches.
		if (_masterQuery != null) {
			_masterQuery.removeCursorListener(this);
			_masterQuery.removeQueryListener(this);
			_masterQuery.removeBatchUpdateListener(this);
		}
		_masterQuery = value;
		if (_masterQuery != null) {
			// All three listener kinds are registered. cursorMoved and queryClosed are the
			// handlers that react to master events.
			_masterQuery.addCursorListener(this);
			_masterQuery.addQueryListener(this);
			_masterQuery.addBatchUpdateListener(this);
			// When the new master is already open and tracking is on, this query is closed if
			// needed and reopened filtered on the master's current row.
			if (_trackMasterQuery && _masterQuery.isOpened())  {
				if (isOpened()) {
					close();
				}
				openDetails();
			}				
		}
	}
	
	/** Adds two columns to the link list. These columns should be of the same type
	 *  to ensure proper comparison.
	 *
	 * @param detailColumn The column in the current resultSet containing the value 
	 * 		that needs to be linked to the existing query.
	 * @param masterColumn The column in the master query containing the value that 
	 * 		needs to be linked.
	 * Returns a value of true if the link was successfully added or false if the 
	 * 		link is unsuccessful.
	 */
	public boolean addLink(String detailColumn, String masterColumn) {
		return addLink(detailColumn, masterColumn, null);
	}
	
	/** Adds two columns to the link list. These columns should be of the same type
	 *  to ensure proper comparison.
	 *
	 * @param detailColumn The column in the current resultSet containing the value 
	 * 		that needs to be linked to the existing query.
	 * @param masterColumn The column in the master query containing the value that needs to be linked.
	 * @param correlation Correlation name that is used in place of the detail column
	 * 		name in the generated WHERE clause, e.g. to avoid ambiguous column references.
	 * Returns a value of true if the link was successfully added or false if 
	 * 		the link is unsuccessful.
	 */
	public boolean addLink(String detailColumn, String masterColumn, String correlation) {
		boolean success = false;
		// A link needs both names non-null and non-empty, otherwise nothing is stored and false is
		// returned. Identical links are not detected and are appended again.
		if (detailColumn != null && detailColumn.length() != 0 && masterColumn != null && masterColumn.length() != 0) {
			// The three vectors are created together and stay parallel: index i in each describes
			// one link. openDetails and removeLink depend on equal sizes.
			if (_detailLinks == null || _masterLinks == null) {
				_detailLinks = new Vector();
				_masterLinks = new Vector();
				_correlLinks = new Vector();				
			}
			_detailLinks.addElement(detailColumn);
			_masterLinks.addElement(masterColumn);
			// A missing correlation is stored as "" so openDetails can test its length without a
			// null check.
			_correlLinks.addElement((correlation != null) ? correlation : "");
			success = true;
		}
		return success;
	}
	
	/**
	 * Removes a link from the array of LinkColumns.
	 *
	 * @param detailColumn The column in the current resultSet containing the value that needs to be removed 
	 * 		from the link table.
	 * @param masterColumn The column in the master query containing the value that needs to be removed.
	 * Returns true if successful, false if not.
	 */
	public boolean removeLink(String detailColumn, String masterColumn) {
		boolean success = false;
		
		if (detailColumn == null || detailColumn.length() == 0 || masterColumn == null || masterColumn.length() == 0) {
			return false;
		} 
		
		// Only the first entry matching both names is removed, at the same index from all three
		// vectors, so they stay aligned.
		if (_detailLinks != null && _masterLinks != null) {
			for (int i = 0; i < _detailLinks.size(); i++) {
				String detName = (String)_detailLinks.elementAt(i);
				String masName = (String)_masterLinks.elementAt(i);
				if (detName.equals(detailColumn) && masName.equals(masterColumn)) {
					_detailLinks.removeElementAt(i);
					_masterLinks.removeElementAt(i);
					_correlLinks.removeElementAt(i);
					success = true;
					break;
				}
			}
		}
		return success;		
	}
	
	/**
	 * Clears the array of links between the master query and the detail query.
	 */
	public void clearLinks() {
		// The vectors are dropped rather than emptied. openDetails treats null as "no links", and
		// addLink recreates them on demand.
		_detailLinks = null;
		_masterLinks = null;
		_correlLinks = null;
	}
	
	/**
	 * Opens this query restricted to the rows linked to the current row of
	 * the master query. A condition comparing each linked detail column with
	 * the value of its master column is added to the WHERE clause of the
	 * SQL statement, which is restored after the query has been opened.
	 *
	 * <P>The column names used in this comparison must be registered with the
	 * <EM>addLink()</EM> method.
	 *
	 */
	public boolean openDetails() {
		// Opens this detail query restricted to the master's current row. The SQL is rewritten,
		// the query is opened, and then the original text is put back. Returns false without
		// touching the SQL when there is no master or the master is not opened. For example, with
		// _bindUpdates true, "SELECT * FROM emp ORDER BY name" and one link dept -> id becomes
		// "SELECT * FROM emp WHERE dept = ? ORDER BY name", with the master's current id value
		// bound as parameter 1.
		ConstantDataValue value = null;
		// The unmodified statement is kept here so it can be restored after open(). The rewritten
		// text must never persist as the query's own SQL.
		String sql = _sqlStatement;
		String sqlLower = sql.toLowerCase();
		StringBuffer newSQL = new StringBuffer();
		Vector sqlParams = null;
		String masterName = null;
		String detailName = null;
		String correlName = null;
		String nullQuery = " IS NULL";
		
		if (_masterQuery == null) {
			return false;
		}	
		if (!_masterQuery.isOpened()) {
			return false;
		}

		boolean queryHasWhere = false;
		// Both tests are plain case-insensitive substring searches on the whole statement. Without
		// "select" no link condition is added at all, and the statement is reopened as is.
		boolean queryHasSelect = (sqlLower.indexOf("select") < 0) ? false : true ;

		if (queryHasSelect) {
			queryHasWhere = (sqlLower.indexOf("where") < 0) ? false : true ;		
		}
		
		int posGroupBy = sqlLower.indexOf("group by");
		int posOrderBy = sqlLower.indexOf("order by");
		int posHaving = sqlLower.indexOf("having");
		// The insertion point defaults to the end of the statement. It moves back to the earliest
		// of GROUP BY, ORDER BY or HAVING, so the added conditions stay inside the WHERE part.
		int pos = sqlLower.length();
		
		// change the search criteria:
		// finds the earliest location of any of the expressions
		// GROUP BY, ORDER BY, HAVING and uses this as the spec insertion point
		if (posGroupBy >= 0) {
			pos = posGroupBy;
		}
		if (posOrderBy >= 0 && posOrderBy < pos) {
			pos = posOrderBy;
		}
		if (posHaving >= 0 && posHaving < pos) {
			pos = posHaving;
		}
		String sqlSpecSelect = sql.substring(0, pos);
		// The tail keeps the original casing because it is cut from sql, not sqlLower. It is
		// re-appended after the conditions with a separating space.
		String sqlSpecOther = (pos < sql.length()) ? sql.substring(pos) : "";

		newSQL.append(sqlSpecSelect);		
		
		if (queryHasSelect && _detailLinks != null && _detailLinks.size() > 0) {
			boolean whereAdded = false;
			// Only the first added condition opens with WHERE. Every later one, and the first one
			// when the statement already has a WHERE, is joined with AND.
			if (!queryHasWhere) {
				// no WHERE clause so add WHERE
				whereAdded = true;
			}
			for (int i = 0; i < _detailLinks.size(); i++) {
				detailName = (String)_detailLinks.elementAt(i);
				correlName = (String)_correlLinks.elementAt(i);
				masterName = (String)_masterLinks.elementAt(i);
				int index = 0;
				
				// A master column that cannot be found leaves index at 0, so that link is silently
				// skipped and adds no condition.
				try {
					index = _masterQuery.findColumn(masterName);
				} catch (Exception e) {
					// ignore
				}
				if (index > 0) {
					value = _masterQuery.getValue(index);
					if (whereAdded) {
						newSQL.append(" WHERE ");
						whereAdded = false;
					} else {
						// the existing WHERE condition is grouped so the link applies to all of it
						int wherePos = sqlLower.indexOf("where") + 5;
						if (queryHasWhere && wherePos <= sqlSpecSelect.length()) {
							newSQL.insert(wherePos, " (").append(')');
						}
						queryHasWhere = false;
						// use AND
						newSQL.append(" AND ");
					}
					
					// A non-empty correlation name replaces the detail column name in the
					// condition. Links added without one store "", which falls through to the
					// detail name here.
					newSQL.append(((correlName.length() > 0) ? correlName : detailName));
					// In bound mode each value becomes a '?' marker and is queued in link order.
					// The markers therefore follow the links that were actually found in the
					// master, after any markers already present before the insertion point.
					if (_bindUpdates) {
						newSQL.append(" = ?");
						if (sqlParams == null) {
							sqlParams = new Vector();
						}
						sqlParams.addElement(value);
					} else {
						// A null value produces "col IS NULL" rather than "= NULL", because an
						// equality test against NULL never matches a row in SQL.
						if (value == null || value.isNull()) {
							newSQL.append(nullQuery);
						} else {
							String rawData = value.getStringNoThrow();
							// embedded quotes are doubled inside SQL string literals
							String quotedData = (rawData != null) ? rawData.replace("'", "''") : null;
							int theType = value.getType();
							newSQL.append(" = ");
							switch (theType) {
								case Types.VARCHAR:
								case Types.LONGVARCHAR:
								case java.sql.Types.CHAR: {
									newSQL.append('\'').append(quotedData).append('\'');
									break;
								}
								
								case Types.BIT:
								case Types.TINYINT:
								case Types.SMALLINT:
								case Types.INTEGER:
								case Types.BIGINT:
								case Types.FLOAT:
								case Types.REAL:
								case Types.DOUBLE:
								case Types.NUMERIC:
								case Types.DECIMAL: {
									// Numeric and bit values are appended unquoted, exactly as
									// their string form.
									newSQL.append(rawData);
									break;
								}
								case Types.DATE:
								case Types.TIME:
								case Types.TIMESTAMP: {
									// With escape processing on, the value is wrapped in the JDBC
									// escape form {d '...'}, {t '...'} or {ts '...'}, which the
									// driver converts to its own date and time syntax. With it
									// off, the value is sent as an ordinary quoted literal.
									if (getEscapeProcessing()) {
										newSQL.append('{');
										if (theType == Types.DATE) {
											newSQL.append('d');
										} else if (theType == Types.TIME) {
											newSQL.append('t');
										} else if (theType == Types.TIMESTAMP) {
											newSQL.append("ts");
										}
										newSQL.append(" '").append(quotedData).append("'}");
									} else {
										newSQL.append('\'').append(quotedData).append('\'');
									}
									break;
								}
								
								// Any other SQL type is emitted as a quoted string literal.
								default: {
									// handle default as string
									newSQL.append('\'');
									newSQL.append(quotedData);
									newSQL.append('\'');
								}
							}
						}
					}
				}
			}
		}
		
		if (sqlSpecOther.length() > 0) {
			newSQL.append(' ').append(sqlSpecOther);
		}

		// Markers already in the statement before the insertion point come before the link markers.
		int paramOffset = sqlSpecSelect.length() - sqlSpecSelect.replace("?", "").length();

		// setSQL re-detects the statement type from the new text. When markers were added it
		// becomes PREPARED_STATEMENT, unless the text already counts as callable.
		setSQL(newSQL.toString());
		
		// Parameters are bound only after setSQL, so they apply to the statement type chosen for
		// the rewritten text.
		if (sqlParams != null) {
			for (int i = 0; i < sqlParams.size(); i++) {
				setParameter(paramOffset+i+1, (ConstantDataValue)sqlParams.elementAt(i));
			}
		}
		
		boolean success = open();
		// The original text is restored by assigning the field directly rather than through
		// setSQL. The statement type set for the rewritten query is therefore left unchanged.
		if (!sql.equals(_sqlStatement)) {
			_sqlStatement = sql;
		}
		if (success) {
			try {
				// A failure moving to the first row is reported through triggerExceptionThrown
				// under "moveFirst" and does not propagate. The open still counts as successful.
				this.first();
			} catch (Exception e) {
				triggerExceptionThrown(e, "moveFirst");
			}
			if (isBefore() || isAfter()) {
			}
		}
		return success;
	}
	
	/**
	 * Adds a QueryListener object to the list of QueryListener objects.
	 */
	public synchronized void addQueryListener(QueryListener listener) {
		// The vector returned by addListener replaces the field, so the result must be kept. The
		// same rule holds for every add and remove below.
		_queryList = _queryList.addListener(listener);
	}
	
	/**
	 * Removes a QueryListener object from the list of QueryListener objects.
	 */
	public synchronized void removeQueryListener(QueryListener listener) {
		_queryList = _queryList.removeListener(listener);
	}	
	
	/**
	 * Triggers a Query Opening Event
	 * @see #removeQueryListener
	 */
	public synchronized void handleQueryOpening(QueryEvent e) {
		// Suppression is tested before the event ID is assigned, so a suppressed event is returned
		// untouched.
		if (_suppressQueryEvents) {
			return;
		}
		e.setEventID(150);
		// The field is read once into a local so the whole dispatch runs over one list. The
		// reference/unreference pair brackets the iteration, and the finally block guarantees the
		// release even when a listener throws.
		EventListenerVector v = _queryList;
		if (v.size() == 0) {
			return;
		}
		try {
			v.reference();
			for (Enumeration evts = v.elements(); evts.hasMoreElements();) {
				((QueryListener)(evts.nextElement())).queryOpening(e);
			}
		} finally {
			v.unreference();
		}
	}
	
	/**
	 * Triggers a Query Opened Event
	 * @see #removeQueryListener
	 */
	public synchronized void handleQueryOpened(QueryEvent e) {
		if (_suppressQueryEvents) {
			return;
		}
		e.setEventID(151);
		EventListenerVector v = _queryList;
		if (v.size() == 0) {
			return;
		}
		try {
			v.reference();
			for (Enumeration evts = v.elements(); evts.hasMoreElements();) {
				((QueryListener)(evts.nextElement())).queryOpened(e);
			}
		} finally {
			v.unreference();
		}
	}	
	
	/**
	 * Triggers a Query Closing Event
	 * @see #removeQueryListener
	 */
	public synchronized void handleQueryClosing(QueryEvent e) {
		if (_suppressQueryEvents) {
			return;
		}
		e.setEventID(152);
		EventListenerVector v = _queryList;
		if (v.size() == 0) {
			return;
		}
		try {
			v.reference();
			for (Enumeration evts = v.elements(); evts.hasMoreElements();) {
				((QueryListener)(evts.nextElement())).queryClosing(e);
			}
		} finally {
			v.unreference();
		}
	}	
	
	/**
	 * Triggers a Query Closed Event
	 * @see #removeQueryListener
	 */
	public synchronized void handleQueryClosed(QueryEvent e) {
		if (_suppressQueryEvents) {
			return;
		}
		e.setEventID(153);
		EventListenerVector v = _queryList;
		if (v.size() == 0) {
			return;
		}
		try {
			v.reference();
			for (Enumeration evts = v.elements(); evts.hasMoreElements();) {
				((QueryListener)(evts.nextElement())).queryClosed(e);
			}
		} finally {
			v.unreference();
		}
	}	
	
	/**
	 * Triggers a Query Updating Database Event
	 * @see #removeQueryListener
	 */
	public synchronized void handleQueryUpdatingDatabase(QueryEvent e) {
		if (_suppressQueryEvents) {
			return;
		}
		e.setEventID(154);
		EventListenerVector v = _queryList;
		if (v.size() == 0) {
			return;
		}
		try {
			v.reference();
			for (Enumeration evts = v.elements(); evts.hasMoreElements();) {
				((QueryListener)(evts.nextElement())).queryUpdatingDatabase(e);
			}
		} finally {
			v.unreference();
		}
	}	
	
  /**
   * Adds a BatchUpdateListener to the list of BatchUpdateListeners.
	 */
	public synchronized void addBatchUpdateListener(BatchUpdateListener listener) {
		_batchList = _batchList.addListener(listener);
	}
	
 /**
	 * Removes a BatchUpdateListener from the list of BatchUpdateListeners.
	 */
	public synchronized void removeBatchUpdateListener(BatchUpdateListener listener) {
		_batchList = _batchList.removeListener(listener);
	}
	
	/**
	 * Triggers a BatchUpdate Initializing Event
	 * @see #removeBatchUpdateListener
	 */
	public synchronized void handleBatchUpdateInitializing(BatchUpdateEvent e) {				
		// Batch update events ignore _suppressQueryEvents and are always dispatched when listeners
		// exist.
		e.setEventID(150);
		EventListenerVector v = _batchList;
		if (v.size() == 0) {
			return;
		}
		try {
			v.reference();
			for (Enumeration evts = v.elements(); evts.hasMoreElements();) {
				((BatchUpdateListener)(evts.nextElement())).batchUpdateInitializing(e);
			}
		} finally {
			v.unreference();
		}
	}	
	
	/**
	 * Triggers a BatchUpdate Started Event
	 * @see #removeBatchUpdateListener
	 */
	public synchronized void handleBatchUpdateStarted(BatchUpdateEvent e) {				
		e.setEventID(151);
		EventListenerVector v = _batchList;
		if (v.size() == 0) {
			return;
		}
		try {
			v.reference();
			for (Enumeration evts = v.elements(); evts.hasMoreElements();) {
				((BatchUpdateListener)(evts.nextElement())).batchUpdateStarted(e);
			}
		} finally {
			v.unreference();
		}
	}	
		
	/**
	 * Triggers a BatchUpdate Finished Event
	 * @see #removeBatchUpdateListener
	 */
	public synchronized void handleBatchUpdateFinished(BatchUpdateEvent e) {				
		e.setEventID(152);
		EventListenerVector v = _batchList;
		if (v.size() == 0) {
			return;
		}
		try {
			v.reference();
			for (Enumeration evts = v.elements(); evts.hasMoreElements();) {
				((BatchUpdateListener)(evts.nextElement())).batchUpdateFinished(e);
			}
		} finally {
			v.unreference();
		}
	}	
	
	/**
	 * Triggers a BatchUpdate Deinitializing Event
	 * @see #removeBatchUpdateListener
	 */
	public synchronized void handleBatchUpdateDeinitializing(BatchUpdateEvent e) {				
		e.setEventID(153);
		EventListenerVector v = _batchList;
		if (v.size() == 0) {
			return;
		}
		try {
			v.reference();
			for (Enumeration evts = v.elements(); evts.hasMoreElements();) {
				((BatchUpdateListener)(evts.nextElement())).batchUpdateDeinitializing(e);
			}
		} finally {
			v.unreference();
		}
	}					
	
	/**
	 * Executes an SQL statement to update the database.
	 */
	public abstract boolean executeSQLToUpdate(String sqlString, Query sqlObject,Vector someData,String anotherData);
	public abstract boolean executeSQLToUpdate(QueryEvent queryObject, String sqlString);
	
	/**
	 * Applies updates to the database.
	 *
	 * @exception Exception If the batch update fails.
	 */
	public abstract boolean batchUpdate() throws Exception;
	
  /**
   * Applies the batch of updates to the database.
	 * @see #setUpdateConnectionMode
	 */
	public abstract boolean applyBatchUpdates();
	
 /**
	 * Applies the batch of updates to the database.
	 */
	public abstract boolean applyBatchUpdates(Object updateQuery, Object prefilter);
	
	/**
	 * Applies the batch of updates to the database.
	 */
	public abstract boolean applyBatchUpdates(Object prefilter);
	
	/**
	 * Cancels the query.
	 */
	public abstract void cancel();
	
	
	/**
	 * Cancels the pending batch updates.
	 */	
	public abstract boolean cancelBatchUpdate();
	
	/**
	 * Clears the parameters for the SQL statement.
	 */
	public abstract void clearParameters();
	
	/**
	 * Creates the query.
	 */
	public boolean create() {
		return create(null);
	}
	
	/**
	 * Creates the query using the supplied transaction. 
	 *
	 * @param transaction The specified transaction to be used for the query.
	 */
	public boolean create(Transaction transaction) {
		// The query's current _name is used when no name is given.
		return create(transaction, _name);
	}
	
	/**
	 * Creates the query using the specified name and transaction.
	 * @see #create(Transaction)
	 *
	 * @param transaction The specified transaction to be used for the query.
	 * @param queryName The name of the query.
	 */
	public abstract boolean create(Transaction transaction, String queryName);
	
	/**
	 * Closes the executing query for the current cursor.
	 */
	public void close() {
		// The no-argument close passes true as the autocommit flag, and open() does the same
		// below.
		close(true);
	}	
	
	/**
	 * Closes the executing query for the current cursor.
	 */
	public abstract void close(boolean autocommit);
	
	/**
	 * Destroys this query.
	 */
	public void destroy() {
		// Defaults to traceit true and block false.
		destroy(true, false);
	}	
	
	/** 
	 * Destroys this query.
	 */
	public abstract void destroy(boolean traceit, boolean block);
	
	/**
	 * Opens an executing query for the current cursor. 
	 *
	 * @see #close()
	 */
	public boolean open() {
		return open(true);
	}
	
	/**
	 * Opens an executing query for the current cursor.
	 * @see #open()
	 */
	public abstract boolean open(boolean autocommit);
	
	/**
	 * Executes the statement.
	 *
	 * @return The results of the statement.
	 */
	public abstract StatementResults execute();
	
	/**
	 * Registers the SQL type of an output parameter.
	 *
	 * @param parmIndex The index position of the parameter. Index positions start at 1 and go from left to right.
	 * @param sqlType The format type to register. SQL types are defined as  java.sql.Types constants.
	 * @return true if the output parameter was successfully registered.
	 */
	public abstract boolean registerOutParameter(int parmIndex, int sqlType);
	
	/**
	 * Registers the SQL type of an output parameter.
	 *
	 * @param parmIndex The index position of the parameter. Index positions start at 1 and go from left to right.
	 * @param sqlType The format type to register. SQL types are defined as  java.sql.Types constants.
	 * @param scale The scale of the parameter.
	 * @return true if the output parameter was successfully registered.
	 */
	public abstract boolean registerOutParameter(int parmIndex, int sqlType, int scale);

	/**
	 * Returns whether the parameter received a NULL value.
	 *
	 * @param parmIndex The position of the parameter in the query.
	 */
	public abstract boolean wasNullParameter(int parmIndex);
	
	/**
	 * Returns a value indicating whether the meta data for the query should be encoded.
	 * The default value is true.
	 */
	public boolean getEncodeMetaData() {
		return _encodeMetaData;
	}
	
	/**
	 * Sets the value indicating whether the meta data for the query should be encoded.
	 * The default value is true.
	 */
	public void setEncodeMetaData(boolean val) {
		_encodeMetaData = val;
	}

	/**
	 * Generates a result set based on the query being processed.
	 * @return The result set generated from the processing of the query.
	 */
	public abstract ExtendedResultSet generateInitialResultSet();
	
	/**
	 * Generates a result set containing the auto-increment values
	 * produced by a batch update.
	 */
	abstract public ExtendedResultSet getAutoIncrementChanges();
	
	/**
	 * Generates a result set of the changes made by a batch update.
	 * 
	 * @param generateResultSet Set to false if you don't want to generate a 
	 * 		ResultSet.
	 */
	abstract public ExtendedResultSet generateBatchUpdateChanges(boolean generateResultSet);

	/**
	 * Applies the changes of a batch update.
	 * 
	 * @param objRow The row to process the update
	 * @param addAutoJoins not used.
	 */
	abstract public boolean applyBatchUpdateChanges(Object objRow, boolean addAutoJoins);

	// CursorListener methods
	
  /**
   * Does nothing.
   */
	public void cursorUpdating(CursorEvent e) {
	}
	
	/**
	 * Does nothing.
	 */
	public void cursorUpdated(CursorEvent e) {
	}
	
	/**
	 * Does nothing.
	 */
	public void cursorMoving(CursorEvent e) {
	}
	
	/**
	 * Responds to a <EM>cursorMoved</EM> event by opening a detail query to fetch
	 * records matching the current row position in the master query.
	 */
	public void cursorMoved(CursorEvent e) {
		// Only events from the current master that are still allowed to proceed trigger a refresh.
		// The detail is closed before openDetails reopens it.
		if (e.isOKToProceed()) {
			if (_masterQuery != null && e.getSource() == _masterQuery) {
				if (_trackMasterQuery) {
					if (isOpened()) {
						close();
					}
					openDetails();
				}				
			}
		}
	}	
	
  // QueryListener methods
 /**
  * Does nothing.
  */
	public void queryOpening(QueryEvent e) {
	}
	
	/**
	 * Does nothing.
	 */
	public void queryOpened(QueryEvent e) {
	}

 /**
	 * Does nothing.
	 */
	public void queryClosing(QueryEvent e) {
	}
	
	/**
	 * Responds to a <EM>queryClosed</EM> event of the master query by closing
	 * this detail query.
	 */
	public void queryClosed(QueryEvent e) {
		// When the master closes, a tracking detail that is open is closed too. With tracking off
		// the detail stays open.
		if (e.isOKToProceed()) {
			if (_masterQuery != null && e.getSource() == _masterQuery) {
				if (_trackMasterQuery && isOpened()) {
					close();
				}				
			}
		}
	}
	
  /**
	 * Does nothing.
	 */
	public void queryUpdatingDatabase(QueryEvent e) {
	}
	
	// BatchUpdateListener methods -- do nothing
 /**
	 * Does nothing.
	 */
	public void batchUpdateInitializing(BatchUpdateEvent e) {
	}
	
  /**
	 * Does nothing.
	 */
	public void batchUpdateStarted(BatchUpdateEvent e) {
	}
	
	/**
	 * Does nothing.
	 */
	public void batchUpdateFinished(BatchUpdateEvent e) {
	}

	/**
	 * Does nothing.
	 */
	public void batchUpdateDeinitializing(BatchUpdateEvent e) {
	}
	
	/**
	 * The filter, when given, is applied before the search. The first element that is a Query is
	 * returned, and other kinds of mapped objects are skipped.
	 */
	private static Query matchQuery(Object[] qs, ObjectFilter of) {
		if (qs != null && of != null) {
			qs = of.filter(qs);
		}
		if (qs != null) {
			for (int i = 0; i < qs.length; i++) {
				if (qs[i] instanceof Query) {
					return (Query)qs[i];
				}
			}
		}
		return null;
	}

	/**
	 * Retrieve a handle to a mapped query that matches the specified object name.
	 * @param objectName Name of the object for which the handle is required.
	 * @param firstMatch <CODE>true</CODE> searches only for the exact name; 
	 *		<CODE>false</CODE> also searches for names ending in "." followed by objectName
	 *		when no exact match is found.
	 * @return The matched query, or null if no matches are found.
	 * @see zalroto.powerj.db.Transaction#findByName
	 */
	public static synchronized Query findByName(String objectName, boolean firstMatch) {
		return Query.findByName(objectName, firstMatch, null);
	}
	
	/**
	 * Retrieve a handle to a mapped query that matches the specified object name.
	 * @param objectName Name of the object for which the handle is required.
	 * @param firstMatch <CODE>true</CODE> searches only for the exact name; 
	 *		<CODE>false</CODE> also searches for names ending in "." followed by objectName
	 *		when no exact match is found.
	 * @param of Filter applied to the found objects, or null.
	 * @return The matched query, or null if no matches are found.
	 * @see zalroto.powerj.db.Transaction#findByName
	 */
	public static synchronized Query findByName(String objectName, boolean firstMatch, ObjectFilter of) {
		// The exact name is searched first. Only when that fails and firstMatch is false is a name
		// ending in "." plus objectName accepted, so "q1" can find "form.q1".
		Object[] qs = NameMapper.find(objectName);
		Query q = matchQuery(qs, of);
		if (q == null && !firstMatch) {
			qs = NameMapper.findBySuffix("."+objectName);
			q = matchQuery(qs, of);
		}
		return q;
	}
	
     /**
	  * Creates a Query object from the named transaction, or a default
	  * Query object if no such transaction is found.
	  * @param transactionObject the name of the transaction.
	  * @param queryObject the name of the new query.
	  * @param traceToLog used to indicate if tracing is written to the log.
	  * @return the query object
	  */
  public static Query createFromTransaction(String transactionObject,
		  String queryObject,
			boolean traceToLog)
	{
		return Query.createFromTransaction(transactionObject, queryObject, traceToLog, null);
	}
	
	 /**
	  * Creates a Query object from the named transaction, or a default
	  * Query object if no such transaction is found.
	  * @param transactionObject the name of the transaction.
	  * @param queryObject the name of the new query.
	  * @param traceToLog used to indicate if tracing is written to the log.
	  * @param of Filter applied when looking up the transaction, or null.
	  * @return the query object
	  */
  public static Query createFromTransaction(String transactionObject,
		  String queryObject,
			boolean traceToLog, ObjectFilter of)
	{
	Query newQuery = null;
	// The transaction lookup always allows the suffix match, whatever the caller wants for the
	// query.
	Transaction transaction = Transaction.findByName(transactionObject, false, of);
  
		if (transaction!=null) {
			newQuery= transaction.createQuery(queryObject, traceToLog);
		} else {
			try {
				// Without a matching transaction, a query of the java_sql implementation is
				// created by reflection. Any exception here is swallowed, so the method can return
				// null, or an object on which only some of the following setters have run.
				Class x = Class.forName("zalroto.powerj.db.java_sql.Query");
				newQuery = (Query) x.newInstance();
				newQuery.setTraceToLog(traceToLog);
				newQuery.setName(queryObject);
		} catch(Exception e)
		{
		}
	  }
		return newQuery;
 }
	
/**
 * Retrieve a handle to a mapped transaction that matches the specified object name.
 * @param objectName Name of the object for which the handle is required.
 * @param firstMatch Passed to Transaction.findByName.
 * @return The matched transaction, or null if no matches are found.
 * @see zalroto.powerj.db.Transaction#findByName
 */
public static synchronized Transaction findTransactionByName(String objectName, boolean firstMatch) {
		return Query.findTransactionByName(objectName, firstMatch, null);
	}

	
/**
 * Retrieve a handle to a mapped transaction that matches the specified object name.
 * @param objectName Name of the object for which the handle is required.
 * @param firstMatch Passed to Transaction.findByName.
 * @param of Filter applied to the found objects, or null.
 * @return The matched transaction, or null if no matches are found.
 * @see zalroto.powerj.db.Transaction#findByName
 */
public static synchronized Transaction findTransactionByName(String objectName,
	boolean firstMatch, ObjectFilter of) {
  Transaction transaction = Transaction.findByName(objectName, firstMatch, of);
		
		return transaction;
	}
 
	/**
	 * Retrieve a list of all the named query objects.
	 * @return An enumeration of named objects
	 */
	public static synchronized Enumeration listNamedQueries() {
		Vector names = new Vector();
		Vector handles = new Vector();
		Vector altHandles = new Vector();
		// Names are collected but not used. Only handles that are Query instances are returned.
		NameMapper.list(names, handles);
		for (int i = 0; i < handles.size(); i++) {
			Object h = handles.elementAt(i);
			if (h instanceof Query) {
				altHandles.addElement(h);
			}
		}
		return altHandles.elements();
	}
  
  public abstract void handleTransactionNotification(int msg, Object data);
	
	/**
	 * The listener lists are transient, so they are recreated empty after deserialization.
	 * Listeners are never restored from the stream.
	 */
	private void readObject(ObjectInputStream s) throws IOException,
		ClassNotFoundException {
		s.defaultReadObject();
		_queryList = new EventListenerVector();
		_batchList = new EventListenerVector();
	}
	
	/**
	 * The query and batch listener lists are cleared together with the listeners held by the
	 * superclass.
	 */
	public void removeAllListeners() {
		super.removeAllListeners();
		_queryList = new EventListenerVector();
		_batchList = new EventListenerVector();
	}	
	
	protected void resetState(boolean cleardata) {
		super.resetState(cleardata);
		// The master is detached through setMasterQuery so its listener registrations are removed
		// before the field is cleared. Assigning null directly would leave this query registered
		// on the old master.
		setMasterQuery(null);
		
		_sqlStatement = "";
		_updateCount = -1;	
		_maxFieldSize = 0;	
		_maxRows = 0;		
		_escapeProcessing = true;		
		_queryTimeout = 0;		
		_cursorName = null;		
		_recalcForUpdate = true;		
		_batchUpdateCount = 0;		
		_updateMode = IMMEDIATE_UPDATES;		
		_primaryKeyColumns = null;		
		_columnTableNames = null;		
		_readOnlyColumns = null;		
		_updateType = USE_DELETE_AND_INSERT;		
		_bindUpdates = true;		
		_updateConnectionMode = NO_AUTOCONNECT;		
		_keyUpdate = KEYS_ONLY;		
		_checkUpdateCount = true;		
		// The reset value for _statementReturns is STATEMENT_RETURNS_MIXED (0), the same as the
		// field's initial value.
		_statementReturns = STATEMENT_RETURNS_MIXED;		
		_useNestedTransaction = false;		
		_stopAtFirstError = false;		
		_beginTransactionString = "BEGIN TRANSACTION";		
		_rollbackString = "ROLLBACK";		
		_commitString = "COMMIT";		
		_encodeMetaData = true;		
		_columnAliases = null;		
		_suppressQueryEvents = false;		
		_autoIncrementProcessing = true;		
		_autoIncrementStatement = "SELECT @@identity";		
		// A new results vector is created rather than clearing the old one, so an array previously
		// returned by getBatchUpdateResults is unaffected.
		_sqlResults = new Vector();		
		_masterQuery = null;		
		_trackMasterQuery = true;		
		_detailLinks = null;		
		_masterLinks = null;		
		_correlLinks = null;		
		_batchUpdateStatementReturnType = STATEMENT_RETURNS_UPDATECOUNT;		
		_autoIncrementStatementReturnType = STATEMENT_RETURNS_UPDATECOUNT;		
		_adjustProperties = true;		
		_oracleSPProcessing = false;			
	 
	}

	/**
	 * Returns the name of the JDBC package used by this implementation.
	 */
	public abstract String getJDBCPackageName();

}
