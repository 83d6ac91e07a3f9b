package zalroto.powerj.net;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/**********************************************
 * 
 *      Class: FTP<br>
 *      <br>
 *      This class contains methods to create/destroy ftp connections<br>
 *      <br>
 *      Internally three sockets are used: the first for connecting to the FTP site through<br>
 *      command port 21, the second for data transfers, and the third for peer connection.<br>
 *      The user may call any of the listed methods as long as a connection to the remote host exists<br>
 */ 
public class FTP extends Internet implements FTPInterface
{

	/**
	 * Reader for command port replies
	 */
	protected DataInputStream		_dataInputStream = null;

	/**
	 * Writer for command port commands
	 */
	protected PrintStream			_dataOutputStream = null;

	/**
	 * Socket for command port writes/reads
	 */
	protected java.net.Socket		_socket = null;

	/**
	 * Socket for combined data/peer port usage
	 */
	protected java.net.Socket		_dataSocket = null;

	/**
	 * Server socket for peer port usage
	 */
	protected java.net.ServerSocket		_serverDataSocket = null;

	/**
	 * Inidcates if connection is already established
	 */
	protected boolean			_isConnected;

	/** 
	 * Last message received from server
	 */
	protected String			_lastReply = null;

	/**
	 * The list of files from the last directory listing
	 */
	protected Vector			_fileList = null;
	
	/** 
	 * Value of first digit status code returned
	 * by server
	 */
	protected int				_status;

	/** 
	 * Code returned by from server
	 */
	protected int				_codeReturned;

	public FTP() {
		// Default this to FTP
		setProtocolName("FTP");
		setServerPort(21);
		_fileList = new Vector();
	}

	public void setProtocolName(String protocolName) {
		// The argument is ignored, so the protocol name always stays "FTP".
		super.setProtocolName("FTP");
	}

	/**********************************************
	 * 
	 * Method: getStatus 
	 * 
	 * returns the status code returned by server after send command
	 * 
	 * @returns	int	the status code returned by server
	 * ************************************************/ 
	public int getStatus() {
		// Returns the full three-digit code, not the single-digit class held in _status.
		return _codeReturned;
	}	
 
	/**********************************************
	 * 
	 * Method: getLastReply 
	 * 
	 * returns to calling method last message from server
	 * 
	 * @returns	String	last reply from server
	 * ************************************************/ 
	public String getLastReply() {
		return _lastReply;
	}
  
	/**********************************************
	 * 
	 * Method: connect
	 * 
	 * This method creates an ftp connection
	 * 
	 * @return boolean
	 *  true if connection was successful<br>
	 * false if connection was not succesful
	 * ************************************************/ 
	public boolean connect() {

		// ---------------------------------------------------------------
		// Check to see if connection is already established
		// ---------------------------------------------------------------
		if (_isConnected) {
			_lastReply = "Connection Is Already Established";
			return false;
		}

		// ---------------------------------------------------------------
		// Check User Name and Password to be non-empty
		// ---------------------------------------------------------------
		String UserName = getUserName();
		String UserPassword = getUserPassword();

		// Both values must be non-empty. A null from the getters would throw a
		// NullPointerException here.
		if (UserName.length() <= 0 || UserPassword.length() <= 0) {
			_lastReply = "Invalid User NAME / Password";
			return false;
		}


		// ---------------------------------------------------------------
		// Connect to server on the command port
		// ---------------------------------------------------------------
		try {
			_socket = new java.net.Socket(getServerName(), getServerPort());
			_dataInputStream = new DataInputStream(_socket.getInputStream());
			_dataOutputStream = new PrintStream(_socket.getOutputStream());
		}
		catch(UnknownHostException e) {
			_lastReply = "Unknown Host";
			return false;
		}
		catch(IOException e) {
			_lastReply = "IO ERROR";
			return false;
		}

		// ---------------------------------------------------------------
		// Read the server greeting, then log in
		// ---------------------------------------------------------------
		retrieveCommandPortReply();

		if (logIn(UserName, UserPassword)) {
			// Successfull connection
			_isConnected = true;
			return true;
		}
		else {
			return false;
		}
	} 

