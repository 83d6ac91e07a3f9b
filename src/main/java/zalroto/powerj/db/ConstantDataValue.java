package zalroto.powerj.db;

/**
 * A read-only typed value, as held in a row or passed to a data source. The type is a
 * java.sql.Types code; the getters convert the value to the type asked for, or throw
 * DataConversionException. toString() gives the value's text, never null.
 */
public interface ConstantDataValue
{
    /**
     * The value is a java.sql.Types code; BaseValue uses -32768 until a type is set.
     */
    public int getType();
    public boolean isNull();

    public boolean getBoolean() throws DataConversionException;
    public byte getByte() throws DataConversionException;
    public short getShort() throws DataConversionException;
    public int getInt() throws DataConversionException;
    public long getLong() throws DataConversionException;
    public float getFloat() throws DataConversionException;
    public double getDouble() throws DataConversionException;
    public Object getObject() throws DataConversionException;
    public String getString() throws DataConversionException;
    public byte[] getBytes() throws DataConversionException;

    /**
     * The JDBC types are returned as Object, so that this package needs no java.sql classes.
     */
    public Object getDate() throws DataConversionException;
    public Object getTime() throws DataConversionException;
    public Object getTimestamp() throws DataConversionException;
    public Object getBigDecimal() throws DataConversionException;
    public Object getBigDecimal(int scale) throws DataConversionException;

    /**
     * In BaseValue, the NoThrow getters give null or 0 on failure, so a failure reads like a NULL.
     */
    public Object getObjectNoThrow();
    public String getStringNoThrow();
    public int getIntNoThrow();

    public int compareTo(ConstantDataValue value) throws DataConversionException;
    /**
     * errorResult is returned when the comparison throws. BaseValue.equals passes 1 so that
     * failures count as unequal.
     */
    public int compareToNoThrow(ConstantDataValue value, int errorResult);
    public int compareToString(ConstantDataValue value, boolean ignoreCase, boolean trim) throws DataConversionException;
    /**
     * A NULL value or a null pattern matches nothing in BaseValue.
     */
    public boolean like(String pattern, char escape, boolean ignoreCase, boolean trim) throws DataConversionException;

    /**
     * @return the value converted to the given java.sql.Types code, or null when it cannot be.
     */
    public ConstantDataValue convertTo(int type, int patternType);
}
