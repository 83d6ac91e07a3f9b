/*
 * Runs SQL statements through JDBC and keeps their rows in two in-memory caches. open executes a
 * plain, prepared or callable statement, loads the JDBC result into a read-only cache and builds
 * the editable primary cache on top of it; all navigation and value access use the primary cache.
 * Adds, edits and deletes posted there collect in pending row caches. batchUpdate turns each
 * pending row into DELETE, UPDATE or INSERT statements per table and runs them through a separate
 * update query, inside a transaction when one can be begun; accepted rows then move into the
 * read-only cache, and generated auto-increment values are copied back into the rows. Change sets
 * can be exported as batch update result sets and replayed into a query; parameters and per-open
 * state live on the instance, so close and resetState clear them and the query must be open before
 * navigating or editing.
 */
package zalroto.powerj.db.jdbc_sql;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import jdbc.math.BigDecimal;
import jdbc.sql.CallableStatement;
import jdbc.sql.Date;
import jdbc.sql.PreparedStatement;
import jdbc.sql.ResultSet;
import jdbc.sql.SQLException;
import jdbc.sql.SQLWarning;
import jdbc.sql.Statement;
import jdbc.sql.Time;
import jdbc.sql.Timestamp;

import zalroto.powerj.db.BatchUpdateEvent;
import zalroto.powerj.db.ConstantDataValue;
import zalroto.powerj.db.DataColumn;
import zalroto.powerj.db.DataRow;
import zalroto.powerj.db.DataRowCache;
import zalroto.powerj.db.DataSourceBase;
import zalroto.powerj.db.DataValue;
import zalroto.powerj.db.ParameterInfo;
import zalroto.powerj.db.QueryEvent;
import zalroto.powerj.db.ResultSetConverter;
import zalroto.powerj.db.SimpleRowCache;
import zalroto.powerj.db.StatementResults;
import zalroto.powerj.db.TableInfo;
import zalroto.powerj.event.ExceptionEvent;
import zalroto.powerj.event.ExceptionListener;

/**
 * Implements the extended query interface for accessing SQL databases via JDBC.
 * 
 * The Query class provides an execution layer which allows SQL statements to be
 * submitted to a database. The results are cached locally (in memory) in a
 * read-only cache and a primary (editable) cache, and pending changes can be
 * written back to the database through a separate update query.
 */

