/*
 * REPLACEMENT for the Java Communications API (javax.comm), which no registry
 * serves. It holds only what de.jallefen.io.lineio.SerialJavacommDriver uses:
 * ports are device paths, opened as files and switched to raw mode with stty.
 */
package javax.comm;

public class NoSuchPortException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSuchPortException(String pMessage) {
        super(pMessage);
    }
}
