package zalroto.powerj.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
* Class to provide internet access.
*
*/
public class Internet
{  
// -----------------------------------------------------------------
// internal data members...

protected URL              _url           = null;       // URL
protected URLConnection    _urlConnection = null;       // URL connection
protected InputStream      _inputStream   = null;       // input stream

private   String           _protocol      = null;       // protocol
private   String           _host          = null;       // host
private   int              _port;                       // port
private   String           _file          = null;       // file
private   String           _ref           = null;       // ref name

private   String           _userName      = null;       // username
private   String           _userPassword  = null;       // password

// -----------------------------------------------------------------
// constructor and destructor methods

/**
* Constructor.
*/
public Internet()
{
    super();

    // initialization
    _protocol = new String();       // protocol
    _host = new String();           // host
    // -1 tells the URL constructor to use the protocol's default port, and createURL leaves the
    // port out for it.
    _port = -1;                     // port
    // A URL with an empty file would have no path, so the default asks for the server root.
    _file = new String("/");        // file
    _ref = new String();            // ref name

    _userName = new String();       // username
    _userPassword = new String();   // password
}

// -----------------------------------------------------------------
// public methods

/** 
* Get protocol name.
*/
public String getProtocolName()
{
    return _protocol;
}

/** 
* Set protocol name.
*/
public void setProtocolName(String arg)
{
    // The protocol is stored in lower case, and a null argument throws NullPointerException here.
    _protocol = arg.toLowerCase();
}

/** 
* Get server name.
*/
public String getServerName()
{
    return _host;
}

/** 
* Set server name.
*/
public void setServerName(String arg)
{
    _host = arg;
}

/** 
* Get server port.
*/
public int getServerPort()
{
    return _port;
}

/** 
* Set server port.
*/
public void setServerPort(int arg)
{
    _port = arg;
}

/** 
* Get file.
*/
public String getFile()
{
    return _file;
}

/** 
* Set file.
*/
public void setFile(String arg)
{
    _file = arg;
}

/** 
* Get ref name.
*/
public String getRef()
{
    return _ref;
}

/** 
* Set ref name.
*/
public void setRef(String arg)
{
    _ref = arg;
}

/** 
* Get URL.
*/
public URL getURL()
{
    return _url;
}

/** 
* Get URL connection.
*/
public URLConnection getURLConnection()
{
    return _urlConnection;
}

/** 
* Get URL input stream.
*/
public InputStream getInputStream()
{
    return _inputStream;
}

/** 
* Get username.
*/
public String getUserName()
{
    return _userName;
}

/** 
* Set username.
*/
public void setUserName(String arg)
{
    _userName = arg;
}

/** 
* Get password.
*/
public String getUserPassword()
{
    return _userPassword;
}

/** 
* Set password.
*/
public void setUserPassword(String arg)
{
    _userPassword = arg;
}

// -----------------------------------------------------------------
// methods using URL and URLConnection classes

/**
* Initialize the internal state of the control.
*
* @return Boolean - True if the URL was opened without errors.
*/
public boolean open()
{
    // open URL
    return openURL();
}

/**
* Initialize the internal state of the control.
*
* @return Boolean - True if the URL was opened without errors.
*/
public boolean openURL()
{
    // local variables
    boolean ok = true;      // OK or errors

    // Any failure leaves the fields set so far in place, so after a false return _url may be
    // non-null while _inputStream is still null.
    try
    {
        // create URL
        _url = new URL(_protocol, _host, _port,_file + "#" + _ref);

        // open URL connection
        _urlConnection = _url.openConnection();

        // get input stream
        _inputStream = _urlConnection.getInputStream();
    }
    catch (MalformedURLException mue)
    {
        // exception
        System.out.println("Exception : " + mue );

        // set error
        ok = false;
    }
    catch (IOException ioe)
    {
        // exception
        System.out.println("Exception : " + ioe );

        // set error
        ok = false;
    }

    return ok;
}

/**
* Close the URL.
*/
public void close()
{
    // close URL
    closeURL();
}

/**
* Close the URL.
*/
public void closeURL()
{
    try
    {
        if (_inputStream != null)
        {
            // close input stream
            _inputStream.close();
        }
    }
    catch (IOException ioe)
    {
        // exception
        System.out.println("Exception : " + ioe );
    }

    // The stream is closed but the field keeps its reference, so getInputStream still returns the
    // closed stream after closing.
    _url = null;
    _urlConnection = null;
}

/**
* Return the length of data available for a particular URL.
*
* @return int - Length of data available.
*/
public int queryDataAvailable()
{
    // length
    int length = _urlConnection.getContentLength();

    // This is -1 when the content length is not known, and the call fails if no URL has been
    // opened.
    return length;
}

/**
* Read data from the open URL.
*
* @param inputBuffer - The data buffer for the read.
* @return int - Length of data read, -1 at end of stream, -2 after an I/O error.
*/
public int readFile(byte [] inputBuffer)
{
    // local variables
    int length = -1;        // length

    // read file
    length = readFile(inputBuffer, _inputStream);

    return length;
}

/**
* Read data from the open URL.
*
* @param inputBuffer - The data buffer for the read.
* @param inputStream - The input Stream to use.
* @return int - Length of data read, -1 at end of stream, -2 after an I/O error.
*/
public int readFile(byte [] inputBuffer, InputStream inputStream)
{
    // local variables
    int length = -1;        // length

    try
    {
        // read file
        length = inputStream.read(inputBuffer);
    }
    catch (IOException ioe)
    {
        // exception
        System.out.println("Exception : " + ioe );

        // set error
        length = -2;
    }

    return length;
}

/**
* Split a given URL information to sub elements.
*
* @param url - The URL object to crack.
* @return URLComponents - The URLComponents information.
*/
public static URLComponents crackURL(URL url)
{
    // local variables
    URLComponents urlComponents;     // URL components

    // create
    urlComponents = new URLComponents();

    // initialize
    urlComponents._protocol = new String(url.getProtocol());
    urlComponents._host = new String(url.getHost());
    // getPort gives -1 when the URL names no port, not the protocol's default port.
    urlComponents._port = url.getPort();

    if (url.getFile() != null)
    {
        urlComponents._file = new String(url.getFile());
    }
    else
    {
        urlComponents._file = new String();
    }

    if (url.getRef() != null)
    {
        urlComponents._ref = new String(url.getRef());
    }
    else
    {
        urlComponents._ref = new String();
    }

    return urlComponents;
}

/**
* Create a URL from given information.
*
* @param  protocol - The protocol name.
* @param  host - The host name.
* @param  port - The port number.
* @param  file - The file name.
* @param  ref - The ref name.
* @return urlString - The new URL string.
*/
public static String createURL(
    String protocol,
    String host,
    int port,
    String file,
    String ref)
{
    // local variables
    String      urlString = new String();           // url string
    String      prot = protocol.trim();
    String      h = host.trim();
    String      f = file.trim();
    String      r = ref.trim();

    // protocol, host, and port must be specified, file and ref
    // are optional
    if (prot.length() == 0)
    {
        // An empty result tells the caller the input was rejected, and null arguments throw before
        // any check is made.
        return urlString;
    }

    if (h.length() == 0)
    {
        return urlString;
    }

    // -1 means "no port" and is accepted, while other negative values yield an empty string.
    if (port < -1)
    {
        return urlString;
    }

    // format is:
    // PROT://HOST[:PORT][FILE][#REF]

    // protocol
    urlString = prot + "://";

    // host
    urlString += h;

    // port is not mandatory
    if (port > 0)
    {
        urlString += ":" + port;
    }

    // file
    if (f.length() != 0)
    {
        // The file is appended as given, so it needs its own leading "/" to be separated from the
        // host or port.
        urlString += f;
    }

    // ref
    if (r.length() != 0)
    {
        urlString += "#" + r;
    }

    return urlString;
}
}

// -----------------------------------------------------------------
// end of module
// -----------------------------------------------------------------
