package de.jallefen.object.nmea;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The Strings class keeps Locale specific strings. It instantiates the
 * ResourceBundle de.jallefen.object.nmea.StringsBundle for the default Locale.
 * This bundle contains the Strings used by the package that can be Locale
 * specific.
 */
class Strings {
    private static ResourceBundle strings;
    static{
        // The bundle is loaded once, at class initialization, with the default Locale in effect at
        // that moment. Later changes to the default Locale are not seen, and a missing bundle
        // makes the class fail to initialize.
        strings=ResourceBundle.getBundle("de.jallefen.object.nmea.StringsBundle",
                                         Locale.getDefault());
    }


    /**
     * Return the String value associated with the key in the ResourceBundle.
     *
     * The strings object was instantiated with the default Locale for this
     * system, so that is the linguistic standard for the returned string.
     *
     * @param key The key of the value to be used.
     * @return String The String value of the key in the ResourceBundle strings.
     */
    static final String getString(String key) {
        return strings.getString(key);
    }

    // Returns the first character of the value stored for the key.
    static final char getFirstChar(String key) {
        // An empty value throws StringIndexOutOfBoundsException.
        return strings.getString(key).charAt(0);
    }

}
