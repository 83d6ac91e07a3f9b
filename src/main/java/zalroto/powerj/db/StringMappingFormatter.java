package zalroto.powerj.db;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
*	This class is used to map data between data tables.
*	A given string value is mapped to another upon reading or writing of data.
*
*	Mappings:
*		Use the left strings of &quot;_mappings&quot; to translate data when getValue() is used,
*		e.g. getValue(0);
*
*		Use the right strings of &quot;_mappings&quot; to translate data when setValue() is used,
*		e.g. setValue(0,new ConstantSimpleValue("abc"));
*
*	Mapping string consists of key=value pairs, whose strings may be enclosed in pairs of quote chars,
*	'' or "", delimited with ; or newlines. Several keys or values on one side may be separated
*	by commas or whitespace. Spaces and tabs outside quotes are ignored.
*
*	Use left string of the _mappings to translate the given left string to the
*	right string value when reading data.
*
*	Use right string of the _mappings to translate the given right string value to the
*	left string when writing data.
*
*	If the value does not exist in the lookup list, the value is passed through
*	unchanged (trimmed if trimming is enabled).
*/
public class StringMappingFormatter extends DataFormatter
{
  /**
   * Changing this value stops instances serialized with the current value from being read.
   */
  static final long serialVersionUID = 7563030819302172044L;

	/**
	*	Value determining if both strings are trimmed of starting
	*	and trailing spaces. Trimming takes place when reading _mappings value
	*	and during runtime when read from either source or target table.
	*
	*	Note, value spaces are being considered when _trimStrings = false (default is true).
	*/
	protected boolean _trimStrings = true;

	/**
	*	Value determining if both strings are case sensitive when reading
	*	the _mappings strings or during retrieval of key values from source
	*	or target columns. If _ignoreCase = true, mapping keys are stored as upper case
	*	characters, and looked-up values are converted to upper case before lookup.
	*/
	protected boolean _ignoreCase = true;

	/**
	*	Value determining if string mappings need to be rebuilt. They are
	*	rebuilt on the next read or write after a change.
	*/
	protected transient boolean _rehash = true;

	/**
	*	Value determining if the string being read is inside a quote.
	*/
	protected transient boolean _inQuote;

	/**
	*	Table holding the mapped values to be returned when a particular
	*	key is read from a column.
  */
	protected transient Hashtable _readHashTable = new Hashtable();

	/**
	*	Table holding the mapped values to be returned when a particular
	*	key is written to a column.
  */
	protected transient Hashtable _writeHashTable = new Hashtable();

	/**
	*	Tokens collected for the left side of the current mapping.
	*/
	protected transient Vector _leftList = new Vector();

	/**
	*	Tokens collected for the right side of the current mapping.
	*/
	protected transient Vector _rightList = new Vector();

	/**
	*	Property that creates a mapping for reading or writing string values.
  */
	protected String _mappings = "";

	// Default delimiters used to parse input, which could be optionally preceded
	// by a single (') or double (") quote.
	//
	protected static final String _defaultDelimiters = "=,;'\" \t\r\n";

	/**
	* Constructor for the StringMappingFormatter.
  */
	public StringMappingFormatter()
	{
		this(null,null);
	}

	/**
	* Constructor for the StringMappingFormatter, setting the source and target tables.
	*
	* @param sourceDataTable The data source object.
	* @param targetDataTable The data target object.
  */
	public StringMappingFormatter(DataSource sourceDataTable, DataTarget targetDataTable)
	{
		super(sourceDataTable,targetDataTable);
	}


	/**
	* Get the string mappings.
	* @return The mappings for this formatter.
	*/
	public String getMappings()
	{
		return _mappings;
	}

	/**
	* Set the string mappings.
	* @param s String
	*/
	public void setMappings(String s)
	{
		_mappings = s;

		// Invalidate list.
		//
		_rehash = true;
	}

	/**
	*	Checks to see if string values are trimmed before used
	*	from source or target tables.
	*/
	public boolean getTrimStrings()
	{
	 	return _trimStrings;
	}

	/**
	*	Set the trim strings option that needs to be used with setValue or getValue calls.
	*/
	public void setTrimStrings(boolean trimStrings)
	{
		// Keys are stored trimmed and case-folded according to these flags, so a change must force
		// the tables to be rebuilt.
		if (_trimStrings != trimStrings)
		{
			_trimStrings = trimStrings;

			clearHashTables();
		}
	}

	/**
	*	Checks to see if string values are compared ignoring case.
	*/
	public boolean getIgnoreCase()
	{
	 	return _ignoreCase;
	}

	/**
	*	Set the ignore case support for strings.
	*/
	public void setIgnoreCases(boolean ignoreCase)
	{
		if (_ignoreCase != ignoreCase)
		{
			_ignoreCase = ignoreCase;

			clearHashTables();
		}
	}


