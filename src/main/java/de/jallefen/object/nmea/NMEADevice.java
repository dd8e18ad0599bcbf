/*
 * Reads NMEA sentences from a line-based device or from raw byte lines, splits them into fields,
 * checks the checksum and hands each result to an ordered chain of handlers. Incoming data flows
 * from the LineIO callback (or handleInput(byte[])) through the private handleInput(String), then
 * parseSentence, then to handlers in list order until one claims it. The handler list is shared
 * between the dispatch thread and callers adding or removing handlers, so every access locks on
 * it. Outgoing sentences are built by formSentence and written through the same LineIO.
 */
package de.jallefen.object.nmea;

import de.jallefen.io.lineio.LineIO;
import de.jallefen.io.lineio.LineInput;
import de.jallefen.io.lineio.LineInputHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

public class NMEADevice {

    final private LineIO lineIO;
    final private LinkedList<NMEAInputHandler> handlers;
    /**
     * Status codes stored in each NMEAInput: a matching checksum, no '*' in the line, or a
     * mismatch or truncated checksum.
     */
    public static final int CHECKSUM_OK = 0,
            CHECKSUM_ABSENT = 1, CHECKSUM_ERROR = 2;

    public NMEADevice() {
        this(null);
    }

    /**
     * With a LineIO, lines are split on CR LF and fed in automatically; with null, the caller must
     * push lines through handleInput(byte[]).
     */
    public NMEADevice(LineIO lineIO) {
        this.lineIO = lineIO;
        if (lineIO != null) {
            byte[] delimiter = {13, 10};
            lineIO.setDelimiter(delimiter);
            lineIO.setHandler(new LineInputHandler() {

                @Override
                public void lineInputReceived(LineInput line) {
                    // Every line received from the LineIO enters the same parsing path as
                    // handleInput(byte[]).
                    handleInput(line.toString());
                }
            });
        }
        handlers = new LinkedList<NMEAInputHandler>();
    }

    public void handleInput(byte[] line) {
        // Pushing lines by hand is refused while a LineIO feeds the device, so only one source
        // drives parsing.
        if (lineIO != null) {
            throw new IllegalStateException(
                    "cannot use handleInput(byte[])"
                    + " when lineIO is not null");
        }
        try {
            handleInput((new String(line, "ISO-8859-1")));
        } catch (UnsupportedEncodingException ignored) {
        }
    }

