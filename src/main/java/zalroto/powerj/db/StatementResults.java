package zalroto.powerj.db;

import java.util.Enumeration;
import java.util.Vector;

/**
* The StatementResults class represents the results returned
* from executing a SQL statement.  This class is usually not
* created directly, but is created by a Query and subsequently
* used to get the results of the most recent execution.
*/
public class StatementResults
{
	/**
	 * Every added object sits in _allObjects in arrival order and also in exactly one typed list.
	 * The lists are created on first use, so null means empty.
	 */
	private Vector _allObjects = null;
	private Vector _updateCountObjects = null;
	private Vector _resultSetObjects = null;
	private Vector _exceptionObjects = null;
	private Vector _outputParameterObjects = null;
	private Vector _unknownObjects = null;

	/**
	 * Method to determine whether or not the statements executed
	 * properly.  This will examine the returned objects to
	 * determine if an exception was thrown.
	 *
	 * <P>Notes:<br>
	 *   - Returns false if an exception was thrown. <br>
	 *   - This method will not determine if a stored procedure failed via
	 *			a returned flag.
	 *
	 * @return True if the execution succeeded, false otherwise.
	 */
	public boolean succeeded()
	{
		// Only thrown exceptions count; a failure reported through an update count or output value
		// still gives true.
		if (this.numExceptions() != 0)
			return false;
		else
			return true;
	}

	/**
	 * Method able to clear the current results object.  The results will be
	 * cleared.  Depending on closeStatements, ResultSet objects will be closed.
	 *
	 * <P>Notes:<br>
	 *   - ResultSets will NOT be closed if closeStatements is false. <br>
	 *
	 * @param closeStatements close the result sets as well. True or false.
	 */
	public void clear(boolean closeStatements)
	{
		int numOfResultSets = this.numResultSets();

		// Close all statements(result sets).
		//
		if (closeStatements == true && numOfResultSets > 0)
		{
			DataSourceBase rs = null;

			for (int i = 0; i < numOfResultSets; i++)
			{
				rs = this.getResultSet(i);

				if (rs != null && rs.isOpened())
					rs.close();
			}
		}

		// The lists are emptied only after closing, because once they are empty the result sets
		// can no longer be reached through getResultSet.
		if (_allObjects != null)
			_allObjects.removeAllElements();
		if (_updateCountObjects != null)
			_updateCountObjects.removeAllElements();
		if (_resultSetObjects != null)
			_resultSetObjects.removeAllElements();
		if (_exceptionObjects != null)
			_exceptionObjects.removeAllElements();
		if (_outputParameterObjects != null)
			_outputParameterObjects.removeAllElements();
		if (_unknownObjects != null)
			_unknownObjects.removeAllElements();
	}

	/**
	 * Add an object to the results.
	 * This object could be a ResultSet, Exception, output parameter value, etc.
	 *
	 * @param obj The object to add.
	 */
	public void add(Object obj)
	{
		// Null is ignored, so it never shifts the indexes seen by getObject.
		if (obj == null)
			return;

		// Every object goes into the list of all objects.
		//
		if (_allObjects == null)
			_allObjects = new Vector();

		// The type checks below run in order, so an object matching several types is filed under
		// the first match: Integer, ExtendedResultSet, Throwable, ConstantDataValue, then unknown.
		_allObjects.addElement(obj);

		// Update count data type.
		//  - adds 1 Integer object to the count object vector.
		//
		if (obj instanceof Integer)
		{
			if (_updateCountObjects == null)
				_updateCountObjects = new Vector();

			_updateCountObjects.addElement(obj);
			return;
		}
		// All other objects.
		//
		else if (obj instanceof ExtendedResultSet)
		{
			if (_resultSetObjects == null)
				_resultSetObjects = new Vector();

			_resultSetObjects.addElement(obj);
		}
		else if (obj instanceof java.lang.Throwable)
		{
			if (_exceptionObjects == null)
				_exceptionObjects = new Vector();

			_exceptionObjects.addElement(obj);
		}
		else if (obj instanceof ConstantDataValue)
		{
			if (_outputParameterObjects == null)
				_outputParameterObjects = new Vector();

			_outputParameterObjects.addElement(obj);
		}
		// Something other than where we expect it to be.
		//
		else
		{
			if (_unknownObjects == null)
				_unknownObjects = new Vector();

			_unknownObjects.addElement(obj);
		}

		return;
	}

