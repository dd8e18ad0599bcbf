/*
 * Plain holder that pairs a language code with its display name; both start as null and are set
 * only through the setters.
 */
package de.jallefen.app.i18n;

public class FLanguage {

	private String mLanguageCode = null;
	private String mLanguageName = null;

	public String getLanguageCode() {
		return mLanguageCode;
	}

	public void setLanguageCode(String languageCode) {
		mLanguageCode = languageCode;
	}

	public String getLanguageName() {
		return mLanguageName;
	}

	public void setLanguageName(String languageName) {
		mLanguageName = languageName;
	}	
}
