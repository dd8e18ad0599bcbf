/*
 * Checked exception for a failed port open; as a PortOperationFailedException subclass, handlers
 * of that general failure also catch it.
 */
package de.jallefen.io.lineio;

@SuppressWarnings("javadoc")
public class PortOpenFailedException extends PortOperationFailedException {

    /**
     * Message and cause stay unset.
     */
    public PortOpenFailedException() { 
    }
    public PortOpenFailedException(String message) {
        super(message);
    }
    public PortOpenFailedException(Throwable cause) {
        super(cause);
    }
    public PortOpenFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    private static final long serialVersionUID = -7363277267077989884L;
}
