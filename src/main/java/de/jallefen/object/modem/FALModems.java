package de.jallefen.object.modem;

/**
 * The modems the driver knows: the manufacturer as the modem names itself in
 * the reply to AT+CGMI, and a display name. Which modems these were is not
 * in the sources; these are common GSM modem makers. The modem of index 11
 * must see the OK of AT+CPIN? before the next command.
 */
class FALModems {

    private static final String[][] MODEMS = {
        {"SIEMENS", "Siemens"},
        {"Cinterion", "Cinterion"},
        {"WAVECOM", "Wavecom"},
        {"Sierra", "Sierra Wireless"},
        {"Telit", "Telit"},
        {"ERICSSON", "Sony Ericsson"},
        {"Nokia", "Nokia"},
        {"MOTOROLA", "Motorola"},
        {"SAMSUNG", "Samsung"},
        {"huawei", "Huawei"},
        {"u-blox", "u-blox"},
        {"Quectel", "Quectel"}
    };

    static String modemID(int index) {
        return MODEMS[index][0];
    }

    static String modemName(int index) {
        return MODEMS[index][1];
    }
}
