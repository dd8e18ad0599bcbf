/*
 * Parses one HTTP request read from a socket: the request line, the headers, then either a
 * multipart body handed to FMultipartRequest or a URL-encoded form body, and finally the query
 * string. The required order is the constructor, then readRequest, which runs readHeader and then
 * readParameter; the getters return their defaults until then. Parameters from the body, the query
 * string and the multipart parts all land in one table, and a later put overwrites an earlier one
 * with the same name. For HTTP/1.1 an interim 100 Continue line is written into the buffered
 * output stream, which the caller receives through getOutputStream for its own reply.
 */
package de.jallefen.net.http;

import de.jallefen.object.mime.FMimeObject;
import de.jallefen.object.mime.FMultipartRequest;
import de.jallefen.util.FUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Ein FHttpRequest-Objekt gibt Auskunft ueber eine Web-Anfrage. <br> Es
 * erlaubt das Auslesen der Header-Information und anderer von einem
 * Browser bzw. Web-Server mitgeschickten Daten.<br> Ein
 * Web-Server-Programm sollte nach dem Empfang einer Web-Anfrage zuerst <br>
 * -> Ein FHttpRequest-Objekt erzeugen, <br> -> Im Objekt die readRequest-Methode
 * aufrufen und <br> -> Erst nachfolgend auf die Daten, die im FHttpRequest-Objekt <br>
 * gespeichert werden, zugreifen.<br> <br> Es wird davon ausgegangen, dass das Objekt erst
 * erzeugt wird, wenn im InputStream auch genuegend Daten vorhanden sind, um
 * einen kompletten HTTP-Request aufzuloesen. Das setzt voraus, dass jede Anfrage
 * von einem Web-Server-Programm in einem separaten Thread behandelt wird.
 */

public class FHttpRequest {

    /**
     * The interim response line with its blank terminating line; its text is plain ASCII.
     */
    private static final byte[] HTTP_1_1_ACK = new String("HTTP/1.1 100 Continue" + "\r\n\r\n").getBytes();


    /* ---------------------------------------------------------------------------- */
    /* *** private members *** */
    /**
     * Beinhaltet die Headerinformationen
     */
    private final Hashtable<String, String> mHeaders;
    /**
     * Beinhaltet die Parameter
     */
    private final Hashtable<String, String> mParameters;
    /**
     * Beinhaltet die Teile der multipart-Anfrage
     */
    private FMultipartRequest mMultipartRequest;
    /**
     * Der ausloesende Socket
     */
    private Socket mSocket;
    /**
     * Verwendetes Encoding
     */
    private final String mEncoding = "ISO-8859-15";
    /**
     * Internetadresse des Anfragenden
     */
    private final String mInetAddress;
    /**
     * Wrapped as a DataInputStream for readLine, which maps each byte to one char and strips the
     * line terminator.
     */
    private final DataInputStream mInputStream;
    /**
     * Shared with the caller through getOutputStream and never flushed in this class.
     */
    private final BufferedOutputStream mOutputStream;
    /**
     * The raw request target between the method and the protocol, still URL-encoded and including
     * any query string; readHeader keeps a trailing blank, which later readers trim.
     */
    private String mRequest;
    private String mRequestMethod;
    private String mRequestMimeType;
    private String mRequestProtocol;
    private boolean mHasParameters;
    /**
     * -1 means that no Content-Length header was seen; a body is read only when it is greater than
     * -1.
     */
    private int mContentLength;


    /* ---------------------------------------------------------------------------- */
    /* *** Constructors *** */

    /**
     * Erstellt ein FHttpRequest-Objekt fuer den uebergebenen Socket.
     */
    public FHttpRequest(Socket pSocket) throws
                                        IOException {

        this.mSocket = pSocket;
        this.mHeaders = new Hashtable<String, String>();
        this.mParameters = new Hashtable<String, String>();
        this.mMultipartRequest = null;
        this.mContentLength = -1;
        this.mHasParameters = false;
        // These defaults remain if readHeader is not called or fails before overwriting them.
        this.mRequestProtocol = "HTTP/1.0";
        this.mRequestMethod = "GET";
        this.mRequestMimeType = "normal";
        // InetAddress.toString yields "hostname/address", or "/address" when no host name is
        // known.
        this.mInetAddress = pSocket.getInetAddress().toString();
        this.mInputStream = new DataInputStream(new BufferedInputStream(this.mSocket.getInputStream()));
        this.mOutputStream = new BufferedOutputStream(this.mSocket.getOutputStream());
    }


