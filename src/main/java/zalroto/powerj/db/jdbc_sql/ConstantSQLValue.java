/*
 * Holds one column value, adding BigDecimal and SQL Date, Time and Timestamp support on top of
 * BaseValue. setObject tags these values with a type code and flag 0x80 for BigDecimal or 0x20 for
 * date and time, but only when the base class left the type unset or OTHER. The getters use _type
 * and these flags to convert between strings, numbers and date/time values, and report failures
 * through DataConversionException. Shared null instances are cached per type. The static convert
 * builds a value of a target type by reading the source through the matching getter.
 */
package zalroto.powerj.db.jdbc_sql;

import java.util.Vector;

import jdbc.math.BigDecimal;
import jdbc.sql.Date;
import jdbc.sql.Time;
import jdbc.sql.Timestamp;
import jdbc.sql.Types;

import zalroto.powerj.db.BaseValue;
import zalroto.powerj.db.ConstantDataValue;
import zalroto.powerj.db.DataConversionException;

/*
	A constant value object for jdbc_sql column values, with support for
	BigDecimal and SQL date/time types.
*/
public class ConstantSQLValue extends BaseValue implements ConstantDataValue
{
	static final long serialVersionUID = 618182391586478491L;
	/**
	 * Shared null value typed OTHER, created when the class loads.
	 */
	private static final ConstantSQLValue _nullValue = new ConstantSQLValue();
    /**
     * Lazily created list of shared null values, at most one per type, searched linearly.
     */
    private static Vector _nullValueList =null;
	public ConstantSQLValue() 
	{
		setNull(Types.OTHER);
	}
	
	/**
	 * When value is null, nointaccess becomes the type of the null value.
	 */
	public ConstantSQLValue(Object value,int nointaccess)
	{
		if(value !=null)setObject(value);
		else setNull(nointaccess);
	}
	
	public ConstantSQLValue(String value)
	{
		setString(value);
	}
	public ConstantSQLValue(int value)
	{
		setInt(value);
	}
	public ConstantSQLValue(boolean value)
	{
		setBoolean(value);
	}
	public ConstantSQLValue(byte value)
	{
		setByte(value);
	}
	public ConstantSQLValue(short value)
	{
		setShort(value);
	}
	public ConstantSQLValue(long value)
	{
		setLong(value);
	}

	public ConstantSQLValue(float value)
	{
		setFloat(value);
	}
	public ConstantSQLValue(double value)
	{
		setDouble(value);
	}
	public ConstantSQLValue(Object value)
	{
		setObject(value);
	}
	public ConstantSQLValue(byte[] value)
	{
		setBytes(value);
	}
	public ConstantSQLValue(byte[] value,boolean checkNull)
	{
		setBytes(value,checkNull);
	}
	public ConstantSQLValue(BigDecimal value)
	{
		setBigDecimal(value);
	}
	public ConstantSQLValue(Date value)
	{
		setDate(value);
	}
	public ConstantSQLValue(Time value)
	{
		setTime(value);
	}
	public ConstantSQLValue(Timestamp value)
	{
		setTimestamp(value);
	}


	public static ConstantSQLValue getNullValue()
	{
		return _nullValue;
	}
    /**
     * Synchronized so that creating the list and appending a value happen atomically. Repeated
     * calls with the same type, for example Types.INTEGER twice, return one shared instance.
     */
    public static synchronized ConstantSQLValue getNullValue(int nullType)
    {
        if(_nullValueList ==null)_nullValueList =new Vector();
       
        int sz =_nullValueList.size();
        ConstantSQLValue sdv =null;
        for(int j=0;j<sz;j++)
        {
            ConstantSQLValue sdva =(ConstantSQLValue)_nullValueList.elementAt(j);
            if(sdva.getType() ==nullType)
            {
                sdv =sdva;
                break;
            }
        }
        if(sdv ==null)
        {
            sdv =new ConstantSQLValue(null,nullType);
            _nullValueList.addElement(sdv);
        }
        return sdv;
    }

