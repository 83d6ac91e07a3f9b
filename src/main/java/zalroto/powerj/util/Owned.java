package zalroto.powerj.util;

/**
* Interface for Objects that may have owners.
*/
public interface Owned {

  /**
   * Returns the owner, or null if none is set.
   */
  public Object getOwner();

  public void setOwner(Object owner);
}
