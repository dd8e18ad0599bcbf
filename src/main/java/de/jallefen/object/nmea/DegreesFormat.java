package de.jallefen.object.nmea;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Formats and parses geographical coordinates in degrees, minutes
 * and seconds.
 */
public class DegreesFormat extends Format {
	/**
	 * Degrees print as a whole number and the rest as decimal minutes, so a value round-trips only
	 * to about four decimal places of a minute.
	 */
	private static final long serialVersionUID = 4447678839631374801L;

	/**
	 * Format geographic coordinates in the form <code>0° 0.0000’ N</code>
	 * and accept range (-90..+90).
	 */
	public static final DegreesFormat NORTH_SOUTH = new DegreesFormat(-90, +90, "N", "S");
	
	/**
	 * Format geographic coordinates in the form <code>0° 0.0000’ E</code>
	 * and accept range (-180..+180).
	 */
	public static final DegreesFormat EAST_WEST = new DegreesFormat(-180, +180, "E", "W");

	private final double min, max;
	private final String posit, negat;
	private final DecimalFormat f;

	/**
	 * Create a new DegreesFormat
	 * @param min	minimum value
	 * @param max	maximum value
	 * @param pos	the letter for positive values, e.g. <code>N</code> 
	 * @param neg	the letter for negative values, e.g. <code>S</code>
	 */
	public DegreesFormat(double min, double max, String pos, String neg) {
		this.min = min;
		this.max = max;
		posit = pos;
		negat = neg;
		f = new DecimalFormat("0.0000");
	}

	/**
	 * Formats double.
	 * 
	 * @param d	the double to be formatted
	 * 
	 * @return	the formatted string
	 */
	public String format(double d) {
		return format(new Double(d), new StringBuffer(), null).toString();
	}	


	/* (non-Javadoc)
	 * @see java.text.Format#format(java.lang.Object, java.lang.StringBuffer, java.text.FieldPosition)
	 */
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		
		if (!(obj instanceof Number))
			throw new IllegalArgumentException();
		
		double d = ((Number) obj).doubleValue();
		
		// Enforce limits
		if (d < min)
			d = min;
		if (d > max)
			d = max;
		
		// The sign is taken before abs() so that the letter carries it and no minus is printed.
		// For example, -12.5 with NORTH_SOUTH gives "12° 30.0000’ S".
		boolean n = (d < 0);
		d = Math.abs(d);
		
		// Degrees
		toAppendTo.append(String.valueOf((int) Math.floor(d)));
		toAppendTo.append("° ");
		// Keeps only the fractional degrees. For example, 0.5 times 60 prints as 30.0000 minutes.
		d -= Math.floor(d);
		// Minutes
		d *= 60;
		toAppendTo.append(f.format(d));
		toAppendTo.append("’ ");		
		
		if (n)
			toAppendTo.append(negat);
		else
			toAppendTo.append(posit);
		
		return toAppendTo;
	}


	/* (non-Javadoc)
	 * @see java.text.Format#parseObject(java.lang.String, java.text.ParsePosition)
	 */
	public Object parseObject(String source, ParsePosition pos) {
		if (pos == null)
			pos = new ParsePosition(0);
		
		// State
		int l = source.length();
		// The separator comes from the same DecimalFormat as format(), so input is read with the
		// same locale symbols that format() writes.
		char ds = f.getDecimalFormatSymbols().getDecimalSeparator();
		int s = 0;
		boolean flip = false;
		boolean southWest = false;
		boolean dToUse = false;
		
		// Degrees, minutes, seconds
		double	dg = 0, mn = 0, sc = 0, d = 0;

		// State 0 expects a sign, a number or a letter. State 1 expects a unit after a number.
		// State 2 ends the loop.
		for (int i = pos.getIndex(); i < l && s < 2; i = pos.getIndex()) {

			// Ignore whitespace
			char c = source.charAt(i);
			if (Character.isWhitespace(c)) {
				pos.setIndex(i + 1);
				continue;
			}

			switch (s) {

			case 0:
				// Flipping sign?
				if (c == '+' || c == '-') {
					pos.setIndex(i + 1);
					flip = (c == '-');
					continue;
				}

				// Number?
				if (Character.isDigit(c) || c == ds) {
					// f.parse moves pos past the digits it consumed.
					d = f.parse(source, pos).doubleValue();
					if (flip)
						d = -d;
					dToUse = true;
					s = 1; // --> 1
					continue;
				}

				// N/S/E/W?
				int m = matches(source, pos);
				if (m != 0)
					southWest = (m < 0);
				// Any other character ends parsing. matches() moves pos only past letters it
				// matched.
				s = 2; // --> commit
				continue;

			case 1: // Last was a number

				if (c == '°' || c == 'o' || c == 'd') {
					dg = d;
					dToUse = false;
					pos.setIndex(i + 1);
					s = 0; // --> 0
					continue;
				}
				if (c == '’' || c == '\'' || c == 'm') {
					mn = d;
					dToUse = false;
					pos.setIndex(i + 1);
					s = 0; // --> 0
					continue;
				}
				if (c == '”' || c == '"' || c == 's') {
					sc = d;
					dToUse = false;
					pos.setIndex(i + 1);
					s = 0; // --> 0
					continue;
				}

				// No unit follows: this is either the end, a garbled
				// string or the N/S/E/W at the end of the number.
				
				m = matches(source, pos);
				if (m != 0)
					southWest = (m < 0);
				s = 2; // --> commit
				continue;

			case 2: // Not reached, the loop ends once committed

				break;
			}

			// Stop parsing
			break;
		}

		// A trailing number without unit: treat it as the next unit
		if (dToUse) {
			// A number with no unit takes the next smaller unit. For example, "12° 30" gives 12 +
			// 30/60 = 12.5.
			if (sc != 0 || mn != 0)
				sc = d;
			else {
				if (dg != 0)
					mn = d;
				else
					dg = d;
			}
		}
		
		// Calculate decimal degrees
		d = dg + mn / 60 + sc / 3600;
		
		// Flip sign if we found a `negative' letter (S/W); a minus sign is already in the numbers
		d = southWest ? -d : d;
		
		// Enforce limits
		if (d < min)
			d = min;
		if (d > max)
			d = max;

		// Input with no number parses as 0.0, after the value is clamped to min..max.
		return new Double(d);
	}

	/**
	 * Returns how many more letters matched posit than negat. With "N"/"S", "n" gives 1, "s" gives
	 * -1 and anything else gives 0.
	 */
	private int matches(String source, ParsePosition pos) {

		int p = 0, n = 0, count = 0;
		final int sl = source.length();
		final int pl = posit.length();
		final int nl = negat.length();

		for (int i = pos.getIndex(); i < sl; i++) {

			// Initial condition
			boolean used = false;
			char c = source.charAt(i);
			c = Character.toUpperCase(c);
			// Both sides are folded up then down, so the letters compare without regard to case.
			c = Character.toLowerCase(c);

			// Positive terminator in order?
			if (p == count && pl > p) {
				// A letter counts for a terminator only if that terminator also matched every
				// earlier letter.
				if (Character.toLowerCase(Character.toUpperCase(posit.charAt(p))) == c) {
					p++;
					used = true;
				}
			}

			// Negative terminator in order?
			if (n == count && nl > n) {
				if (Character.toLowerCase(Character.toUpperCase(negat.charAt(n))) == c) {
					n++;
					used = true;
				}
			}

			// Any match?
			if (!used)
				break;
			
			// Make a note of where we are: past the letter
			pos.setIndex(i + 1);
			count++;
		}

		// Finished
		return p - n;
	}
}
