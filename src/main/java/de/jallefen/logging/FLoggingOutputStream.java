package de.jallefen.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An output stream that writes each line it receives to a logger, e.g. to
 * send <code>System.out</code> and <code>System.err</code> into the log.
 */
public class FLoggingOutputStream extends OutputStream {

    /** Set while a line is logged, so that output of the logging itself is dropped. */
    private static final ThreadLocal<Boolean> sBusy = new ThreadLocal<Boolean>();

    private final Logger mLogger;
    private final Level mLevel;
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    public FLoggingOutputStream(FLogger pLogger, Level pLevel) {
        mLogger = Logger.getLogger(pLogger.getName());
        mLevel = pLevel;
    }

    @Override
    public synchronized void write(int pByte) {
        if (pByte == '\n') {
            logLine();
        }
        else if (pByte != '\r') {
            mBuffer.write(pByte);
        }
    }

    @Override
    public synchronized void close() {
        logLine();
    }

    private void logLine() {
        if (mBuffer.size() == 0 || Boolean.TRUE.equals(sBusy.get())) {
            mBuffer.reset();
            return;
        }
        String tLine = mBuffer.toString();
        mBuffer.reset();
        sBusy.set(Boolean.TRUE);
        try {
            mLogger.log(mLevel, tLine);
        }
        finally {
            sBusy.remove();
        }
    }
}
