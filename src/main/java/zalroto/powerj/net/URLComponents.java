package zalroto.powerj.net;

/**
* The parts of a URL, as split by Internet.crackURL.
*
*/
public class URLComponents
{
// -----------------------------------------------------------------
// data members...

public String           _protocol      = null;       // protocol
/**
 * All fields are public and set directly. _port has no initializer, so it is 0, not -1, until
 * Internet.crackURL sets it.
 */
public String           _host          = null;       // host
public int              _port;                       // port, -1 when the URL names none
public String           _file          = null;       // file, "" when absent
public String           _ref           = null;       // ref name, "" when absent
}

// -----------------------------------------------------------------
// end of module
// -----------------------------------------------------------------
