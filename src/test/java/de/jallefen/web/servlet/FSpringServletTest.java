/*
 * Starts the example web application in an embedded Jetty server once for the class and checks
 * that a request creates its session through the Spring context.
 */
package de.jallefen.web.servlet;

import static org.junit.Assert.assertEquals;

import de.jallefen.web.session.FBasicHttpSession;
import de.jallefen.web.session.manager.FHttpSessionManager;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The example web application as it ships: FSpringServlet with its Spring context, in Jetty 9.4. */
public class FSpringServletTest {

	private static Server sServer;
	private static String sBase;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; the real one is read back once the server runs.
		sServer = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext tExample = new WebAppContext("example/webapp", "/example");
		// Parent-first class loading makes the web application use the classes on the test class
		// path, so the session manager singleton queried below is the one it uses.
		tExample.setParentLoaderPriority(true);
		sServer.setHandler(tExample);
		sServer.start();
		sBase = "http://127.0.0.1:" + sServer.getURI().getPort() + "/example/exec?action=hello";
	}

	@AfterClass
	public static void stop() throws Exception {
		sServer.stop();
		// Clears the bean factory so later classes create sessions without the Spring context.
		FHttpSessionManager.getInstance().setBeanFactory(null);
	}

	@Test
	public void sessionsFromTheSpringContext() throws Exception {
		String tSid = FWebControllerTest.sid(FWebControllerTest.get(sBase + "&function=hello&name=Spring")[2]);
		assertEquals(FBasicHttpSession.class, FHttpSessionManager.getInstance().getSession(tSid).getClass());
	}
}
