package zalroto.powerj.db;

import java.util.Properties;

/**
  * A ConnectionSource object is used by objects that use a connection 
  * pool to obtain a connection from the pool and to return the connection 
  * to the pool.
  */

public interface ConnectionSource {
    /**
     * Obtains a connection from the connection source. 
     * <br></br><br></br>
     * The following are the parameters of this method:
     * <ul>
     * <li><b>url</b>: String identifying the connection pool, like 
     * jdbc:<i>subProtocol</i>:<i>subName</i>.</li>
     * <li><b>info</b>: A list of arbitrary string tag/value pairs as 
     * connection arguments.</li>
     * <li><b>timeout</b>: Time in seconds to wait for an 
     * available connection.</li>
     * <li><b>state</b>: Not used.</li>
     * </ul>
     *
     * @return 	Connection object.
     * @param 	url 	Connection string.
     * @param 	info 	Connection properties.
     * @param 	timeout Connection timeout value in seconds.
     * @param 	state 	Not used.
     * @see 	zalroto.powerj.db.ConnectionSource#releaseConnection
     * @exception java.lang.Exception an exception occurred.
     */
    public Object obtainConnection( String url,Properties info,int timeout,Object state )
    throws Exception;

    /**
     * Releases a connection to the connection source. 
     * <br></br><br></br>
     * The following are the parameters of this method:
     * <ul>
     * <li><b>conn</b>: Connection object to release.</li>
     * <li><b>state</b>: Not used.</li>
     * </ul>
     *
     * @param 	conn 	Connection object
     * @param 	state 	Not used.
     * @see 	zalroto.powerj.db.ConnectionSource#obtainConnection
     * @exception java.lang.Exception an exception occurred.
     */
    public void    releaseConnection( Object conn,Object state )
    throws Exception;
}