public class Query extends zalroto.powerj.db.Query implements ExceptionListener
{
static final long serialVersionUID = -3896252570703434172L;

/**
 * The transaction associated with this query, if any.
 */
protected Transaction _transaction;

protected String _lastSQL;

/**
 * The JDBC statement object used to pull data into this query.
 */
protected transient Statement _statement;

/**
 * The original JDBC result set object used to pull data into this query.
 */
protected transient ResultSet _resultSet;

/**
 * The extended result set which holds the active (primary) data of this query.
 */
protected ExtendedResultSet _exResultSet;

/**
 * The read-only cache filled from the original JDBC result set.
 * It is used to refill {@link #_exResultSet}.
 */
protected ExtendedResultSet _originalResultSet;

/**
 * The rows marked as deleted which have not yet been sent to the update query.
 */
protected SimpleRowCache _deletedRows;

/**
 * The rows added or modified which have not yet been sent to the update query.
 */
protected SimpleRowCache _updatedRows;

/**
 * The row cache used to hold filtered records.
 */
protected SimpleRowCache _filteredRows;

protected SimpleRowCache _temporaryRows;

/**
 * The metadata associated with this query, when it is open.
 */
protected ExtendedResultSetMetaData _metaData;

/**
 * The statement type used for this query (0 plain, 1 prepared, 2 callable).
 */
protected int _statementType;

/**
 * The tables (and their columns) calculated by {@link #adjustDataColumns}.
 */
protected TableInfo _tableList[] = null;

/**
 * The query object used to run all update statements, if any.
 */
protected zalroto.powerj.db.Query _updateQuery = null;

/**
 * Flag indicating that the update query was created by this query and must be destroyed with it.
 */
protected boolean _destroyUpdateQuery;

/**
 * Flag indicating that the transaction of the update query was connected by this query
 * and should be disconnected again.
 */
protected boolean _disconnectUpdateQuery;

/**
 * The parameters bound to the update statement currently being generated.
 */
protected Vector _parameterList = null;
/**
 * One ParameterInfo per statement position, stored at index position - 1, so the stored positions
 * already include any cursor shift. setSize pads the vector with nulls, so setting position 5
 * first leaves slots 1-4 null until they are set or registered.
 */
protected Vector _userParameters = null;

/**
 * Set by exceptionThrown whenever a query this one listens to reports an exception; only
 * resetState clears it again.
 */
protected boolean _auxiliaryExceptionThrown;

/**
 * Created on first use by processSQLResults or getAutoIncrementChanges. It holds one row per
 * successful insert carrying the generated values, and is dropped by close and at the start of
 * every batchUpdate.
 */
protected BatchUpdateResultSet _autoIncrementChanges = null;

/**
 * Number of leading cursor out parameters that processCall inserted into the call text (0 or 1).
 * While cursor processing is on, it is added to every caller position before the statement is
 * touched.
 */
protected int _oracleCursorParms;

/**
 * Construct a new JDBC query object.
 */

public Query()
{
super();
}

//--------------------------------------------------------------------------------------------------

/**
 * Construct a new JDBC query object.
 * 
 * @param transaction The transaction object used to create the statement.
 * @param statement The name of this query. 
 * @param traceToLog Flag indicating that trace data should be sent to the log.
 */

public Query(zalroto.powerj.db.Transaction transaction, String statement, boolean traceToLog)
{
super();

setTraceToLog(traceToLog);
setName(statement);
// Only a transaction of this package's Transaction class is kept; any other leaves the query
// without one (see setTransactionObject).
setTransactionObject(transaction);
}

//--------------------------------------------------------------------------------------------------

public void setTrimOnRetrieve(boolean trimOnRead)
{
super.setTrimOnRetrieve(trimOnRead);

// Only the read-only cache reads from the JDBC result set, so trimming is passed to it alone; the
// primary cache takes its values from that cache.
if ( _originalResultSet != null)
	((zalroto.powerj.db.DataSourceBase)_originalResultSet).setTrimOnRetrieve(trimOnRead);
}

//--------------------------------------------------------------------------------------------------

/**
 * Get the JDBC package name used by this query object.
 */

public String getJDBCPackageName()
{
// convertToResultSet compares this name with a converter's own package name, so only converters
// that produce jdbc.sql result sets are used.
return "jdbc.sql";
}

//--------------------------------------------------------------------------------------------------

/**
 * Return the column metadata for the specified (1-based) column index,
 * or <code>null</code> if the query is not open.
 */

public DataColumn getColumn(int col)
{
// Columns come from the primary cache's metadata, set at the end of open. The index is 1-based,
// and before open or after close _metaData is null, so null is returned.
if ( !isOpened() || _metaData == null )
	return null;

try
{
 return _metaData.getColumn(col);
}
catch(SQLException e)
{
 triggerExceptionThrown(e, "getColumn");
 return null;
}
}

//--------------------------------------------------------------------------------------------------

public void setAllowUpdates(boolean allow)
{
super.setAllowUpdates(allow);

if ( _exResultSet != null )
       ((zalroto.powerj.db.DataSourceBase)_exResultSet).setAllowUpdates(allow);

// UPDATES NEED THE PENDING ROW CACHES
if ( allow )
   {
   // The pending caches are created here on demand because open only creates them for a query that
   // is not read-only. Turning updates off leaves existing caches in place.
   if ( _updatedRows == null )
      _updatedRows = new SimpleRowCache(this);
      
   if ( _deletedRows == null )
      _deletedRows = new SimpleRowCache(this);
   }
}

//--------------------------------------------------------------------------------------------------

public void setConvertOnSet(boolean convert)
{
super.setConvertOnSet(convert);

// Only the primary cache takes edits, so conversion settings go to it alone; open copies the
// current setting into each new primary cache.
if ( _exResultSet != null)
   ((DataSourceBase) _exResultSet).setConvertOnSet(convert);
}

//--------------------------------------------------------------------------------------------------

public void setFailOnConversionError(boolean fail)
{
super.setFailOnConversionError(fail);

if ( _exResultSet != null)
   ((DataSourceBase) _exResultSet).setFailOnConversionError(fail);
}

//--------------------------------------------------------------------------------------------------

public void setMapEmptyStringsToNull(boolean mapEmptyStringsToNull)
{
super.setMapEmptyStringsToNull(mapEmptyStringsToNull);

if ( _exResultSet != null )
	((DataSourceBase) _exResultSet).setMapEmptyStringsToNull(mapEmptyStringsToNull);
}

//--------------------------------------------------------------------------------------------------

public String getStringValue(int col)
{
// All value access works on the current row of the primary cache. With no open result, getters
// return null or false and setters do nothing.
if ( _exResultSet != null)
 return _exResultSet.getStringValue(col);
else
 return null;
}

//--------------------------------------------------------------------------------------------------

public void setStringValue(int col, String value)
{
if ( _exResultSet != null)
 _exResultSet.setStringValue(col, value);
}

//--------------------------------------------------------------------------------------------------

public boolean setStringValue(int col, String value, boolean defaultOnly)
{
if ( _exResultSet != null )
 return _exResultSet.setStringValue(col, value, defaultOnly);
else
 return false;
}

//--------------------------------------------------------------------------------------------------

public ConstantDataValue getValue(int col)
{
if ( _exResultSet != null)
 return _exResultSet.getValue(col);
else
 return null;
}

//--------------------------------------------------------------------------------------------------

public void setValue(int col, ConstantDataValue value)
{
if ( _exResultSet != null )
 _exResultSet.setValue(col, value);
}

//--------------------------------------------------------------------------------------------------

public boolean setValue(int col, ConstantDataValue value, boolean defaultOnly)
{
if ( _exResultSet != null )
 return _exResultSet.setValue(col, value, defaultOnly);
else
 return false;
}

//--------------------------------------------------------------------------------------------------
/**
 * Return the transaction object associated with this query, if any.
 */

public zalroto.powerj.db.Transaction getTransactionObject()
{
return _transaction;
}
//--------------------------------------------------------------------------------------------------

/**
 * Specify the transaction object associated with this query.
 * Only JDBC transactions of this package are accepted.
 */

public void setTransactionObject(zalroto.powerj.db.Transaction transactionObject)
{
// Setting the same transaction again does nothing, so addQuery is never called twice for it.
if ( transactionObject == _transaction )
	return;

// The query leaves its old transaction before joining another, so the old transaction no longer
// lists it.
if ( _transaction != null )
   {
   _transaction.removeQuery(this);
   _transaction = null;
   }

if ( transactionObject == null )
   return;

// Transactions of other classes are ignored, which leaves _transaction null; create then returns
// false.
if ( transactionObject instanceof Transaction )
   {
   _transaction = (Transaction) transactionObject;
   transactionObject.addQuery(this);
   }
}

//--------------------------------------------------------------------------------------------------
/**
 * Clears the in and out parameters set by {@link #setParameter} and {@link #registerOutParameter}.
 */

public void clearParameters()
{
// The driver-side parameters of a prepared or callable statement are cleared. The local
// ParameterInfo list is emptied even without a statement, so getParameter returns null until out
// parameters are registered again.
if ( _statement != null && _statement instanceof PreparedStatement )
   {
   try
   {
   ((PreparedStatement)_statement).clearParameters();
   }
   catch(Exception e)
     {
     triggerExceptionThrown(e, "clearParameters");
     }
   }

if ( _userParameters != null )
     _userParameters.removeAllElements();
}

//--------------------------------------------------------------------------------------------------

public boolean registerOutParameter(int position, int sqlType)
{
// A scale of 0 is passed; the three-argument form uses the scale only for NUMERIC and DECIMAL.
return registerOutParameter(position, sqlType, 0);
}

//--------------------------------------------------------------------------------------------------
/**
 * Registers an out parameter of a callable statement.
 * 
 * @param position The (1-based) position of the parameter.
 * @param sqlType The JDBC data type of the parameter.
 * @param scale The scale used for NUMERIC and DECIMAL parameters.
 * @return Returns true if the operation succeeded; otherwise, returns false.
 */

public boolean registerOutParameter(int position, int sqlType, int scale)
{
if ( position < 1 )
   return false;

// The statement is built here if needed, so the SQL text and a connected transaction must already
// be in place. Any statement type other than callable (2) returns false without registering.
if ( _statement == null )
   getStatement();

if ( _statement == null )
   return false;

if ( _statementType != 2 )
   return false;

// When processCall inserted a leading cursor parameter, caller positions move past it: with one
// cursor, user position 1 becomes statement position 2.
if ( _oracleSPProcessing )
     position += _oracleCursorParms;

try
{
 CallableStatement cs = (CallableStatement)_statement;

 // NUMERIC (2) AND DECIMAL (3) TAKE A SCALE
 if ( sqlType != 2 && sqlType != 3 )
      cs.registerOutParameter(position, sqlType);
 else
      cs.registerOutParameter(position, sqlType, scale);
}
catch(Exception e)
{
triggerExceptionThrown(e, "registerOutParameter");
return false;
}

// The vector starts at capacity 20, and an increment of 0 makes it double when full. setSize pads
// with nulls, so the slot for this position exists even if earlier positions were never used.
if ( _userParameters == null )
     _userParameters = new Vector(20, 0);

if ( _userParameters.size() < position )
     _userParameters.setSize(position);

ParameterInfo pi = (ParameterInfo)_userParameters.elementAt(position - 1);

if ( pi == null )
   {
   pi = new ParameterInfo();
   _userParameters.setElementAt(pi, position - 1);
   }

pi.isOutValue = true;
pi.outValue   = null;
pi.outType    = sqlType;
pi.outScale   = scale;

return true;
}

//--------------------------------------------------------------------------------------------------
/**
 * Retrieves the value of a registered out parameter of a callable statement.
 * 
 * @param position The (1-based) position of the out parameter.
 * @return The value of the parameter, or null if it is not an out parameter.
 */

public ConstantDataValue getParameter(int position)
{
if ( position < 1 )
   return null;

if ( _statement == null )
   getStatement();

if ( _statement == null )
   return null;

if ( _statementType != 2 )
   return null;

if ( _oracleSPProcessing )
     position += _oracleCursorParms;

// Slots never set or registered give null, as do slots that hold only an in value (checked below).
if ( _userParameters == null || _userParameters.size() < position )
   return null;

CallableStatement cs = null;
try
{
cs = (CallableStatement)_statement;
}
catch(Exception e)
 {
 triggerExceptionThrown(e, "getParameter");
 return null;
 }

ParameterInfo pi = (ParameterInfo)_userParameters.elementAt(position - 1);

if ( pi != null && pi.isOutValue )
   {
   try
   {
   // The driver value is read only once per registration and cached in outValue. Later calls
   // return the cache until clearParameters or close drops the list.
   if ( !pi.outFetched )
      {
      // READ THE VALUE WITH THE TYPE IT WAS REGISTERED WITH
      DataValue dv = createDataValue(pi.outType);
      
      // Each JDBC type is read with its typed getter so the DataValue keeps that type; other types
      // fall back to getObject. JDBC wasNull reports on the most recent getter, so it is read
      // right after this switch and before any other call on the statement.
      switch(pi.outType)
      {
      case -7:                       // BIT
        dv.setBoolean(cs.getBoolean(position));
		break;
        
      case -6:                       // TINYINT
        dv.setByte(cs.getByte(position));
        break;

      case -5:                       // BIGINT
        dv.setLong(cs.getLong(position));
        break;

      case -4:                       // LONGVARBINARY
      case -3:                       // VARBINARY
      case -2:                       // BINARY
        dv.setBytes(cs.getBytes(position), false);
		break;

      case -1:                       // LONGVARCHAR
      case 1:                        // CHAR
      case 12:                       // VARCHAR
        {
	    String s = cs.getString(position);

        // Text goes through the encoder's byte-to-char conversion, the reverse of the char-to-byte
        // conversion that setParameter applies.
        if ( _encoder != null )
	         s = _encoder.ConvertBytesToChars(s);

		dv.setString(s);
      	break;
        }

      case 2:                        // NUMERIC
      case 3:                        // DECIMAL
        // The two-argument getBigDecimal uses the scale given at registration, so the value has
        // the same scale that was registered.
        dv.setBigDecimal(cs.getBigDecimal(position, pi.outScale));
		break;

      case 4:                        // INTEGER
        dv.setInt(cs.getInt(position));
        break;

      case 5:                        // SMALLINT
        dv.setShort(cs.getShort(position));
        break;

      case 6:                        // FLOAT
      case 8:                        // DOUBLE
        dv.setDouble(cs.getDouble(position));
        break;

      case 7:                        // REAL
        dv.setFloat(cs.getFloat(position));
        break;

      case 91:                       // DATE
        dv.setDate(cs.getDate(position));
		break;

      case 92:                       // TIME
        dv.setTime(cs.getTime(position));
		break;

      case 93:                       // TIMESTAMP
        dv.setTimestamp(cs.getTimestamp(position));
        break;

      default:
		dv.setObject(cs.getObject(position));
        break;
      }

      // CHECK IF IT IS NULL
      pi.outWasNull = cs.wasNull();
      
      pi.outFetched = true;
      
      // A NULL result becomes a typed NULL of the registered type, instead of the default value
      // the getter returned, such as 0 or false.
      if ( pi.outWasNull )
           dv.setNull(pi.outType);

      pi.outValue = dv;
      }
   }
   catch(Exception e)
     {
     triggerExceptionThrown(e, "getParameter");
     return null;
     }

   return pi.outValue;
   }

return null;
}

//--------------------------------------------------------------------------------------------------
/**
 * Says whether or not the out parameter at the given position was SQL NULL.
 * 
 * @param position The (1-based) position of the parameter to be tested.
 * @return Returns <code>true</code> if the parameter was SQL NULL; otherwise returns <code>false</code>.
 */

public boolean wasNullParameter(int position)
{
if ( position < 1 )
   return false;

if ( _statement == null )
   getStatement();

if ( _statement == null )
   return false;

if ( _statementType != 2 )
   return false;

if ( _oracleSPProcessing )
     position += _oracleCursorParms;

if ( _userParameters == null || _userParameters.size() < position )
   return false;

ParameterInfo pi = (ParameterInfo)_userParameters.elementAt(position - 1);

if ( pi != null && pi.isOutValue )
   {
   if ( !pi.outFetched )
      {
      // getParameter shifts the position itself, so the shift applied above is undone first.
      // Without this, with one cursor, user position 1 would read statement position 3 instead of
      // 2.
      if ( _oracleSPProcessing )
           position -= _oracleCursorParms;

      // Reading the value fills outWasNull as a side effect; the returned value is not used here.
      getParameter(position);
      }

   return pi.outWasNull;
   }

return false;
}

//--------------------------------------------------------------------------------------------------
/**
 * Sets the specified (1-based) input parameter to a String value.
 */

public void setParameter(int position, String value)
{
// The shorthand setters wrap the Java value in a DataValue of the matching JDBC type (12 VARCHAR,
// 4 INTEGER, 8 DOUBLE) and delegate to the three-argument form. Nothing is bound if no data value
// can be created.
DataValue dv = createDataValue(12);

if ( dv != null )
     {
     dv.setString(value);
     setParameter(position, dv, 12);
     }
}

//--------------------------------------------------------------------------------------------------
/**
 * Sets the specified (1-based) input parameter to an int value.
 */

public void setParameter(int position, int value)
{
DataValue dv = createDataValue(4);

if ( dv != null )
     {
     dv.setInt(value);
     setParameter(position, dv, 4);
     }
}

//--------------------------------------------------------------------------------------------------
/**
 * Sets the specified (1-based) input parameter to a double value.
 */

public void setParameter(int position, double value)
{
DataValue dv = createDataValue(8);

if ( dv != null )
     {
     dv.setDouble(value);
     setParameter(position, dv, 8);
     }
}

//--------------------------------------------------------------------------------------------------
/**
 * Sets the specified (1-based) input parameter to an object.
 */

public void setParameter(int position, Object value)
{
// The type is taken from the value after setObject, so the bound type follows the object's class
// as the DataValue maps it.
DataValue dv = createDataValue();

if ( dv != null )
     {
     dv.setObject(value);
     setParameter(position, dv, dv.getType());
     }
}

//--------------------------------------------------------------------------------------------------
/**
 * Sets the specified (1-based) input parameter to a data value, using its own type.
 */

public void setParameter(int position, ConstantDataValue parameter)
{
// A null parameter keeps type 0, which the three-argument setter binds with setNull.
int dataType = 0;

if ( parameter != null )
     dataType = parameter.getType();

setParameter(position, parameter, dataType);
}

//--------------------------------------------------------------------------------------------------
/**
 * Sets the specified (1-based) input parameter to a data value of the given JDBC type.
 * Null values, and a type of 0, are bound as SQL NULL.
 */

public void setParameter(int position, ConstantDataValue parameter, int dataType)
{
if ( position < 1 )
   return;

if ( _statement == null )
   getStatement();

PreparedStatement ps = null;

if ( _statement == null )
   return;

// A plain statement (type 0) has no parameters, so the call returns without binding or recording
// anything.
if ( _statementType == 0 )
   return;

if ( _oracleSPProcessing )
     position += _oracleCursorParms;

try
{
// The cast sits in a try so that a statement which is not a PreparedStatement is reported instead
// of thrown.
ps = (PreparedStatement)_statement;
}
catch(Exception e)
 {
 triggerExceptionThrown(e, "setParameter");
 return;
 }

try
{
// NULL is bound when the value is missing, reports isNull, or the type is 0. setNull then receives
// dataType, which may be 0.
if ( parameter != null && !parameter.isNull() && dataType != 0 )
{
switch(dataType)
{
case -7:                     // BIT
     ps.setBoolean(position, parameter.getBoolean());
     break;

case -6:                     // TINYINT
     ps.setByte(position, parameter.getByte());
     break;

case -5:                     // BIGINT
     ps.setLong(position, parameter.getLong());
     break;

case -4:                     // LONGVARBINARY
case -3:                     // VARBINARY
case -2:                     // BINARY
     ps.setBytes(position, parameter.getBytes());
     break;

case -1:                     // LONGVARCHAR
case 1:                      // CHAR
case 12:                     // VARCHAR
     {
     String s = parameter.getString();

     // Strings go through the encoder's char-to-byte conversion before binding, the same as the
     // SQL text in getStatement and open.
     if ( _encoder != null )
          s = _encoder.ConvertCharsToBytes(s);

     ps.setString(position, s);
     break;
     }

case 2:                      // NUMERIC
case 3:                      // DECIMAL
     // The cast expects the data value to return this package's jdbc.math.BigDecimal; the date,
     // time and timestamp cases below cast the same way.
     ps.setBigDecimal(position, (BigDecimal)parameter.getBigDecimal());
     break;

case 4:                      // INTEGER
     ps.setInt(position, parameter.getInt());
     break;

case 5:                      // SMALLINT
     ps.setShort(position, parameter.getShort());
     break;

case 6:                      // FLOAT
case 8:                      // DOUBLE
     ps.setDouble(position, parameter.getDouble());
     break;

case 7:                      // REAL
     ps.setFloat(position, parameter.getFloat());
     break;

case 91:                     // DATE
     ps.setDate(position, (Date)parameter.getDate());
     break;

case 92:                     // TIME
     ps.setTime(position, (Time)parameter.getTime());
     break;

case 93:                     // TIMESTAMP
     ps.setTimestamp(position, (Timestamp)parameter.getTimestamp());
     break;

default:
     ps.setObject(position, parameter.getObject());
     break;
}
}
else
   ps.setNull(position, dataType);
}
catch(Exception e)
  {
  triggerExceptionThrown(e, "setParameter");
  return;
  }

// The binding is recorded only after the driver accepted it, and at the shifted statement
// position.
if ( _userParameters == null )
     _userParameters = new Vector(20, 0);

if ( _userParameters.size() < position )
     _userParameters.setSize(position);

ParameterInfo pi = (ParameterInfo)_userParameters.elementAt(position - 1);

if ( pi == null )
   {
   pi = new ParameterInfo();
   _userParameters.setElementAt(pi, position - 1);
   }

// A slot may carry both the in and the out flag when the same position is set and also registered.
pi.isInValue = true;
pi.inValue   = parameter;
pi.inType    = dataType;
}

//--------------------------------------------------------------------------------------------------

/**
 * Retrieves the statement type defined for this statement.
 */

public int getStatementType()
{
return _statementType;
}

//--------------------------------------------------------------------------------------------------

/**
 *  Specifies the type of statement to be used for this query.
 *  The current statement object is released.
 */

public void setStatementType(int statementType)
{
// The current statement is released and closed unless both the new and the current type are 0.
// This includes setting a non-zero type equal to the current one. setStatementObject also closes
// an open query first.
if ( statementType != 0 || statementType != _statementType )
   setStatementObject(null, true);

if ( statementType == _statementType )
   return;

// The new type takes effect the next time getStatement builds a statement.
_statementType = statementType;
}

//--------------------------------------------------------------------------------------------------

/**
 *  Clear the currently set statement object and its parameters.
 *  
 *  @param closeStatement Flag indicating the statement should be closed first.
 */

public void clearStatementObject(boolean closeStatement)
{
// Parameters are cleared first, while _statement still exists, so the driver-side clearParameters
// reaches it.
clearParameters();

if ( closeStatement && _statement != null )
     try
       {
       _statement.close();
       }
     catch(Exception e)
       {
       triggerExceptionThrown(e, "clearStatementObject");
       }

// The reference is dropped even when close threw, so the next getStatement builds a fresh
// statement.
_statement = null;
}

//--------------------------------------------------------------------------------------------------
/**
 * Get the JDBC statement object of this query, creating it if needed.
 */

public Object getStatementObject()
{
// Returns null without a connected transaction, because getStatement needs one to build a
// statement.
return getStatement();
}

//--------------------------------------------------------------------------------------------------
/**
 *  Specifies the statement object to be used for this query. The statement
 *  type is taken from the class of the object.
 *  
 *  @param statementObject The statement for execution against the database.
 *  @param closeStatement Flag indicating the previous statement should be closed.
 */

public void setStatementObject(Object statementObject, boolean closeStatement)
{
// An open query is closed first. If a closing listener vetoes and the query stays open, the
// statement is left unchanged and an exception is reported.
if ( isOpened() )
   {
   close();

   if ( isOpened() )
      {
      triggerExceptionThrown(new DataSourceException("could not set statement object because close failed"), "setStatementObject");
      return;
      }
   }

clearStatementObject(closeStatement);

if ( statementObject == null )
   return;

// CallableStatement extends PreparedStatement, which extends Statement, so the most specific type
// is tested first. In the opposite order a callable statement would be filed as prepared (type 1).
if ( statementObject instanceof jdbc.sql.CallableStatement)
   {
   _statementType = 2;
   _statement = (jdbc.sql.Statement)statementObject;
   }
else
    if ( statementObject instanceof jdbc.sql.PreparedStatement)
       {
       _statementType = 1;
       _statement = (jdbc.sql.Statement)statementObject;
       }
    else
        if ( statementObject instanceof jdbc.sql.Statement)
           {
           _statementType = 0;
           _statement = (jdbc.sql.Statement)statementObject;
           }
        else
            triggerExceptionThrown(new DataSourceException(">> invalid statement object -- check the package (java.sql vs. jdbc.sql)"), "setStatementObject");
}

//--------------------------------------------------------------------------------------------------

/**
 * Get the original JDBC result set.
 */

public Object getOriginalResultSetObject()
{
return _resultSet;
}


//--------------------------------------------------------------------------------------------------

/**
 * Get the extended result set holding the active data.
 */

public Object getResultSetObject()
{
return _exResultSet;
}


//--------------------------------------------------------------------------------------------------

/**
 * Sets the result set object to be used by this query and opens the query on it.
 * Objects which are not JDBC result sets of this package are passed
 * through {@link #convertToResultSet}.
 * 
 * @param resultSetObject The original result set.
 */

public void setResultSetObject(Object resultSetObject)
{
// Closing first also discards pending changes; if the close is vetoed, nothing is changed.
if (isOpened())
   {
   close();

   if ( isOpened() )
      {
      triggerExceptionThrown(new DataSourceException("could not set result set because close failed"), "setResultSetObject");
      return;
      }
   }

clearParameters();
// The statement is released and closed, so open(false) below finds no statement and keeps
// _resultSet as given instead of asking a statement for one.
setStatementObject(null, true);

if ( resultSetObject instanceof jdbc.sql.ResultSet )
   {
   _resultSet = (ResultSet)resultSetObject;
   
   if ( _resultSet != null )
        open(false);
   
   return;
   }

// TRY A CONVERTER
if ( resultSetObject != null )
   {
   // Foreign objects are converted by a converter found by class name; null means no suitable
   // converter was found. A null argument leaves the query closed and reports nothing.
   _resultSet = (jdbc.sql.ResultSet)convertToResultSet(resultSetObject);

   if ( _resultSet != null )
        open(false);
   else
       triggerExceptionThrown(new DataSourceException(">> invalid result set object -- check the package (java.sql vs. jdbc.sql)"), "setResultSetObject");
   }
}

//--------------------------------------------------------------------------------------------------
// CONVERT A FOREIGN RESULT SET USING A CONVERTER CLASS NAMED AFTER ITS CLASS

public Object convertToResultSet(Object object)
{
ResultSet rs = null;
ResultSetConverter rsc = null;

if ( object != null )
   {
   String className = object.getClass().getName();

   // This class name has its own converter. Any other class is looked up by its name with '.'
   // replaced by '_', first under zalroto.powerj.db and then on its own: for example a.b.RS
   // tries zalroto.powerj.db.a_b_RS, then a_b_RS.
   if ( className.equals("TabularResults.ResultSet") )
      {
      String packageName = "zalroto.powerj.db.jdbc_sql.TabularResultSetConverter";

      try
        {
        // Any failure here, such as a missing class, a wrong type or a constructor error, is
        // swallowed, and the lookup falls through to the name-based search below.
        rsc = (ResultSetConverter) Class.forName(packageName).newInstance();
        }
      catch(Throwable t)
      {
      }
      }

    if ( rsc == null )
       {
       Class c = null;
       String packageName = className.replace('.', '_');

       try
         {
         c = Class.forName("zalroto.powerj.db." + packageName);
         }
       catch(Throwable t)
      {
      }

     if ( c == null )
        try
          {
          c = Class.forName(packageName);
          }
        catch(Throwable t)
        {
        }

     if ( c != null )
       try
         {
         rsc = (ResultSetConverter) c.newInstance();
         }
       catch(Throwable t)
      {
      }
    }

// A converter is used only if it produces result sets of this query's JDBC package; otherwise null
// is returned.
if ( rsc != null )
   if ( rsc.getJDBCPackageName().equals(getJDBCPackageName()) )
        rs = (ResultSet)rsc.convertToResultSet(object);
}

return rs;
}

//--------------------------------------------------------------------------------------------------

/**
 * Cancels the running statement, if any.
 */

public void cancel()
{
try
{
 // Statement.cancel is the JDBC call for stopping a running statement and is normally issued from
 // another thread; with no statement nothing happens.
 if ( _statement != null )
      _statement.cancel();
}
catch(Exception e)
  {
  triggerExceptionThrown(e, "cancel");
  }
}

//--------------------------------------------------------------------------------------------------
/**
 * Assign a transaction and a name to this query.
 * 
 * @return <code>true</code> if a transaction is associated afterwards.
 */

public boolean create(zalroto.powerj.db.Transaction transaction, String statement)
{
// Returns false when the transaction is null or not of this package's Transaction class, since
// setTransactionObject then keeps none.
setTransactionObject(transaction);
setName(statement);

if ( _transaction == null )
   return false;
else
return true;
}

//--------------------------------------------------------------------------------------------------
/**
 * Create a new data value for this query.
 */

public DataValue createDataValue()
{
// Preference order: the meta factory, then a new instance of the data value class, then a plain
// SQLValue if neither is set or the instance cannot be created.
if ( _metaFactory != null )
        return _metaFactory.createDataValue();
else
if ( _dataValueFactory != null )
        try
        {
        return (DataValue)_dataValueFactory.newInstance();
         }
         catch(Exception e)
         {
         }

return new SQLValue();
}

//--------------------------------------------------------------------------------------------------
/**
 * Create a new data value for the given column type.
 */

public DataValue createDataValue(int columnType)
{
if ( _metaFactory != null )
        return _metaFactory.createDataValue(columnType);
else
if ( _dataValueFactory != null )
        try
        {
        // The class-based factory takes no type, so columnType is used only by the meta factory.
        return (DataValue)_dataValueFactory.newInstance();
         }
         catch(Exception e)
         {
         }

return new SQLValue();
}

//--------------------------------------------------------------------------------------------------
/**
 * Create a <code>NULL</code> value for a particular data type. 
 */

public ConstantDataValue createNullDataValue(int columnType)
{
if ( _metaFactory != null )
	return _metaFactory.createNullDataValue(columnType);
else
if ( _dataValueFactory != null )
        try
        {
        // The type is applied here through setNull, so the result is a NULL of columnType.
        DataValue dv = (DataValue)_dataValueFactory.newInstance();
        dv.setNull(columnType);
        return dv;
         }
         catch(Exception e)
         {
         }

// Without any factory, the NULL comes from ConstantSQLValue for this type.
return ConstantSQLValue.getNullValue(columnType);
}

//--------------------------------------------------------------------------------------------------
/**
 * Close the current result set, clear the caches and reset the internal state.
 */

public void close(boolean keepStatement)
{
// Listeners get a closing event first and may veto it; SQL and query are filled in so they can
// decide.
if ( isOpened() )
   {
   QueryEvent qe = QueryEvent.allocate(this);

   qe.setSQL(getSQL());
   qe.setQueryObject(this);
 
   handleQueryClosing(qe);

   boolean proceed = qe.isOKToProceed();
   QueryEvent.deallocate(qe);
   // A row being added or edited is cancelled before the veto is checked, so its changes are lost
   // even if the close is then refused.
   if ( getEditMode() != 0 )
        cancelAddOrEdit();

   if ( proceed == false )
      return;
   }

 try
 {
 if ( isOpened() )
    {
    // If batchUpdate connected the update query's transaction itself, closing disconnects it
    // again; a transaction that was already connected is left connected.
    if ( _updateQuery != null && _disconnectUpdateQuery )
       {
       zalroto.powerj.db.Transaction trans = _updateQuery.getTransactionObject();
       if ( trans != null )
            if ( trans.isConnected() )
                 trans.disconnect();
       }

    _disconnectUpdateQuery = false;

    if ( _filteredRows != null )
         _filteredRows.clear(this);

    if ( _updatedRows != null )
         _updatedRows.clear(this);

    if ( _parameterList != null )
         _parameterList.removeAllElements();

    if ( _deletedRows != null )
         _deletedRows.clear(this);
 
    // Both caches are closed and unlinked from this query and from their sources; the finally
    // block then drops every reference to them.
    if ( _exResultSet != null )
         {
         _exResultSet.close();
         _exResultSet.setProxy(null);
	     _exResultSet.setResultSetObject(null);
	     ((DataSourceBase) _exResultSet).setName(null);
         }

    if ( _originalResultSet != null )
       {
       _originalResultSet.close();
       _originalResultSet.setProxy(null);
       _originalResultSet.setResultSetObject(null);
       ((DataSourceBase) _originalResultSet).setName(null);
       }
    }
 }
 catch(SQLException e)
       {
       triggerExceptionThrown(e, "close");
       }
finally
{
// All per-open state is reset even if closing a cache threw, including _userParameters;
// getMoreResults keeps its parameters by saving the vector around this close.
_isOpened            = false;
_resultSet           = null;
_exResultSet         = null;
_originalResultSet   = null;
_deletedRows         = null;
_updatedRows         = null;
_filteredRows        = null;
_metaData            = null;
_lastSQL             = null;
_updateCount         = -1;
_tableList           = null;
_parameterList       = null;
_userParameters      = null;
// With _recalcForUpdate true, the next batchUpdate rebuilds the table list.
_recalcForUpdate     = true;
_exceptionChain      = null;
_oracleCursorParms   = 0;

 // The saved statement results and the auto-increment changes of the last batch are dropped
 // together with the rows they referred to.
 _sqlResults.removeAllElements();

 _autoIncrementChanges = null;
 setBatchUpdateCount(0);

// The closed event is raised from finally, so listeners hear it even after a failure. It is not
// raised after a veto, because that path returns before the try.
QueryEvent qe = QueryEvent.allocate(this);

qe.setSQL(getSQL());
qe.setQueryObject(this);
handleQueryClosed(qe);
QueryEvent.deallocate(qe);
}
}

//--------------------------------------------------------------------------------------------------
/**
 * Release this query.
 * 
 * @param keepStatement Flag indicating the statement object and caches are kept.
 * @param resetEvents Flag indicating all listeners are removed.
 */

public void destroy(boolean keepStatement, boolean resetEvents)
{
if ( _transaction != null )
   {
   }

// Without keepStatement, the caches are detached and the statement reference is dropped without
// being closed; then resetState closes the query.
if ( !keepStatement )
   {
   detach(true);
   setStatementObject(null, false);
   }

resetState(resetEvents);
}

//--------------------------------------------------------------------------------------------------
/**
 * Detach the read-only and the primary cache.
 * 
 * @return The result of detaching the primary cache, or false if there is none.
 */

public boolean detach(boolean internal)
{
boolean opCode = false;

// Both caches are detached, but only the primary cache's result is returned.
if ( _originalResultSet != null )
     _originalResultSet.detach(internal);

if ( _exResultSet != null )
     opCode = _exResultSet.detach(internal);

return opCode;
}

//--------------------------------------------------------------------------------------------------
/**
 * React to notifications of the transaction: 0 when it is set up, 1 when it goes away.
 */

public void handleTransactionNotification(int notifyCode, Object event)
{
switch ( notifyCode )
{
case 0:
      // With property adjustment on, the return types for batch updates and auto-increment fetches
      // depend on the driver type. Type 2 selects 0 for both; type 3 selects 1 for both and turns
      // on the cursor handling in processCall and open. Other types keep the current settings.
      if ( _adjustProperties )
      {
            int dbType =_transaction.getDriverType();

            if ( dbType == 2 )
                {
                setBatchUpdateStatementReturnType(0);
                setAutoIncrementStatementReturnType(0);
                }
                else
                     if ( dbType == 3 )
                          {
                          setBatchUpdateStatementReturnType(1);
                          setAutoIncrementStatementReturnType(1);
                          setOracleSPProcessing(true);
                          }
      	}
	  break;

case 1:
     // When the transaction goes away, the caches are detached and the statement it created is
     // closed and dropped.
     if ( isOpened() )
          detach(true);

     clearStatementObject(true);
     break;

default:
     break;
}
}

//--------------------------------------------------------------------------------------------------
/**
 * Get the edit mode of the primary cache (0 when not editing).
 */

public int getEditMode()
{
if ( _exResultSet != null)
 return _exResultSet.getEditMode();
else
 return 0;
}

//--------------------------------------------------------------------------------------------------
/**
 * Begin editing the current row.
 */

public boolean edit()
{
if ( _exResultSet != null)
 return _exResultSet.edit();
else
 return false;
}

//--------------------------------------------------------------------------------------------------
/**
 * Add a new row to the primary cache.
 */

public boolean add(boolean before)
{
if ( _exResultSet != null)
     return _exResultSet.add(before);
else
     return false;
}

//--------------------------------------------------------------------------------------------------
/**
 * Cancel all changes made to the current row during add/edit mode.
 */

public void cancelAddOrEdit()
{
if ( _exResultSet != null)
     _exResultSet.cancelAddOrEdit();
}

//--------------------------------------------------------------------------------------------------
/**
 * Delete the current row.
 */

public synchronized boolean delete()
       throws Exception
{
// The primary cache moves the row into the pending caches it is given. Both caches are null for a
// read-only query that never had updates allowed.
if ( _exResultSet != null )
     return _exResultSet.delete(_deletedRows, _updatedRows);
else
     return false;
}

//--------------------------------------------------------------------------------------------------
/**
 * Post the changes of the current row.
 */

public synchronized boolean update()
       throws Exception
{
// Posting a row records it in _updatedRows, where batchUpdate later finds it and writes it.
if ( _exResultSet != null )
     return _exResultSet.update(_updatedRows);
else
    return false;
}

//--------------------------------------------------------------------------------------------------

public Enumeration getReadOnlyBuffer()
{
// These are the original rows, as fetched or as last accepted by moveUpdatedRows.
if ( _originalResultSet != null)
	return _originalResultSet.getDataRows();
else
    return null;
}

//--------------------------------------------------------------------------------------------------

public Enumeration getFilterBuffer()
{
if ( _filteredRows != null )
    return _filteredRows.getDataRows();
else
    return null;
}

//--------------------------------------------------------------------------------------------------

public Enumeration getUpdatedRows()
{
if ( _updatedRows != null)
	return _updatedRows.getDataRows();
else
    return null;
}

//--------------------------------------------------------------------------------------------------

public Enumeration getDeletedRows()
{
if ( _deletedRows != null)
	return _deletedRows.getDataRows();
else
    return null;
}

//--------------------------------------------------------------------------------------------------

public DataRowCache getDeleteRowCache()
{
return _deletedRows;
}

//--------------------------------------------------------------------------------------------------

public DataRowCache getFilterRowCache()
{
return _filteredRows;
}

//--------------------------------------------------------------------------------------------------

public DataRowCache getPrimaryRowCache()
{
return _exResultSet;
}

//--------------------------------------------------------------------------------------------------

public DataRowCache getReadOnlyRowCache()
{
return _originalResultSet;
}

//--------------------------------------------------------------------------------------------------

public DataRowCache getUpdateRowCache()
{
return _updatedRows;
}

//--------------------------------------------------------------------------------------------------
/**
 * Returns true if there are pending changes: in update mode 0 a row being edited,
 * otherwise pending deleted or modified rows.
 */

public boolean isUpdatePending()
{
if ( !isOpened() )
     return false;

// In update mode 0 only an add or edit in progress counts. In other modes, pending rows in either
// cache count.
if ( getUpdateMode() == 0 )
   {
   if ( getEditMode() == 0 )
        return false;
   
   return true;
   }
    
if ( (_deletedRows != null &&
       _deletedRows.getDataRowCount() != 0) ||
     (_updatedRows != null &&
       _updatedRows.getDataRowCount() != 0) )
       return true;
   
return false;
}

//--------------------------------------------------------------------------------------------------
/**
 * Get the query used to write the changes of this query to the database.
 */

public zalroto.powerj.db.Query getUpdateQueryObject()
{
return _updateQuery;
}

//--------------------------------------------------------------------------------------------------
/**
 * Set the query used to write the changes of this query to the database.
 * A query set here is not destroyed by this query.
 */

public void setUpdateQueryObject(zalroto.powerj.db.Query query)
{
if ( query == null )
   {
   _updateQuery = null;
   }
else
    if ( query == this )
	   _updateQuery = null;   // A QUERY CANNOT UPDATE THROUGH ITSELF
	else
    _updateQuery = query;

// A query set here, or none, is never destroyed by resetState; only the query that batchUpdate
// creates itself sets _destroyUpdateQuery.
_destroyUpdateQuery = false;
}

//--------------------------------------------------------------------------------------------------

protected ConstantDataValue convertParameter(ConstantDataValue parameter, int type, int scale, int position)
{
// SET MATCHING NULL VALS
if ( parameter == null )
   parameter = createNullDataValue(type);

// A value of another type is converted, first by the value's own convertTo and then by the static
// ConstantSQLValue.convert. Conversion errors are ignored.
if ( parameter.getType() !=  type )
   {
   ConstantDataValue dv = null;

   if ( parameter instanceof ConstantSQLValue )
        dv = ((ConstantSQLValue)parameter).convertTo(type, scale);

   if ( dv == null )
        try
          {
          dv = ConstantSQLValue.convert(parameter, type, scale);
          }
        catch(Exception er)
       {
       }

   // REPLACE WITH PROPER VALUE?
   if ( dv != null && dv.getType() ==  type )
        parameter = dv;
   else
      {
      // If no conversion yields the column type, the raw object is wrapped in a new data value
      // whose type follows the object. addParameter then quotes numeric columns for such values,
      // for example 'abc' for an INTEGER column.
      DataValue temp = createDataValue();

      temp.setObject(parameter.getObjectNoThrow());
      parameter  = temp;
      }
   }

return parameter;
}

//--------------------------------------------------------------------------------------------------

private String doubleApostrophes(String input)
{
int i, size;

// The scan looks for a quote first, so the common case returns the input without allocating. At
// the first quote it restarts from index 0 and doubles every quote, so it's becomes it''s.
for ( i = 0, size = input.length(); i < size; i++ )
      if ( input.charAt(i) == '\'' )
         {
         // The ten spare characters absorb that many doubled quotes before the buffer has to grow.
         StringBuffer out = new StringBuffer(size + 10);
         for ( i = 0; i < size; i++ )
         {
         char ch = input.charAt(i);

         if ( ch == '\'' )
              out.append(ch);

         out.append(ch);
         }

         return out.toString();
         }

return input;
}

//--------------------------------------------------------------------------------------------------
// APPEND A VALUE TO AN UPDATE STATEMENT, EITHER AS A BOUND '?' OR AS A LITERAL

protected void addParameter(boolean convertUpdateValues, StringBuffer statement, int type, int scale, ConstantDataValue parameter, Vector parameterList, int position)
{
if ( convertUpdateValues )
   {
   // In bound mode a placeholder is appended and the converted value queued. The list order must
   // match the order of '?' in the final text, which is why updateRow queues SET values before
   // WHERE values.
   statement.append('?');
   parameterList.addElement(convertParameter(parameter, type, scale, position));
   return;
   }

// PERFORM THE CONVERSION
if ( parameter != null )
     parameter = convertParameter(parameter, type, scale, position);

// In literal mode, a missing or NULL value is written as the keyword NULL, for example SET note =
// NULL.
if ( parameter == null || parameter.isNull() )
   {
   statement.append("NULL");
   }
else
{
// The value's string form is the literal text; a numeric value such as a DECIMAL 12.50 is written
// as 12.50 without quotes.
String str = parameter.getStringNoThrow();

switch(type)
{
case -7:                 // BIT
case -6:                 // TINYINT
case -5:                 // BIGINT
case 2:                  // NUMERIC
case 3:                  // DECIMAL
case 4:                  // INTEGER
case 5:                  // SMALLINT
case 6:                  // FLOAT
case 7:                  // REAL
case 8:                  // DOUBLE
       // Numeric and bit types are written unquoted, using the value's string form. A value that
       // could not be converted to the column type is written as a quoted literal instead.
       if ( parameter.getType() == type )
            statement.append(str);
       else
            statement.append('\'').append(doubleApostrophes(str)).append('\'');
       break;

case 91:                 // DATE
case 92:                 // TIME
case 93:                 // TIMESTAMP
    // With escape processing on, the JDBC escape syntax {d '...'}, {t '...'} or {ts '...'} lets
    // the driver translate the literal. Otherwise the string form is quoted as it is; date, time
    // and timestamp values do not have quotes doubled.
    if ( getEscapeProcessing() )
        {
        statement.append('{');

        if ( type == 91 )
             statement.append('d');
        else
        if ( type == 92 )
             statement.append('t');
        else
             statement.append("ts");

        statement.append(" '").append(str).append("'}");
        }
    else
        statement.append('\'').append(str).append('\'');
    break;

default:
    // Other types are quoted with embedded quotes doubled, as in doubleApostrophes, so the value
    // it's is written as 'it''s'.
    if ( str.indexOf('\'') >= 0 )
       {
       int size = str.length();
       StringBuffer out = new StringBuffer(size + 10);

       for ( int i = 0; i < size; i++ )
           {
           char ch = str.charAt(i);

           if ( ch == '\'' )
              out.append(ch);

           out.append(ch);
           }

       str = out.toString();
       }

    statement.append('\'').append(str).append('\'');
    break;
}
}
}

//--------------------------------------------------------------------------------------------------
/**
 * Run an update statement through the given query.
 */

public boolean executeSQLToUpdate(String SQL, zalroto.powerj.db.Query setQuery, Vector parameterList, String errorContext)
{
// The arguments are wrapped in a pooled event and the event form is run. Unlike executeUpdate, no
// listener is consulted and no results are saved.
QueryEvent qe = QueryEvent.allocate(this);

qe.setQueryObject(setQuery);
qe.setSQL(SQL);
qe.setParameterList(parameterList);
qe.setUpdateHandled(false);
boolean okToProceed = executeSQLToUpdate(qe, errorContext);
// The event goes back to the pool at once, because nothing keeps a reference to it.
QueryEvent.deallocate(qe);

return okToProceed;
}

//--------------------------------------------------------------------------------------------------
// REMEMBER THE RESULTS OF AN UPDATE STATEMENT; FOR INSERTS, ALSO FETCH THE GENERATED AUTO-INCREMENT VALUE

protected void saveSQLResults(QueryEvent qe, String errorContext)
{
TableInfo ti = qe.getTableInfo();
StatementResults sr = qe.getStatementResults();

// The auto-increment statement runs only after a successful insert (operation 3, as addRow passes)
// that returned no result sets of its own. Processing must also be on and a statement configured.
if ( ti != null &&
     sr != null &&
     _autoIncrementProcessing &&
     _autoIncrementStatement.length() > 0 &&
     qe.getOperation() == 3 &&
     sr.succeeded() &&
     sr.numResultSets() == 0 )
    {
    int cols = getColumnCount();

    // ONLY THE FIRST AUTO-INCREMENT COLUMN OF THIS TABLE TRIGGERS THE FETCH
    for ( int col = 1; col <= cols; col++ )
    {
    DataColumn dc = getColumn(col);
    
    if ( dc == null )
         continue;

    if ( dc.isAutoIncrement() == false )
         continue;

    if ( dc.getTableName().equals(ti.tableName) == false )
         continue;

    // The fetch runs on the same update query immediately after the insert, and its result sets
    // are appended to the insert's results for processSQLResults.
    zalroto.powerj.db.Query setQuery = qe.getQueryObject();
    setQuery.setStatementReturns(getAutoIncrementStatementReturnType());
    setQuery.setSQL(_autoIncrementStatement);

    StatementResults autostr = setQuery.execute();

    setQuery.close();

    if ( autostr.succeeded() && autostr.numResultSets() > 0 )
         for ( int i = 0; i < autostr.numResultSets(); i++ )
               sr.add(autostr.getResultSet(i));

    autostr.clear(false);
    break;
    }
    }

// Every event is kept, successful or not, until processSQLResults runs after the batch;
// executeUpdate therefore does not return it to the pool.
_sqlResults.addElement(qe);
}

//--------------------------------------------------------------------------------------------------

public boolean executeSQLToUpdate(QueryEvent qe, String errorContext)
{
boolean okToProceed = false;

if ( errorContext == null )
     errorContext = "executeSQLToUpdate";

String SQL = qe.getSQL();
Vector parameterList = qe.getParameterList();
zalroto.powerj.db.Query setQuery = qe.getQueryObject();

if ( SQL != null && setQuery != null )
   {
   okToProceed = true;
   // This query listens to the update query while it runs, so its exceptions are raised again here
   // through exceptionThrown; the listener is removed below.
   setQuery.addExceptionListener(this);

   setQuery.setStringEncoder(getStringEncoder());
   setQuery.setSQL(SQL);

   if ( parameterList != null && parameterList.size() > 0 )
        {
        // Placeholders need a prepared statement, so a plain update query is switched to type 1,
        // which also releases its old statement. A query that is already prepared just has its old
        // parameters cleared.
        if ( setQuery.getStatementType() == 0 )
             setQuery.setStatementType(1);
        else
             setQuery.clearParameters();

        for ( int i = 0; i < parameterList.size(); i++ )
               try
                 {
                 // Values bind to positions 1..n in list order, which matches the order of '?'
                 // that addParameter built.
                 setQuery.setParameter(i + 1, (ConstantDataValue)parameterList.elementAt(i));
                 }
               catch(Exception e)
               {
               triggerExceptionThrown(e,  errorContext);
               }
         }

    setQuery.setStatementReturns(getBatchUpdateStatementReturnType());
    StatementResults sr = setQuery.execute();
    okToProceed = sr.succeeded();

    // A positive update count adds to the batch total; 0 and -1 leave it unchanged.
    int uct = sr.getLastUpdateCount();

    if ( uct > 0 )
        setBatchUpdateCount(getBatchUpdateCount() + uct);

    // EXACTLY ONE ROW MUST BE AFFECTED
     if ( _checkUpdateCount )
         if ( uct < 1 )
             okToProceed = false;
         else
         if ( uct > 1 )
             okToProceed = false;

    // The update query is closed after each statement to reset its per-open state; close does not
    // release its statement object.
    setQuery.close();

    setQuery.removeExceptionListener(this);
    qe.setStatementResults(sr);
    }

return okToProceed;
}


//--------------------------------------------------------------------------------------------------
// SEND AN UPDATE STATEMENT, GIVING LISTENERS THE CHANCE TO CHANGE OR HANDLE IT

protected boolean executeUpdate(String SQL, zalroto.powerj.db.Query setQuery, Vector parameterList, String errorContext, TableInfo ti, DataRow dr, int operation)
{
QueryEvent qe = QueryEvent.allocate(this);

qe.setQueryObject(setQuery);
qe.setSQL(SQL);
qe.setParameterList(parameterList);
qe.setUpdateHandled(false);
qe.setTableInfo(ti);
qe.setDataRow(dr);
qe.setOperation(operation);

// Listeners may veto the statement, replace its SQL or its query, or set updateHandled to say they
// wrote the change themselves. All of these are read back from the event after the call.
handleQueryUpdatingDatabase(qe);
boolean okToProceed = qe.isOKToProceed();

SQL = qe.getSQL();
setQuery = qe.getQueryObject();
boolean userHandled = qe.getUpdateHandled();

// A veto or null SQL fails. A handled update keeps the listener's OK flag without running SQL.
// Otherwise the statement runs if there is a query, and fails if there is none.
if ( okToProceed == false || SQL == null )
     okToProceed = false;
else
if ( userHandled ); else
     if ( setQuery != null )
        {
        okToProceed = executeSQLToUpdate(qe, errorContext);
        }
        else
        if ( userHandled == false && setQuery == null )
             okToProceed = false;

qe.setOKToProceed(okToProceed);

// Results are saved even for failures. processSQLResults skips events whose OK flag is false.
saveSQLResults(qe, "executeUpdate");

return okToProceed;
}


//--------------------------------------------------------------------------------------------------
// EXCEPTIONS OF THE UPDATE QUERY ARE PASSED ON

public void exceptionThrown(ExceptionEvent ee)
{
_auxiliaryExceptionThrown = true;

// Only exceptions from other sources, such as the update query, are raised again on this query.
if ( ee.getSource() != this )
   {
   triggerExceptionThrown(ee.getException(),  "exceptionThrown");
   }
}

//--------------------------------------------------------------------------------------------------

protected boolean deleteRow(zalroto.powerj.db.Query setQuery, TableInfo ti, DataRow dr)
       throws Exception
{
// Rows with row state bit 4 set are skipped and count as done.
if ( (dr.rowState & 4) != 0 )
     return true;

DataColumn dc;

// USE THE ORIGINAL VALUES
if ( dr.masterRow != null )
     dr = dr.masterRow;

StringBuffer datawindowBuffer = new StringBuffer(100);

ConstantDataValue dv;
int usedParameters = 0;
boolean convertUpdateValues;
int type;

getUpdateType();
convertUpdateValues = getBindUpdates();

// _parameterList is shared by deleteRow, updateRow and addRow, so it is emptied before each
// statement; batchUpdate creates it.
_parameterList.removeAllElements();
datawindowBuffer.append("DELETE FROM ").append(ti.tableName);

for ( int index = 0; index < ti.columnIndices.length; index++ )
    {
    int col = ti.columnIndices[index];

    // A 0 entry ends the table's column list, which adjustDataColumns fills from the front with
    // 1-based column numbers.
    if ( col == 0 )
         break;

    // ONLY PRIMARY KEY COLUMNS GO INTO THE WHERE CLAUSE
    if ( ti.primaries[index] == false )
         continue;

    dc = getColumn(col);
   
    if ( dc == null )
         continue;

    // For table t with key columns a and b this builds DELETE FROM t WHERE a = ? AND b = ? when
    // binding, or WHERE a = 1 AND b = 'x' with literals.
    if ( ++usedParameters == 1 )
         datawindowBuffer.append(" WHERE ");
    else
         datawindowBuffer.append(" AND ");

    datawindowBuffer.append(dc.getSQLColumnName());
    datawindowBuffer.append(" = ");

    type  = dc.getColumnType();
    dv = dr.columnValues[col - 1];

    addParameter(convertUpdateValues, datawindowBuffer, type, dc.getScale(), dv, _parameterList, usedParameters);
    }

// A table without key columns gets no DELETE and counts as a success.
if ( usedParameters == 0 )
     return true;

// Operation 2 marks a delete in the event that listeners and saveSQLResults see.
return executeUpdate(datawindowBuffer.toString(), setQuery, _parameterList, "deleteRow", ti, dr, 2);
}

//--------------------------------------------------------------------------------------------------

protected boolean updateRow(zalroto.powerj.db.Query setQuery, TableInfo ti, DataRow dr)
       throws Exception
{
if ( (dr.rowState & 4) != 0 )
     return true;

DataColumn dc;
int i, col;
boolean mustUpdate;
ConstantDataValue dv;

// THE ORIGINAL VALUES FORM THE WHERE CLAUSE
DataRow masterRow = dr.masterRow;

// Without an original row there are no old values to find the database row with, so the update
// fails.
if ( masterRow == null )
     return false;

// ANY MODIFIED COLUMN IN THIS TABLE?
boolean modified = false;

for ( i = 0; i < ti.columnIndices.length; i++ )
    {
    col = ti.columnIndices[i];

    if ( col == 0 )
         break;

    // Bit 4 of a column state marks a modified column. A table with none of its columns modified
    // is skipped and counts as a success.
    if ( (dr.columnStates[col-1] & 4) != 0 )
         {
         modified = true;
         break;
         }
     }

if ( !modified )
     return true;

// A CHANGED KEY IS WRITTEN AS DELETE + INSERT
if ( getKeyUpdate() == 1 )
   {
   // In key update mode 1, a change to any key column of this table becomes a DELETE of the
   // original row followed by an INSERT of the new one, and both must succeed.
   for ( i = 0; i < ti.columnIndices.length && ti.columnIndices[i] != 0; i++ )
       {
       if ( ti.primaries[i] && (dr.columnStates[ti.columnIndices[i] - 1] & 4) != 0 )
          {
          if ( deleteRow(setQuery, ti, masterRow) && addRow(setQuery, ti, dr) )
               return true;

          return false;
          }
       }
   }

StringBuffer datawindowBuffer = new StringBuffer(100);
StringBuffer whereBuffer = new StringBuffer(100);
int usedParameters = 0, usedWhereParameters = 0;

// The update type decides which columns go into the WHERE clause below.
int primaryMode = getUpdateType();
boolean convertUpdateValues = getBindUpdates();
int type;

_parameterList.removeAllElements();
datawindowBuffer.append("UPDATE ").append(ti.tableName);

// SET PART
for ( i = 0; i < ti.columnIndices.length; i++ )
    {
    col = ti.columnIndices[i];

    if ( col == 0 )
         break;

    dc = getColumn(col);

    if ( dc == null )
         continue;

    mustUpdate = (dr.columnStates[col-1] & 4) != 0;
    type = dc.getColumnType();

    // Only modified columns that are marked for writing and are not auto-increment go into SET,
    // for example UPDATE t SET qty = ?. If every modified column was left out this way, nothing is
    // sent and the row counts as written.
    if ( mustUpdate &&
         dc.markedForWriting() &&
         dc.isAutoIncrement() == false )
       {
       datawindowBuffer.append(++usedParameters == 1 ?
                               " SET " : ", ");

       datawindowBuffer.append(dc.getSQLColumnName()).append(" = ");

       dv = dr.columnValues[col - 1];

       addParameter(convertUpdateValues, datawindowBuffer, type, dc.getScale(), dv, _parameterList, usedParameters);
       }
    }

// NOTHING CHANGED?
if ( usedParameters == 0 )
     return true;

// WHERE PART
for ( i = 0; i < ti.columnIndices.length; i++ )
    {
    col = ti.columnIndices[i];

    if ( col == 0 )
         break;

    dc = getColumn(col);

    if ( dc == null )
         continue;

    mustUpdate = false;
    boolean columnModified = (dr.columnStates[col-1] & 4) != 0;
    type = dc.getColumnType();

    // WHERE columns by update type: 0 uses keys only, 1 keys plus searchable columns, 2 keys plus
    // modified columns. Any other value selects no column, so no UPDATE is sent.
    switch ( primaryMode )
           {
           case 0:
                mustUpdate = ti.primaries[i];
                break;
           case 1:
                mustUpdate = ti.primaries[i] || dc.isSearchable();
                break;
           case 2:
                mustUpdate = ti.primaries[i] || columnModified;
                break;
           default:
                break;
           }

    if ( !mustUpdate )
         continue;

    whereBuffer.append(++usedWhereParameters == 1 ?
                       " WHERE " : " AND ");

    dv = masterRow.columnValues[col - 1];

    // Old NULLs are matched with IS NULL, because = NULL never matches in SQL. No parameter is
    // queued for them, so the '?' count stays in step.
    if ( dv != null && !dv.isNull() )
         {
         whereBuffer.append(dc.getSQLColumnName()).append(" = ");
         addParameter(convertUpdateValues, whereBuffer, type, dc.getScale(), dv, _parameterList, usedParameters + usedWhereParameters);
         }
    else
         whereBuffer.append(dc.getSQLColumnName()).append(" IS NULL");
    }

// The SET values were queued before the WHERE values, matching their order in the joined text. In
// mode 0 this gives, for example, UPDATE t SET qty = ? WHERE id = ? with the parameters new qty
// and old id. Without any WHERE column the row cannot be found, so nothing is sent and the row
// counts as written.
datawindowBuffer.append(whereBuffer.toString());

// NO WAY TO FIND THE ROW
if ( usedWhereParameters == 0 )
     return true;

// Operation 1 marks an update for listeners and for saveSQLResults.
return executeUpdate(datawindowBuffer.toString(), setQuery, _parameterList, "updateRow", ti, dr, 1);
}

//--------------------------------------------------------------------------------------------------

protected boolean addRow(zalroto.powerj.db.Query setQuery, TableInfo ti, DataRow dr)
       throws Exception
{
if ( (dr.rowState & 4) != 0 )
     return true;

ConstantDataValue dv;
int col, type;
boolean convertUpdateValues;

DataColumn dc;
StringBuffer datawindowBuffer = new StringBuffer(100);
StringBuffer columnBuffer = new StringBuffer(100);
StringBuffer valueBuffer = new StringBuffer(100);
int columns = 0;
                
convertUpdateValues = getBindUpdates();

_parameterList.removeAllElements();
datawindowBuffer.append("INSERT INTO ").append(ti.tableName);

for ( int i = 0,  size = ti.columnIndices.length; i < size; i++ )
       {
       col = ti.columnIndices[i];

       if ( col == 0 )
            break;

       dc = getColumn(col);

      // Columns not marked for writing are left out of the INSERT, so the database fills them by
      // its own rules.
      if ( dc == null || !dc.markedForWriting() )
           continue;

     // AUTO-INCREMENT VALUES ARE GENERATED BY THE DATABASE
     if ( dc.isAutoIncrement() )
          continue;

     // The column and value lists grow in step, so the nth name pairs with the nth value, for
     // example INSERT INTO t ( id, qty ) VALUES ( ?, ? ).
     if ( ++columns > 1 )
        {
        columnBuffer.append(", ");
        valueBuffer.append(", ");
        }

    columnBuffer.append(dc.getSQLColumnName());

    type = dc.getColumnType();

    dv = dr.columnValues[col - 1];

    addParameter(convertUpdateValues, valueBuffer, type, dc.getScale(), dv, _parameterList, columns);
  }

  // A table with no writable column gets no INSERT and counts as a success.
  if ( columns == 0 )
       return true;

  datawindowBuffer.append(" ( ").append(columnBuffer.toString()).append(" ) ");

  datawindowBuffer.append("VALUES ( ").append(valueBuffer.toString()).append(" )");

  // Operation 3 marks an insert, which lets saveSQLResults fetch generated auto-increment values.
  return executeUpdate(datawindowBuffer.toString(), setQuery, _parameterList, "addRow", ti, dr, 3);
}

//--------------------------------------------------------------------------------------------------
/**
 * Refill the primary cache from the read-only cache and move back to the
 * previously current row, if it can be found; otherwise to the first row.
 * 
 * @param newUpdates Flag indicating the pending deleted and modified rows are discarded.
 */

protected synchronized boolean reinitializePrimaryBuffer(boolean newUpdates)
{
// getRow is 1-based and the data row list is 0-based, hence the -1. The current row is remembered
// by object, using its original when it has one, because the refill brings the read-only rows back
// into the primary cache.
int savePosition = _exResultSet.getRow();
DataRow trf = _exResultSet.getDataRow(savePosition - 1);

if ( trf != null && trf.masterRow != null )
     trf = trf.masterRow;

// RESET
_exResultSet.detach(false);
_exResultSet.sendDataClose();

// The read-only cache is rewound so the primary cache reads it from the start.
try { _originalResultSet.before(); } catch(Exception e) { triggerExceptionThrown(e, "reinitializePrimaryBuffer"); }
   
try
 {
 _exResultSet.setResultSetObject(_originalResultSet);
 }
 catch(Exception e)
       {
       triggerExceptionThrown(e, "reinitializePrimaryBuffer");
       return false;
       }

// With newUpdates, the pending caches and the batch count are cleared, which discards all pending
// changes.
if ( newUpdates )
   {
   if ( _deletedRows != null )
        _deletedRows.clear(null);

   if ( _updatedRows != null )
        _updatedRows.clear(null);

   setBatchUpdateCount(0);
   }

// The filter cache is emptied in both cases.
if ( _filteredRows != null )
     _filteredRows.clear(null);

boolean ffound = false;

// SCAN FORWARD UNTIL THE SAVED ROW HAS BEEN LOADED
if ( trf != null )
    {
    while(true)
       {
       DataSourceBase dsb = _exResultSet;
       // Rows are loaded by stepping forward with the event mask swapped and restored around each
       // move. The loop stops when the remembered row appears in the primary cache or an end is
       // reached; a found row is then current.
       int sEvents = dsb.swapEventMask(false, false);

       try { dsb.next() ; } catch(Exception e) { dsb.triggerExceptionThrown(e, "moveNext"); }

       dsb.swapEventMask(sEvents);

       if ( dsb.isBefore() || dsb.isAfter() )
            break;

       if ( _exResultSet.getDataRowIndex(trf) >= 0 )
          {
          ffound = true;
          break;
          }
       }
    }

// relative(0) stays on the found row under the (true, true) mask; if the row was not found, the
// cursor goes to the first row under the same mask.
if ( ffound )
   {
   DataSourceBase dsb = _exResultSet;
   int sEvents = dsb.swapEventMask(true, true);
   try { dsb.relative(0) ; } catch(Exception e) { dsb.triggerExceptionThrown(e, "moveRelative"); }
   dsb.swapEventMask(sEvents);
   }
else
   {
   DataSourceBase dsb = _exResultSet;
   int sEvents = dsb.swapEventMask(true, true);
   try { dsb.first() ; } catch(Exception e) { dsb.triggerExceptionThrown(e, "moveFirst"); }
   dsb.swapEventMask(sEvents);
   }

return true;
}

//--------------------------------------------------------------------------------------------------
/**
 * Number of pending deleted rows.
 */

public int getDeletedRowCount()
{
int dRows = 0;

// The three count methods return 0 when their cache does not exist, for example for a read-only
// query.
if ( _deletedRows != null)
	dRows = _deletedRows.getDataRowCount();

return dRows;
}

//--------------------------------------------------------------------------------------------------
/**
 * Number of pending added or modified rows.
 */

public int getModifiedRowCount()
{
int uRows = 0;

if ( _updatedRows != null)
	uRows = _updatedRows.getDataRowCount();

return uRows;
}

//--------------------------------------------------------------------------------------------------
/**
 * Number of rows in the filter cache.
 */

public int getFilteredRowCount()
{
int fRows = 0;

if ( _filteredRows != null)
	fRows = _filteredRows.getDataRowCount();

return fRows;
}

//--------------------------------------------------------------------------------------------------
/**
 * Discard all pending changes and refill the primary cache from the read-only cache.
 * 
 * @return Returns false if the query is not open or the cache could not be refilled.
 */

public synchronized boolean cancelBatchUpdate()
{
boolean success = false;

if (!isOpened() || _exResultSet == null)
     return success;

// Any add or edit in progress is cancelled first. With no pending rows nothing is refilled and the
// call succeeds.
cancelAddOrEdit();

if ( (_deletedRows != null &&
       _deletedRows.getDataRowCount() != 0) ||
     (_updatedRows != null &&
       _updatedRows.getDataRowCount() != 0) )
     success = reinitializePrimaryBuffer(true);
else
     success = true;

return success;
}

//--------------------------------------------------------------------------------------------------
/**
 * Pass through the pending deleted and modified rows and mark those which were processed.
 * 
 * @param updateMode Flag indicating the update statements are actually sent.
 * 
 * @return A value of <code>true</code> if all rows were correctly processed; otherwise, <code>false</code>.
 */

protected boolean markAndGenerateRows(boolean updateMode)
       throws Exception
{
DataRow dr;
boolean noError = true;
// The column count serves as the upper bound of the table list, which never has more entries than
// columns; the loops stop at its first null entry.
int rowCount = getColumnCount();

if ( _deletedRows.getDataRowCount() > 0 )
   {
   for ( Enumeration en = _deletedRows.getDataRows(); en.hasMoreElements(); )
         {
         dr = (DataRow)en.nextElement();

         if ( dr == null )
              continue;

         int executed = 0;
         boolean noSQLErrors = true;

         for ( int index = 0; index < rowCount; index++ )
               {
               TableInfo ti = _tableList[index];

               if ( ti == null )
                    break;

               // In marking-only mode (updateMode false) no SQL is sent and every table counts as
               // executed, so each row gets marked.
               if ( updateMode && deleteRow(_updateQuery, ti, dr) == false )
                    {
                    noError  = false;
                    noSQLErrors = false;
                    break;
                   }

               executed++;
               }

            // A ROW WITHOUT ANY TABLE COULD NOT BE WRITTEN
            if ( noError && updateMode && executed == 0 )
                 noError = false;
            else
            if ( noSQLErrors )
                 dr.rowState |= 0x8000;

            // With _stopAtFirstError, the pass ends at the first failed row and later rows stay
            // unmarked. Otherwise every row is tried and the result is false if any of them
            // failed.
            if ( !noError && _stopAtFirstError )
                return false;
         }
      }

// All pending deletes are sent before any insert or update.
if ( _updatedRows.getDataRowCount() > 0 )
   {
   for ( Enumeration en = _updatedRows.getDataRows(); en.hasMoreElements(); )
         {
         dr = (DataRow)en.nextElement();

         if ( dr == null )
            continue;

         int executed = 0;
         boolean noSQLErrors = true;

         for ( int index = 0; index < rowCount; index++ )
               {
               TableInfo ti = _tableList[index];
               if ( ti == null )
                    break;

               // Row state bit 2 selects an INSERT; other rows are updated against their
               // originals.
               if ( (dr.rowState & 2) != 0 )
                  {
                  if ( updateMode && addRow(_updateQuery, ti, dr) == false )
                        {
                        noError  = false;
                        noSQLErrors = false;
                        break;
                        }
                  }
                else
                if ( updateMode && updateRow(_updateQuery, ti, dr) == false )
                     {
                     noError  = false;
                     noSQLErrors = false;
                     break;
                     }

                executed++;
               }

            if ( noError && updateMode && executed == 0 )
                 noError = false;
            else
            if ( noSQLErrors )
                 dr.rowState |= 0x8000;

            if ( !noError && _stopAtFirstError )
                 return false;
          }
     }

return noError;
}

//--------------------------------------------------------------------------------------------------
/**
 * Move the processed (marked) rows out of the pending caches into the read-only cache.
 */

protected void moveUpdatedRows()
{
DataRow dr;

// The loop walks backwards so that removing row i does not shift the rows still to be visited.
// Only rows marked 0x8000 by markAndGenerateRows move; the others stay pending.
for ( int i = _deletedRows.getDataRowCount(); i-- > 0; )
      {
      dr = _deletedRows.getDataRow(i);

      if ( dr == null )
           continue;

      if ( (dr.rowState & 0x8000) == 0 )
            continue;

      _deletedRows.removeDataRow(dr);

      // The read-only cache holds the original, reached through masterRow when there is one;
      // removing it means a later refill no longer shows the row.
      if ( _originalResultSet != null )
         if ( dr.masterRow != null )
              _originalResultSet.removeDataRow(dr.masterRow);
         else
             _originalResultSet.removeDataRow(dr);
      }

for ( int i = _updatedRows.getDataRowCount(); i-- > 0; )
      {
      dr = _updatedRows.getDataRow(i);

      if ( dr == null || (dr.rowState & 0x8000) == 0 )
           continue;

     _updatedRows.removeDataRow(dr);

     if ( _originalResultSet != null )
        {
        // An edited row replaces its original in the read-only cache; an added row has no original
        // and is appended.
        if ( dr.masterRow != null )
             _originalResultSet.replaceDataRow(dr.masterRow, dr);
        else
             _originalResultSet.addDataRow(dr);
        }

     // THE ROW IS NOW AN UNCHANGED ROW OF THE READ-ONLY CACHE
     dr.rowState &= ~0x8003;
     dr.masterRow = null;

     // The row now belongs to the read-only cache. With the mark and row state bits 1 and 2
     // cleared above, and without a master row, it counts as unchanged; its column modified bits
     // are cleared next.
     dr.rowOwner = _originalResultSet;

     if ( dr.columnStates != null )
          for ( int col = 0; col < dr.columnStates.length; col++ )
                dr.columnStates[col] &= ~4;
        }
}

//--------------------------------------------------------------------------------------------------
/**
 * Accept all pending changes locally, without sending them to the database.
 * 
 * @return Returns <code>true</code> if all rows were processed.
 */

public synchronized boolean applyBatchUpdates()
{
boolean success = false;

try
  {
  // Marking without SQL, followed by the move, accepts every pending row locally: the read-only
  // cache shows the edits as originals and the pending caches are emptied. An exception is
  // reported and gives false.
  success = markAndGenerateRows(false);
  moveUpdatedRows();
  }
catch(Exception se)
  {
  triggerExceptionThrown(se,  "applyBatchUpdates");
  }

return success;
}

//--------------------------------------------------------------------------------------------------
/**
 * Accept all pending changes locally and copy the values of the given changes
 * into the added rows described by the given original changes.
 * 
 * @param changes The result set holding the new values.
 * @param original The result set holding the pending changes the values belong to.
 */

public synchronized boolean applyBatchUpdates(Object changes, Object original)
{
// Local acceptance comes first; if it fails, false is returned before the changes are looked at.
if ( !applyBatchUpdates() )
     return false;

// Each argument is turned into a BatchUpdateResultSet, foreign objects through a converter first.
// If either one cannot be turned, the method still returns true after the local acceptance.
if ( !(changes instanceof ResultSet) )
     changes = convertToResultSet(changes);

if ( changes instanceof ResultSet && !(changes instanceof BatchUpdateResultSet) )
   {
   try
     {
     changes = new BatchUpdateResultSet((ResultSet)changes);
     }
   catch(Exception e)
     {
     triggerExceptionThrown(e, "applyBatchUpdates");
     changes = null;
     }
   }

if ( !(original instanceof ResultSet) )
     original = convertToResultSet(original);

if ( original instanceof ResultSet && !(original instanceof BatchUpdateResultSet) )
   {
   try
     {
     original = new BatchUpdateResultSet((ResultSet)original);
     }
   catch(Exception e)
     {
     triggerExceptionThrown(e, "applyBatchUpdates");
     original = null;
     }
   }

if ( changes instanceof BatchUpdateResultSet && original instanceof BatchUpdateResultSet )
   {
   BatchUpdateResultSet changeSet = (BatchUpdateResultSet)changes;
   BatchUpdateResultSet originalSet = (BatchUpdateResultSet)original;
   int columnCount = getColumnCount();
   int updStart = -1, updEnd = -1;

   try { changeSet.before(); } catch(Exception e) { changeSet.triggerExceptionThrown(e, "moveBefore"); }
   try { originalSet.before(); } catch(Exception e) { originalSet.triggerExceptionThrown(e, "moveBefore"); }

   while(true)
        {
        try { originalSet.next(); } catch(Exception e) { originalSet.triggerExceptionThrown(e, "moveNext"); }

        if ( originalSet.isBefore() || originalSet.isAfter() )
             break;

        // ONLY ADDED ROWS RECEIVE VALUES
        if ( originalSet.getRowFlags() != 3 )
             continue;

        // Each added row of original takes the next row of changes, so the changes must list the
        // added rows in the same order; the second added row gets the second change row.
        try { changeSet.next(); } catch(Exception e) { changeSet.triggerExceptionThrown(e, "moveNext"); }

        if ( changeSet.isBefore() || changeSet.isAfter() )
             break;

        DataRow dr = ((ExtendedResultSet) originalSet).getDataRow(((ExtendedResultSet) originalSet).getRow() - 1);

        if ( dr == null )
             continue;

        DataRow masterRow = dr.masterRow;

        if ( masterRow == null )
             continue;

        for ( int col = 1; col <= columnCount; col++ )
            {
            // Column flag 1 leaves a column out; every other column overwrites the value in the
            // original row.
            if ( (changeSet.getColumnFlags(col) & 1) != 0 )
                 continue;

            masterRow.columnValues[col - 1] = ((ExtendedResultSet) changeSet).getValue(col);
            // The range of primary cache indices touched is tracked so that one refresh covers it.
            // refreshTargets takes 1-based rows, so indices 3 and 7 refresh rows 4 to 8.
            int dataRow = getDataRowIndex(masterRow);

            if ( dataRow != -1 )
               {
               if ( updStart == -1 || updEnd == -1 )
                    updStart = updEnd = dataRow;

               if ( dataRow < updStart )
                    updStart = dataRow;

               if ( dataRow > updEnd )
                    updEnd = dataRow;
               }
            }
        }

   if ( updStart != -1 && updEnd != -1 )
        refreshTargets(updStart + 1, updEnd + 1);

   return true;
   }

return true;
}

//--------------------------------------------------------------------------------------------------
/**
 * Accept all pending changes locally and copy the values of the given changes
 * into the pending added rows.
 */

public synchronized boolean applyBatchUpdates(Object input)
{
// Java evaluates the argument first, so generateBatchUpdateChanges captures the pending changes
// before applyBatchUpdates accepts and clears them. Outside update mode 1 that argument is null,
// and the value copy is skipped.
return applyBatchUpdates(input, generateBatchUpdateChanges(false));
}

//--------------------------------------------------------------------------------------------------
/**
 * Write all pending changes to the database through the update query.
 * The statements run inside a transaction which is committed on success
 * and rolled back on failure.
 *  
 * @return If all updates succeeded, a value of <code>true</code>; otherwise, a value of <code>false</code>.
 */

public synchronized boolean batchUpdate()
       throws Exception
{
// The count starts at 0 and grows with each statement's update count in executeSQLToUpdate.
setBatchUpdateCount(0);

if (!isOpened() || _exResultSet == null)
     return false;

if (isReadOnly())
     return false;

// POST THE ROW BEING EDITED
if ( getUpdateMode() == 1 && getEditMode() != 0 && !update() )
     return false;

// Results of earlier batches are dropped so that processSQLResults sees only this batch's inserts.
_sqlResults.removeAllElements();
_autoIncrementChanges = null;

boolean oReturn = false;

// One pooled event carries the batch through four notifications: initializing, started, finished
// and deinitializing. Each of them may change the OK or handled flag.
BatchUpdateEvent electLater = BatchUpdateEvent.allocate(this);

try
{
handleBatchUpdateInitializing(electLater);
oReturn = electLater.isOKToProceed();
boolean userHandled = electLater.getBatchUpdateHandled();

// A veto, or a listener that handled the batch itself, ends the method here; the outer finally
// still sends deinitializing.
if ( !oReturn )
     return false;

if ( userHandled )
     return true;

// With nothing pending there is nothing to write, and the batch succeeds.
if ( _deletedRows.getDataRowCount() == 0 && _updatedRows.getDataRowCount() == 0 )
   {
   oReturn = true;
   return true;
   }

// The table list is rebuilt when open or applyBatchUpdateChanges has set _recalcForUpdate, so
// table names and keys are current.
if ( _recalcForUpdate )
     adjustDataColumns(_exResultSet);

getColumnCount();

// CREATE A NEW UPDATE QUERY
if ( _updateQuery == null && _transaction != null )
   {
   // The update query created here uses this query's transaction and is owned by this query, so
   // resetState destroys it.
   _updateQuery = _transaction.createQuery(getName() + " update query", getTraceToLog());
   _destroyUpdateQuery = true;
   }

zalroto.powerj.db.Transaction useDisconnect = null;

boolean toggledAutocommit = false;
boolean needToCommit = false;

if ( _updateQuery != null )
     useDisconnect = _updateQuery.getTransactionObject();

if ( useDisconnect != null )
   {
   // A disconnected update transaction fails the batch in update connection mode 0. Otherwise it
   // is connected here and remembered, so it can be disconnected afterwards.
   if ( useDisconnect.isConnected() == false )
      {
      if ( getUpdateConnectionMode() == 0 )
         {
         oReturn = false;
         return false;
         }

      if ( !useDisconnect.connect() )
         {
         oReturn = false;
         return false;
         }

      _disconnectUpdateQuery = true;
      }

   // With nested transactions, an explicit begin statement is sent now and the matching commit or
   // rollback statement later. An empty begin statement is skipped but still counts as begun.
   if ( _useNestedTransaction )
      {
      if ( _updateQuery == null )
         {
         oReturn = false;
         return false;
         }

      String beginStmt = getTransactionBeginStatement();

      _updateQuery.setStatementReturns(getBatchUpdateStatementReturnType());
      _updateQuery.setSQL(beginStmt);

      if ( beginStmt.length() > 0 && !_updateQuery.execute().succeeded() )
         {
         oReturn = false;
         return false;
         }

      needToCommit = true;
      }
   else
   // RUN ALL STATEMENTS IN ONE TRANSACTION
      if ( useDisconnect.getAutoCommit() )
         {
         // Auto-commit is switched off so that all statements form one transaction. If it was
         // already off, no commit or rollback is issued here, and the changes stay in the caller's
         // open transaction.
         useDisconnect.setAutoCommit(false);
         toggledAutocommit = true;
         needToCommit = true;
         }
   }

// _parameterList is created on first use and shared by the row statement builders.
if ( _parameterList == null )
     _parameterList = new Vector(20, 0);

_parameterList.removeAllElements();

if ( _updateQuery != null )
     _updateQuery.clearWarningObjects();

try
  {
  // Listeners of the started event see the update query and the table list, and may take over the
  // writing.
  electLater.setQueryObject(_updateQuery);
  electLater.setTableInfo(_tableList);

  handleBatchUpdateStarted(electLater);
  oReturn = electLater.isOKToProceed();
  userHandled = electLater.getBatchUpdateHandled();

  // Row statements are generated only while the batch is still OK and no listener has handled it.
  if ( oReturn && !userHandled )
     oReturn = markAndGenerateRows(true);
  }
catch(Exception e)
  {
  triggerExceptionThrown(e, "batchUpdate");
  }
finally
  {
  // The handled flag is reset, so the finished listener's own answer decides whether commit and
  // rollback are left to it.
  electLater.setBatchUpdateHandled(false);
  electLater.setOKToProceed(oReturn);
  handleBatchUpdateFinished(electLater);

  oReturn = electLater.isOKToProceed();

  if ( !electLater.getBatchUpdateHandled() )
     {
     try
       {
       // With auto-commit toggled the transaction commits; with nested transactions the commit
       // statement is sent, and a failure turns the result false.
       if ( oReturn && needToCommit && useDisconnect != null )
          {
          if ( toggledAutocommit )
               useDisconnect.commit();
          else
              if ( _updateQuery != null )
                 {
                 String commitStmt = getTransactionCommitStatement();
                 _updateQuery.setStatementReturns(getBatchUpdateStatementReturnType());
                 _updateQuery.setSQL(commitStmt);

                 if ( commitStmt.length() > 0 && !_updateQuery.execute().succeeded() )
                      oReturn = false;
                 }
          }
       }
     catch(Exception e)
       {
       triggerExceptionThrown(e, "batchUpdate");
       oReturn = false;
       }

     // When this batch began the transaction, a failure rolls it back, either through the
     // connection or with the rollback statement; all rows are then unmarked below.
     if ( !oReturn && needToCommit )
        {
        try
          {
          if ( useDisconnect != null )
             if ( toggledAutocommit )
                  useDisconnect.rollback();
             else
                 if ( _updateQuery != null )
                    {
                    String rollbackStmt = getTransactionRollbackStatement();
                    _updateQuery.setStatementReturns(getBatchUpdateStatementReturnType());
                    _updateQuery.setSQL(rollbackStmt);

                    if ( rollbackStmt.length() > 0 )
                         _updateQuery.execute();
                    }
          }
        catch(Exception e)
          {
          triggerExceptionThrown(e, "batchUpdate");
          }

        // NOTHING WAS WRITTEN -- UNMARK ALL ROWS
        int delCount = _deletedRows.getDataRowCount();
        for ( int i = 0; i < delCount; i++ )
            {
            DataRow dr = _deletedRows.getDataRow(i);

            if ( dr != null )
                 dr.rowState &= ~0x8000;
            }

        int updCount = _updatedRows.getDataRowCount();
        for ( int i = 0; i < updCount; i++ )
            {
            DataRow dr = _updatedRows.getDataRow(i);

            if ( dr != null )
                 dr.rowState &= ~0x8000;
            }
        }
     }

  // Rows still marked are accepted locally, including those written before a failure when no
  // transaction was begun here; unmarked rows stay pending for another try.
  moveUpdatedRows();

  if ( useDisconnect != null )
     {
     // Auto-commit is switched back on if this batch turned it off. The transaction is
     // disconnected if this batch connected it, unless update connection mode 1 keeps it
     // connected; close disconnects it later.
     if ( toggledAutocommit )
          useDisconnect.setAutoCommit(true);

     if ( _disconnectUpdateQuery && getUpdateConnectionMode() != 1 )
          useDisconnect.disconnect();
     }

  _parameterList.removeAllElements();
  }
}
finally
{
// Deinitializing runs on every path after the event was allocated, including the early returns,
// and may override the final result.
electLater.setOKToProceed(oReturn);
handleBatchUpdateDeinitializing(electLater);
oReturn = electLater.isOKToProceed();
BatchUpdateEvent.deallocate(electLater);

// Generated keys are copied into rows only after a successful batch.
if ( oReturn )
     processSQLResults();
}

return oReturn;
}

//--------------------------------------------------------------------------------------------------
// COPY GENERATED AUTO-INCREMENT VALUES INTO THE ADDED ROWS AND INTO THE AUTO-INCREMENT CHANGES

protected void processSQLResults()
{
// Without auto-increment processing no values were fetched, so there is nothing to copy.
if ( !_autoIncrementProcessing )
      return;

int cols = getColumnCount();
int updStart = -1, updEnd = -1;

for ( int x = 0; x < _sqlResults.size(); x++ )
    {
    QueryEvent qe = (QueryEvent)_sqlResults.elementAt(x);

    // Only successful inserts are looked at; saveSQLResults stored these events during the batch.
    if ( qe == null || !qe.isOKToProceed() || qe.getOperation() != 3 )
         continue;

    TableInfo ti = qe.getTableInfo();

    if ( ti == null )
         continue;

    StatementResults sr = qe.getStatementResults();

    if ( sr == null || sr.numResultSets() == 0 )
         return;

    // The changes set is created on first use with this query's metadata, so its columns line up
    // with the query's columns.
    if ( _autoIncrementChanges == null )
       {
       _autoIncrementChanges = new BatchUpdateResultSet();
       ((DataSourceBase) _autoIncrementChanges).setName(getName() + " autoincrement changes");
       ((DataSourceBase) _autoIncrementChanges).setTraceToLog(false);
       _autoIncrementChanges.setEncodeMetaData(getEncodeMetaData());

       try
       {
       ((ExtendedResultSet) _autoIncrementChanges).setMetaData(_metaData);
       }
       catch(Exception ev)
       {
       }

       ((DataSourceBase) _autoIncrementChanges).setTraceToLog(getTraceToLog());
       }

    boolean traceSetting = ((DataSourceBase) _autoIncrementChanges).getTraceToLog();
    int src = 0;
    ((DataSourceBase) _autoIncrementChanges).setTraceToLog(false);
    // Each insert adds one row to the changes set, and tracing is off while it is filled.
    DataRow autoRow = _autoIncrementChanges.insertEmptyRow();
    ((ExtendedResultSet) _autoIncrementChanges).edit();

    for ( int col = 1; col <= cols; col++ )
        {
        DataColumn dc = getColumn(col);

        if ( dc == null || !dc.isAutoIncrement() || !dc.getTableName().equals(ti.tableName) )
             continue;

        // NEXT RESULT SET WITH A SINGLE VALUE
        DataSourceBase rs;

        // Result sets are taken in order across the table's auto-increment columns, and sets
        // without exactly one row and one column are passed over. For results [a 2x3 set, a 1x1
        // set], the first auto-increment column gets the value of the second set.
        do
          {
          rs = sr.getResultSet(src++);
          }
        while ( rs != null && (rs.getRowCount() != 1 || rs.getColumnCount() != 1) );

        if ( rs == null )
             continue;

        try { rs.first(); } catch(Exception e) { rs.triggerExceptionThrown(e, "moveFirst"); }

        ConstantDataValue cdv = rs.getValue(1);
        DataRow dr = qe.getDataRow();

        int dataRow = getDataRowIndex(dr);

        // The value goes into the inserted row when that row is still in the primary cache, in the
        // filter cache, or is the add row in update mode 0. It is also written into the row's
        // original, if there is one.
        if ( dataRow != -1 ||
             (_filteredRows != null && _filteredRows.getDataRowIndex(dr) != -1) ||
             (getUpdateMode() == 0 && _exResultSet.isAddRow(dr)) )
           {
           dr.columnValues[col-1] = cdv;

           if ( dr.masterRow != null )
                dr.masterRow.columnValues[col-1] = cdv;
           }

        if ( autoRow != null )
           {
           autoRow.columnValues[col-1] = cdv;
           // Clearing flag 1 includes the column in the changes; flag 4 is cleared too when an
           // actual, non-NULL value arrived.
           int flags = _autoIncrementChanges.getColumnFlags(col) & ~1;

           if ( cdv != null && !cdv.isNull() )
                flags &= ~4;

           _autoIncrementChanges.setColumnFlags(col, flags);
           }

        if ( dataRow != -1 )
           {
           if ( updStart == -1 || updEnd == -1 )
                updStart = updEnd = dataRow;

           if ( dataRow < updStart )
                updStart = dataRow;

           if ( dataRow > updEnd )
                updEnd = dataRow;
           }
        }

    ((DataSourceBase) _autoIncrementChanges).updateNoThrow();
    ((DataSourceBase) _autoIncrementChanges).setTraceToLog(traceSetting);
    }

// refreshTargets counts rows from 1, hence the +1 on both ends of the range.
if ( updStart != -1 && updEnd != -1 )
     refreshTargets(updStart + 1, updEnd + 1);
}

//--------------------------------------------------------------------------------------------------

private int updateAutoIncrementValue(int col, DataColumn dc, zalroto.powerj.db.ExtendedResultSet rs, QueryEvent qe, DataRow autoRow)
{
// Same per-column copy as in processSQLResults, for a single-value result set: it moves to the
// first row and writes the value into the row, its original and autoRow, then returns the row's
// primary cache index or -1.
DataSourceBase dsb = rs;

try { dsb.first() ; } catch(Exception e) { dsb.triggerExceptionThrown(e, "moveFirst"); }

ConstantDataValue cdv = rs.getValue(1);
DataRow dr = qe.getDataRow();
   
int dataRow = getDataRowIndex(dr);
   
if ( dataRow != -1 ||
     (_filteredRows != null && _filteredRows.getDataRowIndex(dr) != -1) ||
     (getUpdateMode() == 0 && _exResultSet.isAddRow(dr)) )
{
dr.columnValues[col-1] = cdv;

if ( dr.masterRow != null )
     dr.masterRow.columnValues[col-1] = cdv;
}

if ( autoRow != null )
{
autoRow.columnValues[col-1] = cdv;
int flags = _autoIncrementChanges.getColumnFlags(col) & ~1;

if ( cdv != null && !cdv.isNull() )
     flags &= ~4;

_autoIncrementChanges.setColumnFlags(col, flags);
}

return dataRow;
}

//--------------------------------------------------------------------------------------------------

public boolean getRowChanged()
{
if ( _exResultSet != null )
    return _exResultSet.getRowChanged();
else
    return false;
}


//--------------------------------------------------------------------------------------------------

public void setRowChanged(boolean changed)
{
if ( _exResultSet != null )
	 _exResultSet.setRowChanged(changed);
}
//--------------------------------------------------------------------------------------------------

public boolean getColumnChanged(int columnIndex)
{
if ( _exResultSet != null )
    return _exResultSet.getColumnChanged(columnIndex);
else
    return false;
}

//--------------------------------------------------------------------------------------------------

public void setColumnChanged(int columnIndex, boolean changed)
{
if ( _exResultSet != null )
         _exResultSet.setColumnChanged(columnIndex, changed);
}

//--------------------------------------------------------------------------------------------------

public boolean absolute(int row)
       throws SQLException
{

// The cursor moves need an open result; unlike the value getters, they throw when there is none.
if ( _exResultSet != null)
     return _exResultSet.absolute(row);

throw new DataSourceException("no result set is available");
}

//--------------------------------------------------------------------------------------------------

public boolean relative(int rows)
       throws SQLException
{
if ( _exResultSet != null)
     return _exResultSet.relative(rows);
else
     throw new DataSourceException("no result set is available");
}

//--------------------------------------------------------------------------------------------------
/**
 * Get the number of columns in the metadata of this query, or 0 if there is none.
 */

public int getColumnCount()
{
// The count comes from the open query's metadata; it is 0 when closed, so loops over columns do
// nothing.
if ( _metaData != null)
	 try
       {
       return _metaData.getColumnCount();
       }
     catch(Exception e)
           {
		   triggerExceptionThrown(e, "getColumnCount");
           return 0;
           }
else
    return 0;
}

//--------------------------------------------------------------------------------------------------

public int getRow()
{
if ( _exResultSet != null)
     return _exResultSet.getRow();
else
     return 0;
}

//--------------------------------------------------------------------------------------------------

public int getRowCount()
{
int count = 0;

if ( _exResultSet != null )
   {
   count = _exResultSet.getRowCount();
   }

return count;
}

//--------------------------------------------------------------------------------------------------

public boolean isAfter()
{
// With no result, both isBefore and isAfter are true, so scan loops that stop on either end stop
// at once.
if ( _exResultSet != null)
     return _exResultSet.isAfter();
else
     return true;
}

//--------------------------------------------------------------------------------------------------

public boolean isBefore()
{
if ( _exResultSet != null)
     return _exResultSet.isBefore();
else
     return true;
}

//--------------------------------------------------------------------------------------------------

public boolean isFirst()
{
if ( _exResultSet != null)
     return _exResultSet.isFirst();
else
     return false;
}

//--------------------------------------------------------------------------------------------------

public boolean isLast()
{
if ( _exResultSet != null)
     return _exResultSet.isLast();
else
     return false;
}

//--------------------------------------------------------------------------------------------------

public boolean first()
       throws SQLException
{
if ( _exResultSet != null)
     return _exResultSet.first();
else
     throw new DataSourceException("no result set is available");
}

//--------------------------------------------------------------------------------------------------

public int[] findColumns(String columnNames)
       throws SQLException
{
if ( _exResultSet != null)
     return _exResultSet.findColumns(columnNames);
else
     return null;
}

//--------------------------------------------------------------------------------------------------

public int findColumn(String columnName)
       throws SQLException
{
if ( _exResultSet != null)
     return _exResultSet.findColumn(columnName);
else
     return 0;
}

//--------------------------------------------------------------------------------------------------

public boolean last()
       throws SQLException
{
if ( _exResultSet != null)
     return _exResultSet.last();
else
     throw new DataSourceException("no result set is available");
}

//--------------------------------------------------------------------------------------------------

public void after()
       throws SQLException
{
if ( _exResultSet != null)
     _exResultSet.after();
else
     throw new DataSourceException("no result set is available");
}

//--------------------------------------------------------------------------------------------------

public void before()
       throws SQLException
{
if ( _exResultSet != null)
     _exResultSet.before();
else
     throw new DataSourceException("no result set is available");
}

//--------------------------------------------------------------------------------------------------

public boolean next()
       throws SQLException
{
if ( _exResultSet != null)
     return _exResultSet.next();
else
     throw new DataSourceException("no result set is available");
}


//--------------------------------------------------------------------------------------------------
// APPLY THE TABLE NAMES, READ-ONLY COLUMNS, PRIMARY KEYS AND ALIASES OF THIS QUERY
// TO THE METADATA AND BUILD THE TABLE LIST USED FOR UPDATES

protected void adjustDataColumns(ExtendedResultSet rs)
{
ExtendedResultSetMetaData metaData;

try
{
  metaData = (ExtendedResultSetMetaData) rs.getMetaData();
   }
   catch(Exception e)
     {
     triggerExceptionThrown(e,  "adjustDataColumns");
     return;
     }
  
int columnCount = 0;

try
{
// If reading the count fails, columnCount stays 0, the loops below do nothing and _tableList is
// reset empty.
columnCount = metaData.getColumnCount();
}
catch(Exception e)
 {
 triggerExceptionThrown(e,  "adjustDataColumns");
 }

DataColumn dc;

// "table = columns" ENTRIES, SEPARATED BY ';' OR ':'
String tableNames = getColumnTableNames().trim();

if ( tableNames.length() > 0 )
   {
   // For the spec orders=id,total;items the entries are split on ';' or ':', and each entry on
   // blanks, tabs, newlines and '=' into a table name and a comma list. items has no list and so
   // takes all columns (*). Blanks inside a list split it, so only the part before the first blank
   // is used.
   StringTokenizer tok = new StringTokenizer(tableNames, ";:", false);
  
   int[] found;

   while(tok.hasMoreTokens())
        {
        try
        {
        StringTokenizer tok2 = new StringTokenizer(tok.nextToken(), "\n\t =", false);
        String tableName = tok2.nextToken().trim();
        String columnNames;

        if ( tok2.hasMoreTokens() )
             columnNames = tok2.nextToken();
        else
             columnNames = "*";
  
        if ( columnNames.length() > 0 )
           {
           found = rs.findColumns(columnNames, false);

            if ( found != null )
                for ( int i = 0; i < found.length; i++ )
                      {
                      if ( found[i] >= 1 && found[i] <= columnCount )
                          {
                          dc = metaData.getColumn(found[i]);
                  
                          // Only the table name is changed; columns that are not listed keep what
                          // the metadata reported.
                          if ( dc != null && !dc.getTableName().equals(tableName) )
                               dc.setTableName(tableName);
                          }
                     }
               }
          }
        catch(Exception e)
              {
             triggerExceptionThrown( e,  "adjustDataColumns");
              }
       }
   }

// READ-ONLY COLUMNS: ALL OTHERS BECOME WRITABLE
String readonlyCols = getReadOnlyColumns().trim();

if ( readonlyCols.length() > 0 )
   {
   // When read-only columns are listed, every column is first made writable, so that only the
   // listed ones end up read-only. With an empty list the metadata flags stay as reported.
   for ( int i = 1; i <= columnCount; i++ )
         {
         try
           {
           dc = metaData.getColumn(i);

           if ( dc != null )
              {
              dc.setReadOnly(false);
              dc.setWritable(true);
              dc.setDefinitelyWritable(true);
              }
           }
         catch(Exception e)
           {
           triggerExceptionThrown(e, "adjustDataColumns");
           }
         }

   try
     {
     int[] found = rs.findColumns(readonlyCols, false);
    
     if ( found != null )
          for ( int i = 0; i < found.length; i++ )
                {
                if ( found[i] >= 1 && found[i] <= columnCount )
                   {
                   dc = metaData.getColumn(found[i]);
           
                   if ( dc != null )
                        {
                        dc.setReadOnly(true);
                        dc.setWritable(false);
                        dc.setDefinitelyWritable(false);
                        }
                   }
                }
     }
   catch(Exception e2)
     {
     triggerExceptionThrown(e2, "adjustDataColumns");
     }
   }

String keyCols = getPrimaryKeyColumns().trim();

if ( keyCols.length() > 0 )
   {
   try
     {
     // Listed key columns are added to the ones the metadata reports; keys are never removed here.
     int[] found = rs.findColumns(keyCols, false);

     if ( found != null )
          for ( int i = 0; i < found.length; i++ )
                {
                if ( found[i] >= 1 && found[i] <= columnCount )
                    {
                    dc = metaData.getColumn(found[i]);
           
                    if ( dc != null && !dc.isPrimaryKey() )
                         dc.setPrimaryKey(true);
                    }
                }
     }
   catch(Exception e3)
     {
     triggerExceptionThrown(e3,  "adjustDataColumns");
     }
   }

// "alias = column" ENTRIES, SEPARATED BY ',', ';' OR ':'
String aliasCols = getColumnAliases().trim();

if ( aliasCols.length() > 0 )
   {
   // total=amount renames the column found as amount to total; an entry without an '=' part is
   // ignored.
   StringTokenizer tok = new StringTokenizer(aliasCols, ",;:", false);

   String alias, realName;
   int[] columnIndices;

   while(tok.hasMoreTokens())
        {
        try
        {
        StringTokenizer tok2 = new StringTokenizer(tok.nextToken(), "\n\t =", false);
        alias    = tok2.nextToken().trim();
        realName = null;

        if ( tok2.hasMoreTokens() )
             realName = tok2.nextToken();
  
        if ( realName != null && realName.length() > 0 )
           {
           columnIndices = rs.findColumns(realName, false);

           if ( columnIndices != null )
                for ( int i = 0; i < columnIndices.length; i++ )
                      {
                      if ( columnIndices[i] >= 1 && columnIndices[i] <= columnCount )
                         {
                         dc = metaData.getColumn(columnIndices[i]);
           
                         if ( dc != null && !dc.getColumnName().equals(alias) )
                              dc.setColumnName(alias);
                         }
                      }
           }
        }
        catch(Exception e)
               {
               triggerExceptionThrown( e,  "adjustDataColumns");
               }
          }
   }

// RESET THE TABLE LIST
if ( _tableList == null || _tableList.length < columnCount )
     _tableList = new TableInfo[columnCount];

// The list is reused when it is long enough and cleared in every case. One entry per column is
// enough, because each column belongs to at most one table.
for ( int i = 0; i < _tableList.length; i++ )
      _tableList[i] = null;

TableInfo ti;
String tableName;

// GROUP THE COLUMNS BY TABLE
for ( int i = 1; i <= columnCount; i++ )
{
try
{
dc = metaData.getColumn(i);
   tableName = dc.getTableName();

   // COLUMNS WITHOUT A TABLE ARE NOT UPDATED
   if ( tableName.length() != 0 )
        {
        // Each column goes to the first entry with its table name, or else to the first free
        // entry, in column order. Columns 1 and 3 in t1 and column 2 in t2 give _tableList[0] = t1
        // [1, 3, 0...] and _tableList[1] = t2 [2, 0...], with the primaries flags alongside.
        for ( int j = 0; j < _tableList.length; j++ )
             {
             ti = _tableList[j];

             if ( ti == null )
                {
                // NEW TABLE
                _tableList[j] = new TableInfo(tableName, columnCount);
                ti = _tableList[j];
                ti.columnIndices[0] = i;
                ti.primaries[0] = dc.isPrimaryKey();
                break;
                }
                else
                if ( ti.tableName.equals(tableName) )
                   {
                   for ( int k = 0; k < columnCount; k++ )
                         if ( ti.columnIndices[k] ==  0 )
                            {
                            ti.columnIndices[k] = i;
                            ti.primaries[k] = dc.isPrimaryKey();
                            break;
                            }

                   break;
                   }
             }
          }
    }
    catch(Exception e)
       {
       triggerExceptionThrown(e,  "adjustDataColumns");
       }
}

// Cleared so that batchUpdate does not rebuild the list again until open or
// applyBatchUpdateChanges sets the flag.
_recalcForUpdate = false;
}

//--------------------------------------------------------------------------------------------------
/**
 * Did the last execution produce an update count?
 */

public boolean isUpdateCountAvailable()
{
// -1 is the JDBC value for no update count; open and close reset it to -1.
if ( isOpened() && _updateCount != -1 )
     return true;
else
     return false;
}


//--------------------------------------------------------------------------------------------------
/**
 * Did the last execution produce a result set?
 */

public boolean isResultSetAvailable()
{
if ( isOpened() && _resultSet != null)
     return true;
else
     return false;
}

//--------------------------------------------------------------------------------------------------
/**
 * Move to the next result of the statement and tell whether one is available.
 */

public boolean moreResultsAvailable()
{
boolean results = false;

if ( isOpened() )
     {
     // getMoreResults closes and reopens the query on the next result. A further result exists
     // only if the query is open again and has either an update count or a result set.
     getMoreResults();
     if ( isOpened() )
          results =  isUpdateCountAvailable() || isResultSetAvailable();
     }

return results;
}

//--------------------------------------------------------------------------------------------------
/**
 * Close the current result and open the next result of the statement.
 * 
 * @return The value returned by the statement's <code>getMoreResults</code>.
 */

public boolean getMoreResults()
{
// opCodes becomes 0 only when the driver call throws, which skips reopening.
int opCodes = 1;
boolean retCode = false;

if ( _statement == null )
     return retCode;

// The registered parameters belong to the statement, which stays, so they are kept over the close.
Vector saveParameters = _userParameters;

// close(false) resets the caches and parameters but does not touch _statement, which
// getMoreResults still needs.
if ( isOpened() )
     close(false);
else
     return retCode;

_userParameters = saveParameters;

if ( isOpened() )
     {
     triggerExceptionThrown(new DataSourceException("could not get more results because close failed"), "getMoreResults");
     return retCode;
     }

try
  {
  // In JDBC, getMoreResults also closes the statement's current ResultSet; true means the next
  // result is a result set.
  retCode = _statement.getMoreResults();
  }
  catch(Exception e)
        {
        triggerExceptionThrown(e, "getMoreResults");
        opCodes = 0;
        }

// The query is reopened without executing. open then reads the new current result's update count
// and result set, both empty once no results are left.
if ( opCodes != 0 )
    open(false);

return retCode;
}

//--------------------------------------------------------------------------------------------------
/**
 * Sort the primary cache. A row being edited is posted first.
 */

public boolean resort(int columnIndex, Object clauseName)
{
boolean success = false;

if (!isOpened() || _exResultSet == null || getColumnCount() == 0 )
     return success;

if ( !isSortingEnabled() )
     return success;

// An add or edit in progress is posted first; if posting fails or throws, nothing is sorted.
if ( getEditMode() != 0 )
{
try
{
if ( update() == false )
     return success;
}
catch(Exception rf)
{
return success;
}
}

return _exResultSet.resort(columnIndex, clauseName);
}

//--------------------------------------------------------------------------------------------------
/**
 * Filter the primary cache. A row being edited is posted first.
 */

public boolean refilter(int columnIndex, Object clauseName)
{
boolean success = false;

if (!isOpened() || _exResultSet == null || getColumnCount() == 0)
     return success;

if ( !isFilteringEnabled() )
     return success;

if ( getEditMode() != 0 )
{
try
{
if ( update() == false )
     return success;
}
catch(Exception rf)
{
return success;
}
}

return _exResultSet.refilter(columnIndex, clauseName);
}

//--------------------------------------------------------------------------------------------------

public void setFilteringEnabled(boolean filtering)
{
super.setFilteringEnabled(filtering);
// The value read back from the superclass, not the argument, is passed on to the primary cache.
if ( _exResultSet != null)
     ((zalroto.powerj.db.DataSourceBase)_exResultSet).setFilteringEnabled(isFilteringEnabled());
}

//--------------------------------------------------------------------------------------------------

public void setSortingEnabled(boolean sorting)
{
super.setSortingEnabled(sorting);

if ( _exResultSet != null)
     ((zalroto.powerj.db.DataSourceBase)_exResultSet).setSortingEnabled(isSortingEnabled());
}

//--------------------------------------------------------------------------------------------------
/**
 * Run this statement against the database and collect all its results:
 * update counts, copies of result sets, out parameters and exceptions.
 * 
 * @return The results of running the statement.
 */

public StatementResults execute()
{
StatementResults sr = new StatementResults();
Vector v;

QueryEvent qp = QueryEvent.allocate(this);
qp.setSQL(getSQL());
qp.setQueryObject(this);
// Opening is announced once here with events on. A veto returns the empty results and sends no
// further events.
handleQueryOpening(qp);
boolean proceed = qp.isOKToProceed();
QueryEvent.deallocate(qp);

// TURN OFF EVENTS
int sEvents = swapEventMask(0);
// The suppression flag is saved so it can be restored. While it is set and the event mask is
// cleared, the nested open, getMoreResults and close run, and execute itself sends the opened,
// closing and closed events.
boolean noEvents = _suppressQueryEvents;

if ( proceed )
   {
   _suppressQueryEvents = true;
   proceed = open(true);

   // Exceptions raised during open are copied into the results; a failed open that recorded none
   // gets a generic exception.
   v = getExceptionList();

   if ( v != null )
        for ( int j = 0; j < v.size(); j++ )
              sr.add(v.elementAt(j));
   else
       if ( proceed == false )
            sr.add(new DataSourceException("statement could not be executed"));
   }

if ( proceed )
   {
   // TURN ON EVENTS
   swapEventMask(sEvents);
   _suppressQueryEvents = noEvents;

   qp = QueryEvent.allocate(this);
   qp.setSQL(getSQL());
   qp.setQueryObject(this);
   handleQueryOpened(qp);
   QueryEvent.deallocate(qp);

   _suppressQueryEvents = true;
   swapEventMask(0);

   // RECORD ALL RESULTS -- NOT JUST THE FIRST
   do
     {
     Object o;

     // An update count is stored as an Integer. A result set is stored as a copy, because
     // getMoreResults and close clear the caches.
     if ( isUpdateCountAvailable() )
        {
        o = new Integer(getUpdateCount());
        sr.add(o);
        }
     else
         if ( isResultSetAvailable() )
            {
            o = _exResultSet.createCopy(true);
            sr.add(o);
            }

     v = getExceptionList();
     if ( v != null )
          for ( int j = 0; j < v.size(); j++ )
                sr.add(v.elementAt(j));
     }
     // With statement returns 0 every further result is collected; with 1 or 2 only the first is.
     while(getStatementReturns() == 0 &&
           moreResultsAvailable() );

     v = getExceptionList();

     if ( v != null )
          for ( int j = 0; j < v.size(); j++ )
                sr.add(v.elementAt(j));

     // OUT PARAMETERS
     if ( isOpened() )
          if ( _userParameters != null )
               for ( int i = 0; i < _userParameters.size(); i++ )
                     {
                     // Out parameters are read after all results have been collected, the order
                     // JDBC recommends for callable statements.
                     ParameterInfo pi = (ParameterInfo)_userParameters.elementAt(i);

                     if ( pi != null && pi.isOutValue )
                          {
                          ConstantDataValue cdv = getParameter(i + 1);
                          sr.add(cdv);
                          }

                      v = getExceptionList();
                      if ( v != null )
                         for ( int j = 0; j < v.size(); j++ )
                               sr.add(v.elementAt(j));
                      }

   // TURN ON EVENTS
   swapEventMask(sEvents);
   _suppressQueryEvents = noEvents;

   qp = QueryEvent.allocate(this);
   qp.setSQL(getSQL());
   qp.setQueryObject(this);
   // Closing is announced once. A veto leaves the query open on its last result, and no closed
   // event is sent.
   handleQueryClosing(qp);
   proceed = qp.isOKToProceed();
   QueryEvent.deallocate(qp);

   _suppressQueryEvents = true;
   swapEventMask(0);
   }

if ( proceed )
   close();

// TURN ON EVENTS
swapEventMask(sEvents);
_suppressQueryEvents = noEvents;

if ( proceed )
   {
   qp = QueryEvent.allocate(this);
   qp.setSQL(getSQL());
   qp.setQueryObject(this);
   handleQueryClosed(qp);
   QueryEvent.deallocate(qp);
   }

return sr;
}

//--------------------------------------------------------------------------------------------------
/**
 * Open the query: optionally execute the statement, then fill the read-only and
 * the primary cache from the result set, if any.
 * 
 * @param executeStatement Flag indicating the statement should be executed.
 * 
 * @return <code>true</code> if the query was opened.
 */

public boolean open(boolean executeStatement)
{
 // An open query is closed first, which also discards its pending changes.
 if (isOpened())
  close(true);

  _exceptionChain = null;

  QueryEvent qe = QueryEvent.allocate(this);

  qe.setSQL(getSQL());
  qe.setQueryObject(this);
  handleQueryOpening(qe);
  boolean proceed = qe.isOKToProceed();
  QueryEvent.deallocate(qe);

  setBatchUpdateCount(0);

  if ( !proceed )
    return false;

  boolean fetchUpdateCount = true;
  boolean fetchResultSet = true;

  // -1 stands for no update count until a driver call reports one.
  _updateCount = -1;

  if ( executeStatement )
   {
   // Executing needs a connected transaction and a statement built by getStatement; if either is
   // missing, open returns false without further events.
   if ( _transaction == null)
        return false;

   if ( _transaction.isConnected() == false)
        return false;

   if ( getStatement() == null )
        return false;

    if (_statement == null)
	     return false;

    // ORACLE CURSOR OUT PARAMETERS
    if ( _oracleSPProcessing && _oracleCursorParms > 0 )
         try
           {
           // The cursor type code is read by reflection from the Oracle driver's types class, so
           // this code compiles without that driver. If the class is absent, the exception is
           // ignored and nothing is registered.
           int oType = Class.forName("oracle.jdbc.driver.OracleTypes").getField("CURSOR").getInt(null);
           // Cursor processing is switched off while registering, so registerOutParameter does not
           // shift positions; the cursor slots are statement positions 1 to _oracleCursorParms
           // themselves.
           _oracleSPProcessing = false;
           for ( int i = 1; i <= _oracleCursorParms; i++ )
               registerOutParameter(i, oType);

           _oracleSPProcessing = true;

           // Any kind of result is then fetched, since the cursor comes back as an out parameter
           // and not as the direct result of execute.
           if ( _statementReturns != 0 )
              _statementReturns = 0;
           }
        catch(Exception ex)
         {
         }

     try
      {
      // Mode 0 uses execute and then asks the statement for its update count and result set. Modes
      // 1 and 2 use executeUpdate or executeQuery and store the result directly.
      switch(_statementReturns)
         {
         // ANY KIND OF RESULT
         case 0:
              switch(_statementType)
              {
              case 1:
                   ((PreparedStatement)_statement).execute();
                   break;
              case 2:
                   ((CallableStatement)_statement).execute();
                   break;
             default:
                   // A plain statement takes its SQL at execute time, passed through the encoder;
                   // prepared and callable statements received theirs when getStatement built
                   // them.
                   if ( _encoder != null )
                   _statement.execute(_encoder.ConvertCharsToBytes(getSQL()));
                   else
                   _statement.execute(getSQL());
                   break;
              }

              break;

         // UPDATE COUNT
         case 1:
              fetchUpdateCount = false;
              fetchResultSet = false;

              switch(_statementType)
              {
              case 1:
                 _updateCount = ((PreparedStatement)_statement).executeUpdate();
                 break;
              case 2:
                 _updateCount = ((CallableStatement)_statement).executeUpdate();
                 break;
             default:
                 if ( _encoder != null )
                  _updateCount = _statement.executeUpdate(_encoder.ConvertCharsToBytes(getSQL()));
                 else
                  _updateCount = _statement.executeUpdate(getSQL());
                 break;
              }

              break;

         // RESULT SET
         case 2:
              fetchUpdateCount = false;
              fetchResultSet = false;

              switch(_statementType)
              {
              case 1:
                  _resultSet = ((PreparedStatement)_statement).executeQuery();
                  break;
              case 2:
                  _resultSet = ((CallableStatement)_statement).executeQuery();
                  break;
              default:
                  if ( _encoder != null )
                  _resultSet = _statement.executeQuery(_encoder.ConvertCharsToBytes(getSQL()));
                  else
                  _resultSet = _statement.executeQuery(getSQL());
                  break;
              }

              break;
        }
        }
  catch(Exception e)
        {
        triggerExceptionThrown(e, "open");
        return false;
        }

 }

 try
   {
   // This also runs for open(false) on an existing statement, which getMoreResults relies on.
   if ( fetchUpdateCount && _statement != null )
        _updateCount = _statement.getUpdateCount();
   }
 catch(SQLException se)
      {
      triggerExceptionThrown(se, "open");
      }

 try
 {
 // In JDBC, an update count of -1 means the current result is a result set or there are no results
 // left, so only then is a result set requested.
 if ( fetchResultSet && _updateCount < 0 && _statement != null )
      _resultSet = _statement.getResultSet();
 }
 catch(SQLException se)
      {
      _resultSet = null;
      triggerExceptionThrown(se, "open");
      }

// ORACLE CURSOR RETURNED AS OUT PARAMETER
if ( _resultSet == null && _oracleSPProcessing && _oracleCursorParms > 0 )
   {
   try
     {
     // The cursor at statement position 1 is fetched through the driver's getCursor by reflection;
     // processCall always places the cursor first.
     Class sClass = Class.forName("oracle.jdbc.driver.OracleCallableStatement");
     Class[] sTypes = new Class[1];
     sTypes[0] = int.class;
     Method getCursor = sClass.getMethod("getCursor" , sTypes);
     Object[] sParms = new Object[1];
     sParms[0] = new Integer(1);
     _resultSet = (ResultSet)getCursor.invoke(_statement, sParms);
     }
    catch(Exception e)
     {
     triggerExceptionThrown(e, "open");
     }
   }
   
if ( _resultSet != null )
   {
   try
     {
  // The read-only cache takes the JDBC rows with updates off; the primary cache below reads from
  // this cache, so a refill never goes back to the database.
  if ( _originalResultSet == null )
       _originalResultSet = new ExtendedResultSet();

   _originalResultSet.setRegisterName(false);
  
   _originalResultSet.setName(getName() + " readonly cache");
  
   // The caches' events are masked; listeners attach to this query, which becomes the primary
   // cache's proxy at the end of open.
   _originalResultSet.swapEventMask(0);
       
   _originalResultSet.setDataValueFactory(getDataValueFactory());
   _originalResultSet.setAllowUpdates(false);
   _originalResultSet.setTraceToLog(getTraceToLog());
   _originalResultSet.setExtendedTracing(getExtendedTracing());
   _originalResultSet.setMetaDataFlags(getMetaDataFlags());
  
   _originalResultSet.setResultSetObject(_resultSet);
   // Exceptions of the read-only cache are reported through this query.
   _originalResultSet.setExceptionProxy(this);
   _originalResultSet.setShareDataRows(getShareDataRows());
       
   _originalResultSet.setStringEncoder(getStringEncoder());
  
   _originalResultSet.setTrimOnRetrieve(getTrimOnRetrieve());

   _originalResultSet.setForwardOnly(isForwardOnly());

   try
   {
   // Table names, keys and aliases are applied to the read-only cache before the primary cache is
   // built on it.
   adjustDataColumns(_originalResultSet);
   }
   catch(Exception e)
     {
     triggerExceptionThrown ( e,  "open");
     }

   if ( _exResultSet == null )
   _exResultSet = new ExtendedResultSet();

   _exResultSet.setRegisterName(false);

   _exResultSet.setName(getName() + " primary cache");
  
   _exResultSet.swapEventMask(0);
   _exResultSet.setDataValueFactory(getDataValueFactory());
   _exResultSet.setAllowUpdates(!isReadOnly());
   _exResultSet.setTraceToLog(getTraceToLog());
   _exResultSet.setExtendedTracing(getExtendedTracing());
   _exResultSet.setConvertOnSet(getConvertOnSet());
   _exResultSet.setFailOnConversionError(getFailOnConversionError());
   // The primary cache is set to share data rows with its source, the read-only cache.
   _exResultSet.setShareDataRows(true);
   _exResultSet.setStringEncoder(getStringEncoder());
   _exResultSet.setMetaDataFlags(getMetaDataFlags());
   _exResultSet.setForwardOnly(isForwardOnly());
   _exResultSet.setMapEmptyStringsToNull(getMapEmptyStringsToNull());

   // Pending caches are reused when present and created only for a query that is not read-only; a
   // filter cache is always present.
   if ( _deletedRows != null )
        _deletedRows.clear(null);
   else
   if ( !isReadOnly() )
        _deletedRows = new SimpleRowCache(this);

   if ( _updatedRows != null )
        _updatedRows.clear(null);
   else
   if ( !isReadOnly() )
        _updatedRows = new SimpleRowCache(this);

   if ( _filteredRows != null )
        _filteredRows.clear(null);
   else
        _filteredRows = new SimpleRowCache(null);

   _exResultSet.setFilteringEnabled(isFilteringEnabled());
   _exResultSet.setSortingEnabled(isSortingEnabled());

   _exResultSet.setFilterCache(_filteredRows);
   _exResultSet.setAutoEdit(isAutoEdit());
   _exResultSet.setResultSetObject(_originalResultSet);
   
   _metaData = (ExtendedResultSetMetaData)_exResultSet.getMetaData();
   }
      
   catch(SQLException e)
       {
       // A failure while building the caches leaves the query closed and drops its result and
       // caches.
       triggerExceptionThrown(e, "open");
       _resultSet = null;
       _exResultSet = null;
       _originalResultSet = null;
       _deletedRows = null;
       _updatedRows = null;
       _metaData = null;
       return false;
       }
  }
  
  // The query counts as open even without a result set, for example after a statement that only
  // returned an update count.
  _isOpened = true;
  _recalcForUpdate = true;
  
  qe = QueryEvent.allocate(this);
  qe.setSQL(getSQL());
  qe.setQueryObject(this);
  handleQueryOpened(qe);
  QueryEvent.deallocate(qe);

  // A LISTENER MAY HAVE CLOSED THE QUERY
  if ( _isOpened && _exResultSet != null )
       _exResultSet.setProxy(this);

  return _isOpened;
}

//--------------------------------------------------------------------------------------------------

public boolean previous()
       throws SQLException
{

if ( _exResultSet != null)
     return _exResultSet.previous();

throw new DataSourceException("no result set is available");
}

//--------------------------------------------------------------------------------------------------
/**
 * Clear the warnings of the primary cache and of the statement.
 */

public synchronized void clearWarningObjects()
{
if ( _exResultSet != null)
 _exResultSet.clearWarningObjects();

if ( _statement != null )
   {
   try
   {
   _statement.clearWarnings();
   }
   catch(SQLException e)
     {
     triggerExceptionThrown(e, "clearWarningObjects");
     }
   }
}

//--------------------------------------------------------------------------------------------------
/**
 * Get the warnings of the statement followed by those of the primary cache.
 * 
 * @return The first warning of the chain, or <code>null</code>, if there are no warnings.
 */

public synchronized zalroto.powerj.db.DataSourceWarning getWarningObjects()
{
DataSourceWarning warning = null;

// Statement warnings come first, wrapped; the primary cache's chain is appended to their end, or
// used alone. Errors while reading or chaining the cache warnings are ignored.
if ( _statement != null )
   {
   SQLWarning se = null;

   try
   {
   se = _statement.getWarnings();
   }
   catch(SQLException e)
     {
     triggerExceptionThrown(e, "getWarningObjects");
     }

   if ( se != null )
        warning = new DataSourceWarning(se);
   }

if ( _exResultSet != null)
   {
   try
   {
   DataSourceWarning temp = (DataSourceWarning) _exResultSet.getWarningObjects();
      
   if ( temp != null )
      {
      if ( warning != null )
         {
         try
         {
         DataSourceWarning end = warning;
      
         while( end.getNextWarningObject() != null )
                end = (DataSourceWarning) end.getNextWarningObject();
      
         end.setNextWarningObject(temp);
         }
         catch(Exception e)
         {
         }
         }
      else
         warning = temp;
      }
   }
   catch(Exception e)
   {
   }
   }

return warning;
}

//--------------------------------------------------------------------------------------------------

public int getDataRowCount()
{
if ( _exResultSet != null)
 return _exResultSet.getDataRowCount();
else
 return 0;
}

//--------------------------------------------------------------------------------------------------

public DataRow getDataRow(int row)
{
if ( _exResultSet != null)
 return _exResultSet.getDataRow(row);
else
 return null;
}

//--------------------------------------------------------------------------------------------------

public int getDataRowIndex(DataRow dr)
{
if ( _exResultSet != null)
 return _exResultSet.getDataRowIndex(dr);
else
 return -1;
}

//--------------------------------------------------------------------------------------------------
/**
 * Return the rows of the primary cache; an empty enumeration if there is none.
 */

public Enumeration getDataRows()
{
if ( _exResultSet != null )
     return _exResultSet.getDataRows();

// An empty enumeration instead of null lets callers loop without a null check.
return (new Vector()).elements();
}

//--------------------------------------------------------------------------------------------------

public synchronized boolean addDataRow(DataRow row)
{
if ( _exResultSet != null)
 return _exResultSet.addDataRow(row);
else
 return false;
}

//--------------------------------------------------------------------------------------------------

public synchronized boolean insertDataRow(int index,  DataRow row)
{
if ( _exResultSet != null)
 return _exResultSet.insertDataRow(index, row);
else
 return false;
}

//--------------------------------------------------------------------------------------------------

public boolean removeDataRow(DataRow row)
{
if ( _exResultSet != null)
 return _exResultSet.removeDataRow(row);
else
 return false;
}

//--------------------------------------------------------------------------------------------------

public boolean removeDataRow(int index)
{
if ( _exResultSet != null)
 return _exResultSet.removeDataRow(index);
else
 return false;
}

//--------------------------------------------------------------------------------------------------

public synchronized boolean replaceDataRow(DataRow oldRow, DataRow newRow)
{
if ( _exResultSet != null)
 return _exResultSet.replaceDataRow(oldRow, newRow);
else
 return false;
}

//--------------------------------------------------------------------------------------------------

public synchronized boolean replaceDataRow(int index, DataRow newRow)
{
if ( _exResultSet != null)
 return _exResultSet.replaceDataRow(index, newRow);
else
 return false;
}

//--------------------------------------------------------------------------------------------------
/**
 * Close this query and load the rows of the given source as its unchanged data.
 * 
 * @param source The source data.
 * @return <code>True</code> if all rows were loaded with no errors; otherwise, false.
 */

public boolean openInitialResultSet(Object source)
{
if ( isOpened() )
     close();

boolean needUpdate = false, success = false;

// Update mode 1 is forced so that the loaded rows stay pending instead of being written to the
// database. applyBatchUpdates then accepts them locally as unchanged originals, and the mode is
// restored afterwards.
if ( getUpdateMode() == 0 )
   {
   setUpdateMode(1);
   needUpdate = true;
   }

if ( (success = applyBatchUpdateChanges(source, true)) == true )
   success = applyBatchUpdates();

if ( needUpdate )
   setUpdateMode(0);

return success;
}

//--------------------------------------------------------------------------------------------------
/**
 * Create a batch update result set holding all rows of the primary cache.
 */

public zalroto.powerj.db.ExtendedResultSet generateInitialResultSet()
{
// In update mode 1, a row being edited is posted first; a failed post returns null.
if ( getUpdateMode() == 1 )
   if ( getEditMode() != 0 )
      {
      try
        {
        if ( !update() )
              return null;
        }
      catch(Exception e)
        {
        return null;
        }
      }

// Events are masked and the position saved as a bookmark, then restored, so the copy does not move
// the position callers see.
int sEvents = swapEventMask(0);
Object rpos = getBookmark();

BatchUpdateResultSet brs = new BatchUpdateResultSet();

boolean ttl = getTraceToLog();
setTraceToLog(false);

// Moving past the end leaves no row current while the rows are copied.
try { after(); } catch(Exception e) { triggerExceptionThrown(e, "moveAfter"); }
brs.setName(getName() + " initial result set");

try 
  {
  // The metadata is refreshed so that the copy carries current table names and keys.
  adjustDataColumns(_exResultSet);
  brs.setEncodeMetaData(getEncodeMetaData());
   ((ExtendedResultSet) brs).setMetaData(_metaData);

  brs.insertDataRows(_exResultSet);
  
  try { brs.before(); } catch(Exception e) { brs.triggerExceptionThrown(e, "moveBefore"); }  
  brs.setTraceToLog(getTraceToLog());
  }
  catch(Exception pe)
  {
  triggerExceptionThrown(pe,  "generateInitialResultSet");
  brs = null;
  }

moveBookmark(rpos);
      
swapEventMask(sEvents);
setTraceToLog(ttl);

return brs;
}

//--------------------------------------------------------------------------------------------------
/**
 * Get the result set holding the auto-increment values generated by the last batch update.
 */

public zalroto.powerj.db.ExtendedResultSet getAutoIncrementChanges()
{
if ( _autoIncrementChanges == null )
   {
   _autoIncrementChanges = new BatchUpdateResultSet();

   _autoIncrementChanges.setName(getName() + " autoincrement changes");
   _autoIncrementChanges.setTraceToLog(false);
   _autoIncrementChanges.setEncodeMetaData(getEncodeMetaData());

   try
     {
     ((ExtendedResultSet) _autoIncrementChanges).setMetaData(_metaData);
     }
   catch(Exception ev)
   {
   }

   _autoIncrementChanges.setTraceToLog(getTraceToLog());
   }

// The set is rewound to before its first row, so callers can read it with next().
if ( ((ExtendedResultSet) _autoIncrementChanges).getRow() != 0 )
   try { _autoIncrementChanges.before(); } catch(Exception e) { _autoIncrementChanges.triggerExceptionThrown(e, "moveBefore"); }  

return _autoIncrementChanges;
}

//--------------------------------------------------------------------------------------------------
/**
 * Create a batch update result set holding the pending changes.
 * 
 * @param allChanges Flag indicating all column values are included; it is also
 * turned on when a table has no primary key.
 * @return The pending changes, or null if the update mode is not 1 or an error occurred.
 */

public zalroto.powerj.db.ExtendedResultSet generateBatchUpdateChanges(boolean allChanges)
{

// Only update mode 1 keeps pending rows to export; other modes return null.
if ( getUpdateMode() == 1 )
   {
   if ( getEditMode() != 0 )
      {
      try
        {
        if ( !update() )
              return null;
        }
      catch(Exception e)
        {
        return null;
        }
   }
    
   BatchUpdateResultSet brs = new BatchUpdateResultSet();

   try
     {
     brs.setName(getName() + " batch update changes");

     adjustDataColumns(_exResultSet);

     int columnCount = _exResultSet.getColumnCount();

     // A TABLE WITHOUT PRIMARY KEY NEEDS ALL VALUES
     for ( int col = 0; !allChanges && col < columnCount; col++ )
         {
         // With two tables, one having a key column and one without, allChanges is forced on for
         // the whole set.
         TableInfo ti = _tableList[col];

         if ( ti == null )
              break;

         boolean primary = false;

         for ( int i = 0; i < columnCount && ti.columnIndices[i] != 0; i++ )
             if ( ti.primaries[i] )
               {
               primary = true;
               break;
               }

         if ( primary == false )
              allChanges = true;
         }

        brs.setEncodeMetaData(getEncodeMetaData());
        ((ExtendedResultSet) brs).setMetaData(_metaData);
   
        // Deleted rows come before added and modified rows; with nothing pending, the set holds
        // only metadata.
        if ( isUpdatePending() && getUpdateMode() == 1 )
           {
           boolean primaries = getUpdateType() == 1;
           brs.appendDataRows(_deletedRows, allChanges, false, true, primaries);
           brs.appendDataRows(_updatedRows, allChanges, true, false, primaries);

           try { brs.before(); } catch(Exception e) { brs.triggerExceptionThrown(e, "moveBefore"); }
           }
 
           brs.setTraceToLog(getTraceToLog());
           return brs;
   }
   catch(Exception pe)
        {
        triggerExceptionThrown(pe, "generateBatchUpdateChanges");
        brs = null;
        }

   return brs;
  }

return null;
}

//--------------------------------------------------------------------------------------------------
// REPLAY THE CHANGES OF A BATCH UPDATE RESULT SET ON THE ROWS OF THIS QUERY:
// ROW FLAG 3 ADDS, 1 DELETES, OTHERS ARE LOCATED AND UPDATED FROM THE FOLLOWING ROW FLAGGED 2

protected boolean applyResultSetChanges(BatchUpdateResultSet bs, boolean turnOffEdit, boolean exitOnError)
{
int columnCount = getColumnCount();
boolean success = true;

try { bs.before(); } catch(Exception e) { bs.triggerExceptionThrown(e, "moveBefore"); }
   
while(true)
     {
     try { bs.next() ; } catch(Exception e) { bs.triggerExceptionThrown(e, "moveNext"); }
   
     if ( bs.isBefore() || bs.isAfter() )
          break;

     // Row flags decide the action; see the comment above the method.
     int rowState = bs.getRowFlags();
  
     // Any add or edit in progress is cancelled before each change, so it cannot mix with the
     // replayed values.
     if ( getEditMode() != 0 )
        cancelAddOrEdit();

     // ADDED ROW
     if ( rowState == 3 )
        {
        // An added row receives every included column: flag 1 leaves a column out, flag 4 writes a
        // typed NULL.
        add(false);
      
        for ( int col = 1; col <= columnCount; col++ )
          {
          int flags = bs.getColumnFlags(col);

          if ( (flags & 1) == 0 )
             {
             // NULL COLUMN
             if ( (flags & 4) != 0 )
                  setValue(col, createNullDataValue(getColumn(col).getColumnType()));
             else
                  setValue(col, ((ExtendedResultSet) bs).getValue(col));
             }
          }

        // A failed post counts against success only when exitOnError is false.
        try { if ( !update() && !exitOnError ) success = false; } catch(Exception e) { if ( !exitOnError ) success = false; }
        continue;
        }

     // A row flagged 2 found here has no preceding original and is passed over.
     if ( rowState == 2 )
          continue;

     // FIND THE ORIGINAL ROW
     try { before(); } catch(Exception e) { triggerExceptionThrown(e, "moveBefore"); }

     // The original is found by scanning from the start for the first row whose included columns
     // all equal those of the change row.
     boolean match = false;

     do
       {
       try { next() ; } catch(Exception e) { triggerExceptionThrown(e, "moveNext"); }

       if ( isBefore() || isAfter() )
            break;

       match = true;

       for ( int col = 1; col <= columnCount; col++ )
           if ( (bs.getColumnFlags(col) & 1) == 0 &&
                !((ExtendedResultSet) bs).getValue(col).equals(getValue(col)) )
              {
              match = false;
              break;
              }
       }
     while ( !match );

     // A deleted row is removed at the position the search reached.
     if ( rowState == 1 )
        {
        try { if ( !delete() && !exitOnError ) success = false; } catch(Exception e) { if ( !exitOnError ) success = false; }
        continue;
        }

     // THE NEXT ROW MAY HOLD THE NEW VALUES
     try { bs.next() ; } catch(Exception e) { bs.triggerExceptionThrown(e, "moveNext"); }

     // New values apply only when the next change row is flagged 2; otherwise previous() steps
     // back, so that row is handled on the next pass.
     if ( bs.getRowFlags() == 2 )
        {
        edit();
              
        for ( int col = 1; col <= columnCount; col++ )
            {
            int columnFlags = bs.getColumnFlags(col);

            if ( (columnFlags & 1) == 0 )
                 {
                 ConstantDataValue dv;

                 if ( (columnFlags & 4) != 0 )
                      dv = createNullDataValue(getColumn(col).getColumnType());
                 else
                      dv = ((ExtendedResultSet) bs).getValue(col);

                 // Only values that differ are set, so equal columns are not marked as modified by
                 // the replay.
                 if ( dv != null && !dv.equals(getValue(col)) )
                      setValue(col, dv);
                 }
            }
      
        try { if ( !update() && !exitOnError ) success = false; } catch(Exception e) { if ( !exitOnError ) success = false; }
        continue;
        }

     try { bs.previous() ; } catch(Exception e) { bs.triggerExceptionThrown(e, "movePrevious"); }
     }

return success;
}

//--------------------------------------------------------------------------------------------------
// LOAD THE ROWS OF A BATCH UPDATE RESULT SET INTO AN EMPTY QUERY;
// ROWS FLAGGED 0 OR 1 ARE ALSO COPIED INTO THE READ-ONLY CACHE AS ORIGINAL ROWS

protected boolean applyEmptyChanges(BatchUpdateResultSet bs, boolean turnOffEdit, boolean exitOnError)
{
int columnCount = getColumnCount();
boolean success = true;

try { bs.before(); } catch(Exception e) { bs.triggerExceptionThrown(e, "moveBefore"); }
   
while(true)
     {
     try { bs.next(); } catch(Exception e) { bs.triggerExceptionThrown(e, "moveNext"); }
   
     if ( bs.isBefore() || bs.isAfter() )
          break;

     int rowState = bs.getRowFlags();

     try
       {
       // After an add or edit in progress is cancelled, the cursor moves past the end. A row
       // flagged 2 then has no row to edit and counts as a failure unless exitOnError is set.
       if ( getEditMode() != 0 )
          {
          cancelAddOrEdit();

          try { after(); } catch(Exception e) { triggerExceptionThrown(e, "moveAfter"); }

          if ( rowState == 2 )
             {
             if ( !exitOnError )
                  success = false;

             continue;
             }
          }

       // A row flagged 2 edits the current row, normally the one just added from the change row
       // before it; all other rows are added as new rows.
       if ( rowState == 2 )
          {
          edit();
              
          for ( int col = 1; col <= columnCount; col++ )
              {
              int flags = bs.getColumnFlags(col);

              if ( (flags & 1) == 0 )
                   {
                   ConstantDataValue dv;

                   if ( (flags & 4) != 0 )
                        dv = createNullDataValue(getColumn(col).getColumnType());
                   else
                        dv = ((ExtendedResultSet) bs).getValue(col);

                   if ( dv != null && !dv.equals(getValue(col)) )
                        setValue(col, dv);
                   }
              }
          }
       else
          {
          add(false);

          for ( int col = 1; col <= columnCount; col++ )
            {
            int flags = bs.getColumnFlags(col);

            if ( (flags & 1) == 0 )
               {
               if ( (flags & 4) != 0 )
                    setValue(col, createNullDataValue(getColumn(col).getColumnType()));
               else
                    setValue(col, ((ExtendedResultSet) bs).getValue(col));
               }
            }
          }

       if ( !update() && !exitOnError )
            success = false;

       // KEEP A COPY OF THE ROW AS ITS ORIGINAL
       if ( rowState == 0 || rowState == 1 )
          {
          // getRow is 1-based, hence the -1 for the data row list.
          DataRow dr = getDataRow(getRow() - 1);
        
          if ( dr != null )
             {
             // Column modified bits and row state bit 2 are cleared, and a clone goes into the
             // read-only cache as the row's master, so the row looks as if it had been fetched
             // unchanged.
             for ( int col = 0; col < dr.columnStates.length; col++ )
                 dr.columnStates[col] &= ~4;

             dr.rowState &= ~2;
           
             DataRow copy = (DataRow)dr.clone();
             _originalResultSet.addDataRow(copy);
           
             dr.masterRow = copy;
             }
          }

       // A row flagged 1 is then deleted, which puts it into the pending deletes with its original
       // recorded; rows flagged 3 stay pending as adds.
       if ( rowState == 1 && !delete() && !exitOnError )
            success = false;
       }
     catch(Exception e)
       {
       triggerExceptionThrown(e, "applyEmptyChanges");
       if ( !exitOnError )
             success = false;
       }
     }

return success;
}

//--------------------------------------------------------------------------------------------------
/**
 * Apply the changes held by a batch update result set to this query. If the query
 * is not open, it is opened on the metadata of the changes and the rows are loaded.
 * In update mode 0 the changes are written to the database right away.
 * 
 * @param source The changes, as a result set or as an object a converter accepts.
 * @param exitOnError Flag indicating failures do not count against the result.
 * @return <code>True</code> if all rows were applied; otherwise, <code>false</code>.
 */

public boolean applyBatchUpdateChanges(Object source, boolean exitOnError)
{
boolean success = false;

// Foreign objects go through a converter, and plain result sets are wrapped in a
// BatchUpdateResultSet; anything else returns false.
if ( !(source instanceof ResultSet) )
     source = convertToResultSet(source);
    
if ( source instanceof ResultSet && !(source instanceof BatchUpdateResultSet) )
   {
   try
     {
     source = new BatchUpdateResultSet((ResultSet)source);
     }
   catch(Exception ev)
  {
   triggerExceptionThrown(ev,  "applyBatchUpdateChanges");
   source = null;
   }
  }

if ( source instanceof BatchUpdateResultSet )
   {
   BatchUpdateResultSet bs = (BatchUpdateResultSet)source;

   boolean metaChanged = false;
   boolean bsTrace = bs.getTraceToLog();

   // OPEN AN EMPTY QUERY ON THE METADATA OF THE CHANGES
   try
     {
     // A closed query, or one without columns, is opened on an empty result set built from the
     // changes' original metadata. Its rows are then loaded by applyEmptyChanges instead of being
     // matched.
     if ( !isOpened() || getColumnCount() == 0 )
        {
        setResultSetObject(new ExtendedResultSet(bs.getOriginalMetaData()));
        metaChanged = true;
        }
     }
   catch(Exception e)
     {
     triggerExceptionThrown(e,  "applyBatchUpdateChanges");
     }

  if ( getEditMode() != 0 )
       cancelAddOrEdit();

  // Events are masked and the position bookmarked; finally restores both.
  int sEvents = swapEventMask(0);
  Object rpos = getBookmark();
  boolean ttl = getTraceToLog();
  boolean turnOffEdit = false;

  // Update mode 0 would write each post at once, so mode 1 is forced to collect the replay;
  // turnOffEdit records that mode 0 must be restored.
  if ( getUpdateMode() == 0 )
       {
       setUpdateMode(1);
       turnOffEdit = true;
       }

  // Moving past the end leaves no row current before the replay starts.
  try { after(); }  catch(Exception e) { triggerExceptionThrown(e,  "moveAfter"); }
  adjustDataColumns(_exResultSet);

  // The flag is set again after adjustDataColumns, so the next batchUpdate rebuilds the table
  // list, including any keys applied below.
  _recalcForUpdate = true;

  try
     {
     if ( metaChanged )
          {
          setTraceToLog(false);
          bs.setTraceToLog(false);

          success = applyEmptyChanges(bs, turnOffEdit, exitOnError);

          setTraceToLog(ttl);
          bs.setTraceToLog(bsTrace);

          // TAKE THE PRIMARY KEYS FROM THE CHANGES
          int size = getColumnCount();

          try { bs.first(); } catch(Exception e) { bs.triggerExceptionThrown(e, "moveFirst"); }

          // Key flags (column flag 2) are read from the first change row only.
          if ( bs.isBefore() == false && bs.isAfter() == false )
               for ( int i = 1; i <= size; i++ )
                     if ( (bs.getColumnFlags(i) & 2) != 0 )
                        {
                        DataColumn dc = getColumn(i);
                        if ( dc != null && !dc.isPrimaryKey() )
                             dc.setPrimaryKey(true);
                        }
          }
     else
          {
          setTraceToLog(false);
          bs.setTraceToLog(false);

          success = applyResultSetChanges(bs, turnOffEdit, exitOnError);

          setTraceToLog(ttl);
          bs.setTraceToLog(bsTrace);
          }

     // Back in original mode 0, the replayed changes are written to the database at once; a failed
     // replay is undone with cancelBatchUpdate unless exitOnError is set.
     if ( turnOffEdit )
          if ( success == true && isUpdatePending() )
               batchUpdate();
          else
          if ( success == false &&
               exitOnError == false )
               cancelBatchUpdate();
     }
     catch(Exception re)
       {
       triggerExceptionThrown(re,  "applyBatchUpdateChanges");
       }
     finally
       {
       if ( turnOffEdit )
            setUpdateMode(0);

       moveBookmark(rpos);
       swapEventMask(sEvents);
       }

  return success;
  }

return success;
}

//--------------------------------------------------------------------------------------------------

public void setCursorName(String newName)
{
super.setCursorName(newName);

// A value set before a statement exists is applied when getStatement builds one.
if ( _statement != null )
     try
       {
       _statement.setCursorName(getCursorName());
       }
       catch(SQLException e)
       {
       triggerExceptionThrown(e, "setCursorName");
       }
}

//--------------------------------------------------------------------------------------------------

public void setEscapeProcessing(boolean newSetting)
{
super.setEscapeProcessing(newSetting);

if ( _statement != null )
   try
     {
     _statement.setEscapeProcessing(newSetting);
     }
     catch(SQLException e)
     {
     triggerExceptionThrown(e, "setEscapeProcessing");
     }
}

//--------------------------------------------------------------------------------------------------
/**
 * Set the row limit. With a statement, the value read back from it is stored.
 */

public void setMaxRows(int maxRows)
{
if ( _statement != null )
     try
       {
       // The driver's value is read back and stored, so the limit the driver actually applies is
       // what the query keeps. On an error the stored value stays unchanged; the same holds for
       // the two setters below.
       _statement.setMaxRows(maxRows);
       super.setMaxRows(_statement.getMaxRows());
       }
       catch(SQLException e)
       {
       triggerExceptionThrown(e, "setMaxRows");
       }
else
    super.setMaxRows(maxRows);
}

//--------------------------------------------------------------------------------------------------
/**
 * Set the column size limit. With a statement, the value read back from it is stored.
 */

public void setMaxFieldSize(int maxFieldSize)
{
if ( _statement != null )
   try
     {
     _statement.setMaxFieldSize(maxFieldSize);
     super.setMaxFieldSize(_statement.getMaxFieldSize());
     }
     catch(SQLException e)
     {
     triggerExceptionThrown(e, "setMaxFieldSize");
     }
else
    super.setMaxFieldSize(maxFieldSize);
}

//--------------------------------------------------------------------------------------------------
/**
 * Set the query timeout in seconds. With a statement, the value read back from it is stored.
 */

public void setQueryTimeout(int timeLimit)
{
if ( _statement != null )
   try
     {
     _statement.setQueryTimeout(timeLimit);
     super.setQueryTimeout(_statement.getQueryTimeout());
     }
     catch(SQLException e)
     {
     triggerExceptionThrown(e, "setQueryTimeout");
     }
else
     super.setQueryTimeout(timeLimit);
}

//--------------------------------------------------------------------------------------------------

public void setForwardOnly(boolean forwardOnly)
{
super.setForwardOnly(forwardOnly);

if ( _originalResultSet != null)
            ((zalroto.powerj.db.DataSourceBase)_originalResultSet).setForwardOnly(forwardOnly);

if ( _exResultSet != null)
            ((zalroto.powerj.db.DataSourceBase)_exResultSet).setForwardOnly(forwardOnly);
}

//--------------------------------------------------------------------------------------------------

public void setTraceToLog(boolean newTraceToLog)
{
super.setTraceToLog(newTraceToLog);

if ( _originalResultSet != null)
   ((zalroto.powerj.db.DataSourceBase)_originalResultSet).setTraceToLog(newTraceToLog);

if ( _exResultSet != null)
   ((zalroto.powerj.db.DataSourceBase)_exResultSet).setTraceToLog(newTraceToLog);
}

//--------------------------------------------------------------------------------------------------

public void setExtendedTracing(boolean newExtendedTracing)
{
super.setExtendedTracing(newExtendedTracing);

if ( _originalResultSet != null)
   ((zalroto.powerj.db.DataSourceBase)_originalResultSet).setExtendedTracing(newExtendedTracing);

if ( _exResultSet != null)
   ((zalroto.powerj.db.DataSourceBase)_exResultSet).setExtendedTracing(newExtendedTracing);
}

//--------------------------------------------------------------------------------------------------
// ORACLE: REPLACE A LEADING "rs" ARGUMENT OF A CALL BY A '?' CURSOR OUT PARAMETER

private String processCall(String rawSQL)
{
if ( _oracleSPProcessing == false )
     return rawSQL;

// {call p(rs, ?)} becomes {call p( ?, ?)}, which adds one cursor parameter at statement position 1
// and shifts user position 1 to 2.
if ( rawSQL.indexOf("rs") < 0 )
     return rawSQL;

// FIND PARENS
int i = rawSQL.indexOf('(');

if ( i < 0 )
   return rawSQL;

do
  {
  i++;
  }
while ( rawSQL.charAt(i) == ' ' );

if ( rawSQL.charAt(i) == 'r' && rawSQL.charAt(i + 1) == 's' )
   {
   char chN = rawSQL.charAt(i + 2);

   // rs must stand alone as the first argument, so names such as rsum are left unchanged.
   if ( chN != ')' && chN != ' ' && chN != ',' )
        return rawSQL;

   StringBuffer newSQL = new StringBuffer(rawSQL);
   newSQL.setCharAt(i, ' ');
   newSQL.setCharAt(i + 1, '?');
   _oracleCursorParms = 1;

   return newSQL.toString();
   }

return rawSQL;
}

//--------------------------------------------------------------------------------------------------
/**
 * Get the JDBC statement object of this query, creating it from the
 * transaction if needed.
 *  
 * @return The statement object, if any.
 */

protected Statement getStatement()
{
if ( _statement == null )
    {
    if ( _transaction == null )
         return null;

    if ( _transaction.isConnected() == false )
         return null;

     // The cursor count is reset before building, and processCall sets it again when it rewrites a
     // callable text.
     _oracleCursorParms = 0;

    switch(_statementType)
     {
     case 1:
     _statement = _transaction.createPreparedStatement(_encoder != null ?
            _encoder.ConvertCharsToBytes(getSQL()) :
            getSQL());
      break;

     case 2:
      _statement = _transaction.createCallableStatement(_encoder != null ?
            processCall(_encoder.ConvertCharsToBytes(getSQL())) :
            processCall(getSQL()));
      break;

     default:
      _statement = _transaction.createStatement();
      break;
     }

    if ( _statement == null )
        return null;

   try
       {
	   try
         {
         // Only non-default settings are sent: escape processing when off, limits when non-zero,
         // the cursor name when not empty. If the driver refuses one of the first four it is
         // ignored; a cursor name error is reported.
         boolean useEscapes = getEscapeProcessing();
         if ( !useEscapes )
              _statement.setEscapeProcessing(useEscapes);
         }
         catch(SQLException e)
	      {
         }

	   try
         {
	      int maxFieldSize = getMaxFieldSize();
           if ( maxFieldSize != 0 )
           _statement.setMaxFieldSize(maxFieldSize);
	      }
          catch(SQLException e)
	       {
           }

	    try
          {
          int maxRows = getMaxRows();
          if ( maxRows != 0 )
               _statement.setMaxRows(maxRows);
	       }
           catch(SQLException e)
	       {
           }

	   try
         {
         int timeoutPeriod = getQueryTimeout();

         if ( timeoutPeriod != 0 )
              _statement.setQueryTimeout(timeoutPeriod);
             }
             catch(SQLException e)
	     {
         }

	   String cursorName = getCursorName();

	   if ( cursorName.length() > 0 )
              _statement.setCursorName(cursorName);
        }
	catch(SQLException e)
        {
        triggerExceptionThrown(e, "getStatement");
        }
	}

    return _statement;
}

//--------------------------------------------------------------------------------------------------
/**
 * Report an exception; SQL exceptions are wrapped in a {@link DataSourceException} first.
 * 
 * @return The exception reported.
 */

public Throwable triggerExceptionThrown(Throwable exception, String context)
{
if ( exception == null )
     return exception;

// SQL exceptions are wrapped in DataSourceException so listeners receive a single type; exceptions
// already wrapped pass through as they are.
if ( exception instanceof DataSourceException )
     ;
else
   if ( exception instanceof SQLException )
        exception = new DataSourceException((SQLException)exception);

return super.triggerExceptionThrown(exception, context);
}

//--------------------------------------------------------------------------------------------------

private void sappend(StringBuffer ob, String str)
{
// Appends one line: four blanks, the text, then a newline.
ob.append("    ").append(str).append('\n');
}

//--------------------------------------------------------------------------------------------------

public String toString()
{
return super.toString();
}

//--------------------------------------------------------------------------------------------------
/**
 * Close the query, release the statement, the update query and the transaction,
 * and reset all internal fields.
 * 
 * @param resetEvents Flag indicating all listeners are removed as well.
 */

protected void resetState(boolean resetEvents)
{
// Closing first drops the caches and pending changes; the update query is destroyed only when
// batchUpdate created it.
if ( isOpened() )
     close();

if ( resetEvents )
     removeAllListeners();

clearParameters();

if ( _updateQuery != null && _destroyUpdateQuery )
     _updateQuery.destroy();

// Unlike close, resetState closes the statement itself.
if ( _statement != null )
    try
      {
      _statement.close();
      }
      catch(SQLException e)
      {
      triggerExceptionThrown(e, "destroy");
      }

_statement = null;
_exResultSet = null;
_originalResultSet = null;
_deletedRows = null;
_updatedRows = null;
_filteredRows = null;

_tableList = null;
_updateQuery = null;
_destroyUpdateQuery = false;

// The query leaves its transaction's list before the name and the inherited state are reset.
if ( _transaction != null )
   {
   _transaction.removeQuery(this);
   _transaction = null;
   }

setName(null);
super.resetState(false);

_transaction = null;
_lastSQL = null;
_statement = null;
_resultSet = null;
_exResultSet = null;
_originalResultSet = null;
_deletedRows = null;
_updatedRows = null;
_filteredRows = null;
_temporaryRows = null;
_metaData = null;
_statementType = 0;
_tableList = null;
_updateQuery = null;
_destroyUpdateQuery = false;
_disconnectUpdateQuery = false;
_parameterList = null;
_userParameters = null;
_auxiliaryExceptionThrown = false;

_autoIncrementChanges = null;
_oracleCursorParms = 0;
}
}
