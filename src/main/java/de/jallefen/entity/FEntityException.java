package de.jallefen.entity;

import de.jallefen.FException;

/**
 * An exception indicating any error occurring while working with entities.
 */
public class FEntityException extends FException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -3659080210041743622L;

	/**
	 * Instantiates a new EntityException.
	 *
	 * @param pMessage the message
	 *
	 * @see java.lang.Exception#Exception(java.lang.String)
	 */
	public FEntityException(Class<?> pClass, String pMessage) {
		super(pClass.getName() + ": " + pMessage);
	}

	/**
	 * Instantiates a new EntityException.
	 *
	 * @param pCause the cause
	 *
	 * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
	 */
	public FEntityException(Class<?> pClass, Throwable pCause) {
		super(pClass.getName(), pCause);
	}

	/**
	 * Instantiates a new EntityException.
	 *
	 * @param pClass the class
	 * @param pMessage the message
	 * @param pCause the cause
	 *
	 * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
	 */
	public FEntityException(Class<?> pClass, String pMessage, Throwable pCause) {
		super(pClass.getName() + ": " + pMessage, pCause);
	}

	/**
	 * Instantiates a new EntityException.
	 *
	 * @param pClass the class
	 * @param pFieldName the field name
	 * @param pMessage the message
	 *
	 * @see java.lang.Exception#Exception(java.lang.String)
	 */
	public FEntityException(Class<?> pClass, String pFieldName, String pMessage) {
		super(pClass.getName() + "#" + pFieldName + ": " + pMessage);
	}

	/**
	 * Instantiates a new EntityException.
	 *
	 * @param pClass the class
	 * @param pFieldName the field name
	 * @param pMessage the message
	 * @param pCause the cause
	 *
	 * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
	 */
	public FEntityException(Class<?> pClass, String pFieldName, String pMessage, Throwable pCause) {
		super(pClass.getName() + "#" + pFieldName + ": " + pMessage, pCause);
	}
}
