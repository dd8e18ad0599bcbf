/*
 * Holds one SMS sentence: the raw line goes to the superclass through setLine, and the sender,
 * name and text are returned exactly as passed.
 */
package de.jallefen.object.nmea;

public class GPGSMSMSSentence extends GPGSMSentence {
	String from;
	String name;
	String message;

	public GPGSMSMSSentence(String line, String from, String name, String message) {
		setLine(line);
		this.from = from;
		this.name = name;
		this.message = message;
	}

	public String getFrom() {
		return from;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}
}
