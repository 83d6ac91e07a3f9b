package zalroto.powerj.util;

import java.beans.BeanInfo;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
* Used to map property names to getters/setters
*/
public class PropertyMapper {

  /**
  * Can be used to access property directly
  */
  protected transient Field _field = null;

  /**
  * The bean method which sets the property
  */
  protected transient Method _writeMethod = null;

  /**
  * The bean method which gets the property
  */
  protected transient Method _readMethod = null;

  /**
  * Optional logging.
  */
  protected Loggable _log = null;

  /**
  * Used for errors.
  */
  protected String _property = null;

  /**
  * For external property calls.
  */
  protected PropertyInvoker _invoker = null;

  /**
  * Constructor without logging.
  * @param type class for reflection
  * @param name of the property to get/set
  * @param invoker optional property code adapter for external access
  * @param bean info for the bean, may be null
  */
  public PropertyMapper(Class type, String name, PropertyInvoker invoker,
									BeanInfo bean) {
    this(type, name, invoker, bean, null /*log*/);
  }

  /**
  * Constructor.
  * @param type class for reflection
  * @param name of the property to get/set
  * @param invoker optional property code adapter for external access
  * @param bean info for the bean, may be null
  * @param log optional logging
  */
  public PropertyMapper(Class type, String name, PropertyInvoker invoker,
									BeanInfo bean,
									Loggable log) {

    // The lookup order is bean descriptors, then public methods, then public fields, then declared
    // members climbing the superclass chain. An earlier match always wins, because later stages
    // only fill fields that are still null.
    Class clazz = type;
    PropertyDescriptor properties[] = null;
    MethodDescriptor methods[] = null;
    Method foundMethods[] = null;
    Field foundFields[] = null;

    _property = name;
    _log = log;
    _invoker = invoker;
    _readMethod = null;
    _writeMethod = null;
    _field = null;

    // Bean introspection
    try {
      // The bean lookup always runs, even after a match, because a descriptor may supply only one
      // of the read and write methods.
      if (bean != null) {
	properties = bean.getPropertyDescriptors();
	for (int i=0; i<properties.length; i++) {
	  // simplest case: standard bean property
	  if (matchesProperty(name, properties[i].getName(),
					properties[i].getDisplayName(),
					null /*prefix*/)) {
	    _readMethod = properties[i].getReadMethod();
	    _writeMethod = properties[i].getWriteMethod();
	    break;
	  }
	}
	// try the method list for get/set
	methods = bean.getMethodDescriptors();
	if (_readMethod == null) {
	  for (int i=0; i<methods.length; i++) {
	    if (matchesProperty(name, methods[i].getName(),
					methods[i].getDisplayName(),
					"get" /*prefix*/)) {
	      _readMethod = methods[i].getMethod();
	      break;
	    }
	  }
	}
	if (_writeMethod == null) {
	  for (int i=0; i<methods.length; i++) {
	    if (matchesProperty(name, methods[i].getName(),
					methods[i].getDisplayName(),
					"set" /*prefix*/)) {
	      _writeMethod = methods[i].getMethod();
	      break;
	    }
	  }
	}
      }
    } catch (Exception e) {}

    // Public class introspection if still missing something
    if (!allMapped()) {
      // Every stage swallows its exceptions, so a failed lookup leaves a member null instead of
      // aborting construction.
      try {
	foundMethods = clazz.getMethods();
	if (_readMethod == null) {
	  for (int i=0; i<foundMethods.length; i++) {
	    // The first method whose name matches after the prefix is stripped is taken, so for
	    // overloaded getters or setters the one chosen depends on reflection order.
	    if (matchesProperty(name, foundMethods[i].getName(),
			null /*displayname*/, "get" /*prefix*/)) {
	      _readMethod = foundMethods[i];
	      break;
	    }
	  }
	}
	if (_writeMethod == null) {
	  for (int i=0; i<foundMethods.length; i++) {
	    if (matchesProperty(name, foundMethods[i].getName(),
			null /*displayname*/, "set" /*prefix*/)) {
	      _writeMethod = foundMethods[i];
	      break;
	    }
	  }
	}
      } catch (Exception e) {}
    }

    // Public fields introspection if still missing something
    if (!allMapped()) {
      try {
	foundFields = clazz.getFields();
	for (int i=0; i<foundFields.length; i++) {
	  if (matchesProperty(name, foundFields[i].getName(),
			null /*displayname*/, null /*prefix*/)) {
	    _field = foundFields[i];
	    break;
	  }
	}
      } catch (Exception e) {}
    }

    // Class introspection up the tree if still missing something
    while (!allMapped() && clazz != null) {
      // The loop stops when allMapped() holds or when the chain passes Object. Declared members
      // here may be non-public; no setAccessible call is made.
      try {
	foundMethods = clazz.getDeclaredMethods();
	foundFields = clazz.getDeclaredFields();
	if (_readMethod == null) {
	  for (int i=0; i<foundMethods.length; i++) {
	    if (matchesProperty(name, foundMethods[i].getName(),
			null /*displayname*/, "get" /*prefix*/)) {
	      _readMethod = foundMethods[i];
	      break;
	    }
	  }
	}
	if (_writeMethod == null) {
	  for (int i=0; i<foundMethods.length; i++) {
	    if (matchesProperty(name, foundMethods[i].getName(),
			null /*displayname*/, "set" /*prefix*/)) {
	      _writeMethod = foundMethods[i];
	      break;
	    }
	  }
	}
	if (_field == null) {
	  for (int i=0; i<foundFields.length; i++) {
	    if (matchesProperty(name, foundFields[i].getName(),
			null /*displayname*/, null /*prefix*/)) {
	      _field = foundFields[i];
	      break;
	    }
	  }
	}
      } catch (Exception e) {}

      // get the next class
      clazz = clazz.getSuperclass();
    }
  }

