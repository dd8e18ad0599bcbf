/*
 * Holds one received sentence for handlers: the device that produced it, its comma-separated
 * fields, its checksum status and the full raw line.
 */
package de.jallefen.object.nmea;

public class NMEAInput {

    protected Object source;
    private final String[] sentence;
    private final int checksumStatus;
    private final String original;

    public NMEAInput(Object source, String[] sentence, int checksumStatus,
            String original) {
        this.source = source;
        this.sentence = sentence;
        this.checksumStatus = checksumStatus;
        this.original = original;
    }

    public Object getSource() {
        return source;
    }

    public String[] getSentence() {
        // Returns the stored array itself, so changes by one handler are seen by later ones.
        return sentence;
    }

    public int getChecksumStatus() {
        return checksumStatus;
    }

    public String getOriginal() {
        return original;
    }
}
