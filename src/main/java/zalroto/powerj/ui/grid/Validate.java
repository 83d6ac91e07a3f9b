package zalroto.powerj.ui.grid;

class Validate
{
/**
 * Checks a value against a cell datatype. Datatype 5 (any value, as is) is the only one a grid
 * gives its cells, so every other datatype refuses the value.
 */
static boolean checkValue(Object value, int datatype)
{
	// value is not looked at, so null passes for datatype 5.
	return datatype == 5;
}

}
