/*
 * Checked exception that the servlet uses to report setup and request-handling failures, with or
 * without a cause.
 */
package de.jallefen.web.servlet;

import de.jallefen.FException;

public class FServletException extends FException {

	private static final long serialVersionUID = 4234298712434494000L;

	public FServletException(String pMessage) {
		super(pMessage);
	}

	public FServletException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
