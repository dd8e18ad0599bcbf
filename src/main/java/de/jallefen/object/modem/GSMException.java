package de.jallefen.object.modem;

/**
 * An error reported by the GSM modem or met while talking to it.
 */
public class GSMException extends Exception {

    private static final long serialVersionUID = -2717290263394592734L;

    public GSMException() {
        super();
    }

    public GSMException(String message) {
        super(message);
    }

    public GSMException(Throwable cause) {
        super(cause);
    }

    public GSMException(String message, Throwable cause) {
        super(message, cause);
    }
}
