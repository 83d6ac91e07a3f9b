package zalroto.powerj.db;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Types;

/**
 * Storage, conversion and comparison of a typed value, shared by ConstantSimpleValue and the
 * JDBC value classes. The type is a java.sql.Types code. The setters are protected: only the
 * mutable subclasses make them public.
 * <p>
 * Encoding: the value is NULL when _type is 0 or the NULL flag (0x8000) is set; _type -32768
 * means "not known yet". _value holds the object (String, a boxed number, Boolean, byte[],
 * a date/time or decimal object); for BIT, TINYINT, SMALLINT and INTEGER the int form is kept in
 * _intValue as well, marked by flag 0x1. Flags 0x1, 0x8, 0x40 and 0x80 together (0xc9) form
 * the numeric group.
 */
public abstract class BaseValue implements ConstantDataValue, Serializable
{
	/**
	 * Fixed so that values serialized earlier still deserialize. Changing it breaks reading them
	 * back.
	 */
	static final long serialVersionUID = 5047393813706513164L;

	/** _intValue holds the value. */
	protected static final int INT_VALUE = 0x0001;
	/** A REAL, FLOAT or DOUBLE held as Float or Double. */
	protected static final int FLOATING_VALUE = 0x0008;
	/** A date, time or timestamp object. */
	protected static final int DATETIME_VALUE = 0x0020;
	/** A BIGINT held as Long. */
	protected static final int LONG_VALUE = 0x0040;
	/** A DECIMAL or NUMERIC object. */
	protected static final int DECIMAL_VALUE = 0x0080;
	/** The value is SQL NULL. */
	protected static final int NULL_VALUE = 0x8000;

	protected int _type;
	protected int _flags;
	protected Object _value;
	protected int _intValue;

	public BaseValue()
	{
		// -32768 is not 0, so only the NULL flag makes a fresh value read as NULL.
		_type = -32768;
		_flags = NULL_VALUE;
	}

	//======----------------------------------------------------------------------------------
	// setters
	//======----------------------------------------------------------------------------------
	protected void setNull(int type)
	{
		// The type is kept so a NULL still reports which SQL type it is.
		_type = type;
		_flags = NULL_VALUE;
		_value = null;
		_intValue = 0;
	}

	/**
	 * All four fields are written together, so no flag or _intValue from the previous value
	 * survives.
	 */
	private void set(int type, int flags, Object value, int intValue)
	{
		_type = type;
		_flags = flags;
		_value = value;
		_intValue = intValue;
	}

	protected void setString(String value)
	{
		if (value == null)
			setNull(Types.VARCHAR);
		else
			set(Types.VARCHAR, 0, value, 0);
	}

	/**
	 * BIT keeps 1 or 0 in _intValue, which the numeric getters read first.
	 */
	protected void setBoolean(boolean value)
	{
		set(Types.BIT, INT_VALUE, Boolean.valueOf(value), value ? 1 : 0);
	}

	protected void setByte(byte value)
	{
		set(Types.TINYINT, INT_VALUE, Byte.valueOf(value), value);
	}

	protected void setShort(short value)
	{
		set(Types.SMALLINT, INT_VALUE, Short.valueOf(value), value);
	}

	protected void setInt(int value)
	{
		set(Types.INTEGER, INT_VALUE, Integer.valueOf(value), value);
	}

	/**
	 * A BIGINT has no int form in _intValue. getInt goes through numericValue, so 5000000000 fails
	 * the int range.
	 */
	protected void setLong(long value)
	{
		set(Types.BIGINT, LONG_VALUE, Long.valueOf(value), 0);
	}

	protected void setFloat(float value)
	{
		set(Types.REAL, FLOATING_VALUE, Float.valueOf(value), 0);
	}

	protected void setDouble(double value)
	{
		set(Types.DOUBLE, FLOATING_VALUE, Double.valueOf(value), 0);
	}

	/**
	 * The array is kept, not copied: getBytes hands back the same array.
	 */
	protected void setBytes(byte[] value)
	{
		setBytes(value, false);
	}

	/**
	 * Without copy, later changes to the caller's array change this value.
	 */
	protected void setBytes(byte[] value, boolean copy)
	{
		if (value == null)
			setNull(Types.VARBINARY);
		else
			set(Types.VARBINARY, 0, copy ? value.clone() : value, 0);
	}