	/**********************************************
	 * 
	 * Method: closeConnection<br>
	 * <br>
	 * This method closes any open ftp connection<br>
	 * <br>
	 * @return boolean
	 *  true if ftp connection was closed ok.<br>
	 * false if ftp connection is not closed ok.<br>
	 * ************************************************/ 
	public boolean closeConnection() {

		// ---------------------------------------------------------------
		// Check to see if connection exists
		// ---------------------------------------------------------------
		if (!_isConnected) {
			_lastReply = "No Connection Is Established";
			return false;
		}

		// ---------------------------------------------------------------
		// Close connection
		// ---------------------------------------------------------------
		try {
			// The command socket is closed first. The close calls are in sequence, so an exception
			// stops the remaining closes and leaves _isConnected true.
			if (_socket != null) {
				_socket.close();
			}
			if (_serverDataSocket != null) {
				_serverDataSocket.close();
			}
			if (_dataInputStream != null) {
				_dataInputStream.close();
			}
			if (_dataOutputStream != null) {
				_dataOutputStream.close();
			}
			_isConnected = false;
		}
		catch(NullPointerException e) {
			_lastReply = "Null Pointer Error";
			return false;
		}
		catch(IOException e) {
			_lastReply = "IO ERROR";
			return false;
		}

		return true;
	} 

	/**********************************************
	 * 
	 * Method: retrieveDirectoryListing<br>
	 * <br>
	 * This method retrieves and stores the directory listing of the given path on the server<br>
	 * <br>
	 * Each element of the Vector is one listing line with at least three tokens,<br>
	 * typically containing the following fields<br>
 	 * 0: file permissions in string format. It can be in form: -rw-rw-rw- OR drwxr-xr-x <br>
	 * 1: num - number of links<br>
	 * 2: owner<br>
	 * 3: group<br>
	 * 4: size<br>
	 * 5: date<br>
	 * 6: time<br>
	 * 7: file name (this may contain token TAB characters<br>
	 * <br>
	 * @return Vector<br>
	 * a vector containing the directory listing<br>
	 * null if error occurs or the listing is empty<br>
	 * 
	 * ************************************************/ 
	public Vector retrieveDirectoryListing(String path) {

		InputStream			tempInputStream = null;
		String				commandString = null;
		
		DataInputStream inStream;

		int	dataPortType = -1;

		// ---------------------------------------------------------------
		// Check to see if connection exists
		// ---------------------------------------------------------------
		if (!_isConnected) {
			_lastReply = "No Connection Is Established";
			return null;
		}

		// ---------------------------------------------------------------
		// Create new dir list object
		// ---------------------------------------------------------------
		_fileList = new Vector();

		// ---------------------------------------------------------------
		// Construct list command
		// ---------------------------------------------------------------
		commandString = new StringBuffer("LIST ").append(path).toString();

		// ---------------------------------------------------------------
		// Get input stream
		// ---------------------------------------------------------------
		if ((dataPortType = retrieveDataSocketType()) == -1) {
			return null;
		}

		if ((tempInputStream = retrieveInputStream(dataPortType, commandString)) == null) {
			_lastReply = "IO ERROR";
			return null;
		}

		// ---------------------------------------------------------------
		// Store every line that has at least three tokens
		// ---------------------------------------------------------------
		try {
			inStream = new DataInputStream(tempInputStream);
			// Reading goes on until the server closes the data connection, which ends the listing.
			String currLine;
			while ((currLine = inStream.readLine()) != null) {
				// Lines with fewer than three tokens, such as a "total" summary, are left out of
				// the listing.
				if (new StringTokenizer(currLine).countTokens() >= 3)
					_fileList.addElement(currLine);
			}
			
		}
		catch(IOException e) {
			closeDataPortConnection();
			_lastReply = "IO ERROR";  
			return null;
		}

		// ---------------------------------------------------------------
		// Get command port reply (from LIST cmd) and close data connection
		// ---------------------------------------------------------------
		retrieveCommandPortReply();

		closeDataPortConnection();

		// An empty listing is reported as null, the same as an error. remoteFileExists relies on
		// this to mean "absent".
		if (_fileList.size() > 0)
			return _fileList;
		else 
			return null;
	} 

