/*
 * These tests check the HTTP client against a JDK HttpServer on a free local port. The server
 * records the method, URI and X-Test header of each request in seen, then answers with an X-Reply
 * header and the body "body of" plus the URI. connected aims an HTTP object at a port and connects
 * it, and readAll drains readFile in 64-byte chunks. The calls go connect, openRequest,
 * addRequestHeader, sendRequest, then queryInfo and readFile, then closeRequest or
 * closeConnection. One test uses a raw socket peer that delays its headers, sends more than a read
 * buffer holds, and then breaks the connection.
 */
package zalroto.powerj.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.List;
import java.util.Vector;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HTTPTest {
	HttpServer server;
	/**
	 * A Vector is synchronized, since the handler adds to it on server threads.
	 */
	List<String> seen = new Vector<>();

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
				+ exchange.getRequestHeaders().get("X-Test"));
			byte[] body = ("body of " + exchange.getRequestURI()).getBytes();
			exchange.getResponseHeaders().set("X-Reply", "yes");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	static HTTP connected(int port) {
		HTTP http = new HTTP();
		http.setServerName("127.0.0.1");
		http.setServerPort(port);
		assertTrue(http.connect());
		return http;
	}

	static String readAll(HTTP http) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[64];
		// The loop stops at the first result of zero or less, so an error ends it as well as end
		// of data.
		for (int n; (n = http.readFile(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toString();
	}

	@Test
	void twoRequestsOnOneObject() {
		HTTP http = connected(server.getAddress().getPort());
		assertTrue(http.openRequest("/one", "GET", "HTTP/1.0"));
		assertTrue(http.addRequestHeader("X-Test", "first", 1));
		assertTrue(http.sendRequest());
		assertEquals("yes", http.queryInfo("X-Reply"));
		// readFile returns the raw response, so the body follows the blank line after the headers.
		assertTrue(readAll(http).endsWith("\r\n\r\nbody of /one"));
		assertTrue(http.closeRequest());
		assertTrue(http.closeConnection());

		// The same object connects again after closeConnection.
		assertTrue(http.connect());
		assertTrue(http.openRequest("/two", "POST", "HTTP/1.0"));
		assertTrue(http.addRequestHeader("X-Test", "second", 1));
		assertTrue(http.sendRequest());
		// "body of /two" is 12 bytes, and the lower-case name still finds the header.
		assertEquals("12", http.queryInfo("content-length"));
		assertTrue(readAll(http).endsWith("body of /two"));
		assertTrue(http.closeConnection());
		assertEquals(List.of("GET /one [first]", "POST /two [second]"), seen);
	}

	@Test
	void lateHeadersAndABrokenConnection() throws Exception {
		// Keeps the peer from resetting until the client has read the partial body.
		CountDownLatch bodyRead = new CountDownLatch(1);
		try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread peer = new Thread(() -> {
				try (Socket s = raw.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Skips the request up to the blank line that ends its headers.
					while (!in.readLine().isEmpty())
						;
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.0 200 OK\r\n".getBytes());
					out.flush();
					// The pause makes the status line arrive in a separate read from the headers.
					Thread.sleep(300);
					out.write(("X-Cookie: " + "c".repeat(10000) + "\r\nContent-Type: text/plain\r\n"
						+ "Content-Length: 100\r\n\r\npartial").getBytes());
					out.flush();
					bodyRead.await();
					// A linger time of zero makes close reset the connection instead of ending it
					// normally.
					s.setSoLinger(true, 0);
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// A daemon thread cannot keep the JVM running if the peer hangs.
			peer.setDaemon(true);
			peer.start();
			HTTP http = connected(raw.getLocalPort());
			assertTrue(http.openRequest("/late", "GET", "HTTP/1.0"));
			assertTrue(http.sendRequest());
			// a header block longer than the read buffer comes after the status line was read:
			// each query still finds its header
			assertEquals("text/plain", http.queryInfo("Content-Type"));
			assertEquals("100", http.queryInfo("Content-Length"));

			// the server breaks the connection before the whole body is sent: no end of data
			StringBuilder got = new StringBuilder();
			byte[] buffer = new byte[256];
			// Stops at "partial" rather than waiting for the 100 announced bytes, which never
			// come.
			for (int n; !got.toString().endsWith("partial") && (n = http.readFile(buffer)) > 0; )
				got.append(new String(buffer, 0, n));
			assertTrue(got.toString().startsWith("X-Cookie: ccc"));
			bodyRead.countDown();
			peer.join();
			// After the reset, readFile reports the broken connection as -2.
			assertEquals(-2, http.readFile(buffer));
		}
	}

	@Test
	void requestLineAndHeaderRules() {
		HTTP http = new HTTP();
		// Only HTTP is accepted as protocol, and a CR or LF in the path is refused.
		assertFalse(http.openRequest("/", "GET", "FTP/1.0"));
		assertFalse(http.openRequest("/\r\nX-Evil: 1", "GET", "HTTP/1.0"));
		assertFalse(http.addRequestHeader("X-Test", "a\nb", 1));
		// The protocol is matched in any case, and an empty method is sent as GET, as seen shows.
		assertTrue(http.openRequest("/r", "", "http/1.0"));

		// Mode 2 fails because no X-Test exists yet, 0 adds it, 1 then fails because it exists, 7
		// is refused, and 2 replaces it, so only "new" reaches the server.
		assertFalse(http.addRequestHeader("X-Test", "old", 2));
		assertTrue(http.addRequestHeader("X-Test", "old", 0));
		assertFalse(http.addRequestHeader("X-Test", "again", 1));
		assertFalse(http.addRequestHeader("X-Test", "other", 7));
		assertTrue(http.addRequestHeader("X-Test", "new", 2));

		http.setServerName("127.0.0.1");
		http.setServerPort(server.getAddress().getPort());
		assertTrue(http.connect());
		// A second connect on an open connection fails, and so does a second closeConnection.
		assertFalse(http.connect());
		assertTrue(http.sendRequest());
		readAll(http);
		assertTrue(http.closeConnection());
		assertFalse(http.closeConnection());
		assertEquals(List.of("GET /r [new]"), seen);
	}
}
