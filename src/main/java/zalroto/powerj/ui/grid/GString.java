package zalroto.powerj.ui.grid;

/**
 * A cell value shown by its getString() instead of toString().
 */
class GString
{
private String string;

/**
 * The string is kept as given, null included.
 */
GString(String string)
{
	this.string = string;
}

String getString()
{
	return string;
}

}