	/**
	*	Returns the data being read within the source table.
	*/
	public synchronized ConstantDataValue getValue(int columnIndex)
	{
		// Example with mappings "Y=Yes;N=No" and ignoreCase on: reading " y " trims to "y", looks
		// up "Y" and returns "Yes"; writing "yes" looks up "YES" in the write table and stores
		// "Y".
		ConstantDataValue cdv = null;

		if (_source != null)
		{
			int colNum = mapColumn(columnIndex);

			// Read the data value
			//
			cdv = _source.getValue(colNum);

			// Format the data value
			//
			if (cdv != null && isFormattedColumn(columnIndex))
			{
				// Load the new hash list value when a change has occurred.
				//
				if (_rehash == true)
					reloadHashTables();

				// The value is mapped through its string form, whatever its type.
				String sval = cdv.toString();

				// Trim the data if required
				//
				String trimmed = _trimStrings == true ? sval.trim() : sval;

				// Find the value
				//
				String mapped = (String)_readHashTable.get(_ignoreCase == true ? trimmed.toUpperCase() : trimmed);

				// Found a value. Return the value in the ConstantDataValue format.
				// If not found, return the original value.
				//
				if (mapped != null)
					cdv = new ConstantSimpleValue(mapped);
				// Check if we trimmed. Have to return the trimmed value.
				//
				else if (sval.length() != trimmed.length())
					cdv = new ConstantSimpleValue(trimmed);
			}
		}

		// When nothing matched and trimming changed nothing, the original value object is returned
		// as is.
		return cdv;
	}

  /**
	* Sets a data value in the source, mapped through the write table.
	* A null ConstantDataValue is passed through unchanged.
	*/
	public synchronized void setValue(int columnIndex, ConstantDataValue value)
	{
		// Without a source the write is dropped without notice.
		if (_source == null)
			return;

		// Format the data value
		//
		if (value != null && isFormattedColumn(columnIndex))
		{
			// Load the new hash list value when a change has occurred.
			//
			if (_rehash == true)
				reloadHashTables();

			String sval = value.toString();

			// Trim the data if required
			//
			String trimmed = _trimStrings == true ? sval.trim() : sval;

			// Find the value
			//
			String mapped = (String)_writeHashTable.get(_ignoreCase == true ? trimmed.toUpperCase() : trimmed);

			// Found a value. Use the value in the ConstantDataValue format.
			//
			if (mapped != null)
				value = new ConstantSimpleValue(mapped);
			// Check if we trimmed. Have to use the trimmed value.
			//
			else if (sval.length() != trimmed.length())
				value = new ConstantSimpleValue(trimmed);
		}

		// Written through mapColumn, the same column mapping getValue reads through.
		_source.setValue(mapColumn(columnIndex), value);
	}

	/**
	* Event handler for the dataClose event.
	* Clears the mapping tables after the base handling.
	*/
	public synchronized void dataClose(DataTargetEvent e)
	{
		super.dataClose(e);

		// Clearing marks the tables stale, so the next read or write rebuilds them from _mappings.
		clearHashTables();
	}

	/**
	*	Appends mappings to the mapping string.
  * @param s String
	*/
	public synchronized void addMappings(String s)
	{
		// The ";" keeps the appended text a separate pair: "A=1" plus "B=2" becomes "A=1;B=2".
		if (_mappings.length() > 0)
			_mappings += ";" + s;
		else
			_mappings = s;

		// Invalidate list.
		//
		_rehash = true;
	}

	/**
	*	Empties the hash tables and marks them for rebuilding.
	*/
	public synchronized void clearHashTables()
	{
		_rehash = true;

		// Empty the hash tables.
 		//
		_readHashTable.clear();
		_writeHashTable.clear();
	}

	/**
	*	Throw out all previous data and reloads the table.
	*	This will happen after a property change.
	*/
	public synchronized void reloadHashTables()
	{
		clearHashTables();

		// Set only after clearHashTables, which sets it true again.
		_rehash = false;

		// Process mapping string.
		//
		putMapping(_mappings);
	}

	/**
	*	Inserts the left and right value pair accordingly
	*	into the hashtables.
	*/
	protected void putPair(String left, String right)
	{
		// Keys are normalized, but the stored value is the other side as written, so mapped output
		// keeps its own spacing and case.
		String sleft = _trimStrings == true ? left.trim() : left;
		String sright = _trimStrings == true ? right.trim() : right;

		// A key already present keeps its first value, so a later duplicate key is ignored.
		if (_ignoreCase == true)
		{
			sleft = sleft.toUpperCase();
			sright = sright.toUpperCase();
		}

		// Put it in the table if the entry can't be found.
    //
		if (_readHashTable.containsKey(sleft) == false)
			_readHashTable.put(sleft,right);

		// Put it in the table if the entry can't be found.
    //
		if (_writeHashTable.containsKey(sright) == false)
			_writeHashTable.put(sright,left);
	}

