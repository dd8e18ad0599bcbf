package de.jallefen.object.mime;

/**
 * The Class FMimeLoadException.
 */
public class FMimeLoadException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 4036427830058593246L;

	/**
	 * Instantiates a new f mime load exception.
	 * 
	 * @param pMessage
	 *            the message
	 */
	public FMimeLoadException(String pMessage) {
		super(pMessage);
	}

	/**
	 * Instantiates a new f mime load exception.
	 * 
	 * @param pCause
	 *            the cause
	 */
	public FMimeLoadException(Throwable pCause) {
		super(pCause);
	}

	/**
	 * Instantiates a new f mime load exception.
	 * 
	 * @param pMessage
	 *            the message
	 * @param pCause
	 *            the cause
	 */
	public FMimeLoadException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}

}
