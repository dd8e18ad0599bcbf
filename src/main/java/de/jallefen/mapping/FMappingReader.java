package de.jallefen.mapping;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

/**
 * Base of the readers that read the mapping data of a class.
 */
public abstract class FMappingReader<T> {

	protected static final FLogger sLogger = FLoggerFactory.getLogger(FMappingReader.class);

	protected FMappingReader() {
	}

	/**
	 * The unmapped field name: the member prefix <code>m</code> before an
	 * upper-case letter is dropped and the first letter is upper-cased
	 * (<code>mMajor</code> becomes <code>Major</code>).
	 */
	protected String convertFieldName(String pFieldName) {
		String tName = pFieldName;
		if (tName.length() > 1 && tName.charAt(0) == 'm' && Character.isUpperCase(tName.charAt(1)))
			tName = tName.substring(1);
		return Character.toUpperCase(tName.charAt(0)) + tName.substring(1);
	}
}
