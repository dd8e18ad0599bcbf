/*
 * Checked exception whose message carries the rejected session id, e.g. id abc gives "invalid
 * session abc".
 */
package de.jallefen.web.session.validator;

import de.jallefen.FException;

public class FInvalidHttpSessionException extends FException {
	
	/** generated serial */
	private static final long serialVersionUID = -326498643612211911L;

	public FInvalidHttpSessionException(String pSessionId) {
		super("invalid session " + pSessionId);
	}

}
