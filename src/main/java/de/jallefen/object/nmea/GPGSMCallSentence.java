/*
 * Extends the GSM sentence base with a data flag, a number and a name. These are set once in the
 * constructor, alongside the raw line.
 */
package de.jallefen.object.nmea;

public class GPGSMCallSentence extends GPGSMSentence {
	boolean data;
	String number;
	String name;
	
	public GPGSMCallSentence(String line, boolean data, String number, String name) {
		setLine(line);
		this.data = data;
		this.number = number;
		this.name = name;
	}
	
	public boolean getData() {
		return data;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

}