	/**********************************************
	 * 
	 * Method: retrieveFile<br>
	 * <br>
	 * This method retrieves the file with the given file name to the destination file<br>
	 * specified in destFileName.<br>
	 * <br>
	 * It uses retrieveInputStream() to start and read/write the return bytes into the file<br>
	 * specified<br>
	 * <br>
	 * @param String 
	 *	remoteFileName The name of the remote file to read from the server. The string is<br> 
	 * case sensitive. If path name needs to be given then it can be "/path/filename".
	 * @param String 
	 * 	destFileName The name of the destination file. If path name needs to be given then<br> 
	 * it can be "/path/filename".
	 * @param int transferType
	 * 	transferType=0 for ASCII<br>
	 * transferType=1 for Binary<br>
	 * @param boolean overWrite
	 * 	Overwrite=True if over writting destination file<br>
	 * Overwrite=False if not over writting destination file<br>
	 * @return boolean
	 *  True if reading/writing was successful<br>
	 * false if reading/writing is not successful<br>
	 * 
	 * ************************************************/ 
	public boolean retrieveFile(String remoteFileName, String destFileName, 
				    int transferType, boolean overWrite) {
	
		InputStream		tempInputStream = null;
		final int		bufferSize = 1028;
		byte[] 			inBytes = new byte[bufferSize];
		
		DataInputStream inStream;
		FileOutputStream outStream;
		File tempFile;

		int	readCount = -1;
		int	dataPortType = -1;

		// ---------------------------------------------------------------
		// Check to see if connection exists
		// ---------------------------------------------------------------
		if (!_isConnected) {
			_lastReply = "No Connection Is Established";
			return false;
		}

		// ---------------------------------------------------------------
		// Check over write flag
		// ---------------------------------------------------------------
		try {
			tempFile = new File(destFileName);
			// If overWrite is false and the file exists, the method returns false and leaves
			// _lastReply unchanged.
			if (!overWrite && tempFile.exists())
				return false;
		} catch (NullPointerException e) { // Creating a file object w/ an invalid filename/path
			_lastReply = "IO ERROR";
			return false;
		}

		// ---------------------------------------------------------------
		// Retrieve data socket connection type type
		// ---------------------------------------------------------------
		if ((dataPortType = retrieveDataSocketType()) == -1) {
			_lastReply = "IO ERROR";
			return false;
		}

		// ---------------------------------------------------------------
		// Set Tranfer mode ASCII or Binary 
		// ---------------------------------------------------------------
		if (!transferMode(transferType)) {
			_lastReply = "Transfer Type Error";
			return false;
		}

		// ---------------------------------------------------------------
		// Get input stream 
		// ---------------------------------------------------------------
		if ((tempInputStream = retrieveInputStream(dataPortType, 
		new StringBuffer("RETR ").append(remoteFileName).toString())) == null) {
			return false;
		}

		// ---------------------------------------------------------------
		// Create new File to store content
		// ---------------------------------------------------------------
		try {
			inStream = new DataInputStream(tempInputStream);
			outStream = new FileOutputStream(tempFile);
		
			// The buffer size is 1028. The loop stops at the first read of 0 or less.
			while ((readCount = inStream.read(inBytes)) > 0)
				outStream.write(inBytes, 0, readCount);

			inStream.close();
			outStream.close();

		}
		catch(IOException e) {
			_lastReply = "IO ERROR";
			return false;
		}

		// ---------------------------------------------------------------
		// Get command port reply (from RETR cmd)
		// ---------------------------------------------------------------
		retrieveCommandPortReply();

		// The transfer reply is read only after both streams are closed, since the server sends
		// its completion reply once the data connection ends.
		closeDataPortConnection();

		return true;
	} 

	/**********************************************
	 * 
	 * Method: putFile<br>
	 * <br>
	 * This method reads all the content of the file sourceFileName and stores it to a file<br>
	 * with the name remoteFileName.<br>
	 * <br>
	 * It uses retrieveInputStream() to send the STOR command and then writes the bytes<br>
	 * of the local file to the data socket<br>
	 * 
	 * @param String sourceFileName
	 * 	The name of the file to read from. It can be a path name also if necessary.<br> 
	 * The string is case sensitive
	 * @param String remoteFileName
	 * 	The name of the remote file which will be created.
	 * @param int transferType<br> 
	 * 	transferType=0 for ASCII<br>
	 * transferType=1 for Binary<br>
	 * @param boolean overWrite<br>
	 * 	Overwrite=True if over writting destination file<br>
	 * Overwrite=False if not over writting destination file<br>
	 * @return boolean<br>
	 *  true if reading/writing was successful<br>
	 * false if reading/writing is not successful<br>
	 * 
	 * ************************************************/ 
	public boolean putFile(String sourceFileName, String remoteFileName, 
				int transferType, boolean overWrite) {
	
		InputStream		tempInputStream = null;
		final int		bufferSize = 1028;
		byte[] 			inBytes = new byte[bufferSize];
		
		PrintStream outStream;
		FileInputStream inStream;
		File tempFile;

		int	readCount = -1;
		int	dataPortType = -1;

		// ---------------------------------------------------------------
		// Check to see if connection exists
		// ---------------------------------------------------------------
		if (!_isConnected) {
			_lastReply = "No Connection Is Established";
			return false;
		}

		// ---------------------------------------------------------------
		// Check that the source file exists
		// ---------------------------------------------------------------
		try {
			tempFile = new File(sourceFileName);

			if (tempFile.exists() == false) {
				_lastReply = "File Does Not Exist";
				return false;
			}
		} catch (NullPointerException e) { // Creating a file object w/ an invalid filename/path
			_lastReply = "IO ERROR";
			return false;
		}

		// ---------------------------------------------------------------
		// Check over write flag
		// ---------------------------------------------------------------
		if (!overWrite && remoteFileExists(remoteFileName)) {
			_lastReply = "Remote File Exists";
			return false;
		}

		// ---------------------------------------------------------------
		// Retrieve data socket connection type type
		// ---------------------------------------------------------------
		if ((dataPortType = retrieveDataSocketType()) == -1) {
			_lastReply = "IO ERROR";
			return false;
		}

		// ---------------------------------------------------------------
		// Set Tranfer mode ASCII or Binary 
		// ---------------------------------------------------------------
		if (!transferMode(transferType)) {
			_lastReply = "Transfer Type Error";
			return false;
		}

		// ---------------------------------------------------------------
		// Get input stream
		// ---------------------------------------------------------------
		String commandStr = new StringBuffer("STOR ").append(remoteFileName).toString();
		if ((tempInputStream = retrieveInputStream(dataPortType, commandStr)) == null) {
			_lastReply = "IO ERROR";
			return false;
		}

		// ---------------------------------------------------------------
		// Write output to data port i.e. data socket
		// ---------------------------------------------------------------
		try {
			// The data goes to _dataSocket, which in both modes is set once retrieveInputStream
			// returns non-null. The input stream it returns is left unused.
			outStream = new PrintStream(_dataSocket.getOutputStream());
			inStream = new FileInputStream(tempFile);
		
			while ((readCount = inStream.read(inBytes)) > 0)
				outStream.write(inBytes, 0, readCount);

			outStream.flush();
			// Closing the output signals end of file to the server, which must happen before its
			// completion reply can be read.
			outStream.close();
			inStream.close();
		}
		catch(IOException e) {
			_lastReply = "IO ERROR";  
			return false;
		}

		// ---------------------------------------------------------------
		// Close data port connection (socket) and Get command port reply
		// ---------------------------------------------------------------

		retrieveCommandPortReply();

		closeDataPortConnection();

		return true;
	} 

