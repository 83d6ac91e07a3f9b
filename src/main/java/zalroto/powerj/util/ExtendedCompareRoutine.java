package zalroto.powerj.util;

/**
* A CompareRoutine that also receives the context passed to a sort or search.
*/
public interface ExtendedCompareRoutine extends CompareRoutine {
	/**
	 * Like compare(a, b), plus the ctx and ctxData given to the sort or search.
	 */
	public int compare(Object a, Object b, int ctx, Object ctxData);
}
