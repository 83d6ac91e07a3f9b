/*
 * Makes the setters of ConstantSQLValue public and adds DataValue to its type, so code outside the
 * package can change the value. Each setter passes its arguments unchanged to the inherited one,
 * so all storage and type rules stay in ConstantSQLValue.
 */
package zalroto.powerj.db.java_sql;

import zalroto.powerj.db.DataValue;

/**
 * A changeable ConstantSQLValue: the setters are public.
 */
public class SQLValue extends ConstantSQLValue implements DataValue
{
	/**
	 * A fixed id lets stored forms of this class be read back while its serialized fields stay the
	 * same.
	 */
	static final long serialVersionUID = -5580227040632367139L;

	public SQLValue()
	{
		super();
	}

	public void setNull(int sqlType) { super.setNull(sqlType); }
	public void setString(String value) { super.setString(value); }
	public void setBoolean(boolean value) { super.setBoolean(value); }
	public void setByte(byte value) { super.setByte(value); }
	public void setShort(short value) { super.setShort(value); }
	public void setInt(int value) { super.setInt(value); }
	public void setLong(long value) { super.setLong(value); }
	public void setFloat(float value) { super.setFloat(value); }
	public void setDouble(double value) { super.setDouble(value); }
	public void setBigDecimal(Object value) { super.setBigDecimal(value); }
	/**
	 * The copy flag is passed on as given; ConstantSQLValue decides whether the array is copied or
	 * kept.
	 */
	public void setBytes(byte[] value, boolean copy) { super.setBytes(value, copy); }
	public void setDate(Object value) { super.setDate(value); }
	public void setTime(Object value) { super.setTime(value); }
	public void setTimestamp(Object value) { super.setTimestamp(value); }
	public void setObject(Object value) { super.setObject(value); }
}
