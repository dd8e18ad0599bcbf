/*
 * Collects a device's log dump into a shared History. A four-field GPLOG sentence whose second
 * field is "1" becomes the start, one whose second field is "0" becomes the end, and each sentence
 * between them is appended to the list. Each change calls notify on this handler, so a thread
 * waiting on the handler's monitor wakes up.
 */
package de.jallefen.object.nmea;

public class HistoryNMEAHandler implements NMEAInputHandler {

    protected History history;
    protected boolean started, finished;

    public HistoryNMEAHandler(History history) {
        this.history = history;
        started = false;
        finished = false;
    }

    public boolean started() {
        return started;
    }

    public boolean finished() {
        return finished;
    }

    @Override
    public boolean useNMEAInput(NMEAInput sentence) {
        return historyRead(sentence);
    }

    /**
     * Synchronized so that notify is legal here. Before the start arrives, every other sentence is
     * refused with false; after the end, all sentences are refused.
     */
    protected synchronized boolean historyRead(NMEAInput sentence) {
        String[] data = sentence.getSentence();
        if (history.start == null) {
            if ((data.length == 4) && "GPLOG".equals(data[0]) && "1".equals(data[1])) {
                history.start = sentence.getOriginal();
                started = true;
                notify();
                return true;
            } else {
                return false;
            }
        }
        if (history.end != null) {
            return false;
        }
        if ((data.length == 4) && "GPLOG".equals(data[0]) && "0".equals(data[1])) {
            history.end = sentence.getOriginal();
            finished = true;
            notify();
            return true;
        }
        // The list has its own lock, matching the lock taken when its size is read.
        synchronized (history.list) {
            history.list.add(sentence.getOriginal());
        }
        notify();
        return true;
    }
}
