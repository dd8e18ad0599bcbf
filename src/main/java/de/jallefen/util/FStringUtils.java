package de.jallefen.util;

import java.util.Collection;

/**
 * Static helpers that join arrays or collections with a delimiter and do plain text rewrites; no
 * instance state.
 */
public class FStringUtils {
	/**
	 * Convert an array of primitive <code>int</code> to a string containing its elements delimited by &quot;,&quot;
	 * @param pArray the array to convert
	 * @return the converted string
	 */
	public static String arrayToCommaDelimitedString(int[] pArray) {
		return arrayToDelimitedString(pArray, ",");
	}
	
	/**
	 * Convert an array of <code>String</code> to a string containing its elements delimited by &quot;,&quot;
	 * @param pArray the array to convert
	 * @return the converted string
	 */
	public static String arrayToCommaDelimitedString(String[] pArray) {
		return arrayToDelimitedString(pArray, ",");
	}

	/**
	 * Convert an array of Objects to a string containing its elements delimited by &quot;,&quot;
	 * @param pArray the array to convert
	 * @return the converted string
	 */
	public static <T> String arrayToCommaDelimitedString(T[] pArray) {
		return arrayToDelimitedString(pArray, ",");
	}
	
	/**
	 * Convert an array of primitive <code>int</code> to a string containing its elements delimited by a given string
	 * @param pArray the array to convert
	 * @param pDelimiter the delimiter to use
	 * @return the converted string
	 */
	public static String arrayToDelimitedString(int[] pArray, String pDelimiter) {
		StringBuilder tBuilder = new StringBuilder();
		
		boolean tFirst = true;
		// The delimiter goes only between elements: {1,2,3} with ";" gives "1;2;3", a one-element
		// array gives no delimiter, an empty array gives "".
		for(int tValue : pArray) {
			if (!tFirst) tBuilder.append(pDelimiter);
			tBuilder.append(tValue);
			tFirst = false;
		}
		
		return tBuilder.toString();
	}

	/**
	 * Convert an array of <code>String</code> to a string containing its elements delimited by a given string
	 * @param pArray the array to convert
	 * @param pDelimiter the delimiter to use
	 * @return the converted string
	 */
	public static String arrayToDelimitedString(String[] pArray, String pDelimiter) {
		StringBuilder tBuilder = new StringBuilder();
		
		boolean tFirst = true;
		for(String tValue : pArray) {
			if (!tFirst) tBuilder.append(pDelimiter);
			// A null element is appended by StringBuilder as the text "null".
			tBuilder.append(tValue);
			tFirst = false;
		}
		
		return tBuilder.toString();
	}

	/**
	 * Convert an array of Objects to a string containing its elements delimited by a given string
	 * @param pArray the array to convert
	 * @param pDelimiter the delimiter to use
	 * @return the converted string
	 */
	public static <T> String arrayToDelimitedString(T[] pArray, String pDelimiter) {
		// Null elements are kept, so {"a",null} gives "a,null".
		return arrayToDelimitedString(pArray, pDelimiter, false);
	}

	/**
	 * Convert an array of Objects to a string containing its elements delimited by a given string
	 * @param pArray the array to convert
	 * @param pDelimiter the delimiter to use
	 * @param pIgnoreNullValues ignores null values when <code>true</code>
	 * @return the converted string
	 */
	public static <T> String arrayToDelimitedString(T[] pArray, String pDelimiter, boolean pIgnoreNullValues) {
		StringBuilder tBuilder = new StringBuilder();
		
		boolean tFirst = true;
		for(Object tValue : pArray) {
			if (!tFirst) tBuilder.append(pDelimiter);
			// The delimiter is written even for a skipped null, so the slot stays: {"a",null,"b"}
			// gives "a,,b" with the flag and "a,null,b" without.
			if (!pIgnoreNullValues || tValue != null) tBuilder.append(String.valueOf(tValue));
			tFirst = false;
		}
		
		return tBuilder.toString();
	}

	/**
	 * Convert a collection (list or set) of Objects to a comma delimited string
	 * @param pCollection the collection to convert
	 * @return the converted string
	 */
	public static String collectionToCommaDelimitedString(Collection<?> pCollection) {
		return collectionToDelimitedString(pCollection, ",");
	}
	
	/**
	 * Convert a collection (list or set) of Objects to a string containing its elements delimited by a given string
	 * @param pCollection the collection to convert
	 * @param pDelimiter the delimiter to use
	 * @return the converted string
	 */
	public static String collectionToDelimitedString(Collection<?> pCollection, String pDelimiter) {
		StringBuilder tBuilder = new StringBuilder();

		// Elements are appended in the collection's iteration order
		boolean tFirst = true;
		for(Object tItem : pCollection) {
			if (!tFirst) tBuilder.append(pDelimiter);
			// String.valueOf turns a null item into "null".
			tBuilder.append(String.valueOf(tItem));
			tFirst = false;
		}
		
		return tBuilder.toString();
	}

