package zalroto.powerj.db;

/**
 * Thrown when a data value cannot be read as, or converted to, the type asked for.
 */
public class DataConversionException extends Exception
{
    /**
     * BaseValue's message names the SQL type code and the type that was asked for.
     */
    public DataConversionException(String message)
    {
        super(message);
    }
}
