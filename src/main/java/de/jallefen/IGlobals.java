package de.jallefen;

public interface IGlobals {

 // ############################################################################
 // ####                               Time                                 ####
 // ############################################################################

   /**
    * Number of millisecond per soconds (exactly 1000ms = 1s)
    */
   long SECOND                 = 1000L;

   /**
    * Number of milliseconds a minute (exactly 60000ms = 1min)
    */
   long MINUTE                 = 60000L;

   /**
    * Number of milliseconds a hour (exactly 3600000ms = 1h)
    */
   long HOUR                   = 3600000L;

   /**
    * Number of milliseconds a day (exactly 86400000ms = 1d)
    */
   long DAY                    = 86400000L;

 // ############################################################################
 // ####                             Sequences                              ####
 // ############################################################################

   /**
    * character sequence useful for separating messages. On windows it holds: CR / LF, on
    * unix/linux systems it holds: LF. On classic mac systems (until OSX / Darwin)
    * it holds only CR.
    */
   String CRLF_STRING          = System.getProperty("line.separator");

   /**
    * byte sequence useful for separating lines.
    */
   byte[] CRLF                 = new byte[]{13, 10};

   /**
    * Transmit break
    */
   byte[] CTRL_C               = new byte[]{3};

   /**
    * EndOfFileMarker
    */
   byte[] CTRL_Z               = new byte[]{26};

   /**
    * Carriage Return
    */
   byte[] CR                   = new byte[]{13};

   /**
    * Line Feed
    */
   byte[] LF                   = new byte[]{10};


    // ############################################################################
    // ####                               Server                               ####
    // ############################################################################

   /**
    * Port of the debug server.
    */
   int SERVER_PORT_DEBUG       = 2220;

   /**
    * Port of the AGPS server.
    */
   int SERVER_PORT_AGPS        = 2221;

   /**
    * Port of the device server.
    */
   int SERVER_PORT_DEVICE      = 2222;

   /**
    * Port 1 on which any Service will be listening.
    */
   int SERVER_PORT_1           = 2223;

   /**
    * Port 2 on which any Service will be listening.
    */
   int SERVER_PORT_2           = 2224;

   /**
    * Port of the HTTP server.
    */
   int SERVER_PORT_HTTP        = 8080;


}
