/*
 * Opens BaseValue's setters to callers through DataValue, each passing its argument straight to
 * BaseValue unchanged, and adds convertTo on top of ConstantSimpleValue.convert.
 */
package zalroto.powerj.db;

import java.sql.Types;

/**
 * A value that can be changed: ConstantSimpleValue with public setters.
 */
public class SimpleValue extends BaseValue implements DataValue
{
	static final long serialVersionUID = 2906270785384532297L;

	public SimpleValue()
	{
		// A new value starts as NULL of type Types.OTHER, so it holds a typed NULL before any
		// setter runs.
		setNull(Types.OTHER);
	}

	public void setNull(int type)
	{
		super.setNull(type);
	}

	public void setString(String value)
	{
		super.setString(value);
	}

	public void setBoolean(boolean value)
	{
		super.setBoolean(value);
	}

	public void setByte(byte value)
	{
		super.setByte(value);
	}

	public void setShort(short value)
	{
		super.setShort(value);
	}

	public void setInt(int value)
	{
		super.setInt(value);
	}

	public void setLong(long value)
	{
		super.setLong(value);
	}

	public void setFloat(float value)
	{
		super.setFloat(value);
	}

	public void setDouble(double value)
	{
		super.setDouble(value);
	}

	public void setObject(Object value)
	{
		super.setObject(value);
	}

	public void setBytes(byte[] value, boolean copy)
	{
		super.setBytes(value, copy);
	}

	public void setDate(Object value)
	{
		super.setDate(value);
	}

	public void setTime(Object value)
	{
		super.setTime(value);
	}

	public void setTimestamp(Object value)
	{
		super.setTimestamp(value);
	}

	public void setBigDecimal(Object value)
	{
		super.setBigDecimal(value);
	}

	/**
	 * @return a ConstantSimpleValue of the given type, or null when the value cannot be converted.
	 */
	public ConstantDataValue convertTo(int type, int patternType)
	{
		// Any exception from the conversion is swallowed and turned into null, so callers must
		// test the result for null instead of catching.
		try
		{
			return ConstantSimpleValue.convert(this, type, patternType);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
