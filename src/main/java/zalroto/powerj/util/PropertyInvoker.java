package zalroto.powerj.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
* Utility interface for doing property calls without maintaining the
* array of args.
*/
public interface PropertyInvoker {

  /**
  * Reads the property value.
  */
  public Object invokeRead(Object mapper,
		Object object,
		Method method,
		Field field)
		throws IllegalAccessException,
			IllegalArgumentException,
			InvocationTargetException,
			NullPointerException;

  /**
  * Writes the property value.
  */
  public void invokeWrite(Object mapper,
		Object object,
		Object value,
		Method method,
		Field field)
		throws IllegalAccessException,
			IllegalArgumentException,
			InvocationTargetException,
			NullPointerException;
}