	/**********************************************
	 * 
	 * Method: deleteFile<br>
	 * <br>
	 * This method deletes the given file fileName from the server.
	 * <br>
	 * @param String fileName
	 * 	Name of the file
	 * @return boolean<br>
	 *  true if file was deleted<br>
	 * false otherwise<br>
	 * ************************************************/ 
	public boolean deleteFile(String fileName) {

		boolean result = false;

		// ---------------------------------------------------------------
		// Check to see if connection exists
		// ---------------------------------------------------------------
		if (!_isConnected) {
			_lastReply = "No Connection Is Established";
			return false;
		}

		if (command(new StringBuffer("DELE ").append(fileName.trim()).toString())) {
			if (_status == 2) {
				result = true;
			}
		}
		return result;
	} 

	/**********************************************
	 * 
	 * Method: renameFile<br>
	 * <br>
	 * This method rename the fileOldName to fileNewName.<br>
	 * <br>
	 * @param String fileOldName
	 * 	Name of the old file.
	 *  Can include path.
	 *  
	 * @param String fileNewName
	 * 	Name of the new file.
	 *  Can include path.
	 *  
	 * @return boolean <br>
	 *  true if file was renamed<br>
	 * false otherwise<br>
	 * ************************************************/ 
	public boolean renameFile(String fileOldName, String fileNewName) {
	
		String commandString;
		boolean result = false;

		// ---------------------------------------------------------------
		// Check to see if connection exists
		// ---------------------------------------------------------------
		if (!_isConnected) {
			_lastReply = "No Connection Is Established";
			return false;
		}

		commandString = new StringBuffer("RNFR ").append(fileOldName.trim()).toString();
		String commandString1 = new StringBuffer("RNTO ").append(fileNewName.trim()).toString();

		if (hasLineBreak(commandString) || hasLineBreak(commandString1)) {
			_lastReply = "Invalid File Name";
			return false;
		}

		// RNFR and RNTO are sent directly, not through command(), so the line-break check above
		// must stay in place. Only the RNTO reply decides the result.
		_dataOutputStream.println(commandString);
		// RNFR gets its own reply before RNTO is sent
		retrieveCommandPortReply();
		_dataOutputStream.println(commandString1);

		if (retrieveCommandPortReply()) {
			if (_status == 2) {
				result = true;
			}
		}
		return result;
	} 

