/*
 * Holds one constant data value, set at construction through the inherited BaseValue setters.
 * convert yields a value of a requested java.sql.Types code in one of three ways: it reuses the
 * source when it already has that type, returns a shared typed null for null input, and otherwise
 * copies the data through the getter that matches the type. Typed nulls are cached per type code
 * in a synchronized list, so callers share those instances.
 */
package zalroto.powerj.db;

import java.sql.Types;
import java.util.Vector;

public
class ConstantSimpleValue extends BaseValue implements ConstantDataValue {
	static final long serialVersionUID = -2193426463035871349L;

	final static ConstantSimpleValue _nullValue = new ConstantSimpleValue();

	private static Vector _nullValueList = null;

	public final static ConstantSimpleValue _trueValue = new
		ConstantSimpleValue(true);

	public final static ConstantSimpleValue _falseValue = new
		ConstantSimpleValue(false);

//}}}
////////////////////////////////////////////////////////////////////////////////
//{{{ CONSTRUCTION

public
	ConstantSimpleValue()
	{
		// With no argument the value is null, typed as Types.OTHER; the shared _nullValue is built
		// this way.
		setNull(Types.OTHER);
	}

public
	ConstantSimpleValue(String s)
	{
		setString(s);
	}

public
	ConstantSimpleValue(int i)
	{
		setInt(i);
	}

public
	ConstantSimpleValue(boolean b)
	{
		setBoolean(b);
	}

public
	ConstantSimpleValue(byte b)
	{
		setByte(b);
	}

public
	ConstantSimpleValue(short s)
	{
		setShort(s);
	}

public
	ConstantSimpleValue(long l)
	{
		setLong(l);
	}

public
	ConstantSimpleValue(float f)
	{
		setFloat(f);
	}

public
	ConstantSimpleValue(double f)
	{
		setDouble(f);
	}

public
	ConstantSimpleValue(Object obj)
	{
		setObject(obj);
	}

public
	ConstantSimpleValue(Object obj, int type)
	{
		// A null object carries no type, so the given type is recorded through setNull;
		// getNullValue(int) relies on this to build typed nulls.
		if (obj != null)
			setObject(obj);
		else
			setNull(type);
	}

public
	ConstantSimpleValue(byte data[])
	{
		setBytes(data);
	}

public
	ConstantSimpleValue(byte data[], boolean copy)
	{
		setBytes(data, copy);
	}


//}}}
////////////////////////////////////////////////////////////////////////////////
//{{{ IMPLEMENTATION

public ConstantDataValue convertTo(int type, int patternType)
	{
		ConstantSimpleValue newValue = null;

		// Any conversion failure is swallowed, so callers get null instead of an exception.
		try {
			newValue = convert(this, type, patternType);
		} catch (Exception ex) {
		}
		return newValue;
	}


public static ConstantSimpleValue
convert(
	ConstantDataValue		source,
	int 						type,
	int 						patternType)
	throws DataConversionException
	{
		ConstantSimpleValue newValue = null;

		// A null source, or a null of a different type, maps to the cached typed null; a null
		// VARCHAR converted to INTEGER yields the shared INTEGER null.
		if ((source == null) || (source.isNull() && (source.getType() != type)))
			newValue = getNullValue(type);
		else if ((source.getType() == type) && (source instanceof ConstantSimpleValue))
			newValue = (ConstantSimpleValue)source;
		else
			{
			newValue = new ConstantSimpleValue();
			switch (type) {
			case Types.DOUBLE :
				// FLOAT is stored as a double, as in JDBC, while REAL below is single precision.
				case Types.FLOAT :
					newValue.setDouble(source.getDouble());
			break;

			case Types.REAL :
				newValue.setFloat(source.getFloat());
			break;

			case Types.INTEGER :
				newValue.setInt(source.getInt());
			break;

			case Types.SMALLINT :
				newValue.setShort(source.getShort());
			break;

			case Types.TINYINT :
				newValue.setByte(source.getByte());
			break;

			case Types.BIT :
				newValue.setBoolean(source.getBoolean());
			break;

			case Types.CHAR :
				case Types.LONGVARCHAR :
				case Types.VARCHAR :
					newValue.setString(source.getString());
			break;

			case Types.BINARY :
				case Types.LONGVARBINARY :
				case Types.VARBINARY :
					newValue.setBytes(source.getBytes(), true);
			break;

			case Types.BIGINT :
				newValue.setLong(source.getLong());
			break;

			// Other type codes fall back to the source's getObject value.
			default :
				newValue.setObject(source.getObject());
			}
			}

			return newValue;
	}

//}}}
////////////////////////////////////////////////////////////////////////////////
//{{{

public static ConstantSimpleValue
getNullValue()
	{
		return _nullValue;
	}

public static synchronized ConstantSimpleValue
getNullValue(
	int type)
	{
		ConstantSimpleValue 	csv = null;
		ConstantSimpleValue 	pointerCsv;
		int 							i;
		int 							size;

		if (_nullValueList == null)
			_nullValueList = new Vector();

		size = _nullValueList.size();

		// The search is linear, and the list holds at most one entry per type code, since an entry
		// is added only when none matches, under the class lock.
		for (i = 0; i < size; ++i)
			{
			pointerCsv = (ConstantSimpleValue)_nullValueList.elementAt(i);

			if (pointerCsv._type == type)
				{
				csv = pointerCsv;
				break;
				}
			}

		if (csv == null)
			{
			csv = new ConstantSimpleValue(null, type);
			_nullValueList.addElement(csv);
			}

		return csv;
	}

public static ConstantSimpleValue
getTrueValue()
	{
		return _trueValue;
	}

public static ConstantSimpleValue
getFalseValue()
	{
		return _falseValue;
	}


//}}}
}
