package zalroto.powerj.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Utility class that allows mapping of named objects, and object
* name-based searches
*/
public class NameMapper {

  /**
   * Map for holding the name-object tables.  The hashtable is indexed
   * by a String name.  The value of each hashtable entry is either
   * the named object itself or a vector of objects which share the
   * same name.
   */
  private static Hashtable _nameTable = new Hashtable();

  /**
   * Add an object in the name-object table.  This call only adds
   * the object to existing vector of objects with the specified
   * name.  To replace any existing objects with the specified
   * name, first call remove(name, null)
   * and then call add(name, theObject).
   * A null object is ignored.
   *
   * @param name that the object should be registered under.
   * If null, the result of the object's toString() is used for the name.
   * @param theObject to add to table
   */
  public static synchronized void add(String name, Object theObject) {

    // Each table value is either a single object or a Vector of objects. A Vector stored alone
    // would be taken for a list, so any Vector that is added is wrapped in another Vector.
    Object current, list;

    if (theObject == null) {

      return;
    }

    // if the name is null, then use the result
    // of the toString() method of the object.
    if (name == null) {

      name = theObject.toString();
    }

    // See if name is already used, which means one
    // or more objects already have that name.
    // The name is used as the key for the hashtable
    // which indexes into vectors of objects that
    // share the same name.
    current = _nameTable.get(name);

    // The same object under the same name is never stored twice: identity is used in the single
    // case and contains() (equals) in the vector case.
    if (current != null) {

      if (current instanceof Vector) {

	Vector vector = (Vector) current;

	// The name exists, so add another object to the
	// list of objects
	if (!vector.contains(theObject)) {

	  // Newer objects are inserted at index 0, so find() returns the most recently added object
	  // first.
	  vector.insertElementAt(theObject, 0);
	}
      } else {

	// Identity is compared here, not equals(), so an equal but distinct object turns the entry
	// into a two-element vector.
	if (!(current == theObject)) {

	  Vector vector = new Vector();

	  // Put the existing object and the new object in
	  // a new vector of objects
	  vector.addElement(theObject);
	  vector.addElement(current);

	  // Replace the single object entry with
	  // a vector of objects
	  _nameTable.put(name, vector);
	}
      }
    } else {

      // A Vector added under a new name is wrapped first. Stored bare, find() and list() would
      // return its elements instead of the vector itself.
      if (theObject instanceof Vector) {

	list = new Vector();

	// If the object being added is a vector already,
	// then the list of them must be wrapped in another Vector
	((Vector) list).addElement(theObject);

	_nameTable.put(name, list);
      } else {

	// Simple case of adding an object and no Objects with
	// that name exist already
	_nameTable.put(name, theObject);
      }
    }
  }

  /**
   * Remove an object from the name-object table.  If the object is not null,
   * then only the association of that name with the specified object is broken,
   * otherwise all objects with the specified name are removed.
   * @param name that the object is registered under.
   * @param theObject to remove, or null to remove all objects with the name
   * @exception NullPointerException if both name and theObject are null
   */
  public static synchronized void remove(String name, Object theObject) {

    Object current;

    // If (and only if) the object is given and the
    // string is null, then use the result of the
    // toString() method of the object to compute the name.
    if ((theObject != null) && (name == null)) {

      name = theObject.toString();
    }

    if (theObject != null) {

      current = _nameTable.get(name);

      // Only one element is removed from a vector entry. The key is dropped once the vector is
      // empty, so no entry ever holds an empty vector.
      if (current instanceof Vector) {

	Vector vector = (Vector) current;

	vector.removeElement(theObject);

	if (vector.size() == 0) {

	  _nameTable.remove(name);
	}
      } else {

	// For a single-object entry the name is removed only when the stored object is theObject.
	if (theObject.equals(current)) {

	  _nameTable.remove(name);
	}
      }
    } else {

      // Remove an object by its name
      current = _nameTable.remove(name);

      // With theObject null and name null, Hashtable.remove throws NullPointerException, as the
      // contract above states.
      if ((current != null) && (current instanceof Vector)) {

	// Help GC;  not really necessary
	((Vector) current).removeAllElements();
      }
    }
  }

  /**
   * Find an object in the name-object hashtable by its name.
   * @param name to search for
   * @return contents of hashtable under key, or null if none
   */
  public static synchronized Object[] find(String name) {

    // A null name or an unknown name returns null, never an empty array.
    Object objectList[] = null;
    Object current = null;

    if (name != null) {

      // Find an object in the table
      current = _nameTable.get(name);

      if (current != null) {

	if (current instanceof Vector) {

	  Vector vector = (Vector) current;

	  objectList = new Object [vector.size()];

	  vector.copyInto(objectList);
	} else {

	  // Pretty simple;
	  // create an array with one element
	  objectList = new Object [1];
	  objectList[0] = current;
	}
      }
    }

    return (objectList);
  }

