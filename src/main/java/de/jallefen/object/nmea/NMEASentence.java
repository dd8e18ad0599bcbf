/*
 * Base for sentence types that keep one or more text lines, copying the array on set and get so
 * the stored array is never shared.
 */
package de.jallefen.object.nmea;

public abstract class NMEASentence {

    protected String[] lines;

    public String[] getLines() {
        return lines.clone();
    }

    protected void setLine(String line) {
        lines = new String[1];
        lines[0] = line;
    }

    protected void setLines(String[] lines) {
        this.lines = lines.clone();
    }
}
