package zalroto.powerj.db;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Types;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import zalroto.powerj.event.EventListenerVector;
import zalroto.powerj.event.ExceptionEvent;
import zalroto.powerj.event.ExceptionListener;
import zalroto.powerj.util.Loggable;
import zalroto.powerj.util.NameMapper;
import zalroto.powerj.util.Owned;

public abstract class DataSourceBase
implements DataSource, Filterable, Sortable, Searchable,
DataRowCache, Loggable,
Owned, Serializable
{
    /**
     * Fixed stream identifier, so serialized instances stay readable as long as the serializable
     * fields are compatible.
     */
    static final long serialVersionUID = 6881337573628697188L;

    /**
     * The listener lists are transient because readObject rebuilds them empty. Add and remove
     * replace the field with the vector that addListener or removeListener returns, which is why
     * each handle method copies the field into a local before it iterates.
     */
    protected transient EventListenerVector _targetList = new EventListenerVector();
    protected transient EventListenerVector _cursorList = new EventListenerVector();
    protected transient EventListenerVector _exceptionList = new EventListenerVector();
    protected transient EventListenerVector _filterList = new EventListenerVector();
    protected transient EventListenerVector _rowComparisonList = new EventListenerVector();
    /**
     * Every throwable that passes through triggerExceptionThrown is appended here; the vector is
     * created on first use and only resetState clears it.
     */
    protected transient Vector _exceptionChain = null;
    protected transient Throwable _lastExceptionThrown = null;

    /**
     * When true, a non-empty _name is registered with NameMapper under this instance; setName and
     * setRegisterName keep the registration in step with this flag.
     */
    protected boolean _registerName = true;
    protected Object _owner = null;
    /**
     * Bit 1 enables cursor events and bit 2 enables data-target events; no other bit is tested in
     * this class. resetState restores this starting value.
     */
    protected int _eventMask = 65535;
    /**
     * Set back to 0 by resetState; getEditMode is abstract, so subclasses decide how this field is
     * used.
     */
    protected int _editMode;
    protected boolean _isOpened;
    protected boolean _traceToLog;
    protected boolean _useExtendedNames = true;
    protected String _name = "";

    protected boolean _forwardOnly;
    protected boolean _readOnly;
    protected boolean _autoEdit = true;
    /**
     * One slot per column, holding that column's filter expression at index column minus one;
     * unused slots hold null.
     */
    protected Vector _filters = null;
    protected String _filterString = null;
    protected String _sortString = null;
    /**
     * Transient because a Class is not kept across serialization; _dataValueFactoryName carries
     * the class name, and readObject reloads the class from it.
     */
    protected transient Class _dataValueFactory = null;
    /**
     * The factory instance, set only when the factory class can be instantiated and implements
     * DataValueFactory; otherwise null.
     */
    protected transient DataValueFactory _metaFactory = null;
    protected String _dataValueFactoryName = null;
    protected boolean _convertOnSet = true;
    protected boolean _filteringEnabled = true;
    protected boolean _sortingEnabled = true;
    /**
     * The parsed filter and sort forms are transient, while _filterString and _sortString are
     * serialized, so after deserialization the parsed forms are rebuilt from the strings by
     * getFilterExpression and getSortInfo.
     */
    protected transient Expression _filterExpression = null;
    protected transient SortInfo _sortInfo[] = null;
    protected boolean _shareDataRows;
    protected boolean _extendedTracing;
    protected StringEncoder _encoder = null;
    /**
     * Stored and returned as given; resetState puts this starting value back.
     */
    protected int _metaDataFlags = 1032191;
    /**
     * Tracks whether a row filter is set by setFilter or setFilterExpression; column filters are
     * tracked separately in _columnFilterInstalled.
     */
    protected boolean _filterInstalled;
    protected boolean _columnFilterInstalled;
    protected boolean _trimOnRetrieve;
    /**
     * Column defaults, with column i stored at index i minus one; gaps created by growing the
     * vector hold null.
     */
    protected Vector _defaultValues = null;
    protected boolean _mapEmptyStringsToNull = true;
    protected boolean _failOnConversionError = true;

    protected DataSourceBase()
    {
        super();
    }

    /**
     * Listeners are detached before destroy, so the resetState(false) that destroy runs has no
     * listeners left to notify when it closes the source.
     */
    public void finalize()
    {
        removeAllListeners();
        destroy();
    }

    /**
     * Closes the source if it is open and resets every field to its starting value, but leaves the
     * listener lists as they are.
     */
    public void destroy()
    {
        resetState(false);
    }

    /**
     * The base class has nothing to create and reports success; subclasses may override this.
     */
    public boolean create()
    {
        return true;
    }

    public boolean getMapEmptyStringsToNull()
    {
        return _mapEmptyStringsToNull;
    }

    public void setMapEmptyStringsToNull(boolean mapEmptyStringsToNull)
    {
        _mapEmptyStringsToNull = mapEmptyStringsToNull;
    }

    public Object getOwner()
    {
        return _owner;
    }

    public void setOwner(Object owner)
    {
        _owner = owner;
    }

    public boolean getRegisterName()
    {
        return _registerName;
    }

    /**
     * With a non-empty name, changing the flag adds or removes the NameMapper entry at once; with
     * an empty name only the flag is stored, and setName applies it later.
     */
    public void setRegisterName(boolean registerName)
    {
        _registerName = registerName;
        if(_name.length() > 0)
            if(_registerName)
                NameMapper.add(_name, this);
            else
                NameMapper.remove(_name, this);
    }

    /**
     * Column numbers are 1-based. The result is null when no defaults exist, when i is outside
     * 1..size, or when the slot is a gap; for example, after only setDefaultValue(3, v), column 1
     * gives null and column 3 gives v.
     */
    public ConstantDataValue getDefaultValue(int i)
    {
        ConstantDataValue retval = null;
        if(_defaultValues != null && i > 0 && i <= _defaultValues.size())
            retval = (ConstantDataValue)_defaultValues.elementAt(i - 1);
        return retval;
    }

    /**
     * The vector is padded with nulls up to length i so that index i-1 exists before the value is
     * stored. An i of zero or less stores nothing, although the vector is still created.
     */
    public void setDefaultValue(int i, ConstantDataValue value)
    {
        if(_defaultValues == null)
            _defaultValues = new Vector();
        if(i > 0)
        {
            _defaultValues.ensureCapacity(i);
            if(_defaultValues.size() < i)
                _defaultValues.setSize(i);
            _defaultValues.setElementAt(value, i - 1);
        }
    }

    /**
     * A failure in findColumn is reported through triggerExceptionThrown and is not thrown; in
     * that case no default is stored.
     */
    public void setDefaultValue(String columnName, ConstantDataValue value)
    {
        try
        {
            int i = findColumn(columnName);
            setDefaultValue(i, value);
        }
        catch(Exception ex)
        {
            triggerExceptionThrown(ex, "setDefaultValue");
        }
    }

    /**
     * The value is wrapped in a DataValue created for the given SQL type. If createDataValue
     * returns null, nothing is stored and the caller is not told.
     */
    public void setDefaultValue(int i, String value)
    {
        DataValue defaultValue = createDataValue(Types.VARCHAR);
        if(defaultValue != null)
        {
            defaultValue.setString(value);
            setDefaultValue(i, defaultValue);
        }
    }

    public void setDefaultValue(int i, int value)
    {
        DataValue defaultValue = createDataValue(Types.INTEGER);
        if(defaultValue != null)
        {
            defaultValue.setInt(value);
            setDefaultValue(i, defaultValue);
        }
    }

    public void setDefaultValue(int i, double d)
    {
        DataValue defaultValue = createDataValue(Types.DOUBLE);
        if(defaultValue != null)
        {
            defaultValue.setDouble(d);
            setDefaultValue(i, defaultValue);
        }
    }

    /**
     * Uses the untyped createDataValue, so the stored value keeps whatever type setObject gives
     * it.
     */
    public void setDefaultValue(int i, Object value)
    {
        DataValue defaultValue = createDataValue();
        if(defaultValue != null)
        {
            defaultValue.setObject(value);
            setDefaultValue(i, defaultValue);
        }
    }

    /**
     * These name-based overloads resolve the column and delegate to the matching index overload; a
     * lookup failure is reported to exception listeners and stops the call.
     */
    public void setDefaultValue(String columnName, String value)
    {
        try
        {
            setDefaultValue(findColumn(columnName), value);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "setDefaultValue");
        }
    }

    public void setDefaultValue(String columnName, int i)
    {
        try
        {
            setDefaultValue(findColumn(columnName), i);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "setDefaultValue");
        }
    }

    public void setDefaultValue(String columnName, double d)
    {
        try
        {
            setDefaultValue(findColumn(columnName), d);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "setDefaultValue");
        }
    }

    public void setDefaultValue(String columnName, Object value)
    {
        try
        {
            setDefaultValue(findColumn(columnName), value);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "setDefaultValue");
        }
    }

    public boolean getTrimOnRetrieve()
    {
        return _trimOnRetrieve;
    }

    public void setTrimOnRetrieve(boolean trimOnRetrieve)
    {
        _trimOnRetrieve = trimOnRetrieve;
    }

    public Throwable getLastExceptionThrown()
    {
        return _lastExceptionThrown;
    }

    public void setLastExceptionThrown(Throwable throwable)
    {
        _lastExceptionThrown = throwable;
    }

    public int getMetaDataFlags()
    {
        return _metaDataFlags;
    }

    public void setMetaDataFlags(int i)
    {
        _metaDataFlags = i;
    }

    public boolean getShareDataRows()
    {
        return _shareDataRows;
    }

    public void setShareDataRows(boolean shareDataRows)
    {
        _shareDataRows = shareDataRows;
    }

    public boolean isAutoEdit()
    {
        return _autoEdit;
    }

    public void setAutoEdit(boolean autoEdit)
    {
        _autoEdit = autoEdit;
    }

    /**
     * Both answers come from the single _readOnly field, each negated once, so isReadOnly is
     * always the opposite of getAllowUpdates.
     */
    public boolean isReadOnly()
    {
        return !getAllowUpdates();
    }

    public boolean getAllowUpdates()
    {
        return !_readOnly;
    }

    public void setAllowUpdates(boolean allowUpdates)
    {
        _readOnly = !allowUpdates;
    }

    public boolean getConvertOnSet()
    {
        return _convertOnSet;
    }

    public void setConvertOnSet(boolean convertOnSet)
    {
        _convertOnSet = convertOnSet;
    }

    public boolean getFailOnConversionError()
    {
        return _failOnConversionError;
    }

    public void setFailOnConversionError(boolean failOnConversionError)
    {
        _failOnConversionError = failOnConversionError;
    }

    public Class getDataValueFactory()
    {
        return _dataValueFactory;
    }

    /**
     * The factory is instantiated through its no-argument constructor. Any failure is swallowed,
     * which leaves _metaFactory null while the class and its name are still recorded; the name is
     * what readObject uses to restore the factory after deserialization.
     */
    public void setDataValueFactory(Class factoryClass)
    {
        _dataValueFactory = factoryClass;
        _metaFactory = null;
        if(factoryClass != null)
        {
            _dataValueFactoryName = factoryClass.getName();
            try
            {
                Object factory = factoryClass.newInstance();
                if(factory instanceof DataValueFactory)
                    _metaFactory = (DataValueFactory)factory;
            }
            catch(Exception exception) { }
        }
        else
        {
            _dataValueFactoryName = null;
        }
    }

    public boolean isForwardOnly()
    {
        return _forwardOnly;
    }

    /**
     * The change is ignored while the source is open, so this must be set before open.
     */
    public void setForwardOnly(boolean forwardOnly)
    {
        if(!isOpened())
            _forwardOnly = forwardOnly;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * The old name is unregistered first so NameMapper does not keep a stale entry. Null becomes
     * the empty string, and a new name is registered only if it is non-empty and _registerName is
     * true.
     */
    public void setName(String name)
    {
        if(_name.length() > 0)
            NameMapper.remove(_name, this);
        _name = name == null ? "" : name;
        if(_name.length() > 0)
            if(_registerName)
                NameMapper.add(_name, this);
    }

    public boolean isOpened()
    {
        return _isOpened;
    }

    /**
     * The base implementation opens nothing and only reports the current state.
     */
    public boolean open()
    {
        return isOpened();
    }

    public boolean getTraceToLog()
    {
        return _traceToLog;
    }

    public void setTraceToLog(boolean traceToLog)
    {
        _traceToLog = traceToLog;
    }

    public boolean getExtendedTracing()
    {
        return _extendedTracing;
    }

    public void setExtendedTracing(boolean extendedTracing)
    {
        _extendedTracing = extendedTracing;
    }

    public boolean getUseExtendedNames()
    {
        return _useExtendedNames;
    }

    public void setUseExtendedNames(boolean useExtendedNames)
    {
        _useExtendedNames = useExtendedNames;
    }

    /**
     * Column numbers are 1-based; null means no filter is set on that column or the column is
     * outside the stored range.
     */
    public zalroto.powerj.db.Expression getColumnFilterExpression(int i)
    {
        if(_filters == null || i < 1 || i > _filters.size())
            return null;
        else
            return (zalroto.powerj.db.Expression)_filters.elementAt(i - 1);
    }

    /**
     * Column numbers of zero or less are ignored. Setting a non-null expression sets the installed
     * flag directly, while clearing one rescans every slot so the flag stays true as long as any
     * other column still has a filter; with filters on columns 2 and 4, clearing 2 leaves the flag
     * true, and clearing 4 as well makes it false.
     */
    public void setColumnFilterExpression(int i, zalroto.powerj.db.Expression expression)
    {
        if(i <= 0)
            return;
        if(_filters == null)
            _filters = new Vector();
        _filters.ensureCapacity(i);
        while(_filters.size() < i)
            _filters.addElement(null);
        _filters.setElementAt(expression, i - 1);
        if(expression != null)
        {
            _columnFilterInstalled = true;
        } else
        {
            _columnFilterInstalled = false;
            for(int j = 0; j < _filters.size(); j++)
                if(_filters.elementAt(j) != null)
                {
                    _columnFilterInstalled = true;
                    break;
                }

        }
    }

    public boolean isColumnFilterInstalled()
    {
        return _columnFilterInstalled;
    }

    /**
     * When only the parsed form exists, the string is built from it and cached until the next
     * setFilter or setFilterExpression.
     */
    public String getFilter()
    {
        if(_filterString == null)
            if(_filterExpression != null)
                _filterString = buildFilterString(_filterExpression);
        return _filterString;
    }

    /**
     * The parsed expression is dropped so that the next getFilterExpression reparses this string.
     * An empty string is stored but does not count as an installed filter.
     */
    public void setFilter(String filter)
    {
        _filterString = filter;
        _filterExpression = null;
        _filterInstalled = filter != null && filter.length() > 0;
    }

    /**
     * The string is parsed on demand and the result cached; if parsing yields null, nothing is
     * cached and the next call parses again.
     */
    public zalroto.powerj.db.Expression getFilterExpression()
    {
        if(_filterExpression == null)
            if(_filterString != null)
                _filterExpression = parseFilterString(_filterString);
        return _filterExpression;
    }

    /**
     * Clears the string form so getFilter rebuilds it from this expression; a null expression
     * removes the row filter.
     */
    public void setFilterExpression(zalroto.powerj.db.Expression expression)
    {
        _filterExpression = expression;
        _filterString = null;
        _filterInstalled = expression != null;
    }

    public boolean isFilterInstalled()
    {
        return _filterInstalled;
    }

    public boolean isFilteringEnabled()
    {
        return _filteringEnabled;
    }

    public void setFilteringEnabled(boolean filteringEnabled)
    {
        _filteringEnabled = filteringEnabled;
    }

    /**
     * Mirrors getFilter: the string is built from the cached SortInfo array only when no string is
     * stored.
     */
    public String getSort()
    {
        if(_sortString == null)
            if(_sortInfo != null)
                _sortString = buildSortString(_sortInfo);
        return _sortString;
    }

    /**
     * The string is not checked here; it is parsed later, when getSortInfo is called.
     */
    public void setSort(String sort)
    {
        _sortString = sort;
        _sortInfo = null;
    }

    /**
     * Returns an array of clones, so callers cannot change the cached sort entries. The result is
     * null when no sort is set or when the stored string fails to parse.
     */
    public SortInfo[] getSortInfo()
    {
        SortInfo retval[] = null;
        if(_sortInfo == null)
            if(_sortString != null)
                _sortInfo = parseSortString(_sortString);
        if(_sortInfo != null)
        {
            retval = new SortInfo[_sortInfo.length];
            for(int i = 0; i < retval.length; i++)
                retval[i] = (SortInfo)_sortInfo[i].clone();

        }
        return retval;
    }

    /**
     * Each entry is cloned on the way in, so later changes to the caller's array do not reach the
     * cache; null clears the sort. The string form is dropped and rebuilt later by getSort.
     */
    public void setSortInfo(SortInfo[] si)
    {
        _sortInfo = null;
        if(si != null)
        {
            _sortInfo = new SortInfo[si.length];
            for(int i = 0; i < _sortInfo.length; i++)
                _sortInfo[i] = (SortInfo)si[i].clone();

        }
        _sortString = null;
    }

    /**
     * Splits the input on '#', commas and whitespace and expects pairs of column and direction, so
     * "#3 D, #1 A" yields the tokens 3, D, 1 and A and therefore two entries. An odd or zero token
     * count returns null; for example, "#3" alone gives one token.
     */
    public SortInfo[] parseSortString(String sort_string)
    {
        SortInfo retval[] = null;
        if(sort_string != null)
        {
            try
            {
                StringTokenizer tok = new StringTokenizer(sort_string, "#, \t\n\r", false);
                int ntokens = tok.countTokens();
                int nsortcols = ntokens / 2;
                if(nsortcols > 0 && ntokens % 2 == 0)
                {
                    retval = new SortInfo[nsortcols];
                    for(int i = 0;tok.hasMoreTokens() && i < retval.length;i++)
                    {
                        String name = tok.nextToken();
                        int column = 0;
                        try
                        {
                            // A column that findColumn cannot resolve leaves column number 0; the
                            // entry is still created, but without any type information.
                            column = findColumn(name);
                        }
                        catch(Exception exception) { }
                        retval[i] = new SortInfo();
                        retval[i].columnNumber = column;
                        if(tok.hasMoreTokens())
                        {
                            String direction = tok.nextToken();
                            // The comparison is case-sensitive: a token starting with upper-case
                            // "D" gives sortType 1, and anything else, including "d", gives 0.
                            if(direction.startsWith("D"))
                                retval[i].sortType = 1;
                            else
                                retval[i].sortType = 0;
                        } else
                        {
                            retval[i].sortType = 0;
                        }
                        if(column > 0)
                        {
                            DataColumn col = getColumn(column);
                            if(col != null)
                            {
                                int coltype = col.getColumnType();
                                // Columns with these three type codes are compared as strings,
                                // folding case when the column is not case-sensitive and never
                                // trimming spaces. Other types are compared as non-strings, and
                                // their ignoreCase and trimSpaces keep the values SortInfo starts
                                // with.
                                if(coltype == 1 || coltype == 12 || coltype == -1)
                                {
                                    retval[i].sortAsStrings = true;
                                    retval[i].ignoreCase = !col.isCaseSensitive();
                                    retval[i].trimSpaces = false;
                                } else
                                {
                                    retval[i].sortAsStrings = false;
                                }
                            }
                        }
                    }

                }
            }
            catch(Exception exception1)
            {
                // An exception anywhere in parsing discards the whole array, including entries
                // already built.
                retval = null;
            }
        }
        return retval;
    }

    /**
     * Produces "#n A" or "#n D" for each entry, joined by ", "; entries for column 3 descending
     * and column 1 ascending give "#3 D, #1 A", which parseSortString splits back into the same
     * pairs. Any sortType other than 0 is written as D. A null or empty array gives null.
     */
    public String buildSortString(SortInfo[] sort_info)
    {
        String retval = null;
        if(sort_info != null && sort_info.length > 0)
        {
            StringBuffer str = new StringBuffer(30);
            for(int i = 0; i < sort_info.length; i++)
            {
                if(i > 0)
                    str.append(", ");
                str.append('#').append(sort_info[i].columnNumber);
                if(sort_info[i].sortType == 0)
                    str.append(" A");
                else
                    str.append(" D");
            }

            retval = str.toString();
        }
        return retval;
    }

    /**
     * Tokenizing and parsing are done by Expression, with this source passed to parseExpression.
     * Null input and input that yields no tokens both return null.
     */
    public zalroto.powerj.db.Expression parseFilterString(String filter_string)
    {
        zalroto.powerj.db.Expression retval = null;
        if(filter_string != null)
        {
            zalroto.powerj.db.Expression e = null;
            DataSourceBase src = this;
            Vector tokens = zalroto.powerj.db.Expression.parseFilterTokens(filter_string);
            if(tokens != null && tokens.size() != 0)
                e = zalroto.powerj.db.Expression.parseExpression(tokens, src);
            retval = e;
        }
        return retval;
    }

    /**
     * The expression renders itself with this source passed as context.
     */
    public String buildFilterString(zalroto.powerj.db.Expression filter_expression)
    {
        String retval = null;
        if(filter_expression != null)
            retval = filter_expression.toString(this);
        return retval;
    }

    public boolean isSortingEnabled()
    {
        return _sortingEnabled;
    }

    public void setSortingEnabled(boolean sortingEnabled)
    {
        _sortingEnabled = sortingEnabled;
    }

    public StringEncoder getStringEncoder()
    {
        return _encoder;
    }

    public void setStringEncoder(StringEncoder encoder)
    {
        _encoder = encoder;
    }

    public abstract boolean getColumnChanged(int i);

    public abstract void setColumnChanged(int i, boolean changed);

    /**
     * Any exception from update is discarded without being passed to triggerExceptionThrown, and
     * the call then returns false.
     */
    public boolean updateNoThrow()
    {
        boolean retval = false;
        try
        {
            retval = update();
        }
        catch(Exception exception) { }
        return retval;
    }

    /**
     * Returns null when the name does not resolve; the failure is reported through
     * triggerExceptionThrown first.
     */
    public String getStringValue(String name)
    {
        String retval = null;
        try
        {
            int i = findColumn(name);
            retval = getStringValue(i);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "getStringValue");
        }
        return retval;
    }

    public abstract boolean setStringValue(int i, String value, boolean notifyTargets);

    /**
     * A lookup failure is reported to exception listeners and the value is not set.
     */
    public void setStringValue(String name, String value)
    {
        try
        {
            int i = findColumn(name);
            setStringValue(i, value);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "setStringValue");
        }
    }

    /**
     * Like getStringValue(String): null after the failure has been reported.
     */
    public ConstantDataValue getValue(String name)
    {
        ConstantDataValue retval;
        try
        {
            int i = findColumn(name);
            retval = getValue(i);
        }
        catch(Exception exception)
        {
            retval = null;
            triggerExceptionThrown(exception, "getValue");
        }
        return retval;
    }

    public void setValue(String column_name, ConstantDataValue v)
    {
        try
        {
            int i = findColumn(column_name);
            setValue(i, v);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "setValue");
        }
    }

    /**
     * These overloads mirror the setDefaultValue ones but write to the current row through the
     * two-argument abstract setValue, so the subclass decides whether targets are notified. A null
     * from createDataValue makes the call do nothing.
     */
    public void setValue(int i, String value)
    {
        DataValue newValue = createDataValue(Types.VARCHAR);
        if(newValue != null)
        {
            newValue.setString(value);
            setValue(i, newValue);
        }
    }

    public void setValue(int i, int value)
    {
        DataValue newValue = createDataValue(Types.INTEGER);
        if(newValue != null)
        {
            newValue.setInt(value);
            setValue(i, newValue);
        }
    }

    public void setValue(int i, double d)
    {
        DataValue newValue = createDataValue(Types.DOUBLE);
        if(newValue != null)
        {
            newValue.setDouble(d);
            setValue(i, newValue);
        }
    }

    public void setValue(int i, Object value)
    {
        DataValue newValue = createDataValue();
        if(newValue != null)
        {
            newValue.setObject(value);
            setValue(i, newValue);
        }
    }

    /**
     * The name-based forms resolve the column and delegate to the index forms; a lookup failure is
     * reported to exception listeners and not thrown.
     */
    public void setValue(String columnName, String value)
    {
        try
        {
            setValue(findColumn(columnName), value);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "setValue");
        }
    }

    public void setValue(String columnName, int i)
    {
        try
        {
            setValue(findColumn(columnName), i);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "setValue");
        }
    }

    public void setValue(String columnName, double d)
    {
        try
        {
            setValue(findColumn(columnName), d);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "setValue");
        }
    }

    public void setValue(String columnName, Object value)
    {
        try
        {
            setValue(findColumn(columnName), value);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "setValue");
        }
    }

    public abstract boolean setValue(int i, ConstantDataValue value, boolean notifyTargets);

    /**
     * Returns false without calling the abstract setter when no DataValue could be created;
     * otherwise it returns the setter's result.
     */
    public boolean setValue(int i, String value, boolean notifyTargets)
    {
        DataValue newValue = createDataValue(Types.VARCHAR);
        boolean result = false;
        if(newValue != null)
        {
            newValue.setString(value);
            result = setValue(i, newValue, notifyTargets);
        }
        return result;
    }

    public boolean setValue(int i, int value, boolean notifyTargets)
    {
        DataValue newValue = createDataValue(Types.INTEGER);
        boolean result = false;
        if(newValue != null)
        {
            newValue.setInt(value);
            result = setValue(i, newValue, notifyTargets);
        }
        return result;
    }

    public boolean setValue(int i, double d, boolean notifyTargets)
    {
        DataValue newValue = createDataValue(Types.DOUBLE);
        boolean result = false;
        if(newValue != null)
        {
            newValue.setDouble(d);
            result = setValue(i, newValue, notifyTargets);
        }
        return result;
    }

    public boolean setValue(int i, Object value, boolean notifyTargets)
    {
        DataValue newValue = createDataValue();
        boolean result = false;
        if(newValue != null)
        {
            newValue.setObject(value);
            result = setValue(i, newValue, notifyTargets);
        }
        return result;
    }

    public abstract DataValue createDataValue();

    public abstract DataValue createDataValue(int i);

    public abstract ConstantDataValue createNullDataValue(int i);

    public abstract DataRowCache getPrimaryRowCache();

    /**
     * Enumerates the rows of the primary row cache, or returns null when there is no cache.
     */
    public Enumeration getPrimaryBuffer()
    {
        DataRowCache src = getPrimaryRowCache();
        if(src != null)
            return src.getDataRows();
        else
            return null;
    }

    /**
     * The filter string is parsed on every call. A string that yields no expression returns -1,
     * the same code as a missing row cache, while 0 means no row matched.
     */
    public int search(String filter_string, int start, int end)
    {
        zalroto.powerj.db.Expression e = null;
        DataSourceBase src = this;
        Vector tokens = zalroto.powerj.db.Expression.parseFilterTokens(filter_string);
        if(tokens != null && tokens.size() != 0)
            e = zalroto.powerj.db.Expression.parseExpression(tokens, src);
        if(e != null)
            return search(e, start, end);
        else
            return -1;
    }

    /**
     * Parses the same way as the range form, then delegates to the options form.
     */
    public int search(String filter_string, int options)
    {
        zalroto.powerj.db.Expression e = null;
        DataSourceBase src = this;
        Vector tokens = zalroto.powerj.db.Expression.parseFilterTokens(filter_string);
        if(tokens != null && tokens.size() != 0)
            e = zalroto.powerj.db.Expression.parseExpression(tokens, src);
        if(e != null)
            return search(e, options);
        else
            return -1;
    }

    public int search(zalroto.powerj.db.Expression expression, int start, int end)
    {
        // A row count of -1 makes the method move past the last row with every event suppressed
        // and then return to the bookmark before the cache is read; a failure of that move is
        // reported, and the search still goes on.
        if(getRowCount() == -1)
        {
            int old_event_mask = swapEventMask(0);
            java.lang.Object cookie = getBookmark();
            try
            {
                after();
            }
            catch(Exception e)
            {
                triggerExceptionThrown(e, "moveAfter");
            }
            moveBookmark(cookie);
            swapEventMask(old_event_mask);
        }
        DataRowCache src = getPrimaryRowCache();
        // Returns a 1-based row number, 0 when nothing matches, the cache is empty, or start or
        // end is below 1, and -1 when there is no cache or no expression. An exception while
        // evaluating a row counts as no match.
        if(src != null && expression != null)
        {
            int nrows = src.getDataRowCount();
            if(nrows <= 0)
                return 0;
            if(start < 1 || end < 1)
                return 0;
            // Only end is clamped to the row count; for example, end 50 on 10 rows becomes 10.
            if(end > nrows)
                end = nrows;
            // start greater than end scans backward; with start 5 and end 2 the loop visits
            // indices 4, 3, 2 and 1, which are rows 5 to 2.
            if(start <= end)
            {
                boolean status = false;
                for(int i = start - 1; i < end; i++)
                {
                    DataRow row = src.getDataRow(i);
                    status = false;
                    try
                    {
                        status = expression.evaluate(row);
                    }
                    catch(Exception exception) { }
                    if(status)
                        return i + 1;
                }

                return 0;
            } else
            {
                boolean status = false;
                for(int i = start - 1; i >= end - 1; i--)
                {
                    DataRow row = src.getDataRow(i);
                    status = false;
                    try
                    {
                        status = expression.evaluate(row);
                    }
                    catch(Exception exception1) { }
                    if(status)
                        return i + 1;
                }

                return 0;
            }
        } else
        {
            return -1;
        }
    }

    // Option bits: 1 searches downward, 2 includes the current row,
    // 4 wraps around, 8 moves the cursor to the matching row.
    public int search(zalroto.powerj.db.Expression expression, int options)
    {
        // Uses the same deferred row-count step as the range search before reading the cache.
        if(getRowCount() == -1)
        {
            int old_event_mask = swapEventMask(0);
            java.lang.Object cookie = getBookmark();
            try
            {
                after();
            }
            catch(Exception e)
            {
                triggerExceptionThrown(e, "moveAfter");
            }
            moveBookmark(cookie);
            swapEventMask(old_event_mask);
        }
        DataRowCache src = getPrimaryRowCache();
        if(src != null && expression != null)
        {
            boolean wrapit = (options & 4) != 0;
            boolean include_current = (options & 2) != 0;
            boolean moveit = (options & 8) != 0;
            int nrows = src.getDataRowCount();
            // getRow is 1-based and the cache is 0-based, so start_pos is the cache index of the
            // current row.
            int start_pos = getRow() - 1;
            if(nrows <= 0)
                return 0;
            if((options & 1) != 0)
            {
                // Downward from current row 4 of 10 (start_pos 3) without bit 2, the first pass
                // scans indices 4 to 9, and the wrap pass scans 0 to 3, so the current row is
                // still tested last.
                int i = include_current ? start_pos : start_pos + 1;
                boolean status = false;
                for(int pass = i;pass < nrows;pass++)
                {
                    DataRow row = src.getDataRow(pass);
                    status = false;
                    try
                    {
                        status = expression.evaluate(row);
                    }
                    catch(Exception exception) { }
                    if(status)
                    {
                        if(moveit)
                        {
                            int pos = pass + 1;
                            try
                            {
                                // absolute takes the 1-based position. If the move fails, the
                                // failure is reported, and the matching row number is still
                                // returned.
                                absolute(pos);
                            }
                            catch(Exception exception1)
                            {
                                triggerExceptionThrown(exception1, "moveAbsolute");
                            }
                            if(!isBefore() && !isAfter()) { }
                        }
                        return pass + 1;
                    }
                }

                if(wrapit)
                {
                    for(int pass = 0;pass < i;pass++)
                    {
                        DataRow row = src.getDataRow(pass);
                        status = false;
                        try
                        {
                            status = expression.evaluate(row);
                        }
                        catch(Exception exception2) { }
                        if(status)
                        {
                            if(moveit)
                            {
                                int pos = pass + 1;
                                try
                                {
                                    absolute(pos);
                                }
                                catch(Exception exception3)
                                {
                                    triggerExceptionThrown(exception3, "moveAbsolute");
                                }
                                if(!isBefore() && !isAfter()) { }
                            }
                            return pass + 1;
                        }
                    }

                    return 0;
                } else
                {
                    return 0;
                }
            } else
            {
                // Upward from the same row 4 without bit 2, i is 2, so indices 2 to 0 are scanned
                // first, and the wrap pass goes from 9 down to 3.
                int i = include_current ? start_pos : start_pos - 1;
                boolean status = false;
                for(int pass = i;pass >= 0;pass--)
                {
                    DataRow row = src.getDataRow(pass);
                    status = false;
                    try
                    {
                        status = expression.evaluate(row);
                    }
                    catch(Exception exception4) { }
                    if(status)
                    {
                        if(moveit)
                        {
                            int pos = pass + 1;
                            try
                            {
                                absolute(pos);
                            }
                            catch(Exception exception5)
                            {
                                triggerExceptionThrown(exception5, "moveAbsolute");
                            }
                            if(!isBefore() && !isAfter()) { }
                        }
                        return pass + 1;
                    }
                }

                if(wrapit)
                {
                    for(int pass = nrows - 1;pass > i;pass--)
                    {
                        DataRow row = src.getDataRow(pass);
                        status = false;
                        try
                        {
                            status = expression.evaluate(row);
                        }
                        catch(Exception exception6) { }
                        if(status)
                        {
                            if(moveit)
                            {
                                int pos = pass + 1;
                                try
                                {
                                    absolute(pos);
                                }
                                catch(Exception exception7)
                                {
                                    triggerExceptionThrown(exception7, "moveAbsolute");
                                }
                                if(!isBefore() && !isAfter()) { }
                            }
                            return pass + 1;
                        }
                    }

                    return 0;
                } else
                {
                    return 0;
                }
            }
        } else
        {
            return -1;
        }
    }

    /**
     * Both forms delegate to the abstract versions with 0 and null options.
     */
    public boolean resort()
    {
        return resort(0, null);
    }

    public boolean refilter()
    {
        return refilter(0, null);
    }

    /**
     * bof and eof are final aliases of isBefore and isAfter.
     */
    public final boolean bof()
    {
        return isBefore();
    }

    public final boolean eof()
    {
        return isAfter();
    }

    /**
     * Nothing is sent when there are no targets or bit 2 of the mask is clear. A position of 0 is
     * replaced with 4 when the cursor is off the rows and with 1 otherwise, and the event comes
     * from the DataTargetEvent pool and goes back to it after delivery.
     */
    public void sendDataAvailable(int start, int context, int position, boolean needed_immediately)
    {
        if(_targetList.size() == 0)
            return;
        if((_eventMask & 2) == 0)
            return;
        if(position == 0)
            position = isBefore() || isAfter() ? 4 : 1;
        DataTargetEvent e = DataTargetEvent.allocate(this, start, context, position, needed_immediately, 0, false);
        handleDataAvailable(e);
        DataTargetEvent.deallocate(e);
    }

    /**
     * Open, close and request use the same gate as sendDataAvailable: at least one target and bit
     * 2 of the mask.
     */
    public void sendDataOpen()
    {
        if(_targetList.size() == 0)
            return;
        if((_eventMask & 2) == 0)
            return;
        DataTargetEvent e = DataTargetEvent.allocate(this, 0, 0, 0, false, 0, false);
        handleDataOpen(e);
        DataTargetEvent.deallocate(e);
    }

    public void sendDataClose()
    {
        if(_targetList.size() == 0)
            return;
        if((_eventMask & 2) == 0)
            return;
        DataTargetEvent e = DataTargetEvent.allocate(this, 0, 0, 0, false, 0, false);
        handleDataClose(e);
        DataTargetEvent.deallocate(e);
    }

    public void sendDataRequest(int context)
    {
        if(_targetList.size() == 0)
            return;
        if((_eventMask & 2) == 0)
            return;
        DataTargetEvent e = DataTargetEvent.allocate(this, context, 0, 0, false, 0, false);
        handleDataRequest(e);
        DataTargetEvent.deallocate(e);
    }

    /**
     * The bookmark is a Vector holding the 1-based row number and, when there is a primary cache,
     * the DataRow at that position, so moveBookmark can find the row again after the rows are
     * reordered.
     */
    public java.lang.Object getBookmark()
    {
        Vector cookie = new Vector(2);
        int row = getRow();
        cookie.addElement(new Integer(row));
        DataRowCache primary = getPrimaryRowCache();
        if(primary != null)
            cookie.addElement(primary.getDataRow(row - 1));
        return cookie;
    }

    /**
     * Finds the saved DataRow's current cache index first and converts it to 1-based; if there is
     * no row object or it is no longer in the cache, the saved row number is used. For example, a
     * bookmark taken at row 5 whose row was re-sorted to index 1 moves to row 2. A target beyond
     * the row count moves to the first row instead. Exceptions are swallowed, and the result is
     * whether the cursor ends on a row.
     */
    public boolean moveBookmark(java.lang.Object _cookie)
    {
        int row_pos = 0;
        int data_pos = -1;
        DataRow row = null;
        if(_cookie != null && (_cookie instanceof Vector))
        {
            Vector cookie = (Vector)_cookie;
            for(int i = 0; i < cookie.size(); i++)
            {
                Object element = cookie.elementAt(i);
                if(element != null)
                    if(element instanceof Integer)
                    {
                        row_pos = ((Integer)element).intValue();
                    } else
                    if(element instanceof DataRow)
                        row = (DataRow)element;
            }

        }
        if(row != null)
        {
            DataRowCache primary = getPrimaryRowCache();
            if(primary != null)
            {
                data_pos = primary.getDataRowIndex(row);
                if(data_pos >= 0)
                    data_pos++;
            }
        }
        if(data_pos < 0)
            data_pos = row_pos;
        try
        {
            if(data_pos > getRowCount())
                first();
            else
                absolute(data_pos);
        }
        catch(Exception exception) { }
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    /**
     * The caller's event mask is restored after the move, even though the move itself ran with the
     * requested event bits.
     */
    public final boolean moveBookmark(java.lang.Object cookie, boolean enableCursorEvents, boolean enableTargetEvents)
    {
        int old_event_mask = swapEventMask(enableCursorEvents, enableTargetEvents);
        try
        {
            moveBookmark(cookie);
        }
        catch(Exception e)
        {
            triggerExceptionThrown(e, "moveBookmark");
        }
        swapEventMask(old_event_mask);
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    /**
     * Refreshes only the current row, passing 2 as the context argument of sendDataAvailable.
     */
    public void refreshTargets()
    {
        refreshTargets(getRow(), getRow(), 2);
    }

    public void refreshTargets(int startRow, int endRow)
    {
        refreshTargets(startRow, endRow, 2);
    }

    /**
     * A bound of -1 reopens every target. A refresh of the current row alone sends one event
     * without moving. Any other range is walked with cursor events off and target events on,
     * sending dataAvailable for each row. The original mask is restored before moving back, so
     * that last move raises events under the caller's mask.
     */
    public void refreshTargets(int startRow, int endRow, int startCol)
    {
        if(startRow == -1 || endRow == -1)
        {
            reopenTargets();
            return;
        }
        int current_row = getRow();
        if(startRow == endRow && startRow == current_row)
        {
            sendDataAvailable(current_row, startCol, 1, false);
        } else
        {
            java.lang.Object cookie = null;
            int old_event_mask = swapEventMask(false, true);
            cookie = getBookmark();
            for(int i = startRow; i <= endRow; i++)
            {
                try
                {
                    absolute(i);
                }
                catch(Exception exception) { }
                sendDataAvailable(i, startCol, 1, false);
            }

            swapEventMask(old_event_mask);
            moveBookmark(cookie);
        }
    }

    /**
     * For each target, this first tries to detach a DataTarget through setDataSource(null); if the
     * entry is not a DataTarget or that call throws, it falls back to removeDataTargetListener,
     * which sends dataClose while the source is open. Errors from both paths are swallowed, and
     * all five lists are then replaced with new empty vectors.
     */
    public void removeAllListeners()
    {
        if(_targetList != null)
        {
            for(Enumeration e = _targetList.elements(); e.hasMoreElements();)
            {
                Object entry = e.nextElement();
                try
                {
                    try
                    {
                        DataTarget src = (DataTarget)entry;
                        src.setDataSource(null);
                    }
                    catch(Exception e2)
                    {
                        DataTargetListener lsn = (DataTargetListener)entry;
                        removeDataTargetListener(lsn);
                    }
                }
                catch(Exception e3) { }
            }

        }
        _targetList = new EventListenerVector();
        _cursorList = new EventListenerVector();
        _exceptionList = new EventListenerVector();
        _filterList = new EventListenerVector();
        _rowComparisonList = new EventListenerVector();
    }

    /**
     * Closes first, while the listeners are still attached, and only then removes them when asked.
     * setName(null) removes the NameMapper entry. Every field then gets its starting value, except
     * _readOnly, which becomes true, so a reset source does not allow updates until
     * setAllowUpdates(true) is called.
     */
    protected void resetState(boolean remove_listeners)
    {
        if(isOpened())
            close();
		if (remove_listeners)
			removeAllListeners();
        if(_name != null)
            setName(null);
        _exceptionChain = null;
        _lastExceptionThrown = null;
        _registerName = true;
        _owner = null;
        _eventMask = 65535;
        _editMode = 0;
        _isOpened = false;
        _traceToLog = false;
        _useExtendedNames = true;
        _name = "";
        _forwardOnly = false;
        _readOnly = true;
        _autoEdit = true;
        _filters = null;
        _filterString = null;
        _sortString = null;
        _dataValueFactory = null;
        _metaFactory = null;
        _dataValueFactoryName = null;
        _convertOnSet = true;
        _filteringEnabled = true;
        _sortingEnabled = true;
        _filterExpression = null;
        _sortInfo = null;
        _shareDataRows = false;
        _extendedTracing = false;
        _encoder = null;
        _metaDataFlags = 1032191;
        _filterInstalled = false;
        _columnFilterInstalled = false;
        _trimOnRetrieve = false;
        _defaultValues = null;
        _mapEmptyStringsToNull = true;
        _failOnConversionError = true;
    }

    /**
     * Returns false when the source is not open. Otherwise targets get dataClose, the cursor moves
     * silently to the last row with every event masked, the mask is restored, targets get
     * dataOpen, and the cursor returns to the bookmark, which sends targets the saved position
     * again.
     */
    public boolean reopenTargets()
    {
        if(!isOpened())
            return false;
        sendDataClose();
        java.lang.Object cookie = null;
        int old_event_mask = swapEventMask(0);
        cookie = getBookmark();
        try
        {
            last();
        }
        catch(Exception exception) { }
        swapEventMask(old_event_mask);
        sendDataOpen();
        moveBookmark(cookie);
        return true;
    }

    /**
     * If the source is already open, only the new listener receives dataOpen and then
     * dataAvailable, so it does not wait for the next open to catch up.
     */
    public synchronized void addDataTargetListener(DataTargetListener listener)
    {
        _targetList = _targetList.addListener(listener);
        if(listener != null && isOpened())
            lateBind(listener, this);
    }

    /**
     * One pooled event serves both calls: it is sent as dataOpen, then reinitialized for the
     * current row and sent as dataAvailable. It is returned to the pool on both the normal path
     * and the exception path, and the exception is thrown again.
     */
    protected void lateBind(DataTargetListener listener, DataSource src)
    {
        if(listener == null)
            return;
        if(src == null)
            src = this;
        DataTargetEvent e = DataTargetEvent.allocate(this, 0, 0, 0, false, 0, false);
        try
        {
            listener.dataOpen(e);
            e.reinitialize(this, getRow(), 1, 1, false, 0, false);
            listener.dataAvailable(e);
        }
        catch(Throwable throwable)
        {
            DataTargetEvent.deallocate(e);
            throw throwable;
        }
        DataTargetEvent.deallocate(e);
    }

    public synchronized Enumeration enumerateDataTargetListeners()
    {
        return _targetList.elements();
    }

    /**
     * When the source is open and the listener is registered, it receives dataClose before it is
     * removed.
     */
    public synchronized void removeDataTargetListener(DataTargetListener listener)
    {
        if(isOpened())
            if(_targetList.contains(listener))
            {
                DataTargetEvent e = DataTargetEvent.allocate(this, 0, 0, 0, false, 0, false);
                listener.dataClose(e);
                DataTargetEvent.deallocate(e);
            }
        _targetList = _targetList.removeListener(listener);
    }

    /**
     * Unlike add and remove, replacing a listener sends no open or close events to either
     * listener.
     */
    public synchronized void replaceDataTargetListener(DataTargetListener oldListener, DataTargetListener newListener)
    {
        if(oldListener != null && _targetList.contains(oldListener))
            _targetList = _targetList.removeListener(oldListener);
        if(newListener != null)
            _targetList = _targetList.addListener(newListener);
    }

    /**
     * The local copy keeps the iteration on one vector even if a listener adds or removes
     * listeners, and reference and unreference bracket the loop in finally. An exception from a
     * listener stops delivery to the rest and propagates to the caller.
     */
    public synchronized void handleDataOpen(DataTargetEvent e)
    {
        EventListenerVector v = _targetList;
        if(v.size() == 0)
            return;
        try
        {
            v.reference();
            for(Enumeration en = v.elements(); en.hasMoreElements();)
            {
                DataTargetListener listener = (DataTargetListener)en.nextElement();
                listener.dataOpen(e);
            }

        }
        finally
        {
            v.unreference();
        }
    }

    /**
     * Delivers dataAvailable to each target, using the same local-copy and reference pattern as
     * handleDataOpen.
     */
    public synchronized void handleDataAvailable(DataTargetEvent e)
    {
        EventListenerVector v = _targetList;
        if(v.size() == 0)
            return;
        try
        {
            v.reference();
            for(Enumeration en = v.elements(); en.hasMoreElements();)
            {
                DataTargetListener listener = (DataTargetListener)en.nextElement();
                listener.dataAvailable(e);
            }

        }
        finally
        {
            v.unreference();
        }
    }

    /**
     * Same delivery pattern as the other target handlers, calling dataRequest.
     */
    public synchronized void handleDataRequest(DataTargetEvent e)
    {
        EventListenerVector v = _targetList;
        if(v.size() == 0)
            return;
        try
        {
            v.reference();
            for(Enumeration en = v.elements(); en.hasMoreElements();)
            {
                DataTargetListener listener = (DataTargetListener)en.nextElement();
                listener.dataRequest(e);
            }

        }
        finally
        {
            v.unreference();
        }
    }

    /**
     * Same delivery pattern as the other target handlers, calling dataClose.
     */
    public synchronized void handleDataClose(DataTargetEvent e)
    {
        EventListenerVector v = _targetList;
        if(v.size() == 0)
            return;
        try
        {
            v.reference();
            for(Enumeration en = v.elements(); en.hasMoreElements();)
            {
                DataTargetListener listener = (DataTargetListener)en.nextElement();
                listener.dataClose(e);
            }

        }
        finally
        {
            v.unreference();
        }
    }

    public synchronized void addCursorListener(CursorListener listener)
    {
        _cursorList = _cursorList.addListener(listener);
    }

    public synchronized void removeCursorListener(CursorListener listener)
    {
        _cursorList = _cursorList.removeListener(listener);
    }

    public synchronized void addExceptionListener(ExceptionListener listener)
    {
        _exceptionList = _exceptionList.addListener(listener);
    }

    public synchronized void removeExceptionListener(ExceptionListener listener)
    {
        _exceptionList = _exceptionList.removeListener(listener);
    }

    /**
     * Same delivery pattern as the target handlers, over the exception listener list.
     */
    public synchronized void handleExceptionThrown(ExceptionEvent e)
    {
        EventListenerVector v = _exceptionList;
        if(v.size() == 0)
            return;
        try
        {
            v.reference();
            for(Enumeration en = v.elements(); en.hasMoreElements();)
            {
                ExceptionListener listener = (ExceptionListener)en.nextElement();
                listener.exceptionThrown(e);
            }

        }
        finally
        {
            v.unreference();
        }
    }

    /**
     * Records t and lets listeners swap it for another throwable through the event's exception;
     * the throwable the event ends with is returned and becomes the last exception. Whatever is
     * recorded as last is appended to the exception chain, with or without listeners.
     */
    public Throwable triggerExceptionThrown(Throwable t, String routine)
    {
        setLastExceptionThrown(t);
        if(_exceptionList.size() != 0)
        {
            Throwable old_obj = t;
            ExceptionEvent _e = ExceptionEvent.allocate(this, t, routine);
            handleExceptionThrown(_e);
            t = _e.getException();
            ExceptionEvent.deallocate(_e);
            if(t != old_obj)
                setLastExceptionThrown(t);
        }
        addToExceptionList(getLastExceptionThrown());
        return t;
    }

    /**
     * Nothing in this class removes entries except resetState, which drops the whole chain.
     */
    public void addToExceptionList(Throwable t)
    {
        if(_exceptionChain == null)
            _exceptionChain = new Vector();
        _exceptionChain.addElement(t);
    }

    /**
     * Returns the internal vector itself, or null when nothing has been recorded.
     */
    public Vector getExceptionList()
    {
        Vector retval = null;
        if(_exceptionChain != null && _exceptionChain.size() > 0)
            retval = _exceptionChain;
        return retval;
    }

    public synchronized void addFilterListener(FilterListener listener)
    {
        _filterList = _filterList.addListener(listener);
    }

    public synchronized void removeFilterListener(FilterListener listener)
    {
        _filterList = _filterList.removeListener(listener);
    }

    public synchronized void addRowComparisonListener(RowComparisonListener listener)
    {
        _rowComparisonList = _rowComparisonList.addListener(listener);
    }

    public synchronized void removeRowComparisonListener(RowComparisonListener listener)
    {
        _rowComparisonList = _rowComparisonList.removeListener(listener);
    }

    /**
     * Acts as a veto: with no cursor listeners or with bit 1 clear it returns true, otherwise it
     * returns isOKToProceed from the event after every listener has seen it.
     */
    public boolean sendCursorUpdating(int currentRow)
    {
        boolean retval = true;
        if(_cursorList.size() == 0)
            return retval;
        if((_eventMask & 1) != 0)
        {
            CursorEvent _e = CursorEvent.allocate(this, currentRow, true);
            handleCursorUpdating(_e);
            retval = _e.isOKToProceed();
            CursorEvent.deallocate(_e);
        }
        return retval;
    }

    /**
     * Delivers cursorUpdating with the same local-copy and reference pattern as the target
     * handlers.
     */
    public synchronized void handleCursorUpdating(CursorEvent e)
    {
        EventListenerVector v = _cursorList;
        if(v.size() == 0)
            return;
        try
        {
            v.reference();
            for(Enumeration en = v.elements(); en.hasMoreElements();)
            {
                CursorListener listener = (CursorListener)en.nextElement();
                listener.cursorUpdating(e);
            }

        }
        finally
        {
            v.unreference();
        }
    }

    /**
     * A notification with no veto; it is sent only when cursor listeners exist and bit 1 of the
     * mask is set.
     */
    public void sendCursorUpdated(int row, boolean filtered)
    {
        if(_cursorList.size() == 0)
            return;
        if((_eventMask & 1) != 0)
        {
            CursorEvent _e = CursorEvent.allocate(this, row, filtered);
            handleCursorUpdated(_e);
            CursorEvent.deallocate(_e);
        }
    }

    public synchronized void handleCursorUpdated(CursorEvent e)
    {
        EventListenerVector v = _cursorList;
        if(v.size() == 0)
            return;
        try
        {
            v.reference();
            for(Enumeration en = v.elements(); en.hasMoreElements();)
            {
                CursorListener listener = (CursorListener)en.nextElement();
                listener.cursorUpdated(e);
            }

        }
        finally
        {
            v.unreference();
        }
    }

    /**
     * Same veto rule as sendCursorUpdating, applied before the cursor moves.
     */
    public boolean sendCursorMoving(int currentRow)
    {
        boolean retval = true;
        if(_cursorList.size() == 0)
            return retval;
        if((_eventMask & 1) != 0)
        {
            CursorEvent _e = CursorEvent.allocate(this, currentRow, true);
            handleCursorMoving(_e);
            retval = _e.isOKToProceed();
            CursorEvent.deallocate(_e);
        }
        return retval;
    }

    public synchronized void handleCursorMoving(CursorEvent e)
    {
        EventListenerVector v = _cursorList;
        if(v.size() == 0)
            return;
        try
        {
            v.reference();
            for(Enumeration en = v.elements(); en.hasMoreElements();)
            {
                CursorListener listener = (CursorListener)en.nextElement();
                listener.cursorMoving(e);
            }

        }
        finally
        {
            v.unreference();
        }
    }

    /**
     * Sent after a move, under the same listener and mask checks as sendCursorMoving.
     */
    public void sendCursorMoved(int row, boolean filtered)
    {
        if(_cursorList.size() == 0)
            return;
        if((_eventMask & 1) != 0)
        {
            CursorEvent _e = CursorEvent.allocate(this, row, filtered);
            handleCursorMoved(_e);
            CursorEvent.deallocate(_e);
        }
    }

    public synchronized void handleCursorMoved(CursorEvent e)
    {
        EventListenerVector v = _cursorList;
        if(v.size() == 0)
            return;
        try
        {
            v.reference();
            for(Enumeration en = v.elements(); en.hasMoreElements();)
            {
                CursorListener listener = (CursorListener)en.nextElement();
                listener.cursorMoved(e);
            }

        }
        finally
        {
            v.unreference();
        }
    }

    /**
     * Listeners may change whether a row is filtered. With no listeners the input flag comes back
     * unchanged, and the event mask is not checked.
     */
    public boolean sendFilterRowFetched(DataRow row, boolean _filtered, int rowNumber, java.lang.Object data)
    {
        if(_filterList.size() == 0)
            return _filtered;
        FilterEvent _e = FilterEvent.allocate(this, row, _filtered, rowNumber, data);
        handleFilterRowFetched(_e);
        boolean retval = _e.isFiltered();
        FilterEvent.deallocate(_e);
        return retval;
    }

    public synchronized void handleFilterRowFetched(FilterEvent e)
    {
        EventListenerVector v = _filterList;
        if(v.size() == 0)
            return;
        try
        {
            v.reference();
            for(Enumeration en = v.elements(); en.hasMoreElements();)
            {
                FilterListener listener = (FilterListener)en.nextElement();
                listener.filterRowFetched(e);
            }

        }
        finally
        {
            v.unreference();
        }
    }

    public int getRowComparisonListenerCount()
    {
        return _rowComparisonList.size();
    }

    /**
     * Listeners may override the comparison result passed in. With none, the input result is
     * returned, and the event mask is not checked.
     */
    public int sendRowComparisonPerformed(DataRow r1, DataRow r2, int comparisonResult, int numberOfColumns, java.lang.Object data)
    {
        if(_rowComparisonList.size() == 0)
            return comparisonResult;
        RowComparisonEvent _e = RowComparisonEvent.allocate(this, r1, r2, comparisonResult, numberOfColumns, data);
        handleRowComparisonPerformed(_e);
        int retval = _e.getComparisonResult();
        RowComparisonEvent.deallocate(_e);
        return retval;
    }

    public synchronized void handleRowComparisonPerformed(RowComparisonEvent e)
    {
        EventListenerVector v = _rowComparisonList;
        if(v.size() == 0)
            return;
        try
        {
            v.reference();
            for(Enumeration en = v.elements(); en.hasMoreElements();)
            {
                RowComparisonListener listener = (RowComparisonListener)en.nextElement();
                listener.rowComparisonPerformed(e);
            }

        }
        finally
        {
            v.unreference();
        }
    }

    public int getEventMask()
    {
        return _eventMask;
    }

    /**
     * Returns the previous mask so that callers can restore it with a second swap after their
     * work.
     */
    public int swapEventMask(int newMask)
    {
        int retval = _eventMask;
        _eventMask = newMask;
        return retval;
    }

    /**
     * Masking with -4 clears bits 1 and 2 and keeps every other bit; for example, 65535 with
     * cursor events off and target events on becomes 65532 and then 65534.
     */
    public int swapEventMask(boolean enableCursorEvents, boolean enableTargetEvents)
    {
        int retval = _eventMask;
        _eventMask &= -4;
        if(enableCursorEvents)
            _eventMask |= 1;
        if(enableTargetEvents)
            _eventMask |= 2;
        return retval;
    }

    /**
     * An exception is reported and not thrown. The result reflects only whether the cursor ends on
     * a row; it ignores the value that absolute returns.
     */
    public final boolean moveAbsolute(int position)
    {
        try
        {
            absolute(position);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveAbsolute");
        }
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    /**
     * The caller's mask is always restored, because the mover's exception is caught before the
     * restore step.
     */
    public final boolean moveAbsolute(int position, boolean enableCursorEvents, boolean enableTargetEvents)
    {
        int old_event_mask = swapEventMask(enableCursorEvents, enableTargetEvents);
        try
        {
            absolute(position);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveAbsolute");
        }
        swapEventMask(old_event_mask);
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    /**
     * Reports a failure of first through the exception listeners, then returns whether the cursor
     * ends on a row.
     */
    public final boolean moveFirst()
    {
        try
        {
            first();
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveFirst");
        }
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    public final boolean moveFirst(boolean enableCursorEvents, boolean enableTargetEvents)
    {
        int old_event_mask = swapEventMask(enableCursorEvents, enableTargetEvents);
        try
        {
            first();
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveFirst");
        }
        swapEventMask(old_event_mask);
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    /**
     * Returns nothing, because ending off the rows is the purpose of the move.
     */
    public final void moveBefore()
    {
        try
        {
            before();
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveBefore");
        }
    }

    public final void moveBefore(boolean enableCursorEvents, boolean enableTargetEvents)
    {
        int old_event_mask = swapEventMask(enableCursorEvents, enableTargetEvents);
        try
        {
            before();
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveBefore");
        }
        swapEventMask(old_event_mask);
    }

    /**
     * Like moveBefore, it only reports failures, since the intended position is after the last
     * row.
     */
    public final void moveAfter()
    {
        try
        {
            after();
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveAfter");
        }
    }

    public final void moveAfter(boolean enableCursorEvents, boolean enableTargetEvents)
    {
        int old_event_mask = swapEventMask(enableCursorEvents, enableTargetEvents);
        try
        {
            after();
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveAfter");
        }
        swapEventMask(old_event_mask);
    }

    /**
     * Like the other masked movers, it restores the caller's mask after the move and then returns
     * whether the cursor is on a row.
     */
    public final boolean moveLast(boolean enableCursorEvents, boolean enableTargetEvents)
    {
        int old_event_mask = swapEventMask(enableCursorEvents, enableTargetEvents);
        try
        {
            last();
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveLast");
        }
        swapEventMask(old_event_mask);
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    public final boolean moveLast()
    {
        try
        {
            last();
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveLast");
        }
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    /**
     * Success means the cursor is still on a row after next, so it is false once it moves past the
     * last row.
     */
    public final boolean moveNext()
    {
        try
        {
            next();
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveNext");
        }
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    public final boolean moveNext(boolean enableCursorEvents, boolean enableTargetEvents)
    {
        int old_event_mask = swapEventMask(enableCursorEvents, enableTargetEvents);
        try
        {
            next();
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveNext");
        }
        swapEventMask(old_event_mask);
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    /**
     * False once previous leaves the cursor before the first row.
     */
    public final boolean movePrevious()
    {
        try
        {
            previous();
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "movePrevious");
        }
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    public final boolean movePrevious(boolean enableCursorEvents, boolean enableTargetEvents)
    {
        int old_event_mask = swapEventMask(enableCursorEvents, enableTargetEvents);
        try
        {
            previous();
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "movePrevious");
        }
        swapEventMask(old_event_mask);
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    /**
     * Like the other move wrappers: failures are reported, and the result is whether the cursor is
     * on a row.
     */
    public final boolean moveRelative(int increment)
    {
        try
        {
            relative(increment);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveRelative");
        }
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    public final boolean moveRelative(int increment, boolean enableCursorEvents, boolean enableTargetEvents)
    {
        int old_event_mask = swapEventMask(enableCursorEvents, enableTargetEvents);
        try
        {
            relative(increment);
        }
        catch(Exception exception)
        {
            triggerExceptionThrown(exception, "moveRelative");
        }
        swapEventMask(old_event_mask);
        if(isBefore() || isAfter())
            return false;
        return true;
    }

    /**
     * The three final log methods have empty bodies, so log calls made through this class do
     * nothing, and subclasses cannot override them.
     */
    public final void log(String key, Throwable p1)
    {
    }

	public final void log(String key, String msg)
	{
	}

	public final void log(String msg)
	{
	}

    /**
     * Default deserialization leaves the transient listener lists null, and every send method
     * calls size() on them, so new empty lists are created here. The factory class is reloaded by
     * name, and any failure leaves both factory fields null.
     */
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        _targetList = new EventListenerVector();
        _cursorList = new EventListenerVector();
        _exceptionList = new EventListenerVector();
        _filterList = new EventListenerVector();
        _rowComparisonList = new EventListenerVector();
        _dataValueFactory = null;
        _metaFactory = null;
        if(_dataValueFactoryName != null)
        {
            try
            {
                _dataValueFactory = Class.forName(_dataValueFactoryName);
                try
                {
                    Object factory = _dataValueFactory.newInstance();
                    if(factory instanceof DataValueFactory)
                        _metaFactory = (DataValueFactory)factory;
                }
                catch(Exception exception) { }
            }
            catch(Exception exception1) { }
        }
    }

    public abstract boolean isAfter();

    public abstract boolean isBefore();

    public abstract DataColumn getColumn(int i);

    public abstract int getColumnCount();

    public abstract int getEditMode();

    public abstract boolean isFirst();

    public abstract boolean isLast();

    /**
     * This class treats the row number as 1-based and subtracts 1 to index the row cache.
     */
    public abstract int getRow();

    /**
     * search treats a count of -1 as a row count that is not yet known.
     */
    public abstract int getRowCount();

    public abstract boolean getRowChanged();

    public abstract void setRowChanged(boolean changed);

    public abstract String getStringValue(int i);

    public abstract void setStringValue(int i, String value);

    public abstract ConstantDataValue getValue(int i);

    public abstract void setValue(int i, ConstantDataValue value);

    public abstract DataSourceWarning getWarningObjects();

    /**
     * This class passes 1-based positions here, and bookmark and search results use the same
     * numbering.
     */
    public abstract boolean absolute(int i) throws Exception;

    public abstract boolean add(boolean savePending);

    public abstract void after() throws Exception;

    public abstract void before() throws Exception;

    public abstract void cancelAddOrEdit();

    public abstract void clearWarningObjects();

    public abstract void close();

    public abstract boolean delete() throws Exception;

    public abstract boolean detach(boolean savePending);

    public abstract boolean edit();

    public abstract boolean first() throws Exception;

    /**
     * The name-based helpers in this class expect an exception for an unknown name and report it
     * through triggerExceptionThrown.
     */
    public abstract int findColumn(String columnName) throws Exception;

    public abstract int[] findColumns(String columns) throws Exception;

    public abstract boolean last() throws Exception;

    public abstract boolean next() throws Exception;

    public abstract boolean previous() throws Exception;

    public abstract boolean relative(int i) throws Exception;

    public abstract boolean update() throws Exception;

    public abstract boolean refilter(int i, Object options);

    public abstract boolean resort(int i, Object options);

    public abstract int getDataRowCount();

    /**
     * Row cache indexes are 0-based.
     */
    public abstract DataRow getDataRow(int i);

    /**
     * moveBookmark treats a negative result as "row not in the cache".
     */
    public abstract int getDataRowIndex(DataRow row);

    public abstract Enumeration getDataRows();

    public abstract boolean addDataRow(DataRow row);

    public abstract boolean insertDataRow(int i, DataRow row);

    public abstract boolean removeDataRow(DataRow row);

    public abstract boolean removeDataRow(int i);

    public abstract boolean replaceDataRow(DataRow row, DataRow row1);

    public abstract boolean replaceDataRow(int i, DataRow row);
}
