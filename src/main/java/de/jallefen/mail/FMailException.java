package de.jallefen.mail;

import de.jallefen.FException;

/**
 *  Exception class for mail interactions.
 */
public class FMailException extends FException {

	private static final long serialVersionUID = 3973737323708504565L;

	/**
	 * Constructs an instance with the given detail message.
	 * @param pMessage The detail message. The detail message is saved for later retrieval by the Throwable.getMessage() method.
	 */
	public FMailException( String pMessage ) {
		super( pMessage);
	}

	/**
	 * Constructs an instance with the given detail message and cause.
	 * @param pMessage The detail message. The detail message is saved for later retrieval by the Throwable.getMessage() method.
	 * @param pCause The cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public FMailException( String pMessage, Throwable pCause ) {
		super( pMessage, pCause );
	}
}
