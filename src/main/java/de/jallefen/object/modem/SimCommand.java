/*
 * Checks the SIM, optionally unlocks it with a PIN, and then configures the modem. With a PIN it
 * sends AT+CPIN=pin and waits for OK before querying AT+CPIN?, which the no-PIN path sends
 * straight away. After READY it sets PDU mode and notifications and then waits for the final OK.
 * simStatus ends as 0 on READY, 2 on a PIN request and 1 on error 10.
 */
package de.jallefen.object.modem;

class SimCommand extends Command {

	private final String pin;
	private int state, simStatus;

	public SimCommand(GSMModem modem) {
		this(modem, null);
	}

	public SimCommand(GSMModem modem, String pin) {
		super(modem);
		this.pin = pin;
	}

	public void issue() {

		if(pin == null) {
			// Starting at state 2 skips the unlock steps.
			state = 2;
			if(write("AT+CPIN?" + (char)0x0D)) {
				endTime = System.currentTimeMillis() + 2000L;
			}
		} else {
			state = 0;
			if(write("AT+CPIN=" + pin + (char)0x0D)) {
				endTime = System.currentTimeMillis() + 20000L;
			}
		}

		issued = true;
	}

	public boolean useLine(String line) {

		// State 3 is excluded so the error reply recognised there becomes a SIM status instead of
		// failing the command.
		if(usingInput && state != 3 && checkError(line)) {
			return true;
		}

		switch(state) {
			case 0:
				if(checkEcho(line)) {
					state++;
					usingInput = true;
					return true;
				} else {
					return false;
				}
			case 1:
				if(checkOK(line)) {
					state++;
					usingInput = false;
					if(write("AT+CPIN?" + (char)0x0D)) {
						endTime = System.currentTimeMillis() + 1000L;
					}
				}
				return true;
			case 2:
				if(checkEcho(line)) {
					state++;
					usingInput = true;
					return true;
				} else {
					return false;
				}
			case 3:
				if(line.indexOf("+CPIN: SIM PIN") != -1) {
					simStatus = 2;
					usingInput = false;
					commandReady = true;
					return true;
				}
				if(line.indexOf("+CME ERROR: 10") != -1) {
					simStatus = 1;
					usingInput = false;
					commandReady = true;
					return true;
				}
				if(checkError(line)) {
					return true;
				}
				// On READY with a modem type other than 11 there is no return, so the same line
				// falls through to case 4; type 11 instead waits for a later OK line.
				if(line.indexOf("+CPIN: READY") != -1) {
					state++;
					simStatus = 0;
					if(modem.getModemType() == 11) {
						return true;
					}
				} else {
					return true;
				}
			case 4:
				if(modem.getModemType() == 11) {
					if(!checkOK(line)) {
						return true;
					}
				}

				// set PDU mode and enable unsolicited result codes
				write("AT+CMGF=0;+CREG=1;+CRC=1;+CLIP=1;+CNMI=1,1,0,0,1" + (char)0x0D);
				endTime = System.currentTimeMillis() + 2000L;
				usingInput = false;
				state++;
				return true;
			case 5:
				if(checkEcho(line)) {
					state++;
					usingInput = true;
					return true;
				} else {
					return false;
				}
			case 6:
				if(checkOK(line)) {
					commandReady = true;
					usingInput = false;
				}
				return true;
			default:
				throw new IllegalStateException();
		}
	}

	public int simStatus() {
		return simStatus;
	}
}
