/*
 * Checks that FSessionManagerFactory builds the session manager class set by name, and falls back
 * to the FHttpSessionManager singleton for a name that does not resolve.
 */
package de.jallefen.web.session.manager;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.jallefen.web.request.FRequest;
import de.jallefen.web.session.IHttpSession;

import java.util.List;

import org.junit.Test;

public class FSessionManagerFactoryTest {

	/** A session manager of the application's own, which keeps no sessions. */
	public static class FOwnSessionManager extends FAbstractHttpSessionManager {
		/**
		 * All methods do nothing and return null or false; only the type is checked.
		 */
		public void shutdown() { }
		public boolean isValid(IHttpSession pSession) { return false; }
		public IHttpSession createSession(FRequest pRequest) { return null; }
		public IHttpSession createSession(FRequest pRequest, Class<? extends IHttpSession> pSessionClass) { return null; }
		public IHttpSession getSession(String pSessionId) { return null; }
		public IHttpSession getSession(FRequest pRequest) { return null; }
		public IHttpSession getSession(FRequest pRequest, boolean pUpdateTimeout) { return null; }
		public List<IHttpSession> getSessions() { return null; }
		public void setSession(IHttpSession pSession) { }
		public void removeSession(IHttpSession pSession) { }
	}

	@Test
	public void configuredClassIsUsed() {
		FSessionManagerFactory.setSessionManagerClass(FOwnSessionManager.class.getName());
		try {
			assertTrue(FSessionManagerFactory.getSessionManager() instanceof FOwnSessionManager);
		} finally {
			// An unknown name puts the factory back on its default for later callers.
			FSessionManagerFactory.setSessionManagerClass("no.such.Manager");
		}
		assertSame(FHttpSessionManager.getInstance(), FSessionManagerFactory.getSessionManager());
	}
}
