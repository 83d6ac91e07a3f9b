package zalroto.powerj.db.java_sql;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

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
 * This class implements a query on top of a JDBC Statement, PreparedStatement
 * or CallableStatement from the java.sql package. <br><br>
 * The results of a query are kept in a primary cache (an ExtendedResultSet)
 * which is filled from a read only cache holding the original rows. Deleted,
 * updated and filtered rows are kept in separate caches. Batch updates are
 * generated from these caches as DELETE, UPDATE and INSERT statements which
 * are executed through an update query object.
 */
public class Query extends zalroto.powerj.db.Query implements ExceptionListener {

    static final long serialVersionUID = -7623315304604705750L;

    protected Transaction _transaction;
    protected String _lastSQL;
    protected transient Statement _statement;
    protected transient ResultSet _resultSet;
    protected ExtendedResultSet _exResultSet;
    protected ExtendedResultSet _originalResultSet;
    protected SimpleRowCache _deletedRows;
    protected SimpleRowCache _updatedRows;
    protected SimpleRowCache _filteredRows;
    protected SimpleRowCache _temporaryRows;
    protected ExtendedResultSetMetaData _metaData;
    protected int _statementType;
    protected TableInfo[] _tableList = null;
    protected zalroto.powerj.db.Query _updateQuery = null;
    protected boolean _destroyUpdateQuery;
    protected boolean _disconnectUpdateQuery;
    protected Vector _parameterList = null;
    protected Vector _userParameters = null;
    protected boolean _auxiliaryExceptionThrown;
    protected BatchUpdateResultSet _autoIncrementChanges = null;
    protected int _oracleCursorParms;



    // **** constructors ****


    /**
     * This constructor is provided to support Java Beans usage.
     */
    public Query() {
        super();
    }


    /**
     * This constructor sets the tracing, the name and the transaction of the query.
     *
     * @param transaction   the transaction to attach
     * @param name          the name of the query
     * @param debug         true to trace to the log
     */
    public Query(zalroto.powerj.db.Transaction transaction, String name, boolean debug) {
        super();
        setTraceToLog(debug);
        setName(name);
        setTransactionObject(transaction);
    }


    /**
     * This method overrides the superclass implementation so that it can pass the
     * value on to the read only cache.
     *
     * @param value     true to trim data when it is retrieved from the cache
     */
    public void setTrimOnRetrieve (boolean value) {
        super.setTrimOnRetrieve (value);
        if (_originalResultSet != null)
            _originalResultSet.setTrimOnRetrieve (value);
    }


    /**
     * This method returns the name of the JDBC package used by this class.
     *
     * @see zalroto.powerj.db.Query#getJDBCPackageName()
     */
    public String getJDBCPackageName () {
        return "java.sql";
    }


    /**
     * This method gets the column definition at the given position.
     * Columns indexes are 1 based.
     *
     * @param index     the column index to get
     * @return          the column meta data definition for the given index
     */
    public DataColumn getColumn (int index) {
        DataColumn ret = null;
        if (isOpened() && _metaData != null) {
            try {
                ret = _metaData.getColumn (index);
            } catch (SQLException e) {
                triggerExceptionThrown (e, "getColumn");
            }
        }
        return ret;
    }


    /**
     * This method overrides the superclass method in order to pass the value
     * on to the primary cache and to create the updated and deleted row caches.
     *
     * @param allowUpdates  true if you want to enable updates mode
     */
    public void setAllowUpdates (boolean allowUpdates) {
        super.setAllowUpdates (allowUpdates);

        if (_exResultSet != null)
            _exResultSet.setAllowUpdates (allowUpdates);

        if (allowUpdates == true) {
            if (_updatedRows == null)
                _updatedRows = new SimpleRowCache(this);

            if (_deletedRows == null)
                _deletedRows = new SimpleRowCache(this);
        }
    }


    /**
     * This method overrides the superclass implementation and handles it
     * by passing the value on to internal containers.
     *
     * @param newConvertOnSet       the new value for convert on set
     */
    public void setConvertOnSet (boolean newConvertOnSet) {
        super.setConvertOnSet (newConvertOnSet);
        if (_exResultSet != null)
            _exResultSet.setConvertOnSet (newConvertOnSet);
    }


    /**
     * This method overrides the superclass implementation and handles it
     * by passing the value on to internal containers.
     *
     * @param newFailOnConversionError          if true, exceptions will be thrown
     */
    public void setFailOnConversionError (boolean newFailOnConversionError) {
        super.setFailOnConversionError (newFailOnConversionError);
        if (_exResultSet != null)
            _exResultSet.setFailOnConversionError (newFailOnConversionError);
    }


    /**
     * This method overrides the superclass implementation and handles it
     * by passing the value on to internal containers.
     *
     * @param newMapEmptyStringsToNull      true to map empty strings to nulls
     */
    public void setMapEmptyStringsToNull (boolean newMapEmptyStringsToNull) {
        super.setMapEmptyStringsToNull (newMapEmptyStringsToNull);
        if (_exResultSet != null)
            _exResultSet.setMapEmptyStringsToNull (newMapEmptyStringsToNull);
    }


    /**
     * This method gets the string representation for the value in the given column.
     *
     * @param index the column number to be accessed.
     * @return the String representation for the given value.
     */
    public String getStringValue (int index) {
        String ret = null;
        if (_exResultSet != null)
            ret = _exResultSet.getStringValue (index);
        return ret;
    }


    /**
     * This method sets the value in the given column from a string.
     *
     * @param index the column number to be written.
     * @param value the value to set into the column at the given index.
     */
    public void setStringValue (int index, String value) {
        if (_exResultSet != null)
            _exResultSet.setStringValue (index, value);
    }


    /**
     * This method validates and sets the value at the given column index from a string.
     *
     * @param index the column number to be written.
     * @param value the given text representation to set.
     * @param selected passed on to the primary cache
     * @return true if the validation succeeded.
     */
    public boolean setStringValue (int index, String value, boolean selected) {
        boolean ret = false;
        if (_exResultSet != null)
            ret = _exResultSet.setStringValue (index, value, selected);
        return ret;
    }


    /**
     * This method gets the data value object for the given column.
     *
     * @param index the column number to be read.
     * @return the data value object for the given value.
     */
    public ConstantDataValue getValue (int index) {
        ConstantDataValue ret = null;
        if (_exResultSet != null)
            ret = _exResultSet.getValue (index);
        return ret;
    }


    /**
     * This method sets the value of the given column.
     *
     * @param index the column number to be written.
     * @param value the data value object to set.
     */
    public void setValue (int index, ConstantDataValue value) {
        if (_exResultSet != null)
            _exResultSet.setValue (index, value);
    }


    /**
     * This method validates and sets the value of the given column.
     *
     * @param index the column number to be written.
     * @param value the data value object to set.
     * @param selected passed on to the primary cache
     *
     * @return true if the validation succeeded.
     */
    public boolean setValue (int index, ConstantDataValue value, boolean selected) {
        boolean ret = false;
        if (_exResultSet != null)
            ret = _exResultSet.setValue (index, value, selected);
        return ret;
    }

    /**
     * Get the transaction object associated with this query
     */

    public zalroto.powerj.db.Transaction getTransactionObject() {
        return _transaction;
    }


    /**
     * This method detaches the query from its previous transaction and attaches
     * it to the given one, if it is a java.sql transaction.
     *
     * @param transaction the transaction object to bind to this query.
     */
    public void setTransactionObject (zalroto.powerj.db.Transaction transaction) {

        // -- we are trying to set over top of what we already have

        if (transaction == _transaction)
            return;

        if (_transaction != null) {
            _transaction.removeQuery (this);
            _transaction = null;
        }

        if (transaction == null)
            return;

        if (transaction instanceof Transaction) {
            _transaction = (Transaction)transaction;
            transaction.addQuery (this);
        }
    }


    /**
     * This method clears the prepared statement parameter list.
     */
    public void clearParameters() {
        if (_statement != null && (_statement instanceof PreparedStatement))
            try {
                ((PreparedStatement)_statement).clearParameters();
            } catch (Exception e) {
                triggerExceptionThrown (e, "clearParameters");
            }

        if (_userParameters != null)
            _userParameters.removeAllElements();
    }


    /**
     * This method registers an out parameter of a callable statement.
     *
     * @param index the ordered parameter index to register.
     * @param type the type to use for the given position.
     * @return true if the register was successful.
     */
    public boolean registerOutParameter (int index, int type) {
        return registerOutParameter (index, type, 0);
    }


    /**
     * This method registers an out parameter of a callable statement.
     *
     * @param index the ordered parameter index to register.
     * @param outType the type to use for the given position.
     * @param outScale the scale using the given type.
     * @return true if the register was successful.
     */
    public boolean registerOutParameter (int index, int outType, int outScale) {
        if (index < 1)
            return false;

        if (_statement == null)
            getStatement();

        if (_statement != null && _statementType == CALLABLE_STATEMENT) {

            // With an Oracle cursor parameter, user parameter numbers are shifted past it, so user
            // parameter 1 becomes statement parameter 2.
            index = _oracleSPProcessing ? (index + _oracleCursorParms) : index;

            try {
                CallableStatement cstatement = (CallableStatement) _statement;

                // -- the scale is only passed for numeric and decimal types
                if (outType != Types.NUMERIC && outType != Types.DECIMAL)
                    cstatement.registerOutParameter (index, outType);
                else
                    cstatement.registerOutParameter (index, outType, outScale);
            } catch (Exception e) {
                triggerExceptionThrown (e, "registerOutParameter");
                return false;
            }

            // -- save the type and scale information for retrieval later
            if (_userParameters == null)
                _userParameters = new Vector(20, 0);
            // The parameter list grows to the highest index used, so gaps stay null until they are
            // set.
            if (_userParameters.size() < index)
                _userParameters.setSize (index);

            ParameterInfo param = (ParameterInfo) _userParameters.elementAt (index - 1);
            if (param == null) {
                param = new ParameterInfo();
                _userParameters.setElementAt (param, index - 1);
            }
            param.isOutValue = true;
            param.outValue = null;
            param.outType = outType;
            param.outScale = outScale;
            return true;
        }

        return false;
    }


    /**
     * This function is used to query the out parameter value. The value is
     * fetched from the callable statement once and then cached.
     *
     * @param index the positional reference of the parameter
     * @return the parameter at the given index, or null if it could not be found
     */
    public ConstantDataValue getParameter (int index) {
        ConstantDataValue ret = null;

        if (index < 1)
            return ret;

        if (_statement == null)
            getStatement();

        if (_statement != null && _statementType == CALLABLE_STATEMENT) {

            // -- Oracle Only -- move one parameter outward
            index = _oracleSPProcessing ? (index + _oracleCursorParms) : index;

            if (_userParameters == null || _userParameters.size() < index)
                return ret;

            CallableStatement cstatement = null;

            try {
                cstatement = (CallableStatement)_statement;
            } catch (Exception e) {
                triggerExceptionThrown (e, "getParameter");
                return ret;
            }

            ParameterInfo param = (ParameterInfo) _userParameters.elementAt (index - 1);
            if (param != null && param.isOutValue) {
                try {
                    // Each out value is read from the statement once and cached, because wasNull
                    // applies only to the value read last.
                    if (!param.outFetched) {

                        // -- pre-fetch the value once and only once
                        DataValue d = createDataValue (param.outType);
                        switch (param.outType) {
                            case Types.VARCHAR:
                            case Types.CHAR:
                            case Types.LONGVARCHAR: {
                                String temp = cstatement.getString (index);
                                if (_encoder != null)
                                    temp = _encoder.ConvertBytesToChars (temp);
                                d.setString (temp);
                                break;
                            }
                            case Types.VARBINARY:
                            case Types.BINARY:
                            case Types.LONGVARBINARY: {
                                d.setBytes (cstatement.getBytes (index), false);
                                break;
                            }
                            case Types.INTEGER:
                                d.setInt (cstatement.getInt (index));
                                break;
                            case Types.BIT:
                                d.setBoolean (cstatement.getBoolean (index));
                                break;
                            case Types.TINYINT:
                                d.setByte (cstatement.getByte (index));
                                break;
                            case Types.SMALLINT:
                                d.setShort (cstatement.getShort (index));
                                break;
                            case Types.BIGINT:
                                d.setLong (cstatement.getLong (index));
                                break;
                            case Types.REAL:
                                d.setFloat (cstatement.getFloat (index));
                                break;
                            case Types.DOUBLE:
                            case Types.FLOAT:
                                d.setDouble (cstatement.getDouble (index));
                                break;
                            case Types.DECIMAL:
                            case Types.NUMERIC:
                                d.setBigDecimal (cstatement.getBigDecimal (index, param.outScale));
                                break;
                            case Types.DATE:
                                d.setDate (cstatement.getDate (index));
                                break;
                            case Types.TIME:
                                d.setTime (cstatement.getTime (index));
                                break;
                            case Types.TIMESTAMP:
                                d.setTimestamp (cstatement.getTimestamp (index));
                                break;
                            default:
                                d.setObject (cstatement.getObject (index));
                                break;
                        }

                        // wasNull must be called right after the get call; a null result overrides
                        // the value read.
                        param.outWasNull = cstatement.wasNull();
                        param.outFetched = true;

                        // -- set the value null if necessary
                        if (param.outWasNull) {
                            d.setNull (param.outType);
                        }

                        param.outValue = d;
                    }
                } catch (Exception e) {
                    triggerExceptionThrown (e, "getParameter");
                    return ret;
                }
                ret = param.outValue;
            }
        }

        return ret;
    }


    /**
     * This method is used to query whether the out parameter value was null.
     * The value is fetched first if this has not happened yet.
     *
     * @param index the ordered parameter index to check.
     * @return true if the parameter at the given index was null.
     */
    public boolean wasNullParameter (int index) {
        boolean ret = false;

        if (index < 1)
            return ret;

        if (_statement == null)
            getStatement();

        if (_statement != null && _statementType == CALLABLE_STATEMENT) {

            // -- Oracle Only -- move one parameter outward
            index = _oracleSPProcessing ? (index + _oracleCursorParms) : index;

            if (_userParameters == null || _userParameters.size() < index)
                return ret;

            ParameterInfo param = (ParameterInfo) _userParameters.elementAt (index - 1);
            if (param != null && param.isOutValue) {
                // -- pre-fetch the value once and only once
                if (!param.outFetched) {
                    // The index is shifted back before calling getParameter, which shifts it
                    // again.
                    index = _oracleSPProcessing ? (index - _oracleCursorParms) : index;
                    getParameter (index);
                }
                ret = param.outWasNull;
            }
        }

        return ret;
    }


    /**
     * This method sets a string parameter for a PreparedStatement or a CallableStatement.
     *
     * @param index the position number in the parameter list for this statement.
     * @param value the string value to set the parameter with.
     */
    public void setParameter (int index, String value) {
        DataValue d = createDataValue (Types.VARCHAR);
        if (d != null) {
            d.setString (value);
            setParameter (index, d, Types.VARCHAR);
        }
    }


    /**
     * This method sets an int parameter for a PreparedStatement or a CallableStatement.
     *
     * @param index the position number in the parameter list for this statement.
     * @param value the int value to set the parameter with.
     */
    public void setParameter (int index, int value) {
        DataValue d = createDataValue (Types.INTEGER);
        if (d != null) {
            d.setInt (value);
            setParameter (index, d, Types.INTEGER);
        }
    }


    /**
     * This method sets a double parameter for a PreparedStatement or a CallableStatement.
     *
     * @param index the position number in the parameter list for this statement.
     * @param value the double value to set the parameter with.
     */
    public void setParameter (int index, double value) {
        DataValue d = createDataValue (Types.DOUBLE);
        if (d != null) {
            d.setDouble (value);
            setParameter (index, d, Types.DOUBLE);
        }
    }


    /**
     * This method sets an object parameter for a PreparedStatement or a CallableStatement.
     * The type is taken from the data value created for the object.
     *
     * @param index the position number in the parameter list for this statement.
     * @param value the object value to set the parameter with.
     */
    public void setParameter (int index, Object value) {
        DataValue d = createDataValue();
        if (d != null) {
            d.setObject (value);
            setParameter (index, d, d.getType());
        }
    }


    /**
     * This method sets a parameter for a PreparedStatement or a CallableStatement
     * using the type of the given value.
     *
     * @param index the position number in the parameter list for this statement.
     * @param value the value to set the parameter with.
     */
    public void setParameter (int index, ConstantDataValue value) {
        setParameter (index, value, value != null ? value.getType() : 0);
    }


