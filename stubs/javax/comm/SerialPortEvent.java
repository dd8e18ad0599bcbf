/*
 * REPLACEMENT for the Java Communications API (javax.comm), which no registry
 * serves. It holds only what de.jallefen.io.lineio.SerialJavacommDriver uses:
 * ports are device paths, opened as files and switched to raw mode with stty.
 */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public static final int DATA_AVAILABLE = 1;

    private final int mType;

    public SerialPortEvent(SerialPort pSource, int pType) {
        super(pSource);
        mType = pType;
    }

    public int getEventType() {
        return mType;
    }
}
