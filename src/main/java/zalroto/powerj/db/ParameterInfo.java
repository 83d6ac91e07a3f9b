package zalroto.powerj.db;

/**
 * The state of one statement parameter: the value set for it (in) and, for a registered out
 * parameter, its type and the value fetched after execution.
 */
public class ParameterInfo
{
	public boolean				isInValue;
	public ConstantDataValue	inValue;
	public int					inType;

	/**
	 * outType and outScale apply only while isOutValue is set; an in-only parameter leaves them
	 * unused.
	 */
	public boolean				isOutValue;
	public int					outType;
	public int					outScale;
	/** the out value has been fetched since the statement ran */
	public boolean				outFetched;
	public boolean				outWasNull;
	public ConstantDataValue	outValue;

	public ParameterInfo()
	{
	}
}
