/*
 * Declares a raw HTTP client: connecting, opening a request, adding headers, sending it, and
 * reading the reply.
 */
package zalroto.powerj.net;

import java.io.DataInputStream;

/**
 * The raw HTTP request operations offered by HTTP.
 */
public interface HTTPInterface
{
	public DataInputStream getDataInputStream();

	public String getLastReply();

	public boolean connect();

	public boolean closeConnection();

	public boolean openRequest(String requestTarget, String requestMethod, String httpVersion);

	public boolean addRequestHeader(String headerName, String headerValue, int modifier);

	public boolean sendRequest();

	public boolean closeRequest();

	public String queryInfo(String headerName);

	/**
	 * Reads into the caller's array and returns an int count.
	 */
	public int readFile(byte[] outBytes);
}
