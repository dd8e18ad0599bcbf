/*
 * Signals failures in the XML layer, carrying a message and optionally the underlying cause, and
 * hands both unchanged to its parent exception type.
 */
package de.jallefen.xml;

import de.jallefen.FException;

public class FXmlException extends FException {

    // *************************************************************************
    // attributes
    // *************************************************************************

    private static final long serialVersionUID = 3299613144757245016L;

    // *************************************************************************
    // constructors
    // *************************************************************************

    public FXmlException(String pMessage) {
        super(pMessage);
    }

    /**
     * The factory uses this form to wrap reflection failures, so the original exception stays
     * reachable as the cause.
     */
    public FXmlException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

}