    /* ---------------------------------------------------------------------------- */
    /* *** Public methods *** */

    public final String getHeader(String pName) {

        // Lookup is case-sensitive on the name as the client sent it, so "Host" and "host" are
        // different keys.
        if (this.mHeaders.containsKey(pName))
            return this.mHeaders.get(pName);
        else
            return null;
    }

    public final Enumeration<String> getHeaderNames() {

        return this.mHeaders.keys();
    }

    public BufferedOutputStream getOutputStream() {

        return this.mOutputStream;
    }

    public final String getParameter(String pName) {

        if (this.mParameters.containsKey(pName))
            return this.mParameters.get(pName);
        else
            return null;
    }

    public final Enumeration<String> getParameterNames() {

        return this.mParameters.keys();
    }

    /**
     * Null whenever the body was not parsed as multipart.
     */
    public final FMimeObject getPart(String pPart) {

        if (this.mMultipartRequest == null)
            return null;
        else
            return this.mMultipartRequest.getPart(pPart);
    }

    public final Enumeration<String> getParts() {

        if (this.mMultipartRequest == null)
            return null;
        else
            return this.mMultipartRequest.getParts();
    }

    /**
     * Gibt den Teil der Anfrage zurueck, der als Datei aufzufassen ist.
     */
    public final String getRequest() {
        // Is null before readHeader or after a rejected request line, which yields "/".
        if (this.mRequest == null) {
            return new String("/");
        } else {
            try {
                // Decodes the whole target, query included: "/a%20b?x=1" becomes "/a b?x=1"; if
                // decoding throws, the raw string is returned.
                return URLDecoder.decode(this.mRequest, this.mEncoding).trim();
            } catch (Exception tEX) {
                return this.mRequest;
            }
        }
    }

    public final String getRequestMethod() {

        return this.mRequestMethod;
    }

    public final String getRequestProtocol() {

        return this.mRequestProtocol;
    }

    /**
     * Liefert die Internetadresse des Anfragenden.
     */
    public final String getRequestUrl() {

        // Returns the client's address as formatted in the constructor, not a URL.
        return this.mInetAddress;
    }

