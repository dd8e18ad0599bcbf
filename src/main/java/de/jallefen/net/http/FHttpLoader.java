/*
 * Downloads a URL's body into an FMimeObject, or posts an FMimeObject's bytes to a URL and
 * collects the reply into a new one. Both transfer methods open an HttpURLConnection, copy the
 * response stream in 8192-byte chunks into an object presized from the Content-Length, and then
 * record the content type. Any exception makes them return null. The proxy setters write JVM-wide
 * system properties, so their effect is shared by the whole process rather than held in this
 * object, and they must run before a transfer to apply to it.
 */
package de.jallefen.net.http;

import com.sun.net.ssl.internal.ssl.Provider;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.mime.FMimeObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Security;
import java.util.Properties;

/**
 * HTTP Downloadmodul. <br> Mit diesem Objekt lassen sich sehr einfach
 * Mime-Objekte von URL herunterladen.
 */

public final class FHttpLoader {

    /**
     * Used only on the failure path of getMimeFromUrl; sendMimeToUrl drops its exceptions without
     * logging.
     */
    private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

    /* ---------------------------------------------------------------------------- */
    /* *** Public methods *** */

    public void setHttpProxy(String pProxyName,
                             String pProxyPort) {

        // Takes the live system Properties, adds the entries and stores them back, so the values
        // stay in force for the process until overwritten.
        Properties tProp = System.getProperties();
        tProp.put("proxySet", "true");
        tProp.put("proxyHost", pProxyName);
        tProp.put("proxyPort", pProxyPort);
        System.setProperties(tProp);
    }

    public FMimeObject getMimeFromUrl(String pUrlString) {
        String tIntendedRequestMethod = pUrlString.indexOf("?") == -1 ? "GET" : "POST";
        return getMimeFromUrl(pUrlString, tIntendedRequestMethod);
    }

    /**
     * Returns null for a null URL or on any exception; otherwise returns an object holding the
     * body, the content type and the URL's file part.
     */
    public FMimeObject getMimeFromUrl(String pUrlString,
                                String pRequestMethod) {

        HttpURLConnection tURLConnection = null;
        InputStream tInputStream = null;
        String tContentType;
        FMimeObject tMimeObject = new FMimeObject();

        if (pUrlString != null) {
            pUrlString = pUrlString.trim();

            try {
                /*
                 * Fuer HTTPS-URLs den SSL-Protokollhandler und den
                 * SSL-Provider registrieren
                 */
                if (pUrlString.startsWith("https")) {
                    // Both registrations are global and are repeated on every HTTPS call, not only
                    // the first.
                    System.setProperty("java.protocol.handler.pkgs",
                                       "com.sun.net.ssl.internal.www.protocol");
                    Security.addProvider(new Provider());
                }

                URL tURL = new URL(pUrlString);
                tURLConnection = (HttpURLConnection)tURL.openConnection();


                tURLConnection.setRequestMethod(pRequestMethod);
                tURLConnection.setRequestProperty("Pragma", "no-cache");

                // The static setter changes the redirect default for every later connection in the
                // JVM; the instance setter below covers this connection alone.
                HttpURLConnection.setFollowRedirects(true);
                tURLConnection.setInstanceFollowRedirects(true);
                tURLConnection.setUseCaches(true);
                tURLConnection.setDoOutput(true);
                tURLConnection.setDoInput(true);
                tURLConnection.setRequestMethod(pRequestMethod);

                // Asking for the content type connects and sends the request, so the method and
                // request properties must already be set at this point.
                tContentType = tURLConnection.getContentType();
                // Is -1 when the server sends no Content-Length, so the buffer is presized to 0; a
                // length of 1000 presizes it to 1001.
                int tLength = tURLConnection.getContentLength();
                tInputStream = tURLConnection.getInputStream();

                int tTempLength;
                byte[] tBuffer = new byte[8192];

                tMimeObject.setBuffSize(tLength + 1);

                // read returns -1 at end of stream; each pass appends at most 8192 bytes.
                while ((tTempLength = tInputStream.read(tBuffer, 0, tBuffer.length)) != -1)
                    tMimeObject.write(tBuffer, 0, tTempLength);

                tInputStream.close();

                tURLConnection.disconnect();

                tMimeObject.setContentType(tContentType);
                tMimeObject.setMimeType(tContentType);
                tMimeObject.setFileName(tURL.getFile().trim());

                tURLConnection.disconnect();

            } catch (Exception tEx) {
                mLogger.error("failed to load " + pUrlString, tEx);
                // Callers only see null; the cause is available only in the log.
                tMimeObject = null;

                try {
                    // Failures during cleanup are swallowed so that the method still returns null.
                    if (tInputStream != null)
                        tInputStream.close();
                    tURLConnection.disconnect();

                    tInputStream = null;
                    tURLConnection = null;

                } catch (Exception tExEx) {
                }
            }
        } else {
            tMimeObject = null;
        }

        return tMimeObject;
    }

