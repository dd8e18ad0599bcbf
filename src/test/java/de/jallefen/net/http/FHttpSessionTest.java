package de.jallefen.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jallefen.object.mime.FMimeObject;
import de.jallefen.object.tree.FNode;
import de.jallefen.util.FFileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The small HTTP server: each accepted connection is handed to an FHttpSession. */
public class FHttpSessionTest {

	/** Answers dynamic requests with the parameters and the uploaded file it got. */
	public static class FEchoSession extends FHttpSession {
		/**
		 * Only what reaches handleDynamicRequest is answered here. Files are served by the base
		 * class.
		 */
		public FEchoSession(Socket pSocket, FNode pTree) {
			super(pSocket, pTree);
		}

		@Override
		public void handleDynamicRequest(BufferedOutputStream pOutput) {
			StringBuilder tAnswer = new StringBuilder("name=" + mHttpRequest.getParameter("name"));
			// This is found only if part names are decoded as ISO-8859-15; see the multipart test.
			if (mHttpRequest.getParameter("\u20ac") != null) {
				tAnswer.append(" euro=").append(mHttpRequest.getParameter("\u20ac"));
			}
			if (mHttpRequest.hasParts()) {
				tAnswer.append(" parts=").append(Collections.list(mHttpRequest.getParts()).size());
			}
			FMimeObject tFile = mHttpRequest.getPart("file");
			if (tFile != null) {
				tAnswer.append(" file=").append(tFile.getFileName()).append(' ').append(tFile.getMimeType())
					.append(' ').append(new String(tFile.getBytes()));
			}
			sendHtmlMessage(tAnswer.toString(), pOutput);
		}
	}

	private static ServerSocket sServer;
	private static final File DATA = new File("data");
	private static final File ROOT = new File(DATA, "html");
	private static final File PAGE = new File(ROOT, "FHttpSessionTest.html");
	/** the folders that this test made, removed after it */
	private static boolean sMadeData, sMadeRoot;

	@BeforeClass
	public static void start() throws Exception {
		// Recorded before mkdirs, so stop removes only folders this test created. File.delete
		// leaves a folder in place if it is not empty.
		sMadeData = !DATA.exists();
		sMadeRoot = !ROOT.exists();
		ROOT.mkdirs();
		FFileUtils.writeFile(PAGE, "<html>Grüße</html>", "UTF-8");
		// Port 0 picks a free port. Only loopback is bound, with a backlog of 10.
		sServer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread tAcceptor = new Thread() {
			public void run() {
				// Closing sServer in stop makes accept throw, which ends this loop.
				try {
					while (true) {
						// Constructing the session is all this thread does with a connection
						// before accepting the next.
						new FEchoSession(sServer.accept(), new FNode());
					}
				} catch (Exception tClosed) {
				}
			}
		};
		// Daemon, so it never keeps the JVM alive.
		tAcceptor.setDaemon(true);
		tAcceptor.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		sServer.close();
		PAGE.delete();
		if (sMadeRoot) {
			ROOT.delete();
		}
		if (sMadeData) {
			DATA.delete();
		}
	}

	static String request(String pRequest) throws Exception {
		Socket tSocket = new Socket(InetAddress.getLoopbackAddress(), sServer.getLocalPort());
		tSocket.setSoTimeout(10000);
		OutputStream tOut = tSocket.getOutputStream();
		// ISO-8859-1 writes each char below 256 as one byte. The body length in chars thus equals
		// Content-Length in bytes ("Köln" counts 4).
		tOut.write(pRequest.getBytes("ISO-8859-1"));
		tOut.flush();
		InputStream tIn = tSocket.getInputStream();
		ByteArrayOutputStream tAnswer = new ByteArrayOutputStream();
		byte[] tBuffer = new byte[4096];
		// Reads until the server closes the connection. The timeout bounds a hang.
		for (int tRead; (tRead = tIn.read(tBuffer)) > 0;) {
			tAnswer.write(tBuffer, 0, tRead);
		}
		tSocket.close();
		return tAnswer.toString("UTF-8");
	}