	/**
	 * A NULL type or flag 0x8000 yields null. Timestamp and Time values keep their millisecond
	 * count. Strings are tried as a date, then a timestamp, then a time. If the final Time.valueOf
	 * fails, its IllegalArgumentException reaches the outer catch and becomes a conversion
	 * exception.
	 */
	public Object getDate() throws DataConversionException
	{
		if(this._type ==Types.NULL ||(this._flags & 0x8000)!=0)
		{
			return null;
		}
		else try
		{
			if(this._value !=null)
			{
				if(this._type ==Types.DATE)
				{
					return this._value; //same format
				}
				else if(this._type ==Types.CHAR ||this._type ==Types.LONGVARCHAR ||this._type ==Types.VARCHAR)
				{
					try{return Date.valueOf((String)this._value);}catch(IllegalArgumentException ex){} 

					try{return new Date(Timestamp.valueOf((String)this._value).getTime());}catch(IllegalArgumentException ex){}
					return new Date(Time.valueOf((String)this._value).getTime());
				}
				else if(this._type ==Types.TIMESTAMP) //same time
				{
					return new Date(((Timestamp)this._value).getTime());
				}
				else if(this._type ==Types.TIME) //same time
				{
					return new Date(((Time)this._value).getTime());
				}
				else
				{
					this.throwConversionException("jdbc.sql.Date");
				}
				
			}
		}catch(IllegalArgumentException ex)
		{
			this.throwConversionException("jdbc.sql.Date");
		}
		// With no stored object the result is null rather than an error.
		if(this._value !=null)
		{
			this.throwConversionException("jdbc.sql.Date");
		}
		return null;
	
	}

	/**
	 * Strings are tried as a time, then a timestamp, then a date. DATE and TIMESTAMP values carry
	 * over their millisecond count.
	 */
	public Object getTime() throws DataConversionException
	{
		if(this._type ==Types.NULL ||(this._flags & 0x8000)!=0)
		{
			return null;
		}
		else try
		{
			if(this._value !=null)
			{
				if(this._type ==Types.TIME)
				{
					return this._value; //same format
				}
				else if(this._type ==Types.CHAR ||this._type ==Types.LONGVARCHAR ||this._type ==Types.VARCHAR)
				{
					try{return Time.valueOf((String)this._value);}catch(IllegalArgumentException ex){}

					try{return new Time(Timestamp.valueOf((String)this._value).getTime());}catch(IllegalArgumentException ex){}
					return new Time(Date.valueOf((String)this._value).getTime());
					
				}
				else if(this._type ==Types.TIMESTAMP) //same time
				{
					return new Time(((Timestamp)this._value).getTime());
				}
				else if(this._type ==Types.DATE) //same date
				{
					return new Time(((Date)this._value).getTime());
				}
				else
				{
					this.throwConversionException("jdbc.sql.Time");
				}
				
			}
		}catch(IllegalArgumentException ex)
		{
			this.throwConversionException("jdbc.sql.Time");
		}
		if(this._value !=null)
		{
			this.throwConversionException("jdbc.sql.Time");
		}
		return null;
	}

	/**
	 * Strings are tried as a timestamp, then a date, then a time. Each fallback runs only after
	 * the previous valueOf threw.
	 */
	public Object getTimestamp() throws DataConversionException
	{
		if(this._type ==Types.NULL ||(this._flags & 0x8000)!=0)
		{
			return null;
		}
		else try
		{
			if(this._value !=null)
			{
				if(this._type ==Types.TIMESTAMP)
				{
					return this._value; //same format
				}
				else if(this._type ==Types.CHAR ||this._type ==Types.LONGVARCHAR ||this._type ==Types.VARCHAR)
				{
					try{return Timestamp.valueOf((String)this._value);}catch(IllegalArgumentException ex){}
					
					try{return new Timestamp(Date.valueOf((String)this._value).getTime());}catch(IllegalArgumentException ex){}
					return new Timestamp(Time.valueOf((String)this._value).getTime());
				}
				else if(this._type ==Types.DATE) //same time
				{
					return new Timestamp(((Date)this._value).getTime());
				}
				else if(this._type ==Types.TIME) //same time
				{
					return new Timestamp(((Time)this._value).getTime());
				}
				else
				{
					this.throwConversionException("jdbc.sql.Timestamp");
				}
			}
		}catch(IllegalArgumentException ex)
		{
			this.throwConversionException("jdbc.sql.Timestamp");
		}
		if(this._value !=null)
		{
			this.throwConversionException("jdbc.sql.Timestamp");
		}
		return null;
	
	}

