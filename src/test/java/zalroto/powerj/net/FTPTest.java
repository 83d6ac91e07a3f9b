/*
 * Tests the FTP client against an Apache FtpServer on the loopback address and a free port, with
 * one user whose home is a temporary directory and who has write permission. client fills in host,
 * port, user and password, so each test chooses only the password or an FTP subclass. The tests
 * run a full session of folders and files, refused logins and commands, and transfers with
 * checkConnectionType overridden. A last test uses a hand-written control and data server that
 * sends a listing in two bursts.
 */
package zalroto.powerj.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPTest {
	/**
	 * Shared by the whole class, so files written by one test remain for later tests.
	 */
	@TempDir static Path home;
	static FtpServer server;
	static int port;

	@BeforeAll
	static void startServer() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a port, and the real port is read back from the listener
		// after start.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("alice");
		user.setPassword("secret");
		user.setHomeDirectory(home.toString());
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	static FTP client(FTP ftp, String password) {
		ftp.setServerName("127.0.0.1");
		ftp.setServerPort(port);
		ftp.setUserName("alice");
		ftp.setUserPassword(password);
		return ftp;
	}

	static Path randomFile(Path dir, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding Random with the size makes the bytes repeatable, and each call writes up.bin in
		// the given directory, replacing any earlier one.
		new Random(size).nextBytes(data);
		return Files.write(dir.resolve("up.bin"), data);
	}

	@Test
	void sessionWithFoldersAndFiles(@TempDir Path local) throws Exception {
		Path up = randomFile(local, 100000);
		Path down = local.resolve("down.bin");
		FTP ftp = client(new FTP(), "secret");
		assertTrue(ftp.connect(), ftp.getLastReply());
		try {
			assertEquals("/", ftp.retrieveCurrentDirectory());
			assertTrue(ftp.createDirectory("docs"));
			assertTrue(ftp.changeCurrentDirectory("docs"));
			assertEquals("/docs", ftp.retrieveCurrentDirectory());

			// The third argument is the transfer type; 1 and 3 succeed in these tests, while 9 is
			// refused with Transfer Type Error.
			assertTrue(ftp.putFile(up.toString(), "a.bin", 1, false));
			// 226 is the standard FTP reply for a finished transfer that closes the data
			// connection.
			assertEquals(226, ftp.getStatus());
			assertArrayEquals(Files.readAllBytes(up), Files.readAllBytes(home.resolve("docs/a.bin")));
			assertTrue(ftp.renameFile("a.bin", "b.bin"));

			Vector list = ftp.retrieveDirectoryListing("/docs");
			assertEquals(1, list.size());
			assertTrue(((String) list.get(0)).endsWith(" b.bin"), (String) list.get(0));

			assertTrue(ftp.retrieveFile("b.bin", down.toString(), 1, false));
			assertArrayEquals(Files.readAllBytes(up), Files.readAllBytes(down));

			assertTrue(ftp.deleteFile("b.bin"));
			// Once the only file is deleted, the listing comes back as null, not as an empty
			// vector.
			assertNull(ftp.retrieveDirectoryListing("/docs"));
			assertTrue(ftp.changeCurrentDirectory(".."));
			assertTrue(ftp.removeDirectory("docs"));
			assertFalse(Files.exists(home.resolve("docs")));
		}
		finally {
			assertTrue(ftp.closeConnection());
		}
	}

	@Test
	void refusedLoginsAndCommands(@TempDir Path local) throws Exception {
		FTP ftp = client(new FTP(), "wrong");
		assertFalse(ftp.connect());
		assertEquals(530, ftp.getStatus());
		FTP empty = client(new FTP(), "");
		assertFalse(empty.connect());
		assertEquals("Invalid User NAME / Password", empty.getLastReply());
		assertFalse(empty.deleteFile("x"));
		assertEquals("No Connection Is Established", empty.getLastReply());
		// With a backlog of 1, the thread accepts one connection and closes it at once, so the
		// client loses the connection before any greeting. join limits the wait to five seconds.
		try (ServerSocket hangUp = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread server = new Thread(() -> {
				try {
					hangUp.accept().close();
				}
				catch (Exception e) {
				}
			});
			server.start();
			FTP gone = client(new FTP(), "secret");
			gone.setServerPort(hangUp.getLocalPort());
			assertFalse(gone.connect(), "the server hangs up");
			server.join(5000);
		}

		Path up = randomFile(local, 10);
		Files.write(home.resolve("kept.txt"), "kept".getBytes());
		ftp = client(new FTP(), "secret");
		assertTrue(ftp.connect());
		try {
			// Putting onto an existing remote file fails with Remote File Exists, and retrieving
			// into the existing local up.bin fails as well.
			assertFalse(ftp.putFile(up.toString(), "kept.txt", 1, false));
			assertEquals("Remote File Exists", ftp.getLastReply());
			assertFalse(ftp.retrieveFile("kept.txt", up.toString(), 1, false));
			assertFalse(ftp.putFile(up.toString(), "new.txt", 9, true));
			assertEquals("Transfer Type Error", ftp.getLastReply());
			assertFalse(ftp.deleteFile("absent.txt"));
			// Any 4xx reply passes, so only the hundreds digit is compared; 450 / 100 gives 4.
			assertEquals(4, ftp.getStatus() / 100);
			// A new name that carries CR LF and a second command must not reach the server as a
			// DELE, so kept.txt must keep its content.
			assertFalse(ftp.renameFile("kept.txt", "x\r\nDELE kept.txt"));
			assertEquals("kept", Files.readString(home.resolve("kept.txt")));
		}
		finally {
			ftp.closeConnection();
		}
	}

	@Test
	void activeModeWhenPassiveIsRefused(@TempDir Path local) throws Exception {
		Path up = randomFile(local, 5000);
		Path down = local.resolve("down.bin");
		FTP ftp = client(new FTP() {
			// Returns 2 on every call, and the transfers below must still succeed with that value.
			protected int checkConnectionType() {
				return 2;
			}
		}, "secret");
		assertTrue(ftp.connect());
		try {
			assertTrue(ftp.putFile(up.toString(), "active.bin", 3, false));
			assertTrue(((String) ftp.retrieveDirectoryListing("active.bin").get(0)).endsWith(" active.bin"));
			assertTrue(ftp.retrieveFile("active.bin", down.toString(), 3, true));
			assertArrayEquals(Files.readAllBytes(up), Files.readAllBytes(down));
		}
		finally {
			ftp.closeConnection();
		}
	}

	@Test
	void listingSentInTwoBurstsIsReadWhole() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		try (ServerSocket control = new ServerSocket(0, 1, loopback);
			 ServerSocket data = new ServerSocket(0, 1, loopback)) {
			Thread fake = new Thread(() -> {
				try (Socket c = control.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
					OutputStream out = c.getOutputStream();
					out.write("220 ready\r\n".getBytes());
					for (String line; (line = in.readLine()) != null; ) {
						if (line.startsWith("USER"))
							out.write("331 password\r\n".getBytes());
						else if (line.startsWith("PASS"))
							out.write("230 in\r\n".getBytes());
						else if (line.startsWith("PASV"))
							out.write(("227 Passive (127,0,0,1," + (data.getLocalPort() >> 8) + ","
								+ (data.getLocalPort() & 255) + ")\r\n").getBytes());
						else if (line.startsWith("LIST")) {
							out.write("150 here\r\n".getBytes());
							try (Socket d = data.accept()) {
								String row = "-rw-r--r-- 1 u g 1 Jan 1 00:00 f";
								d.getOutputStream().write((row + "1\r\n" + row + "2\r\n" + row + "3\r\n").getBytes());
								// The pause splits the six rows into two writes, so a reader that
								// stops after the first chunk would get three rows; six are
								// expected.
								Thread.sleep(300);
								d.getOutputStream().write((row + "4\r\n" + row + "5\r\n" + row + "6\r\n").getBytes());
							}
							out.write("226 done\r\n".getBytes());
						}
					}
				}
				catch (Exception e) {
				}
			});
			fake.start();
			FTP ftp = client(new FTP(), "secret");
			ftp.setServerPort(control.getLocalPort());
			assertTrue(ftp.connect());
			assertEquals(6, ftp.retrieveDirectoryListing("/").size());
			assertEquals(226, ftp.getStatus());
			ftp.closeConnection();
			fake.join(5000);
		}
	}
}