	@Test
	public void servesFilesWithTypeAndGmtDates() throws Exception {
		String tAnswer = request("GET /FHttpSessionTest.html HTTP/1.0\r\n\r\n");
		// The request is HTTP/1.0, but the status line says HTTP/1.1.
		assertTrue(tAnswer, tAnswer.startsWith("HTTP/1.1 200 OK"));
		assertTrue(tAnswer, tAnswer.contains("Content-Type: text/html"));
		// The Date header uses the RFC 1123 format and is always in GMT.
		assertTrue(tAnswer, tAnswer.matches("(?s).*Date: \\w{3}, \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d GMT\r\n.*"));
		assertTrue(tAnswer, tAnswer.matches("(?s).*Expires: [^\r]* GMT\r\n.*"));
		assertTrue(tAnswer, tAnswer.endsWith("\r\n\r\n<html>Grüße</html>"));
	}

	@Test
	public void parametersReachTheDynamicHandler() throws Exception {
		// %FC is ü in ISO-8859-1. The answer "name=Jürgen" is 12 bytes in UTF-8, because ü takes
		// two.
		String tAnswer = request("GET /FHttpSessionTest.html?name=J%FCrgen HTTP/1.0\r\n\r\n");
		assertTrue(tAnswer, tAnswer.endsWith("name=Jürgen"));
		assertTrue(tAnswer, tAnswer.contains("Content-Length: 12\r\n"));

		String tBody = "name=Anna+Maria&x=1";
		tAnswer = request("POST /form HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: "
			+ tBody.length() + "\r\n\r\n" + tBody);
		// "+" decodes to a space. x is not echoed.
		assertTrue(tAnswer, tAnswer.endsWith("name=Anna Maria"));
	}

	@Test
	public void multipartUploadWithMixedCaseBoundary() throws Exception {
		String tBoundary = "----WebKitFormBoundaryAbCdEf";
		// the field named by the byte A4, the euro sign in ISO-8859-15
		String tBody = "--" + tBoundary + "\r\nContent-Disposition: form-data; name=\"\u00a4\"\r\n\r\n5\r\n"
			+ "--" + tBoundary + "\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nC++ 100% Köln\r\n"
			+ "--" + tBoundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\nline one\r\nline two\r\n"
			+ "--" + tBoundary + "\r\nContent-Disposition: form-data; name=\"more\"; filename=\"\"\r\n"
			+ "Content-Type: application/octet-stream\r\n\r\n\r\n--" + tBoundary + "--\r\n";
		String tAnswer = request("POST /upload HTTP/1.0\r\nContent-Type: multipart/form-data; boundary=" + tBoundary
			+ "\r\nContent-Length: " + tBody.length() + "\r\n\r\n" + tBody);
		// Form fields arrive as parameters, and only one of the two file parts is counted. The
		// file keeps its inner CRLF but loses the one before the boundary.
		assertTrue(tAnswer, tAnswer.endsWith("name=C++ 100% Köln euro=5 parts=1 file=notes.txt text/plain line one\r\nline two"));
	}

	@Test
	public void refusesPathsOutsideTheRootAndOtherMethods() throws Exception {
		// A path leaving the root gets the same 400 as a missing file.
		assertTrue(request("GET /../../pom.xml HTTP/1.0\r\n\r\n").startsWith("HTTP/1.1 400 Bad Request"));
		assertTrue(request("GET /missing.html HTTP/1.0\r\n\r\n").startsWith("HTTP/1.1 400 Bad Request"));
		String tAnswer = request("DELETE /FHttpSessionTest.html HTTP/1.0\r\n\r\n");
		assertTrue(tAnswer, tAnswer.startsWith("HTTP/1.1 405 Method Not Allowed"));
		assertTrue(tAnswer, tAnswer.contains("Allow: GET,POST"));
		// The refused DELETE left the file in place.
		assertEquals(true, PAGE.exists());
	}
}
