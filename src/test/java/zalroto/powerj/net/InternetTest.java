/*
 * Tests Internet, which opens and reads a URL built from a protocol, host, port and file, against
 * a JDK HttpServer on a free loopback port that serves 20000 random bytes. It also tests the
 * static helpers that build a URL string and split a URL into its parts.
 */
package zalroto.powerj.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Random;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

class InternetTest {

	@Test
	void openAndReadURL() throws Exception {
		byte[] data = new byte[20000];
		new Random(1).nextBytes(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data.bin", exchange -> {
			// An HttpServer context matches by path prefix, so /data.bin.missing also reaches this
			// handler; the exact check gives it a 404 with no body, and open returns false.
			boolean found = exchange.getRequestURI().getPath().equals("/data.bin");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? data.length : -1);
			if (found)
				exchange.getResponseBody().write(data);
			exchange.close();
		});
		server.start();
		try {
			Internet net = new Internet();
			net.setProtocolName("HTTP");
			net.setServerName("127.0.0.1");
			net.setServerPort(server.getAddress().getPort());
			net.setFile("/data.bin");
			assertTrue(net.open());
			// Expected to equal the Content-Length sent, 20000.
			assertEquals(data.length, net.queryDataAvailable());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = net.readFile(buffer)) != -1; )
				out.write(buffer, 0, n);
			net.close();
			assertArrayEquals(data, out.toByteArray());
			assertNull(net.getURLConnection());

			net.setFile("/data.bin.missing");
			assertFalse(net.open());
		}
		finally {
			server.stop(0);
		}
	}

	@Test
	void createAndCrackURL() throws Exception {
		// The protocol is trimmed, so " http " becomes http.
		String url = Internet.createURL(" http ", "127.0.0.1", 8080, "/a/b.txt", "part");
		assertEquals("http://127.0.0.1:8080/a/b.txt#part", url);
		URLComponents parts = Internet.crackURL(new URL(url));
		assertEquals("http", parts._protocol);
		assertEquals("127.0.0.1", parts._host);
		assertEquals(8080, parts._port);
		assertEquals("/a/b.txt", parts._file);
		assertEquals("part", parts._ref);

		assertEquals("ftp://host", Internet.createURL("ftp", "host", -1, "", ""));
		parts = Internet.crackURL(new URL("ftp://host"));
		assertEquals(-1, parts._port);
		assertEquals("", parts._file);
		assertEquals("", parts._ref);

		assertEquals("", Internet.createURL("", "host", 80, "/", ""));
		assertEquals("", Internet.createURL("http", " ", 80, "/", ""));
		assertEquals("", Internet.createURL("http", "host", -2, "/", ""));
	}
}
