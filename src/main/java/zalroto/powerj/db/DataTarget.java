package zalroto.powerj.db;

/**
 * An object bound to a DataSource, such as a control or a formatter.
 */
public interface DataTarget extends DataTargetListener
{
	/**
	 * @return the object shown to the user (a Component is enabled and disabled by the helpers)
	 */
	public Object getTargetObject();

	/**
	 * Drops whatever the target holds from its data source.
	 */
	public void resetContents();

	/**
	 * Binds the target to the source whose rows it shows.
	 */
	public void setDataSource(DataSource source);
}
