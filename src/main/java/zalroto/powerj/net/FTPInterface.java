/*
 * Declares the operations of an FTP session: connecting, closing, listing, moving files in either
 * direction, deleting and renaming files, and managing directories. Most calls return a boolean,
 * and getStatus and getLastReply are the only other ways this interface offers to see how a call
 * went.
 */
package zalroto.powerj.net;

import java.util.Vector;

/**
 * The FTP session operations offered by FTP.
 */
public interface FTPInterface
{
	public int getStatus();

	public String getLastReply();

	public boolean connect();

	public boolean closeConnection();

	/**
	 * The listing is a raw Vector, so callers must cast its elements.
	 */
	public Vector retrieveDirectoryListing(String path);

	public boolean retrieveFile(String remoteFileName, String destFileName, 
				    int transferType, boolean overWrite);

	public boolean putFile(String sourceFileName, String remoteFileName, 
				int transferType, boolean overWrite);

	public boolean deleteFile(String fileName);

	public boolean renameFile(String fileOldName, String fileNewName);

	public boolean createDirectory(String dirName);

	public boolean removeDirectory(String dirName);

	public String retrieveCurrentDirectory();

	public boolean changeCurrentDirectory(String dirName);
}
