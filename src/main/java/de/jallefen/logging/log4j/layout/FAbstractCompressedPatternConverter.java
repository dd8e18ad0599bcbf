package de.jallefen.logging.log4j.layout;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A pattern converter for compressing a given string. 
 *  
 */
public abstract class FAbstractCompressedPatternConverter extends PatternConverter {

	private final int mPrecision;

	/**
	 * Constructor
	 * 
	 * @param formattingInfo
	 * @param pPrecision
	 */
	public FAbstractCompressedPatternConverter( FormattingInfo formattingInfo, int pPrecision ) {

		super( formattingInfo );
		mPrecision = pPrecision;
	}

	/**
	 * Gets the compressed name
	 * 
	 * @param event
	 * 
	 * @return String
	 */
	protected abstract String getCompressedName( LoggingEvent event );


	protected String convert( LoggingEvent event ) {

		String tName = getCompressedName( event );

		if ( mPrecision <= 0 ) {
			return tName;
		}
		else {
			int tLength = tName.length();

			// We substract 1 from 'len' when assigning to 'end' to avoid out of
			// bounds exception in return r.substring(end+1, len). This can happen if
			// precision is 1 and the category name ends with a dot.
			int tEnd = tLength - 1;
			for ( int i = mPrecision; i > 0; i-- ) {
				tEnd = tName.lastIndexOf( '.', tEnd - 1 );

				if ( tEnd == -1 ) {
					return tName;
				}
			}

			return tName.substring( tEnd + 1, tLength );
		}
	}

	/**
	 * Simplify the class name
	 * 
	 * @param pClassName
	 * @param pMaxLength
	 * 
	 * @return String
	 */
	public static String simplify( String pClassName, int pMaxLength ) {
		if ( pClassName.length() <= pMaxLength ) {
			return pClassName;
		}

		StringBuffer tResult = new StringBuffer();
		int tIndex      = -1;

		while (true) {
			if ( pClassName.indexOf( ".", tIndex + 1 ) == -1 ) {
				String tRemaining = pClassName.substring( tIndex + 1 );
				int    tAvailableLength = pMaxLength - tResult.length();
				if ( tRemaining.length() > tAvailableLength ) {
					tRemaining = tRemaining.substring( 0, tAvailableLength - 1 ) + '~';
				}
				tResult.append( tRemaining );
				break;
			}
			else {
				tResult.append( pClassName.charAt( tIndex + 1 ) );
				if ( tResult.length() + 1 != pMaxLength ) {
					tResult.append( '.' );
					tIndex = pClassName.indexOf( ".", tIndex + 1 );
				}
				else {
					tResult.append( '~' );
					break;
				}
			}
		}

		return tResult.toString();
	}
}
