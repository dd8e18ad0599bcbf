/*
 * Looks up the request's session through the given manager and returns it, creating a new one when
 * none exists. An invalid session is killed and the request is rejected with
 * FUnknownHttpSessionException. A session class set beforehand picks the createSession overload;
 * without one the manager's default is used.
 */
package de.jallefen.web.session.validator;

import de.jallefen.web.request.FRequest;
import de.jallefen.web.session.IHttpSession;
import de.jallefen.web.session.manager.FAbstractHttpSessionManager;

public class FBasicSessionValidator implements ISessionValidator {

	private Class<? extends IHttpSession> mSessionClass = null;
	
	@Override
	public void setSessionClass(
			Class<? extends IHttpSession> pSessionClass) {
		mSessionClass = pSessionClass;
	}

	@Override
	public synchronized IHttpSession validateSession(FRequest pRequest,
			FAbstractHttpSessionManager pSessionManager) 
					throws FUnknownHttpSessionException {

		IHttpSession tSession = pSessionManager.getSession(pRequest);
		if (tSession == null) {
			if (mSessionClass != null) {
				return pSessionManager.createSession(pRequest, mSessionClass);
			} else {
				return pSessionManager.createSession(pRequest);
			}
		} else if (tSession.isInvalid()) {
			// Kill before throwing so the invalid session is not returned again by a later lookup.
			tSession.kill();
			throw new FUnknownHttpSessionException();
		}
		return tSession;
	}

}
