package de.jallefen.logging.log4j.layout;

import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;

/**
 * An extension to the PatternParser that compresses the class name of the logging event.
 *  
 * @see FClassNameCompressedPatternConverter
 * @see FCategoryCompressedPatternConverter
 */
public class FCompressedPatternParser extends PatternParser {

	/**
	 * Constructor
	 *  
	 * @param pPattern The pattern to parse. 
	 */
	public FCompressedPatternParser( String pPattern ) {
        super( pPattern );
    }

    @Override
	protected void finalizeConverter( char pChar ) {
    	
        if ( pChar == 'C' ) {
        	
        	PatternConverter pPatternConverter = new FClassNameCompressedPatternConverter( formattingInfo, extractPrecisionOption() );
        	
            currentLiteral.setLength(0);
            addConverter( pPatternConverter );
        }
        else if ( pChar == 'c' ) {
        	
        	PatternConverter pPatternConverter = new FCategoryCompressedPatternConverter( formattingInfo, extractPrecisionOption() );
        	
            currentLiteral.setLength(0);
            addConverter( pPatternConverter );
        }
        else { 
            super.finalizeConverter( pChar );
        }
    }
}