	/**
	 * The source is chosen in order: parsed string, stored BigDecimal (flag 0x80), REAL or DOUBLE
	 * through doubleValue, then a cached or convertible int. Other stored objects fall to the int
	 * check, and a parse failure becomes a conversion exception.
	 */
	public Object getBigDecimal() throws DataConversionException
	{
		if(this._type ==Types.NULL ||(this._flags & 0x8000)!=0)
		{
			return null;
		}
		try
		{
			if(this._value !=null)
			{
				if(this._type ==Types.CHAR ||this._type ==Types.LONGVARCHAR ||this._type ==Types.VARCHAR)
				{
					return new BigDecimal((String)this._value);
				}
				else if ((this._flags & 0x80)!=0)
				{
					return (BigDecimal)this._value;
				}
				else if (this._type ==Types.REAL)
				{
					return new BigDecimal(((Float)this._value).doubleValue());
				}
				else if (this._type ==Types.DOUBLE)
				{
					return new BigDecimal(((Double)this._value).doubleValue());
				}
			}
			if(((this._flags & 1)!=0) || this.isIntValue(Integer.MIN_VALUE,Integer.MAX_VALUE,true))
			{
				return new BigDecimal(this._intValue);
			}
		}catch(NumberFormatException ex)
		{
			this.throwConversionException("BigDecimal");	
		}
		
		if(this._value !=null)
		{
			this.throwConversionException("BigDecimal");
		}
		return null;
	}

	/**
	 * The source is chosen as in getBigDecimal(), and the scale is adjusted only when it differs.
	 * Any exception from setScale is rethrown with both scales, for example "from 2 to 0".
	 */
	public Object getBigDecimal(int scale) throws DataConversionException
	{
		if(this._type ==Types.NULL ||(this._flags & 0x8000)!=0)
		{
			return null;
		}
		BigDecimal temp =null;
		try
		{
			if(this._value !=null)
			{
				if(this._type ==Types.CHAR ||this._type ==Types.LONGVARCHAR ||this._type ==Types.VARCHAR)
				{
					temp =new BigDecimal((String)this._value);
				}
				else if ((this._flags & 0x80)!=0)
				{
					temp =(BigDecimal)this._value;
				}
				else if (this._type ==Types.REAL)
				{
					temp =new BigDecimal(((Float)this._value).doubleValue());
				}
				else if (this._type ==Types.DOUBLE)
				{
					temp =new BigDecimal(((Double)this._value).doubleValue());
				}
			}
			if(temp ==null &&(((this._flags & 1)!=0) || this.isIntValue(Integer.MIN_VALUE,Integer.MAX_VALUE,true)))
			{
				temp =new BigDecimal(this._intValue);
			}
		}catch(NumberFormatException ex)
		{
			this.throwConversionException("BigDecimal");	
		}
		if(temp !=null)
		{
			try
			{
				if(temp.scale() ==scale)return temp;
				return temp.setScale(scale);
			}catch(Exception ex)
			{
				throw new DataConversionException("could not change scale of BigDecimal from " +temp.scale() +" to " +scale);
			}
		}
		
		if(this._value !=null)
		{
			this.throwConversionException("BigDecimal");
		}
		return null;
		
	}
	
