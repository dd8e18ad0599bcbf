/*
 * Builds each message by putting the mapped class name first, and for field errors also the field
 * name after '#', so a failure on field major of com.x.Foo reads com.x.Foo#major: followed by the
 * message.
 */
package de.jallefen.mapping;

import de.jallefen.FException;

/**
 * An exception indicating any error occurring while reading or using the
 * mapping of a class.
 */
public class FMappingException extends FException {

	private static final long serialVersionUID = 2312906245907652418L;

	public FMappingException(Class<?> pClass, String pMessage) {
		super(pClass.getName() + ": " + pMessage);
	}

	public FMappingException(Class<?> pClass, String pMessage, Throwable pCause) {
		super(pClass.getName() + ": " + pMessage, pCause);
	}

	public FMappingException(Class<?> pClass, FMappingField<?> pField, String pMessage) {
		super(pClass.getName() + "#" + pField.getName() + ": " + pMessage);
	}

	public FMappingException(Class<?> pClass, FMappingField<?> pField, String pMessage, Throwable pCause) {
		super(pClass.getName() + "#" + pField.getName() + ": " + pMessage, pCause);
	}
}
