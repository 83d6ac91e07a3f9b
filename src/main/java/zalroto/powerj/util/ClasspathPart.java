package zalroto.powerj.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A local class used by a ConfigurableClassLoader management class
 * to maintain an entry in the classpath. It supports loading from
 * a directory, or from within a Zip or Jar file.
 */
public class ClasspathPart
{
    public static final int UNKNOWN_TYPE = 0;
    public static final int DIRECTORY_TYPE = 1;
    public static final int FILE_TYPE = 2;
    public static final int ERROR_TYPE = 3;
    
    protected String _part;
    protected ClassLoader _loader;
    protected File _file;
    protected int _type;
    protected ZipFile _zipFile = null;
    
    /**
     * Public constructor. Build ClasspathPart with the specified part
     * of a classpath definition, relative to a specified class loader.
     */
    public ClasspathPart(ClassLoader loader, String part)
    {
        _loader = loader;
        // A null part becomes "", which File resolves against the working directory.
        _part = (part != null) ? part : "";
        _file = new File(_part);
    }
    
    /**
     * Refresh the look at a path and see what it is.
     */
    protected int scan()
    {
        if (_file.exists())
        {
            if (_file.isDirectory())
                return DIRECTORY_TYPE;
            else if (_file.isFile() && _file.canRead())
                return FILE_TYPE;
        }
        return UNKNOWN_TYPE;
    }
    
    /**
     * Releases the archive handle; a later archive load reopens it because _zipFile is set back to
     * null.
     */
    public void close()
    {
        if (_zipFile != null)
        {
            try
            { _zipFile.close(); } catch (Exception e) { /* empty */ }
            // Cleared even if close threw, so a broken handle is never reused.
            _zipFile = null;
        }
    }
    
    protected void finalize() throws Throwable
    {
        close();
        super.finalize();
    }
    
    /**
     * Attempt to load a class from a classpath. Note that the classname is
     * a dotted name. Directories and file names are converted to direct
     * operating filesystem separators on the running JVM. Zip and Jar
     * files will use '/' characters as the category separators.
     * Returns null on failure.
     */
    public byte[] loadClassData(String classname)
    {
        // No code shown here ever sets ERROR_TYPE, but the check is kept for it.
        if (_type == ERROR_TYPE)
            return null;

        if (_type == UNKNOWN_TYPE)
        {   //scan and figure out what we have...
            // The type is set once a scan succeeds; a part that later changes on disk is not
            // rescanned.
            _type = scan();
            if ((_type == UNKNOWN_TYPE) || (_type == ERROR_TYPE))
                return null;
        }
        
        if (_type == DIRECTORY_TYPE)
        {   //map the classname to a path below _part, adding a separator
            //if _part has no trailing one
            String relativePath = classname.replace('.', File.separatorChar) + ".class";
            int prefixLength = _part.length();
            StringBuffer filePath = new StringBuffer(relativePath.length() + prefixLength + 20);
            if (prefixLength > 0)
            {
                filePath.append(_part);
                // The separator is added only when _part does not already end with one, so "/lib/"
                // does not give "/lib//a".
                if (filePath.charAt(prefixLength-1) != File.separatorChar)
                    filePath.append(File.separatorChar);
            }
            filePath.append(relativePath);
            File f = new File(filePath.toString());
            if (f.exists() && f.isFile())
            {   //read in the class...
                try
                {
                    InputStream is = new FileInputStream(f);
                    int length = (int)f.length();
                    byte[] data = new byte[length];
                    // A single read call is trusted to fill the array; the stream is only closed
                    // if no exception occurs.
                    is.read(data, 0, length);
                    is.close();
                    return data;
                }
                catch (Exception ex)
                {   //couldn't read it; fall through and return null
                    ex.printStackTrace();
                }
            }
            return null;
        }
        else if (_type == FILE_TYPE)
        {  // it is a classpath part that is a file,
            //treated as a Zip or Jar archive.
            String relativePath = classname.replace('.', '/') + ".class";
            try
            {
                if (_zipFile == null)
                    _zipFile = new ZipFile(_part);
                ZipEntry e = _zipFile.getEntry(relativePath);
                if (e != null)
                {
                    // The entry's declared size sizes the buffer; a size of -1 when unknown makes
                    // the array allocation throw and the load return null.
                    byte[] data = new byte[(int)(e.getSize())]; //get data from entry
                    InputStream is = _zipFile.getInputStream(e);
                    int totalBytesRead = 0;
                    int numBytesLeft = data.length;
                    // Loops because one read may return fewer bytes than asked; a premature end of
                    // stream leaves the rest of the array zero.
                    while (totalBytesRead < data.length)
                    {
                        int bytesRead = is.read(data, totalBytesRead, numBytesLeft);
                        if (bytesRead < 0)
                            break;
                        totalBytesRead += bytesRead;
                        numBytesLeft -= bytesRead;
                    }
                    is.close();
                    return data;
                }
            }
            catch (Exception ex)
            {   //failure to load class from zip/jar file...
                ex.printStackTrace();
            }
            return null;
        }

        return null;
    }