    /**
     * This method sets parameters for a PreparedStatement or a CallableStatement.
     *
     * @param index the position number in the parameter list for this statement.
     * @param newValue the value to set the parameter with.
     * @param valueType the type of the given value.
     */
    public void setParameter (int index, ConstantDataValue newValue, int valueType) {

        if (index < 1)
            return;

        if (_statement == null)
            getStatement();

        if (_statement == null)
            return;

        // -- plain statements have no parameters
        if (_statementType == GENERAL_STATEMENT)
            return;

        // -- Oracle Only -- move one parameter outward
        if (_oracleSPProcessing)
            index += _oracleCursorParms;

        PreparedStatement pstatement = null;

        try {
            pstatement = (PreparedStatement)_statement;
        } catch (Exception e) {
            triggerExceptionThrown (e, "setParameter");
            return;
        }

        try {
            // A null value, or type 0 when no type is known, is bound as SQL NULL of that type.
            if (newValue == null || newValue.isNull() || valueType == 0) {
                pstatement.setNull (index, valueType);
            } else {
                switch (valueType) {
                    case Types.BIT:
                        pstatement.setBoolean (index, newValue.getBoolean());
                        break;
                    case Types.TINYINT:
                        pstatement.setByte (index, newValue.getByte());
                        break;
                    case Types.SMALLINT:
                        pstatement.setShort (index, newValue.getShort());
                        break;
                    case Types.INTEGER:
                        pstatement.setInt (index, newValue.getInt());
                        break;
                    case Types.BIGINT:
                        pstatement.setLong (index, newValue.getLong());
                        break;
                    case Types.REAL:
                        pstatement.setFloat (index, newValue.getFloat());
                        break;
                    case Types.DOUBLE:
                    case Types.FLOAT:
                        pstatement.setDouble (index, newValue.getDouble());
                        break;
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                        pstatement.setBigDecimal (index, (BigDecimal) newValue.getBigDecimal());
                        break;
                    case Types.BINARY:
                    case Types.VARBINARY:
                    case Types.LONGVARBINARY:
                        pstatement.setBytes (index, newValue.getBytes());
                        break;
                    case Types.DATE:
                        pstatement.setDate (index, (Date) newValue.getDate());
                        break;
                    case Types.TIME:
                        pstatement.setTime (index, (Time) newValue.getTime());
                        break;
                    case Types.TIMESTAMP:
                        pstatement.setTimestamp (index, (Timestamp) newValue.getTimestamp());
                        break;
                    case Types.CHAR:
                    case Types.VARCHAR:
                    case Types.LONGVARCHAR: {
                        String temp = newValue.getString();
                        // The encoder converts strings before binding, and getParameter converts
                        // them back after reading.
                        if (_encoder != null)
                            temp = _encoder.ConvertCharsToBytes (temp);
                        pstatement.setString (index, temp);
                        break;
                    }
                    default:
                        pstatement.setObject (index, newValue.getObject());
                        break;
                }
            }
        } catch (Exception e) {
            triggerExceptionThrown (e, "setParameter");
            return;
        }

        // -- save the value and type information for retrieval later

        if (_userParameters == null)
            _userParameters = new Vector(20, 0);
        if (_userParameters.size() < index)
            _userParameters.setSize (index);
        ParameterInfo param = (ParameterInfo) _userParameters.elementAt (index - 1);
        if (param == null) {
            param = new ParameterInfo();
            _userParameters.setElementAt (param, index - 1);
        }

        param.isInValue = true;
        param.inValue = newValue;
        param.inType = valueType;
    }


    /**
     * This method gets the statement type that is currently loaded.
     *
     * @return the statement type for this class.
     */
    public int getStatementType() {
        return _statementType;
    }


    /**
     * This method sets the statement type used for the next statement that
     * is created. The current statement object is cleared.
     *
     * @param newStatementType  the new statement type to use
     */
    public void setStatementType (int newStatementType) {
        // This condition is always true, so setting a type always closes the query and drops the
        // statement, even when the type is unchanged.
        if (newStatementType != 0 || newStatementType != _statementType) {
            setStatementObject (null, true);
        }
        if (newStatementType != _statementType)
            _statementType = newStatementType;
    }


    /**
     * This method clears the statement object. The statement is optionally
     * closed and will be re-created again when demanded.
     *
     * @param closeStatement    true to close the statement
     */
    public void clearStatementObject (boolean closeStatement) {
        clearParameters();

        if (closeStatement && _statement != null) {
            try {
                _statement.close();
            } catch (Exception e) {
                triggerExceptionThrown (e, "clearStatementObject");
            }
        }
        _statement = null;
    }


    /**
     * This method gets the statement object that is associated
     * with this query, creating it if necessary.
     *
     * @return  the object for the statement to use
     */
    public Object getStatementObject() {
        return getStatement();
    }


    /**
     * This method sets the statement object. The statement type is taken
     * from the class of the given object.
     *
     * @param statementObject   the object instance to use for the statement
     * @param closeStatement If true, the current statement will be closed before assigning
     *        a new statement.
     */
    public void setStatementObject (Object statementObject, boolean closeStatement) {
        // Changing the statement needs a closed query; a closing handler that refuses stops the
        // change.
        if (isOpened()) {
            close();
            if (isOpened()) {
                triggerExceptionThrown (new DataSourceException("could not set statement object because close failed"), "setStatementObject");
                return;
            }
        }

        clearStatementObject (closeStatement);

        if (statementObject != null) {
            if (statementObject instanceof CallableStatement) {
                _statementType = CALLABLE_STATEMENT;
                _statement = (Statement)statementObject;
            } else if (statementObject instanceof PreparedStatement) {
                _statementType = PREPARED_STATEMENT;
                _statement = (Statement)statementObject;
            } else if (statementObject instanceof Statement) {
                _statementType = GENERAL_STATEMENT;
                _statement = (Statement)statementObject;
            } else {
                triggerExceptionThrown (new DataSourceException(">> invalid statement object -- check the package (java.sql vs. jdbc.sql)"), "setStatementObject");
            }
        }
    }


    /**
     * This method returns the original ResultSet object that
     * is created from the statement object.
     *
     * @return  the result set object
     */
    public Object getOriginalResultSetObject() {
        return _resultSet;
    }


    /**
     * This method returns the ExtendedResultSet object that is the primary cache.
     *
     * @return  the result set object
     */
    public Object getResultSetObject() {
        return _exResultSet;
    }


    /**
     * This method sets the resultSet object and opens the query on it.
     * Objects that are not a ResultSet are converted if a converter is available.
     *
     * @param resultSetObject   the object instance to use for the result set
     */
    public void setResultSetObject (Object resultSetObject) {
        if (isOpened()) {
            close();
            if (isOpened()) {
                triggerExceptionThrown (new DataSourceException("could not set result set because close failed"), "setResultSetObject");
                return;
            }
        }

        clearParameters();

        setStatementObject (null, true);
        if (resultSetObject instanceof ResultSet) {
            _resultSet = (ResultSet)resultSetObject;
            if (_resultSet != null)
                open (false);
        } else if (resultSetObject != null) {
            // -- handle the rest of possibilities
            _resultSet = (ResultSet) convertToResultSet (resultSetObject);
            if (_resultSet != null)
                open (false);
            else
                triggerExceptionThrown (new DataSourceException(">> invalid result set object -- check the package (java.sql vs. jdbc.sql)"), "setResultSetObject");
        }
    }


    /**
     * This method converts the given object into a ResultSet object. A converter
     * class is looked up from the class name of the given object and used if it
     * matches the JDBC package of this class.
     *
     * @param resultSetObject   the given object to convert to a resultset
     *
     * @return the converted object to a resultset
     */
    public Object convertToResultSet (Object resultSetObject) {

        ResultSet rs = null;

        if (resultSetObject != null) {

            // Converters are looked up by class name: a known name first, then the name with "."
            // turned into "_" under this package, then that same underscore name without a prefix.
            String key = resultSetObject.getClass().getName();
            ResultSetConverter converter = null;

            // -- we already know about one in this package

            if (key.equals("TabularResults.ResultSet")) {
                String name = "zalroto.powerj.db.java_sql.TabularResultSetConverter";
                try {
                    converter = (ResultSetConverter)Class.forName (name).newInstance();
                } catch (Throwable thr) {
                    // ignore the failure
                }
            }

            if (converter == null) {

                Class cls = null;

                // -- first, look in the zalroto.powerj.db package

                key = key.replace ('.', '_');
                String name = "zalroto.powerj.db." + key;

                try {
                    cls = Class.forName (name);
                } catch (Throwable thr) {
                    // ignore the failure
                }
                if (cls == null) {
                    try {
                        cls = Class.forName (key);
                    } catch (Throwable thr) {
                        // ignore the failure
                    }
                }
                if (cls != null) {
                    try {
                        converter = (ResultSetConverter)cls.newInstance();
                    } catch (Throwable thr) {
                        // ignore the failure
                    }
                }
            }

            if (converter != null) {

                // -- check to be sure that the converter package matches the current JDBC package

                if (converter.getJDBCPackageName().equals (getJDBCPackageName())) {
                    rs = (ResultSet) converter.convertToResultSet (resultSetObject);
                }
            }
        }
        return rs;
    }


    /**
     * This method calls cancel() on the statement
     */
    public void cancel() {
        try {
            if (_statement != null)
                _statement.cancel();
        } catch (Exception e) {
            triggerExceptionThrown (e, "cancel");
        }
    }


    /**
     * This method attaches the query to the transaction and names it.
     *
     * @param transaction   the transaction object.
     * @param name          the name of this query object.
     *
     * @return true if the query has a transaction
     */
    public boolean create (zalroto.powerj.db.Transaction transaction, String name) {
        setTransactionObject (transaction);
        setName (name);

        if (_transaction == null)
            return false;

        return true;
    }


    /**
     * This method creates a data value. The meta factory is used if there
     * is one, then the data value factory, otherwise an SQLValue is created.
     *
     * @return the DataValue object instance
     */
    public DataValue createDataValue() {

        // The meta factory comes first, then the value factory; a failing factory silently falls
        // back to SQLValue. The type is used only by the meta factory.
        if (_metaFactory != null)
            return _metaFactory.createDataValue();

        if (_dataValueFactory != null) {
            try {
                return (DataValue)_dataValueFactory.newInstance();
            } catch (Exception e) {
            }
        }

        return new SQLValue();
    }


    /**
     * This method creates a data value of a given type. The meta factory is used
     * if there is one, then the data value factory, otherwise an SQLValue is created.
     *
     * @param type      the SQL type to use
     *
     * @return the DataValue object instance
     */
    public DataValue createDataValue (int type) {

        if (_metaFactory != null)
            return _metaFactory.createDataValue (type);

        if (_dataValueFactory != null) {
            try {
                return (DataValue)_dataValueFactory.newInstance();
            } catch (Exception e) {
            }
        }

        return new SQLValue();
    }


    /**
     * This method creates a null data value of a given type.
     *
     * @param type      the SQL type to use
     *
     * @return the null value
     */
    public ConstantDataValue createNullDataValue (int type) {
        if (_metaFactory != null)
            return _metaFactory.createNullDataValue (type);

        if (_dataValueFactory != null) {
            try {
                DataValue d = (DataValue)_dataValueFactory.newInstance();
                d.setNull (type);
                return d;
            } catch (Exception e) {
            }
        }

        return ConstantSQLValue.getNullValue (type);
    }


    /**
     * This method closes the query but leaves the statement open.
     */
    public void close (boolean option) {

        // The closing handler may refuse; a pending edit is cancelled in either case, and a
        // refusal keeps the query open.
        if (isOpened()) {
            // -- create an event and allow handling
            QueryEvent queryEvent = QueryEvent.allocate (this);
            queryEvent.setSQL (getSQL());
            queryEvent.setQueryObject (this);
            handleQueryClosing (queryEvent);
            boolean okToProceed = queryEvent.isOKToProceed();
            QueryEvent.deallocate (queryEvent);

            if (getEditMode() != 0)
                cancelAddOrEdit();

            if (!okToProceed)
                return;
        }

        try {
            if (isOpened() == true) {
                // A connection that batchUpdate opened for the update query is closed together
                // with the query.
                if (_updateQuery != null && _disconnectUpdateQuery) {
                    zalroto.powerj.db.Transaction t = _updateQuery.getTransactionObject();
                    if (t != null && t.isConnected())
                        t.disconnect();
                }
                _disconnectUpdateQuery = false;

                if (_filteredRows != null)
                    _filteredRows.clear(this);

                if (_updatedRows != null)
                    _updatedRows.clear(this);

                if (_parameterList != null)
                    _parameterList.removeAllElements();

                if (_deletedRows != null)
                    _deletedRows.clear(this);

                if (_exResultSet != null) {
                    _exResultSet.close();
                    _exResultSet.setProxy (null);
                    _exResultSet.setResultSetObject (null);
                    _exResultSet.setName (null);
                }
                if (_originalResultSet != null) {
                    _originalResultSet.close();
                    _originalResultSet.setProxy (null);
                    _originalResultSet.setResultSetObject (null);
                    _originalResultSet.setName (null);
                }
            }
        } catch (SQLException e) {
            triggerExceptionThrown (e, "close");
        } finally {
            // The finally block resets every field, so the query is left closed even when closing
            // a cache throws.
            _isOpened = false;
            _resultSet = null;
            _exResultSet = null;
            _originalResultSet = null;
            _deletedRows = null;
            _updatedRows = null;
            _filteredRows = null;
            _metaData = null;
            _lastSQL = null;
            _updateCount = -1;
            _tableList = null;
            _parameterList = null;
            _userParameters = null;
            _recalcForUpdate = true;
            _exceptionChain = null;
            _oracleCursorParms = 0;
            _sqlResults.removeAllElements();
            _autoIncrementChanges = null;
            setBatchUpdateCount (0);

            // -- create an event and allow handling
            QueryEvent closedEvent = QueryEvent.allocate (this);
            closedEvent.setSQL (getSQL());
            closedEvent.setQueryObject (this);
            handleQueryClosed (closedEvent);
            QueryEvent.deallocate (closedEvent);
        }
    }


    /**
     * This method destroys the query. Unless the statement is kept, the rows are
     * detached and the statement object is cleared. Then the state is reset.
     *
     * @param keepStatement     false to detach the rows and clear the statement object
     * @param removeListeners   true to remove all listeners from this object
     */
    public void destroy (boolean keepStatement, boolean removeListeners) {
        if (_transaction != null) {
        }

        if (!keepStatement) {
            detach (true);
            setStatementObject (null, false);
        }

        resetState (removeListeners);
    }


    /**
     * This method detaches the rows of the read only and primary caches.
     *
     * @param detachRows    passed on to the caches
     * @return the result of detaching the primary cache
     */
    public boolean detach (boolean detachRows) {

        boolean ret = false;

        if (_originalResultSet != null)
            _originalResultSet.detach (detachRows);

        if (_exResultSet != null)
            ret = _exResultSet.detach (detachRows);

        return ret;
    }


    /**
     * This method handles transaction notifications. On connecting, the
     * properties are adjusted to the driver type; on disconnecting, the
     * rows are detached and the statement is closed.
     *
     * @param id        the identifier of the notification
     * @param data      the data specific to the notification, may be <code>null</code>
     */
    public void handleTransactionNotification (int id, Object data) {
        switch (id) {

            case 0:

                // -- assign the appropriate properties to specific drivers
                if (_adjustProperties) {
                    // Driver type 2 uses statement returns mode 0 for batch and autoincrement
                    // statements; driver type 3 uses mode 1 and Oracle procedure handling.
                    int type = _transaction.getDriverType();

                    if (type == 2) {
                        setBatchUpdateStatementReturnType (0);
                        setAutoIncrementStatementReturnType (0);
                    } else if (type == 3) {
                        setBatchUpdateStatementReturnType (1);
                        setAutoIncrementStatementReturnType (1);
                        setOracleSPProcessing (true);
                    }
                }
                break;

            // On disconnect the rows are kept in memory and the statement, tied to the old
            // connection, is closed.
            case 1:
                if (isOpened() == true)
                    detach (true);
                clearStatementObject (true);
                break;
        }
    }


    /**
     * This method gets the edit mode of the primary cache.
     *
     * @return the current edit mode, 0 if there is no primary cache.
     */
    public int getEditMode() {
        int ret = 0;
        if (_exResultSet != null)
            ret = _exResultSet.getEditMode();
        return ret;
    }


    /**
     * This method puts the primary cache into edit mode.
     *
     * @return  true if we moved to edit mode
     */
    public boolean edit() {
        boolean ret = false;
        if (_exResultSet != null)
            ret = _exResultSet.edit();
        return ret;
    }


    /**
     * This method puts the primary cache into add mode.
     *
     * @param  setFocus     passed on to the primary cache
     * @return  true if we moved to add mode
     */
    public boolean add (boolean setFocus) {
        boolean ret = false;
        if (_exResultSet != null)
            ret = _exResultSet.add (setFocus);
        return ret;
    }


    /**
     * This method will cancel any activity related to edit or add
     */
    public void cancelAddOrEdit() {
        if (_exResultSet != null)
            _exResultSet.cancelAddOrEdit();
    }


    /**
     * This method deletes the current row, using the deleted and updated row caches.
     *
     * @return  true if a row was deleted.
     */
    public synchronized boolean delete() throws Exception {

        // Deleting may also remove the row from the update cache, so both caches are passed.
        if (_exResultSet != null)
            return _exResultSet.delete (_deletedRows, _updatedRows);

        return false;
    }


    /**
     * This method updates the current row, using the updated row cache.
     *
     * @return true if the update was successful
     */
    public synchronized boolean update() throws Exception {

        boolean ret = false;

        if (_exResultSet != null)
            ret = _exResultSet.update (_updatedRows);

        return ret;
    }


    /**
     * This method returns the rows of the read only cache.
     *
     * @return  an enumeration of the rows, or null.
     */
    public Enumeration getReadOnlyBuffer() {
        if (_originalResultSet != null)
            return _originalResultSet.getDataRows();
        return null;
    }


    /**
     * This method returns the rows of the filter cache.
     *
     * @return  an enumeration of the rows, or null.
     */
    public Enumeration getFilterBuffer() {
        if (_filteredRows != null)
            return _filteredRows.getDataRows();
        return null;
    }


    /**
     * This method returns the rows of the updated row cache.
     *
     * @return  an enumeration of the rows, or null.
     */
    public Enumeration getUpdatedRows() {
        if (_updatedRows != null)
            return _updatedRows.getDataRows();
        return null;
    }


    /**
     * This method returns the rows of the deleted row cache.
     *
     * @return  an enumeration of the rows, or null.
     */
    public Enumeration getDeletedRows() {
        if (_deletedRows != null)
            return _deletedRows.getDataRows();
        return null;
    }


    /**
     * This method returns the cache containing deleted rows.
     *
     * @return the cache for deleted rows.
     */
    public DataRowCache getDeleteRowCache() {
        return _deletedRows;
    }


    /**
     * This method returns the cache containing filtered rows.
     *
     * @return the cache for filtered rows.
     */
    public DataRowCache getFilterRowCache() {
        return _filteredRows;
    }


    /**
     * This method returns the primary cache.
     *
     * @return the cache for the primary row buffer
     */
    public DataRowCache getPrimaryRowCache() {
        return _exResultSet;
    }


    /**
     * This method returns the read only cache holding the original rows.
     *
     * @return the cache for the read only row buffer
     */
    public DataRowCache getReadOnlyRowCache() {
        return _originalResultSet;
    }


