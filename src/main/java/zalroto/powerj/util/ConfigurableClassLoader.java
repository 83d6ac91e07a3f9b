package zalroto.powerj.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The ConfigurableClassLoader is a class for loading classes from
 * custom configurable user-defined locations. The search path can
 * include any mix of archive files and directories. It loads any
 * classes that are found on the classpath, whether in a JAR/Zip or
 * discrete classfile format.
 */
public class ConfigurableClassLoader extends ClassLoader
{
    protected boolean _useCache = true;
    protected boolean _searchSystemFirst = false;
    protected Hashtable _cache = new Hashtable();
    protected String _name = null;
    protected boolean _traceToLog = false;
    protected Vector _userList = new Vector();
    protected Vector _systemPackages = new Vector();
    protected boolean _exactMatch = true;
    /**
     * Public constructor. Create a ConfigurableClassLoader with null
     * user classpath.
     */
    public ConfigurableClassLoader()
    {
        this(null);
    }

    /**
     * Public constructor. Create a ConfigurableClassLoader with the
     * specified user classpath.
     */
    public ConfigurableClassLoader(String classpath)
    {
        super();
        // The default name is Object.toString of this loader, taken before any name is set.
        setName(super.toString());
        // The list is joined with the platform path separator because setSystemPackages splits on
        // it.
        setSystemPackages("java." + File.pathSeparator + "sun.");
        setUserClasspath(classpath);
    }

    /**
     * Cleanup routine for ConfigurableClassLoader. Specify null as the
     * user classpath for the classpath.
     */
    protected void finalize()
            throws Throwable
    {   //get rid of the user classpath parts
        setSystemPackages(null);
        setUserClasspath(null);
        super.finalize();
    }

    /**
     * Load a class, searching the cache, the system classes and the user
     * classpath in the configured order.
     */
    public synchronized Class loadClass(String name, boolean resolve)
            throws ClassNotFoundException
    {
        Class theClass = null;
        // With the cache on, this loader's own cache table is consulted first; a class this loader
        // already defined is found again by findUserClass.
        if (_useCache)
            theClass = loadClassFromCache(name);
        if (theClass == null)
        {   //read through cache and system and user stack...
            if (_searchSystemFirst || isSystemPackage(name))
            {   //a missing system class is not fatal; the user classpath is searched next
                // A missing system class is tolerated so a user-path copy can still be found.
                try { theClass = findSystemClass(name); } catch (Exception ex) { /* empty */ }
            }
            if (theClass == null)
            {
                // Reached on system-first or a system package only when the system lookup failed;
                // otherwise this is the first lookup.
                theClass = findUserClass(name);
                if (theClass == null && !_searchSystemFirst)
                {   //fall back to the system classes
                    try { theClass = findSystemClass(name); } catch (Exception ex) { /* empty */ }
                    if (theClass != null)
                        resolve = false; // it's defined - why resolve?
                }
            }
            else
                resolve = false;
            if (theClass == null)
                throw new ClassNotFoundException(name);
            else if (_useCache && _cache != null)
                _cache.put(name, theClass);
        }

        if (resolve)
            resolveClass(theClass);

        return theClass;
    }