	/**
	 * Strings, boxed numbers, Boolean and byte[] get their SQL type; any other object is kept
	 * with type OTHER, and a null object gives a NULL of type OTHER.
	 */
	protected void setObject(Object value)
	{
		// A BigDecimal or date object lands in the last branch as OTHER without DECIMAL_VALUE or
		// DATETIME_VALUE. Use the typed setters to join those groups.
		if (value == null)
			setNull(Types.OTHER);
		else if (value instanceof String)
			setString((String) value);
		else if (value instanceof Integer)
			setInt(((Integer) value).intValue());
		else if (value instanceof Boolean)
			setBoolean(((Boolean) value).booleanValue());
		else if (value instanceof Byte)
			setByte(((Byte) value).byteValue());
		else if (value instanceof Short)
			setShort(((Short) value).shortValue());
		else if (value instanceof Long)
			setLong(((Long) value).longValue());
		else if (value instanceof Float)
			setFloat(((Float) value).floatValue());
		else if (value instanceof Double)
			setDouble(((Double) value).doubleValue());
		else if (value instanceof byte[])
			setBytes((byte[]) value, false);
		else
			set(Types.OTHER, 0, value, 0);
	}

	protected void setBigDecimal(Object value)
	{
		setTyped(Types.NUMERIC, DECIMAL_VALUE, value);
	}

	protected void setDate(Object value)
	{
		setTyped(Types.DATE, DATETIME_VALUE, value);
	}

	protected void setTime(Object value)
	{
		setTyped(Types.TIME, DATETIME_VALUE, value);
	}

	protected void setTimestamp(Object value)
	{
		setTyped(Types.TIMESTAMP, DATETIME_VALUE, value);
	}

	private void setTyped(int type, int flags, Object value)
	{
		if (value == null)
			setNull(type);
		else
			set(type, flags, value, 0);
	}

	//======----------------------------------------------------------------------------------
	// getters
	//======----------------------------------------------------------------------------------
	public int getType()
	{
		return _type;
	}

	public int getFlags()
	{
		return _flags;
	}

	public boolean isNull()
	{
		// Type 0 is Types.NULL, so it reads as NULL whatever the flags say.
		return _type == 0 || (_flags & NULL_VALUE) != 0;
	}

	protected void throwConversionException(String typeName) throws DataConversionException
	{
		throw new DataConversionException("cannot convert a value of SQL type " + _type + " to " + typeName);
	}

	/**
	 * Puts the int form of the value in _intValue. Returns false, or throws when warn is set,
	 * if the value has no int form or lies outside minValue..maxValue. Doubles are truncated;
	 * strings are parsed.
	 */
	protected boolean isIntValue(int minValue, int maxValue, boolean warn) throws DataConversionException
	{
		// This overwrites _intValue even when the range check then fails, but INT_VALUE stays
		// unset, so no getter trusts that leftover.
		boolean ok = (_flags & INT_VALUE) != 0;
		if (!ok)
		{
			Double d = numericValue();
			// The range check comes before intValue(), which would clamp 1e10 to
			// Integer.MAX_VALUE. NaN fails both comparisons and is refused. The conversion
			// truncates toward zero: 3.9 gives 3, -3.9 gives -3.
			if (d != null && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE)
			{
				_intValue = d.intValue();
				ok = true;
			}
		}
		if (ok && _intValue >= minValue && _intValue <= maxValue)
			return true;
		if (warn)
			throwConversionException("an integer in " + minValue + ".." + maxValue);
		return false;
	}

