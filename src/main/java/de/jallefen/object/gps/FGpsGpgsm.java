/*
 * Decodes a GSM status sentence into public fields on one object. parse resets the object with
 * init, reads the first field as an input id and hands the raw sentence to one of three private
 * decoders: 0 for modem registration, 1 for a received SMS, 2 for an incoming call. Each decoder
 * extracts and tokenizes the whole sentence again, skips the id field and fills only its own group
 * of fields. Any other id leaves every field except mInputId at its init default. Callers read the
 * fields directly after parse or the parsing constructor returns.
 */
package de.jallefen.object.gps;

import de.jallefen.object.nmea.GPS;
import de.jallefen.util.FGpsUtil;
import de.jallefen.util.FUtil;

import java.util.StringTokenizer;

public class FGpsGpgsm {

    /**
     * Selects the decoder in parse: 0 modem, 1 SMS, 2 call. It stays -1 until a sentence is
     * parsed.
     */
    public int mInputId;
    /**
     * Raw registration code from the modem sentence; modemInput derives mGsmState from it.
     */
    public int mRegType;
    public boolean mModemInput;
    public boolean mSmsInput;
    public boolean mCallInput;
    public EGsmState mGsmState;
    public int mStatus;
    public String mOperator;
    public int mSignalQuality;
    public String mArea;
    public String mCell;
    public String mSmsNumber;
    public String mSmsName;
    public String mSmsText;
    public String mCallNumber;
    public String mCallName;
    /**
     * True for a data call (type D), false for voice (V) or any other type.
     */
    public boolean mDataCall;

    
    public FGpsGpgsm() {
        
        FGpsGpgsm.init(this);
    }
    
    public FGpsGpgsm(String pGPGSM) {
        
        FGpsGpgsm.init(this);
        FGpsGpgsm.parse(this, pGPGSM);
    }
    
    /**
     * Resets every field to a placeholder. parse calls it first, so a reused object keeps nothing
     * from an earlier sentence. Fields that a short or unknown sentence does not reach read as
     * "None", a single space, 0 or false.
     */
    protected static void init(FGpsGpgsm pObject) {

        pObject.mInputId = -1;
        pObject.mRegType = 0;
        pObject.mModemInput = false;
        pObject.mSmsInput = false;
        pObject.mCallInput = false;
        pObject.mGsmState = EGsmState.UNKNOWN;
        pObject.mDataCall = false;
        pObject.mStatus = 0;
        pObject.mOperator = "None";
        pObject.mSignalQuality = 0;
        pObject.mArea = "None";
        pObject.mCell = "None";
        pObject.mSmsNumber = " ";
        pObject.mSmsName = " ";
        pObject.mSmsText = " ";
        pObject.mCallNumber = " ";
        pObject.mCallName = " ";
    }
    
    public static void parse(FGpsGpgsm pObject, String pGPGsm) {

        FGpsGpgsm.init(pObject);
        
        String tNMEA = FGpsUtil.extract_gps_data(pGPGsm);
        tNMEA = FUtil.replace(tNMEA, ",", " , ");

        // Widening each comma to " , " gives an empty field a one-space token. Without it,
        // StringTokenizer would skip consecutive delimiters and shift every later field by one.
        StringTokenizer tTokenizer = new StringTokenizer(tNMEA, ",", false);
        if (tTokenizer.hasMoreTokens()) {

            String tData = tTokenizer.nextToken();
            pObject.mInputId = GPS.parseInt(tData);
            // The ids are exclusive, so at most one decoder runs. Each decoder gets the raw
            // sentence, not this tokenizer.
            if (pObject.mInputId == 0) {
                FGpsGpgsm.modemInput(pObject, pGPGsm);
            }
            if (pObject.mInputId == 1) {
                FGpsGpgsm.smsInput(pObject, pGPGsm);
            }
            if (pObject.mInputId == 2) {
                FGpsGpgsm.callInput(pObject, pGPGsm);
            }
        }
    }

