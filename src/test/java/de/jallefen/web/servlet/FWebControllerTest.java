/*
 * Starts one embedded Jetty server with the plain controller servlet at /plain and checks it
 * through real HTTP calls: action dispatch, redirects, forwards and includes, error pages, session
 * time-outs and push delivery. The plain application is a temporary folder holding a copy of the
 * example template and the plain configuration, with its descriptor taken from the test resources.
 * get, push and sid are package-visible so FSpringServletTest can reuse them. All tests share the
 * session and continuation manager singletons; a test that shortens the session time-out restores
 * it in a finally block.
 */
package de.jallefen.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jallefen.web.continuation.FContinuationManager;
import de.jallefen.web.continuation.FContinuationReceiver;
import de.jallefen.web.continuation.IContinuationMessage;
import de.jallefen.web.session.FBasicHttpSession;
import de.jallefen.web.session.manager.FHttpSessionManager;
import de.jallefen.web.session.manager.FSessionCleanupJob;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The controller servlet in Jetty 9.4 with the example web application: as
 * FSpringServlet at /example, and as plain FServlet at /plain.
 */
public class FWebControllerTest {

	/** The session class configured for the plain servlet. */
	public static class FTestSession extends FBasicHttpSession {
		private static final long serialVersionUID = 1L;
	}

	/** A push message. */
	static class FNews implements IContinuationMessage {
		private final String mText;

		FNews(String pText) {
			mText = pText;
		}

		/**
		 * Every receiver accepts the message.
		 */
		public boolean checkMessage(FContinuationReceiver pReceiver) {
			return true;
		}

		/**
		 * The text is what a push answer lists for this message.
		 */
		public String toString() {
			return mText;
		}
	}

	private static Server sServer;
	private static String sBase;
	private static File sPlainApp;

