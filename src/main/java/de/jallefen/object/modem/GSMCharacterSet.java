/*
 * Converts text to and from GSM strings in which each char holds one code below 128. toGSM uses a
 * character's index in TABLE, or else an ESC pair from the extension tables, and fromGSM reverses
 * both.
 */
package de.jallefen.object.modem;

/**
 * The GSM 03.38 default alphabet: one char (septet 0..127) per character,
 * the extension characters as ESC + code, unmappable characters as '?'.
 */
class GSMCharacterSet {

    private static final char ESC = 0x1B;

    private static final String TABLE =
        "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
        + "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9"
        + " !\"#\u00a4%&'()*+,-./0123456789:;<=>?"
        + "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
        + "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

    /** Extension characters and their codes after ESC. */
    private static final String EXTENSION = "\f^{}\\[~]|\u20ac";
    /**
     * Matched by position: the character at index e of EXTENSION is sent as ESC followed by the
     * code at index e here.
     */
    private static final String EXTENSION_CODES = "\n\u0014()/<=>@e";

    static String toGSM(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // ESC is kept out of the TABLE lookup, so a literal ESC in the text is not passed on
            // as an escape and becomes '?'.
            int t = c == ESC ? -1 : TABLE.indexOf(c);
            int e = EXTENSION.indexOf(c);
            if (t >= 0) {
                sb.append((char) t);
            } else if (e >= 0) {
                sb.append(ESC).append(EXTENSION_CODES.charAt(e));
            } else {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    static String fromGSM(String gsm) {
        StringBuilder sb = new StringBuilder(gsm.length());
        for (int i = 0; i < gsm.length(); i++) {
            char c = gsm.charAt(i);
            // A trailing ESC with nothing after it is looked up in TABLE like any other code, and
            // an unknown code after ESC gives a space.
            if (c == ESC && i + 1 < gsm.length()) {
                int e = EXTENSION_CODES.indexOf(gsm.charAt(++i));
                sb.append(e >= 0 ? EXTENSION.charAt(e) : ' ');
            } else {
                // TABLE holds an entry for each code below 128, and higher chars become '?'.
                sb.append(c < 128 ? TABLE.charAt(c) : '?');
            }
        }
        return sb.toString();
    }
}
