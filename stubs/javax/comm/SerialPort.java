/*
 * REPLACEMENT for the Java Communications API (javax.comm), which no registry
 * serves. It holds only what de.jallefen.io.lineio.SerialJavacommDriver uses:
 * ports are device paths, opened as files and switched to raw mode with stty.
 */
package javax.comm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * Concrete here, whereas in javax.comm SerialPort is an abstract subclass of CommPort.
 */
public class SerialPort {

    public static final int DATABITS_5 = 5;
    public static final int DATABITS_6 = 6;
    public static final int DATABITS_7 = 7;
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_2 = 2;
    public static final int STOPBITS_1_5 = 3;
    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD = 1;
    public static final int PARITY_EVEN = 2;
    public static final int PARITY_MARK = 3;
    public static final int PARITY_SPACE = 4;
    public static final int FLOWCONTROL_NONE = 0;
    public static final int FLOWCONTROL_RTSCTS_IN = 1;
    public static final int FLOWCONTROL_RTSCTS_OUT = 2;
    public static final int FLOWCONTROL_XONXOFF_IN = 4;
    public static final int FLOWCONTROL_XONXOFF_OUT = 8;

    private final String mName;
    private final FileInputStream mInput;
    private final FileOutputStream mOutput;
    private int mBaudRate = 9600;
    private int mDataBits = DATABITS_8;
    private int mStopBits = STOPBITS_1;
    private int mParity = PARITY_NONE;
    private int mFlowControl = FLOWCONTROL_NONE;
    private SerialPortEventListener mListener;
    private volatile boolean mNotify;
    private volatile boolean mOpen = true;

    SerialPort(String pName) throws IOException {
        mName = pName;
        stty("raw", "-echo");
        mInput = new FileInputStream(pName);
        mOutput = new FileOutputStream(pName);
        Thread tEvents = new Thread("serial events " + pName) {
            public void run() {
                watch();
            }
        };
        tEvents.setDaemon(true);
        tEvents.start();
    }

    /** Tells the listener when input is there, until the port is closed. */
    private void watch() {
        try {
            while (mOpen) {
                // javax.comm has the driver raise DATA_AVAILABLE. This stub instead polls every 5
                // ms on a daemon thread and calls the listener again on each pass while bytes stay
                // unread.
                if (mNotify && mListener != null && mInput.available() > 0) {
                    mListener.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE));
                } else {
                    Thread.sleep(5);
                }
            }
        } catch (Exception tClosed) {
        }
    }

    private void stty(String... pSettings) throws IOException {
        String[] tCommand = new String[pSettings.length + 3];
        tCommand[0] = "stty";
        tCommand[1] = "-F";
        tCommand[2] = mName;
        System.arraycopy(pSettings, 0, tCommand, 3, pSettings.length);
        try {
            Process tProcess = new ProcessBuilder(tCommand).redirectErrorStream(true).start();
            if (tProcess.waitFor() != 0) {
                throw new IOException("stty failed on " + mName);
            }
        } catch (InterruptedException tException) {
            throw new IOException(tException);
        }
    }

    public InputStream getInputStream() throws IOException {
        return mInput;
    }

    public OutputStream getOutputStream() throws IOException {
        return mOutput;
    }

    public void addEventListener(SerialPortEventListener pListener) throws TooManyListenersException {
        if (mListener != null) {
            throw new TooManyListenersException();
        }
        mListener = pListener;
    }

    public void notifyOnDataAvailable(boolean pEnable) {
        mNotify = pEnable;
    }

    public void setSerialPortParams(int pBaudRate, int pDataBits, int pStopBits, int pParity)
            throws UnsupportedCommOperationException {
        if (pParity == PARITY_MARK || pParity == PARITY_SPACE || pStopBits == STOPBITS_1_5) {
            throw new UnsupportedCommOperationException("not supported by stty");
        }
        try {
            stty(String.valueOf(pBaudRate), "cs" + pDataBits, pStopBits == STOPBITS_2 ? "cstopb" : "-cstopb",
                pParity == PARITY_NONE ? "-parenb" : "parenb", pParity == PARITY_ODD ? "parodd" : "-parodd");
        } catch (IOException tException) {
            throw new UnsupportedCommOperationException(tException.getMessage());
        }
        mBaudRate = pBaudRate;
        mDataBits = pDataBits;
        mStopBits = pStopBits;
        mParity = pParity;
    }

    public void setFlowControlMode(int pMode) throws UnsupportedCommOperationException {
        try {
            // Both XON/XOFF flags switch only stty's ixon, which governs output; javax.comm keeps
            // FLOWCONTROL_XONXOFF_IN as a separate input mode, and ixoff is never set here.
            stty((pMode & (FLOWCONTROL_RTSCTS_IN | FLOWCONTROL_RTSCTS_OUT)) != 0 ? "crtscts" : "-crtscts",
                (pMode & (FLOWCONTROL_XONXOFF_IN | FLOWCONTROL_XONXOFF_OUT)) != 0 ? "ixon" : "-ixon");
        } catch (IOException tException) {
            throw new UnsupportedCommOperationException(tException.getMessage());
        }
        mFlowControl = pMode;
    }

    public int getBaudRate() {
        return mBaudRate;
    }

    public int getDataBits() {
        return mDataBits;
    }

    public int getStopBits() {
        return mStopBits;
    }

    public int getParity() {
        return mParity;
    }

    public int getFlowControlMode() {
        return mFlowControl;
    }

    public void close() {
        mOpen = false;
        try {
            mInput.close();
            mOutput.close();
        } catch (IOException tIgnored) {
        } finally {
            synchronized (CommPortIdentifier.sOwned) {
                CommPortIdentifier.sOwned.remove(mName);
            }
        }
    }
}