    /**
     * Closing the socket also ends its output stream; after a first call mSocket is null, so a
     * second call throws and only prints the trace.
     */
    public final void close() {

        try {
            this.mInputStream.close();
            this.mSocket.close();
            this.mSocket = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean hasParameter() {

        return this.mHasParameters;
    }

    public final boolean hasParts() {

        if (this.mMultipartRequest == null)
            return false;
        else
            return true;
    }

    /**
     * Returns false if the request line lacks two spaces, if the first read fails, or if body
     * parsing fails; errors in the header loop are only printed.
     */
    public final boolean readHeader() {

        String tStr;

        try {
            // 1. Zeile : Zerlege ersten String in 3 Teile
            /* GET /homepage/SmartAdmin/html/index.htm? HTTP/1.0 */

            tStr = this.mInputStream.readLine().trim();

            // Trace for "GET /x?a=1 HTTP/1.1": tA is 4, the method is "GET", tB is 11, the
            // protocol is "HTTP/1.1", and the request is "/x?a=1 " with its trailing blank.
            if (tStr.indexOf(" ") > -1) {
                int tA = tStr.indexOf(" ") + 1;
                this.mRequestMethod = tStr.substring(0, tA - 1);
                this.mRequestMethod = this.mRequestMethod.toUpperCase().trim();

                // A line with a single space, such as "GET /", has its last space before tA and is
                // rejected.
                if (tStr.lastIndexOf(" ") >= tA) {

                    int tB = tStr.lastIndexOf(" ") + 1;
                    this.mRequestProtocol = tStr.substring(tB, tStr.length());
                    this.mRequestProtocol = this.mRequestProtocol.toUpperCase().trim();
                    this.mRequest = tStr.substring(tA, tB);

                } else {

                    System.out.println("Header ERROR : " + tStr);
                    System.out.println("Header Completed :\n" + tStr);
                    return false;
                }

            } else {

                System.out.println("Header ERROR : " + tStr);
                System.out.println("Header Completed :\n" + tStr);
                return false;
            }

            // 2. Zeile : Lies solange Header-Informationen, bis Leerzeile
            tStr = null;

        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

        try {
            // A null from readLine (end of stream) also ends the loop, just as the blank separator
            // line does.
            while ((tStr = this.mInputStream.readLine()) != null) {
                if (!tStr.trim().equals("")) {

                    // A line without a colon makes indexOf return -1, so substring throws; the
                    // catch below then ends header reading while the method carries on.
                    String tKey = tStr.substring(0, tStr.indexOf(":")).trim();
                    String tValue = tStr.substring(tStr.indexOf(":") + 1, tStr.length()).trim();
                    // Keys keep the client's spelling, and a repeated header name replaces the
                    // earlier value.
                    this.mHeaders.put(tKey, tValue);

                    // Header-Namen ohne Beachtung der Gross-/Kleinschreibung vergleichen
                    if (tKey.toLowerCase().equals("content-type")) {

                        this.mRequestMimeType = tValue.trim().toLowerCase();
                    }

                    // Header-Namen ohne Beachtung der Gross-/Kleinschreibung vergleichen
                    if (tKey.toLowerCase().equals("content-length")) {
                        // A non-numeric value throws and ends header reading through the same
                        // catch, leaving the length at -1 if it was not set before.
                        this.mContentLength = Integer.parseInt(tValue.trim());
                    }

                } else {

                    // Wenn Leerzeile gefunden wurde, sind alle Header eines
                    // Requests gelesen
                    break;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // An exact match against the upper-cased protocol, so only HTTP/1.1 requests get the
        // interim reply.
        if (this.mRequestProtocol.equals("HTTP/1.1")) {

            try {
                this.mOutputStream.write(FHttpRequest.HTTP_1_1_ACK, 0, FHttpRequest.HTTP_1_1_ACK.length);
            } catch (Exception tEx) {
                tEx.printStackTrace();
            }
        }

        // Nur wenn ein Content-Length-Header gelesen wurde, folgt ein Body
        if (this.mContentLength > -1) {

            // The stored type is lower-cased and still carries the boundary parameter, which
            // FMultipartRequest receives unchanged.
            if (this.mRequestMimeType.startsWith("multipart/form-data")) {
                try {
                    // The lowered priority remains in effect for the rest of this thread's work.
                    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                    // Gib anderen Threads die Moeglichkeit noch andere Daten zu holen
                    Thread.yield();
                    this.mMultipartRequest = new FMultipartRequest(this.mRequestMimeType, this.mInputStream, this.mContentLength);
                    this.mHasParameters = true;

                } catch (Exception e) {

                    e.printStackTrace();
                    this.mMultipartRequest = null;
                    return false;
                }

            } else {

                try {
                    int tCount = 0;
                    int tLength = 0;

                    // grows with the data that arrives, not with the length the client names
                    ByteArrayOutputStream tData = new ByteArrayOutputStream();
                    // The buffer is capped at 8192 bytes: a Content-Length of 20000 is read as
                    // 8192, 8192 and 3616 bytes, while a length of 0 gives an empty buffer and the
                    // loop never reads.
                    byte[] tBuff = new byte[Math.min(this.mContentLength, 8192)];
                    // Each read asks for no more than the remaining byte count, so nothing past
                    // the declared body is consumed; an early end of stream stops the loop with
                    // fewer bytes.
                    while (tCount < this.mContentLength &&
                           (tLength = this.mInputStream.read(tBuff, 0, Math.min(tBuff.length, this.mContentLength - tCount))) > -1) {

                        tData.write(tBuff, 0, tLength);
                        tCount += tLength;
                    }

                    // The bytes are first turned into text as UTF-8, while percent escapes are
                    // later decoded with ISO-8859-15.
                    String tDataStr = new String(tData.toByteArray(), "UTF-8");

                    /*
                     * Parameter gefunden
                     */
                    if (tDataStr.indexOf("=") > -1) {
                        this.mHasParameters = true;
                        // With the padding, "a=1&&b=2" becomes "a=1 &  & b=2", whose tokens are
                        // "a=1 ", "  " and " b=2"; the blank token is skipped and the others are
                        // trimmed.
                        tDataStr = FUtil.replace(tDataStr, "&", " & ");

                        StringTokenizer tTokenizer = new StringTokenizer(tDataStr, "&", false);

                        while (tTokenizer.hasMoreTokens()) {
                            String ttStr = tTokenizer.nextToken();

                            if (ttStr != null && !ttStr.trim().equals("")) {
                                ttStr = ttStr.trim();

                                // A token without '=' is a flag: "debug" is stored as ("debug",
                                // "").
                                if (ttStr.indexOf("=") < 0) {
                                    String tDataDecoded = "";
                                    try {
                                        tDataDecoded = URLDecoder.decode(ttStr, this.mEncoding).trim();
                                    } catch (Exception tExEnc3) {
                                        tExEnc3.printStackTrace();
                                        tDataDecoded = ttStr;
                                    }
                                    this.mParameters.put(tDataDecoded, "");

                                } else {
                                    // The split is at the first '=', so "k=a=b" yields the key "k"
                                    // and the value "a=b".
                                    String tKey = ttStr.substring(0, ttStr.indexOf("=")).trim();
                                    String tValue = ttStr.substring(ttStr.indexOf("=") + 1, ttStr.length()).trim();

                                    // Dekodieren des Keys
                                    String tKeyDecoded = "";
                                    String tValDecoded = "";
                                    try {
                                        tKeyDecoded = URLDecoder.decode(tKey, this.mEncoding).trim();
                                    } catch (Exception tExEnc1) {
                                        tExEnc1.printStackTrace();
                                        tKeyDecoded = tKey;
                                    }


                                    // Dekodieren des Values
                                    try {
                                        tValDecoded = URLDecoder.decode(tValue, this.mEncoding).trim();
                                    } catch (Exception tExEnc2) {
                                        tExEnc2.printStackTrace();
                                        tValDecoded = tValue;
                                    }
                                    // A repeated name overwrites the earlier value.
                                    this.mParameters.put(tKeyDecoded, tValDecoded);
                                }
                            }
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Liest explizit die Parameter, mit denen auf die Webseite uebergeben wurden.
     */
    public final boolean readParameter() {

        // The method always returns true: a decoding error in the query string is printed and also
        // skips the multipart merge below, because both parts share this try.
        try {
            // mRequest still carries readHeader's trailing blank; the trim after the '?' removes
            // it before tokenizing.
            if (this.mRequest != null && this.mRequest.indexOf("?") > -1) {
                this.mHasParameters = true;

                String tStr = this.mRequest.substring(this.mRequest.indexOf("?") + 1, this.mRequest.length()).trim();
                tStr = FUtil.replace(tStr, "&", " & ");

                StringTokenizer tTokenizer = new StringTokenizer(tStr, "&", false);

                while (tTokenizer.hasMoreTokens()) {
                    String ttStr = tTokenizer.nextToken();

                    if (ttStr != null && !ttStr.trim().equals("")) {
                        ttStr = ttStr.trim();

                        if (ttStr.indexOf("=") < 0) {
                            // Unlike the body parser, a flag from the query string is stored
                            // without URL decoding.
                            this.mParameters.put(ttStr, "");

                        } else {
                            String tKey = ttStr.substring(0, ttStr.indexOf("=")).trim();
                            tKey = URLDecoder.decode(tKey, this.mEncoding).trim();
                            String tValue = ttStr.substring(ttStr.indexOf("=") + 1, ttStr.length()).trim();
                            tValue = URLDecoder.decode(tValue, this.mEncoding).trim();
                            this.mParameters.put(tKey, tValue);
                        }
                    }
                }
            }

            // Parameter aus einer Multipart-Message uebernehmen
            if (this.mMultipartRequest != null) {
                // A part name is decoded with ISO-8859-15 to build the stored key.
                Enumeration<String> ttEnum = this.mMultipartRequest.getParameters();

                while (ttEnum.hasMoreElements()) {
                    // Set inside the loop, so an empty enumeration leaves the flag as it was.
                    this.mHasParameters = true;
                    String tName = ttEnum.nextElement();
                    String tKey = URLDecoder.decode(tName, this.mEncoding);
                    // the multipart request knows the name byte for byte
                    String tValue = this.mMultipartRequest.getParameter(URLDecoder.decode(tName, "ISO-8859-1"));

                    if (tValue != null) {
                        // Values are URL-decoded once more, so a literal '+' in a part value is
                        // stored as a space.
                        this.mParameters.put(tKey, URLDecoder.decode(tValue, this.mEncoding));

                    } else {
                        this.mParameters.put(tKey, "");
                    }
                }
            }

        } catch (Exception tEx) {

            System.out.println("Error while Parse Parameter !!!");
            tEx.printStackTrace();
        }


        return true;
    }

    /**
     * Liest den kompletten Request aus dem InputStream des Sockets. <br>
     * Diese Funktion wird den Kopf des HTTP-Requests in jedem Fall verarbeiten.
     */
    public final boolean readRequest() {

        // readParameter runs only after a successful header read, since it depends on mRequest and
        // on the multipart request that readHeader sets.
        if (!readHeader()) {
            return false;
        }

        return readParameter();
    }
}