	/**
	 * Get the object in the results at a particular index.
	 * @param index the index of the object
	 * @return The object, null if it doesn't exist.
	 */
	public Object getObject(int index)
	{
		if (_allObjects != null) {
			int num = _allObjects.size();

			// A negative or too-large index gives null rather than an exception; the other indexed
			// getters follow the same rule.
			if (num > 0 && index >= 0 && index < num)
				return _allObjects.elementAt(index);
		}

		return null;
	}

	/**
	 * Get the number total of all objects in the results.
	 *
	 * @return The number of objects in the result.
	 */
	public int numObjects()
	{
		if (_allObjects != null)
			return _allObjects.size();
		else
			return 0;
	}

	/**
	 * Get a sequential enumeration of all objects in the result.
	 *
	 * @return An enumeration containing all objects.
	 */
	public Enumeration objects()
	{
		// Creating an empty list here means the enumeration getters never return null.
		if (_allObjects == null)
			_allObjects = new Vector();

		return _allObjects.elements();
	}

	/**
	 * Get the number of update count objects in the result.
	 *
	 * @return The number of update count objects.
	 */
	public int numUpdateCounts()
	{
		if (_updateCountObjects != null)
			return _updateCountObjects.size();
		else
			return 0;
	}

	/**
	 * Get the update counts at a particular index in the result.
	 * @param index the index to retrieve the count.
	 * @return The count, -1 if there is no count.
	 */
	public int getUpdateCount(int index)
	{
		if (_updateCountObjects != null) {
			int num = _updateCountObjects.size();

			// -1 is also the result when no update counts exist at all.
			if (num > 0 && index >= 0 && index < num)
				return ((Integer)(_updateCountObjects.elementAt(index))).intValue();
		}

		return -1;
   }

   /**
   * Get the last update count in the result.
	 *
	 * @return The last update count, -1 if there is none.
   */
	public int getLastUpdateCount()
	{
      // With no update counts this asks for index -1 and so returns -1.
      return getUpdateCount(numUpdateCounts() - 1);
	}

	/**
	 * Get a sequential enumeration of all update count objects in the result.
	 *
	 * @return An enumeration containing all update count objects.
	 */
	public Enumeration updateCounts()
	{
		if (_updateCountObjects == null)
			_updateCountObjects = new Vector();

		return _updateCountObjects.elements();
	}

	/**
	 * Get the number of result set objects in the result.
	 *
	 * @return The number of result set objects.
	 */
	public int numResultSets()
	{
		if (_resultSetObjects != null)
			return _resultSetObjects.size();
		else
			return 0;
	}

	/**
	 * Get the resultset at a particular index in the result.
	 * @param index the index to retrieve the ResultSet.
	 * @return Get the ResultSet.
	 */
	public ExtendedResultSet getResultSet(int index)
	{
		if (_resultSetObjects != null) {
			int num = _resultSetObjects.size();

			if (num > 0 && index >= 0 && index < num)
				return (ExtendedResultSet)_resultSetObjects.elementAt(index);
		}

		return null;
   }

	/**
	 * Convenience method to get a value result in a single-valued select.
	 * This method expects only one value to be returned by the select statement and
	 * hence will go directly to the <code>first row</code> and then to the
     * <code>first column</code>.
	 *
     * @param rsIndex The index of the ResultSet to traverse to reach the value.
     * @return The single value returned by the resultset.
     */
    public ConstantDataValue getResultSetValue(int rsIndex)
    {
		// Only the first column of the first row is read; other rows and columns are ignored.
		DataSourceBase rs = getResultSet(rsIndex);

	    // A missing or empty result set, or a row without columns, gives null.
	    if (rs != null && rs.getRowCount() > 0)
	    {
		    DataRow dr = rs.getDataRow(0);
		    if (dr != null && dr.columnValues.length > 0)
					return dr.columnValues[0];
	    }

	    return null;
    }

