/*
 * Turns a GPIOP sentence with exactly 6 fields into a GPIOPSentence for the registered handler.
 * The sentence holds the packed digital inputs and outputs, two ADC readings and a battery
 * voltage. Only a CHECKSUM_ERROR status blocks delivery, and every GPIOP-tagged sentence is
 * claimed with true.
 */
package de.jallefen.object.nmea;

public class GPIOPManager implements NMEAInputHandler {
	private GPIOPHandler handler;

	public void setHandler(GPIOPHandler handler) {
		this.handler = handler;
	}
	
	public GPIOPHandler getHandler() {
		return handler;
	}
	
	public boolean useNMEAInput(NMEAInput sentence) {
		
		// Parse the sentence
		
		String[] s = sentence.getSentence();
		
		// Not our sentence?
		
		if (!s[0].equals("GPIOP"))
			return false;
		
		// No GPIOPSentence to be pushed?
		
		if ((handler == null) || (s.length != 6))
			return true;

		if (sentence.getChecksumStatus() == NMEADevice.CHECKSUM_ERROR)
			return true;
		
		byte inputs = 0;
		// Packs at most the first 8 characters, most significant first, and any character other
		// than '0' counts as 1; e.g. "101" gives 5, and shorter strings leave the high bits zero.
		for (int i = 0; (i < 8) && (i < s[1].length()); i++) {
			inputs = (byte)(inputs << 1);
			inputs |= (s[1].charAt(i) == '0') ? 0 : 1;
		}
		
		byte outputs = 0;
		for (int i = 0; (i < 8) && (i < s[2].length()); i++) {
			outputs = (byte)(outputs << 1);
			outputs |= (s[2].charAt(i) == '0') ? 0 : 1;
		}
		
		double adc1;
		double adc2;
		double batteryVoltage;
		
		try {
			adc1 = Double.parseDouble(s[3]);
			adc2 = Double.parseDouble(s[4]);
			batteryVoltage = Double.parseDouble(s[5]);
		} catch (NumberFormatException e) {
			return true;
		}
		
		GPIOPSentence sen = new GPIOPSentence(
				sentence.getOriginal(),
				inputs,
				outputs,
				adc1,
				adc2,
				batteryVoltage);
		
		handler.receivedGPIOP(sen);
		
		return true;
	}
}
