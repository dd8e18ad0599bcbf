package de.jallefen.logging.log4j.layout;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternParser;

/**
 * An extension to the PatternLayout that compresses the class name of the logging event.
 *  
 * @see FClassNameCompressedPatternConverter
 * @see FCategoryCompressedPatternConverter
 */
public class FCompressedPatternLayout extends PatternLayout {

	/**
	 * Constructor
	 */
    public FCompressedPatternLayout() { 
        
    }

    @Override
    protected PatternParser createPatternParser(String pattern)
    {
        return new FCompressedPatternParser(pattern);
    }
}
