package de.jallefen.object.nmea;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads and clears the log history of a GPS device.
 */
public class History {

    protected String[] sentences = null;
    protected String start = null;
    protected String end = null;
    protected ArrayList<String> list = new ArrayList<String>();

    /**
     * Handler interface to be used with acquire.
     */
    public interface AcquireHandler {

        /**
         * This method is called by acquire to decide whether it should
         * continue reading the history.
         * @param n number of sentences read so far
         * @return true to continue reading history, false to stop
         */
        public abstract boolean continueAfter(int n);
    }

    /**
     * Acquires history of NMEA sentences.
     * @param device the device to issue command to
     * @param file file to store NMEA sentences
     * @param from start time of the log
     * @param till end time of the log, null if all history is acquired
     * @param handler handler that decides to stop reading history
     * @throws HistoryException if the device stops sending history or
     *         does not send the end of the log in time
     * @throws IOException could not write file or send command
     * @see NMEADevice
     * @see AcquireHandler
     */
    public static void acquire(NMEADevice device, File file,
            Date from, Date till, AcquireHandler handler)
            throws HistoryException, IOException {
        acquire(device, file, from, till, handler, false);
    }

    /**
     * Acquires history of NMEA sentences, with control for appending to file.
     * @param device the device to issue command to
     * @param file file to store NMEA sentences
     * @param from start time of the log
     * @param till end time of the log, null if all history is acquired
     * @param handler handler that decides to stop reading history
     * @param append whether to append to file
     * @throws HistoryException if the device stops sending history or
     *         does not send the end of the log in time
     * @throws IOException could not write file or send command
     * @see NMEADevice
     * @see AcquireHandler
     */
    public static void acquire(NMEADevice device, File file,
            Date from, Date till, AcquireHandler handler,
            boolean append)
            throws HistoryException, IOException {
        FileOutputStream os = null;
        History history = new History();
        HistoryNMEAHandler handlerNMEA = new HistoryNMEAHandler(history);
        device.addFirstHandler(handlerNMEA);
        String[] sentence;
        try {
            // Initialize
            os = new FileOutputStream(file, append);

            // Issue command
            SimpleDateFormat dtf = new SimpleDateFormat("ddMMyy,HHmmss");
            dtf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            String df = dtf.format(from);
            if (till == null) {
                sentence = new String[]{"PSRF109,0", df, ","};
            } else {
                String dt = dtf.format(till);
                sentence = new String[]{"PSRF109,0", df, dt};
            }
            device.send(sentence, true);

            // Wait for start of log, give up silently if none arrives
            synchronized (handlerNMEA) {
                if (history.start == null) {
                    try {
                        handlerNMEA.wait(2000);
                    } catch (InterruptedException e) {
                    }
                    if (history.start == null) {
                        return;
                    }
                }
            }

            // Start writing to file
            try {
                os.write(history.start.getBytes("ISO-8859-1"));
            } catch (UnsupportedEncodingException ignored) {
            }

            // Read history
            int i, n = 0;
            boolean ended = false;
            long timeout = System.currentTimeMillis() + 1000;
            reading:
            for (;;) {
                // Wait for data
                synchronized (handlerNMEA) {
                    ended = history.end != null;
                    if (!ended) {
                        try {
                            handlerNMEA.wait(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                    ended = history.end != null;
                    synchronized (history.list) {
                        i = history.list.size();
                    }
                }
                if (i > n) {
                    // Read data
                    while (i > n) {
                        // Output to file
                        ++n;
                        try {
                            os.write(history.list.get(n - 1).getBytes("ISO-8859-1"));
                        } catch (UnsupportedEncodingException ignored) {
                        }

                        // Check continuance
                        if (!handler.continueAfter(n)) {
                            // Break from loop
                            if (!ended) {
                                device.send("\r\n");
                            }
                            break reading;
                        }
                    }

                    // Reset timeout
                    timeout = System.currentTimeMillis() + 1000;
                    continue;
                }
                if (ended) {
                    // End of log reached
                    break;
                } else {
                    // Keep waiting
                    if (System.currentTimeMillis() > timeout) {
                        // Time out
                        device.send("\r\n");
                        throw new HistoryException();
                    }
                }
            }

            // Wait for end message
            timeout = System.currentTimeMillis() + 10000;
            while (!ended) {
                synchronized (handlerNMEA) {
                    ended = history.end != null;
                    if (ended) {
                        break;
                    }
                    try {
                        handlerNMEA.wait(1000);
                    } catch (InterruptedException e) {
                    }
                }
                if (System.currentTimeMillis() > timeout) {
                    // Time out
                    throw new HistoryException();
                }
            }

            // Output end to file
            try {
                os.write(history.end.getBytes("ISO-8859-1"));
            } catch (UnsupportedEncodingException ignored) {
            }
        } finally {
            if (os != null) {
                os.close();
            }
            device.removeHandler(handlerNMEA);
        }
    }

    /**
     * Clears all history.
     * @param device the device to issue command to
     * @throws HistoryException if the command could not be sent
     */
    public static void clear(NMEADevice device) throws HistoryException {
        // Issue command
        String[] sentence = {"PSRF108", "LOG=CLR"};
        try {
            device.send(sentence, true);
        } catch (IOException e) {
            throw new HistoryException(e);
        }
    }
}
