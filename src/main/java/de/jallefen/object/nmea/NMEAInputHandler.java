/*
 * Receives each parsed sentence; returning true stops delivery to later handlers.
 */
package de.jallefen.object.nmea;

public interface NMEAInputHandler {
    public boolean useNMEAInput(NMEAInput sentence);
}
