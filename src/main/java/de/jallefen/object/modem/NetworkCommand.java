package de.jallefen.object.modem;

/**
 * AT command '+CREG?', reads the network registration status from the
 * '+CREG: n,stat' reply.
 */
class NetworkCommand extends Command {

    /**
     * Current step in parsing the modem's reply.
     */
    private int state;

    private int stat;

    public NetworkCommand(GSMModem modem) {
        super(modem);
    }

    public void issue() {
        state = 0;
        if (write("AT+CREG?\r")) {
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
                b = line.indexOf("+CREG: ");
                if (b == -1) return true;

                b += "+CREG: ".length();
                b = line.indexOf(",", b); // Skip the first value
                if (b == -1) {
                    error();
                    return true;
                }

                b += ",".length(); // Skip the comma
                e = line.indexOf(",", b); // Find the next comma or \r\n
                if (e == -1) {
                    e = line.indexOf("\r\n", b);
                    if (e == -1) {
                        error();
                        return true;
                    }
                }

                try {
                    stat = Integer.parseInt(line.substring(b, e));
                } catch (NumberFormatException n) {
                    error();
                    return true;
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

    public int stat() {
        return stat;
    }
}
