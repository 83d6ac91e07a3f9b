package zalroto.powerj.db;

import java.io.Serializable;

/**
 * One key of a sort: the column and how it is compared.
 */
public class SortInfo implements Cloneable, Serializable
{
	/** column number, relative to 1 (0 when the name was not found) */
	public int		columnNumber;
	/** 0 ascending, 1 descending */
	public int		sortType;
	/** compare the values as strings */
	public boolean	sortAsStrings;
	/** when comparing as strings, ignore case */
	public boolean	ignoreCase;
	/** when comparing as strings, trim spaces first */
	public boolean	trimSpaces;

	public SortInfo()
	{
	}

	/**
	 * A shallow copy is complete, since every field is a primitive.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// cannot happen: this class is Cloneable
			throw new InternalError(e.toString());
		}
	}
}
