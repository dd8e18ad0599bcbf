package de.jallefen.logging.log4j.layout;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A pattern converter for compressing a class name.
 */
public class FClassNameCompressedPatternConverter extends FAbstractCompressedPatternConverter {
	// the length of the class name in character to be written out
	private static final int CLASS_LENGTH = 30;

	public FClassNameCompressedPatternConverter(FormattingInfo formattingInfo, int pPrecision) {
		super(formattingInfo, pPrecision);
	}

	@Override
	protected String getCompressedName( LoggingEvent pEvent ) {
		return simplify( pEvent.getLocationInformation().getClassName(), CLASS_LENGTH );
	}
}
