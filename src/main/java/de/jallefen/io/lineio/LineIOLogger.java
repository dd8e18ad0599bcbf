package de.jallefen.io.lineio;

/**
 * Logger interface for watching I/O activity.
 */
public interface LineIOLogger {

    /**
     * Callback for received data.<br>
     * This method might be called by a background thread
     * of <code>LineIO</code>.
     *
     * @param data Received data
     */
    public void inputReceived(byte[] data);

    /**
     * Callback for sent data.
     * This method might be called by a background thread
     * of <code>LineIO</code>.
     *
     * @param data Sent data
     */
    public void outputSent(byte[] data);

}