    /**
     * Text before the first '$' is skipped; a line without '$' is dropped without notifying any
     * handler.
     */
    private void handleInput(String line) {
        // Find $ start
        int begin = line.indexOf("$");
        if (begin == -1) {
            return;
        }
        begin += "$".length();

        // Find checksum start, end or line end
        int end = line.indexOf("*", begin), checksumStatus;
        if (end == -1) {
            end = line.indexOf("\r\n");
            if (end == -1) {
                end = line.indexOf("\n");
                if (end == -1) {
                    end = line.length();
                }
            }
            checksumStatus = CHECKSUM_ABSENT;
        } else {
            // Needs at least two characters after '*'; they are compared with the uppercase hex
            // from checksum, so lowercase digits count as CHECKSUM_ERROR.
            if ((line.length() - end >= 3) && checksum(line.substring(begin, end)).equals(line.substring(end + 1, end + 3))) {
                checksumStatus = CHECKSUM_OK;
            } else {
                checksumStatus = CHECKSUM_ERROR;
            }
        }

        // Handoff NMEA sentence
        String[] sentence = parseSentence(line.substring(begin, end));
        if (sentence.length > 0) {
            NMEAInput input = new NMEAInput(this, sentence, checksumStatus, line);
            ListIterator<NMEAInputHandler> li = null;
            // Handlers run while the list lock is held, so add and remove calls from other threads
            // wait until dispatch ends.
            synchronized (handlers) {
                li = handlers.listIterator();
                while (li.hasNext()) {
                    // The first handler returning true consumes the sentence; later handlers never
                    // see it.
                    if (li.next().useNMEAInput(input)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Always yields at least one field, with empty fields kept: "GPGGA,,1" gives "GPGGA", "", "1";
     * an empty string gives one empty field.
     */
    private static String[] parseSentence(String sentence) {
        int begin, end;
        ArrayList<String> list = new ArrayList<String>();
        begin = 0;
        end = sentence.indexOf(",");
        while (end != -1) {
            list.add(sentence.substring(begin, end));
            begin = end + ",".length();
            end = sentence.indexOf(",", begin);
        }
        list.add(sentence.substring(begin));
        return list.toArray(new String[list.size()]);
    }

    public LineIO getLineIO() {
        return lineIO;
    }

    public void send(String[] sentence, boolean checksum) throws IOException {
        lineIO.print(formSentence(sentence, checksum));
    }

    public void send(String sentence) throws IOException {
        lineIO.print(sentence);
    }

    public NMEAInputHandler[] getHandlers() {
        NMEAInputHandler[] list;
        synchronized (handlers) {
            list = handlers.toArray(new NMEAInputHandler[handlers.size()]);
        }
        return list;
    }

    /**
     * Duplicates are judged by identity; an already registered handler keeps its place and true is
     * returned, otherwise it is appended and false is returned.
     */
    public boolean addHandler(NMEAInputHandler handler) {
        synchronized (handlers) {
            ListIterator<NMEAInputHandler> li = handlers.listIterator();
            while (li.hasNext()) {
                if (li.next() == handler) {
                    return true;
                }
            }
            handlers.addLast(handler);
            return false;
        }
    }

    /**
     * Unlike addHandler, an existing entry is moved to the front; the result tells whether it was
     * already present.
     */
    public boolean addFirstHandler(NMEAInputHandler handler) {
        boolean contained = false;
        synchronized (handlers) {
            ListIterator<NMEAInputHandler> li = handlers.listIterator();
            while (li.hasNext()) {
                if (li.next() == handler) {
                    contained = true;
                    li.remove();
                    break;
                }
            }
            handlers.addFirst(handler);
            return contained;
        }
    }

    /**
     * Moves an existing entry to the end instead of leaving it in place.
     */
    public boolean addHandlerLast(NMEAInputHandler handler) {
        boolean contained = false;
        synchronized (handlers) {
            ListIterator<NMEAInputHandler> li = handlers.listIterator();
            while (li.hasNext()) {
                if (li.next() == handler) {
                    contained = true;
                    li.remove();
                    break;
                }
            }
            handlers.addLast(handler);
            return contained;
        }
    }

    public boolean removeHandler(NMEAInputHandler handler) {
        boolean removed = false;
        synchronized (handlers) {
            ListIterator<NMEAInputHandler> li = handlers.listIterator();
            while (li.hasNext()) {
                if (li.next() == handler) {
                    removed = true;
                    li.remove();
                    break;
                }
            }
            return removed;
        }
    }

    public void close() throws IOException {
        lineIO.close();
    }

    public static boolean isChecksumCharacter(char c) {
        if (Character.isDigit(c) || ((c >= 'A') && (c <= 'F'))) {
            return true;
        }
        return false;
    }

    /**
     * XORs the ISO-8859-1 bytes and prints two uppercase hex digits with a leading zero: "AB"
     * gives 0x41^0x42 = 0x03, so "0" + "3" = "03".
     */
    public static String checksum(String sentence) {
        int result = 0;
        byte[] ba = null;
        try {
            ba = sentence.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException ugh) {
        }
        for (int i = 0; i < ba.length; ++i) {
            result = (result ^ ba[i]) & 0xFF;
        }
        return (Integer.toHexString(result / 16)
                + Integer.toHexString(result % 16)).toUpperCase();
    }

    public static String formSentence(String sentence) {
        String checksum = checksum(sentence);
        StringBuffer result = new StringBuffer();
        result.append("$").append(sentence).append("*").append(checksum).
                append("\r\n");
        return result.toString();
    }

    public static String formSentence(String[] sentence, boolean checksum) {
        String string;
        StringBuffer result = new StringBuffer();
        result.append("$");
        if (sentence.length > 0) {
            result.append(sentence[0]);
            for (int i = 1; i < sentence.length; ++i) {
                result.append(",").append(sentence[i]);
            }
        }
        // The checksum covers everything after the '$', commas included.
        if (checksum) {
            string = result.substring(1);
            String checksum_string = checksum(string);
            result.append("*").append(checksum_string);
        }
        result.append("\r\n");
        return result.toString();
    }
}
