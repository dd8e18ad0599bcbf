/*
 * Signals that a modem operation took too long; being a GSMException, it can be caught alone or
 * with other modem errors, and each constructor passes its arguments to the superclass.
 */
package de.jallefen.object.modem;

/**
 * A timeout has occured for some operation.
 */

public class GSMTimeoutException extends GSMException {

    private static final long serialVersionUID = 5055225462241259071L;

    public GSMTimeoutException() {
        super();
    }

    public GSMTimeoutException(String message) {
        super(message);
    }

    public GSMTimeoutException(Throwable cause) {
        super(cause);
    }

    public GSMTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

}