  /**
  * Read the property from the specified object.
  * @param object on which to retrieve the property
  * @exception IllegalAccessException
  * @exception IllegalArgumentException
  * @exception InvocationTargetException
  * @exception NullPointerException
  * @return property value extracted from the object
  */
  public Object read(Object object) throws IllegalAccessException,
			IllegalArgumentException,
			InvocationTargetException,
			NullPointerException {

    Object retval = null;
    Object args[] = null;

    // The order of precedence is the external invoker, then an object that is itself a
    // PropertyInvoker, then the read method, then the field. A method beats a field whenever both
    // were found.
    if (_invoker != null) {
      retval = _invoker.invokeRead(this, object, _readMethod, _field);
    } else if (object instanceof PropertyInvoker) {
      retval = ((PropertyInvoker)object).invokeRead(this, object, _readMethod, _field);
    } else if (_readMethod != null) {
      args = new Object[0];
      retval = _readMethod.invoke(object, args);
    } else if (_field != null) {
      retval = _field.get(object);
    } else {
      throw new IllegalAccessException("no such property " + _property);
    }
    return retval;
  }

  /**
  * Write the property to the specified object.
  * @param object on which to set the property
  * @param value to set
  * @exception IllegalAccessException
  * @exception IllegalArgumentException
  * @exception InvocationTargetException
  * @exception NullPointerException
  */
  public void write(Object object, Object value) throws IllegalAccessException,
			IllegalArgumentException,
			InvocationTargetException,
			NullPointerException {
    // The argument array always has exactly one slot, holding the value passed to the setter.
    Object args[] = new Object[1];
    if (_invoker != null) {
      _invoker.invokeWrite(this, object, value, _writeMethod, _field);
    } else if (object instanceof PropertyInvoker) {
      ((PropertyInvoker)object).invokeWrite(this, object, value, _writeMethod, _field);
    } else if (_writeMethod != null) {
      args[0] = value;
      _writeMethod.invoke(object, args);
    } else if (_field != null) {
      _field.set(object, value);
    } else {
      throw new IllegalAccessException("no such property " + _property);
    }
  }

  /**
  * Utility to compare with display name and short display name.
  * @param name same case as passed originally
  * @param propName without get/set to compare (can be null)
  * @param displayName without get/set to compare (can be null)
  * @param prefix to strip off comparison names
  * @return true if method or field name matches
  */
  protected boolean matchesProperty(String name,
					String propName,
					String displayName,
								String prefix) {

    // Null is same as empty string
    if (propName == null) {
      propName = "";
    }
    if (displayName == null) {
      displayName = "";
    }

    // Strip method getXXX/setXXX
    if (prefix != null) {

      // Names without the prefix never match. For example, with prefix "get", "getWidth" becomes
      // "Width"; a boolean getter's "is" stands in for "get", so "isWidth" also becomes "Width".
      if (prefix.equals("get") && propName.startsWith("is")) {
	prefix = "is";
      }
      if (!propName.startsWith(prefix)) {
	return false;
      }

      propName = propName.substring(prefix.length());

      // Reflection returns long name and short name
      // and most of the time these will be the same.
      if (!displayName.startsWith(prefix)) {
	// A display name missing the prefix is blanked, so it cannot match by accident.
	displayName = "";
      } else {
	displayName = displayName.substring(prefix.length());
      }
    }

    // If match for short or long then done
    if (name.equalsIgnoreCase(propName) ||
				name.equalsIgnoreCase(displayName)) {
      return true;
    }

    // Outahere.
    return false;
  }

  /**
  * Enough fields and methods mapped?
  * @return true if have needed access mechanism got the property
  */
  protected boolean allMapped() {
    // Reaching this state means either both accessors were found or a field was found. A lone
    // getter or a lone setter keeps the search going.
    if ((_readMethod != null && _writeMethod != null) || _field != null) {
      return true;
    }
    return false;
  }

  /**
  * Debugging.
  * @return string that can be used in log messages
  */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("read=");
    if (_readMethod != null) {
      buf.append("'");
      buf.append(_readMethod.getName());
      buf.append("'");
    } else {
      buf.append("null ");
    }
    buf.append(" write=");
    if (_writeMethod != null) {
      buf.append("'");
      buf.append(_writeMethod.getName());
      buf.append("'");
    } else {
      buf.append("null ");
    }
    buf.append(" field=");
    if (_field != null) {
      buf.append("'");
      buf.append(_field.getName());
      buf.append("'");
    } else {
      buf.append("null ");
    }
    return buf.toString();
  }

  /**
  * Get mapping status.
  * @return true if get/set or field mapped
  */
  public boolean isMapped() {
    if (_field != null || _readMethod != null || _writeMethod != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
  * Get the name of the mapped property.
  * @return property name
  */
  public String getPropertyName() {
    return _property;
  }
}