	/**********************************************
	 * 
	 * Method: createDirectory<br>
	 * <br>
	 * This method create the given directory dirName<br>
	 * Note that you may specify the full path to the server,<br>
	 * or just the name to be created in the default location.
	 * <br>
	 * @param String dirName
	 *  Directory name to be created<br>
	 * @return boolean<br>
	 *  true if directory was created<br>
	 * false otherwise
	 * ************************************************/ 
	public boolean createDirectory(String dirName) {

		boolean result = false;

		// ---------------------------------------------------------------
		// Check to see if connection exists
		// ---------------------------------------------------------------
		if (!_isConnected) {
			_lastReply = "No Connection Is Established";
			return false;
		}

		if (command(new StringBuffer("MKD ").append(dirName.trim()).toString())) {
			if (_status == 2) {
				result = true;
			}
		}
		return result;
	} 

	/**********************************************
	 * 
	 * Method: removeDirectory<br>
	 * <br>
	 * This method removes the given directory dirName<br>
	 * Note that you may specify the full path to the server,<br>
	 * or just the name to be removed in the default location.
	 * <br>
	 * @param String dirName
	 *  Directory name to be removed<br>
	 * @return boolean<br>
	 *  true if directory was removed<br>
	 * false otherwise<br>
	 * ************************************************/ 
	public boolean removeDirectory(String dirName) {

		boolean result = false;

		// ---------------------------------------------------------------
		// Check to see if connection exists
		// ---------------------------------------------------------------
		if (!_isConnected) {
			_lastReply = "No Connection Is Established";
			return false;
		}

		if (command(new StringBuffer("RMD ").append(dirName).toString())) {
			if (_status == 2) {
				result = true;
			}
		}
		return result;
	} 

	/**********************************************
	 * 
	 * Method: retrieveCurrentDirectory
	 * 
	 * returns to calling method the current working directory<br>
	 * on the server<br>
	 * 
	 * @return String currWorkDir
	 *  Current working directory on server
	 *  null if error occured
	 * ************************************************/ 
	public String retrieveCurrentDirectory() {
		
		String tempString = null;
		int start = 0, end = 0;
		
		// ---------------------------------------------------------------
		// Check to see if connection exists
		// ---------------------------------------------------------------
		if (!_isConnected) {
			_lastReply = "No Connection Is Established";
			return tempString;
		}

		// ---------------------------------------------------------------
 		// Execution of PWD command on port 21 should always return fellowing reply:
 		// "257 "/user/name/" is current directory.\r\n"
 		// we just parse it and extract "/user/name/" part
 		// ---------------------------------------------------------------
 		if (command("PWD")) {
		 	if (_status == 2) {
				// The path is taken between the first and last double quote of the 257 reply. With
				// no quotes, start+1 is 0 and end is -1, and substring throws.
				start = _lastReply.indexOf("\""); 
				end = _lastReply.lastIndexOf("\"");
				tempString = _lastReply.substring(start+1, end);
		 	}
 		}
 		return tempString;
	}

	/**********************************************
	 * 
	 * Method: changeCurrentDirectory
	 *<br>
	 * Changes the current directory to the<br>
	 * one specified in dirName.
	 * 
	 * @param String dirName
	 * 	put the directory name to change it.
	 * @return boolean
	 * 	true if was succesfull<br>
	 * 	false if an error occurred
	 * ************************************************/ 
	public boolean changeCurrentDirectory(String dirName) {

		boolean result = false;

		// ---------------------------------------------------------------
		// Check to see if connection exists
		// ---------------------------------------------------------------
		if (!_isConnected) {
			_lastReply = "No Connection Is Established";
			return false;
		}

		if (command(new StringBuffer("CWD ").append(dirName.trim()).toString())) {
			if (_status == 2) {
				result = true;
			}
		}
		return result;
	} 

	/**********************************************
	 * 
	 * Method: remoteFileExists<br>
	 * <br>
	 * This method checks if the file fileName exists on the server. The method assumes<br>
	 * that connection is already established.
	 * 
	 * @param String fileName 
	 * 	Filename to check for
	 * @return boolean<br>
	 *  true if file exists<br>
	 * false it did not exist<br>
	 * 
	 * ************************************************/ 
	protected boolean remoteFileExists(String fileName) {

		// Calls LIST on the name, which replaces _fileList and opens and closes its own data
		// connection.
		if (retrieveDirectoryListing(fileName) == null)
			return false;
		else
			return true;
	} 

	/**********************************************
	 * 
	 * Method: closeDataPortConnection<br>
	 * <br>
	 * This method closes a data port connection<br>
	 * 
	 * @return boolen<br>
	 *  true if it successfully closed<br>
	 * false otherwise<br>
	 * ************************************************/ 
	protected boolean closeDataPortConnection() {

		// ---------------------------------------------------------------
		// Close connection
		// ---------------------------------------------------------------
		try {
			if (_dataSocket != null) {
				_dataSocket.close();
			}
			if (_serverDataSocket != null) {
				_serverDataSocket.close();
			}
		}

		catch(IOException e) {
			_lastReply = "IO ERROR";
			return false;
		}

		return true;
	} 

