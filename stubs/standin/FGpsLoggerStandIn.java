/*
 * STAND-IN for a GPS logger (a device) that keeps NMEA lines. On
 * $PSRF109,... it answers with its log framed by $GPLOG,1,... and
 * $GPLOG,0,...; a line end received while it dumps stops the dump (the end
 * frame still follows); $PSRF108,LOG=CLR clears the log. It runs as a thread
 * on a pair of streams.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FGpsLoggerStandIn extends Thread {

    private final InputStream mIn;
    private final OutputStream mOut;
    private final List<String> mLog = new ArrayList<String>();
    private volatile boolean mSilent;
    private volatile int mStopAfter = -1;
    private volatile boolean mInterrupted;
    private Thread mDump;

    public FGpsLoggerStandIn(InputStream pIn, OutputStream pOut) {
        super("gps logger stand-in");
        setDaemon(true);
        mIn = pIn;
        mOut = pOut;
    }

    /** Adds a line (without CR LF) to the log. */
    public synchronized void log(String pLine) {
        mLog.add(pLine);
    }

    public synchronized int size() {
        return mLog.size();
    }

    /** A silent logger does not answer at all. */
    public void setSilent(boolean pSilent) {
        mSilent = pSilent;
    }

    /** The logger stops sending after that many lines, without the end frame. */
    public void setStopAfter(int pLines) {
        mStopAfter = pLines;
    }

    @Override
    public void run() {
        StringBuilder tLine = new StringBuilder();
        try {
            int tByte;
            while ((tByte = mIn.read()) != -1) {
                if (tByte == '\n') {
                    command(tLine.toString().trim());
                    tLine.setLength(0);
                } else {
                    tLine.append((char) tByte);
                }
            }
        } catch (IOException tClosed) {
        }
    }

    private void command(String pLine) {
        if (mSilent) {
            return;
        }
        if (pLine.isEmpty()) {
            mInterrupted = true;
        } else if (pLine.startsWith("$PSRF108,LOG=CLR")) {
            synchronized (this) {
                mLog.clear();
            }
        } else if (pLine.startsWith("$PSRF109,")) {
            mInterrupted = false;
            mDump = new Thread() {
                public void run() {
                    dump();
                }
            };
            mDump.setDaemon(true);
            mDump.start();
        }
    }

    private void dump() {
        List<String> tLines;
        synchronized (this) {
            tLines = new ArrayList<String>(mLog);
        }
        send("GPLOG,1," + tLines.size() + ",0");
        for (int i = 0; i < tLines.size() && !mInterrupted; i++) {
            if (i == mStopAfter) {
                return;
            }
            write(tLines.get(i) + "\r\n");
            try {
                Thread.sleep(20);
            } catch (InterruptedException tStop) {
                return;
            }
        }
        send("GPLOG,0," + tLines.size() + ",0");
    }

    private void send(String pBody) {
        int tSum = 0;
        for (int i = 0; i < pBody.length(); i++) {
            tSum ^= pBody.charAt(i);
        }
        write(String.format("$%s*%02X\r\n", pBody, tSum));
    }

    private synchronized void write(String pText) {
        try {
            mOut.write(pText.getBytes("ISO-8859-1"));
            mOut.flush();
        } catch (IOException tClosed) {
        }
    }
}
