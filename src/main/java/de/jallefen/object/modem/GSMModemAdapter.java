/*
 * Implements every GSMModemHandler callback as an empty method, so a subclass overrides only the
 * modem events it needs.
 */
package de.jallefen.object.modem;

/**
 * An adapter to quickly implement modem event handling.
 */
public class GSMModemAdapter implements GSMModemHandler {

    public void SMSReceived(int index) {}

    public void voiceRing(String number) {}

    public void dataRing(String number) {}

    public void voiceRingEnded() {}

    public void dataRingEnded() {}

    public void voiceCallEnded() {}

    public void dataCallEnded() {}

    public void networkRegistrationChanged(int stat) {}

}