	/**
	 * When no int is cached and the value is a BigDecimal, its intValue is cached and flag 1 is
	 * set before the base range check runs.
	 */
	protected boolean isIntValue(int minIntAllowed,int maxIntAllowed,boolean canConvert) throws DataConversionException
	{
		if((this._flags & 1)==0)
		{
			if(this._value ==null)
			{
				return false;
			}
			else if (this._value instanceof BigDecimal)
			{
				this._intValue =((BigDecimal)this._value).intValue();
				this._flags |=1;
			}
		}
		return super.isIntValue(minIntAllowed,maxIntAllowed,canConvert);
	}
	/**
	 * getDouble, getFloat and getLong return 0 for null values. BigDecimal values convert
	 * directly, and all other values go to BaseValue.
	 */
	public double getDouble() throws DataConversionException
	{
		if(this._type ==Types.NULL ||(this._flags & 0x8000)!=0)
		{
			return 0;
		}
		else if(this._value !=null &&((this._flags & 0x80)!=0))
		{
			return((BigDecimal)this._value).doubleValue();
		}
		else
		{
			return super.getDouble();
		}
	}
	
	public float getFloat() throws DataConversionException
	{
		if(this._type ==Types.NULL ||(this._flags & 0x8000)!=0)
		{
			return 0;
		}
		else if(this._value !=null &&((this._flags & 0x80)!=0))
		{
			return ((BigDecimal)this._value).floatValue();
		}
		else
		{
			return super.getFloat();
		}
	}
	
	public long getLong() throws DataConversionException
	{
		if(this._type ==Types.NULL ||(this._flags & 0x8000)!=0)
		{
			return 0;
		}
		else if(this._value !=null &&((this._flags & 0x80)!=0))
		{
			return ((BigDecimal)this._value).longValue();
		}
		else
		{
			return super.getLong();
		}
	}
	
	/**
	 * Only retypes values the base class left as -32768 or OTHER. The flags are replaced rather
	 * than OR-ed, so any bits the base set are dropped.
	 */
	protected void setObject(Object obj)
	{
		super.setObject(obj);
		if(this._value ==null)return;
		if(this._type ==-32768 || this._type ==Types.OTHER)
		{
			if(this._value instanceof BigDecimal)
			{
				this._type =Types.NUMERIC;
				this._flags =0x80;
			}
			else if(this._value instanceof Date)
			{
				this._type =Types.DATE;
				this._flags =0x20;
			}
			else if(this._value instanceof Time)
			{
				this._type =Types.TIME;
				this._flags =0x20;
			}
			else if(this._value instanceof Timestamp)
			{
				this._type =Types.TIMESTAMP;
				this._flags =0x20;
			}
		}

		return;
	}
	
	public boolean canCompareTo(int type)
	{
		switch (type)
		{
			case Types.BIT :
			case Types.TINYINT :
			case Types.BIGINT :
			case Types.INTEGER :
			case Types.SMALLINT :
			{
				// 0xc9 covers bits 0x80, 0x40, 0x08 and 0x01; if none is set, integer and floating
				// types are reported as not comparable.
				if((this._flags & 0xc9)==0)
				{
					return false;
				}
				else return true;
			}
			case Types.FLOAT :
			case Types.REAL :
			case Types.DOUBLE :
			{
				if((this._flags & 0xc9)==0)
				{
					return false;
				}
				else return true;
			}
			case Types.NUMERIC :
			case Types.DECIMAL :
			{
				return true;
			}
			
			case Types.DATE :
			case Types.TIME :
			case Types.TIMESTAMP :
			{
				return true;
			}
			
			
		}
		return super.canCompareTo(type);
	}
	
