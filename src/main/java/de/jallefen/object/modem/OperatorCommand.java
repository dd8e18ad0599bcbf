/*
 * Sends one AT line that sets the operator format and then queries it, and extracts the operator
 * from the reply. useLine() moves through three states: the echo, the '+COPS:' data line, and the
 * final OK. Once the OK sets commandReady, op() returns the name.
 */
package de.jallefen.object.modem;

/**
 * AT command '+COPS=3,0;+COPS?', reads the operator name from the
 * '+COPS: mode,format,oper' reply.
 */

class OperatorCommand extends Command {
    /**
     * Current step in parsing the modem's reply.
     */
    private int state;

    /**
     * Operator name from the reply; null until the data line has been parsed.
     */
    private String op;

    public OperatorCommand(GSMModem modem) {
        super(modem);
    }

    public void issue() {
        state = 0;
        if (write("AT+COPS=3,0;+COPS?\r")) {
            // A single second covers the echo, the data line and the OK together.
            endTime = System.currentTimeMillis() + 1000L;
        }
        issued = true;
    }

    public boolean useLine(String line) {
        if (usingInput && checkError(line)) return true;

        int b, e;
        switch (state) {
            case 0: // Wait for echo
                if (checkEcho(line)) {
                    state++;
                    usingInput = true;
                    return true;
                }
                return false;
            case 1: // Wait for data
                b = line.indexOf("+COPS: ");
                // Lines without the prefix are consumed while waiting, without advancing the
                // state.
                if (b == -1) return true;
                b += "+COPS: ".length();

                // Example: for '+COPS: 0,0,"Net"' the ',"' is found and Net is taken from between
                // the quotes.
                e = line.indexOf(",\"", b); // Quoted operator name
                if (e != -1) {
                    b = e + ",\"".length();
                    e = line.indexOf("\"", b);
                    if (e == -1) {
                        // A missing closing quote calls error() and still consumes the line.
                        error();
                        return true;
                    }
                    op = line.substring(b, e);
                } else {
                    // Without quotes, the mode and format fields are skipped: for '+COPS:
                    // 0,0,Net\r\n' the name runs from after the second comma to the line end.
                    b = line.indexOf(",", b); // Mode
                    // A reply with only a mode, such as '+COPS: 0', has no comma and is reported
                    // through error().
                    if (b == -1) {
                        error();
                        return true;
                    }
                    b += ",".length(); // Skip the comma
                    b = line.indexOf(",", b); // Format
                    if (b == -1) {
                        error();
                        return true;
                    }
                    b += ",".length(); // Skip the comma
                    e = line.indexOf("\r\n", b); // Unquoted operator name
                    if (e == -1) {
                        error();
                        return true;
                    }
                    op = line.substring(b, e);
                }

                state++;
                return true;
            case 2: // Wait for OK
                if (checkOK(line)) {
                    commandReady = true;
                    usingInput = false;
                }
                return true;
            default:
                throw new IllegalStateException();
        }
    }

    public String op() {
        return op;
    }
}
