package de.jallefen.object.modem;

import de.jallefen.io.lineio.LineIO;
import de.jallefen.io.lineio.LineInput;
import de.jallefen.io.lineio.LineInputHandler;

import java.io.IOException;

/**
 * Dials, answers and hangs up calls, and sends DTMF tones. A connected data
 * call hands the modem's input to a data {@link LineIO} until that is closed.
 */
class CallCommand extends Command {

    private static final int VOICE = 0, DATA = 1, ANSWER = 2, HANGUP = 3, DTMF = 4;

    private int action;
    private String at;
    private int state;
    private boolean connected;
    private volatile boolean cancelled;
    private LineIO dataIO;

    public CallCommand(GSMModem modem) {
        super(modem);
    }

    public void voiceCall(String number) {
        action = VOICE;
        at = "ATD" + number + ";";
    }

    public void dataCall(String number) {
        action = DATA;
        at = "ATD" + number;
    }

    public void answerCall() {
        action = ANSWER;
        at = "ATA";
    }

    public void hangUp() {
        action = HANGUP;
        at = "ATH";
    }

    public void sendDTMF(String dtmf) {
        action = DTMF;
        StringBuilder sb = new StringBuilder("AT");
        for (int i = 0; i < dtmf.length(); i++) {
            sb.append(i == 0 ? "+VTS=" : ";+VTS=").append(dtmf.charAt(i));
        }
        at = sb.toString();
    }

    public void issue() {
        state = 0;
        if (cancelled) {
            commandReady = true;
        } else if (write(at + "\r")) {
            endTime = System.currentTimeMillis() + (action <= ANSWER ? 60000L : 5000L);
            if (action == VOICE) modem.setCallStatus(GSMModem.CALL_DIAL_VOICE);
            if (action == DATA) modem.setCallStatus(GSMModem.CALL_DIAL_DATA);
        }
        issued = true;
    }

    public boolean useLine(String line) {
        if (state == 0) {
            if (checkEcho(line)) {
                state++;
                usingInput = true;
                return true;
            }
            return false;
        }
        String l = line.trim();
        if (checkError(line)) {
            if (action <= ANSWER) modem.setCallStatus(GSMModem.CALL_READY);
        } else if (l.equals("OK")) {
            if (action == VOICE || action == ANSWER) {
                connected = true;
                modem.setCallStatus(GSMModem.CALL_VOICE_CONNECT);
            } else if (action == HANGUP) {
                modem.setCallStatus(GSMModem.CALL_READY);
            }
            end();
        } else if (l.startsWith("CONNECT") && (action == DATA || action == ANSWER)) {
            connected = true;
            modem.setCallStatus(GSMModem.CALL_DATA_CONNECT);
            dataIO = new DataLineIO();
            end();
        } else if (l.equals("BUSY") || l.equals("NO ANSWER") || l.equals("NO CARRIER") || l.equals("NO DIALTONE")) {
            modem.setCallStatus(GSMModem.CALL_READY);
            end();
        }
        return true;
    }

    private void end() {
        usingInput = false;
        commandReady = true;
    }

    /**
     * Cancels the call: a command not yet issued ends at once, a pending dial
     * is aborted by sending one character.
     */
    public void cancel() {
        cancelled = true;
        if (issued && !commandReady && (action == VOICE || action == DATA || action == ANSWER)) {
            try {
                modem.print("\r");
            } catch (IOException e) {
            }
        }
    }

    public boolean connected() {
        return connected;
    }

    /**
     * @return the data connection of a connected data call, or null
     */
    public LineIO lineIO() {
        return dataIO;
    }

    /** The data connection: the modem's input goes here until it is closed. */
    private class DataLineIO extends LineIO {

        DataLineIO() {
            modem.setDataInputHandler(new LineInputHandler() {
                private String tail = "";

                public void lineInputReceived(LineInput line) {
                    byte[] data = line.getLine();
                    processInput(data, 0, data.length);
                    // the modem's NO CARRIER ends the data connection (it may come in pieces)
                    tail += LineIO.bytesToString(data);
                    if (tail.contains("\r\nNO CARRIER\r\n")) {
                        ended();
                    }
                    tail = tail.substring(Math.max(0, tail.length() - 13));
                }
            });
        }

        /** The far end dropped the call: the input goes back to the modem, which reports the end as CallEndURC does. */
        private void ended() {
            modem.restoreInputHandler();
            modem.setCallStatus(GSMModem.CALL_READY);
            modem.dataCallEnded();
        }

        @Override
        public void write(byte[] line) throws IOException {
            modem.write(line);
            super.write(line);
        }

        @Override
        public void close() throws IOException {
            modem.restoreInputHandler();
            super.close();
        }
    }
}