    /**
     * This method returns the cache containing updated and added rows.
     *
     * @return the cache for the updated row buffer
     */
    public DataRowCache getUpdateRowCache() {
        return _updatedRows;
    }


    /**
     * This method returns true if an update is pending. In update mode 0 this
     * depends on the edit mode, otherwise on the deleted and updated row caches.
     */

    public boolean isUpdatePending() {

        boolean ret = false;

        if (isOpened() == true) {

            // In update mode 0 only an active edit is pending; in other modes the pending rows are
            // those in the delete and update caches.
            if (getUpdateMode() == 0) {
                if (getEditMode() != 0)
                    ret = true;
            } else {
                if (_deletedRows != null && _deletedRows.getDataRowCount() != 0)
                    ret = true;
                else if (_updatedRows != null && _updatedRows.getDataRowCount() != 0)
                    ret = true;
            }
        }

        return ret;

    }


    /**
     * This method returns the query object that is used for updates.
     *
     * @return  the query to be used for updates
     */
    public zalroto.powerj.db.Query getUpdateQueryObject() { return _updateQuery; }


    /**
     * This method sets the query object to be used for
     * all update based actions.
     *
     * @param query     the query to be used for updates
     */
    public void setUpdateQueryObject (zalroto.powerj.db.Query query) {
        // A query may not use itself for updates, since batchUpdate would then run its statements
        // on the query being updated.
        if (query == null)
            _updateQuery = null;
        else if (query == this)
            _updateQuery = null;        // -- prevent assignment of self
        else
            _updateQuery = query;
        _destroyUpdateQuery = false;
    }


    /**
     * This method converts the given parameter to the requested column type.
     * A null value becomes a null data value of the type. If the conversion
     * fails, a data value holding the original object is returned.
     *
     * @param val   the value to convert
     * @param type  the new column type
     * @param scale the new column scale
     * @param parameterIndex    the index of the parameter
     * @return the converted parameter
     */
    protected ConstantDataValue convertParameter (ConstantDataValue val, int type, int scale, int parameterIndex) {

        // A null value becomes a null of the target type, so the later calls on val cannot fail.
        if (val == null) {
            val = createNullDataValue (type);
        }

        if (val.getType() != type) {
            ConstantDataValue val2 = null;
            // The value's own conversion is tried first, then the general conversion; a result of
            // the wrong type counts as failure.
            if (val instanceof ConstantSQLValue)
                val2 = ((ConstantSQLValue)val).convertTo (type, scale);
            if (val2 == null) {
                try {
                    val2 = ConstantSQLValue.convert (val, type, scale);
                } catch (Exception e) {

                }
            }
            // When both conversions fail, a data value holding the original object is returned so
            // the driver can still try to bind it.
            if (val2 == null || val2.getType() != type) {
                DataValue tempval = createDataValue();
                tempval.setObject (val.getObjectNoThrow());
                val = tempval;
            } else {
                val = val2;
            }
        }

        return val;
    }



    /**
     * This method doubles apostrophes within a string literal.
     *
     * @param s         the string to convert
     * @return the converted literal
     */
    private String doubleApostrophes (String s) {

        // Each apostrophe is written twice, so a string of n characters grows by one character per
        // apostrophe; for example a'b becomes a''b.
        int i = 0;
        int c;
        char ch;

        c = s.length();
        StringBuffer _buf = new StringBuffer (c + 10);

        while (i < c) {
            if ((ch = s.charAt (i)) == '\'')
                _buf.append (ch); // ... and then add the same character again
            _buf.append (ch);
            ++i;
        }

        return _buf.toString();
    }


    /**
     * This method appends the given value to the SQL text. When binding, a "?"
     * is appended and the converted value is added to the parameter vector;
     * otherwise the value is written as a literal.
     *
     * @param bindParameters    true means to bind parameters and false means to place literals into the SQL statement
     * @param str               the SQL text to append to
     * @param type              the type of the SQL value to place at this position
     * @param scale             the scale of the value
     * @param val               the value to access
     * @param paramVector       the parameter vector to save the value into
     * @param index             the index of the parameter
     */
    protected void addParameter (boolean bindParameters, StringBuffer str, int type, int scale, ConstantDataValue val, Vector paramVector, int index) {
        // When binding, the text gets only a placeholder and the converted value is added to the
        // parameter vector, so the vector order must follow the order of the placeholders in the
        // text.
        if (bindParameters) {

            // -- put a ? in the place for the value

            str.append ('?');

            paramVector.addElement (convertParameter (val, type, scale, index));
            return;
        }

        // A value is converted to the column type before it is written, so that its string form
        // fits the column.
        if (val != null)
            val = convertParameter (val, type, scale, index);

        if (val == null || val.isNull()) {
            str.append ("NULL");
            return;
        }

        String s = val.getStringNoThrow();

        // Converted numeric values are written without quotes, and values that did not convert are
        // quoted like strings; date and time types use the JDBC escape form,
        // for example {d '2000-01-31'}, when escape processing is on.
        switch (type) {

            case Types.BIT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                if (val.getType() != type) {
                    if (s.indexOf ('\'') >= 0)
                        s = doubleApostrophes (s);
                    str.append ('\'').append (s).append ('\'');
                } else
                    str.append (s);
                break;

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                if (getEscapeProcessing()) {
                    // -- JDBC escape syntax
                    str.append ('{');
                    if (type == Types.DATE)
                        str.append ('d');
                    else if (type == Types.TIME)
                        str.append ('t');
                    else
                        str.append ("ts");
                    str.append (" '").append (s).append ("'}");
                    break;
                }
                str.append ('\'').append (s).append ('\'');
                break;

            default:
                // Other types are quoted, and each apostrophe is doubled so that a value such as
                // O'Neil becomes 'O''Neil' and cannot end the literal early.
                if (s.indexOf ('\'') >= 0)
                    s = doubleApostrophes (s);
                str.append ('\'').append (s).append ('\'');
                break;
        }
    }


    /**
     * This method executes an update SQL statement through the given query.
     *
     * @return true if the statement succeeded.
     */
    public boolean executeSQLToUpdate (String sql, zalroto.powerj.db.Query query, Vector params, String callerName) {

        QueryEvent uEvent = QueryEvent.allocate (this);
        uEvent.setQueryObject (query);
        uEvent.setSQL (sql);
        uEvent.setParameterList (params);
        uEvent.setUpdateHandled (false);
        boolean ret = executeSQLToUpdate (uEvent, callerName);
        QueryEvent.deallocate (uEvent);
        return ret;
    }


