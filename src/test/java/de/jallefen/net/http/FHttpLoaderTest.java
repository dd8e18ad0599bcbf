/*
 * Runs the same checks on FHttpLoader against the JDK's HttpServer and against an HttpsServer that
 * uses the test keystore, each bound to loopback on a port the system chooses. The ECHO handler
 * answers with the request method, query, content type and body, so each assertion shows what the
 * loader actually sent. check installs the handler, starts the server and stops it in finally. The
 * HTTPS variant differs only in the server's TLS setup.
 */
package de.jallefen.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.jallefen.object.mime.FMimeObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;

/** The HTTP client against a loopback server, plain and over TLS with the tests' own certificate. */
public class FHttpLoaderTest {

	/** Answers with method, query and body; 404 for /missing. */
	static final HttpHandler ECHO = new HttpHandler() {
		public void handle(HttpExchange pExchange) throws java.io.IOException {
			InputStream tIn = pExchange.getRequestBody();
			ByteArrayOutputStream tBody = new ByteArrayOutputStream();
			byte[] tBuffer = new byte[1024];
			// The whole body is read before the path check, so even the 404 case consumes the
			// request; the loop ends when read returns -1 at the end of the stream.
			for (int tRead; (tRead = tIn.read(tBuffer)) > 0;) {
				tBody.write(tBuffer, 0, tRead);
			}
			if (pExchange.getRequestURI().getPath().equals("/missing")) {
				// A length of -1 sends the status with no response body.
				pExchange.sendResponseHeaders(404, -1);
				pExchange.close();
				return;
			}
			String tType = pExchange.getRequestHeaders().getFirst("Content-Type");
			// A missing query or content type is joined as the text "null".
			byte[] tAnswer = (pExchange.getRequestMethod() + " " + pExchange.getRequestURI().getQuery() + " "
				+ tType + " " + tBody.toString("UTF-8")).getBytes("UTF-8");
			pExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			// The answer is sent with its exact byte length as a fixed-length body.
			pExchange.sendResponseHeaders(200, tAnswer.length);
			pExchange.getResponseBody().write(tAnswer);
			pExchange.close();
		}
	};

	private void check(HttpServer pServer, String pScheme) throws Exception {
		pServer.createContext("/", ECHO);
		pServer.start();
		try {
			String tBase = pScheme + "://localhost:" + pServer.getAddress().getPort();
			FHttpLoader tLoader = new FHttpLoader();
			FMimeObject tGet = tLoader.getMimeFromUrl(tBase + "/page");
			// A plain URL gives a GET with no query, no content type and an empty body, hence "GET
			// null null ".
			assertEquals("GET null null ", new String(tGet.getBytes(), "UTF-8"));
			assertEquals("text/plain; charset=UTF-8", tGet.getMimeType());
			FMimeObject tPost = tLoader.getMimeFromUrl(tBase + "/page?a=1");
			// A URL with a query string is expected to go out as POST, and the server still sees
			// the query a=1.
			assertTrue(new String(tPost.getBytes(), "UTF-8").startsWith("POST a=1 "));
			// A 404 answer makes the loader return null.
			assertNull(tLoader.getMimeFromUrl(tBase + "/missing"));

			FMimeObject tSend = new FMimeObject();
			tSend.setMimeType("application/json");
			tSend.setData("{\"x\":1}".getBytes("UTF-8"));
			FMimeObject tAnswer = tLoader.sendMimeToUrl(tBase + "/post", tSend);
			// The posted object's MIME type arrives as the Content-Type and its bytes as the body.
			assertEquals("POST null application/json {\"x\":1}", new String(tAnswer.getBytes(), "UTF-8"));
		} finally {
			// Zero means the server stops without waiting for open exchanges.
			pServer.stop(0);
		}
	}

	@Test
	public void loadsAndSendsOverHttp() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length to
		// the system default.
		check(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0), "http");
	}

	@Test
	public void loadsAndSendsOverHttps() throws Exception {
		// The server's key and certificate come from the PKCS12 file in the test resources.
		KeyStore tStore = KeyStore.getInstance("PKCS12");
		FileInputStream tIn = new FileInputStream("src/test/resources/tls/localhost.p12");
		tStore.load(tIn, "changeit".toCharArray());
		tIn.close();
		KeyManagerFactory tKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		tKeys.init(tStore, "changeit".toCharArray());
		SSLContext tContext = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source make the context use the defaults.
		tContext.init(tKeys.getKeyManagers(), null, null);
		HttpsServer tServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		tServer.setHttpsConfigurator(new HttpsConfigurator(tContext));
		check(tServer, "https");
	}
}
