package de.jallefen.object.nmea;

/**
 * An UnrecognizedSentence contains a NMEA sentence unknown to this API.
 *
 * UnrecognizedSentences are not necessarily indicative of errors in the data.
 * They may also be the result of malformed lines. The fields of the sentence
 * are kept as Strings.
 *
 * @see de.jallefen.object.nmea.NMEASentence
 */
public class UnrecognizedSentence extends NMEASentence {

    String[] fields;

    /**
     * Construct a new UnrecognizedSentence with the provided fields.
     *
     * @param line The line which is our source.
     * @param fields The String array containing our NMEA data.
     */
    public UnrecognizedSentence(String line, String[] fields) {
        setLine(line);
        this.fields = fields;
    }

    
    /**
     * Return the array describing the fields in this UnrecognizedSentence.
     *
     * @return The field array contained within this unrecognized sentence.
     */
    String[] getFields() {
        return fields;
    }    


}
