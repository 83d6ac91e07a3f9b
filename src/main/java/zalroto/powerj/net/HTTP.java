package zalroto.powerj.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.UnknownHostException;
import java.util.Vector;

public class HTTP extends Internet implements HTTPInterface
{
	protected java.net.Socket		socket = null;

	/**
	 * Stream for reading from the server
	 */
	protected DataInputStream		_dataInputStream = null;

	/**
	 * Stream for writing to the server
	 */
	protected PrintStream			_dataOutputStream = null;

	protected String _openRequestHandle = null;
	protected Vector _headerFieldsVector = null;
	protected Vector _headers = null;

	/** 
	 * Last message received from server
	 */
	protected String			_lastReply = null;
	protected boolean			_openRequestFlag;
	protected boolean			_isConnected;

	public HTTP() {
		// Default this to HTTP
		setProtocolName("HTTP");
		super.setServerPort(80);
		_openRequestHandle = new String();
		_headerFieldsVector = new Vector();
		_headers = new Vector();
	}

	/*
	 * Lets the caller take data directly from the stream
	 */
	public DataInputStream getDataInputStream() {
		return _dataInputStream;
	}

	public void setProtocolName(String protocolName) {
		// The argument is ignored, so the protocol name always stays "HTTP".
		super.setProtocolName("HTTP");
	}

	public String getLastReply() {
		return _lastReply;
	}

	public boolean connect() {
		boolean ret = false;

		// ---------------------------------------------------------------
		// Check to see if connection is already established
		// ---------------------------------------------------------------
		if (_isConnected) {
			_lastReply = "Connection Already Exists";
			return ret;
		}

		// ---------------------------------------------------------------
		// Connect to server
		// ---------------------------------------------------------------
		try {
			socket = new java.net.Socket(getServerName(), getServerPort());
		}
		catch(UnknownHostException e) {
			return ret;
		}
		catch(IOException e) {
			return ret;
		}

		// ---------------------------------------------------------------
		// Establish connection
		// ---------------------------------------------------------------
		try {
			_dataInputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			_dataOutputStream = new PrintStream(new BufferedOutputStream(socket.getOutputStream()));
			_isConnected = true;
			ret = true;
		}

		catch (NullPointerException e) { // Socket is null
			return ret;
		}
		catch(IOException e) { // Streams couldn't be obtained from the socket
			return ret;
		}

		return ret;
	} 

	public boolean closeConnection() {

		boolean ret = false;

		// ---------------------------------------------------------------
		// Check that connection exists
		// ---------------------------------------------------------------
		if (!_isConnected) {
			_lastReply = "Connection Does Not Exist";
			return ret;
		}

		// ---------------------------------------------------------------
		// Close socket connection
		// ---------------------------------------------------------------
		try {
			socket.close();
			_dataInputStream.close();
			_dataOutputStream.close();
			_isConnected = false;
			ret = true;
		}

		catch(IOException e) {
			return ret;
		}
		return true;
	}

	public boolean openRequest(String requestTarget, String requestMethod, String httpVersion) {

		_openRequestFlag = true;
		String ver;
		
		if (requestMethod.length() == 0)
			requestMethod = "GET";

		// With an empty version, the request line ends in HTTP/0.9. A version not starting with
		// "HTTP/" is still stored, but the method returns false.
		if (httpVersion.length() == 0) {
			_openRequestHandle = new 
			StringBuffer(requestMethod.trim()).
			append(" ").append(requestTarget.trim()).append(" ").append("HTTP/0.9").toString();
		}

		else {
			ver = httpVersion.toUpperCase().trim();
			if (!ver.startsWith("HTTP/"))
				_openRequestFlag = false;
			_openRequestHandle = 
			new StringBuffer(requestMethod.trim()).
			append(" ").append(requestTarget.trim()).append(" ").append(ver).toString();
		}

		// A line break in any part would split the request line, so the handle is cleared and the
		// method returns false.
		if (hasLineBreak(_openRequestHandle)) {
			_openRequestFlag = false;
			_openRequestHandle = new String();
		}

		return _openRequestFlag;
	}

	private static boolean hasLineBreak(String s) {
		return s.indexOf('\r') >= 0 || s.indexOf('\n') >= 0;
	}

