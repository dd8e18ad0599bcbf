/*
 * REPLACEMENT for the Java Communications API (javax.comm), which no registry
 * serves. It holds only what de.jallefen.io.lineio.SerialJavacommDriver uses:
 * ports are device paths, opened as files and switched to raw mode with stty.
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {

    void serialEvent(SerialPortEvent pEvent);
}
