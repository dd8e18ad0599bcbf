/*
 * STAND-IN for a GSM modem (a device). A plain AT modem with echo that answers
 * each CR-ended command line (commands chained with ';'), keeps an SMS store
 * (PDU mode) and a phonebook, dials and answers calls, and raises unsolicited
 * result codes on request. It runs as a thread on a pair of streams, or as a
 * program on standard input and output, e.g. behind a pseudo-terminal:
 *   socat pty,raw,echo=0,link=/tmp/modem EXEC:"java -cp target/classes standin.FModemStandIn"
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FModemStandIn extends Thread {

    /** Call states. */
    private static final int IDLE = 0, RINGING = 3, ACTIVE = 4;

    private final InputStream mIn;
    private final OutputStream mOut;

    private String mManufacturer = "SIEMENS";
    private String mPin = "1234";
    private boolean mSimPresent = true;
    private boolean mSimLocked = false;
    private boolean mEcho = true;
    private int mRssi = 20;
    private int mRegistration = 1;
    private String mOperator = "Stand-in GSM";
    private String mServiceCenter = "+491710760000";

    /** Stored messages: index to {status, PDU as hex}. */
    private final TreeMap<Integer, String[]> mMessages = new TreeMap<Integer, String[]>();
    private final List<String> mSent = new ArrayList<String>();
    private int mReference = 0;

    /** Phonebook: index to {number, type, text in the GSM alphabet}. */
    private final TreeMap<Integer, String[]> mPhonebook = new TreeMap<Integer, String[]>();
    private static final int PHONEBOOK_SIZE = 100;

    /** Numbers that answer BUSY or NO ANSWER, or that never answer ("HOLD"). */
    private final Map<String, String> mNumbers = new HashMap<String, String>();
    private int mCall = IDLE;
    private boolean mDataCall;
    private boolean mDataMode;
    private boolean mDialing;
    private final List<String> mDtmf = new ArrayList<String>();

    /** Text input of AT+CMGS/AT+CMGW: the command that asked for it, or null. */
    private String mPduCommand;
    private final StringBuilder mLine = new StringBuilder();

    public FModemStandIn(InputStream pIn, OutputStream pOut) {
        super("modem stand-in");
        setDaemon(true);
        mIn = pIn;
        mOut = pOut;
    }

    public static void main(String[] pArgs) {
        FModemStandIn tModem = new FModemStandIn(System.in, System.out);
        if (pArgs.length > 0) {
            tModem.setManufacturer(pArgs[0]);
        }
        tModem.run();
    }

    // ---- set-up and events, for the tests ---------------------------------

    public synchronized void setManufacturer(String pManufacturer) {
        mManufacturer = pManufacturer;
    }

    public synchronized void setSim(boolean pPresent, boolean pLocked) {
        mSimPresent = pPresent;
        mSimLocked = pLocked;
    }

    public synchronized void setNumber(String pNumber, String pAnswer) {
        mNumbers.put(pNumber, pAnswer);
    }

    public synchronized List<String> getSent() {
        return new ArrayList<String>(mSent);
    }

    public synchronized List<String> getDtmf() {
        return new ArrayList<String>(mDtmf);
    }

    /** Stores a received message (deliver PDU as hex) and tells with +CMTI. */
    public synchronized int receiveSMS(String pPdu) {
        int tIndex = store(0, pPdu);
        send("\r\n+CMTI: \"SM\"," + tIndex + "\r\n");
        return tIndex;
    }

    /** An incoming call rings with +CRING and +CLIP, until answered or stopped. */
    public synchronized void ring(String pNumber, boolean pData) {
        // A real modem repeats its ring result every few seconds while a call waits; this sends
        // +CRING and +CLIP once only, and stopRing sends nothing.
        mCall = RINGING;
        mDataCall = pData;
        send("\r\n+CRING: " + (pData ? "REL ASYNC" : "VOICE") + "\r\n\r\n+CLIP: \"" + pNumber + "\",145\r\n");
    }

    public synchronized void stopRing() {
        if (mCall == RINGING) {
            mCall = IDLE;
        }
    }

    /** The other side ends the call. */
    public synchronized void remoteHangUp() {
        mCall = IDLE;
        mDataMode = false;
        send("\r\nNO CARRIER\r\n");
    }

    public synchronized void setRegistration(int pStatus) {
        mRegistration = pStatus;
        send("\r\n+CREG: " + pStatus + "\r\n");
    }

    // ---- the modem ------------------------------------------------------------

    @Override
    public void run() {
        try {
            int tByte;
            while ((tByte = mIn.read()) != -1) {
                receive((byte) tByte);
            }
        } catch (IOException tClosed) {
        }
    }

    private synchronized void receive(byte pByte) {
        if (mDataMode) {
            data(pByte);
            return;
        }
        if (mDialing) {
            // any character aborts a pending dial
            mDialing = false;
            mCall = IDLE;
            send("\r\nNO CARRIER\r\n");
            return;
        }
        if (mEcho) {
            send(String.valueOf((char) (pByte & 0xFF)));
        }
        if (mPduCommand != null) {
            if (pByte == 0x1A) {
                pdu(mLine.toString().trim());
                mLine.setLength(0);
            } else if (pByte == 0x1B) {
                mPduCommand = null;
                mLine.setLength(0);
                send("\r\nOK\r\n");
            } else {
                mLine.append((char) pByte);
            }
        } else if (pByte == '\r') {
            String tLine = mLine.toString().trim();
            mLine.setLength(0);
            if (tLine.length() >= 2 && tLine.substring(0, 2).equalsIgnoreCase("AT")) {
                commandLine(tLine.substring(2));
            }
        } else if (pByte != '\n') {
            mLine.append((char) pByte);
        }
    }

    private String mDataBuffer = "";

    /** Data mode: the far end echoes; "+++" returns to command mode. */
    private void data(byte pByte) {
        send(String.valueOf((char) (pByte & 0xFF)));
        mDataBuffer = (mDataBuffer + (char) pByte);
        // The escape needs no guard time: any "+++" in the data, even mid-stream, switches back at
        // once after its characters have been echoed. A Hayes-style modem needs silence before and
        // after the three characters.
        if (mDataBuffer.endsWith("+++")) {
            mDataMode = false;
            mDataBuffer = "";
            send("\r\nOK\r\n");
        } else if (mDataBuffer.length() > 3) {
            mDataBuffer = mDataBuffer.substring(mDataBuffer.length() - 3);
        }
    }

    private void send(String pText) {
        try {
            for (int i = 0; i < pText.length(); i++) {
                mOut.write(pText.charAt(i));
            }
            mOut.flush();
        } catch (IOException tClosed) {
        }
    }

    /** Runs the commands of one line; the reply comes when all have run. */
    private void commandLine(String pCommands) {
        List<String> tLines = new ArrayList<String>();
        for (String tCommand : split(pCommands)) {
            String tError;
            try {
                tError = command(tCommand, tLines);
            } catch (RuntimeException tBad) {
                tError = "+CME ERROR: 50";
            }
            if (tError == null) {
                return; // the reply comes later (prompt or dial)
            }
            if (!tError.isEmpty()) {
                send("\r\n" + tError + "\r\n");
                return;
            }
        }
        StringBuilder tReply = new StringBuilder();
        for (String tLine : tLines) {
            tReply.append("\r\n").append(tLine);
        }
        send(tReply.append(tLines.isEmpty() ? "" : "\r\n").append("\r\nOK\r\n").toString());
    }

    /** Splits at ';' outside quotes; a dial command takes the rest of the line. */
    private static List<String> split(String pCommands) {
        List<String> tCommands = new ArrayList<String>();
        if (pCommands.toUpperCase().startsWith("D")) {
            tCommands.add(pCommands);
            return tCommands;
        }
        StringBuilder tCurrent = new StringBuilder();
        boolean tQuoted = false;
        for (char c : pCommands.toCharArray()) {
            if (c == '"') {
                tQuoted = !tQuoted;
            }
            if (c == ';' && !tQuoted) {
                tCommands.add(tCurrent.toString());
                tCurrent.setLength(0);
            } else {
                tCurrent.append(c);
            }
        }
        if (tCurrent.length() > 0) {
            tCommands.add(tCurrent.toString());
        }
        return tCommands;
    }

    /**
     * Runs one command, adding its reply lines.
     *
     * @return "" when it succeeded, the error reply when it failed, or null when the reply comes later
     */
    private String command(String pCommand, List<String> pLines) {
        // Unlike a real modem, AT+CMEE, AT+CMGF, AT+CREG=, AT+CRC, AT+CLIP, AT+CNMI and AT+COPS=
        // are accepted but change nothing. Replies stay in PDU mode, and command errors come as
        // numbered +CME ERROR or +CMS ERROR results even without AT+CMEE. +CRING, +CLIP and +CREG
        // results are sent whatever was set.
        String tUpper = pCommand.toUpperCase();
        String tArgs = pCommand.indexOf('=') >= 0 ? pCommand.substring(pCommand.indexOf('=') + 1) : "";
        if (tUpper.equals("E0") || tUpper.equals("E1")) {
            mEcho = tUpper.equals("E1");
        } else if (tUpper.equals("+CGMI")) {
            pLines.add(mManufacturer);
        } else if (tUpper.startsWith("+CMEE") || tUpper.startsWith("+VTD") || tUpper.startsWith("+CMGF")
            || tUpper.startsWith("+CREG=") || tUpper.startsWith("+CRC") || tUpper.startsWith("+CLIP")
            || tUpper.startsWith("+CNMI") || tUpper.startsWith("+COPS=")) {
            // settings: accepted
        } else if (tUpper.equals("+CPIN?")) {
            if (!mSimPresent) {
                return "+CME ERROR: 10";
            }
            pLines.add(mSimLocked ? "+CPIN: SIM PIN" : "+CPIN: READY");
        } else if (tUpper.startsWith("+CPIN=")) {
            if (!mSimPresent) {
                return "+CME ERROR: 10";
            }
            // No count of wrong attempts is kept, so the SIM never becomes PUK-blocked the way a
            // real one does after repeated wrong PINs.
            if (!unquote(tArgs).equals(mPin)) {
                return "+CME ERROR: 16";
            }
            mSimLocked = false;
        } else if (tUpper.equals("+CSQ")) {
            // Signal level, operator name and the CONNECT speed are fixed values here, not
            // measured ones.
            pLines.add("+CSQ: " + mRssi + ",99");
        } else if (tUpper.equals("+CREG?")) {
            pLines.add("+CREG: 1," + mRegistration);
        } else if (tUpper.equals("+COPS?")) {
            pLines.add("+COPS: 0,0,\"" + mOperator + "\"");
        } else if (tUpper.equals("+CPAS")) {
            pLines.add("+CPAS: " + mCall);
        } else if (tUpper.equals("+CSCA?")) {
            pLines.add("+CSCA: \"" + mServiceCenter + "\",145");
        } else if (tUpper.startsWith("+CSCA=")) {
            mServiceCenter = unquote(tArgs.split(",")[0]);
        } else if (tUpper.startsWith("+CMGS=") || tUpper.startsWith("+CMGW=")) {
            mPduCommand = pCommand;
            send("\r\n> ");
            return null;
        } else if (tUpper.startsWith("+CMSS=")) {
            if (!mMessages.containsKey(Integer.valueOf(tArgs.trim()))) {
                return "+CMS ERROR: 321";
            }
            mSent.add(mMessages.get(Integer.valueOf(tArgs.trim()))[1]);
            pLines.add("+CMSS: " + (++mReference));
        } else if (tUpper.startsWith("+CMGL=")) {
            int tStatus = Integer.parseInt(tArgs.trim());
            for (Map.Entry<Integer, String[]> tEntry : mMessages.entrySet()) {
                String[] tMessage = tEntry.getValue();
                if (tStatus == 4 || tStatus == Integer.parseInt(tMessage[0])) {
                    pLines.add("+CMGL: " + tEntry.getKey() + "," + tMessage[0] + ",," + length(tMessage[1]));
                    pLines.add(tMessage[1]);
                }
            }
        } else if (tUpper.startsWith("+CMGR=")) {
            String[] tMessage = mMessages.get(Integer.valueOf(tArgs.trim()));
            if (tMessage == null) {
                return "+CMS ERROR: 321";
            }
            pLines.add("+CMGR: " + tMessage[0] + ",," + length(tMessage[1]));
            pLines.add(tMessage[1]);
            if (tMessage[0].equals("0")) {
                tMessage[0] = "1";
            }
        } else if (tUpper.startsWith("+CMGD=")) {
            if (mMessages.remove(Integer.valueOf(tArgs.trim())) == null) {
                return "+CMS ERROR: 321";
            }
        } else if (tUpper.equals("+CPBR=?")) {
            pLines.add("+CPBR: (1-" + PHONEBOOK_SIZE + "),20,14");
        } else if (tUpper.startsWith("+CPBR=")) {
            String[] tRange = tArgs.split(",");
            int tFirst = Integer.parseInt(tRange[0].trim());
            int tLast = tRange.length > 1 ? Integer.parseInt(tRange[1].trim()) : tFirst;
            for (Map.Entry<Integer, String[]> tEntry : mPhonebook.subMap(tFirst, tLast + 1).entrySet()) {
                String[] tValue = tEntry.getValue();
                pLines.add("+CPBR: " + tEntry.getKey() + ",\"" + tValue[0] + "\"," + tValue[1] + ",\"" + tValue[2] + "\"");
            }
        } else if (tUpper.startsWith("+CPBW=")) {
            List<String> tFields = fields(tArgs);
            int tIndex = Integer.parseInt(tFields.get(0));
            if (tIndex < 1 || tIndex > PHONEBOOK_SIZE) {
                return "+CME ERROR: 21";
            }
            if (tFields.size() == 1) {
                mPhonebook.remove(tIndex);
            } else {
                mPhonebook.put(tIndex, new String[] {unescape(tFields.get(1)), tFields.get(2), unescape(tFields.get(3))});
            }
        } else if (tUpper.startsWith("+VTS=")) {
            if (mCall != ACTIVE || mDataCall) {
                return "+CME ERROR: 3";
            }
            mDtmf.add(tArgs);
        } else if (tUpper.startsWith("D")) {
            return dial(pCommand.substring(1));
        } else if (tUpper.equals("A")) {
            if (mCall != RINGING) {
                return "NO CARRIER";
            }
            return connect(mDataCall);
        } else if (tUpper.equals("H") || tUpper.equals("H0")) {
            mCall = IDLE;
            mDataMode = false;
        } else {
            return "+CME ERROR: 4";
        }
        return "";
    }

    private String dial(String pNumber) {
        boolean tVoice = pNumber.endsWith(";");
        String tNumber = tVoice ? pNumber.substring(0, pNumber.length() - 1) : pNumber;
        String tAnswer = mNumbers.get(tNumber);
        if ("HOLD".equals(tAnswer)) {
            mDialing = true;
            return null;
        }
        if (tAnswer != null) {
            return tAnswer;
        }
        return connect(!tVoice);
    }

    private String connect(boolean pData) {
        mCall = ACTIVE;
        mDataCall = pData;
        if (pData) {
            mDataMode = true;
            send("\r\nCONNECT 9600\r\n");
            return null;
        }
        return "";
    }

    /** The text of AT+CMGS or AT+CMGW has ended with Ctrl-Z. */
    private void pdu(String pPdu) {
        String tCommand = mPduCommand.toUpperCase();
        mPduCommand = null;
        if (tCommand.startsWith("+CMGS=")) {
            mSent.add(pPdu);
            send("\r\n+CMGS: " + (++mReference) + "\r\n\r\nOK\r\n");
        } else {
            String[] tArgs = tCommand.substring(6).split(",");
            int tStatus = tArgs.length > 1 ? Integer.parseInt(tArgs[1].trim()) : 2;
            send("\r\n+CMGW: " + store(tStatus, pPdu) + "\r\n\r\nOK\r\n");
        }
    }

    private int store(int pStatus, String pPdu) {
        int tIndex = 1;
        while (mMessages.containsKey(tIndex)) {
            tIndex++;
        }
        mMessages.put(tIndex, new String[] {String.valueOf(pStatus), pPdu});
        return tIndex;
    }

    /** @return the length of a PDU without its service centre part, in octets */
    private static int length(String pPdu) {
        return pPdu.length() / 2 - 1 - Integer.parseInt(pPdu.substring(0, 2), 16);
    }

    private static String unquote(String pText) {
        String tText = pText.trim();
        return tText.startsWith("\"") && tText.endsWith("\"") && tText.length() >= 2 ? tText.substring(1, tText.length() - 1) : tText;
    }

    /** Comma separated fields, commas inside quotes kept, quotes removed. */
    private static List<String> fields(String pArgs) {
        List<String> tFields = new ArrayList<String>();
        StringBuilder tCurrent = new StringBuilder();
        boolean tQuoted = false;
        for (char c : pArgs.toCharArray()) {
            if (c == '"') {
                tQuoted = !tQuoted;
            } else if (c == ',' && !tQuoted) {
                tFields.add(tCurrent.toString().trim());
                tCurrent.setLength(0);
            } else {
                tCurrent.append(c);
            }
        }
        tFields.add(tCurrent.toString().trim());
        return tFields;
    }

    /** Resolves the \XX hex escapes of a quoted AT string. */
    private static String unescape(String pText) {
        StringBuilder tResult = new StringBuilder();
        for (int i = 0; i < pText.length(); i++) {
            char c = pText.charAt(i);
            if (c == '\\' && i + 2 < pText.length()) {
                tResult.append((char) Integer.parseInt(pText.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                tResult.append(c);
            }
        }
        return tResult.toString();
    }
}
