/*
 * Maps property names and aliases of one class to PropertyMapper objects, and uses them to read
 * and write those properties on objects, converting values to and from primitives and strings. The
 * hashtable holds one entry per name or alias, and an alias shares the mapper of its real name. A
 * mapper is created the first time its name is used. Changing the class, invoker or bean info only
 * marks the table stale; the next read or write rebuilds every mapper against the current
 * settings. Each typed accessor has a throwing form and a NoThrow form that swallows every
 * exception and returns 0 or null.
 */
package zalroto.powerj.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ClassMapper extends LoggableBase
{
    protected transient Class _class = null;
    protected transient BeanInfo _info = null;
    protected PropertyInvoker _invoker = null;
    /**
     * Set by each of the three setters and cleared only by remapProperties, so the first read or
     * write after any setter rebuilds the mappers.
     */
    protected transient boolean _remapProperties = true;
    /**
     * Keys are property names or aliases; several keys may point at one PropertyMapper, so entries
     * are not one per property.
     */
    protected transient Hashtable _mappings = null;
    
    public ClassMapper()
    {
        this(null, null, null);
    }
    
    public ClassMapper(Class classz)
    {
        this(classz, null, null);
    }
    
    public ClassMapper(Class classz, PropertyInvoker invoker)
    {
        this(classz, invoker, null);
    }

    /**
     * The setters only store fields and raise the remap flag, so no mappers exist yet and none
     * need rebuilding here.
     */
    public ClassMapper(Class classz, PropertyInvoker invoker, BeanInfo info)
    {
        _mappings = new Hashtable();
        setMappedClass(classz);
        setBeanInfo(info);
        setInvoker(invoker);
    }

    /**
     * With useBeans set, bean info comes from java.beans introspection of the class; any exception
     * there is swallowed and leaves the bean info null.
     */
    public ClassMapper(Class classz, PropertyInvoker invoker, boolean useBeans)
    {
        this(classz, invoker, null);
        if (useBeans)
        {
            BeanInfo info = null;
            try
            {
                info = Introspector.getBeanInfo(classz);
            }
            catch (Exception ex)
            {   //introspection failures leave the mapper without bean info
            }
            if (info != null)
                setBeanInfo(info);
        }
    }
    
    /**
     * The real name is registered first, so the alias maps to the same mapper object; an existing
     * entry under aliasName is replaced.
     */
    public PropertyMapper addAlias(String propName, String aliasName)
    {
        PropertyMapper pm = addProperty(propName);
        _mappings.put(aliasName, pm);
        return pm;
    }
    
    /**
     * Removes only this key; other aliases that share the same mapper stay in the table.
     */
    public void removeProperty(String propName)
    {
        Object o = _mappings.get(propName);
        if (o != null)
            _mappings.remove(propName);
    }
    
    public void removeAllProperties()
    {
        _mappings.clear();
    }

    /**
     * Rebuilds every entry so mappers reflect the current class, invoker and bean info. For
     * example, {"name" -> A, "n" -> A}, where A's real name is "name", becomes "name" -> B and "n"
     * -> B. The first key walked creates B, and the second finds it through addProperty.
     */
    protected void remapProperties()
    {
        // h is a copy, so the clear below leaves the walked table intact.
        Hashtable h = (Hashtable)_mappings.clone();
        Enumeration e = h.keys();
        _mappings.clear();
        while (e.hasMoreElements())
        {
            String s = (String)e.nextElement();
            PropertyMapper pm = (PropertyMapper)h.get(s);
            if (pm != null)
            {
                // The real name comes from the old mapper, so an alias key still rebuilds the
                // property it stood for.
                String realName = pm.getPropertyName();
                addProperty(realName);
                // Only keys that differ from the real name are re-registered as aliases; the
                // real-name key was restored by the line above.
                if (!s.equals(realName))
                    addAlias(realName, s);
            }
        }
        // Cleared only after the rebuild, so an exception from a PropertyMapper constructor leaves
        // the flag set and the next call retries.
        _remapProperties = false;
    }

    /**
     * Returns the existing mapper for the name or alias. Otherwise it creates one with the current
     * settings, without checking the remap flag first.
     */
    public PropertyMapper addProperty(String propName)
    {
        PropertyMapper pm = (PropertyMapper)_mappings.get(propName);
        if (pm == null)
        {
            // The mapper receives this ClassMapper as well as the class, invoker and bean info in
            // force at this moment.
            pm = new PropertyMapper(_class, propName, _invoker, _info, this);
            _mappings.put(propName, pm);
        }
        return pm;
    }

    public PropertyMapper findProperty(String name)
    {
        return (PropertyMapper)_mappings.get(name);
    }

    public Object readPropertyAsObject(Object obj, String propName)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        // A null or empty name is rejected with NullPointerException before the table is touched.
        if (propName == null || propName.length() == 0)
            throw new NullPointerException("undefined property");
        // The rebuild runs lazily here rather than in the setters, so several setter calls cost
        // one rebuild.
        if (_remapProperties)
            remapProperties();
        // An unknown name is registered on the fly, so reading any name leaves a mapper for it in
        // the table.
        PropertyMapper pm = addProperty(propName);
        return pm.read(obj);
    }

    /**
     * A null result can mean either a failure or a property whose value is null.
     */
    public Object readPropertyAsObjectNoThrow(Object obj, String propName)
    {
        try
        { return readPropertyAsObject(obj, propName); } catch (Exception e) { return null; }
    }
    
    public void writePropertyAsObject(Object obj, String propName, Object objValue)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        if (propName == null || propName.length() == 0)
            throw new NullPointerException("undefined property");
        if (_remapProperties)
            remapProperties();
        PropertyMapper pm = addProperty(propName);
        pm.write(obj, objValue);
    }

    public void writePropertyAsObjectNoThrow(Object obj, String propName, Object objValue)
    {
        try { writePropertyAsObject(obj, propName, objValue); } catch (Exception e) { /* empty */ }
    }

    /* Int accessors */
    public int readPropertyAsInt(Object obj, String propName)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        Object o = readPropertyAsObject(obj, propName);
        // Only Number values are accepted; a null value or a non-numeric value such as a String
        // throws IllegalArgumentException.
        if (o != null && o instanceof Number)
            return ((Number)o).intValue();
        else
            throw new IllegalArgumentException("not a number");
    }

    /**
     * A failure returns 0, which cannot be told apart from a real value of 0.
     */
    public int readPropertyAsIntNoThrow(Object obj, String propName)
    {
        try
        { return readPropertyAsInt(obj, propName); } catch (Exception e) { return 0; }
    }

    public void writePropertyAsInt(Object obj, String propName, int value)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        // The int is boxed as an Integer before it reaches the PropertyMapper.
        writePropertyAsObject(obj, propName, new Integer(value));
    }

    public void writePropertyAsIntNoThrow(Object obj, String propName, int value)
    {
        try
        { writePropertyAsInt(obj, propName, value); } catch (Exception e) { /* empty */ }
    }

    /* Byte accessors */
    public byte readPropertyAsByte(Object obj, String propName)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        Object o = readPropertyAsObject(obj, propName);
        // byteValue narrows without a range check; a Long of 300 comes back as 44 (300 - 256).
        if (o != null && o instanceof Number)
            return ((Number)o).byteValue();
        else
            throw new IllegalArgumentException("not a number");
    }

    /**
     * Returns 0 on any exception, including a missing or non-numeric value.
     */
    public byte readPropertyAsByteNoThrow(Object obj, String propName)
    {
        try
        { return readPropertyAsByte(obj, propName); } catch (Exception e) { return 0; }
    }

    public void writePropertyAsByte(Object obj, String propName, byte value)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        writePropertyAsObject(obj, propName, new Byte(value));
    }

    public void writePropertyAsByteNoThrow(Object obj, String propName, byte value)
    {
        try
        { writePropertyAsByte(obj, propName, value); } catch (Exception e) { /* empty */ }
    }

    /* Short accessors */
    public short readPropertyAsShort(Object obj, String propName)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        Object o = readPropertyAsObject(obj, propName);
        // shortValue narrows without a range check; 70000 comes back as 4464 (70000 - 65536).
        if (o != null && o instanceof Number)
            return ((Number)o).shortValue();
        else
            throw new IllegalArgumentException("not a number");
    }

    public short readPropertyAsShortNoThrow(Object obj, String propName)
    {
        try
        { return readPropertyAsShort(obj, propName); } catch (Exception e) { return 0; }
    }

    public void writePropertyAsShort(Object obj, String propName, short value)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        writePropertyAsObject(obj, propName, new Short(value));
    }

    public void writePropertyAsShortNoThrow(Object obj, String propName, short value)
    {
        try
        { writePropertyAsShort(obj, propName, value); } catch (Exception e) { /* empty */ }
    }

    /* Long accessors */
    public long readPropertyAsLong(Object obj, String propName)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        // A Double is truncated toward zero by longValue; 2.9 reads as 2.
        Object o = readPropertyAsObject(obj, propName);
        if (o != null && o instanceof Number)
            return ((Number)o).longValue();
        else
            throw new IllegalArgumentException("not a number");
    }

    public long readPropertyAsLongNoThrow(Object obj, String propName)
    {
        try
        { return readPropertyAsLong(obj, propName); } catch (Exception e) { return 0; }
    }

    public void writePropertyAsLong(Object obj, String propName, long value)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        writePropertyAsObject(obj, propName, new Long(value));
    }

    public void writePropertyAsLongNoThrow(Object obj, String propName, long value)
    {
        try
        { writePropertyAsLong(obj, propName, value); } catch (Exception e) { /* empty */ }
    }

    /* Float accessors */
    public float readPropertyAsFloat(Object obj, String propName)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        // A Double outside float range becomes infinity through floatValue rather than failing.
        Object o = readPropertyAsObject(obj, propName);
        if (o != null && o instanceof Number)
            return ((Number)o).floatValue();
        else
            throw new IllegalArgumentException("not a number");
    }

    public float readPropertyAsFloatNoThrow(Object obj, String propName)
    {
        try
        { return readPropertyAsFloat(obj, propName); } catch (Exception e) { return 0; }
    }

    public void writePropertyAsFloat(Object obj, String propName, float value)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        writePropertyAsObject(obj, propName, new Float(value));
    }

    public void writePropertyAsFloatNoThrow(Object obj, String propName, float value)
    {
        try
        { writePropertyAsFloat(obj, propName, value); } catch (Exception e) { /* empty */ }
    }

    /* Double accessors */
    public double readPropertyAsDouble(Object obj, String propName)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        // Integer, Long or any other Number widens to double here; only non-numbers fail.
        Object o = readPropertyAsObject(obj, propName);
        if (o != null && o instanceof Number)
            return ((Number)o).doubleValue();
        else
            throw new IllegalArgumentException("not a number");
    }

    public double readPropertyAsDoubleNoThrow(Object obj, String propName)
    {
        try
        { return readPropertyAsDouble(obj, propName); } catch (Exception e) { return 0; }
    }

    public void writePropertyAsDouble(Object obj, String propName, double value)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        writePropertyAsObject(obj, propName, new Double(value));
    }

    public void writePropertyAsDoubleNoThrow(Object obj, String propName, double value)
    {
        try
        { writePropertyAsDouble(obj, propName, value); } catch (Exception e) { /* empty */ }
    }

    /* String accessors */
    public String readPropertyAsString(Object obj, String propName)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        Object o = readPropertyAsObject(obj, propName);
        // No conversion is done: an Integer property throws here instead of being turned into
        // text.
        if (o != null && o instanceof String)
            return (String)o;
        else
            throw new IllegalArgumentException("not a string");
    }

    /**
     * Returns null on any failure, the same value as a property that holds null.
     */
    public String readPropertyAsStringNoThrow(Object obj, String propName)
    {
        try
        { return readPropertyAsString(obj, propName); } catch (Exception e) { return null; }
    }

    public void writePropertyAsString(Object obj, String propName, String value)
        throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException,
                java.lang.NullPointerException
    {
        // The string is passed on as is, so a null value is written through as null.
        writePropertyAsObject(obj, propName, value);
    }

    public void writePropertyAsStringNoThrow(Object obj, String propName, String value)
    {
        try
        { writePropertyAsString(obj, propName, value); } catch (Exception e) { /* empty */ }
    }


    public Class getMappedClass()
    {
        return _class;
    }

    /**
     * Mappers already built keep the old class until the next read or write rebuilds them.
     */
    public void setMappedClass(Class classz)
    {
        _class = classz;
        _remapProperties = true;
    }

    public BeanInfo getBeanInfo()
    {
        return _info;
    }

    /**
     * Marks the table stale, as setMappedClass does, so the new bean info reaches every mapper at
     * the next access.
     */
    public void setBeanInfo(BeanInfo info)
    {
        _info = info;
        _remapProperties = true;
    }
    
    public PropertyInvoker getInvoker()
    {
        return _invoker;
    }
    
    /**
     * Also marks the table stale; mappers built earlier hold the previous invoker until the
     * rebuild.
     */
    public void setInvoker(PropertyInvoker invoker)
    {
        _invoker = invoker;
        _remapProperties = true;
    }
}
