/*
 * Turns an end-of-call line into a reset of the call status and an ended notice, but only while a
 * call is connected.
 */
package de.jallefen.object.modem;

/**
 * The end of a connected call: NO CARRIER, BUSY or NO ANSWER.
 */
class CallEndURC extends URC {

    public CallEndURC(GSMModem modem) {
        super(modem);
    }

    public void check(String line) {
        String l = line.trim();
        if (!l.equals("NO CARRIER") && !l.equals("BUSY") && !l.equals("NO ANSWER")) return;
        // The status is read before the reset, so its data bit decides which end is reported.
        int status = modem.getCallStatus();
        if ((status & GSMModem.CALL_CONNECT) == 0) return;
        modem.setCallStatus(GSMModem.CALL_READY);
        if ((status & GSMModem.CALL_DATA) != 0) {
            modem.dataCallEnded();
        } else {
            modem.voiceCallEnded();
        }
    }
}
