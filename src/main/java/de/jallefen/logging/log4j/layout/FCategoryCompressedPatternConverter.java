package de.jallefen.logging.log4j.layout;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A pattern converter for compressing the category.
 */
public class FCategoryCompressedPatternConverter extends FAbstractCompressedPatternConverter {

	// the length of the role in character to be written out  
	private static final int ROLE_LENGTH = 20;

	// the length of the hint in character to be written out
	private static final int HINT_LENGTH = 8;

	/**
	 * Constructor
	 *  
	 * @param pFormattingInfo
	 * @param pPrecision
	 */
	public FCategoryCompressedPatternConverter( FormattingInfo pFormattingInfo, int pPrecision ) {
		super( pFormattingInfo, pPrecision );
	}

	@Override
	protected String getCompressedName( LoggingEvent pEvent ) {
    	StringBuffer tResult = new StringBuffer();
    	appendCompressedCategory( tResult, pEvent.getLoggerName() );
    	appendLeftSpaces( tResult );
    	return tResult.toString();
    }
	
	/**
	 * Appends the compressed category to the giveb Buffer
	 * 
	 * @param pBuffer
	 * @param pLoggerName
	 */
	private void appendCompressedCategory( StringBuffer pBuffer, String pLoggerName ) {
		
		// Only the first colon splits role from hint. Any later colons stay in the hint. A name
		// without a colon is simplified as a role only.
		int tColonIndex = pLoggerName.indexOf( ':' );
		
		if( tColonIndex == -1 ) {
			pBuffer.append( simplify( pLoggerName, ROLE_LENGTH ) );
		}
		else {
			String tRoleName = pLoggerName.substring( 0, tColonIndex ); 
			String tHintName = pLoggerName.substring( tColonIndex + 1 ); 
			pBuffer.append( simplify( tRoleName, ROLE_LENGTH ) ).append( ":" ).append( simplify( tHintName, HINT_LENGTH ) );
		}
	}
	
	/**
	 * Fill up the string if its too short
	 * 
	 * @param pBuffer
	 */
	private void appendLeftSpaces( StringBuffer pBuffer ) {
		// Pads with trailing spaces up to 29 characters (20 role + 1 colon + 8 hint) so log
		// columns line up. A longer result is left as it is.
		while( pBuffer.length() < ( ROLE_LENGTH + 1 + HINT_LENGTH) ) {
			pBuffer.append(" ");
		}
	}
	
}
