/*
 * Plain JUnit tests, without Robolectric, of ConnectURL's GET, POST and submitURL calls against a
 * local echo server, and of ScoreSubmitHandler reading a submit reply. The server answers each
 * request with its method, query and body joined by spaces. It also records that line in requests,
 * in arrival order.
 */
package com.jalvorio.android.scoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectURLTest {
	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();
	private String base;

	/** A local server that answers each request with its method, query and body. */
	@Before
	public void serve() throws Exception {
		// Bound to loopback on port 0, so the system picks a free port and base is built from the
		// real one.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
				+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(line);
			byte[] body = line.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void readsPostsAndFiresUrls() throws Exception {
		// A GET sends no body, so the echo ends in a bare space.
		assertEquals("GET a=top10 ", new ConnectURL(base + "?a=top10").getResponseString());
		// Posting Ann must send the body name=Ann.
		assertEquals("POST a=reg name=Ann", new String(new ConnectURL(base + "?a=reg").getResponseInputStream("Ann").readAllBytes(), StandardCharsets.UTF_8));
		ConnectURL.submitURL(base + "?a=submit&score=5");
		// The third request the server saw, after the two above.
		assertEquals("GET a=submit&score=5 ", requests.get(2));
	}

	private static ScoreSubmitHandler submitReply(String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		ScoreSubmitHandler handler = new ScoreSubmitHandler();
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		return handler;
	}

	@Test
	public void theSubmitReplyGivesTheFlagAndTheId() throws Exception {
		ScoreSubmitHandler accepted = submitReply("<result><flag>Y</flag><id>42</id></result>");
		assertTrue(accepted.isUploadSuccess());
		assertEquals(42, accepted.getId());
		// The flag n reads as a failed upload, and the non-numeric id reads as -1.
		ScoreSubmitHandler refused = submitReply("<result><flag>n</flag><id>none</id></result>");
		assertFalse(refused.isUploadSuccess());
		assertEquals(-1, refused.getId());
	}
}