	/**
	 * Uses BigDecimal comparison when this holds a BigDecimal or other is NUMERIC or DECIMAL.
	 * Otherwise it compares as Timestamps when either side is date or time, and falls back to the
	 * base comparison last. If other's getter throws, its string is parsed instead.
	 */
	protected int compareToValue (ConstantDataValue other) throws DataConversionException
	{
		int thisFlags =this.getFlags();
		int otherType =other.getType();
		if (((thisFlags & 0x80) !=0) ||
				otherType == Types.NUMERIC ||otherType == Types.DECIMAL)
		{
			BigDecimal val =(BigDecimal)this.getBigDecimal();
			BigDecimal otherVal =null;
			try
			{
				otherVal =(BigDecimal)other.getBigDecimal();
			}catch(DataConversionException dce){otherVal =new BigDecimal((String)other.getString());}

			return val.compareTo(otherVal);
		}
		else if (((thisFlags & 0x20) !=0) ||
				otherType == Types.DATE ||otherType == Types.TIME || otherType == Types.TIMESTAMP)
		{
			Timestamp val =(Timestamp)this.getTimestamp();

			Timestamp otherVal= null;
			try
			{
				otherVal =(Timestamp)other.getTimestamp();
			}catch(DataConversionException dce){otherVal =Timestamp.valueOf((String)other.getString());}
			// Equal instants give 0.
			if(val.before(otherVal)){return -1;}
			else if(val.after(otherVal)){return 1;}

			return 0;
		}
		else
		{
			return super.compareToValue(other);
		}
	}

	/**
	 * Any conversion exception is swallowed, so failure shows up as a null result.
	 */
	public ConstantDataValue convertTo(int newType,int newScale)
	{
		ConstantSQLValue newVal =null;

		try{newVal=convert(this,newType,newScale);}catch(Exception ex){}
		return newVal;
	}

	/**
	 * A null source, or a null of a different type, maps to the shared null of newType. A source
	 * of the same type that is already a ConstantSQLValue is returned itself. Otherwise a new
	 * value is filled through the setter for newType.
	 */
	public static ConstantSQLValue convert(ConstantDataValue orig,int newType,int newScale)
																throws DataConversionException
	{
		if(orig ==null ||(orig.isNull() && orig.getType() !=newType))
		{
			return getNullValue(newType);
			
		}
		
		else if (orig.getType() ==newType && orig instanceof ConstantSQLValue)return (ConstantSQLValue)orig;
		

		ConstantSQLValue newDv =new ConstantSQLValue();
		
		switch(newType)
		{
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			{
				newDv.setString(orig.getString());
				break;
			}
			case Types.BIT:
			{
				newDv.setBoolean(orig.getBoolean());
				break;
			}
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			{
				
				newDv.setBytes(orig.getBytes(),true);
				break;
			}
			case Types.TINYINT:
			{
				newDv.setByte(orig.getByte());
				break;
			}
			case Types.SMALLINT:
			{
				newDv.setShort(orig.getShort());
				break;
			}
			case Types.INTEGER:
			{
				newDv.setInt(orig.getInt());
				break;
			}
			case Types.BIGINT:
			{
				newDv.setLong(orig.getLong());
				break;
			}
			case Types.REAL:
			{
				newDv.setFloat(orig.getFloat());
				break;
			}
			case Types.DOUBLE:
			case Types.FLOAT:
			{
				newDv.setDouble(orig.getDouble());
				break;
			}
			case Types.NUMERIC:
			case Types.DECIMAL:
			{
				// If scaling fails, newScale is reset to 0 so the unscaled value is used; for
				// example, newScale 2 with a failing setScale stores getBigDecimal().
				if (newScale !=0)
				{
					try
					{
						newDv.setBigDecimal(orig.getBigDecimal(newScale));
					}catch(Exception ex){newScale =0;} //may be invalid scaling
				}
				if(newScale ==0)newDv.setBigDecimal(orig.getBigDecimal());
				break;
			}
			case Types.DATE:
			{
				newDv.setDate(orig.getDate());
				break;
			}
			case Types.TIME:
			{
				newDv.setTime(orig.getTime());
				break;
			}

			case Types.TIMESTAMP:
			{
				newDv.setTimestamp(orig.getTimestamp());
				break;
			}
			
			default:
			{
				// setObject retypes BigDecimal and date/time objects as it does for any other
				// caller.
				newDv.setObject(orig.getObject());
			}
		}
		
		return newDv;
	}

}
