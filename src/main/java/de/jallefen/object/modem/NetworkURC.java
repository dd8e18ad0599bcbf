/*
 * Watches incoming modem lines for a '+CREG: ' report, parses the number that follows it up to a
 * comma or line end, and passes it to the modem's networkRegistrationChanged.
 */
package de.jallefen.object.modem;

class NetworkURC extends URC {
    public NetworkURC(GSMModem modem) {
        super(modem);
    }

    public void check(String line) {
        int stat;
        int b = line.indexOf("+CREG: ");
        if (b == -1) return;

        b += "+CREG: ".length();
        // Example: '+CREG: 1,5' yields 1 and '+CREG: 5\r\n' yields 5; a line with neither ending,
        // or with non-numeric text, is ignored.
        int e = line.indexOf(",", b);
        if (e == -1) {
            e = line.indexOf("\r\n", b);
            if (e == -1) return;
        }

        try {
            stat = Integer.parseInt(line.substring(b, e));
        } catch (NumberFormatException n) {
            return;
        }

        modem.networkRegistrationChanged(stat);
    }
}
