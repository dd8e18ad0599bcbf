/*
 * Creates DOM-backed IXmlDocument instances, either by parsing a string, stream or file or by
 * starting an empty document with a named root. Every path gets its parser from getDocumentBuilder
 * and wraps the result in an FXmlDomDocument. getDocumentBuilder builds a new factory and builder
 * on each call, with external entities, XInclude and entity expansion turned off. FXmlDomDocument
 * also calls it to obtain a DOMImplementation.
 */
package de.jallefen.xml.dom;

import de.jallefen.xml.FXmlException;
import de.jallefen.xml.FXmlFactory;
import de.jallefen.xml.IXmlDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FXmlDomFactory extends FXmlFactory {

    // *************************************************************************
    // public methods
    // *************************************************************************

    public IXmlDocument createDocument(String pXML) throws FXmlException {
        // Any exception is wrapped with the parse message, including an FXmlException from
        // getDocumentBuilder, so the cause must be checked to tell a parser setup failure from bad
        // XML.
        try {
            DocumentBuilder tBuilder = getDocumentBuilder();
            Document tDocument = tBuilder.parse(new InputSource(new StringReader(pXML)));
            return new FXmlDomDocument(tDocument);
        } catch (Exception tException) {
            throw new FXmlException("failed to parse xml-string", tException);
        }
    }

    /**
     * Nothing is caught here, so an invalid root name surfaces as an unchecked DOMException from
     * createElement.
     */
    public IXmlDocument newDocument(String pRoot) throws FXmlException {
        DocumentBuilder tBuilder = getDocumentBuilder();
        Document tDocument = tBuilder.newDocument();

        Element tRootElement = tDocument.createElement(pRoot);
        tDocument.appendChild(tRootElement);
        return new FXmlDomDocument(tDocument);
    }

    /**
     * The caller owns the stream, and this method does not close it itself. Parse errors and read
     * errors are wrapped with distinct messages.
     */
    public IXmlDocument createDocument(InputStream pInputStream) throws FXmlException {
        try {
            DocumentBuilder tBuilder = getDocumentBuilder();
            Document tDocument = tBuilder.parse(pInputStream);
            return new FXmlDomDocument(tDocument);
        } catch (SAXException tException) {
            throw new FXmlException("failed to parse xml-data", tException);
        } catch (IOException tException) {
            throw new FXmlException("failed read xml-stream", tException);
        }
    }

    /**
     * Opens and closes its own stream. A parse failure arrives as an FXmlException from the stream
     * variant and passes through, while errors from opening or closing the file are wrapped.
     */
    public IXmlDocument createDocument(File pFile) throws FXmlException {
        try {
            InputStream tInputStream = new FileInputStream(pFile);
            try {
                return createDocument(tInputStream);
            } finally {
                tInputStream.close();
            }
        } catch (IOException tException) {
            throw new FXmlException("failed to load xml-file", tException);
        }
    }

    // *************************************************************************
    // class methods
    // *************************************************************************

    static DocumentBuilder getDocumentBuilder() throws FXmlException {
        // Used by the parse methods and by FXmlDomDocument.setDocumentType. A parser that does not
        // support one of these features throws ParserConfigurationException, which becomes an
        // FXmlException, so parsing never falls back to the defaults.
        try {
            DocumentBuilderFactory tFactory = DocumentBuilderFactory.newInstance();
            /* do not resolve external entities */
            tFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            tFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            tFactory.setXIncludeAware(false);
            // Entity references stay in the tree as EntityReference nodes instead of being
            // replaced by their text.
            tFactory.setExpandEntityReferences(false);
            return tFactory.newDocumentBuilder();
        } catch (ParserConfigurationException tException) {
            throw new FXmlException("failed to get DOM document builder", tException);
        }
    }

}