	public boolean getBoolean() throws DataConversionException
	{
		if (isNull())
			return false;
		if ((_flags & INT_VALUE) != 0)
			return _intValue != 0;
		if (_value instanceof String)
		{
			String s = ((String) _value).trim();
			// Only the words true and false are accepted. "1" is true through the numeric parse;
			// "yes" throws.
			if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))
				return s.equalsIgnoreCase("true");
		}
		Double d = numericValue();
		if (d != null)
			return d != 0.0;
		throwConversionException("boolean");
		return false;
	}

	public byte getByte() throws DataConversionException
	{
		if (isNull())
			return 0;
		// Out-of-range values throw here, so the cast below never wraps. For example, 300 throws
		// rather than giving 44.
		isIntValue(Byte.MIN_VALUE, Byte.MAX_VALUE, true);
		return (byte) _intValue;
	}

	public short getShort() throws DataConversionException
	{
		if (isNull())
			return 0;
		isIntValue(Short.MIN_VALUE, Short.MAX_VALUE, true);
		return (short) _intValue;
	}

	public int getInt() throws DataConversionException
	{
		if (isNull())
			return 0;
		isIntValue(Integer.MIN_VALUE, Integer.MAX_VALUE, true);
		return _intValue;
	}

	public long getLong() throws DataConversionException
	{
		if (isNull())
			return 0;
		if ((_flags & INT_VALUE) != 0)
			return _intValue;
		if (_value instanceof Long)
			return ((Long) _value).longValue();
		if (_value instanceof String)
		{
			try
			{
				// Parsing as long first keeps a string such as 9007199254740993 exact; a double
				// would round it.
				return Long.parseLong(((String) _value).trim());
			}
			catch (NumberFormatException e)
			{
			}
		}
		double d = getDouble();
		if (d < Long.MIN_VALUE || d > Long.MAX_VALUE)
			throwConversionException("long");
		return (long) d;
	}

	public float getFloat() throws DataConversionException
	{
		// Narrowing can lose digits and turns values beyond the float range into infinity.
		return (float) getDouble();
	}

	public double getDouble() throws DataConversionException
	{
		if (isNull())
			return 0.0;
		if ((_flags & INT_VALUE) != 0)
			return _intValue;
		Double d = numericValue();
		if (d != null)
			return d;
		throwConversionException("double");
		return 0.0;
	}

	/**
	 * The value as a double when it is a number or a string that parses as one, else null.
	 */
	private Double numericValue()
	{
		// Number covers Long and BigDecimal too. Above 2^53 their double form is rounded.
		if (_value instanceof Number)
			return ((Number) _value).doubleValue();
		if (_value instanceof String)
		{
			try
			{
				return Double.parseDouble(((String) _value).trim());
			}
			catch (NumberFormatException e)
			{
			}
		}
		return null;
	}

	public Object getObject() throws DataConversionException
	{
		// The stored object itself is returned, not a copy.
		return isNull() ? null : _value;
	}

	/**
	 * Binary values read as text in the platform encoding, and text reads as binary the same
	 * way; other values give their object's text.
	 */
	public String getString() throws DataConversionException
	{
		if (isNull() || _value == null)
			return null;
		if (_value instanceof byte[])
			return new String((byte[]) _value);
		return _value.toString();
	}

	/**
	 * A binary value gives its own array, so changes to the array change the value.
	 */
	public byte[] getBytes() throws DataConversionException
	{
		if (isNull())
			return null;
		if (_value instanceof byte[])
			return (byte[]) _value;
		if (_value instanceof String)
			return ((String) _value).getBytes();
		throwConversionException("byte[]");
		return null;
	}

	/**
	 * Date and time values are given as stored; this class converts none of them.
	 */
	public Object getDate() throws DataConversionException
	{
		return getTyped(Types.DATE, "DATE");
	}

	public Object getTime() throws DataConversionException
	{
		return getTyped(Types.TIME, "TIME");
	}

	public Object getTimestamp() throws DataConversionException
	{
		return getTyped(Types.TIMESTAMP, "TIMESTAMP");
	}

	private Object getTyped(int type, String typeName) throws DataConversionException
	{
		if (isNull())
			return null;
		// The type must match exactly, so a TIMESTAMP or a string is refused by getDate.
		if (_type != type)
			throwConversionException(typeName);
		return _value;
	}

	public Object getBigDecimal() throws DataConversionException
	{
		if (isNull())
			return null;
		// A BigDecimal stored through setObject as OTHER is returned as it is.
		if ((_flags & DECIMAL_VALUE) != 0 || _value instanceof BigDecimal)
			return _value;
		try
		{
			// Integers go through getLong so that the digits stay exact.
			if ((_flags & (INT_VALUE | LONG_VALUE)) != 0)
				return BigDecimal.valueOf(getLong());
			if (_value instanceof Number)
				return BigDecimal.valueOf(((Number) _value).doubleValue());
			if (_value instanceof String)
				return new BigDecimal(((String) _value).trim());
		}
		catch (NumberFormatException e)
		{
		}
		throwConversionException("BigDecimal");
		return null;
	}

	public Object getBigDecimal(int scale) throws DataConversionException
	{
		Object value = getBigDecimal();
		if (value instanceof BigDecimal)
		{
			try
			{
				// With no rounding mode, lost digits throw. 1.25 at scale 3 gives 1.250; at scale
				// 1 it throws.
				value = ((BigDecimal) value).setScale(scale);
			}
			catch (ArithmeticException e)
			{
				throwConversionException("BigDecimal of scale " + scale);
			}
		}
		return value;
	}

	public Object getObjectNoThrow()
	{
		try
		{
			return getObject();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String getStringNoThrow()
	{
		try
		{
			return getString();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public int getIntNoThrow()
	{
		try
		{
			return getInt();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	//======----------------------------------------------------------------------------------
	// comparison
	//======----------------------------------------------------------------------------------
	private static boolean isIntegerType(int sqlType)
	{
		return sqlType == Types.BIT || sqlType == Types.TINYINT || sqlType == Types.SMALLINT
			|| sqlType == Types.INTEGER || sqlType == Types.BIGINT;
	}

	private static boolean isNumericType(int sqlType)
	{
		return isIntegerType(sqlType) || sqlType == Types.REAL || sqlType == Types.FLOAT
			|| sqlType == Types.DOUBLE || sqlType == Types.DECIMAL || sqlType == Types.NUMERIC;
	}

	/**
	 * Tells whether compareToValue can compare this value with a value of the given SQL type:
	 * numbers with numbers, anything with text, binary with binary, date/time with date/time,
	 * other types with the same type.
	 */
	public boolean canCompareTo(int sqlType)
	{
		if (isNumericType(sqlType))
			return (_flags & 0xc9) != 0;
		switch (sqlType)
		{
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				// When this value is numeric, compareToValue reads the text as a number, so a
				// non-numeric string throws.
				return true;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				return _value instanceof byte[];
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return (_flags & DATETIME_VALUE) != 0;
			default:
				return sqlType == _type;
		}
	}

	private static int compare(double a, double b)
	{
		return a < b ? -1 : (a > b ? 1 : 0);
	}

	private static int compare(long a, long b)
	{
		return a < b ? -1 : (a > b ? 1 : 0);
	}

	/**
	 * Compares two non-null values. When either side is a number both are read as numbers
	 * (as long when both are integers), binary values compare bytewise (unsigned), objects of
	 * one Comparable class compare as such, and the rest as text.
	 */
	protected int compareToValue(ConstantDataValue value) throws DataConversionException
	{
		int type = value.getType();
		if ((_flags & 0xc9) != 0 || isNumericType(type))
		{
			// Comparing as long keeps integers above 2^53 apart, which doubles would merge.
			if ((_flags & (INT_VALUE | LONG_VALUE)) != 0 && isIntegerType(type))
				return compare(getLong(), value.getLong());
			return compare(getDouble(), value.getDouble());
		}
		if (_value instanceof byte[])
		{
			byte[] a = (byte[]) _value;
			byte[] b = value.getBytes();
			// Bytes compare unsigned, so 0x80 sorts after 0x7f. When one array is a prefix of the
			// other, the shorter sorts first: {1,2} < {1,2,0}.
			for (int i = 0; i < a.length && i < b.length; i++)
			{
				if (a[i] != b[i])
					return (a[i] & 0xff) < (b[i] & 0xff) ? -1 : 1;
			}
			return compare(a.length, b.length);
		}
		Object other = value.getObject();
		if (_value instanceof Comparable && other != null && _value.getClass() == other.getClass())
			return compare(((Comparable) _value).compareTo(other), 0);
		return compareToString(value, false, false);
	}

	/**
	 * NULL sorts before every other value. Values of types that cannot be compared directly are
	 * compared by the side that can, else as text.
	 */
	public int compareTo(ConstantDataValue value) throws DataConversionException
	{
		boolean thisNull = isNull();
		// A null argument counts as NULL.
		boolean valueNull = value == null || value.isNull();
		if (thisNull || valueNull)
			return thisNull ? (valueNull ? 0 : -1) : 1;
		if (canCompareTo(value.getType()))
			return compareToValue(value);
		if (value instanceof BaseValue && ((BaseValue) value).canCompareTo(_type))
			return -((BaseValue) value).compareToValue(this);
		return compareToString(value, false, false);
	}

	public int compareToNoThrow(ConstantDataValue value, int errorResult)
	{
		try
		{
			return compareTo(value);
		}
		catch (Exception e)
		{
			return errorResult;
		}
	}

	public int compareToString(ConstantDataValue value, boolean ignoreCase, boolean trim) throws DataConversionException
	{
		String s1 = getString();
		String s2 = (value != null) ? value.getString() : null;
		if (s1 == null || s2 == null)
			return (s1 == null) ? ((s2 == null) ? 0 : -1) : 1;
		if (trim)
		{
			s1 = s1.trim();
			s2 = s2.trim();
		}
		// The result is reduced to -1, 0 or 1 whatever the String compare returns.
		return compare(ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2), 0);
	}

	/**
	 * SQL LIKE: '%' stands for any run of characters, '_' for one character, and the escape
	 * character makes the character after it stand for itself. NULL matches nothing.
	 */
	public boolean like(String pattern, char escape, boolean ignoreCase, boolean trim) throws DataConversionException
	{
		String s = getString();
		if (s == null || pattern == null)
			return false;
		if (trim)
		{
			s = s.trim();
			pattern = pattern.trim();
		}
		return like(s.toCharArray(), 0, pattern.toCharArray(), 0, escape, ignoreCase);
	}

	private static boolean like(char[] s, int si, char[] p, int pi, char escape, boolean ignoreCase)
	{
		while (pi < p.length)
		{
			char c = p[pi];
			if (c == '%')
			{
				// A run such as %% acts as one %.
				while (pi < p.length && p[pi] == '%')
					pi++;
				// k reaches s.length so that % can also match nothing at the end. This backtracks,
				// so the work grows with each % in the pattern.
				for (int k = si; k <= s.length; k++)
				{
					if (like(s, k, p, pi, escape, ignoreCase))
						return true;
				}
				return false;
			}
			if (si >= s.length)
				return false;
			// An escape character as the last pattern character matches itself.
			if (c == escape && pi + 1 < p.length)
				c = p[++pi];
			else if (c == '_')
				c = s[si];
			if (c != s[si] && !(ignoreCase && Character.toLowerCase(c) == Character.toLowerCase(s[si])))
				return false;
			si++;
			pi++;
		}
		// The whole subject must be used. "abc" matches "a%c" and "a_c", but not "a_".
		return si == s.length;
	}

	//======----------------------------------------------------------------------------------
	// object
	//======----------------------------------------------------------------------------------
	/**
	 * Values are equal when compareTo finds them equal, so INTEGER 1 equals DOUBLE 1.0.
	 */
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof ConstantDataValue))
			return false;
		// A conversion failure gives 1, so values that cannot be compared are unequal.
		return compareToNoThrow((ConstantDataValue) obj, 1) == 0;
	}

	public int hashCode()
	{
		if (isNull())
			return 0;
		if ((_flags & 0xc9) != 0)
		{
			try
			{
				// Adding 0.0 turns -0.0 into 0.0, so the two zeros that compare equal also hash
				// alike.
				return Double.hashCode(getDouble() + 0.0);
			}
			catch (DataConversionException e)
			{
			}
		}
		// Text that parses as a number hashes like that number, so the string "1" and INTEGER 1,
		// which compareTo finds equal, hash alike.
		String s = toString();
		try
		{
			return Double.hashCode(Double.parseDouble(s) + 0.0);
		}
		catch (NumberFormatException e)
		{
		}
		return s.hashCode();
	}

	/**
	 * The value's text; "" for NULL, never null.
	 */
	public String toString()
	{
		// NULL and the empty string print the same.
		String s = getStringNoThrow();
		return (s != null) ? s : "";
	}
}