	/**********************************************
	 * 
	 * Method: logIn<br>
	 * <br>
	 * This methods provides the logging into a server<br>
	 * 
	 * @param String userName<br>
	 * The login name to use
	 * @param String userPassword<br> 
	 * The password to use
	 * @return boolean<br>
	 *  true if logged in<br>
	 * false It did not log in<br>
	 * ************************************************/ 
	protected boolean logIn(String userName, String userPassword) {

		new String();

		// ---------------------------------------------------------------
		// Send user name and password
		// ---------------------------------------------------------------
		return (command(new StringBuffer("USER ").append(userName.trim()).toString()) && 
				_codeReturned == 331 && 
				command(new StringBuffer("PASS ").append(userPassword.trim()).toString()) &&
				_status == 2);
	} 

	/**********************************************
	 * 
	 * Method: command<br>
	 * <br>
	 * This method send a command to the FTP server on pre-established command<br>
	 * 
	 * @param String command<br>
	 * The command to send
	 * @return boolean<br>
	 * true if command was sent<br>
	 * false it command was not sent<br>
	 * ************************************************/ 
	protected boolean command(String command) {
		// Clearing the code, status and reply keeps callers from reading the result of the
		// previous command.
		if (hasLineBreak(command)) {
			_codeReturned = 0;
			_status = 0;
			_lastReply = "Invalid Command";
			return false;
		}
		// The command is rejected above if it contains CR or LF. This keeps a single argument from
		// adding extra protocol commands.
		_dataOutputStream.println(command);
		return retrieveCommandPortReply();
	} 

	private static boolean hasLineBreak(String s) {
		return s.indexOf('\r') >= 0 || s.indexOf('\n') >= 0;
	}

	/**********************************************
	 * 
	 * Method: retrieveCommandPortReply<br>
	 * <br>
	 * Retrieve the comamnd port response from server<br>
	 * 
	 * @return boolean<br>
	 * true if successfull<br>
	 * false otherwise<br>
	 * ************************************************/ 
	protected boolean retrieveCommandPortReply() {

		int status = 0;
		_codeReturned = 0;
		_status = 0;

		try {
			while (true) {
				// On end of stream readLine returns null, which is handled as a read failure on
				// the command channel.
				_lastReply = _dataInputStream.readLine();
				if (_lastReply == null)
					throw new IOException("End of stream");
				
				// Only lines starting with a three digit code and one more char are replies
				if (_lastReply.length() < 4)
					continue;
				if (!Character.isDigit(_lastReply.charAt(0)) || 
					!Character.isDigit(_lastReply.charAt(1)) || 
					!Character.isDigit(_lastReply.charAt(2)))
						continue;

				_codeReturned = Integer.parseInt(_lastReply.substring(0, 3));

				// This is for multi-line replies. You must parse for code and a '-' char
				if (_lastReply.charAt(3) == '-') { // Mark the current status code for later
					status = Integer.parseInt(_lastReply.substring(0, 3));
					continue;
				}

				// No more reply lines if get code followed by a space
				if (_lastReply.charAt(3) == ' ') {
					// A multi-line reply ends only at a line with the same code followed by a
					// space, as in "230-..." then "230 ok". A status of 0 means the reply was a
					// single line.
					if (status == 0 || status == _codeReturned) // Received code is the previously marked
						break;
				}
			}
		}
		catch(IOException e) {
			// -1 marks a read failure on the command channel, as distinct from 0, which command()
			// sets for a rejected line.
			_codeReturned = -1;
			_lastReply = " ";
			return false;
		}

		// The class digit (2 for 2xx, 5 for 5xx) comes from the final reply line, so callers test
		// _status == 2 for success and read _codeReturned for the exact code.
		_status = Integer.parseInt(_lastReply.substring(0, 1));
		return true;
	} 

	/**********************************************
	 * 
	 * Method: checkConnectionType<br>
	 * <br>
	 * This method tells the calling object if peer port<br>
	 * or combined data/peer port connection is to be established<br>
	 * <br>
	 * It returns either 1 or 2 for combined/peer ports respectively<br>
	 * <br>
	 * @return int<br>
	 * -1 if an error occurred<br>
	 * 1 if a combined data/peer port connection is requested<br>
	 * 2 if a peer port connection is requested<br>
	 * <br>
	 * ************************************************/ 
	protected int checkConnectionType() {
		
		int reply = -1;

		// ---------------------------------------------------------------
		// Request Passive mode connection
		// ---------------------------------------------------------------
		if (command("PASV")) {
			switch (_codeReturned) {
				case 227: 		// Pasv command OK, set passive mode
					reply = 1;
					break;
				case 425: 		// Pasv command returned error, use standard procedures
					reply = 2;
					break;
				default: 		// Any other reply is error with the connection
					reply = -1;
					break;
			}
		}
		
		else {
			reply = -1;
		}
		
		return reply;
	} 

