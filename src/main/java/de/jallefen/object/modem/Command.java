package de.jallefen.object.modem;

import java.io.IOException;

/**
 * An AT command to the modem. The modem calls {@link #issue()} once the
 * command is the current one, hands every input line to
 * {@link #useLine(String)} and waits in {@link #doWait()} until the command is
 * ready or its time ({@link #endTime}) is up.
 */
abstract class Command {

    protected GSMModem modem;

    /** The command takes all input lines, none of them is an URC. */
    protected boolean usingInput;

    /** The command has finished, successfully or not. */
    protected boolean commandReady;

    /** {@link #issue()} has run. */
    protected boolean issued;

    /** Absolute deadline in ms. */
    protected long endTime;

    private GSMException exception;

    /** What was last written, without the trailing CR or Ctrl-Z. */
    private volatile String written;

    public Command(GSMModem modem) {
        this.modem = modem;
    }

    /**
     * Sends the command to the modem.
     */
    public abstract void issue();

    /**
     * Handles a line of input.
     * 
     * @param line The line, with its line end
     * @return true if the line was used by this command
     */
    public abstract boolean useLine(String line);

    public boolean usingInput() {
        return usingInput;
    }

    public boolean commandReady() {
        return commandReady;
    }

    /**
     * Writes to the modem and remembers it for {@link #checkEcho(String)}.
     * 
     * @return true if written, false if the command failed
     */
    protected boolean write(String s) {
        int end = s.length();
        // Strips any run of trailing CR and Ctrl-Z (0x1A) characters. For example, "AT+CMGS=5\r"
        // is kept as "AT+CMGS=5", so the echo can be compared by its text.
        while (end > 0 && (s.charAt(end - 1) == '\r' || s.charAt(end - 1) == 0x1A)) {
            end--;
        }
        // The string is stored before printing, so an echo the reader thread sees right away
        // already has something to match.
        written = s.substring(0, end);
        try {
            modem.print(s);
            return true;
        } catch (IOException e) {
            fail(new GSMException("write failed", e));
            return false;
        }
    }

    /**
     * @return true if the line is the echo of what was last written
     */
    protected boolean checkEcho(String line) {
        String w = written;
        // startsWith lets the echo still carry its line end. Before the first write, nothing
        // counts as an echo.
        return w != null && line.startsWith(w);
    }

    /**
     * @return true if the line is the final OK
     */
    protected boolean checkOK(String line) {
        // trim drops the CR LF line end, so "OK\r\n" matches.
        return line.trim().equals("OK");
    }

    /**
     * Checks for an error reply; if it is one, the command ends with it.
     * 
     * @return true if the line is ERROR, +CME ERROR or +CMS ERROR
     */
    protected boolean checkError(String line) {
        String l = line.trim();
        if (l.equals("ERROR") || l.startsWith("+CME ERROR:") || l.startsWith("+CMS ERROR:")) {
            fail(new GSMException(l));
            return true;
        }
        return false;
    }

    /**
     * Ends the command because of an unexpected reply.
     */
    protected void error() {
        fail(new GSMException("unexpected reply"));
    }

    /**
     * Clearing usingInput hands later lines back as URCs, and commandReady ends the loop in
     * doWait.
     */
    void fail(GSMException e) {
        exception = e;
        usingInput = false;
        commandReady = true;
    }

    /**
     * Waits until the command is ready, or its time is up.
     */
    public synchronized void doWait() {
        while (!commandReady) {
            // The wait time is worked out again on every pass, so an early wake-up does not push
            // the deadline back. If endTime is left at 0, the first pass times out.
            long left = endTime - System.currentTimeMillis();
            if (left <= 0) {
                fail(new GSMTimeoutException("no answer from modem"));
                return;
            }
            try {
                // left is always above 0 here. wait(0) would wait without a limit.
                wait(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared, so the
                // caller can still see it.
                Thread.currentThread().interrupt();
                fail(new GSMException("interrupted"));
                return;
            }
        }
    }

    /**
     * @return the error of the command, or null
     */
    public GSMException exception() {
        return exception;
    }

    public void checkException() throws GSMException {
        if (exception != null) {
            // This rethrows the same stored instance on every call.
            throw exception;
        }
    }
}
