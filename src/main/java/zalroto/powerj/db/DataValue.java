/*
 * Adds setters to a ConstantDataValue so one object can be refilled in place;
 * ExtendedResultSet.readValue fills each column through the setter matching its SQL type.
 */
package zalroto.powerj.db;

/**
 * A typed value that can be changed.
 */
public interface DataValue extends ConstantDataValue
{
    /**
     * Keeps the SQL type with the NULL; readValue calls it when the driver reports wasNull.
     */
    public void setNull(int type);
    public void setString(String value);
    public void setBoolean(boolean value);
    public void setByte(byte value);
    public void setShort(short value);
    public void setInt(int value);
    public void setLong(long value);
    public void setFloat(float value);
    public void setDouble(double value);
    public void setObject(Object value);
    public void setBytes(byte[] value, boolean copy);
    public void setDate(Object value);
    public void setTime(Object value);
    public void setTimestamp(Object value);
    public void setBigDecimal(Object value);
}
