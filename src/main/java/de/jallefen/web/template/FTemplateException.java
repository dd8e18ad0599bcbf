/*
 * Checked template error, with an optional cause, that hands its message and cause straight to
 * FException.
 */
package de.jallefen.web.template;

import de.jallefen.FException;

public class FTemplateException extends FException {

	/** 
	 * generated
	 * serial */
	private static final long serialVersionUID = -6454460627358781938L;

	public FTemplateException(String pMessage) {
		super(pMessage);
	}

	public FTemplateException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
	
}