	public boolean addRequestHeader(String headerName, String headerValue, int modifier)	{
		// Add the header
		boolean ret = false;
		new String();
		String header;
		int where = -1;

		// Modifier 0 is treated as 1 (append). Modifier 2 replaces an existing header, and any
		// other value returns false.
		if (modifier == 0)
			modifier = 1;
		// ---------------------------------------------------------------
	 	// Modification of value must be done in context of header type.
		// However, this will generally be done by the caller not by the
	 	// control. Therefore, no check is done against header type
	 	// ---------------------------------------------------------------
		header = new 
		StringBuffer(headerName.trim()).
		append(":").append(" ").append(headerValue).toString();

		if (hasLineBreak(header))
			return false;

		if (modifier == 2) { // Find and overwrite a headerField
			// Names are matched exactly, case included, against the names stored in _headers.
			if (!_headers.contains(headerName))
				ret = false;
			else {
				where = _headers.indexOf(headerName);
				// The two vectors are kept parallel: a name and its header line share one index,
				// so both are removed and re-added together.
				_headers.removeElementAt(where);
				_headerFieldsVector.removeElementAt(where);

				_headers.addElement(headerName);
				_headerFieldsVector.addElement(header);

				ret = true;
			}
		}

		if (modifier == 1) { // Append new header
			if (_headers.contains(headerName)) // Already exists specified field
				ret = false;

			else {
				_headers.addElement(headerName);
				_headerFieldsVector.addElement(header);
				ret = true;
			}
		}
		return ret;
	}

	public boolean sendRequest()
	{
		int i;
		// Send header to server
		_dataOutputStream.print(new StringBuffer(_openRequestHandle).append("\r\n").toString());

		// Send headers
		if (_headerFieldsVector.size() > 0)
		for (i = 0; i < _headerFieldsVector.size(); i++) {
			_dataOutputStream.print
			(new StringBuffer((String)_headerFieldsVector.elementAt(i)).append("\r\n").toString());
		}

		// Send Request terminator
		_dataOutputStream.print("\r\n");

		_dataOutputStream.flush();

		// Only the status line is consumed here. The headers stay in the stream for queryInfo and
		// readFile.
		return response();
	}

	public boolean closeRequest()
	{
		// Start afresh for the next request, as the constructor does.
		_openRequestHandle = new String();
		_headerFieldsVector = new Vector();
		_headers = new Vector();

		return true;
	}

	public String queryInfo(String headerName)	{
		// Get the information
		String ret = "Unknown";

		int colonIndex = -1;
		String currentHeaderLine = null;
		String currentHeaderName = null;
		headerName = headerName.trim();

		try {
			// No mark limit, so the reset holds however many header bytes are read past the
			// buffered ones.
			_dataInputStream.mark(Integer.MAX_VALUE);
	
			BREAKPARSE:
			while (true) {
				currentHeaderLine = _dataInputStream.readLine();
				// Parsing stops at the blank line that ends the headers, or at the end of the
				// stream. A header line without a colon is skipped.
				if (currentHeaderLine == null || currentHeaderLine.length() <= 0)
					break BREAKPARSE;
				colonIndex = currentHeaderLine.indexOf(':');
				if (colonIndex < 0)
					continue;
				currentHeaderName = currentHeaderLine.substring(0, colonIndex).trim();
				if (headerName.equalsIgnoreCase(currentHeaderName)) {
					ret = currentHeaderLine.substring(colonIndex + 1);
					break BREAKPARSE;
				}
			}
		}
		catch (IOException e) {
			ret = new String("IOException");
		}

		try {
			// The stream is reset to where it was before this call, so queryInfo can be called
			// repeatedly and readFile still sees the headers.
			_dataInputStream.reset();
		}

		catch (IOException e) {
			ret = new String("IOException: cannot reset IO Stream");
		}

		return ret.trim();
	}

	public int readFile(byte[] outBytes) {
		return readFile(outBytes, _dataInputStream);
	}

	protected boolean response()
	{
		String discardedHeaders = null;

		boolean ret = true;
		int reply;

		reply = -1;

		try {
			// Get the first header and the reply code 
			discardedHeaders = _dataInputStream.readLine();
			int seperatorIndex = discardedHeaders.indexOf(' ');

			// The code is the token between the first and second spaces. For "HTTP/1.0 200 OK"
			// that gives 200. The value is only checked to be numeric.
			reply = Integer.parseInt(discardedHeaders.substring(seperatorIndex+1, discardedHeaders.indexOf(' ', seperatorIndex+1)));
		}

		catch (NumberFormatException e) { // Not a valid http/version server
			ret = false;
		}

		catch (StringIndexOutOfBoundsException e) { // Not a valid http/version server				
			ret = false;
		}

		catch (NullPointerException e) { // No stream or no status line
			ret = false;
		}

		catch (IOException e) { // Reading the status line failed
			ret = false;
		}

		return ret;
	}
}
