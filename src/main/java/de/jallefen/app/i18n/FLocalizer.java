/*
 * Loads a resource bundle for a base name and locale and serves strings from it. Each value is
 * re-decoded as UTF-8, and a missing entry falls back to its key. The static overloads forward to
 * the instance methods. getAvailableLanguages scans the bundle's directory under the working
 * directory for locale-specific files and builds one FLocalizer per file to read its language
 * entry.
 */
package de.jallefen.app.i18n;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FLocalizer {

	// constants
	private static final String LANGUAGE = "language";

	private Locale mLocale = null;
	private String mLocation = null;

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());
	private ResourceBundle mBundle = null;

	public FLocalizer(String pLocation) {
		this(Locale.ENGLISH, pLocation);
	}

	public FLocalizer(Locale pLocale, String pLocation) {
		super();

		mLocale = pLocale;
		mLocation = pLocation;
		load();
	}

	/**
	 * Expects a dotted base name such as a.b.messages. Files are then listed from user.dir/a/b and
	 * those starting with messages_ are kept, so messages_de.properties yields the code de, and
	 * that bundle's own language entry becomes the display name.
	 */
	public List<FLanguage> getAvailableLanguages() {
		// determine path to search for
		String tPath = mLocation.substring(0, mLocation.lastIndexOf(".")).replaceAll("\\.", "/");
		final String tWildcard = mLocation.substring(mLocation.lastIndexOf(".") + 1) + "_";

		// create file object for path
		File tFile = new File(System.getProperty("user.dir"), tPath);
		// collect files
		String[] tFileNames = tFile.list(new FilenameFilter() {

			public boolean accept(File pDir, String pName) {
				return pName.startsWith(tWildcard);
			}
		});

		// collect locale names
		List<FLanguage> tLanguages = new ArrayList<FLanguage>();
		// File.list returns null when the path is not a directory or cannot be read, and that case
		// gives an empty list.
		if (tFileNames == null)
			return tLanguages;
		for (String tFileName : tFileNames) {
			// remove location prefix
			tFileName = tFileName.replace(tWildcard, "");
			String tLanguageCode = tFileName.substring(0, tFileName.indexOf("."));

			// create locale for language code
			String tLanguageName = new FLocalizer(new Locale(tLanguageCode), mLocation).getL10nValue(LANGUAGE);

			// add to list
			FLanguage tLanguage = new FLanguage();
			tLanguage.setLanguageCode(tLanguageCode);
			tLanguage.setLanguageName(tLanguageName);
			tLanguages.add(tLanguage);
		}

		return tLanguages;
	}

	/**
	 * A null locale means English. If the requested bundle cannot be found, English is tried once
	 * more, and a failure there propagates to the caller as a MissingResourceException.
	 */
	public void load() {
		try {
			if (mLocale == null) {
				mBundle = ResourceBundle.getBundle(mLocation, Locale.ENGLISH);
			}
			else {
				mBundle = ResourceBundle.getBundle(mLocation, mLocale);
			}
		}
		catch (MissingResourceException tException) {
			mBundle = ResourceBundle.getBundle(mLocation, Locale.ENGLISH);
		}
	}

	public Enumeration<String> getKeys() {
		return mBundle.getKeys();
	}

	public List<FLocaleEntry> getLocaleEntries() {
		List<FLocaleEntry> tLocales = new ArrayList<FLocaleEntry>();

		for (Enumeration<String> tKeys = getKeys(); tKeys.hasMoreElements();) {
			String tKey = tKeys.nextElement();
			tLocales.add(new FLocaleEntry(tKey, getL10nValue(tKey)));
		}

		return tLocales;
	}

	/**
	 * get localized string for the given key
	 * 
	 * @param pKey
	 *            locale key, won't be changed
	 * @return localized string, maybe <code>null</code>
	 */
	public String getL10nValue(String pKey) {
		try {
			String tValue = mBundle.getString(pKey);
			if (tValue == null) {
				return null;
			}
			// Bundle values are read as ISO-8859-1, so turning those chars back into bytes and
			// decoding them as UTF-8 restores text stored as UTF-8. For example, the bytes C3 BC,
			// first read as two Latin-1 chars, become one ü.
			return new String(tValue.getBytes("ISO-8859-1"), "UTF-8");
		}
		catch (MissingResourceException tException) {
			mLogger.error("localization entry not found for key: {}", pKey);
			// Returning the key itself means callers get readable text instead of null for a
			// missing entry.
			return pKey;
		}
		catch (UnsupportedEncodingException tException) {
			return null;
		}
	}

	/**
	 * get localized string for the given key
	 * 
	 * @param pKey
	 *            locale key, won't be changed
	 * @param pParams
	 *            parameters
	 * @return localized string, maybe <code>null</code>
	 */
	public String getL10nValue(String pKey, Object... pParams) {
		String tText = getL10nValue(pKey);
		// The text is a MessageFormat pattern: with the pattern {0} files and the argument 3, the
		// result is 3 files. Single quotes in the text act as escapes.
		return MessageFormat.format(tText, pParams);
	}
	
	public static String getL10nValue(FLocalizer pLocalizer, String pKey) {
		return pLocalizer.getL10nValue(pKey);
	}

	public static String getL10nValue(FLocalizer pLocalizer, String pKey, String pParam1) {
		return pLocalizer.getL10nValue(pKey, pParam1);
	}

	public static String getL10nValue(FLocalizer pLocalizer, String pKey, String pParam1, String pParam2) {
		return pLocalizer.getL10nValue(pKey, pParam1, pParam2);
	}

	public static String getL10nValue(FLocalizer pLocalizer, String pKey, String pParam1, String pParam2, String pParam3) {
		return pLocalizer.getL10nValue(pKey, pParam1, pParam2, pParam3);
	}
	
	public static String getL10nValue(FLocalizer pLocalizer, String pKey, Object... pVarArgs){
		return pLocalizer.getL10nValue(pKey, pVarArgs);
	}

	/**
	 * Returns an array aligned by index with pKeys, each entry resolved like the single-key
	 * lookup.
	 */
	public static String[] getL10nValues(FLocalizer pLocalizer, String[] pKeys) {
		String[] tValues = new String[pKeys.length];

		for (int i = 0; i < pKeys.length; i++)
			tValues[i] = pLocalizer.getL10nValue(pKeys[i]);

		return tValues;
	}

}