	@BeforeClass
	public static void start() throws Exception {
		// the plain servlet has no Spring context: it creates its sessions itself
		FHttpSessionManager.getInstance().setBeanFactory(null);

		// the plain application: the example with other descriptor and configuration
		sPlainApp = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "plain").toFile();
		new File(sPlainApp, "WEB-INF/templates").mkdirs();
		Files.copy(new File("example/webapp/WEB-INF/templates/hello.tpl").toPath(),
			new File(sPlainApp, "WEB-INF/templates/hello.tpl").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File("src/test/resources/web/plain-webapp.xml").toPath(),
			new File(sPlainApp, "WEB-INF/plain-webapp.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);

		// Port 0 lets the system pick a free port; sBase is built from the real one.
		sServer = new Server(new InetSocketAddress("127.0.0.1", 0));
		ContextHandlerCollection tContexts = new ContextHandlerCollection();
		WebAppContext tPlain = new WebAppContext(sPlainApp.getPath(), "/plain");
		tPlain.setDescriptor("src/test/resources/web/plain-web.xml");
		// Parent-first loading makes the servlet use the same manager singletons that the tests
		// query.
		tPlain.setParentLoaderPriority(true);
		tContexts.addHandler(tPlain);
		sServer.setHandler(tContexts);
		sServer.start();
		sBase = "http://127.0.0.1:" + sServer.getURI().getPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		sServer.stop();
	}

	/**
	 * Returns the status, the Location header and the body. Redirects are not followed so a 302
	 * and its target stay visible; for statuses from 400 up the body comes from the error stream;
	 * the 30-second read time-out covers a waiting push request.
	 */
	static String[] get(String pUrl) throws Exception {
		HttpURLConnection tConnection = (HttpURLConnection) new URL(pUrl).openConnection();
		tConnection.setInstanceFollowRedirects(false);
		tConnection.setReadTimeout(30000);
		int tStatus = tConnection.getResponseCode();
		InputStream tIn = tStatus < 400 ? tConnection.getInputStream() : tConnection.getErrorStream();
		ByteArrayOutputStream tBody = new ByteArrayOutputStream();
		if (tIn != null) {
			byte[] tBuffer = new byte[4096];
			for (int tRead; (tRead = tIn.read(tBuffer)) > 0;) {
				tBody.write(tBuffer, 0, tRead);
			}
		}
		// The Location element is null when the header is absent.
		return new String[] {String.valueOf(tStatus), tConnection.getHeaderField("Location"), tBody.toString("UTF-8")};
	}

	/**
	 * Sends a push request, and once it waits, the messages to the slot "news".
	 *
	 * @return the answer to the push request
	 */
	static String push(final String pUrl, String pSid, String... pMessages) throws Exception {
		// The push request blocks until a message comes, so it runs on its own thread while this
		// one polls, for up to 5 seconds, until the session's receiver holds a continuation, that
		// is until the request is suspended. Only then are the messages added; isAlive checks that
		// the request has not answered early.
		final AtomicReference<String[]> tAnswer = new AtomicReference<String[]>();
		Thread tPush = new Thread() {
			public void run() {
				try {
					tAnswer.set(get(pUrl));
				} catch (Exception tException) {
					tException.printStackTrace();
				}
			}
		};
		tPush.start();
		long tEnd = System.currentTimeMillis() + 5000L;
		while ((FContinuationManager.getInstance().getReceiver(pSid) == null
			|| FContinuationManager.getInstance().getReceiver(pSid).getContinuation() == null)
			&& System.currentTimeMillis() < tEnd) {
			Thread.sleep(20);
		}
		assertTrue(tPush.isAlive());
		for (String tMessage : pMessages) {
			FContinuationManager.getInstance().addMessage("news", new FNews(tMessage));
		}
		tPush.join(10000L);
		return tAnswer.get()[2];
	}

	/**
	 * Takes the session id from the "session ..., request ..." text of a hello page.
	 */
	static String sid(String pBody) {
		Matcher tMatcher = Pattern.compile("session (\\w+), request (\\d+)").matcher(pBody);
		assertTrue(pBody, tMatcher.find());
		return tMatcher.group(1);
	}

	@Test
	public void plainControllerRunsActions() throws Exception {
		String[] tFirst = get(sBase + "/plain/exec?action=hello&function=hello&name=World");
		assertEquals("200", tFirst[0]);
		assertTrue(tFirst[2], tFirst[2].contains("<h1>Hello World</h1>\n<p>session "));
		String tSid = sid(tFirst[2]);
		// Session ids have 50 characters.
		assertEquals(50, tSid.length());
		assertEquals(FTestSession.class, FHttpSessionManager.getInstance().getSession(tSid).getClass());
		// The same sid reaches the same session, whose request counter is now 2.
		assertTrue(get(sBase + "/plain/exec?action=hello&function=hello&sid=" + tSid)[2].contains("request 2"));

		String[] tRedirect = get(sBase + "/plain/exec?action=hello&function=redirect&name=Ann&sid=" + tSid);
		assertEquals("302", tRedirect[0]);
		assertTrue(tRedirect[1], tRedirect[1].contains("/plain/exec?"));
		// The redirect target keeps the name and sid parameters and ends with the action and
		// function it forwards to.
		assertTrue(tRedirect[1], tRedirect[1].contains("name=Ann") && tRedirect[1].contains("sid=" + tSid)
			&& tRedirect[1].endsWith("action=hello&function=hello"));

		// Forward and include show the raw template with its placeholder not filled in.
		assertTrue(get(sBase + "/plain/exec?action=hello&function=forward&sid=" + tSid)[2].contains("Hello ${name}"));
		String tIncluded = get(sBase + "/plain/exec?action=hello&function=include&sid=" + tSid)[2];
		assertTrue(tIncluded, tIncluded.startsWith("included:") && tIncluded.contains("Hello ${name}"));

		// A forbidden function and an unknown action both end on the Critical Error page.
		assertTrue(get(sBase + "/plain/exec?action=hello&function=secret&sid=" + tSid)[2].contains("<h1>Critical Error</h1>"));
		assertTrue(get(sBase + "/plain/exec?action=nope&function=hello&sid=" + tSid)[2].contains("<h1>Critical Error</h1>"));
	}

	@Test
	public void sessionsTimeOut() throws Exception {
		FHttpSessionManager tManager = FHttpSessionManager.getInstance();
		// A 300 ms time-out lets both sessions expire within the 400 ms sleep; the finally block
		// restores one hour (60 × 60 × 1000 = 3600000 ms).
		tManager.setSessionTimeout(300L);
		String tSid;
		try {
			tSid = sid(get(sBase + "/plain/exec?action=hello&function=hello")[2]);
			String tOther = sid(get(sBase + "/plain/exec?action=hello&function=hello")[2]);
			Thread.sleep(400L);
			// A request for the expired session gets the Unknown Session page; the other expired
			// session is only removed by the cleanup job.
			assertTrue(get(sBase + "/plain/exec?action=hello&function=hello&sid=" + tSid)[2].contains("<h1>Unknown Session</h1>"));
			new FSessionCleanupJob(tManager).run();
			assertEquals(null, tManager.getSession(tOther));
		} finally {
			tManager.setSessionTimeout(60L * 60 * 1000);
		}
	}

	@Test
	public void pushDeliversMessages() throws Exception {
		String tSid = sid(get(sBase + "/plain/exec?action=hello&function=hello")[2]);
		String tUrl = sBase + "/plain/exec?action=ajax&function=push&sid=" + tSid;
		assertEquals("breaking\n", push(tUrl, tSid, "breaking"));

		// two messages at once: what the woken request missed waits for the next one
		String tBoth = push(tUrl, tSid, "one", "two");
		// When the woken request answers with "one" alone, the next request delivers "two".
		assertEquals("one\ntwo\n", tBoth.equals("one\n") ? tBoth + get(tUrl)[2] : tBoth);

		// no message: an empty answer after the time-out
		long tStart = System.currentTimeMillis();
		String[] tEmpty = get(tUrl);
		assertEquals("200", tEmpty[0]);
		assertEquals("", tEmpty[2]);
		// With no message the request waits for PUSH_TIMEOUT, allowing 100 ms of slack.
		assertTrue(System.currentTimeMillis() - tStart >= FServlet.PUSH_TIMEOUT - 100);

		// the receiver goes with its session
		FHttpSessionManager.getInstance().removeSession(FHttpSessionManager.getInstance().getSession(tSid));
		assertEquals(null, FContinuationManager.getInstance().getReceiver(tSid));
	}
}