    /**
     * Attempt to load a resource from a classpath. Note that the name
     * of the resource should be relative to the classpath. (i.e. no
     * leading slash required or allowed in the name...). Returns null on
     * failure.
     */
    public byte[] loadResourceData(String resourceName)
    {
        if (_type == ERROR_TYPE)
            return null;

        if (_type == UNKNOWN_TYPE)
        {   //scan and figure out what we have...
            _type = scan();
            if ((_type == UNKNOWN_TYPE) || (_type == ERROR_TYPE))
                return null;
        }
        
        if (_type == DIRECTORY_TYPE)
        {   //map resource name to a path below _part, adding a separator
            //if _part has no trailing one
            int prefixLength = _part.length();
            StringBuffer filePath = new StringBuffer(resourceName.length() + prefixLength + 20);
            if (prefixLength > 0)
            {
                filePath.append(_part);
                if (filePath.charAt(prefixLength-1) != File.separatorChar)
                    filePath.append(File.separatorChar);
            }
            filePath.append(resourceName);
            File f = new File(filePath.toString());
            if (f.exists() && f.isFile())
            {   //read in the resource...
                try
                {
                    InputStream is = new FileInputStream(f);
                    int length = (int)f.length();
                    byte[] data = new byte[length];
                    is.read(data, 0, length);
                    is.close();
                    return data;
                }
                catch (Exception ex)
                {   //couldn't read it; fall through and return null
                    ex.printStackTrace();
                }
            }
            return null;
        }
        else if (_type == FILE_TYPE)
        {   //get resource from Zip file...
            try
            {
                if (_zipFile == null)
                    _zipFile = new ZipFile(_part);
                // The resource name is used as given, so it must use '/' and have no leading
                // slash.
                ZipEntry e = _zipFile.getEntry(resourceName);
                if (e != null)
                {
                    byte[] data = new byte[(int)(e.getSize())]; //get data from entry
                    InputStream is = _zipFile.getInputStream(e);
                    int totalBytesRead = 0;
                    int numBytesLeft = data.length;
                    while (totalBytesRead < data.length)
                    {
                        int bytesRead = is.read(data, totalBytesRead, numBytesLeft);
                        if (bytesRead < 0)
                            break;
                        totalBytesRead += bytesRead;
                        numBytesLeft -= bytesRead;
                    }
                    is.close();
                    return data;
                }
            }
            catch (Exception ex)
            {   //failure to load resource from zip/jar file...
                ex.printStackTrace();
            }
            return null; // failed to load
        }

        return null;
    }

    private byte[] loadFromDirectory(String partialPath)
    {
        int prefixLength = _part.length();
        StringBuffer filePath = new StringBuffer(partialPath.length() + prefixLength + 20);
        if (prefixLength > 0)
        {
            filePath.append(_part);
            if (filePath.charAt(prefixLength-1) != File.separatorChar)
                filePath.append(File.separatorChar);
        }
        filePath.append(partialPath);
        File f = new File(filePath.toString());
        if (f.exists() && f.isFile())
        {   //read in the resource...
            try
            {
                InputStream is = new FileInputStream(f);
                int length = (int)f.length();
                byte[] data = new byte[length];
                is.read(data, 0, length);
                is.close();
                return data;
            }
            catch (Exception ex)
            {   //couldn't read it; fall through and return null
                ex.printStackTrace();
            }
        }
        return null;
    }
    
    private byte[] loadFromArchive(String partialPath)
    {
        try
        {
            if (_zipFile == null)
                _zipFile = new ZipFile(_part);
            ZipEntry e = _zipFile.getEntry(partialPath);
            if (e != null)
            {
                byte[] data = new byte[(int)(e.getSize())]; //get data from entry
                InputStream is = _zipFile.getInputStream(e);
                int totalBytesRead = 0;
                int numBytesLeft = data.length;
                while (totalBytesRead < data.length)
                {
                    int bytesRead = is.read(data, totalBytesRead, numBytesLeft);
                    if (bytesRead < 0)
                        break;
                    totalBytesRead += bytesRead;
                    numBytesLeft -= bytesRead;
                }
                is.close();
                return data;
            }
        }
        catch (Exception ex)
        {   //failure to load resource from zip/jar file...
            ex.printStackTrace();
        }
        return null; // failed to load
    }
    
    public String toString()
    {
        return _part;
    }
}
