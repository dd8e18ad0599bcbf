package de.jallefen.web.request;

import de.jallefen.FException;

/**
 * A request parameter could not be read or mapped.
 */
public class FRequestException extends FException {

	private static final long serialVersionUID = -4406016417546284683L;

	public FRequestException(String pMessage) {
		super(pMessage);
	}

	public FRequestException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
