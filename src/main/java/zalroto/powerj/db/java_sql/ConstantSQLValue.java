package zalroto.powerj.db.java_sql;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import zalroto.powerj.db.BaseValue;
import zalroto.powerj.db.ConstantDataValue;
import zalroto.powerj.db.DataConversionException;

/**
 * Class used to implement a constant value often represented by a literal in
 * a program fragment. A constant value has a SQL type that specifies the data
 * type.
 */
public class ConstantSQLValue extends BaseValue implements ConstantDataValue
{
	static final long serialVersionUID = -1343718788078415807L;

	/**
	 * The shared null value is created at class load with type OTHER and is returned by
	 * getNullValue().
	 */
	private static final ConstantSQLValue _nullValue = new ConstantSQLValue();
	private static Vector _nullValueList = null;
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with a NULL value of SQL type
	* <code>OTHER</code>.
    */
	public ConstantSQLValue()
	{
		setNull(java.sql.Types.OTHER);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with a value of the specified
	* <code>java.lang.Object</code> type. If the object is <code>null</code>, the value is set
	* to <code>NULL</code> and the specified SQL type is used.
	* @param javaObject The <code>java.lang.Object</code> object to be contained in the value.
	* @param sqlType SQL type used when <code>javaObject</code> is <code>null</code>. The valid
	* type values are the values defined in the <code>java.sql.Types</code> class.
	*/
	public ConstantSQLValue(Object javaObject, int sqlType)
	{
		super();
		if (javaObject != null)
		{
			setObject(javaObject);
		}
		else
		{
			setNull(sqlType);
		}
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* <code>java.lang.String</code> value.
	* @param string The <code>java.lang.String</code> value to be contained in the value.
	* @see #setString
    */
	public ConstantSQLValue(String string)
	{
		super();
		setString(string);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* <code>int</code> value.
	* @param intVal The <code>int</code> value to be contained in the value.
	* @see #setInt
    */
	public ConstantSQLValue(int intVal)
	{
		super();
		setInt(intVal);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* <code>boolean</code> value.
	* @param booleanVal The <code>boolean</code> value to be contained in the value.
	* @see #setBoolean
    */
	public ConstantSQLValue(boolean booleanVal)
	{
		super();
		setBoolean(booleanVal);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* <code>byte</code> value.
	* @param byteVal The <code>byte</code> value to be contained in the value.
	* @see #setByte
    */
	public ConstantSQLValue(byte byteVal)
	{
		super();
		setByte(byteVal);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* <code>short</code> value.
	* @param shortVal The <code>short</code> value to be contained in the value.
	* @see #setShort
    */
	public ConstantSQLValue(short shortVal)
	{
		super();
		setShort(shortVal);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* <code>long</code> value.
	* @param longVal The <code>long</code> value to be contained in the value.
	* @see #setLong
    */
	public ConstantSQLValue(long longVal)
	{
		super();
		setLong(longVal);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* <code>float</code> value.
	* @param floatVal The <code>float</code> value to be contained in the value.
	* @see #setFloat
    */
	public ConstantSQLValue(float floatVal)
	{
		super();
		setFloat(floatVal);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* <code>double</code> value.
	* @param doubleVal The <code>double</code> value to be contained in the value.
	* @see #setDouble
    */
	public ConstantSQLValue(double doubleVal)
	{
		super();
		setDouble(doubleVal);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* <code>java.lang.Object</code> value.
	* @param object The <code>java.lang.Object</code> value to be contained in the value.
	* @see #setObject
    */
	public ConstantSQLValue(Object object)
	{
		super();
		setObject(object);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* array of Bytes value.
	* @param vector The array of Bytes value to be contained in the value.
	* @see #setBytes
    */
	public ConstantSQLValue(byte[] vector)
	{
		super();
		setBytes(vector);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* array of Bytes value.
	* @param vector The array of Bytes value to be contained in the value.
	* @param binary <code>true</code> if the value is binary, or <code>false</code> if the value is variable binary.
	* @see #setBytes
    */
	public ConstantSQLValue(byte[] vector, boolean binary)
	{
		super();
		setBytes(vector, binary);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* <code>java.math.BigDecimal</code> value.
	* @param decimal The <code>java.math.BigDecimal</code> value to be contained in the value.
	* @see #setBigDecimal
    */
	public ConstantSQLValue(BigDecimal decimal)
	{
		super();
		setBigDecimal(decimal);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* <code>java.sql.Date</code> value.
	* @param date The value to be contained in the value.
	* @see #setDate
    */
	public ConstantSQLValue(Date date)
	{
		super();
		setDate(date);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* <code>java.sql.Time</code> value.
	* @param time The value to be contained in the value.
	* @see #setTime
    */
	public ConstantSQLValue(Time time)
	{
		super();
		setTime(time);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Generates an instance of <code>ConstantSQLValue</code> with the specified 
	* <code>java.sql.Timestamp</code> value.
	* @param timestamp The value to be contained in the value.
	* @see #setTimestamp
    */
	public ConstantSQLValue(Timestamp timestamp)
	{
		super();
		setTimestamp(timestamp);
	}
    //======----------------------------------------------------------------------------------
	/**
	* Get a static <code>ConstantSQLValue</code> object whose value is NULL. This value object 
	* should be used only where a specific SQL NULL type object is not needed.
	* @return A null <code>ConstantSQLValue</code> object with SQL type of <code>OTHER</code>.
	* @see #getNullValue(int)
	* @see #isNull
    */
	public static ConstantSQLValue getNullValue()
	{
		return _nullValue;
	}
    //======----------------------------------------------------------------------------------
	/**
	* Get a shared <code>ConstantSQLValue</code> object whose value is NULL with a designated SQL type. 
	* @return a null <code>ConstantSQLValue</code> object with a specified SQL type.
	* @param sqlType specify the SQL type 
	* @see #getNullValue()
	* @see #isNull
    */
	public synchronized static ConstantSQLValue getNullValue(int sqlType)
	{
		// The cache fills lazily, one value per SQL type; the method is synchronized because the
		// Vector is shared by all callers.
		if (_nullValueList == null)
		{
			_nullValueList = new Vector();
		}
		int i;
		int count = _nullValueList.size();
		ConstantSQLValue constantSQLValue = null;
		// This is a linear search, since the list holds at most one entry per SQL type requested.
		for(i = 0; i < count; i++)
		{
			constantSQLValue = (ConstantSQLValue) _nullValueList.elementAt(i);
			if (constantSQLValue.getType() == sqlType)
			{
				break;
			}
			else
			{
				constantSQLValue = null;
			}
		}
		if (constantSQLValue == null)
		{
			// The object constructor with a null object calls setNull(sqlType), so the new entry
			// reports that type.
			constantSQLValue = new ConstantSQLValue(null, sqlType);
			_nullValueList.addElement(constantSQLValue);
		}
        return constantSQLValue;
    }
    //======----------------------------------------------------------------------------------
	/**
	* Gets a <code>java.sql.Date</code> whose value is equivalent to the value of this object. If the value is 
	* SQL <code>DATE</code>, the return object is the same as the <code>getObject()</code> return object. 
	* String, <code>TIME</code> and <code>TIMESTAMP</code> values are converted.
	* @return A java.sql.Date object that contains the value of this object. If this object contains
	* SQL <code>NULL</code> a <code>null</code> value is returned.
	* @exception DataConversionException gets thrown if the value is not SQL <code>NULL</code>
	* and conversion cannot be performed.
	* @see #getString
	* @see #getObject
    */
	public Object getDate() throws DataConversionException
	{
		Object value = null;
		// type 0 or the NULL_VALUE flag means the value is null
		if (_type != 0 && (_flags & NULL_VALUE) == 0)
		{
			try
			{
				if (_value != null)
				{
					if(_type == java.sql.Types.DATE)
					{
						value = _value;
					}
					else if(_type == java.sql.Types.CHAR|| _type == java.sql.Types.VARCHAR|| _type == java.sql.Types.LONGVARCHAR)
					{
							try
							{
								// try DATE
								value = Date.valueOf((String) _value);
							}
							catch (IllegalArgumentException e)
							{
								try
								{
									// try TIMESTAMP
									value = new Date(Timestamp.valueOf((String) _value).getTime());
								}
								catch (IllegalArgumentException ex)
								{
									// try TIME
									value = new Date(Time.valueOf((String) _value).getTime());
								}
							}
					}
					else if(_type == java.sql.Types.TIMESTAMP)
					{
						value = new Date(((Timestamp)_value).getTime());
					}
					else if(_type == java.sql.Types.TIME)
					{
						value = new Date(((Time)_value).getTime());
					}
					else
					{
						throwConversionException("java.sql.Date");
					}
				}
			}
			catch(IllegalArgumentException e)
			{
				throwConversionException("java.sql.Date");
			}
			// A non-null source that produced no result is reported as a conversion failure, not
			// returned as null.
			if (value == null && _value != null)
			{
				throwConversionException("java.sql.Date");
			}
		}
		return value;
	}
	//======----------------------------------------------------------------------------------
	/**
	* Gets a <code>java.sql.Time</code> whose value is equivalent to the value of this object. If the 
	* value is SQL <code>TIME</code>, the return object is the same as the <code>getObject()</code> return 
	* object. String, <code>DATE</code> and <code>TIMESTAMP</code> values are converted.
	* @return A java.sql.Time object that contains the value of this object. If this object contains
	* SQL <code>NULL</code> a <code>null</code> value is returned.
	* @exception DataConversionException gets thrown if the value is not SQL <code>NULL</code>
	* and conversion cannot be performed.
	* @see #getString
	* @see #getObject
   */
	public Object getTime() throws DataConversionException
	{
		Object value = null;
		if (_type != 0 && (_flags & NULL_VALUE) == 0)
		{
			try
			{
				if (_value != null)
				{
					if(_type == java.sql.Types.TIME)
					{
						value = _value;
					}
					else if(_type == java.sql.Types.CHAR|| _type == java.sql.Types.VARCHAR|| _type == java.sql.Types.LONGVARCHAR)
					{
							try
							{
								// String parsing tries TIME first, then TIMESTAMP, then DATE.
								value = Time.valueOf((String) _value);
							}
							catch (IllegalArgumentException e)
							{
								try
								{
									value = new Time(Timestamp.valueOf((String) _value).getTime());
								}
								catch (IllegalArgumentException ex)
								{
									value = new Time(Date.valueOf((String) _value).getTime());
								}
							}
					}
					else if(_type == java.sql.Types.TIMESTAMP)
					{
						value = new Time(((Timestamp)_value).getTime());
					}
					else if(_type == java.sql.Types.DATE)
					{
						value = new Time(((Date)_value).getTime());
					}
					else
					{
						throwConversionException("java.sql.Time");
					}
				}
			}
			catch(IllegalArgumentException e)
			{
				throwConversionException("java.sql.Time");
			}
			if (value == null && _value != null)
			{
				throwConversionException("java.sql.Time");
			}
		}
		return value;
	}
	//======----------------------------------------------------------------------------------
	/**
	* Gets a <code>java.sql.Timestamp</code> whose value is equivalent to the value of this object. If 
	* the value is SQL <code>TIMESTAMP</code>, the return object is the same as the <code>getObject()</code> return 
	* object. String, <code>DATE</code> and <code>TIME</code> values are converted.
	* @return A java.sql.Timestamp object that contains the value of this object. If this object contains
	* SQL <code>NULL</code> a <code>null</code> value is returned.
	* @exception DataConversionException gets thrown if the value is not SQL <code>NULL</code>
	* and conversion cannot be performed.
	* @see #getString
	* @see #getObject
   */
	public Object getTimestamp() throws DataConversionException
	{
		Object value = null;
		if (_type != 0 && (_flags & NULL_VALUE) == 0)
		{
			try
			{
				if (_value != null)
				{
					if(_type == java.sql.Types.TIMESTAMP)
					{
						value = _value;
					}
					else if(_type == java.sql.Types.CHAR|| _type == java.sql.Types.VARCHAR|| _type == java.sql.Types.LONGVARCHAR)
					{
							try
							{
								// String parsing tries TIMESTAMP first, then DATE, then TIME.
								value = Timestamp.valueOf((String) _value);
							}
							catch (IllegalArgumentException e)
							{
								try
								{
									value = new Timestamp(Date.valueOf((String) _value).getTime());
								}
								catch (IllegalArgumentException ex)
								{
									value = new Timestamp(Time.valueOf((String) _value).getTime());
								}
							}
					}
					else if(_type == java.sql.Types.DATE)
					{
						value = new Timestamp(((Date)_value).getTime());
					}
					else if(_type == java.sql.Types.TIME)
					{
						value = new Timestamp(((Time)_value).getTime());
					}
					else
					{
						throwConversionException("java.sql.Timestamp");
					}
				}
			}
			catch(IllegalArgumentException e)
			{
				throwConversionException("java.sql.Timestamp");
			}
			if (value == null && _value != null)
			{
				throwConversionException("java.sql.Timestamp");
			}
		}
		return value;
	}
    //======----------------------------------------------------------------------------------
	/**
	* Gets a <code>java.math.BigDecimal</code> whose value is equivalent to the value of this object.
	* @return A <code>java.math.BigDecimal</code> object that contains the value of this
	* object. If this object contains SQL <code>NULL</code> a <code>null</code> value is returned.
	* @exception DataConversionException gets thrown if the value is not SQL <code>NULL</code>
	* and conversion cannot be performed.
	* @see #getString
	* @see #getObject
    */
	public Object getBigDecimal() throws DataConversionException
	{
		Object value = null;
		if (_type != 0 && (_flags & NULL_VALUE) == 0)
		{
			try
			{
				if (_value != null)
				{
					if(_type == java.sql.Types.CHAR|| _type == java.sql.Types.VARCHAR|| _type == java.sql.Types.LONGVARCHAR)
					{
						// Strings parse through the BigDecimal constructor; text it cannot read
						// raises NumberFormatException, which becomes a conversion exception
						// below.
						value = new BigDecimal((String) _value);
					}
					else if ((_flags & DECIMAL_VALUE) != 0)
					{
						value = (BigDecimal) _value;
					}
					else if(_type == java.sql.Types.REAL)
					{
						// new BigDecimal(double) keeps the exact binary value, so a REAL 0.1 gives
						// a long decimal expansion, not 0.1.
						value = new BigDecimal(((Float)_value).doubleValue());
					}
					else if(_type == java.sql.Types.DOUBLE)
					{
						value = new BigDecimal(((Double)_value).doubleValue());
					}
				}
				if (value == null)
				{
					// Integer values go through a double; this is exact for any int.
					if ((_flags & 1) != 0 || isIntValue(Integer.MIN_VALUE, Integer.MAX_VALUE, true))
					{
						value = new BigDecimal((double) _intValue);
					}
				}
			}
			catch(NumberFormatException e)
			{
				throwConversionException("BigDecimal");
			}
			if (value == null && _value != null)
			{
				throwConversionException("BigDecimal");
			}
		}
		return value;
	}
    //======----------------------------------------------------------------------------------
	/**
	* Gets a <code>java.math.BigDecimal</code> whose value is equivalent to the value of this object.
	* @param scale the number of digits to the right of the decimal.
	* @return A <code>java.math.BigDecimal</code> object that contains the value of this 
	* object with the given scale. If this object contains SQL 
	* <code>NULL</code> a <code>null</code> value is returned.
	* @exception DataConversionException gets thrown if the value is not SQL <code>NULL</code>
	* and conversion cannot be performed.
	* @see #getString
	* @see #getObject
    */
	public Object getBigDecimal(int scale) throws DataConversionException
	{
		Object value = null;
		if (_type != 0 && (_flags & NULL_VALUE) == 0)
		{
			BigDecimal decValue = null;
			try
			{
				if (_value != null)
				{
					if(_type == java.sql.Types.CHAR || _type == java.sql.Types.VARCHAR || _type == java.sql.Types.LONGVARCHAR)
					{
						decValue = new BigDecimal((String) _value);
					}
					else if ((_flags & DECIMAL_VALUE) != 0)
					{
						decValue = (BigDecimal) _value;
					}
					else if(_type == java.sql.Types.REAL)
					{
						decValue = new BigDecimal(((Float)_value).doubleValue());
					}
					else if(_type == java.sql.Types.DOUBLE)
					{
						decValue = new BigDecimal(((Double)_value).doubleValue());
					}
				}
				if (decValue == null)
				{
					if ((_flags & 1) != 0 || isIntValue(Integer.MIN_VALUE, Integer.MAX_VALUE, true))
					{
						decValue = new BigDecimal((double) _intValue);
					}
				}
			}
			catch(NumberFormatException e)
			{
				throwConversionException("BigDecimal");
			}
			if (decValue != null)
			{
				try
				{
					// A scale equal to the current one returns the object unchanged.
					if (decValue.scale() == scale)
					{
						value = decValue;
					}
					else
					{
						// setScale without a rounding mode throws when digits would be lost, e.g.
						// 1.25 to scale 1; that becomes the DataConversionException below.
						value = decValue.setScale(scale);
					}
				}
				catch(Exception e)
				{
					throw new DataConversionException(new StringBuffer("could not change scale of BigDecimal from ").append(decValue.scale()).append(" to ").append(scale).toString());
				}
			}
			else if(_value != null)
			{
				throwConversionException("BigDecimal");
			}
		}
		return value;
	}
	//======----------------------------------------------------------------------------------
	protected boolean isIntValue(int minValue, int maxValue, boolean warn) throws DataConversionException
	{
		// flag 1 marks a cached int value
		if ((_flags & 1) == 0)
		{
			if (_value == null)
			{
				return false;
			}
			// A BigDecimal's int value is cached and INT_VALUE set, so later int reads skip the
			// conversion. intValue drops the fraction and can wrap for large values.
			if (_value instanceof BigDecimal)
			{
				_intValue = ((BigDecimal) _value).intValue();
				_flags |= INT_VALUE;
			}
		}
		return super.isIntValue(minValue, maxValue, warn);
	}
    //======----------------------------------------------------------------------------------
	/**
	 * Returns the value of this object as a <code>double</code> in the 
	 * Java programming language. If the value is <code>NULL</code>, the result is <code>0</code>.
     * @return The field returned as a double
     * @exception DataConversionException gets thrown if the value is not SQL <code>NULL</code>
	 * and conversion cannot be performed.    
	 *
	 * @see #getFloat
	 * @see #getLong
	 * @see #isNull
	 */
    public double getDouble() throws DataConversionException
	{
		double value = 0.0;
		if (_type != 0 && (_flags & NULL_VALUE) == 0)
		{
			// Stored BigDecimals are converted here; all other types go to the base class.
			if (_value != null && (_flags & DECIMAL_VALUE) != 0)
			{
				value = ((BigDecimal) _value).doubleValue();
			}
			else
			{
				value = super.getDouble();
			}
		}
		return value;
	}
    //======----------------------------------------------------------------------------------
	/**
	 * Returns the value of this object as a <code>float</code> in the 
	 * Java programming language. If the value is <code>NULL</code>, the result is <code>0</code>.
     * @return The field returned as a float
     * @exception DataConversionException gets thrown if the value is not SQL <code>NULL</code>
	 * and conversion cannot be performed.    
	 *
	 * @see #getDouble
	 * @see #getLong
	 * @see #isNull
	 */
    public float getFloat() throws DataConversionException
	{
		float value = 0.0F;
		if (_type != 0 && (_flags & NULL_VALUE) == 0)
		{
			if (_value != null && (_flags & DECIMAL_VALUE) != 0)
			{
				value = ((BigDecimal) _value).floatValue();
			}
			else
			{
				value = super.getFloat();
			}
		}
		return value;
	}
    //======----------------------------------------------------------------------------------
	/**
	 * Returns the value of this object as a <code>long</code> in the 
	 * Java programming language. If the value is <code>NULL</code>, the result is <code>0</code>.
     * @return The field returned as a long
     * @exception DataConversionException gets thrown if the value is not SQL <code>NULL</code>
	 * and conversion cannot be performed.    
	 *
	 * @see #getFloat
	 * @see #getDouble
	 * @see #isNull
	 */
	public long getLong() throws DataConversionException
	{
		long value = 0;
		if (_type != 0 && (_flags & NULL_VALUE) == 0)
		{
			if (_value != null && (_flags & DECIMAL_VALUE) != 0)
			{
				value = ((BigDecimal) _value).longValue();
			}
			else
			{
				value = super.getLong();
			}
		}
		return value;
	}	
    //======----------------------------------------------------------------------------------
	/**
	* Sets the value of this <code>ConstantSQLValue</code> object with the value of a given
	* <code>java.lang.Object</code> object. <code>BigDecimal</code>, <code>Date</code>,
	* <code>Time</code> and <code>Timestamp</code> values of an unknown type get their SQL type;
	* a plain <code>java.util.Date</code> becomes a <code>Timestamp</code>.
	*
	* @see #setNull
	* @see #getObject
    */
	protected void setObject(Object object)
	{
		super.setObject(object);
		// -32768 and OTHER count as unknown types; only these are remapped, and _flags is replaced
		// outright, not OR'd.
		if (_value != null && (_type == -32768 || _type == Types.OTHER))
		{
			// Special processing, map numeric and date/time objects to their SQL types
			if (_value instanceof BigDecimal)
			{
				_type = java.sql.Types.NUMERIC;
				_flags = DECIMAL_VALUE;
			}
			else if(_value instanceof Date)
			{
				_type = java.sql.Types.DATE;
				_flags = DATETIME_VALUE;
			}
			else if(_value instanceof Time)
			{
				_type = java.sql.Types.TIME;
				_flags = DATETIME_VALUE;
			}
			else if(_value instanceof Timestamp)
			{
				_type = java.sql.Types.TIMESTAMP;
				_flags = DATETIME_VALUE;
			}
			else if(_value instanceof java.util.Date)
			{
				_value = new Timestamp(((java.util.Date)_value).getTime());
				_type = java.sql.Types.TIMESTAMP;
				_flags = DATETIME_VALUE;
			}
		}
	}
	//======----------------------------------------------------------------------------------
    // comparison parts
	//======----------------------------------------------------------------------------------
	/**
	* Determines if the <code>ConstantDataValue</code> object may be compared with another type.
	* @param sqlType An SQL type as specified in <code>java.sql.Types</code>. 
	* @return <code>true</code> if the value of this <code>ConstantDataValue</code> object can be compared with
	* a value of the given SQL type.
	*/
	public boolean canCompareTo(int sqlType)
	{
		boolean canCompareTo = false;
		switch (sqlType)
		{
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
	        case Types.TINYINT:
			case Types.BIT:
		        // Integer and floating types compare only when one of the 0xc9 flag bits is set,
		        // which includes 0x80 and the cached-int bit 1.
		        canCompareTo = (_flags & 0xc9) != 0;
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
			case Types.DATE:
			case Types.TIMESTAMP:
			case Types.TIME:
				// Decimal and date/time targets are always accepted; compareToValue converts both
				// sides.
				canCompareTo = true;
				break;
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
		        canCompareTo = (_flags & 0xc9) != 0;
				break;
			default:
				canCompareTo = super.canCompareTo(sqlType);
				break;
		}
		return canCompareTo;
	}
	//======----------------------------------------------------------------------------------
	protected int compareToValue(ConstantDataValue compValue) throws DataConversionException
	{
		int result = 0;
		int flags = getFlags();
		int comparisonType = compValue.getType();
		// Decimal comparison wins over date comparison when both apply, and a value that will not
		// convert to BigDecimal falls back to parsing its string.
		if ((flags & 0x80) != 0 || comparisonType == Types.DECIMAL || comparisonType == Types.NUMERIC)
		{
			// getBigDecimal returns null for SQL NULL, so compareTo would throw a
			// NullPointerException here.
			BigDecimal value1 = (BigDecimal) getBigDecimal();
			BigDecimal value2;
			try
			{
				value2 = (BigDecimal) compValue.getBigDecimal();
			}
			catch(DataConversionException e)
			{
				value2 = new BigDecimal(compValue.getString());
			}
			result = value1.compareTo(value2);
		}
		else if((flags & 0x20) != 0 || comparisonType == Types.DATE || comparisonType == Types.TIME || comparisonType == Types.TIMESTAMP)
		{
			Timestamp value1 = (Timestamp) getTimestamp();
			Timestamp value2;
			try
			{
				value2 = (Timestamp) compValue.getTimestamp();
			}
			catch(DataConversionException e)
			{
				// The fallback parse needs the yyyy-mm-dd hh:mm:ss form; any other text throws
				// IllegalArgumentException.
				value2 = Timestamp.valueOf(compValue.getString());
			}
			if (value1.before(value2))
			{
				result = -1;
			}
			else if(value1.after(value2))
			{
				result = 1;
			}
			else
			{
				result = 0;
			}
		}
		else
		{
			result = super.compareToValue(compValue);
		}
		return result;
	}
    //======----------------------------------------------------------------------------------
    public ConstantDataValue convertTo(int columnType, int columnDecimalPlaces)
	{
		ConstantSQLValue convertedValue = null;
		try
		{
			convertedValue = convert(this, columnType, columnDecimalPlaces);
		}
		catch(Exception e)
		{
			// Any conversion failure gives null, not an exception.
			convertedValue = null;
		}
		return convertedValue;
	}
    //======----------------------------------------------------------------------------------
	static public ConstantSQLValue convert(ConstantDataValue constantDataValue, int columnType, int columnDecimalPlaces) throws DataConversionException
	{
		ConstantSQLValue convertedValue;
		// A null input, or a NULL value of some other type, is replaced by the shared NULL value
		// of the target type.
		if (constantDataValue == null || (constantDataValue.isNull() && constantDataValue.getType() != columnType))
		{
			convertedValue = ConstantSQLValue.getNullValue(columnType);
		}
		else if(constantDataValue.getType() == columnType && constantDataValue instanceof ConstantSQLValue)
		{
			// A value already of the target type is returned as the same object, not a copy.
			convertedValue = (ConstantSQLValue) constantDataValue;
		}
		else
		{
			convertedValue = new ConstantSQLValue();
			switch (columnType)
			{
				case java.sql.Types.BIT:
					convertedValue.setBoolean(constantDataValue.getBoolean());
					break;

				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
				case java.sql.Types.LONGVARCHAR:

					convertedValue.setString(constantDataValue.getString());
					break;

				case java.sql.Types.BINARY:
				case java.sql.Types.VARBINARY:
				case java.sql.Types.LONGVARBINARY:
					{
						byte[] vector = constantDataValue.getBytes();
						convertedValue.setBytes(vector, true);
					}
					break;

				case java.sql.Types.TINYINT:
					convertedValue.setByte(constantDataValue.getByte());
					break;

				case java.sql.Types.SMALLINT:
					convertedValue.setShort(constantDataValue.getShort());
					break;

				case java.sql.Types.INTEGER:
					convertedValue.setInt(constantDataValue.getInt());
					break;

				case java.sql.Types.BIGINT:
					convertedValue.setLong(constantDataValue.getLong());
					break;

				case java.sql.Types.REAL:
					convertedValue.setFloat(constantDataValue.getFloat());
					break;

				case java.sql.Types.FLOAT:
				case java.sql.Types.DOUBLE:
					convertedValue.setDouble(constantDataValue.getDouble());
					break;

				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
					// An exact rescale is tried first. If digits would be lost, it falls back to
					// the value's own scale.
					if (columnDecimalPlaces != 0)
					{
						try
						{
							convertedValue.setBigDecimal(constantDataValue.getBigDecimal(columnDecimalPlaces));
						}
						catch(Exception e)
						{
							columnDecimalPlaces = 0;
						}
					}
					if (columnDecimalPlaces == 0)
					{
						convertedValue.setBigDecimal(constantDataValue.getBigDecimal());
					}
					break;

				case java.sql.Types.DATE:
					convertedValue.setDate(constantDataValue.getDate());
					break;

				case java.sql.Types.TIME:
					convertedValue.setTime(constantDataValue.getTime());
					break;

				case java.sql.Types.TIMESTAMP:
					convertedValue.setTimestamp(constantDataValue.getTimestamp());
					break;

				default:
					convertedValue.setObject(constantDataValue.getObject());
					break;
			}
		}
		return convertedValue;
	}
}
