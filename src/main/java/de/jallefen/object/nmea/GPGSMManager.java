/*
 * Routes GPGSM sentences by the sub-type in field 1 to one of three parsers: 0 for modem status, 1
 * for SMS and 2 for calls, each building its own sentence object for its own handler. useNMEAInput
 * claims every GPGSM-tagged sentence with true, even when it drops it for having fewer than 2
 * fields, a CHECKSUM_ERROR status, an unknown sub-type or no handler for that sub-type. Only
 * CHECKSUM_ERROR blocks a sentence; other checksum statuses still pass.
 */
package de.jallefen.object.nmea;

public class GPGSMManager implements NMEAInputHandler {
	// Handler
	private GPGSMModemHandler modemHandler;
	private GPGSMSMSHandler SMSHandler;
	private GPGSMCallHandler callHandler;
	
	public void setModemHandler(GPGSMModemHandler handler) {
		modemHandler = handler;
	}
	
	public void setSMSHandler(GPGSMSMSHandler handler) {
		SMSHandler = handler;
	}
	
	public void setCallHandler(GPGSMCallHandler handler) {
		callHandler = handler;
	}
	
	public GPGSMModemHandler getModemHandler() {
		return modemHandler;
	}
	
	public GPGSMSMSHandler getSMSHandler() {
		return SMSHandler;
	}
	
	public GPGSMCallHandler getCallHandler() {
		return callHandler;
	}
	
	// Methods
	public boolean useNMEAInput(NMEAInput sentence) {
		String[] s = sentence.getSentence();
		
		// Not our sentence?
		if (!s[0].equals("GPGSM"))
			return false;
		
		// No sub-sentence?
		if (s.length < 2)
			return true;
		
		// Don't parse invalid sentences
		if (sentence.getChecksumStatus() == NMEADevice.CHECKSUM_ERROR)
			return true;
		
		// Parse sub-sentence according to type
		if (s[1].equals("0")) { // Modem
			if (modemHandler == null)
				return true;
			useModemInput(sentence.getOriginal(), s);
		} else if (s[1].equals("1")) { // SMS
			if (SMSHandler == null)
				return true;
			useSMSInput(sentence.getOriginal(), s);
		} else if (s[1].equals("2")) { // Call
			if (callHandler == null)
				return true;
			useCallInput(sentence.getOriginal(), s);
		}
		
		return true;
	}
	
	private void useModemInput(String origin, String[] s) {
		// At least 8 fields?
		if (s.length < 8)
			return;
		
		// Parse data
		
		try {
			boolean registered;
			if (s[2].equals("0")) {
				registered = false;
			} else if (s[2].equals("1")) {
				registered = true;
			} else {
				return;
			}
			
			int status = Integer.parseInt(s[3]);
			
			String operator = s[4];
			// The operator name may itself contain commas, which split it into extra fields. Since
			// the last three fields are always strength, area and cell, the parts from index 4 up
			// to length-4 are joined back together; e.g. 9 fields add one extra part, s[5].
			for (int i = 0; i < (s.length - 8); i++)
				operator = operator + "," + s[5 + i];
			// Remove quotes from operator name
			if ((operator.length() >= 2) &&
					(operator.charAt(0) == '\"') &&
					(operator.charAt(operator.length() - 1) == '\"'))
				operator = operator.substring(1, operator.length() - 1);
			
			int field = Integer.parseInt(s[s.length - 3]);
			// Convert field to quality in dBm
			if ((field < 0) || (field > 31)) { // Invalid
				// Values outside 0..31 are marked with the sentinel -1000.
				field = -1000;
			} else {
				// Maps 0..31 linearly onto -113..-51 dBm in steps of 2; e.g. 15 gives -83.
				field = (field * 2) - 113;
			}
			
			String area = s[s.length - 2];
			
			String cell = s[s.length - 1];
			
			// Register sentence
			
			GPGSMModemSentence gsm = new GPGSMModemSentence(
					origin, registered, status, operator, field, area, cell
					);
			
			modemHandler.receivedGPGSMModem(gsm);
		} catch (NumberFormatException e) {
			// Malformed sentence, ignore it
		}
	}
	
	private void useSMSInput(String origin, String[] s) {
		// At least 5 fields?
		if (s.length < 5)
			return;
		
		// Parse data
		
		String from = s[2];
		
		String name = s[3];
		
		String message = s[4];
		// Joins comma-split message text back together, since every field from index 4 on belongs
		// to the message; e.g. 7 fields join s[4], s[5] and s[6].
		for (int i = 0; i < (s.length - 5); i++)
			message = message + "," + s[5 + i];
		
		// Register sentence
		
		GPGSMSMSSentence gsm = new GPGSMSMSSentence(
				origin, from, name, message
				);
		
		SMSHandler.receivedGPGSMSMS(gsm);
	}
	
	private void useCallInput(String origin, String[] s) {
		// At least 5 fields?
		if (s.length < 5)
			return;
		
		// Parse data
		
		boolean data;
		if (s[2].equals("V")) {
			data = false;
		} else if (s[2].equals("D")) {
			data = true;
		} else {
			return;
		}
		
		String from = s[3];
		
		String name = s[4];
		// The caller name is joined back the same way, from index 4 to the end.
		for (int i = 0; i < (s.length - 5); i++)
			name = name + "," + s[5 + i];
		
		// Register sentence
		
		GPGSMCallSentence gsm = new GPGSMCallSentence(
				origin, data, from, name
				);
		callHandler.receivedGPGSMCall(gsm);
	}
}
