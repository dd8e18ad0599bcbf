/*
 * General checked exception for failed port operations; its constructors pass message and cause
 * unchanged to Exception, and PortOpenFailedException specialises it.
 */
package de.jallefen.io.lineio;

@SuppressWarnings("javadoc")
public class PortOperationFailedException extends Exception {
    
    public PortOperationFailedException() { 
    }
    public PortOperationFailedException(String message) {
        super(message);
    }
    public PortOperationFailedException(Throwable cause) {
        super(cause);
    }
    public PortOperationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    private static final long serialVersionUID = 3545140175477007149L;
}
