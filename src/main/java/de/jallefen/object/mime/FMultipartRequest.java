package de.jallefen.object.mime;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The body of a <code>multipart/form-data</code> request: the plain form fields
 * as parameters, and the file fields as {@link FMimeObject}s.
 */
public class FMultipartRequest {

	private final Hashtable<String, String> mParameters = new Hashtable<String, String>();
	private final Hashtable<String, FMimeObject> mParts = new Hashtable<String, FMimeObject>();

	/**
	 * Reads exactly <code>pContentLength</code> bytes of the body and splits it
	 * at the boundary of the content type (matched ignoring case).
	 */
	public FMultipartRequest(String pContentType, DataInputStream pInput, int pContentLength) throws IOException {
		int tIndex = pContentType.toLowerCase(Locale.ROOT).indexOf("boundary=");
		if (tIndex < 0)
			throw new IOException("no boundary in content type " + pContentType);
		String tBoundary = pContentType.substring(tIndex + 9).split(";")[0].trim().replace("\"", "");

		byte[] tBody = new byte[pContentLength];
		pInput.readFully(tBody);
		// ISO-8859-1 keeps every byte as one char, so that positions and data stay intact
		String tText = new String(tBody, StandardCharsets.ISO_8859_1);
		String tSearch = tText.toLowerCase(Locale.ROOT);
		String tDelimiter = "--" + tBoundary.toLowerCase(Locale.ROOT);

		int tPosition = tSearch.indexOf(tDelimiter);
		while (tPosition >= 0) {
			int tStart = tPosition + tDelimiter.length();
			if (tText.startsWith("--", tStart))
				break;
			int tNext = tSearch.indexOf("\r\n" + tDelimiter, tStart);
			if (tNext < 0)
				break;
			readPart(tText.substring(tText.indexOf("\r\n", tStart) + 2, tNext));
			tPosition = tNext + 2;
		}
	}

	private void readPart(String pPart) {
		int tHeaderEnd = pPart.indexOf("\r\n\r\n");
		if (tHeaderEnd < 0)
			return;
		String tName = null;
		String tFileName = null;
		String tContentType = null;
		for (String tHeader : pPart.substring(0, tHeaderEnd).split("\r\n")) {
			String tLower = tHeader.toLowerCase(Locale.ROOT);
			if (tLower.startsWith("content-disposition:")) {
				tName = attribute(tHeader, "name");
				tFileName = attribute(tHeader, "filename");
			} else if (tLower.startsWith("content-type:")) {
				tContentType = tHeader.substring(13).trim();
			}
		}
		// a file field without a file (filename="") is no part
		if (tName == null || "".equals(tFileName))
			return;
		byte[] tData = pPart.substring(tHeaderEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
		if (tFileName == null) {
			mParameters.put(tName, new String(tData, StandardCharsets.ISO_8859_1));
		} else {
			FMimeObject tMime = new FMimeObject();
			tMime.setFileName(tFileName);
			tMime.setMimeType(tContentType != null ? tContentType : FMimeUtil.getMimetype(tFileName));
			tMime.setData(tData);
			mParts.put(tName, tMime);
		}
	}

	/** @return the value of <code>pName="value"</code> in the header, or null */
	private static String attribute(String pHeader, String pName) {
		for (String tItem : pHeader.split(";")) {
			String tTrimmed = tItem.trim();
			if (tTrimmed.toLowerCase(Locale.ROOT).startsWith(pName + "=")) {
				return tTrimmed.substring(pName.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	/** @return the file of the form field, or null */
	public FMimeObject getPart(String pName) {
		return mParts.get(pName);
	}

	/** @return the names of the file fields */
	public Enumeration<String> getParts() {
		return mParts.keys();
	}

	/** @return the names of the plain fields, URL-encoded as the caller decodes them (ISO-8859-15) */
	public Enumeration<String> getParameters() {
		Vector<String> tNames = new Vector<String>();
		for (String tName : mParameters.keySet()) {
			tNames.add(encode(tName));
		}
		return tNames.elements();
	}

	/** @return the value of the plain field, URL-encoded as the caller decodes it (ISO-8859-15), or null */
	public String getParameter(String pName) {
		String tValue = mParameters.get(pName);
		return tValue == null ? null : encode(tValue);
	}

	/** @return the text URL-encoded byte for byte (each char is one byte of the body) */
	private static String encode(String pText) {
		try {
			return URLEncoder.encode(pText, "ISO-8859-1");
		} catch (UnsupportedEncodingException tException) {
			throw new IllegalStateException(tException);
		}
	}
}
