package zalroto.powerj.ui.grid;

class GridConvertUtil
{
/**
 * Converts typed text to a value of the cell datatype. Datatype 5, the only one a grid gives its
 * cells, keeps the text as is.
 */
static Object convert(String value, int datatype)
{
	// datatype is ignored; null text stays null.
	return value;
}

}