  /**
   * Find an object in the name-object hashtable by its name.
   * @param name to search for
   * @param objArray Array into which the contents of the hashtable under that key will be written
   * @return number of items for key
   */
  public static synchronized int find(String name, Object[] objArray) {

    Object current = null;
    int numfound = 0;

    if (name != null) {

      // Find an object in the table
      current = _nameTable.get(name);

      if (current != null) {

	if (current instanceof Vector) {

	  Vector vector = (Vector) current;

	  // The count is the full vector size even when objArray is too short to hold every element,
	  // so a caller can compare it with the array length to detect truncation.
	  numfound = vector.size();

	  // If the item is a vector of items then copy them
	  // into the array
	  if ((objArray != null) && (objArray.length > 0)) {

	    int i;

	    for (i = 0 ; (i < numfound) && (i < objArray.length) ; i++) {

	      objArray[i] = vector.elementAt(i);
	    }

	    // Unused trailing slots are cleared, so stale entries from earlier calls do not look like
	    // results. For example, 2 matches in a 5-slot array leave slots 2 to 4 null.
	    while (i < objArray.length) {

	      objArray[i++] = null;
	    }
	  }
	} else {

	  // Pretty simple;
	  // a single element
	  numfound = 1;

	  if ((objArray != null) && (objArray.length > 0)) {

	    objArray[0] = current;

	    for (int i = 1 ; i < objArray.length ; i++) {

	      objArray[i] = null;
	    }
	  }
	}
      }
    }

    return(numfound);
  }

  /**
   * Searches the table for any objects registered by name that end with the specified key
   * @param suffix Name suffix to locate
   * @return Array of objects in the table that match key, or null if none
   */
  public static synchronized Object[] findBySuffix(String suffix) {

    Object objectList[] = null;
    // Every key is scanned, so the cost grows with the table size. An empty suffix matches every
    // name.
    Enumeration connections = _nameTable.keys();
    Object connection, currentObject;
    Vector results = new Vector();

    if (suffix != null) {

      while (connections.hasMoreElements()) {

	// Convert each name into a string
	connection = (String) connections.nextElement();

	// If the string matches,
	// then add the current entries
	// matching that string
	if (((String) connection).endsWith(suffix)) {

	  currentObject = _nameTable.get(connection);

	  // A single object
	  if (!(currentObject instanceof Vector)) {

	    results.addElement(currentObject);
	  } else {

	    Vector vector = (Vector) currentObject;

	    // This key references more than one object.
	    // Add each object in the vector that matches
	    // the key.
	    for (int i = 0 ; i < vector.size() ; i++) {

	      results.addElement(vector.elementAt(i));
	    }
	  }
	}
      }
    }

    // An empty result gives null rather than a zero-length array.
    if (results.size() > 0) {

      objectList = new Object [results.size()];

      results.copyInto(objectList);
    }

    return (objectList);
  }

  /**
   * Searches the table for any objects registered by name that begin with the specified key
   * @param prefix Name prefix to locate
   * @return Array of objects in the table that match key, or null if none
   */
  public static synchronized Object[] findByPrefix(String prefix) {

    Object objectList[] = null;
    // Every key is scanned. An empty prefix matches every name.
    Enumeration connections = _nameTable.keys();
    Object connection, currentObject;

    Vector results = new Vector();

    if (prefix != null) {

      while (connections.hasMoreElements()) {

	// Convert each name into a string
	connection = (String) connections.nextElement();

	// If the string matches,
	// then add the current entries
	// matching that string
	if (((String) connection).startsWith(prefix)) {

	  currentObject = _nameTable.get(connection);

	  // A single object
	  if (!(currentObject instanceof Vector)) {

	    results.addElement(currentObject);
	  } else {

	    Vector vector = (Vector) currentObject;

	    // This key references more than one object.
	    // Add each object in the vector that matches
	    // the key.
	    for (int i = 0 ; i < vector.size() ; i++) {

	      results.addElement(vector.elementAt(i));
	    }
	  }
	}
      }
    }

    if (results.size() > 0) {

      objectList = new Object [results.size()];

      results.copyInto(objectList);
    }

    return (objectList);
  }

  /**
   * Lists name and object pairs from the hashtable.
   * Each entry in the name hashtable is separated into individuals and output to the IDs and list vectors.
   * Nothing is done if either vector is null.
   * @param IDs output vector receiving the names
   * @param list output vector receiving the objects
   */
  public static synchronized void list(Vector IDs, Vector list) {

    // Both vectors are cleared before they are filled, and they stay parallel. A name that holds
    // several objects repeats once per object in IDs.
    if ((IDs == null) || (list == null)) {
      return;
    }

    Enumeration connections;
    Object connection;
    Object currentObject;

    IDs.removeAllElements();
    list.removeAllElements();

    connections = _nameTable.keys();

    // Iterate through all the strings in the name table
    while (connections.hasMoreElements()) {

      connection = connections.nextElement();
      currentObject = _nameTable.get(connection);

      // A single object
      if (!(currentObject instanceof Vector)) {

	IDs.addElement(connection);
	list.addElement(currentObject);
      } else {

	Vector vector = (Vector) currentObject;

	for (int i = 0 ; i < vector.size() ; i++) {

	  IDs.addElement(connection);
	  list.addElement(vector.elementAt(i));
	}
      }
    }
  }
}