  /**
	*	Will process the left and right side list of processed elements accordingly.
  */
	protected void processLists()
	{
		int leftCount = _leftList.size();
		int rightCount = _rightList.size();

		// A pair with an empty side, such as "A=" or "=B", adds no mapping.
		if (leftCount == 0 || rightCount == 0)
		{
		}
		else
		{
			if (leftCount <= 1 && rightCount > 1)
			{
				String left = leftCount > 0 ? (String)_leftList.elementAt(0) : "";

				// The right list is walked backwards, so with "A=x,y" reading A gives "y", while
				// writing either "x" or "y" gives "A".
				for (rightCount--; rightCount >= 0; rightCount--)
					putPair(left,(String)_rightList.elementAt(rightCount));
			}
			else if (leftCount == 0)
			{
    		putPair("",(String)_rightList.elementAt(0));
			}
			else if (leftCount != 1)
			{
				String right = rightCount > 0 ? (String)_rightList.elementAt(0) : "";

				// Also walked backwards: with "a,b=X" reading a or b gives "X", and writing X
				// gives "b".
				for (leftCount--; leftCount >= 0; leftCount--)
					putPair((String)_leftList.elementAt(leftCount),right);
			}
			else
			{
				String left = (String)_leftList.elementAt(0);

				if (rightCount != 0)
				{
					for (rightCount--; rightCount >= 0; rightCount--)
						putPair(left,(String)_rightList.elementAt(rightCount));
				}
				else
				{
    			putPair(left,"");
				}
			}
		}

		// Emptied so the next pair starts with fresh lists.
		_leftList.removeAllElements();
		_rightList.removeAllElements();
  }

	/**
	*	Returns the delimiters to be used for translating the mapping string.
  */
	protected String getDelimiters(String original)
	{
		String delimiters;

		if (original == null || original.length() == 0)
			delimiters = _defaultDelimiters;
		else if (original.charAt(0) == '"')
		{
			// Inside quotes only the matching quote is a delimiter, so spaces, commas, "=" and ";"
			// become part of the value.
			delimiters = "\"";
			_inQuote = true;
		}
		else if (original.charAt(0) == '\'')
		{
			delimiters = "'";
			_inQuote = true;
		}
		else
		{
			delimiters = _defaultDelimiters;
			_inQuote = false;
		}

		return delimiters;
	}

	/**
	*	Parses the mapping string and fills the hash tables.
  * @param s String
	*/
	protected void putMapping(String s)
	{
		String delimiters;
		String value;
		StringTokenizer st;
		boolean leftSide = true;
		boolean foundValue = false;

		if (s == null || s.length() == 0)
			return;

		// Start outside quotes; an opening quote is handled as a token below.
		//
		_inQuote = false;
		delimiters = _defaultDelimiters;

		// Delimiters are returned as tokens so the loop sees each separator and quote.
		st = new StringTokenizer(s,delimiters,true);

		_leftList.removeAllElements();
		_rightList.removeAllElements();

		while (st.hasMoreTokens())
		{
			// Passing the set on every call switches the tokenizer between the default delimiters
			// and the single quote character.
			value = st.nextToken(delimiters);

			if (_inQuote == true)
			{
				// end of quote found
				//
				if (value.equals(delimiters) == true)
				{
					delimiters = _defaultDelimiters;

					// Empty quotes still store a value: "A=''" maps A to an empty string.
					if (foundValue == false)
					{
						if (leftSide == true)
							_leftList.addElement("");	// Store the token.
						else
							_rightList.addElement("");	// Store the token.
					}

					_inQuote = false;
				}
				else
				{
					if (leftSide == true)
						_leftList.addElement(value);	// Store the token.
					else
						_rightList.addElement(value);	// Store the token.

					foundValue = true;
				}
			}
			else if (value.length() == 1)
			{
				char c = value.charAt(0);

				// Spaces and tabs outside quotes only separate tokens and are dropped.
				if (c == ' ' || c == '\t')
				{
				}
				else if (c == ';' || c == '\n' || c == '\r')
				{
					// Process the last pair.
					//
					processLists();

					// Every new pair starts on the left side.
					leftSide = true;
				}
				else if (c == ',')
				{
				}
				else if (c == '=')
				{
					// A further "=" in the same pair keeps adding tokens to the right side.
					leftSide = false;
				}
				else if (c == '\'' || c == '"')
				{
					// Get the new list of delimiters.
					//
					delimiters = getDelimiters(value);

					// Reset so an empty quoted string can be detected at the closing quote.
					foundValue = false;
				}
				else
				{
					if (leftSide == true)
						_leftList.addElement(value);	// Store the token.
					else
						_rightList.addElement(value);	// Store the token.
				}
			}
			else
			{
				if (leftSide == true)
					_leftList.addElement(value);	// Store the token.
				else
					_rightList.addElement(value);	// Store the token.
			}
		}

		// Process the last pair.
		//
		processLists();

		_leftList.removeAllElements();
		_rightList.removeAllElements();
	}

  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
  {
    // Transient fields are not restored and their initializers do not run on deserialization, so
    // the tables and lists are created here and marked for rebuilding from _mappings.
    ois.defaultReadObject();

    _rehash = true;

    _readHashTable   = new Hashtable();
    _writeHashTable  = new Hashtable();
    _leftList  = new Vector();
    _rightList = new Vector();
  }

}