	/**********************************************
	 * 
	 * Method: retrievePASVPort<br>
	 * <br>
	 * This method retrieves port number of socket cpresponding to<br>
	 * the PASV return string <br>
	 * 
	 * @param String lastReply<br>
	 *	The last line received from the server
	 * @return int PortNum<br>
	 *	Port number of the data port, -1 if it cannot be parsed
	 * <br>
	 * ************************************************/ 
	protected int retrievePASVPort(String lastReply) {
			
		int start = -1, end = -1;
		int PortNum = 0;
		int hiByte = 0, loByte = 0;

		// ---------------------------------------------------------------
		// PASV command returns a string containing the following:
		// "227 Entering Passive Mode (h1,h2,h3,h4,p1,p2).\r\n"
		// <p1,p2> are the port number in DECIMAL base. To obtain
		// integral port number value, you need to calculate: p1*256+p2.
		// ---------------------------------------------------------------
		end = lastReply.lastIndexOf(','); // Find the last comma before low byte
		// The low port byte is the text between the last comma and the last ')'. For
		// "(10,0,0,1,19,137)" that text is "137".
		int close = lastReply.lastIndexOf(')');
		if (close <= end)
			return -1;
		String tempStr = lastReply.substring(end+1, close);

		try {
			loByte = Integer.parseInt(tempStr);
		}
		catch (NumberFormatException e) {
			return -1;
		}

		 // Walk back from the last comma to the comma before the hi byte
		start = end;
		for (int i = end - 1; i >= 0; --i, --start)
		{
			if (lastReply.charAt(i) == ',') 		  // Found it
				break;
		}

		tempStr = lastReply.substring(start, end);
	
		try {
			hiByte = Integer.parseInt(tempStr);
		}
		catch (NumberFormatException e) {
			return -1;
		}

		// Example: p1=19 and p2=137 give 19*256+137 = 5001.
		PortNum = hiByte * 256 + loByte;

		return PortNum;
	} 

	/**********************************************
	 * 
	 * Method: retrieveDataSocketType<br>
	 * <br>
	 * This method retrieves the socket type for<br>
	 * the data port (combined or peer)<br>
	 * 
	 * @return int<br>
	 *	1 if combined<br>
	 * <br>
	 * 2 if peer<br>
	 * <br>
	 * -1 if error<br>
	 * ************************************************/ 

	
	protected int retrieveDataSocketType() {

		int		reply = 0;
		int		dataPortNum = -1;

		// ---------------------------------------------------------------
		// Clean-up
		// ---------------------------------------------------------------
		_dataSocket = null;
		_serverDataSocket = null;

		// ---------------------------------------------------------------
		// Establish Connection Type between Client and Server
		// ---------------------------------------------------------------
		reply = checkConnectionType();

		// ---------------------------------------------------------------
		// Open the data socket for the connection type
		// ---------------------------------------------------------------
		switch (reply) {
			case 1: // means combined data/peer port connection is to be established		
					// If the port could not be parsed, dataPortNum is -1 and the Socket
					// constructor rejects it. That exception is handled as a connection error.
					dataPortNum = retrievePASVPort(getLastReply());
					try {
						_dataSocket = new java.net.Socket(getServerName(), dataPortNum);
					}	

					catch(UnknownHostException e) {
						_lastReply = "Unknown Host";
						reply = -1;
						_dataSocket = null;
					}
					catch(IOException e) {
						_lastReply = "IO ERROR";
						reply = -1;
						_dataSocket = null;
					}	
					catch(IllegalArgumentException e) {
						_lastReply = "IO ERROR";
						reply = -1;
						_dataSocket = null;
					}
					break;

			case 2: // means peer port connection is to be established		
					try {
						// Port 0 lets the system pick a free local port, which retrieveInputStream
						// then sends to the server in the PORT command.
						_serverDataSocket = new java.net.ServerSocket(0);
					}
					catch(IOException e) {
						_lastReply = "IO ERROR";
						reply = -1;
						_serverDataSocket = null;
					}
					break;

			default:
					_lastReply = "Connection Error";
					reply = -1;
					_serverDataSocket = null;
					break;
		} // end switch

		return reply;	
	} 

