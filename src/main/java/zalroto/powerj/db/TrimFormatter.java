package zalroto.powerj.db;

public class TrimFormatter extends zalroto.powerj.db.DataFormatter
{

	public TrimFormatter()
	{
		this(null, null);
	}
	public TrimFormatter(DataSource source, DataTarget target)
	{
		super(source, target);
	}
	/**
	 * Returns the value of this column in the current row of the source.
	 * For formatted CHAR, VARCHAR and LONGVARCHAR columns whose value ends
	 * with white space, a trimmed string value is returned.
	 *
	 * @param columnIndex the column index in this formatter.
	 */
	public ConstantDataValue getValue(int columnIndex)
	{
		ConstantDataValue value = null;
		if (_source != null)
		{
			int index = mapColumn(columnIndex);
			value = _source.getValue(index);
			if (value != null)
			{
				if (isFormattedColumn(columnIndex))
				{
					// Check the data type
					String str;
					switch (value.getType())
					{
						case java.sql.Types.CHAR:
						case java.sql.Types.VARCHAR:
						case java.sql.Types.LONGVARCHAR:
							str = value.toString();
							int len = str.length();
							// Only values whose last character is a space or a control character
							// are rebuilt; trim() then also strips leading white space, so "  ab "
							// becomes "ab".
							if (len > 0 && str.charAt(len - 1) <= ' ')
							{
								str = str.trim();
								// The replacement is a new ConstantSimpleValue, not the source's
								// value, so the source row is left untouched.
								value = new ConstantSimpleValue( str);
							}
							break;
					}
				}
			}
			
		}
		return value;
	}
}
