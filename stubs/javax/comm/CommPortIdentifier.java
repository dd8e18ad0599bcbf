/*
 * REPLACEMENT for the Java Communications API (javax.comm), which no registry
 * serves. It holds only what de.jallefen.io.lineio.SerialJavacommDriver uses:
 * ports are device paths, opened as files and switched to raw mode with stty.
 */
package javax.comm;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class CommPortIdentifier {

    public static final int PORT_SERIAL = 1;

    /** Device paths of the ports that are open. */
    static final Set<String> sOwned = new HashSet<String>();

    private final String mName;

    private CommPortIdentifier(String pName) {
        mName = pName;
    }

    /** @return the port of the device path */
    public static CommPortIdentifier getPortIdentifier(String pName) throws NoSuchPortException {
        if (!new File(pName).exists()) {
            throw new NoSuchPortException(pName);
        }
        return new CommPortIdentifier(pName);
    }

    /** @return the serial devices: /dev/ttyS*, /dev/ttyUSB* and /dev/ttyACM* */
    public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
        Vector<CommPortIdentifier> tPorts = new Vector<CommPortIdentifier>();
        String[] tNames = new File("/dev").list();
        if (tNames != null) {
            Arrays.sort(tNames);
            for (String tName : tNames) {
                if (tName.matches("tty(S|USB|ACM)\\d+")) {
                    tPorts.add(new CommPortIdentifier("/dev/" + tName));
                }
            }
        }
        return tPorts.elements();
    }

    public String getName() {
        return mName;
    }

    public int getPortType() {
        return PORT_SERIAL;
    }

    public boolean isCurrentlyOwned() {
        synchronized (sOwned) {
            return sOwned.contains(mName);
        }
    }

    /** Opens the port; the time-out is not used, as an owned port is refused at once. */
    public SerialPort open(String pOwner, int pTimeout) throws PortInUseException {
        synchronized (sOwned) {
            if (!sOwned.add(mName)) {
                throw new PortInUseException(mName);
            }
        }
        try {
            return new SerialPort(mName);
        } catch (java.io.IOException tException) {
            synchronized (sOwned) {
                sOwned.remove(mName);
            }
            throw new PortInUseException(mName + ": " + tException.getMessage());
        }
    }
}