    /**
     * This method saves the event of an executed statement. After a successful
     * insert into a table with an autoincrement column, the autoincrement
     * statement is executed and its result sets are added to the results.
     *
     * @param queryEvent    the event of the executed statement
     * @param callerName    the name of the caller
     */
     protected void saveSQLResults (QueryEvent queryEvent, String callerName) {

        // Autoincrement values are fetched only after a successful insert whose own results hold
        // no result set; the statement's results are then extended with those of the autoincrement
        // statement.
        TableInfo info = queryEvent.getTableInfo();
        StatementResults results = queryEvent.getStatementResults();

        if (info != null && results != null && _autoIncrementProcessing == true) {

            if (_autoIncrementStatement.length() > 0 && queryEvent.getOperation() == 3) {
                if (results.succeeded()) {

                    if (results.numResultSets() == 0) {

                        int colCount = getColumnCount();

                        // -- do we have an autoincrement column of this table?
                        for (int i = 1; i <= colCount; ++i) {
                            DataColumn mdat = getColumn (i);
                            if (mdat != null && mdat.isAutoIncrement()) {
                                // Only an autoincrement column of the inserted table counts; the
                                // loop stops after the first such column because one statement
                                // fetches its value.
                                if (mdat.getTableName().equals (info.tableName)) {

                                    // -- obtain the auto increment column value by dispatching a new query
                                    zalroto.powerj.db.Query query2 = queryEvent.getQueryObject();

                                    query2.setStatementReturns (getAutoIncrementStatementReturnType());
                                    query2.setSQL (_autoIncrementStatement);

                                    StatementResults results2 = query2.execute();
                                    // The helper query is closed before its results are copied,
                                    // which is why the result sets are taken from results2 and not
                                    // from the query.
                                    query2.close();

                                    if (results2.succeeded() && results2.numResultSets() > 0) {
                                        for (int j = 0; j < results2.numResultSets(); ++j)
                                            results.add (results2.getResultSet (j));
                                    }

                                    // The results are cleared with false, so the result sets moved
                                    // into results stay usable.
                                    results2.clear (false);

                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // -- save this statement for processSQLResults()
        _sqlResults.addElement (queryEvent);
    }


     /**
     * This method executes the SQL statement of the given event through the
     * query object of the event, binding the event's parameters.
     *
     * @param queryEvent    event that describes a SQL statement to execute.
     * @param callerName    the name of the caller, used for exceptions
     *
     * @return true if the statement succeeded.
     */
    public boolean executeSQLToUpdate (QueryEvent queryEvent, String callerName) {

        if (callerName == null)
            callerName = "executeSQLToUpdate";

        String sql = queryEvent.getSQL();
        Vector params = queryEvent.getParameterList();
        zalroto.powerj.db.Query query = queryEvent.getQueryObject();
        boolean ok = false;

        if (sql != null && query != null) {

            // -- listen to exceptions of the query
            query.addExceptionListener (this);

            query.setStringEncoder (getStringEncoder());
            query.setSQL (sql);

            if (params != null && params.size() > 0) {

                // Parameters need a prepared statement, so a plain statement type is switched to
                // prepared; otherwise the old parameters are cleared so none of them carry over.
                if (query.getStatementType() == GENERAL_STATEMENT) {
                    query.setStatementType (PREPARED_STATEMENT);
                } else {
                    query.clearParameters();
                }

                // Parameters are numbered from 1 in vector order, matching the order of the "?"
                // placeholders built by addParameter.
                for (int i = 0; i < params.size(); ++i) {
                    try {
                        query.setParameter (i + 1, (ConstantDataValue) params.elementAt (i));
                    } catch (Exception e) {
                        triggerExceptionThrown (e, callerName);
                    }
                }
            }

            query.setStatementReturns (getBatchUpdateStatementReturnType());

            // -- open the query to execute the statement
            StatementResults results = query.execute();
            ok = results.succeeded();

            // -- sum up the number of rows affected
            int updateCount = results.getLastUpdateCount();
            // Only positive update counts are added, since -1 means no count is available.
            if (updateCount > 0)
                setBatchUpdateCount (getBatchUpdateCount() + updateCount);

            // When update counts are checked, exactly one affected row is required; 0 rows or
            // several rows both count as failure.
            if (_checkUpdateCount)
                if (updateCount < 1)
                    ok = false;
                else if (updateCount > 1)
                    ok = false;

            // The helper query is closed and stops being listened to before the results are
            // stored, so later exceptions from it are no longer reported here.
            query.close();
            query.removeExceptionListener (this);

            queryEvent.setStatementResults (results);
        }

        return ok;
    }


    /**
     * This method executes the update using the given information, after
     * listeners have been notified.
     *
     * @param sql       the SQL statement to execute
     * @param info      the update query object to use
     * @param params    the parameters to use
     * @param prefix    the caller name
     *
     * @return true if the update was successful
     */
    protected boolean executeUpdate (String sql, zalroto.powerj.db.Query info, Vector params, String prefix, TableInfo tableInfo, DataRow dataRow, int operation) {

        QueryEvent queryEvent = QueryEvent.allocate (this);
        queryEvent.setQueryObject (info);
        queryEvent.setSQL (sql);
        queryEvent.setParameterList (params);
        queryEvent.setUpdateHandled (false);
        queryEvent.setTableInfo (tableInfo);
        queryEvent.setDataRow (dataRow);
        queryEvent.setOperation (operation);
        // Listeners may cancel the statement, change its SQL or query object, or carry it out
        // themselves by marking it handled.
        handleQueryUpdatingDatabase (queryEvent);

        boolean ok = queryEvent.isOKToProceed();
        sql = queryEvent.getSQL();
        info = queryEvent.getQueryObject();
        boolean autoUpdateProcessed = queryEvent.getUpdateHandled();

        // A statement that was not handled by a listener needs a query object to run on; without
        // one it fails.
        if (ok && sql != null) {
            if (autoUpdateProcessed == false && info != null)
                ok = executeSQLToUpdate (queryEvent, prefix);
            else if (autoUpdateProcessed == false && info == null)
                ok = false;
        } else {
            ok = false;
        }

        // The outcome is stored in the event because processSQLResults skips events that did not
        // succeed.
        queryEvent.setOKToProceed (ok);
        saveSQLResults (queryEvent, "executeUpdate");
        return ok;
    }



    /**
     * This method is called by other objects after an exception event
     * has been thrown.
     *
     * @param e     the exception event from another object
     */
    public void exceptionThrown (ExceptionEvent e) {

        // The flag records that a helper query failed; events from another source are passed on so
        // listeners of this query see them.
        _auxiliaryExceptionThrown = true;

        // -- we trigger the event ourselves

        if (e.getSource() != this)
            triggerExceptionThrown (e.getException(), "exceptionThrown");
    }


    /**
     * This method generates and executes a delete statement for a row,
     * using the primary key columns of the table.
     *
     * @param buffer the row to delete.
     *
     * @return true if the statement succeeded or nothing had to be done.
     */
    protected boolean deleteRow (zalroto.powerj.db.Query query, TableInfo info, DataRow buffer) throws Exception {

        // Row state bit 4 makes a row skipped, and skipping counts as success so the batch goes
        // on.
        if ((buffer.rowState & 4) != 0)
            return true;

        // -- use the source row if there is one
        if (buffer.masterRow != null)
            buffer = buffer.masterRow;

        StringBuffer use = new StringBuffer (100);
        int i;
        // The returned update type is not used; DELETE statements always match on the primary key
        // columns only.
        getUpdateType();
        boolean bindParameters = getBindUpdates();
        DataColumn dc;
        ConstantDataValue val;

        i = 0;

        _parameterList.removeAllElements();

        use.append ("DELETE FROM ").append (info.tableName);

        // The column index list is filled from the front and ends at the first zero entry; indexes
        // are 1 based, so column - 1 is the position in the row values.
        for (int w = 0; w < info.columnIndices.length; ++w) {

            // -- map the index into the sql table column set

            int column = info.columnIndices[w];
            if (column == 0)
                break;

            // -- always use the key columns
            if (info.primaries[w] == false)
                continue;

            dc = getColumn (column);
            if (dc == null)
                continue;

            // The counter i also serves as the parameter number passed to addParameter, so the
            // first key column is parameter 1.
            if (++i == 1)
                use.append (" WHERE ");
            else
                use.append (" AND ");

            use.append (dc.getSQLColumnName())
                .append (" = ");

            val = buffer.columnValues [column - 1];

            addParameter (bindParameters, use, dc.getColumnType(), dc.getScale(), val, _parameterList, i);
        }

        // Without a key column there is no WHERE clause and the statement would delete the whole
        // table, so nothing is executed and success is reported.
        if (i == 0)
            return true;

        // Operation 2 marks a delete for the query event listeners and for saveSQLResults.
        boolean ok = executeUpdate (use.toString(), query, _parameterList, "deleteRow", info, buffer, 2);

        return ok;
    }



    /**
     * This method generates and executes an update statement for a row.
     * A changed key column leads to a delete and an insert when the update
     * type setting asks for it.
     *
     * @param buffer the changed row; its master row holds the original values.
     *
     * @return true if the statement succeeded or nothing had to be done.
     */
    protected boolean updateRow (zalroto.powerj.db.Query query, TableInfo info, DataRow buffer) throws Exception {

        ConstantDataValue val;

        if ((buffer.rowState & 4) != 0)
            return true;

        // -- the original values of the row
        DataRow master = buffer.masterRow;
        // Without a source row the original values for the WHERE clause are unknown, so the update
        // fails.
        if (master == null)
            return false;

        // -- we first check to see if there really was something changed

        int c = 0;
        int w;

        // Column state bit 4 marks a changed column; a row with no changed column of this table
        // needs no statement.
        for (w = 0; w < info.columnIndices.length; ++w) {

            int column = info.columnIndices[w];
            if (column == 0)
                break;

            if ((buffer.columnStates [column - 1] & 4) != 0) {
                c = 1;
                break;
            }
        }

        if (c == 0)
            return true;

        // -- a changed key maps to a DELETE + INSERT statement pair

        if (getUpdateType() == USE_DELETE_AND_INSERT) {
            for (w = 0; w < info.columnIndices.length && info.columnIndices[w] != 0; ++w) {
                if (info.primaries[w] && (buffer.columnStates [info.columnIndices[w] - 1] & 4) != 0) {
                    if (deleteRow (query, info, master) && addRow (query, info, buffer))
                        return true;
                    return false;
                }
            }
        }

        StringBuffer use = new StringBuffer (100);
        StringBuffer where = new StringBuffer (100);

        boolean ok = false;
        int countWrite = 0;
        int countWhere = 0;
        int keyUpdate = getKeyUpdate();
        boolean bindParameters = getBindUpdates();
        DataColumn dc;

        _parameterList.removeAllElements();

        use.append ("UPDATE ").append (info.tableName);

        for (w = 0; w < info.columnIndices.length; ++w) {

            int column = info.columnIndices[w];
            if (column == 0)
                break;

            dc = getColumn(column);
            if (dc == null)
                continue;

            // -- changed, writable and not autoincrement columns are written
            boolean writeColumn = (buffer.columnStates [column - 1] & 4) != 0;
            // Only columns that changed, are marked for writing and are not autoincrement go into
            // the SET list.
            writeColumn = writeColumn && dc.markedForWriting() && !dc.isAutoIncrement();

            if (writeColumn) {
                if (++countWrite == 1)
                    use.append (" SET ");
                else
                    use.append (", ");

                use.append (dc.getSQLColumnName())
                    .append (" = ");

                val = buffer.columnValues [column - 1];

                addParameter (bindParameters, use, dc.getColumnType(), dc.getScale(), val, _parameterList, countWrite);
            }
        }

        // If nothing writable changed, no statement is sent and success is reported.
        if (countWrite == 0) {
            return true;
        }


        // -- build the where clause from the original values

        for (w = 0; w < info.columnIndices.length; ++w) {

            int column = info.columnIndices[w];
            if (column == 0)
                break;

            dc = getColumn(column);
            if (dc == null)
                continue;

            ok = false;

            boolean updated = (buffer.columnStates [column - 1] & 4) != 0;

            // Key update 0 matches on key columns, 1 also on searchable columns, 2 also on the
            // changed columns; any other value adds no WHERE column.
            switch (keyUpdate) {

                case 0:
                    ok = info.primaries [w];
                    break;

                case 1:
                    ok = info.primaries [w] || dc.isSearchable();
                    break;

                case 2:
                    ok = info.primaries [w] || updated;
                    break;

            }

            if (ok) {

                if (++countWhere == 1)
                    where.append (" WHERE ");
                else
                    where.append (" AND ");

                // WHERE values come from the source row so the statement finds the row as it was
                // read from the database.
                val = master.columnValues [column - 1];

                // A null original value is written as IS NULL, because a comparison with NULL is
                // never true in SQL.
                if (val == null || val.isNull()) {
                    where.append (dc.getSQLColumnName())
                         .append (" IS NULL");
                } else {
                    where.append (dc.getSQLColumnName())
                         .append (" = ");

                    // The parameter number follows the SET parameters; for example 2 written
                    // columns and the first WHERE column give number 3.
                    addParameter (bindParameters, where, dc.getColumnType(), dc.getScale(), val, _parameterList, countWrite + countWhere);
                }
            }
        }

        use.append (where.toString());

        // -- without a where clause the entire table would be updated

        if (countWhere == 0)
            return true;

        boolean ret = executeUpdate (use.toString(), query, _parameterList, "updateRow", info, buffer, 1);

        return ret;
    }


    /**
     * This method generates and executes an insert statement for a row.
     *
     * @param buffer the row to insert.
     *
     * @return true if the statement succeeded or nothing had to be done.
     */
    protected boolean addRow (zalroto.powerj.db.Query query, TableInfo info, DataRow buffer) throws Exception {

        if ((buffer.rowState & 4) != 0)
            return true;

        StringBuffer use = new StringBuffer (100);
        StringBuffer colAndParam = new StringBuffer (100);
        StringBuffer values = new StringBuffer (100);
        int i;
        boolean bindParameters = getBindUpdates();
        DataColumn dc;
        ConstantDataValue val;

        i = 0;

        _parameterList.removeAllElements();

        use.append ("INSERT INTO ").append (info.tableName);

        for (int w = 0; w < info.columnIndices.length; ++w) {

            int column = info.columnIndices[w];
            if (column == 0)
                break;

            dc = getColumn (column);
            if (dc == null)
                continue;

            // -- autoincrement columns are off limits here
            if (dc.markedForWriting() == false || dc.isAutoIncrement()) {
                continue;
            }

            if (++i > 1) {
                colAndParam.append (", ");
                values.append (", ");
            }

            colAndParam.append (dc.getSQLColumnName());

            val = buffer.columnValues [column - 1];

            addParameter (bindParameters, values, dc.getColumnType(), dc.getScale(), val, _parameterList, i);
        }

        // With no writable column there is nothing to insert and success is reported.
        if (i == 0)
            return true;

        use.append (" ( ")
            .append (colAndParam.toString())
            .append (" ) ");

        // The VALUES prefix is added at the end because the value list is built alongside the
        // column list; for example columns a, b give "INSERT INTO t ( a, b ) VALUES ( ?, ? )".
        values.insert (0, "VALUES ( ");
        values.append (" )");

        use.append (values.toString());

        // Operation 3 marks an insert; saveSQLResults uses it to fetch autoincrement values.
        boolean ret = executeUpdate (use.toString(), query, _parameterList, "addRow", info, buffer, 3);

        return ret;
    }



    /**
     * This method refills the primary cache from the read only cache and
     * moves back to the row that was current, or to the first row.
     *
     * @param rebuild   true to also clear the deleted and updated row caches
     *
     * @return true if the primary cache was refilled.
     */
    protected synchronized boolean reinitializePrimaryBuffer (boolean rebuild) {

        // The current row is remembered as its source row before the primary cache is rebuilt,
        // because the rebuilt cache holds the read only rows and a changed copy would no longer be
        // found in it.
        int row = _exResultSet.getRow();
        DataRow focus = _exResultSet.getDataRow (row - 1);

        if (focus != null && focus.masterRow != null)
            focus = focus.masterRow;

        // Detaching without detaching rows keeps the row objects alive so that the focus row can
        // still be compared by identity after the refill.
        _exResultSet.detach (false);
        _exResultSet.sendDataClose();

        try {
            // The read only cache is rewound first so that the primary cache is refilled from its
            // first row rather than from wherever its cursor was left.
            _originalResultSet.before();
        } catch (Exception e) {
            triggerExceptionThrown (e, "reinitializePrimaryBuffer");
        }

        try {
            _exResultSet.setResultSetObject (_originalResultSet);
        } catch (Exception e) {
            triggerExceptionThrown (e, "reinitializePrimaryBuffer");
            return false;
        }

        // Only a full rebuild drops the pending deletes and updates; the filter cache is always
        // cleared because the refill brings every row back into the primary cache.
        if (rebuild) {
            if (_deletedRows != null)
                _deletedRows.clear (null);

            if (_updatedRows != null)
                _updatedRows.clear (null);

            setBatchUpdateCount (0);
        }

        if (_filteredRows != null)
            _filteredRows.clear (null);

        boolean inner = false;

        // -- look for the row that was current
        if (focus != null) {
            // Row events are suppressed while scanning so that listeners see only the final
            // position; the loop ends when the cursor falls off either end or the focus row is
            // found.
            do {
                int rowMask = _exResultSet.swapEventMask (false, false);
                try {
                    _exResultSet.next();
                } catch (Exception e) {
                    _exResultSet.triggerExceptionThrown (e, "moveNext");
                }
                _exResultSet.swapEventMask (rowMask);

                if (_exResultSet.isBefore() || _exResultSet.isAfter())
                    break;

                if (_exResultSet.getDataRowIndex (focus) >= 0) {
                    inner = true;
                    break;
                }

            } while (true);
        }


        // Moving by zero rows, with events restored, makes listeners see the found row as current;
        // without a match the cursor goes to the first row.
        if (inner) {
            int rowMask = _exResultSet.swapEventMask (true, true);
            try {
                _exResultSet.relative (0);
            } catch (Exception e) {
                _exResultSet.triggerExceptionThrown (e, "moveRelative");
            }
            _exResultSet.swapEventMask (rowMask);
        } else {
            int rowMask = _exResultSet.swapEventMask (true, true);
            try {
                _exResultSet.first();
            } catch (Exception e) {
                _exResultSet.triggerExceptionThrown (e, "moveFirst");
            }
            _exResultSet.swapEventMask (rowMask);
        }

        return true;
    }


    /**
     * This method returns the number of rows in the deleted row cache.
     */
    public int getDeletedRowCount() {
        int ret = 0;
        if (_deletedRows != null) {
            ret = _deletedRows.getDataRowCount();
        }
        return ret;
    }


    /**
     * This method returns the number of rows in the updated row cache.
     *
     * @return the number of updated or added rows
     */
    public int getModifiedRowCount() {
        int ret = 0;
        if (_updatedRows != null)
            ret = _updatedRows.getDataRowCount();
        return ret;
    }


    /**
     * This method returns the number of rows in the filter cache.
     */
    public int getFilteredRowCount() {
        int ret = 0;
        if (_filteredRows != null)
            ret = _filteredRows.getDataRowCount();
        return ret;
    }


    /**
     * This method cancels the pending updates and deletes by refilling the
     * primary cache from the read only cache.
     *
     * @return true if the changes were cancelled.
     */
    public synchronized boolean cancelBatchUpdate() {
        if (isOpened() == true && _exResultSet != null) {

            cancelAddOrEdit();

            // Refilling is needed only when deletes or updates are pending; otherwise cancelling
            // the edit is enough.
            if ((_deletedRows != null && _deletedRows.getDataRowCount() != 0)
            || (_updatedRows != null && _updatedRows.getDataRowCount() != 0))
            {
                if (reinitializePrimaryBuffer (true) == false)
                    return false;
            }

            return true;
        }
        return false;
    }


    /**
     * This method marks off rows or actually performs the statements necessary for
     * a batch update. Processed rows are flagged with ROW_UPDATED.
     *
     * @param performActions true if the statements should actually execute, false to only mark rows
     *
     * @return true if all rows were processed.
     */
    protected boolean markAndGenerateRows (boolean performActions) throws Exception {

        // A row counts as processed only when every table of the table list accepted its
        // statement; a processed row gets the ROW_UPDATED flag, which moveUpdatedRows later looks for.
        TableInfo info;
        DataRow buffer;
        boolean itemProcessed;
        int colsProcessed;

        boolean expectSuccess = true;
        info = null;

        int colCount = getColumnCount();

        // -- process all deleted rows

        if (_deletedRows.getDataRowCount() > 0) {
            Enumeration enumeration;

            enumeration = _deletedRows.getDataRows();

            while (enumeration.hasMoreElements()) {

                buffer = (DataRow) enumeration.nextElement();

                if (buffer == null)
                    continue;

                itemProcessed = true;

                colsProcessed = 0;
                // The table list has at most one entry per column, so colCount bounds the loop;
                // the first null entry marks the end of the defined tables.
                for (int i = 0; i < colCount; ++i) {

                    info = _tableList [i];

                    // -- check if this is the last defined table
                    if (info == null)
                        break;

                    if (performActions) {
                        if (deleteRow (_updateQuery, info, buffer) == true)
                            ++colsProcessed;
                        else {
                            itemProcessed = false;
                            expectSuccess = false;
                            break;
                        }
                    } else
                        ++colsProcessed;
                }

                // When statements are executed and no table was found for a row, nothing was
                // written, so the whole batch is counted as failed rather than flagging the row.
                if (expectSuccess && performActions && colsProcessed == 0)
                    expectSuccess = false;
                else if (itemProcessed)
                    buffer.rowState |= DataRow.ROW_UPDATED;

                // With stop at first error set, the first failing row aborts the loop and the
                // remaining rows keep their flags cleared.
                if (expectSuccess == false && _stopAtFirstError)
                    return false;
            }
        }


        // -- process all updated and added rows

        if (_updatedRows.getDataRowCount() > 0) {
            Enumeration enumeration;

            enumeration = _updatedRows.getDataRows();

            while (enumeration.hasMoreElements()) {

                buffer = (DataRow) enumeration.nextElement();

                if (buffer == null)
                    continue;

                itemProcessed = true;

                colsProcessed = 0;
                for (int i = 0; i < colCount; ++i) {

                    info = _tableList [i];

                    // -- check if this is the last defined table
                    if (info == null)
                        break;

                    // Row state bit 2 marks an added row, which needs an INSERT; other rows in the
                    // updated cache need an UPDATE.
                    if ((buffer.rowState & 2) != 0) {
                        if (performActions) {
                            if (addRow (_updateQuery, info, buffer) == true)
                               ++colsProcessed;
                            else {
                                itemProcessed = false;
                                expectSuccess = false;
                                break;
                            }
                        } else
                            ++colsProcessed;
                    } else {
                        if (performActions) {
                            if (updateRow (_updateQuery, info, buffer) == true)
                               ++colsProcessed;
                            else {
                                itemProcessed = false;
                                expectSuccess = false;
                                break;
                            }
                        } else
                            ++colsProcessed;
                    }
                }

                if (expectSuccess && performActions && colsProcessed == 0)
                    expectSuccess = false;
                else if (itemProcessed)
                    buffer.rowState |= DataRow.ROW_UPDATED;

                if (expectSuccess == false && _stopAtFirstError)
                    return false;
            }
        }

        return expectSuccess;
    }




    /**
     * This method moves the processed rows from the deleted and updated row
     * caches into the read only cache.
     */
    protected void moveUpdatedRows() {

        // Both caches are walked from the end so that removing the current row does not shift the
        // rows that are still to be visited.
        DataRow buffer;
        int i;

        // -- deleted rows are removed from the read only cache

        for (i = _deletedRows.getDataRowCount(); i-- > 0;) {

            buffer = _deletedRows.getDataRow (i);
            if (buffer == null)
                continue;

            // Only rows flagged ROW_UPDATED by markAndGenerateRows are moved; unflagged rows stay
            // pending for the next batch update.
            if ((buffer.rowState & DataRow.ROW_UPDATED) != 0) {

                _deletedRows.removeDataRow (buffer);

                if (_originalResultSet != null) {
                    // A deleted row may be a changed copy; its source row is the object held by
                    // the read only cache, so that is the one removed.
                    if (buffer.masterRow != null)
                        _originalResultSet.removeDataRow (buffer.masterRow);
                    else
                        _originalResultSet.removeDataRow (buffer);
                }
            }
        }

        // -- updated rows replace their source rows, added rows are added

        for (i = _updatedRows.getDataRowCount(); i-- > 0;) {

            buffer = _updatedRows.getDataRow (i);
            if (buffer == null)
                continue;

            if ((buffer.rowState & DataRow.ROW_UPDATED) != 0) {

                _updatedRows.removeDataRow (buffer);

                if (_originalResultSet != null) {
                    // An updated row replaces its source row in the read only cache; an added row
                    // has no source row and is appended.
                    if (buffer.masterRow != null)
                        _originalResultSet.replaceDataRow (buffer.masterRow, buffer);
                    else
                        _originalResultSet.addDataRow (buffer);
                }

                // Clearing 0x8003 removes the processed flag and the low state bits, and clearing
                // column bit 4 marks every column unchanged, so the row looks freshly read.
                buffer.rowState &= ~0x8003;
                buffer.masterRow = null;
                // The row now belongs to the read only cache and becomes its own original, which
                // is why its master row link is dropped.
                buffer.rowOwner = _originalResultSet;

                if (buffer.columnStates != null) {
                    for (int j = 0; j < buffer.columnStates.length; ++j) {
                        buffer.columnStates [j] &= ~4;
                    }
                }
            }
        }
    }


    /**
     * This method marks all pending rows as processed and moves them into
     * the read only cache.
     *
     * @return true on success
     */
    public synchronized boolean applyBatchUpdates() {

        boolean ok = false;

        try {
            // Rows are only marked, not written, so the pending changes become the read only
            // contents without any statement being executed.
            ok = markAndGenerateRows (false);
            moveUpdatedRows();
        } catch (Exception e) {
            triggerExceptionThrown (e, "applyBatchUpdates");
        }

        return ok;
    }


    /**
     * This method applies the batch updates and then copies the values of the
     * given result set into the source rows of the added rows of the changes.
     *
     * @param originalValues    the values to copy
     * @param updates           the batch update changes
     *
     * @return true unless applying the batch updates failed
     */
    public synchronized boolean applyBatchUpdates (Object originalValues, Object updates) {

        boolean ok = false;

        ok = applyBatchUpdates();
        if (ok == false)
            return ok;

        // Both arguments are turned into change sets; if either cannot be converted, no values are
        // copied and true is still returned.
        if (originalValues instanceof ResultSet == false)
            originalValues = convertToResultSet (originalValues);
        if (originalValues instanceof ResultSet) {
            if (originalValues instanceof BatchUpdateResultSet == false) {
                try {
                    originalValues = new BatchUpdateResultSet ((ResultSet)originalValues);
                } catch (Exception e) {
                    triggerExceptionThrown (e, "applyBatchUpdates");
                    originalValues = null;
                }
            }
        }

        if (updates instanceof ResultSet == false)
            updates = convertToResultSet (updates);
        if (updates instanceof ResultSet) {
            if (updates instanceof BatchUpdateResultSet == false) {
                try {
                    updates = new BatchUpdateResultSet ((ResultSet)updates);
                } catch (Exception e) {
                    triggerExceptionThrown (e, "applyBatchUpdates");
                    updates = null;
                }
            }
        }

        if (originalValues instanceof BatchUpdateResultSet && updates instanceof BatchUpdateResultSet) {

            BatchUpdateResultSet from = (BatchUpdateResultSet) originalValues;
            BatchUpdateResultSet to = (BatchUpdateResultSet) updates;
            int i, c;
            DataRow replace;

            c = getColumnCount();

            int firstRow = -1;
            int lastRow = -1;

            try {
                from.before();
            } catch (Exception e) {
                from.triggerExceptionThrown (e, "moveBefore");
            }
            try {
                to.before();
            } catch (Exception e) {
                to.triggerExceptionThrown (e, "moveBefore");
            }

            while (true) {

                try {
                    to.next();
                } catch (Exception e) {
                    to.triggerExceptionThrown (e, "moveNext");
                }

                if (to.isBefore() || to.isAfter())
                    break;

                // -- only added rows have values to copy
                if (to.getRowFlags() != 3)
                    continue;

                try {
                    from.next();
                } catch (Exception e) {
                    from.triggerExceptionThrown (e, "moveNext");
                }

                if (from.isBefore() || from.isAfter())
                    break;

                replace = to.getDataRow (to.getRow() - 1);
                if (replace == null)
                    continue;

                // Values are written into the source row of the change row, which is the row held
                // in the query's caches.
                replace = replace.masterRow;
                if (replace == null)
                    continue;

                for (i = 1; i <= c; ++i) {

                    if ((from.getColumnFlags (i) & 1) != 0)
                        continue;

                    replace.columnValues [i - 1] = from.getValue (i);

                    int row = getDataRowIndex (replace);

                    // -- track the range of rows to refresh
                    if (row != -1) {
                        if (firstRow == -1 || lastRow == -1)
                            firstRow = lastRow = row;

                        if (row < firstRow)
                            firstRow = row;

                        if (row > lastRow)
                            lastRow = row;
                    }
                }

            }

            if (firstRow != -1 && lastRow != -1)
                refreshTargets (firstRow + 1, lastRow + 1);
        }

        return true;
    }


    /**
     * This method applies the batch updates using the changes generated from
     * this query.
     *
     * @return true unless applying the batch updates failed
     */
    public synchronized boolean applyBatchUpdates (Object updates) {
        return applyBatchUpdates (updates, generateBatchUpdateChanges (false));
    }


    /**
     * This method executes the delete, update and insert statements for the rows
     * in the deleted and updated row caches through the update query, inside a
     * transaction when possible.
     *
     * @return true if the batch update succeeded
     */
    public synchronized boolean batchUpdate() throws Exception {
        // The count is reset at the start so that it covers only this batch.
        setBatchUpdateCount (0);

        if (isOpened() == false || _exResultSet == null) {
            return false;
        }

        if (isReadOnly())
            return false;

        // -- finish the current edit first
        if (getUpdateMode() == BATCH_UPDATES && getEditMode() != 0 && update() == false)
            return false;

        // -- remove previous results
        _sqlResults.removeAllElements();
        _autoIncrementChanges = null;

        boolean ok = false;

        BatchUpdateEvent batchEvent = BatchUpdateEvent.allocate (this);

        try {
            handleBatchUpdateInitializing (batchEvent);
            ok = batchEvent.isOKToProceed();
            boolean isHandled = batchEvent.getBatchUpdateHandled();

            if (ok == false)
                return false;

            // -- the handler did the work
            if (isHandled)
                return true;

            // -- nothing to do
            if (_deletedRows.getDataRowCount() == 0 && _updatedRows.getDataRowCount() == 0) {
                ok = true;
                return true;
            }

            // The table list is rebuilt when the column settings changed, because the statements
            // are built from it.
            if (_recalcForUpdate)
                adjustDataColumns (_exResultSet);

            getColumnCount();

            // -- make sure we have an update query object

            if (_updateQuery == null && _transaction != null) {
                // An update query created here is marked for destruction, so that resetState
                // destroys it while a query set by the caller is kept.
                _updateQuery = _transaction.createQuery (getName() + " update query", getTraceToLog());
                _destroyUpdateQuery = true;
            }

            zalroto.powerj.db.Transaction t = null;
            boolean autocommitModified = false;
            boolean transactionStarted = false;

            if (_updateQuery != null)
                t = _updateQuery.getTransactionObject();

            // A disconnected transaction is connected only if the update connection mode allows
            // it; the flag makes sure it is disconnected again afterwards.
            if (t != null) {
                if (t.isConnected() == false) {
                    if (getUpdateConnectionMode() == 0) {
                        ok = false;
                        return false;
                    }
                    if (t.connect() == false) {
                        ok = false;
                        return false;
                    }
                    _disconnectUpdateQuery = true;
                }

                // A nested transaction runs the begin statement on the update query; otherwise
                // auto commit is turned off for the batch and turned back on at the end.
                if (_useNestedTransaction) {
                    if (_updateQuery == null) {
                        ok = false;
                        return false;
                    }

                    String beginCommand = getTransactionBeginStatement();
                    _updateQuery.setStatementReturns (getBatchUpdateStatementReturnType());
                    _updateQuery.setSQL (beginCommand);
                    // An empty begin statement is not executed, yet the batch still counts as
                    // being inside a transaction.
                    if (beginCommand.length() > 0 && _updateQuery.execute().succeeded() == false) {
                        ok = false;
                        return false;
                    }
                    transactionStarted = true;
                } else if (t.getAutoCommit()) {
                    // -- turn off auto commit and restore it afterwards
                    t.setAutoCommit (false);
                    autocommitModified = true;
                    transactionStarted = true;
                }
            }

            if (_parameterList == null)
                _parameterList = new Vector(20, 0);

            _parameterList.removeAllElements();

            // -- reset previous SQL warnings
            if (_updateQuery != null)
                _updateQuery.clearWarningObjects();

            try {
                batchEvent.setQueryObject (_updateQuery);
                batchEvent.setTableInfo (_tableList);
                handleBatchUpdateStarted (batchEvent);
                ok = batchEvent.isOKToProceed();
                boolean isStartHandled = batchEvent.getBatchUpdateHandled();

                if (ok && isStartHandled == false)
                    ok = markAndGenerateRows (true);
            } catch (Exception e) {
                triggerExceptionThrown (e, "batchUpdate");
            } finally {

                // The handled flag is reset so that the finished handler can take over the commit
                // or rollback itself.
                batchEvent.setBatchUpdateHandled (false);
                batchEvent.setOKToProceed (ok);
                handleBatchUpdateFinished (batchEvent);
                ok = batchEvent.isOKToProceed();

                if (batchEvent.getBatchUpdateHandled() == false) {
                    try {
                        if (ok && transactionStarted && t != null) {
                            if (autocommitModified) {
                                t.commit();
                            } else if (_updateQuery != null) {
                                String commitCommand = getTransactionCommitStatement();
                                _updateQuery.setStatementReturns (getBatchUpdateStatementReturnType());
                                _updateQuery.setSQL (commitCommand);
                                if (commitCommand.length() > 0 && _updateQuery.execute().succeeded() == false)
                                    ok = false;
                            }
                        }
                    } catch (Exception e) {
                        triggerExceptionThrown (e, "batchUpdate");
                        ok = false;
                    }

                    // On failure the processed flags are cleared so that moveUpdatedRows moves
                    // nothing and the rows stay pending after the rollback.
                    if (ok == false && transactionStarted) {
                        try {
                            if (t != null) {
                                if (autocommitModified) {
                                    t.rollback();
                                } else if (_updateQuery != null) {
                                    String rollbackCommand = getTransactionRollbackStatement();
                                    _updateQuery.setStatementReturns (getBatchUpdateStatementReturnType());
                                    _updateQuery.setSQL (rollbackCommand);
                                    if (rollbackCommand.length() > 0)
                                        _updateQuery.execute();
                                }
                            }
                        } catch (Exception e) {
                            triggerExceptionThrown (e, "batchUpdate");
                        }

                        // -- reset the processed flags so nothing is moved
                        int rollbackCount;
                        DataRow pRow;

                        rollbackCount = _deletedRows.getDataRowCount();
                        for (int i = 0; i < rollbackCount; ++i) {
                            pRow = _deletedRows.getDataRow (i);
                            if (pRow != null)
                                pRow.rowState &= ~DataRow.ROW_UPDATED;
                        }

                        rollbackCount = _updatedRows.getDataRowCount();
                        for (int i = 0; i < rollbackCount; ++i) {
                            pRow = _updatedRows.getDataRow (i);
                            if (pRow != null)
                                pRow.rowState &= ~DataRow.ROW_UPDATED;
                        }
                    }
                }

                // -- move all processed rows into the read only cache
                moveUpdatedRows();

                if (t != null) {
                    if (autocommitModified)
                        t.setAutoCommit (true);
                    if (_disconnectUpdateQuery && getUpdateConnectionMode() != 1)
                        t.disconnect();
                }

                _parameterList.removeAllElements();
            }
        } finally {
            batchEvent.setOKToProceed (ok);
            handleBatchUpdateDeinitializing (batchEvent);
            ok = batchEvent.isOKToProceed();
            BatchUpdateEvent.deallocate (batchEvent);

            // Autoincrement values are copied only after a successful batch, once the
            // deinitializing handler agreed.
            if (ok)
                processSQLResults();
        }

        return ok;
    }


    /**
     * This method copies the autoincrement values returned for executed inserts
     * into the affected rows and into the autoincrement changes.
     */
    protected void processSQLResults() {

        // The autoincrement changes hold one row per successful insert, with the values fetched
        // for that insert's table.
        if (_autoIncrementProcessing == false)
            return;

        int count = getColumnCount();
        int firstRow = -1;
        int lastRow = -1;

        for (int i = 0; i < _sqlResults.size(); ++i) {
            QueryEvent qevent = (QueryEvent) _sqlResults.elementAt(i);
            if (qevent == null)
                continue;

            if (qevent.isOKToProceed() == false)
                continue;

            // -- only inserts are of interest
            if (qevent.getOperation() != 3)
                continue;

            TableInfo table = qevent.getTableInfo();
            if (table == null)
                continue;

            StatementResults results = qevent.getStatementResults();

            if (results == null || results.numResultSets() == 0)
                continue;

            if (_autoIncrementChanges == null) {
                _autoIncrementChanges = new BatchUpdateResultSet();
                _autoIncrementChanges.setName (getName() + " autoincrement changes");
                _autoIncrementChanges.setTraceToLog (false);
                _autoIncrementChanges.setEncodeMetaData (getEncodeMetaData());
                try {
                    _autoIncrementChanges.setMetaData (_metaData);
                } catch (Exception e) {
                }
                _autoIncrementChanges.setTraceToLog (getTraceToLog());
            }

            boolean suppress = _autoIncrementChanges.getTraceToLog();
            int setIndex = 0;

            // -- put a row into the autoincrement changes
            _autoIncrementChanges.setTraceToLog (false);
            DataRow row = _autoIncrementChanges.insertEmptyRow();
            _autoIncrementChanges.edit();

            for (int j = 1; j <= count; ++j) {
                DataColumn mdat = getColumn (j);
                if (mdat != null && mdat.isAutoIncrement()) {
                    if (mdat.getTableName().equals (table.tableName)) {

                        // -- find the next result set with a single value
                        DataSourceBase rs;
                        // The next result set holding exactly one row and one column is taken as
                        // the value of the next autoincrement column; setIndex moves forward so
                        // that each result set is used once.
                        do {
                            rs = results.getResultSet (setIndex++);
                        } while (rs != null && (rs.getRowCount() != 1 || rs.getColumnCount() != 1));

                        if (rs != null) {

                            try {
                                rs.first();
                            } catch (Exception e) {
                                rs.triggerExceptionThrown (e, "moveFirst");
                            }

                            ConstantDataValue value = rs.getValue(1);

                            DataRow row2 = qevent.getDataRow();
                            int pos = getDataRowIndex (row2);

                            // The value is written only if the inserted row is still in the
                            // primary cache, in the filter cache, or is the current add row in
                            // update mode 0.
                            if (pos != -1 || (_filteredRows != null && _filteredRows.getDataRowIndex (row2) != -1) || (getUpdateMode() == 0 && _exResultSet.isAddRow (row2))) {
                                row2.columnValues[j - 1] = value;
                                if (row2.masterRow != null)
                                    row2.masterRow.columnValues[j - 1] = value;
                            }

                            if (row != null) {
                                row.columnValues[j - 1] = value;
                                // Flag bit 1 is cleared so the column counts as present, and bit 4
                                // is cleared only for a non null value.
                                int flags = _autoIncrementChanges.getColumnFlags (j) & ~1;
                                if (value != null && !value.isNull())
                                    flags &= ~4;
                                _autoIncrementChanges.setColumnFlags (j, flags);
                            }

                            // -- track the range of rows to refresh
                            if (pos != -1) {
                                if (firstRow == -1 || lastRow == -1)
                                    firstRow = lastRow = pos;

                                if (pos < firstRow)
                                    firstRow = pos;

                                if (pos > lastRow)
                                    lastRow = pos;
                            }
                        }
                    }
                }
            }
            _autoIncrementChanges.updateNoThrow();
            _autoIncrementChanges.setTraceToLog (suppress);
        }

        // Positions are 0 based here and refreshTargets takes 1 based rows, so position 0 is
        // refreshed as row 1.
        if (firstRow != -1 && lastRow != -1)
            refreshTargets (firstRow + 1, lastRow + 1);

    }


    /**
     * This method copies the first value of the given result set into the row
     * of the event and into the given autoincrement changes row.
     *
     * @return the index of the row of the event in the primary cache
     */
    private int updateAutoIncrementValue (int col, DataColumn mdat, zalroto.powerj.db.ExtendedResultSet extendedResultSet, QueryEvent qevent, DataRow row) {

        // This helper does for one column what the loop in processSQLResults does inline, and
        // returns the row position so the caller can widen the refresh range.
        DataSourceBase base = extendedResultSet;
        try {
            base.first();
        } catch (Exception e) {
            base.triggerExceptionThrown (e, "moveFirst");
        }
        ConstantDataValue value = extendedResultSet.getValue(1);

        DataRow row2 = qevent.getDataRow();
        int pos = getDataRowIndex (row2);

        if (pos != -1 || (_filteredRows != null && _filteredRows.getDataRowIndex (row2) != -1) || (getUpdateMode() == 0 && _exResultSet.isAddRow (row2))) {
            row2.columnValues[col - 1] = value;
            if (row2.masterRow != null)
                row2.masterRow.columnValues[col - 1] = value;
        }

        if (row != null) {
            row.columnValues[col - 1] = value;
            int flags = _autoIncrementChanges.getColumnFlags (col) & ~1;
            if (value != null && !value.isNull())
                flags &= ~4;
            _autoIncrementChanges.setColumnFlags (col, flags);
        }

        return pos;
    }


    /**
     * This method returns whether the current row changed.
     *
     * @return true if the row changed
     */
    public boolean getRowChanged() {
        if (_exResultSet != null)
            return _exResultSet.getRowChanged();
        else
            return false;
    }


    /**
     * This method sets whether the current row changed.
     *
     * @param changed   set to true in order to mark the row as changed.
     */
    public void setRowChanged (boolean changed) {
        if (_exResultSet != null)
            _exResultSet.setRowChanged (changed);
    }


    /**
     * This method returns whether the given column of the current row changed.
     *
     * @param column the column index to test
     * @return true if the column changed
     */
    public boolean getColumnChanged (int column) {
        if (_exResultSet != null)
            return _exResultSet.getColumnChanged (column);
        else
            return false;
    }


    /**
     * This method sets whether the given column of the current row changed.
     *
     * @param column the column index to change
     * @param state the state to set
     */
    public void setColumnChanged (int column, boolean state) {
        if (_exResultSet != null)
            _exResultSet.setColumnChanged (column, state);
    }


    /**
     * This method moves to the given absolute row.
     * @param row the 1 based index into the absolute position.
     * @return true if the result is within bounds.
     */
    public boolean absolute (int row) throws SQLException {
        if (_exResultSet != null)
            return _exResultSet.absolute (row);
        throw new DataSourceException ("no result set is available");
    }


    /**
     * This method moves to a given row relative to the current position.
     *
     * @param row   the number of rows to move.
     *
     * @return true if the result is within bounds.
     */
    public boolean relative (int row) throws SQLException {
        if (_exResultSet != null)
            return _exResultSet.relative (row);
        throw new DataSourceException ("no result set is available");
    }


    /**
     * This method gets the column count.
     * @return the number of columns.
     */
    public int getColumnCount() {
        int count = 0;
        if (_metaData != null) {
            try {
                count = _metaData.getColumnCount();
            } catch (Exception e) {
                triggerExceptionThrown (e, "getColumnCount");
            }
        }
        return count;
    }


    /**
     * This method returns the current row position.
     * @return position
     */
    public int getRow() {
        int pos = 0;
        if (_exResultSet != null)
            pos = _exResultSet.getRow();
        return pos;
    }


    /**
     * This method returns the total number of rows.
     * @return number of rows
     */
    public int getRowCount() {
        int ret = 0;
        if (_exResultSet != null)
            ret = _exResultSet.getRowCount();
        return ret;
    }


    /**
     * This method returns true if the cursor is after the last row.
     */
    public boolean isAfter() {
        boolean ret = true;
        if (_exResultSet != null)
            ret = _exResultSet.isAfter();
        return ret;
    }


    /**
     * This method returns true if the cursor is before the first row.
     */
    public boolean isBefore() {
        boolean ret = true;
        if (_exResultSet != null)
            ret = _exResultSet.isBefore();
        return ret;
    }


    /**
     * This method returns true if the cursor is on the first row.
     */
    public boolean isFirst() {
        boolean ret = false;
        if (_exResultSet != null)
            ret = _exResultSet.isFirst();
        return ret;
    }


    /**
     * This method returns true if the cursor is on the last row.
     */
    public boolean isLast() {
        boolean ret = false;
        if (_exResultSet != null)
            ret = _exResultSet.isLast();
        return ret;
    }


    /**
     * This method moves the cursor to the first row.
     */
    public boolean first() throws SQLException {
        if (_exResultSet != null)
            return _exResultSet.first();
        throw new DataSourceException ("no result set is available");
    }


    /**
     * This method finds the columns matching the given expression.
     *
     * @param str the column name or expression to search for
     * @return   the positions of the columns
     */
    public int [] findColumns (String str) throws SQLException {
        if (_exResultSet != null)
            return _exResultSet.findColumns (str);
        return null;
    }


    /**
     * This method finds the first column matching the given expression.
     * @param str the column name or expression to search for
     *
     * @return   the position of the column
     */
    public int findColumn (String str) throws SQLException {
        if (_exResultSet != null)
            return _exResultSet.findColumn (str);
        return 0;
    }


    /**
     * This method moves the cursor to the last row.
     */
    public boolean last() throws SQLException {
        if (_exResultSet != null)
            return _exResultSet.last();
        throw new DataSourceException ("no result set is available");
    }


    /**
     * This method moves the cursor after the last row.
     */
    public void after() throws SQLException {
        if (_exResultSet != null) {
            _exResultSet.after();
            return;
        }
        throw new DataSourceException ("no result set is available");
    }


    /**
     * This method moves the cursor before the first row.
     */
    public void before() throws SQLException {
        if (_exResultSet != null) {
            _exResultSet.before();
            return;
        }
        throw new DataSourceException ("no result set is available");
    }


    /**
     * This method moves the cursor to the next row.
     *
     * @return true on success.
     */
    public boolean next() throws SQLException {
        if (_exResultSet != null)
            return _exResultSet.next();
        throw new DataSourceException ("no result set is available");
    }


    /**
     * This method adjusts the column meta data from the column table names,
     * read only columns, primary key columns and column aliases settings,
     * and rebuilds the table list used for updates.
     *
     * @param resultSet  the result set to adjust via its meta data.
     */
    protected void adjustDataColumns (ExtendedResultSet resultSet) {

        ExtendedResultSetMetaData metaData = null;
        int count = 0;

        try {
            metaData = (ExtendedResultSetMetaData) resultSet.getMetaData();
        } catch (Exception e) {
            triggerExceptionThrown (e, "adjustDataColumns");
            return;
        }

        try {
            count = metaData.getColumnCount();
        } catch (Exception e) {
            triggerExceptionThrown (e, "adjustDataColumns");
        }

        // -- process column table names
        String names = getColumnTableNames().trim();
        if (names.length() > 0) {

            StringTokenizer arr = new StringTokenizer (names, ";:", false);
            while (arr.hasMoreTokens() == true) {
                String columns = null;
                try {
                    StringTokenizer tok = new StringTokenizer (arr.nextToken(), "\n\t =", false);
                    String tableName = tok.nextToken().trim();
                    if (tok.hasMoreTokens())
                        columns = tok.nextToken();
                    else
                        columns = "*";

                    if (columns.length() > 0) {

                        int [] pos = resultSet.findColumns (columns, false);
                        if (pos != null) {
                            for (int j = 0; j < pos.length; ++j) {

                                // Positions outside 1..count are skipped because findColumns may
                                // return positions the meta data does not hold.
                                if (pos[j] < 1 || pos[j] > count)
                                    continue;

                                DataColumn meta = metaData.getColumn (pos[j]);
                                if (meta != null)
                                    if (meta.getTableName().equals(tableName) == false)
                                        meta.setTableName (tableName);
                            }
                        }
                    }
                } catch (Exception e) {
                    triggerExceptionThrown (e, "adjustDataColumns");
                }
            }
        }


        // -- process read only columns
        names = getReadOnlyColumns().trim();
        if (names.length() > 0) {

            // -- set up each column to be read/write
            for (int i = 1; i <= count; ++i) {
                try {
                    DataColumn meta = metaData.getColumn(i);
                    if (meta != null) {
                        meta.setReadOnly (false);
                        meta.setWritable (true);
                        meta.setDefinitelyWritable (true);
                    }
                } catch (Exception e) {
                    triggerExceptionThrown (e, "adjustDataColumns");
                }
            }

            try {

                int [] pos = resultSet.findColumns (names, false);
                if (pos != null) {
                    for (int k = 0; k < pos.length; ++k) {

                        if (pos[k] < 1 || pos[k] > count)
                            continue;

                        DataColumn meta = metaData.getColumn (pos[k]);
                        if (meta != null) {
                            meta.setReadOnly (true);
                            meta.setWritable (false);
                            meta.setDefinitelyWritable (false);
                        }
                    }
                }

            } catch (Exception e) {
                triggerExceptionThrown (e, "adjustDataColumns");
            }
        }

        // -- process primary columns
        names = getPrimaryKeyColumns().trim();
        if (names.length() > 0) {
            try {

                int [] pos = resultSet.findColumns (names, false);
                if (pos != null) {
                    for (int l = 0; l < pos.length; ++l) {

                        if (pos[l] < 1 || pos[l] > count)
                            continue;

                        DataColumn meta = metaData.getColumn (pos[l]);
                        if (meta != null)
                            if (meta.isPrimaryKey() == false)
                                meta.setPrimaryKey (true);
                    }
                }

            } catch (Exception e) {
                triggerExceptionThrown (e, "adjustDataColumns");
            }
        }

        // -- process column aliases
        names = getColumnAliases().trim();
        // Aliases are entries separated by ",", ";" or ":", each a new column name followed by the
        // columns it applies to; an entry without columns is ignored.
        if (names.length() > 0) {

            StringTokenizer arr = new StringTokenizer (names, ",;:", false);
            while (arr.hasMoreTokens() == true) {
                String columns = null;
                try {
                    StringTokenizer tok = new StringTokenizer (arr.nextToken(), "\n\t =", false);
                    String colName = tok.nextToken().trim();
                    columns = null;
                    if (tok.hasMoreTokens())
                        columns = tok.nextToken();

                    if (columns != null && columns.length() > 0) {

                        int [] pos = resultSet.findColumns (columns, false);
                        if (pos != null) {
                            for (int j = 0; j < pos.length; ++j) {

                                if (pos[j] < 1 || pos[j] > count)
                                    continue;

                                DataColumn meta = metaData.getColumn (pos[j]);
                                if (meta != null)
                                    if (meta.getColumnName().equals (colName) == false)
                                        meta.setColumnName (colName);
                            }
                        }
                    }
                } catch (Exception e) {
                    triggerExceptionThrown (e, "adjustDataColumns");
                }
            }
        }

        // -- recreate the table list along with the column mappings
        if (_tableList == null || _tableList.length < count)
            _tableList = new TableInfo [count];

        for (int i = 0; i < _tableList.length; ++i)
            _tableList [i] = null;


        // -- cycle through all columns to collect a list of unique table names
        for (int i = 1; i <= count; ++i) {
            try {
                DataColumn meta = metaData.getColumn (i);

                // Columns without a table name belong to no table and are never written.
                String tableName = meta.getTableName();
                if (tableName.length() == 0)
                    continue;

                // The first empty entry starts a new table, so tables keep the order of their
                // first column; a zero in columnIndices ends each table's column list.
                for (int j = 0; j < _tableList.length; ++j) {

                    TableInfo table = _tableList [j];
                    if (table == null) {
                        _tableList [j] = new TableInfo (tableName, count);
                        table = _tableList [j];

                        table.columnIndices [0] = i;
                        table.primaries [0] = meta.isPrimaryKey();

                        break;
                    }

                    if (table.tableName.equals (tableName)) {

                        // -- add the column to the first free slot of the table

                        for (int k = 0; k < count; ++k) {
                            if (table.columnIndices [k] == 0) {
                                table.columnIndices [k] = i;
                                table.primaries [k] = meta.isPrimaryKey();
                                break;
                            }
                        }

                        break;
                    }
                }

            } catch (Exception e) {
                triggerExceptionThrown (e, "adjustDataColumns");
            }
        }

        // The flag is cleared so that batchUpdate does not rebuild the list until open or
        // applyBatchUpdateChanges sets it again.
        _recalcForUpdate = false;
    }


    /**
     * This method returns true if an update count is available.
     */
    public boolean isUpdateCountAvailable() {
        if (isOpened() == true && _updateCount != -1)
            return true;
        return false;
    }


    /**
     * This method returns true if a result set is available.
     */
    public boolean isResultSetAvailable() {
        if (isOpened() == true && _resultSet != null)
            return true;
        return false;
    }


    /**
     * This method moves to the next result and tells whether there is one.
     *
     * @return true if another update count or result set is available
     */
    public boolean moreResultsAvailable() {
        // Moving to the next result closes the current one; the query stays open only if the
        // statement produced another result.
        boolean ret = false;

        if (isOpened()) {
            getMoreResults();
            if (isOpened()) {
                ret = isUpdateCountAvailable() || isResultSetAvailable();
            }
        }

        return ret;
    }


    /**
     * This method closes the current result and moves to the next result of
     * the statement.
     *
     * @return the result of the statement's getMoreResults()
     */
    public boolean getMoreResults() {
        boolean ret = false;
        boolean openExResultSet;

        if (_statement == null)
            return ret;

        if (!isOpened())
            return ret;

        // Closing drops the caches of the current result before the statement moves on; if a
        // handler refuses, nothing moves. The registered parameters belong to the statement, which
        // stays, so they are kept over the close.
        Vector userParameters = _userParameters;
        close (false);
        _userParameters = userParameters;
        if (isOpened()) {
            triggerExceptionThrown (new DataSourceException ("could not get more results because close failed"), "getMoreResults");
            return ret;
        }

        openExResultSet = true;
        try {
            ret = _statement.getMoreResults();
        } catch (Exception e) {
            triggerExceptionThrown (e, "getMoreResults");
            openExResultSet = false;
        }

        if (openExResultSet)
            open (false);

        return ret;
    }


    /**
     * This method sorts the primary cache. A pending edit is updated first.
     *
     * @param columnPos the column number
     * @param options   the sort arguments
     *
     * @return true if the call succeeded
     */
    public boolean resort (int columnPos, Object options) {
        boolean ret = false;

        if (isOpened() == true && _exResultSet != null && getColumnCount() != 0) {

            if (isSortingEnabled() == false)
                return ret;

            // A pending edit is saved before sorting or filtering so that the change is not lost
            // when rows are reordered.
            if (getEditMode() != 0) {
                try {
                    if (update() == false)
                        return ret;
                } catch (Exception e) {
                    return ret;
                }
            }

            ret = _exResultSet.resort (columnPos, options);

        }

        return ret;
    }


    /**
     * This method filters the primary cache. A pending edit is updated first.
     *
     * @param columnPos   the column number
     * @param options the filter arguments
     *
     * @return true if the call succeeded
     */
    public boolean refilter (int columnPos, Object options) {
        boolean ret = false;

        if (isOpened() == true && _exResultSet != null && getColumnCount() != 0) {

            if (isFilteringEnabled() == false)
                return ret;

            if (getEditMode() != 0) {
                try {
                    if (update() == false)
                        return ret;
                } catch (Exception e) {
                    return ret;
                }
            }

            ret = _exResultSet.refilter (columnPos, options);

        }

        return ret;
    }


    /**
     * This method overrides the superclass method in order to pass the
     * filtering setting on to the primary cache.
     *
     * @param newFilteringEnabled - true if you want to enable filtering internally
     */
    public void setFilteringEnabled (boolean newFilteringEnabled) {
        super.setFilteringEnabled (newFilteringEnabled);
        if (_exResultSet != null)
            _exResultSet.setFilteringEnabled (isFilteringEnabled());
    }


    /**
     * This method overrides the superclass method in order to pass the
     * sorting setting on to the primary cache.
     *
     * @param newSortingEnabled - true if you want to enable sorting internally
     */
    public void setSortingEnabled (boolean newSortingEnabled) {
        super.setSortingEnabled (newSortingEnabled);
        if (_exResultSet != null)
            _exResultSet.setSortingEnabled (isSortingEnabled());
    }


    /**
     * This method executes the query and collects all results: update counts,
     * copies of result sets, out parameters and exceptions.
     *
     * @return the results from the statement
     */
    public StatementResults execute() {

        StatementResults rl = new StatementResults();
        QueryEvent qEvent;
        boolean suppressEvents;
        int eventMask;
        boolean openQuery = true;

        // -- create an event and allow handling
        qEvent = QueryEvent.allocate (this);
        qEvent.setSQL (getSQL());
        qEvent.setQueryObject (this);
        handleQueryOpening (qEvent);
        openQuery = qEvent.isOKToProceed();
        QueryEvent.deallocate (qEvent);

        // Events are suppressed while the statement runs, so listeners get only the opening,
        // opened, closing and closed events sent here.
        eventMask = swapEventMask (0);
        suppressEvents = _suppressQueryEvents;

        if (openQuery) {
            _suppressQueryEvents = true;
            openQuery = open (true);

            Vector exVec = getExceptionList();
            if (exVec != null) {
                for (int i = 0; i < exVec.size(); ++i)
                    rl.add (exVec.elementAt(i));
            } else if (openQuery != true) {
                // Without a recorded exception a failed open still adds one, so a failed call
                // never returns empty results.
                rl.add (new DataSourceException ("statement could not be executed"));
            }

        }

        if (openQuery) {

            swapEventMask (eventMask);
            _suppressQueryEvents = suppressEvents;

            qEvent = QueryEvent.allocate (this);
            qEvent.setSQL (getSQL());
            qEvent.setQueryObject (this);
            handleQueryOpened (qEvent);
            QueryEvent.deallocate (qEvent);

            _suppressQueryEvents = true;
            swapEventMask (0);

            // Each result is recorded before moving on; result sets are copied because moving to
            // the next result closes the caches.
            do {

                if (isUpdateCountAvailable())
                {
                    rl.add (new Integer (getUpdateCount()));
                }
                else if (isResultSetAvailable())
                {
                    // -- keep a copy, since the query will be closed
                    rl.add (_exResultSet.createCopy (true));
                }

                Vector exVec = getExceptionList();
                if (exVec != null) {
                    for (int i = 0; i < exVec.size(); ++i)
                        rl.add (exVec.elementAt(i));
                }

            } while (getStatementReturns() == STATEMENT_RETURNS_MIXED && moreResultsAvailable());

            Vector exVec = getExceptionList();
            if (exVec != null) {
                for (int i = 0; i < exVec.size(); ++i)
                    rl.add (exVec.elementAt(i));
            }

            // -- now get the output parameters

            if (isOpened() && _userParameters != null) {
                // Out parameters are read after all results, since the getParameter call fetches
                // them from the callable statement.
                for (int i = 0; i < _userParameters.size(); ++i) {
                    ParameterInfo param = (ParameterInfo) _userParameters.elementAt(i);
                    if (param != null && param.isOutValue) {
                        rl.add (getParameter (i + 1));
                    }

                    Vector pvec = getExceptionList();
                    if (pvec != null) {
                        for (int j = 0; j < pvec.size(); ++j)
                            rl.add (pvec.elementAt(j));
                    }
                }
            }

            swapEventMask (eventMask);
            _suppressQueryEvents = suppressEvents;

            // -- create an event and allow handling
            qEvent = QueryEvent.allocate (this);
            qEvent.setSQL (getSQL());
            qEvent.setQueryObject (this);
            handleQueryClosing (qEvent);
            openQuery = qEvent.isOKToProceed();
            QueryEvent.deallocate (qEvent);

            _suppressQueryEvents = true;
            swapEventMask (0);
        }

        // A closing handler that refuses keeps the query open, and no closed event is sent.
        if (openQuery)
            close();

        swapEventMask (eventMask);
        _suppressQueryEvents = suppressEvents;

        if (openQuery) {
            // -- create an event and allow handling
            qEvent = QueryEvent.allocate (this);
            qEvent.setSQL (getSQL());
            qEvent.setQueryObject (this);
            handleQueryClosed (qEvent);
            QueryEvent.deallocate (qEvent);
        }

        return rl;
    }


    /**
     * This method opens the query, optionally executing the SQL statement,
     * and builds the caches on the result set if there is one.
     *
     * @param executeSQL    if true the SQL statement will be executed.
     *
     * @return  true if the query was opened
     */
    public boolean open (boolean executeSQL) {

        QueryEvent qEvent;
        boolean executeHandled;

        // Opening always starts from a closed query, so caches and parameters of a previous result
        // are dropped first.
        if (isOpened())
            close (true);

        // -- reset previous exceptions
        _exceptionChain = null;


        // -- create an event and allow handling
        qEvent = QueryEvent.allocate (this);
        qEvent.setSQL (getSQL());
        qEvent.setQueryObject (this);
        handleQueryOpening (qEvent);
        executeHandled = qEvent.isOKToProceed();
        QueryEvent.deallocate (qEvent);

        setBatchUpdateCount (0);

        if (executeHandled == false) {
            return false;
        }

        boolean getUpdateCount = true;
        boolean getResultSet = true;

        _updateCount = -1;

        if (executeSQL) {

            // -- executing a statement needs a connected transaction

            if (_transaction == null)
                return false;
            if (_transaction.isConnected() == false)
                return false;

            if (getStatement() == null)
                return false;

            if (_statement == null)
                return false;

            // -- Oracle only: register the cursor out parameters

            if (_oracleSPProcessing && _oracleCursorParms > 0) {

                try {
                    // The cursor type constant is read by reflection, so the driver class is
                    // needed only when this path runs; any failure is ignored.
                    int cursorType = Class.forName ("oracle.jdbc.driver.OracleTypes").getField ("CURSOR").getInt (null);

                    _oracleSPProcessing = false;
                    for (int i = 1; i <= _oracleCursorParms; ++i)
                        registerOutParameter (i, cursorType);
                    _oracleSPProcessing = true;

                    if (_statementReturns != STATEMENT_RETURNS_MIXED)
                        _statementReturns = STATEMENT_RETURNS_MIXED;

                } catch (Exception e) {
                }
            }

            try {

                // Mode 0 uses execute and reads the update count or result set afterwards; modes 1
                // and 2 store the count or the result set directly.
                if (_statementReturns == STATEMENT_RETURNS_MIXED) {

                    switch (_statementType) {
                        case PREPARED_STATEMENT:
                            ((PreparedStatement)_statement).execute();
                            break;

                        case CALLABLE_STATEMENT:
                            ((CallableStatement)_statement).execute();
                            break;

                        default:
                            _statement.execute (_encoder != null ? _encoder.ConvertCharsToBytes (getSQL()) : getSQL());
                            break;
                    }

                } else if (_statementReturns == STATEMENT_RETURNS_UPDATECOUNT) {

                    getUpdateCount = false;
                    getResultSet = false;
                    switch (_statementType) {
                        case PREPARED_STATEMENT:
                            _updateCount = ((PreparedStatement)_statement).executeUpdate();
                            break;

                        case CALLABLE_STATEMENT:
                            _updateCount = ((CallableStatement)_statement).executeUpdate();
                            break;

                        default:
                            _updateCount = _statement.executeUpdate (_encoder != null ? _encoder.ConvertCharsToBytes (getSQL()) : getSQL());
                            break;
                    }

                } else if (_statementReturns == STATEMENT_RETURNS_RESULTSET) {

                    getUpdateCount = false;
                    getResultSet = false;
                    switch (_statementType) {
                        case PREPARED_STATEMENT:
                            _resultSet = ((PreparedStatement)_statement).executeQuery();
                            break;

                        case CALLABLE_STATEMENT:
                            _resultSet = ((CallableStatement)_statement).executeQuery();
                            break;

                        default:
                            _resultSet = _statement.executeQuery (_encoder != null ? _encoder.ConvertCharsToBytes (getSQL()) : getSQL());
                            break;
                    }

                }

            } catch (Exception e) {
                triggerExceptionThrown (e, "open");
                return false;
            }
        }

        try {

            if (getUpdateCount && _statement != null)
                _updateCount = _statement.getUpdateCount();

        } catch (SQLException e) {
            triggerExceptionThrown (e, "open");
        }

        try {

            // A result set is read only when there is no update count, since a statement yields
            // either one or the other.
            if (getResultSet && _updateCount < 0 && _statement != null)
                _resultSet = _statement.getResultSet();

        } catch (SQLException e) {
            _resultSet = null;
            triggerExceptionThrown (e, "open");
        }

        // -- Oracle only: obtain the result set from the cursor parameter

        if (_resultSet == null && (_oracleSPProcessing && _oracleCursorParms > 0)) {

            try {
                Class cls = Class.forName ("oracle.jdbc.driver.OracleCallableStatement");
                Class params[] = new Class [1];
                params[0] = int.class;
                Method getCursor = cls.getMethod ("getCursor", params);

                Object args[] = new Object [1];
                args[0] = new Integer (1);
                _resultSet = (ResultSet) getCursor.invoke (_statement, args);
            } catch (Exception e) {
                triggerExceptionThrown (e, "open");
            }
        }

        if (_resultSet != null) {

            try {

                // The read only cache holds the rows as fetched and never allows updates; the
                // primary cache is filled from it, not from the driver result set.
                if (_originalResultSet == null)
                    _originalResultSet = new ExtendedResultSet ();

                _originalResultSet.setRegisterName (false);
                _originalResultSet.setName (getName() + " readonly cache");
                _originalResultSet.swapEventMask (0);
                _originalResultSet.setDataValueFactory (getDataValueFactory());
                _originalResultSet.setAllowUpdates (false);
                _originalResultSet.setTraceToLog (getTraceToLog());
                _originalResultSet.setExtendedTracing (getExtendedTracing());
                _originalResultSet.setMetaDataFlags (getMetaDataFlags());
                _originalResultSet.setResultSetObject (_resultSet);
                _originalResultSet.setExceptionProxy (this);
                _originalResultSet.setShareDataRows (getShareDataRows());
                _originalResultSet.setStringEncoder (getStringEncoder());
                _originalResultSet.setTrimOnRetrieve (getTrimOnRetrieve());
                _originalResultSet.setForwardOnly (isForwardOnly());

                try {
                    // Column adjustments are made on the read only cache before the primary cache
                    // is built, so the primary cache sees the adjusted meta data.
                    adjustDataColumns (_originalResultSet);
                } catch (Exception e) {
                    triggerExceptionThrown (e, "open");
                }


                if (_exResultSet == null)
                    _exResultSet = new ExtendedResultSet ();

                _exResultSet.setRegisterName (false);
                _exResultSet.setName (getName() + " primary cache");
                _exResultSet.swapEventMask (0);
                _exResultSet.setDataValueFactory (getDataValueFactory());
                _exResultSet.setAllowUpdates (!isReadOnly());
                _exResultSet.setTraceToLog (getTraceToLog());
                _exResultSet.setExtendedTracing (getExtendedTracing());
                _exResultSet.setConvertOnSet (getConvertOnSet());
                _exResultSet.setFailOnConversionError (getFailOnConversionError());
                // The primary cache always shares its rows with the read only cache; a changed row
                // becomes a copy whose master row is the shared original.
                _exResultSet.setShareDataRows (true);
                _exResultSet.setStringEncoder (getStringEncoder());
                _exResultSet.setMetaDataFlags (getMetaDataFlags());
                _exResultSet.setForwardOnly (isForwardOnly());
                _exResultSet.setMapEmptyStringsToNull (getMapEmptyStringsToNull());

                // Row caches for deletes and updates exist only for updatable queries; the filter
                // cache is always created.
                if (_deletedRows != null)
                    _deletedRows.clear (null);
                else if (!isReadOnly())
                    _deletedRows = new SimpleRowCache (this);

                if (_updatedRows != null)
                    _updatedRows.clear (null);
                else if (!isReadOnly())
                    _updatedRows = new SimpleRowCache (this);

                if (_filteredRows != null)
                    _filteredRows.clear (null);
                else
                    _filteredRows = new SimpleRowCache (null);

                _exResultSet.setFilteringEnabled (isFilteringEnabled());
                _exResultSet.setSortingEnabled (isSortingEnabled());
                _exResultSet.setFilterCache (_filteredRows);
                _exResultSet.setAutoEdit (isAutoEdit());
                _exResultSet.setResultSetObject (_originalResultSet);

                _metaData = (ExtendedResultSetMetaData) _exResultSet.getMetaData();

            } catch (SQLException e) {

                triggerExceptionThrown (e, "open");

                // After a failure the caches are dropped so that the query is not left half open.
                _resultSet = null;
                _exResultSet = null;
                _originalResultSet = null;
                _deletedRows = null;
                _updatedRows = null;
                _metaData = null;

                return false;
            }
        }

        _isOpened = true;
        _recalcForUpdate = true;

        // -- create an event and allow handling
        qEvent = QueryEvent.allocate (this);
        qEvent.setSQL (getSQL());
        qEvent.setQueryObject (this);
        handleQueryOpened (qEvent);
        QueryEvent.deallocate (qEvent);

        // The proxy is set only after the opened event, so the primary cache forwards to this
        // query only once the query is open.
        if (_isOpened && _exResultSet != null)
            _exResultSet.setProxy (this);

        return _isOpened;
    }


    /**
     * This method moves the cursor to the previous row.
     *
     * @return true if the cursor is on a valid row.
     */
    public boolean previous() throws SQLException {
        if (_exResultSet != null)
            return _exResultSet.previous();
        throw new DataSourceException ("no result set is available");
    }


    /**
     * This method clears the warnings of the primary cache and the statement.
     */
    public synchronized void clearWarningObjects() {
        if (_exResultSet != null)
            _exResultSet.clearWarningObjects();
        if (_statement != null) {
            try {
                _statement.clearWarnings();
            } catch (SQLException e) {
                triggerExceptionThrown (e, "clearWarningObjects");
            }
        }
    }


    /**
     * This method chains the warnings of the statement and the primary cache.
     *
     * @return The first warning object, or null.
     */
    public synchronized zalroto.powerj.db.DataSourceWarning getWarningObjects() {
        DataSourceWarning warn = null;

        if (_statement != null) {
            SQLWarning warn2 = null;

            try {
                warn2 = _statement.getWarnings();
            } catch (SQLException e) {
                triggerExceptionThrown (e, "getWarningObjects");
            }

            if (warn2 != null)
                warn = new DataSourceWarning (warn2);
        }

        if (_exResultSet != null) {
            try {
                // Statement warnings come first, followed by those of the primary cache.
                DataSourceWarning res = (DataSourceWarning) _exResultSet.getWarningObjects();
                if (res != null) {
                    if (warn != null) {
                        try {
                            DataSourceWarning next = warn;
                            while (next.getNextWarningObject() != null) {
                                next = (DataSourceWarning) next.getNextWarningObject();
                            }
                            next.setNextWarningObject (res);
                        } catch (Exception e) {
                        }
                    } else {
                        warn = res;
                    }
                }
            } catch (Exception e) {
            }
        }

        return warn;
    }


    /**
     * This method returns the number of DataRow objects in the primary cache.
     *
     * @return number of rows
     */
    public int getDataRowCount() {
        int ret = 0;
        if (_exResultSet != null)
            ret = _exResultSet.getDataRowCount();
        return ret;
    }


    /**
     * This method returns the DataRow object at the given position.
     *
     * @param  position to obtain the row from
     *
     * @return the DataRow instance at the given position
     */
    public DataRow getDataRow (int position) {
        DataRow ret = null;
        if (_exResultSet != null)
            ret = _exResultSet.getDataRow (position);
        return ret;
    }


    /**
     * This method searches for the DataRow in the primary cache.
     *
     * @param  row  the row to look for
     *
     * @return the position of the given DataRow instance, or -1 if it wasn't found
     */
    public int getDataRowIndex (DataRow row) {
        int ret = -1;
        if (_exResultSet != null)
            ret = _exResultSet.getDataRowIndex (row);
        return ret;
    }


    /**
     * This method returns an enumeration of the rows of the primary cache.
     *
     * @return an enumeration of the DataRow objects
     */
    public Enumeration getDataRows() {
        if (_exResultSet != null)
            return _exResultSet.getDataRows();
        return new Vector().elements();
    }


    /**
     * This method adds a row to the primary cache.
     *
     * @param val   the data row object instance to add
     * @return true if the add succeeded
     */
    public synchronized boolean addDataRow (DataRow val) {
        if (_exResultSet != null)
            return _exResultSet.addDataRow (val);
        return false;
    }


    /**
     * This method inserts a row into the primary cache at the given position.
     *
     * @param  val the data row object to insert
     *
     * @return  true if successful, otherwise false
     */
    public synchronized boolean insertDataRow (int position, DataRow val) {
        if (_exResultSet != null)
            return _exResultSet.insertDataRow (position, val);
        return false;
    }


    /**
     * This method removes the given row from the primary cache.
     *
     * @param val   the data row object instance to remove
     * @return true if the operation succeeded
     */
    public boolean removeDataRow (DataRow val) {
        if (_exResultSet != null)
            return _exResultSet.removeDataRow (val);
        return false;
    }


    /**
     * This method removes the row at the given position from the primary cache.
     *
     * @param index the position of the data row object to remove
     * @return true if the operation succeeded
     */
    public boolean removeDataRow (int index) {
        if (_exResultSet != null)
            return _exResultSet.removeDataRow (index);
        return false;
    }


    /**
     * This method replaces a row of the primary cache with another row.
     *
     * @param contents the data row object instance to replace
     * @return true if the operation succeeded
     */
    public synchronized boolean replaceDataRow (DataRow contents, DataRow replacement) {
        if (_exResultSet != null)
            return _exResultSet.replaceDataRow (contents, replacement);
        return false;
    }


    /**
     * This method replaces the row at the given position of the primary cache.
     *
     * @param index the position to replace
     * @param buffer the data row value to place at the given position
     * @return true if the operation succeeded
     */
    public synchronized boolean replaceDataRow (int index, DataRow buffer) {
        if (_exResultSet != null)
            return _exResultSet.replaceDataRow (index, buffer);
        return false;
    }


    /**
     * This method opens the query with the contents of the given result set.
     * The changes are applied in update mode 1 and then marked as applied.
     *
     * @param initialResultSet  the initial result set to use as contents
     *
     * @return true if the method succeeded
     */
    public boolean openInitialResultSet (Object initialResultSet) {

        // Initial contents are applied in update mode 1 and then marked as applied, so they become
        // read only rows and not pending changes.
        if (isOpened())
            close();

        boolean ok;
        boolean userUpdateModified = false;

        // The update mode is restored afterwards, so the caller's setting is kept.
        if (getUpdateMode() == 0) {
            setUpdateMode (1);
            userUpdateModified = true;
        }

        ok = applyBatchUpdateChanges (initialResultSet, true);

        if (ok)
            ok = applyBatchUpdates();

        if (userUpdateModified)
            setUpdateMode (0);

        return ok;
    }



    /**
     * This method returns a result set containing all rows of the primary cache.
     *
     * @return the result set, or null on failure.
     */
    public zalroto.powerj.db.ExtendedResultSet generateInitialResultSet() {

        // -- finish the current edit first
        if (getUpdateMode() == BATCH_UPDATES && getEditMode() != 0) {
            try {
                if (update() == false)
                    return null;
            } catch (Exception e) {
                return null;
            }
        }

        // Events are suppressed and the cursor moved past the end while the rows are copied; the
        // bookmark restores the position afterwards.
        int eventMask = swapEventMask (0);

        Object ref = getBookmark();
        BatchUpdateResultSet resultSet;

        boolean msg;

        resultSet = new BatchUpdateResultSet();
        msg = getTraceToLog();

        setTraceToLog (false);

        try {
            after();
        } catch (Exception e) {
            triggerExceptionThrown (e, "moveAfter");
        }

        resultSet.setName (getName() + " initial result set");

        try {

            adjustDataColumns (_exResultSet);
            resultSet.setEncodeMetaData (getEncodeMetaData());
            resultSet.setMetaData (_metaData);
            resultSet.insertDataRows (_exResultSet);

            try {
                resultSet.before();
            } catch (Exception e) {
                resultSet.triggerExceptionThrown (e, "moveBefore");
            }
            resultSet.setTraceToLog (getTraceToLog());

        } catch (Exception e) {

            triggerExceptionThrown (e, "generateInitialResultSet");
            resultSet = null;
        }

        moveBookmark (ref);
        swapEventMask (eventMask);
        setTraceToLog (msg);

        return resultSet;
    }


    /**
     * This method returns the result set holding the autoincrement values
     * obtained during the last batch update, positioned before the first row.
     */
    public zalroto.powerj.db.ExtendedResultSet getAutoIncrementChanges() {
        if (_autoIncrementChanges == null) {
            _autoIncrementChanges = new BatchUpdateResultSet();
            _autoIncrementChanges.setName (getName() + " autoincrement changes");
            _autoIncrementChanges.setTraceToLog (false);
            _autoIncrementChanges.setEncodeMetaData (getEncodeMetaData());
            try {
                _autoIncrementChanges.setMetaData (_metaData);
            } catch (Exception e) {
            }
            _autoIncrementChanges.setTraceToLog (getTraceToLog());
        }

        // The changes are rewound on every call so that callers can read them with next().
        if (_autoIncrementChanges.getRow() != 0) {
            try {
                _autoIncrementChanges.before();
            } catch (Exception e) {
                _autoIncrementChanges.triggerExceptionThrown (e, "moveBefore");
            }
        }

        return _autoIncrementChanges;
    }


    /**
     * This method returns a result set containing the pending deleted and
     * updated rows. It is only available in update mode 1.
     *
     * @param ignoreRowChanges  passed on when appending the rows; set when a table has no primary key
     *
     * @return the changes, or null.
     *
     * @see BatchUpdateResultSet
     */
    public zalroto.powerj.db.ExtendedResultSet generateBatchUpdateChanges (boolean ignoreRowChanges) {

        // Change sets exist only in update mode 1, since only that mode keeps deleted and updated
        // rows in caches.
        if (getUpdateMode() == 1) {

            // -- finish the current edit first
            if (getEditMode() != 0) {
                try {
                    if (update() == false)
                        return null;
                } catch (Exception e) {
                    return null;
                }
            }

            BatchUpdateResultSet resultSet = new BatchUpdateResultSet();

            try {

                resultSet.setName (getName() + " batch update changes");

                adjustDataColumns (_exResultSet);

                int count = _exResultSet.getColumnCount();

                // -- a table without a primary key column forces ignoreRowChanges

                for (int i = 0; ignoreRowChanges == false && i < count; ++i) {

                    TableInfo info = _tableList [i];

                    // -- check if this is the last defined table
                    if (info == null)
                        break;

                    boolean found = false;
                    for (int j = 0; j < count && info.columnIndices [j] != 0; ++j) {
                        if (info.primaries[j]) {
                            found = true;
                            break;
                        }
                    }

                    if (found == false)
                        ignoreRowChanges = true;
                }

                resultSet.setEncodeMetaData (getEncodeMetaData());
                resultSet.setMetaData (_metaData);

                if (isUpdatePending() && getUpdateMode() == 1) {

                    // Key update 1 filters the commands written for each row.
                    boolean filterCommands = (getKeyUpdate() == KEYS_AND_SEARCHABLE);

                    // Deleted rows are written before updated and added rows, the same order
                    // batchUpdate uses.
                    resultSet.appendDataRows (_deletedRows, ignoreRowChanges, false, true, filterCommands);
                    resultSet.appendDataRows (_updatedRows, ignoreRowChanges, true, false, filterCommands);

                    try {
                        resultSet.before();
                    } catch (Exception e) {
                        resultSet.triggerExceptionThrown (e, "moveBefore");
                    }
                }

                resultSet.setTraceToLog (getTraceToLog());
                return resultSet;
            } catch (Exception e) {

                triggerExceptionThrown (e, "generateBatchUpdateChanges");
                resultSet = null;
            }

            return resultSet;
        }

        return null;
    }


    /**
     * This method applies the changes of the given result set to the open query.
     * Added rows are added; deleted and updated rows are located by comparing
     * the column values and then deleted or edited.
     *
     * @param rs    the result set containing the changes
     * @param changeStateToUpdateCache  whether the update mode was changed by the caller
     * @param reportSoftErrors  true to keep succeeding when a single row fails
     *
     * @return true if all changes were applied.
     */
    protected boolean applyResultSetChanges (BatchUpdateResultSet rs, boolean changeStateToUpdateCache, boolean reportSoftErrors) {

        boolean ok = true;
        int i, c;
        int rowFlags;
        int colFlags;

        ConstantDataValue val1;

        c = getColumnCount();

        try {
            rs.before();
        } catch (Exception e) {
            rs.triggerExceptionThrown (e, "moveBefore");
        }

        while (true) {

            try {
                rs.next();
            } catch (Exception e) {
                rs.triggerExceptionThrown (e, "moveNext");
            }

            if (rs.isBefore() || rs.isAfter())
                return ok;

            rowFlags = rs.getRowFlags();

            if (getEditMode() != 0)
                cancelAddOrEdit();

            // Row flag 3 marks an added row, 1 a deleted row and 2 the new values of an updated
            // row; a flag 2 row on its own is skipped because it belongs to the row before it.
            if (rowFlags == 3) {

                // -- added row

                add (false);
                for (i = 1; i <= c; ++i) {

                    colFlags = rs.getColumnFlags (i);
                    // Column flag bit 1 means the value is absent and the column is left alone;
                    // bit 4 means it is null.
                    if ((colFlags & 1) != 0)
                        continue;
                    if ((colFlags & 4) != 0)
                        setValue (i, createNullDataValue (getColumn (i).getColumnType()));
                    else
                        setValue (i, rs.getValue (i));
                }

                try {
                    if (update() == false && reportSoftErrors == false)
                        ok = false;
                } catch (Exception e) {
                    if (reportSoftErrors == false)
                        ok = false;
                }
                continue;
            }

            if (rowFlags == 2)
                continue;

            // -- look for the matching row based on column values
            try {
                before();
            } catch (Exception e) {
                triggerExceptionThrown (e, "moveBefore");
            }

            boolean found;
            // The matching row is the first one whose present columns all equal the original
            // values; if none matches, the cursor stays past the end.
            do {
                try {
                    next();
                } catch (Exception e) {
                    triggerExceptionThrown (e, "moveNext");
                }

                if (isBefore() || isAfter())
                    break;

                found = true;
                for (i = 1; i <= c; ++i) {
                    if ((rs.getColumnFlags (i) & 1) == 0 && !rs.getValue (i).equals (getValue (i))) {
                        found = false;
                        break;
                    }
                }
            } while (found == false);

            if (rowFlags == 1) {

                // -- deleted row

                try {
                    if (delete() == false && reportSoftErrors == false)
                        ok = false;
                } catch (Exception e) {
                    if (reportSoftErrors == false)
                        ok = false;
                }

            } else {

                // -- the next row of the changes holds the new values

                try {
                    rs.next();
                } catch (Exception e) {
                    rs.triggerExceptionThrown (e, "moveNext");
                }

                // An updated row is followed by its new values; if the next row is not flag 2, the
                // cursor steps back so that row is read again.
                if (rs.getRowFlags() == 2) {

                    edit();

                    for (i = 1; i <= c; ++i) {

                        colFlags = rs.getColumnFlags (i);
                        if ((colFlags & 1) != 0)
                            continue;
                        if ((colFlags & 4) != 0)
                            val1 = createNullDataValue (getColumn (i).getColumnType());
                        else
                            val1 = rs.getValue (i);
                        if (val1 != null && !val1.equals (getValue (i)))
                            setValue (i, val1);
                    }

                    try {
                        if (update() == false && reportSoftErrors == false)
                            ok = false;
                    } catch (Exception e) {
                        if (reportSoftErrors == false)
                            ok = false;
                    }
                    continue;
                }

                try {
                    rs.previous();
                } catch (Exception e) {
                    rs.triggerExceptionThrown (e, "movePrevious");
                }
            }
        }
    }


    /**
     * This method applies the changes of the given result set to an empty query.
     * Rows are added or edited; added and unflagged rows are also placed into
     * the read only cache.
     *
     * @param rs    the result set containing the changes
     * @param changeStateToUpdateCache  whether the update mode was changed by the caller
     * @param reportSoftErrors  true to keep succeeding when a single row fails
     *
     * @return true if all changes were applied.
     */
    protected boolean applyEmptyChanges (BatchUpdateResultSet rs, boolean changeStateToUpdateCache, boolean reportSoftErrors) {

        boolean ok = true;
        int i, c;
        int rowFlags;
        int colFlags;

        ConstantDataValue val1;

        c = getColumnCount();

        try {
            rs.before();
        } catch (Exception e) {
            rs.triggerExceptionThrown (e, "moveBefore");
        }

        while (true) {

            try {
                rs.next();
            } catch (Exception e) {
                rs.triggerExceptionThrown (e, "moveNext");
            }

            if (rs.isBefore() || rs.isAfter())
                return ok;

            rowFlags = rs.getRowFlags();

            try {

                // An edit left pending here means the previous row failed; an update row is then
                // skipped and counts as an error unless soft errors are reported.
                if (getEditMode() != 0) {
                    cancelAddOrEdit();
                    try {
                        after();
                    } catch (Exception e) {
                        triggerExceptionThrown (e, "moveAfter");
                    }
                    if (rowFlags == 2) {
                        if (reportSoftErrors == false)
                            ok = false;
                        continue;
                    }
                }

                if (rowFlags == 2) {

                    edit();
                    for (i = 1; i <= c; ++i) {

                        colFlags = rs.getColumnFlags (i);
                        if ((colFlags & 1) != 0)
                            continue;
                        if ((colFlags & 4) != 0)
                            val1 = createNullDataValue (getColumn (i).getColumnType());
                        else
                            val1 = rs.getValue (i);
                        if (val1 != null && !val1.equals (getValue (i)))
                            setValue (i, val1);
                    }

                } else {

                    add (false);
                    for (i = 1; i <= c; ++i) {

                        colFlags = rs.getColumnFlags (i);
                        if ((colFlags & 1) != 0)
                            continue;
                        if ((colFlags & 4) != 0)
                            setValue (i, createNullDataValue (getColumn (i).getColumnType()));
                        else
                            setValue (i, rs.getValue (i));
                    }

                }

                if (update() == false && reportSoftErrors == false)
                    ok = false;

                // -- place a copy of the row into the read only cache as its source row

                if (rowFlags == 0 || rowFlags == 1) {

                    DataRow bufRow = getDataRow (getRow() - 1);
                    if (bufRow != null) {

                        for (i = 0; i < bufRow.columnStates.length; ++i)
                            bufRow.columnStates[i] &= ~4;
                        // Clearing the added bit and the column changed bits makes the row count
                        // as unchanged before it is copied.
                        bufRow.rowState &= ~2;

                        DataRow copyRow = (DataRow)bufRow.clone();
                        _originalResultSet.addDataRow (copyRow);
                        bufRow.masterRow = copyRow;
                    }
                }

                // A deleted row is first added as an existing row and then deleted, so the delete
                // is left pending against its source row.
                if (rowFlags == 1 && delete() == false && reportSoftErrors == false)
                    ok = false;

            } catch (Exception e) {
                triggerExceptionThrown (e, "applyEmptyChanges");
                if (reportSoftErrors == false)
                    ok = false;
            }
        }
    }


    /**
     * This method applies the changes of the given result set to this query.
     * If the query is not open, it is opened on an empty result set with the
     * meta data of the changes first.
     *
     * @param rs    the result set that contains the changes
     * @param isEmpty   passed on as reportSoftErrors; also prevents cancelling on failure
     *
     * @return true if the changes were applied.
     */
    public boolean applyBatchUpdateChanges (Object rs, boolean isEmpty) {
        boolean ok = false;

        if (rs instanceof ResultSet == false)
            rs = convertToResultSet (rs);
        if (rs instanceof ResultSet) {
            if (rs instanceof BatchUpdateResultSet == false) {
                try {
                    rs = new BatchUpdateResultSet ((ResultSet)rs);
                } catch (Exception e) {
                    triggerExceptionThrown (e, "applyBatchUpdateChanges");
                    rs = null;
                }
            }
        }

        if (rs instanceof BatchUpdateResultSet) {

            BatchUpdateResultSet brs = (BatchUpdateResultSet)rs;
            boolean insertAtOnce = false;
            boolean rsMsg = brs.getTraceToLog();

            try {
                // A closed query, or one without columns, is opened on an empty result set with
                // the change set's meta data, and the changes are then applied as new rows.
                if (isOpened() == false || getColumnCount() == 0) {
                    ExtendedResultSetMetaData rsmd = brs.getOriginalMetaData();
                    setResultSetObject (new ExtendedResultSet (rsmd));
                    insertAtOnce = true;
                }
            } catch (Exception e) {
                triggerExceptionThrown (e, "applyBatchUpdateChanges");
            }


            if (getEditMode() != 0)
                cancelAddOrEdit();


            int eventMask = swapEventMask (0);
            Object ref = getBookmark();
            boolean msg = getTraceToLog();
            boolean userUpdateModified = false;

            if (getUpdateMode() == 0) {
                setUpdateMode (1);
                userUpdateModified = true;
            }

            try {
                after();
            } catch (Exception e) {
                triggerExceptionThrown (e, "moveAfter");
            }

            adjustDataColumns (_exResultSet);
            _recalcForUpdate = true;

            try {
                if (insertAtOnce) {
                    setTraceToLog (false);
                    brs.setTraceToLog (false);
                    ok = applyEmptyChanges (brs, userUpdateModified, isEmpty);
                    setTraceToLog (msg);
                    brs.setTraceToLog (rsMsg);

                    // -- columns flagged with 2 in the changes become primary key columns
                    int c = getColumnCount();
                    try {
                        brs.first();
                    } catch (Exception e) {
                        brs.triggerExceptionThrown (e, "moveFirst");
                    }
                    if (brs.isBefore() == false && brs.isAfter() == false) {
                        for (int i = 1; i <= c; ++i) {
                            if ((brs.getColumnFlags(i) & 2) != 0) {
                                DataColumn mdat = getColumn(i);
                                if (mdat != null && mdat.isPrimaryKey() == false)
                                    mdat.setPrimaryKey (true);
                            }
                        }
                    }

                } else {

                    setTraceToLog (false);
                    brs.setTraceToLog (false);
                    ok = applyResultSetChanges (brs, userUpdateModified, isEmpty);
                    setTraceToLog (msg);
                    brs.setTraceToLog (rsMsg);

                }

                // Only when this method switched to update mode 1 does it run the batch update
                // itself, or cancel the changes after a failure.
                if (userUpdateModified) {
                    if (ok && isUpdatePending())
                        batchUpdate();
                    else if (!ok && !isEmpty)
                        cancelBatchUpdate();
                }

            } catch (Exception e) {
                triggerExceptionThrown (e, "applyBatchUpdateChanges");
            } finally {
                if (userUpdateModified)
                    setUpdateMode (0);

                moveBookmark (ref);
                swapEventMask (eventMask);
            }
        }

        return ok;
    }


    /**
     * This method sets the name of the cursor and passes it on to the statement.
     *
     * @param cursorName the new cursor name
     */
    public void setCursorName (String cursorName) {

        super.setCursorName (cursorName);

        if (_statement != null) {
            try {
                _statement.setCursorName (getCursorName());
            } catch (SQLException e) {
                triggerExceptionThrown (e, "setCursorName");
            }
        }
    }


    /**
     * This method passes the escape processing property on to the statement
     * if there is one.
     *
     * @param escapeProcessing - true if you want escape syntax enabled
     */
    public void setEscapeProcessing (boolean escapeProcessing) {
        super.setEscapeProcessing (escapeProcessing);
        if (_statement != null) {
            try {
                _statement.setEscapeProcessing (escapeProcessing);
            } catch (SQLException e) {
                triggerExceptionThrown (e, "setEscapeProcessing");
            }
        }
    }


    /**
     * This method passes the max rows property on to the statement
     * if there is one.
     *
     * @param maxRows - the maximum number of rows
     */
    public void setMaxRows (int maxRows) {
        if (_statement != null) {
            try {
                _statement.setMaxRows (maxRows);
                // The value the statement actually accepted is stored, in case the driver adjusts
                // it.
                super.setMaxRows (_statement.getMaxRows());
            } catch (SQLException e) {
                triggerExceptionThrown (e, "setMaxRows");
            }
        } else {
            super.setMaxRows (maxRows);
        }
    }


    /**
     * This method passes the max field size property on to the statement
     * if there is one.
     *
     * @param maxFieldSize  - the maximum field size
     */
    public void setMaxFieldSize (int maxFieldSize) {
        if (_statement != null) {
            try {
                _statement.setMaxFieldSize (maxFieldSize);
                super.setMaxFieldSize (_statement.getMaxFieldSize());
            } catch (SQLException e) {
                triggerExceptionThrown (e, "setMaxFieldSize");
            }
        } else {
            super.setMaxFieldSize (maxFieldSize);
        }
    }


    /**
     * This method passes the query timeout property on to the statement
     * if there is one.
     *
     * @param queryTimeout  - the query timeout
     */
    public void setQueryTimeout (int queryTimeout) {
        if (_statement != null) {
            try {
                _statement.setQueryTimeout (queryTimeout);
                super.setQueryTimeout (_statement.getQueryTimeout());
            } catch (SQLException e) {
                triggerExceptionThrown (e, "setQueryTimeout");
            }
        } else {
            super.setQueryTimeout (queryTimeout);
        }
    }


    /**
     * This method overrides the superclass implementation to pass the
     * value on to the caches.
     *
     * @param newForwardOnly - true if forward only mode should be assigned
     */
    public void setForwardOnly (boolean newForwardOnly) {
        super.setForwardOnly (newForwardOnly);
        if (_originalResultSet != null)
            _originalResultSet.setForwardOnly (newForwardOnly);
        if (_exResultSet != null)
            _exResultSet.setForwardOnly (newForwardOnly);
    }


    /**
     * This method overrides the superclass implementation to pass the
     * value on to the caches.
     *
     * @param newTraceToLog     sets tracing to the log or not
     */
    public void setTraceToLog (boolean newTraceToLog) {
        super.setTraceToLog (newTraceToLog);
        if (_originalResultSet != null)
            _originalResultSet.setTraceToLog (newTraceToLog);
        if (_exResultSet != null)
            _exResultSet.setTraceToLog (newTraceToLog);
    }


    /**
     * This method overrides the superclass implementation to pass the
     * value on to the caches.
     *
     * @param newExtendedTracing  - true to enable extended tracing
     */
    public void setExtendedTracing (boolean newExtendedTracing) {
        super.setExtendedTracing (newExtendedTracing);
        if (_originalResultSet != null)
            _originalResultSet.setExtendedTracing (newExtendedTracing);
        if (_exResultSet != null)
            _exResultSet.setExtendedTracing (newExtendedTracing);
    }


    /**
     * This method handles Oracle stored procedure calls: when the first
     * parameter is "rs", it is replaced by a "?" cursor parameter.
     *
     * @return the SQL to use for the callable statement
     */
    private String processCall (String name) {

        if (_oracleSPProcessing == false)
            return name;

        String ret;

        ret = name;

        // Only a first parameter spelled exactly "rs" and followed by ")", a blank or "," is
        // turned into a cursor parameter; the length of the text is unchanged.
        if (ret.indexOf ("rs") < 0)
            return ret;

        int openParen = ret.indexOf('(');
        if (openParen < 0)
            return ret;

        // -- skip the blanks after the parenthesis

        do {
            ++openParen;

        } while (ret.charAt (openParen) == ' ');

        if (ret.charAt (openParen) == 'r')
            if (ret.charAt (openParen + 1) == 's') {
                int terminator = ret.charAt (openParen + 2);
                if (terminator == ')' || terminator == ' ' || terminator == ',') {

                    StringBuffer buf = new StringBuffer (ret);

                    // -- replace "rs" with " ?"
                    buf.setCharAt (openParen, ' ');
                    buf.setCharAt (openParen + 1, '?');

                    // One cursor parameter is recorded, so user parameter numbers are shifted by
                    // one from here on.
                    _oracleCursorParms = 1;

                    return buf.toString();
                }
            }

        return ret;
    }


    /**
     * This method gets the statement object to use, creating it from the
     * transaction according to the statement type if there is none.
     *
     * @return  the statement in use, or null.
     */
    protected Statement getStatement() {
        if (_statement == null) {
            if (_transaction == null)
                return null;

            if (_transaction.isConnected() == false)
                return null;

            // The cursor count is reset before the statement is built, since processCall sets it
            // again for a callable statement.
            _oracleCursorParms = 0;

            switch (_statementType) {
                case PREPARED_STATEMENT:
                    _statement = _transaction.createPreparedStatement (_encoder != null ? _encoder.ConvertCharsToBytes (getSQL()) : getSQL());
                    break;

                case CALLABLE_STATEMENT:
                    _statement = _transaction.createCallableStatement (processCall (_encoder != null ? _encoder.ConvertCharsToBytes (getSQL()) : getSQL()));
                    break;

                default:
                    _statement = _transaction.createStatement();
                    break;
            }

            if (_statement == null)
                return null;

            try {

                // -- only settings that differ from the defaults are passed on

                try {
                    boolean escapeProcessing = getEscapeProcessing();
                    if (!escapeProcessing)
                        _statement.setEscapeProcessing (escapeProcessing);
                } catch (SQLException e) {
                }

                try {
                    int maxFieldSize = getMaxFieldSize();
                    if (maxFieldSize != 0)
                        _statement.setMaxFieldSize (maxFieldSize);
                } catch (SQLException e) {
                }

                try {
                    int maxRows = getMaxRows();
                    if (maxRows != 0)
                        _statement.setMaxRows (maxRows);
                } catch (SQLException e) {
                }

                try {
                    int queryTimeout = getQueryTimeout();
                    if (queryTimeout != 0)
                        _statement.setQueryTimeout (queryTimeout);
                } catch (SQLException e) {
                }

                String str = getCursorName();
                if (str.length() > 0)
                    _statement.setCursorName (str);

            } catch (SQLException e) {
                triggerExceptionThrown (e, "getStatement");
            }
        }

        return _statement;
    }


    /**
     * This method converts an SQLException to a DataSourceException before
     * passing it on to the superclass.
     */
    public Throwable triggerExceptionThrown (Throwable thr, String p) {

        if (thr == null)
            return thr;

        // SQL exceptions are wrapped so that listeners always receive a DataSourceException.
        if (!(thr instanceof DataSourceException) && (thr instanceof SQLException))
            thr = new DataSourceException ((SQLException)thr);

        return super.triggerExceptionThrown (thr, p);
    }


    /**
     * This method appends an indented line to a StringBuffer.
     *
     * @param buffer the StringBuffer instance to append the value to
     * @param value  the value to add
     */
    private void sappend (StringBuffer buffer, String value) {
        buffer.append ("    ").append (value).append ('\n');
    }


    /**
     * This method returns the superclass representation.
     */
    public String toString() {
        return super.toString();
    }



    /**
     * This method closes the query, destroys an update query created by this
     * object, closes the statement, detaches from the transaction and resets
     * all fields.
     *
     * @param removeListeners   true to remove all listeners
     */
    protected void resetState (boolean removeListeners) {
        if (isOpened())
            close();

        if (removeListeners == true)
            removeAllListeners();

        clearParameters();

        // Only an update query created by batchUpdate is destroyed; one set by the caller is left
        // alone.
        if (_updateQuery != null && _destroyUpdateQuery) {
            _updateQuery.destroy();
        }

        if (_statement != null) {
            try {
                _statement.close();
            } catch (SQLException e) {
                triggerExceptionThrown (e, "destroy");
            }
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

        // The query leaves its transaction before the superclass reset, so it receives no more
        // notifications.
        if (_transaction != null) {
            _transaction.removeQuery (this);
            _transaction = null;
        }

        setName (null);
        super.resetState (false);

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
        _statementType = GENERAL_STATEMENT;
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
