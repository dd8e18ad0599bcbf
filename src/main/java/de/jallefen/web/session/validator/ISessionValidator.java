/*
 * Contract for turning a request into a usable session through a session manager. setSessionClass
 * lets an implementation choose the class of sessions it creates, and validateSession returns a
 * session or throws when it is invalid or unknown.
 */
package de.jallefen.web.session.validator;

import de.jallefen.web.request.FRequest;
import de.jallefen.web.session.IHttpSession;
import de.jallefen.web.session.manager.FAbstractHttpSessionManager;

public interface ISessionValidator {
	
	void setSessionClass(Class<? extends IHttpSession> pSessionClass);

	IHttpSession validateSession(FRequest pRequest,
			FAbstractHttpSessionManager pSessionManager)
					throws FInvalidHttpSessionException, FUnknownHttpSessionException;

}
