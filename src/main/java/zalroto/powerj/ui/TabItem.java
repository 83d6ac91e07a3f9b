package zalroto.powerj.ui;

/**
 * One tab of a TabControl: its text and the place TabWindow gives it in the tab strip.
 */
class TabItem implements java.io.Serializable
{
	/**
	 * Kept at 1 so tabs serialized earlier still read back while the fields stay as they are.
	 */
	static final long serialVersionUID = 1L;

	String text;

	/** Position and width of the tab, and the x of its text, in TabWindow coordinates */
	int x, y, width, textX;

	/** Width the text needs, before the spare room of its row is shared out */
	int baseWidth;

	/** Row of the tab, 0 being the row next to the page */
	int row;

	/**
	 * Only the text is set; the place fields stay 0 until TabWindow lays the tab out.
	 */
	TabItem(String text)
	{
		this.text = text;
	}
}