	/**********************************************
	 * 
	 * Method: retrieveInputStream<br>
	 * <br>
	 * This method sends the given command and returns the input stream<br>
	 * of the data connection to the calling method. It works for regular<br>
	 * and passive modes of transfer.<br>
	 * The calling method needs to read the server response after reading<br>
	 * all the content. This can be done by calling retrieveCommandPortReply()<br>
	 * 
	 * @param int 	portType<br>
	 * 1 combined port data connection, i.e. passive mode: the client connects<br>
	 * to the data port announced by the server.<br>
	 * 2 peer port connection. The client listens on a local port announced<br>
	 * with the PORT command and accepts the server's connection.<br>
	 * @param String string<br> 
	 * The string to execute on the command port.<br>
	 * @return InputStream<br> 
	 * It representes the input stream of incoming data.<br>
	 * null: upon error or if no data is going to be transferred<br>
	 *
	 * ************************************************/ 

	
	protected InputStream retrieveInputStream(int portType, String string) {
		
		InputStream		tempInputStream = null;
		byte[]				hostIP = new byte[4];
		short[]				nn = new short[4];
		int					portNum;

		// ---------------------------------------------------------------
		// Send command to ftp server and get back response
		// ---------------------------------------------------------------
		try {
			switch (portType) {
			
				// In passive mode the client has already connected in retrieveDataSocketType.
				// Status 1 (preliminary, e.g. 150) or 2 lets the data be read.
				case 1: // Combined port connection means passive mode
					if (command(string) && (_status == 2 || _status==1)) {
						tempInputStream = _dataSocket.getInputStream();
					} 
					else
						return null;
					break;
			// ---------------------------------------------------------------
			// Send PORT command to server, this command is part of peer connection
			// ---------------------------------------------------------------
				case 2:
					InetAddress ia = _serverDataSocket.getInetAddress();
					// The announced address is the local address of the command connection, not
					// the address the server socket is bound to.
					ia = _socket.getLocalAddress();
					hostIP = ia.getAddress();
					portNum = _serverDataSocket.getLocalPort();

					// Java bytes are signed, so 256 is added to negative values. For example, the
					// byte -64 becomes 192.
					for (int i = 0; i < 4; i++) {
						nn[i] = hostIP[i];
						if (nn[i] < 0)
							nn[i] += 256;
					}

					String tempStr = 
					new StringBuffer("PORT ").
					append(nn[0]).append(",").append(nn[1]).append(",").append(nn[2]).append(",").append(nn[3]).
					append(",").append((portNum&0xFF00)>>8).append(",").append(portNum&0xFF).toString();
					_dataOutputStream.println(tempStr);
					
 					// The PORT reply must be read before the next command, otherwise it would be
 					// taken as the reply to RETR, STOR or LIST.
 					retrieveCommandPortReply(); // Read the reply to the PORT command
					
 					if (command(string) && (_status == 2 || _status==1)) {
						// Wait for the server to connect to the listening socket
 						_dataSocket = _serverDataSocket.accept();
						tempInputStream = _dataSocket.getInputStream();
						
					}
					else
						return null;
					break;

				case -1:
					// -1 is the error value from retrieveDataSocketType. It goes to null like any
					// other unknown type.
					return null;

				default:
					return null;
			} // end switch

			return tempInputStream;
		}
		catch(IOException e) {
			_lastReply = "IO ERROR";
			return null;
		}
	} 

	/**********************************************
	 * 
	 * Method: transferMode<br>
	 * <br>
	 * This method changes mode of transfer. Allowed values are:<br>
	 * <br>
	 * transferType=0 ASCII<br>
	 * <br>
	 * transferType=1 Binary<br>
	 * <br>
	 * transferType=2 EBCDIC<br>
	 * <br>
	 * transferType=3 local (sent as Binary)<br>
	 * <br>
	 * transferType=4 local byte size (TYPE L)<br>
	 * 
	 * @param	int transferType<br>
	 *  The transfer type desired
	 * @return boolean<br>
	 *  true if changed correctly<br>
	 * false otherwise<br>
	 * ************************************************/ 
	protected boolean transferMode(int transferType) {

		String command = null;
		boolean result = false;

		// ---------------------------------------------------------------
		// Make transferType between 0 and 4
		// ---------------------------------------------------------------
		switch (transferType) {
			case 0: 
				command = "TYPE A"; // ASCII
				break;
			// Types 1 and 3 both map to image mode "TYPE I".
			case 1: 			   // Binary
			case 3: 			   // local byte, sent as BINARY
				command = "TYPE I"; 
				break;
			case 2: 
				command = "TYPE E"; // EBCDIC
				break;
			case 4: 
				command = "TYPE L"; // local byte size
				break;
		}

		// Any transferType outside 0 to 4 leaves command null, and false is returned without
		// contacting the server.
		if (command == null)
			return result;

		if ((command(command))) {
			if (_status == 2) {
				result = true;
			}
		}
		return result;
	} 

}