    public void setSocksProxy(String pProxyName,
                              String pProxyPort) {

        // The SOCKS settings are process-wide in the same way as the HTTP proxy settings.
        Properties tProp = System.getProperties();
        tProp.put("socksProxyHost", pProxyName);
        tProp.put("socksProxyPort", pProxyPort);
        System.setProperties(tProp);
    }

    static public void main(String[] pArgs) {
        try {
            FHttpLoader tHTTP = new FHttpLoader();

            FMimeObject tMime = tHTTP.getMimeFromUrl("http://www.heise.de/icons/ho/heise.gif");

            // Writes the downloaded bytes to a file in the working directory, then prints the
            // metadata gathered by getMimeFromUrl.
            File tFile = new File("./www_heise_de.html");
            FileOutputStream tFileOut = new FileOutputStream(tFile);
            tFileOut.write(tMime.getBytes());
            tFileOut.flush();
            tFileOut.close();

            System.out.println("MimeType : " + tMime.getMimeType());
            System.out.println("TempFileName : " + tMime.getTempFileName());
            System.out.println("FileName : " + tMime.getFileName());
            System.out.println("ContentType : " + tMime.getContentType());
            System.out.println("ContentLength(bytes) : " + tMime.getContentLength());
        } catch (Exception tEx) {
            System.out.println(tEx);
            tEx.printStackTrace();
        }
    }

    /**
     * Sends pMime's bytes as a POST body, using its MIME type as the content type, and reads the
     * reply into a new object with no file name; returns null on any failure.
     */
    public FMimeObject sendMimeToUrl(String pUrlString,
                               FMimeObject pMime) {

        HttpURLConnection tURLConnection = null;
        InputStream tInputStream = null;
        String tContentType;
        FMimeObject tMimeObject = new FMimeObject();

        try {

            URL tUrl = new URL(pUrlString);

            tURLConnection = (HttpURLConnection)tUrl.openConnection();

            tURLConnection.setDoOutput(true);
            tURLConnection.setDoInput(true);

            // Caching is switched off here, whereas getMimeFromUrl switches it on.
            tURLConnection.setUseCaches(false);

            // Legt den ContentType fest

            tURLConnection.setRequestProperty("content-type", pMime.getMimeType());
            tURLConnection.setRequestMethod("POST");

            // Opening the output stream starts the request, so the headers and the method must be
            // set before it; the whole body is written before any part of the response is read.
            OutputStream tOutput = tURLConnection.getOutputStream();
            tOutput.write(pMime.getBytes());
            tOutput.flush();
            tOutput.close();

            // Reading the content type completes the request and waits for the response, so the
            // later connect() finds the connection already open.
            tContentType = tURLConnection.getContentType();
            int tLength = tURLConnection.getContentLength();
            tURLConnection.connect();
            tInputStream = tURLConnection.getInputStream();

            int tTempLength;
            byte[] tBuffer = new byte[8192];

            tMimeObject.setBuffSize(tLength + 1);

            while ((tTempLength = tInputStream.read(tBuffer, 0, tBuffer.length)) != -1)
                tMimeObject.write(tBuffer, 0, tTempLength);

            tInputStream.close();
            tURLConnection.disconnect();

            tMimeObject.setContentType(tContentType);
            tMimeObject.setMimeType(tContentType);

            tURLConnection.disconnect();

        } catch (Exception tEx) {
            // The failure is not logged here, unlike in getMimeFromUrl.
            tMimeObject = null;

            // Fehlerbehandlung
            try {
                tInputStream.close();
                tURLConnection.disconnect();

                tURLConnection = null;
                tInputStream = null;

            } catch (Exception tExEx) {
            }
        }

        return tMimeObject;
    }
}
