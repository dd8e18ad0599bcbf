/*
 * Static helpers that prepare text for HTML and JavaScript output: escaping markup characters and
 * German umlauts as entities, turning line breaks into br tags or dropping them, escaping strings
 * for single-quoted JS literals, and re-decoding text as UTF-8. The only shared state is the
 * logger.
 */
package de.jallefen.web.util;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

public class FHTMLEncoder {
	
	private static FLogger sLogger = FLoggerFactory.getLogger(FHTMLEncoder.class);

	public static String convertToUTF8(String pValue, String pEncoding) {
		try {
			// Encodes with pEncoding and decodes the bytes as UTF-8; an unknown encoding name is
			// logged and the input returned unchanged.
			byte[] utf8 = pValue.getBytes(pEncoding);
			return new String(utf8, "UTF-8");
		} catch (UnsupportedEncodingException tException) {
			sLogger.error("error converting string to UTF-8", tException);
			tException.printStackTrace();
			return pValue;
		}
	}	
	
	public static String encode(String pPlainHTML) {
		// This is a very basic implementation.
		String tPlainHTML;
		// The ampersand must be replaced first, otherwise the "&lt;" produced below would become
		// "&amp;lt;".
		tPlainHTML = pPlainHTML.replaceAll("&", "&amp;");
		tPlainHTML = tPlainHTML.replaceAll("<", "&lt;");
		tPlainHTML = tPlainHTML.replaceAll(">", "&gt;");
		tPlainHTML = tPlainHTML.replaceAll("\"", "&quot;");
		tPlainHTML = tPlainHTML.replaceAll("'", "&#39;");
		tPlainHTML = tPlainHTML.replaceAll("ä", "&auml;");
		tPlainHTML = tPlainHTML.replaceAll("Ä", "&Auml;");
		tPlainHTML = tPlainHTML.replaceAll("ö", "&ouml;");
		tPlainHTML = tPlainHTML.replaceAll("Ö", "&Ouml;");
		tPlainHTML = tPlainHTML.replaceAll("ü", "&uuml;");
		tPlainHTML = tPlainHTML.replaceAll("Ü", "&Uuml;");
		tPlainHTML = tPlainHTML.replaceAll("ß", "&szlig;");
		
		return tPlainHTML;
	}

	public static final String encodeHtmlLinebreaks(String pPlain) {
		if (pPlain == null) {
			return "";
		}
		// "\r\n" is handled first so a Windows break yields one tag: "a\r\nb" becomes "a<br/>b",
		// not two tags.
		String tHtml = pPlain.replaceAll("\r\n", "<br/>");
		tHtml = tHtml.replaceAll("\r", "<br/>");
		tHtml = tHtml.replaceAll("\n", "<br/>");

		return tHtml;
	}
	
	public static final String removeLinebreaks(String pPlain) {
		if (pPlain == null) {
			return "";
		}
		return pPlain.replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "");
	}
	
	/**
	 * @param pPlainText
	 * @return encoded String
	 */
	public static String encodeJS(String pPlainText) {
		// Backslashes are doubled before quotes are escaped, so the added backslashes are not
		// doubled again: "it's" becomes "it\'s".
		return pPlainText.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	public static String encodeJS(List<String> pPlainLines, boolean pSort) {
		StringBuilder tHTML = new StringBuilder();

		if (pSort) {
			// Sorts the caller's list in place.
			Collections.sort(pPlainLines);
		}
		
		for (String tLine : pPlainLines) {
			tHTML.append(encodeJS(tLine));
			tHTML.append(FHTMLEncoder.getJSLineFeed());
		}
		return tHTML.toString();
	}

	public static String getJSLineFeed() {
		// Returns backslash-r-backslash-n as four characters, an escape to sit inside a JS string
		// literal rather than a real line break.
		return "\\r\\n";
	}
}
