package de.jallefen.object.nmea;

/**
 * An error while reading the history of a GPS logger.
 */
public class HistoryException extends Exception {

	private static final long serialVersionUID = 6263521950474839301L;

	public HistoryException() {
	}

	public HistoryException(Throwable cause) {
		super(cause);
	}
}
