/*
 * Checked exception with the fixed message "unknown session", thrown by FBasicSessionValidator
 * after it kills an invalid session.
 */
package de.jallefen.web.session.validator;

import de.jallefen.FException;

public class FUnknownHttpSessionException extends FException {
	
	/** generated serial */
	private static final long serialVersionUID = 1786061931185155490L;

	public FUnknownHttpSessionException() {
		super("unknown session");
	}
	
}