	/**
	 * Replaces all substrings from a string by another
	 * replacement
	 */
	public static final String replace(String pString, String pStringFrom, String pStringTo) {
		StringBuilder tRet = new StringBuilder();
		int tLastPos = 0;
		// The loop runs up to i == length so an empty pStringFrom also matches at the very end:
		// replace("ab","","-") gives "-a-b-".
		for (int i = 0; i <= pString.length(); i++) {
			if (!pString.regionMatches(i, pStringFrom, 0, pStringFrom.length())) continue;
			
			// Ok da hab ich was gefunden, also ran ans werk
			tRet.append(pString.substring(tLastPos, i));
			tRet.append(pStringTo);
			// Matches never overlap; the scan resumes after the match: replace("aaa","aa","b")
			// gives "ba". Math.max keeps i from stepping back when pStringFrom is empty, which
			// would otherwise find the same spot again forever.
			tLastPos = i + pStringFrom.length();
			// hinter dem Treffer weitersuchen
			i = Math.max(i, tLastPos - 1);
		}
		// Text after the last match, or the whole input when nothing matched, is appended here.
		tRet.append(pString.substring(tLastPos, pString.length()));
		return tRet.toString();
	}

	/**
	 * Remove all CR and LF from a string
	 */
	public static final String stripLineBreaks(String pString) {
		// Null and "" are returned unchanged.
		if (pString == null || pString.length() == 0) return pString;
		
		// CR and LF are removed separately, so lone CRs or LFs go too: "a\r\nb\rc" gives "abc".
		String tString = pString.replace("\r", "");
		tString = tString.replace("\n", "");

		return tString;
	}
	
	/**
	 * Xors all Chars from a sentence and returns it as a 
	 * Uppercase hexadecimal String
	 */
	public static final String xorChars(String pSentence) {
		// getBytes uses the platform default charset, so the result for non-ASCII text depends on
		// it.
		return xorChars(pSentence.getBytes());
	}
	
	/**
	 * Xors all Chars from a byte array and returns it as a 
	 * Uppercase hexadecimal String
	 */
	public static final String xorChars(byte[] pChars) {
		return xorChars(pChars, 0, pChars.length);
	}
	
	/**
	 * Xors all Chars from a byte array (from a start index to a end index) and returns it as a 
	 * Uppercase hexadecimal String
	 */
	public static final String xorChars(byte[] pChars, int pStart, int pEnd) {
		// Sind wir gueltig
		if (pChars.length == 0 || pChars.length < pEnd) return null;
		
		// Zeichen XORen
		int tXor = pChars[pStart];
		// The range is pStart inclusive to pEnd exclusive; an empty array or pEnd past the length
		// returns null. Example: 0x41 ^ 0x42 = 0x03.
		for (int i = pStart + 1; i < pEnd; i++) {
			tXor ^= pChars[i];
		}
		
		String tResult = Integer.toHexString(tXor).toUpperCase();
		// A single hex digit is padded to two, so 0x03 gives "03".
		return tResult.length() > 1 ? tResult : "0" + tResult;
	}
	
	/**
	 * Rewrites german Umlauts &Auml;,&Ouml;,&Uuml;,&auml;,&ouml;,&uuml; and &szlig; to ASCII
	 */
	public static final String convertASCII(String pValue) {
		String tValue = pValue;
		// No replacement produces text another one matches, so the order is free: "Größe" gives
		// "Groesse".
		tValue = tValue.replace("Ä","Ae");
		tValue = tValue.replace("Ö","Oe");
		tValue = tValue.replace("Ü","Ue");
		tValue = tValue.replace("ä","ae");
		tValue = tValue.replace("ö","oe");
		tValue = tValue.replace("ü","ue");
		tValue = tValue.replace("ß","ss");
		return tValue;
	}
	
	/**
	 * Escapes all XML special chars
	 */
	public static final String escapeXmlSpecialChars(String pInput) {
		String tEscaped = pInput;
		
		// "&" must go first; otherwise the "&" in "&lt;" and "&gt;" would be escaped again to
		// "&amp;lt;". Only &, < and > are rewritten.
		tEscaped = tEscaped.replace("&", "&amp;");
		tEscaped = tEscaped.replace("<", "&lt;");
		tEscaped = tEscaped.replace(">", "&gt;");
		
		return tEscaped;
	}

	/**
	 * Resolved all XML entities
	 */
	public static final String resolveXmlEntities(String pInput) {
		String tEscaped = pInput;
		
		tEscaped = tEscaped.replace("&lt;", "<");
		tEscaped = tEscaped.replace("&gt;", ">");
		// "&amp;" must go last, reversing the escape order, so "&amp;lt;" becomes "&lt;" and not
		// "<".
		tEscaped = tEscaped.replace("&amp;", "&");
		
		return tEscaped;
	}

	/**
	 * Removes all tags in a string
	 * 
	 * @param pInput String with tags
	 * @return String without tags
	 */
	public static final String removeTags(String pInput) {
		// The reluctant .*? removes from each "<" to the nearest ">": "<b>x</b>" gives "x". "."
		// does not match line breaks, so a tag spanning lines stays, as does a "<" with no ">".
		return pInput.replaceAll("\\<.*?\\>", "");
	}
}