    private static void modemInput(FGpsGpgsm pObject, String pGPGsm) {

        String tNMEA = FGpsUtil.extract_gps_data(pGPGsm);
        tNMEA = FUtil.replace(tNMEA, ",", " , ");

        // break out the GPGSM sentence
        StringTokenizer tTokenizer = new StringTokenizer(tNMEA, ",", false);
        int tLength = tTokenizer.countTokens();
        // Seven fields are needed: id, registration code, status, operator, signal quality, area
        // and cell. A shorter sentence leaves all modem fields at their defaults, including
        // mRegType 0 and state UNKNOWN.
        if (tLength < 7) {
            return;
        }

        // input Id if String
        if (tTokenizer.hasMoreTokens()) {
            // Consumes the id field, already read by parse, so the next token is the registration
            // code.
            tTokenizer.nextToken().trim();
        }

        // GSM Registration State
        if (tTokenizer.hasMoreTokens()) {

            String tData = tTokenizer.nextToken().trim();
            pObject.mRegType = GPS.parseInt(tData);

            // + CREG: <n>, <stat>[, <area>, <cell>];
            switch (pObject.mRegType) {

                case 0:
                    // not registered
                    pObject.mGsmState = EGsmState.UNKNOWN;
                break;
                case 1:
                    // registered in home network
                    pObject.mGsmState = EGsmState.REGISTERED;
                break;
                case 2:
                    // not registered, but favoured operator available
                    pObject.mGsmState = EGsmState.SEARCHING;
                break;
                case 3:
                    // registration denied
                    pObject.mGsmState = EGsmState.DENIED;
                break;
                case 4:
                    // unknown
                    pObject.mGsmState = EGsmState.UNKNOWN;
                break;
                case 5:
                    // registered, roaming (or not home network)
                    pObject.mGsmState = EGsmState.ROAMING;
                break;
                default:
                    pObject.mGsmState = EGsmState.UNKNOWN;
            }
        }
        
        // GSM Registration Status
        if (tTokenizer.hasMoreTokens()) {
            String tData = tTokenizer.nextToken().trim();
            pObject.mStatus = GPS.parseInt(tData);
        }
        
        // GSM Operator Name
        if (tTokenizer.hasMoreTokens()) {
            String tData = tTokenizer.nextToken().trim();
            pObject.mOperator = tData;
        }
        
        // GSM Signal Quality
        if (tTokenizer.hasMoreTokens()) {
            String tData = tTokenizer.nextToken().trim();
            pObject.mSignalQuality = GPS.parseInt(tData);
        }
        
        // GSM Registration Area
        if (tTokenizer.hasMoreTokens()) {
            String tData = tTokenizer.nextToken().trim();
            pObject.mArea = tData;
        }
        
        // GSM Cell ID
        if (tTokenizer.hasMoreTokens()) {
            String tData = tTokenizer.nextToken().trim();
            pObject.mCell = tData;
        }
    }

    private static void smsInput(FGpsGpgsm pObject, String pGPGsm) {

        String tNMEA = FGpsUtil.extract_gps_data(pGPGsm);
        tNMEA = FUtil.replace(tNMEA, ",", " , ");

        // break out the GPGSM sentence
        StringTokenizer tTokenizer = new StringTokenizer(tNMEA, ",", false);
        int tLength = tTokenizer.countTokens();
        // Four fields are needed: id, number, name and text. With fewer, the SMS fields keep their
        // single-space defaults.
        if (tLength < 4) {
            return;
        }

        // input Id if String
        if (tTokenizer.hasMoreTokens()) {
            tTokenizer.nextToken().trim();
        }

        // SMS Sender Number
        if (tTokenizer.hasMoreTokens()) {
            String tData = tTokenizer.nextToken().trim();
            pObject.mSmsNumber = tData;
        }
        
        // SMS Sender Name
        if (tTokenizer.hasMoreTokens()) {
            String tData = tTokenizer.nextToken().trim();
            pObject.mSmsName = tData;
        }
        
        // SMS Text: the rest of the sentence, commas included
        if (tTokenizer.hasMoreTokens()) {
            // nextToken with an empty delimiter set returns the rest of the string, starting at
            // the comma that ended the name. substring(1) drops that comma, and the replace undoes
            // the padding. Example: "1,+49,Bob,Hi, there" yields the text "Hi, there".
            String tData = FUtil.replace(tTokenizer.nextToken("").substring(1), " , ", ",").trim();
            pObject.mSmsText = tData;
        }
    }

    private static void callInput(FGpsGpgsm pObject, String pGPGsm) {

        String tNMEA = FGpsUtil.extract_gps_data(pGPGsm);
        tNMEA = FUtil.replace(tNMEA, ",", " , ");

        // break out the GPGSM sentence
        StringTokenizer tTokenizer = new StringTokenizer(tNMEA, ",", false);
        int tLength = tTokenizer.countTokens();
        // Four fields are needed: id, call type, number and name.
        if (tLength < 4) {
            return;
        }

        // input Id if String
        if (tTokenizer.hasMoreTokens()) {
            tTokenizer.nextToken().trim();
        }

        // Data/Voice Call
        if (tTokenizer.hasMoreTokens()) {
            String tData = tTokenizer.nextToken().trim();
            // A type other than V or D keeps the false set by init.
            if (tData.equals("V")) {
                pObject.mDataCall = false;
            }
            if (tData.equals("D")) {
                pObject.mDataCall = true;
            }
        }

        // Caller Number
        if (tTokenizer.hasMoreTokens()) {
            String tData = tTokenizer.nextToken().trim();
            pObject.mCallNumber = tData;
        }

        // Caller Name
        if (tTokenizer.hasMoreTokens()) {
            String tData = tTokenizer.nextToken().trim();
            pObject.mCallName = tData;
        }
    }
}