    /**
     * Convenience method to get a value result in a single-valued select.
	 * This method expects only one int value to be returned by the select statement and
	 * hence will go directly to the <code>first row</code>, to the <code>first column</code>,
     * and will get the int value of that returned.
     * @param rsIndex The index of the ResultSet to traverse to reach the value.
     * @return The value returned, 0 if the result is null and cannot be retrieved.
     */
    public int getResultSetValueInt(int rsIndex)
    {
	    ConstantDataValue val = getResultSetValue(rsIndex);

	    // A missing value gives 0, the same as a real value of 0; use getResultSetValue to tell
	    // the two apart.
	    return val != null ? val.getIntNoThrow() : 0;
    }

	/**
	 * Get a sequential enumeration of all result set objects in the result.
	 *
	 * @return An enumeration containing all result set objects.
	 */
	public Enumeration resultSets()
	{
		if (_resultSetObjects == null)
			_resultSetObjects = new Vector();

		return _resultSetObjects.elements();
	}

	/**
	 * Get the number of exception objects in the result.
	 *
	 * @return The number of exception objects.
	 */
   	public int numExceptions()
	{
		if (_exceptionObjects != null)
			return _exceptionObjects.size();
		else
			return 0;
	}

	/**
	 * Get the exception at a particular index in the result.
	 * @param index the index to retrieve the Exception.
	 * @return Get the Exception object.
	 */
	public Throwable getException(int index)
	{
		if (_exceptionObjects != null) {
			int num = _exceptionObjects.size();

			if (num > 0 && index >= 0 && index < num)
				return (Throwable)_exceptionObjects.elementAt(index);
		}

		return null;
   }

	/**
	 * Get a sequential enumeration of all exception objects in the result.
	 *
	 * @return An enumeration containing all exception objects.
	 */
	public Enumeration exceptions()
	{
		if (_exceptionObjects == null)
			_exceptionObjects = new Vector();

		return _exceptionObjects.elements();
	}

	/**
	 * Get the number of output parameters in the result.
	 *
	 * @return The number of output parameters.
	 */
	public int numOutputParameters()
	{
		if (_outputParameterObjects != null)
			return _outputParameterObjects.size();
		else
			return 0;
	}

	/**
	 * Get the output parameter at a particular index in the result.
	 * @param index the index to retrieve the ConstantDataValue.
	 * @return The output parameter value.
	 */
	public ConstantDataValue getOutputParameter(int index)
	{
		if (_outputParameterObjects != null) {
			int num = _outputParameterObjects.size();

			if (num > 0 && index >= 0 && index < num)
				return (ConstantDataValue)_outputParameterObjects.elementAt(index);
		}

		return null;
    }

	/**
	 * Get a sequential enumeration of all output parameterobjects in the result.
	 *
	 * @return An enumeration containing all output parameter objects.
	 */
	public Enumeration outputParameters()
	{
		if (_outputParameterObjects == null)
			_outputParameterObjects = new Vector();

		return _outputParameterObjects.elements();
	}

	/**
	 * Get the number of unknown objects in the result.
	 * Normally, these should never exist.
	 *
	 * @return The number of unknow objects.
	 */
	public int numUnknownObjects()
	{
		if (_unknownObjects != null)
			return _unknownObjects.size();
		else
			return 0;
	}

	/**
	 * Get the unknown object at a particular index in the result.
	 * @param index the index to retrieve the object.
	 * @return The unknown object.
	 */
	public Object getUnknownObject(int index)
	{
		if (_unknownObjects != null) {
			int num = _unknownObjects.size();

			if (num > 0 && index >= 0 && index < num)
				return _unknownObjects.elementAt(index);
		}

		return null;
	}

	/**
	 * Get a sequential enumeration of all unknown objects in the result.
	 *
	 * @return An enumeration containing all unknown objects.
	 */
	public Enumeration unknownObjects()
	{
		if (_unknownObjects == null)
			_unknownObjects = new Vector();

		return _unknownObjects.elements();
	}

}
