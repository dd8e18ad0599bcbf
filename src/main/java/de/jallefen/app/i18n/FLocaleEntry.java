/*
 * Simple mutable key/value pair for one localized text entry; the accessors are final so
 * subclasses cannot change how key and value are stored.
 */
package de.jallefen.app.i18n;

public class FLocaleEntry {

	private String mKey = null;
	private String mValue = null;

	public FLocaleEntry() {
		super();
	}

	public FLocaleEntry(String pKey, String pValue) {
		this();
		mKey = pKey;
		mValue = pValue;
	}

	public final String getKey() {
		return mKey;
	}

	public final void setKey(String pKey) {
		mKey = pKey;
	}

	public final String getValue() {
		return mValue;
	}

	public final void setValue(String pValue) {
		mValue = pValue;
	}
}
