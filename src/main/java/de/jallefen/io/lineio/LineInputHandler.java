package de.jallefen.io.lineio;

/**
 * Interface for handler receiving actual input data.
 */
public interface LineInputHandler {

    /** 
     * Callback with received data. 
     * This method will be called by a background thread 
     * of <code>LineIO</code>.
     * 
     * @param line containing the received data
     */
    public abstract void lineInputReceived(LineInput line);

}
