package zalroto.powerj.db;

/**
 * Converts text between the program's characters and the encoding the database uses. A data
 * source applies it to SQL and parameters it sends (ConvertCharsToBytes) and to strings it
 * reads (ConvertBytesToChars).
 */
public interface StringEncoder
{
	public String ConvertCharsToBytes(String s);

	/**
	 * ExtendedResultSet applies this to non-null CHAR, VARCHAR and LONGVARCHAR values, before
	 * trimming.
	 */
	public String ConvertBytesToChars(String s);
}