    /**
     * Check whether a class name belongs to a system package.
     * <p>
     * The default is java. and sun. packages are considered system
     * packages.
     * <p>
     * @param name The class name to check.
     * @see setSystemPackages
     * @see getSystemPackages
     */
    public boolean isSystemPackage(String name)
    {
        if (_systemPackages != null)
        {
            int len = _systemPackages.size();
            for (int i=0; i < len; i++)
            {   //check for it...
                String systemName = (String)(_systemPackages.elementAt(i));
                // A plain prefix match: "java." matches "java.lang.String" but also any class in a
                // package such as "java.foo".
                if (name.startsWith(systemName))
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Search through the class cache for the named class and return it (if found).
     * Return null if it is not in the cache.
     */
    protected Class loadClassFromCache(String name)
    {
        Class theClass = null;
        // _cache is created at construction and flushCache recreates it, so the fallback applies
        // only if a subclass sets it to null.
        if (_cache != null)
            theClass = (Class)(_cache.get(name));
        else
            theClass = findLoadedClass(name);
        return theClass;
    }

    /**
     * Scan through classpath to see if class is defined. Return null
     * if it is not found. Return the defined class if it is found.
     */
    protected Class findUserClass(String name)
    {
        Class theClass = findLoadedClass(name);
        int len = _userList.size();
        byte[] data = null;
        // The first part that yields bytes and defines successfully wins; later parts are not
        // read.
        for (int i=0; (theClass == null) && (i < len); i++)
        {
            ClasspathPart part = (ClasspathPart)(_userList.elementAt(i));
            if ((data = part.loadClassData(name)) != null)
            {
                try
                {
                    // With exact match off, a null name lets defineClass take the name from the
                    // class data, so a file may hold a class other than the one requested.
                    theClass = defineClass((_exactMatch ? name : null), data, 0, data.length);
                }
                catch (Throwable e)
                {   //not definable from this part; try the next one
                }
            }
        }
        return theClass;
    }
    
    /**
     * Find a resource on the user classpath; its URL serves the data that
     * ClasspathPart.loadResourceData read.
     */
    protected URL findResource(String name)
    {
        for (int i=0; i < _userList.size(); i++)
        {
            final byte[] data = ((ClasspathPart)(_userList.elementAt(i))).loadResourceData(name);
            if (data != null)
            {
                try
                {
                    return new URL(null, "classpath:" + name, new URLStreamHandler()
                    {
                        protected URLConnection openConnection(URL u)
                        {
                            return new URLConnection(u)
                            {
                                public void connect() { }
                                public InputStream getInputStream() { return new ByteArrayInputStream(data); }
                            };
                        }
                    });
                }
                catch (MalformedURLException e)
                {   //not expected for this scheme
                }
            }
        }
        return null;
    }

    /**
     * Return the state of the class cache.
     */
    public synchronized boolean isCacheEnabled()
    {
        return _useCache ;
    }

    /**
     * Set the state of the class cache. Changing it flushes the cache.
     */
    public synchronized void setCacheEnabled(boolean state)
    {
        // Only a real change of state flushes; setting the same value keeps cached classes.
        if (state != _useCache)
        {
            _useCache = state;
            flushCache();
        }
    }

    /**
     * Get the state of system classes searching.
     * By default, the system classes are not searched first.
     */
    public synchronized boolean isSystemSearchedFirst()
    {
        return _searchSystemFirst;
    }

    /**
     * Set the state of system classes searching.
     * By default, the system classes are not searched first.
     */
    public synchronized void setSystemSearchedFirst(boolean state)
    {
        _searchSystemFirst = state;
    }

    /**
     * Get whether the requested class name is passed on when defining a
     * class from the user classpath. When off, the class is defined under
     * the name found in its class data. On by default.
     */
    public boolean getExactMatch()
    {
        return _exactMatch;
    }

    /**
     * Set whether the requested class name is passed on when defining a
     * class from the user classpath. When off, the class is defined under
     * the name found in its class data. On by default.
     */
    public void setExactMatch(boolean bExactMatch)
    {
        _exactMatch = bExactMatch;
    }

    
    /**
     * Delete the entire loaded class cache.
     */
    public synchronized void flushCache()
    {
        if (_cache == null)
            _cache = new Hashtable();
        else
            _cache.clear();
    }

    /**
     * Get the system class package names.
     * These are the packages that are considered part of the system and bypass user
     * classpath loading as they are loaded from the default class loader.
     * The string is a concatenation of prefixes separated by the standard path
     * separator. Each prefix is a package name followed by a dot (.).
     * <p>
     * The default prefixes are "java." and "sun.".
     * @see setSystemPackages
     */
    public synchronized String getSystemPackages()
    {
        StringBuffer sb = new StringBuffer(100);
        int len = _systemPackages.size();
        if (len > 0)
        {
            int i = 0;
            for (; i < len-1; i++)
            {
                sb.append((String)(_systemPackages.elementAt(i)));
                sb.append(File.pathSeparatorChar);
            }
            sb.append((String)(_systemPackages.elementAt(i)));
        }
        return sb.toString();
    }

    /**
     * Add '.' as ending to the package name.
     */
    protected String normalizePackage(String name)
    {
        // The trailing dot keeps "java" from matching a package like "javax"; an empty name is
        // returned unchanged.
        if ((name.length() > 0) && !name.endsWith("."))
            name = new StringBuffer(name).append(".").toString();
        return name;
    }
    
    /**
     * Set the system class package names.
     * These are the packages that are considered part of the system and bypass user
     * classpath loading as they are loaded from the default class loader.
     * The string is a concatenation of prefixes separated by the standard path
     * separator. A missing trailing dot (.) is added to each prefix.
     * <p>
     * The default prefixes are "java." and "sun.". For example, adding
     * "MyCompany." would also take all classes under the MyCompany package
     * as being system classes. To have no system packages, specify an
     * empty string or null.
     * <p>
     * @param packageNames The package prefixes to consider as system packages.
     * @see getSystemPackages
     */
    public synchronized void setSystemPackages(String packageNames)
    {
        _systemPackages.removeAllElements();
        if (packageNames != null)
        {
            // Empty tokens are skipped, so "a.::b." yields two prefixes and "" or null yields
            // none.
            StringTokenizer st = new StringTokenizer(packageNames, File.pathSeparator);
            while (st.hasMoreTokens())
            {
                String part = st.nextToken();
                if (part.length() > 0)
                    _systemPackages.addElement(normalizePackage(part));
            }
        }
    }

    /**
     * Add a system class package name.
     * See setSystemPackage discussion for the required format of this string.
     * @see setSystemPackages
     */
    public void addSystemPackage(String packageName)
    {
        // No duplicate check; adding the same prefix twice stores it twice, and
        // removeSystemPackage removes all copies.
        if ((packageName != null) && (packageName.length() > 0))
            _systemPackages.addElement(normalizePackage(packageName));
    }
    
    /**
     * Remove a system class package name.
     * This removes all elements that match the specified name with an
     * imaginary extra '.' character appended to it. That is "test" is the
     * same as "test." - the string is not already normalized...
     * @see setSystemPackages
     */
    public void removeSystemPackage(String packageName)
    {
        if ((packageName != null) && (packageName.length() > 0))
        {
            int len = _systemPackages.size();
            String name = normalizePackage(packageName);
            for (int i=0; i < len; i++)
                if (name.equals((String)(_systemPackages.elementAt(i))))
                {
                    _systemPackages.removeElementAt(i);
                    // Steps back after a removal so the element shifted into slot i is checked
                    // too.
                    len--; i--;
                }
        }
    }

    /**
     * Get the user classpath of the loader, its parts joined by the
     * standard path separator.
     */
    public synchronized String getUserClasspath()
    {
        StringBuffer sb = new StringBuffer(100);
        int len = _userList.size();
        if (len > 0)
        {
            int i = 0;
            for (; i < len-1; i++)
            {
                sb.append(_userList.elementAt(i).toString());
                sb.append(File.pathSeparatorChar);
            }
            sb.append(_userList.elementAt(i).toString());
        }
        return sb.toString();
    }

    /**
     * Set user classpath of loader. It will REPLACE the current classpath.
     */
    public synchronized void setUserClasspath(String classpath)
    {
        // Open archive handles are closed before the parts are dropped.
        for (int i=0; i < _userList.size(); i++)
            ((ClasspathPart)_userList.elementAt(i)).close();
        _userList.removeAllElements();
        appendUserClasspath(classpath);
    }

    /**
     * Append the specified classpath to the class loaders
     * current classpath.
     */
    public synchronized void appendUserClasspath(String classpath)
    {
        if (classpath != null)
        {
            StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
            while (st.hasMoreTokens())
            {
                String part = st.nextToken();
                // Each part keeps a reference to this loader; parts are scanned only when first
                // used, so nonexistent paths are kept.
                if (part.length() > 0)
                    _userList.addElement(new ClasspathPart(this, part));
            }
        }
    }

    /**
     * Logging hooks; they currently do nothing.
     */
    public final void log(String msg) { }
    public final void log(String msg, Throwable e) { }
    public final void log(String method, String msg) { }

    public boolean getTraceToLog() { return _traceToLog; }
    public void setTraceToLog(boolean traceToLog) { _traceToLog = traceToLog; }

    public String getName() { return _name; }
    /**
     * null is stored as "", so getName never returns null after construction.
     */
    public void setName(String name) { _name = (name != null) ? name : ""; }

}
