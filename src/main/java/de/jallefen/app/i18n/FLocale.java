/*
 * Wraps a java.util.Locale together with an FLocalizer built for it and a location string. The
 * locale can be given directly, as language and country codes, or taken from the preferred locale
 * of an HTTP request. Every constructor delegates to the Locale-based one, so each instance gets
 * its own localizer.
 */
package de.jallefen.app.i18n;

import de.jallefen.web.request.FRequest;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class FLocale {

	private Locale mLocale = Locale.ENGLISH;
	private FLocalizer mLocalizer = null;

	static {
		// Runs once when the class loads and sets the JVM-wide default to English, so getDefault
		// yields English unless something changes the default later.
		Locale.setDefault(Locale.ENGLISH);
	}

	public static FLocale getDefault(String pLocation) {
		return new FLocale(Locale.getDefault(), pLocation);
	}
	
	public FLocale(Locale pLocale, String pLocation) {
		super();

		mLocale = pLocale;
		mLocalizer = new FLocalizer(mLocale, pLocation);
	}
	
	public FLocale(String pLanguage, String pLocation) {
		this(new Locale(pLanguage), pLocation);
	}
	
	public FLocale(String pLanguage, String pCountry, String pLocation) {
		this(new Locale(pLanguage,pCountry), pLocation);
	}
	
	public FLocale(FRequest pRequest, String pLocation) {
		this(pRequest.getHttpRequest(), pLocation);
	}

	public FLocale(HttpServletRequest pRequest, String pLocation) {
		this(pRequest.getLocale(), pLocation);		
	}

	public FLocalizer getLocalizer() {
		return mLocalizer;
	}

	public Locale getLocale() {
		return mLocale;
	}
	
	public String getLanguage() {
		return mLocale.getLanguage().toLowerCase();
	}
	
	public String getCountryCode() {
		// Locale.getCountry returns an empty string when no country was given, e.g. for new
		// Locale("de").
		return mLocale.getCountry().toLowerCase();
	}
	
	public String getCode() {
		if (mLocale != null) {
			return mLocale.toString();
		}

		return null;
	}
}
