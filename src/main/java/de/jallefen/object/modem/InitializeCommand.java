/*
 * Runs a two-command modem setup as a state machine fed one reply line at a time. issue() sends
 * the setup command, and useLine() waits for its echo and OK, then sends the manufacturer query
 * and matches the reply against the known modem IDs. The command is finished once commandReady is
 * set after the final OK, and modemType() can then be read.
 */
package de.jallefen.object.modem;

/**
 * Initializes the modem with 'AT+CMEE=1;+VTD=4;E1' and then identifies the
 * modem type from the manufacturer reply to 'AT+CGMI'.
 */
class InitializeCommand extends Command {

    /**
     * Parser step 0 to 4: echo and OK of the setup command, then echo, manufacturer line and OK of
     * the query.
     */
    private int state;

    private int modemType;

    public InitializeCommand(GSMModem modem) {
        super(modem);
        modemType = -1;
    }

    public void issue() {
        state = 0;
        if (write("AT+CMEE=1;+VTD=4;E1\r")) {
            // The 10-second deadline is set only when the write succeeds; issued is set either
            // way.
            endTime = System.currentTimeMillis() + 10000L;
        }
        issued = true;
    }

    public boolean useLine(String line) {
        // While usingInput is set, error lines are checked before the state dispatch, in any step.
        if (usingInput && checkError(line)) {
            return true;
        }
        switch (state) {
            case 0:
                if (checkEcho(line)) {
                    state++;
                    usingInput = true;
                    return true;
                }
                return false;
            case 1:
                if (checkOK(line)) {
                    state++;
                    usingInput = false;
                    // The second command is written without resetting endTime, so both replies
                    // share the deadline set in issue().
                    write("AT+CGMI\r");
                }
                return true;
            case 2:
                if (checkEcho(line)) {
                    state++;
                    usingInput = true;
                    return true;
                }
                return false;
            case 3:
                // Takes the first of the twelve IDs found anywhere in the line; if none matches,
                // modemType stays -1 but the step still advances.
                for (int i = 0; i < 12; i++) {
                    if (line.indexOf(FALModems.modemID(i)) != -1) {
                        modemType = i;
                        break;
                    }
                }
                state++;
                return true;
            case 4:
                if (checkOK(line)) {
                    commandReady = true;
                    usingInput = false;
                }
                return true;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Gets the modem type after the operation has finished successfully
     * 
     * @return Modem type, or -1 if not recognized
     */
    public int modemType() {
        return modemType;
    }
}
