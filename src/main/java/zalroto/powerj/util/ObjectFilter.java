package zalroto.powerj.util;

/**
* Interface for filtering object arrays.
*/
public interface ObjectFilter {

  /**
   * Returns the filtered array.
   */
  public Object[] filter(Object objArray[]);
}
