/*
 * Empty abstract base that groups the GSM call and modem sentence types.
 */
package de.jallefen.object.nmea;

public abstract class GPGSMSentence extends NMEASentence {}
