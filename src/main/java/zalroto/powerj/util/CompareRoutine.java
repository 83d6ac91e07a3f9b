package zalroto.powerj.util;

/**
* A comparison of two objects, for sorting and searching.
*/
public interface CompareRoutine {
	/**
	* @return a negative, zero or positive value as a is less than, equal to or greater than b.
	*/
	public int compare(Object a, Object b);
}
