package de.jallefen.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logger facade over log4j 1.2 with <code>{}</code> placeholders. The
 * placeholders are replaced from left to right by the given arguments, only
 * when the level is enabled. Instances come from {@link FLoggerFactory}.
 */
public class FLogger {

    private static final String FQCN = FLogger.class.getName();

    private final Logger mLogger;

    FLogger(String pName) {
        mLogger = Logger.getLogger(pName);
    }

    public String getName() {
        return mLogger.getName();
    }

    public boolean isTraceEnabled() {
        return mLogger.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return mLogger.isDebugEnabled();
    }

    public void trace(String pFormat, Object... pArgs) {
        log(Level.TRACE, pFormat, pArgs, null);
    }

    public void debug(String pFormat, Object... pArgs) {
        log(Level.DEBUG, pFormat, pArgs, null);
    }

    public void info(String pFormat, Object... pArgs) {
        log(Level.INFO, pFormat, pArgs, null);
    }

    public void warn(String pFormat, Object... pArgs) {
        log(Level.WARN, pFormat, pArgs, null);
    }

    public void warn(String pMessage, Throwable pThrowable) {
        log(Level.WARN, pMessage, null, pThrowable);
    }

    public void error(String pFormat, Object... pArgs) {
        log(Level.ERROR, pFormat, pArgs, null);
    }

    public void error(String pMessage, Throwable pThrowable) {
        log(Level.ERROR, pMessage, null, pThrowable);
    }

    /**
     * Logs the message on the given level, so that log4j names the caller of
     * this facade as the location.
     */
    private void log(Level pLevel, String pFormat, Object[] pArgs, Throwable pThrowable) {
        if (mLogger.isEnabledFor(pLevel)) {
            mLogger.log(FQCN, pLevel, format(pFormat, pArgs), pThrowable);
        }
    }

    /**
     * Replaces each <code>{}</code> of the format from left to right by the
     * next argument; surplus arguments are ignored.
     */
    static String format(String pFormat, Object[] pArgs) {
        if (pFormat == null || pArgs == null || pArgs.length == 0) {
            return pFormat;
        }
        StringBuilder tResult = new StringBuilder(pFormat.length() + 32);
        int tStart = 0;
        for (Object tArg: pArgs) {
            int tIndex = pFormat.indexOf("{}", tStart);
            if (tIndex < 0) {
                break;
            }
            tResult.append(pFormat, tStart, tIndex).append(String.valueOf(tArg));
            tStart = tIndex + 2;
        }
        return tResult.append(pFormat.substring(tStart)).toString();
    }
}
