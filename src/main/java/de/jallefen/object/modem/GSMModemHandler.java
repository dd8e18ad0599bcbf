/*
 * Callbacks for modem events: an SMS arriving at an index, voice and data rings and their ends,
 * call ends, and registration status changes.
 */
package de.jallefen.object.modem;

/**
 * A listener to events by a modem.
 */
public interface GSMModemHandler {

    public void SMSReceived(int index);

    public void voiceRing(String numb);

    public void dataRing(String numb);

    public void voiceRingEnded();

    public void dataRingEnded();

    public void voiceCallEnded();

    public void dataCallEnded();

    public void networkRegistrationChanged(int stat);

}
