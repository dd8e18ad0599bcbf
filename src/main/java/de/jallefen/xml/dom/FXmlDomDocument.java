/*
 * Wraps a W3C DOM Document as an IXmlDocument and writes it back out as XML text through a JAXP
 * identity Transformer. Instances come from FXmlDomFactory through the package-private
 * constructor. Elements are reached through getRoot, which wraps the document element in an
 * FXmlDomElement that points back to this object as its owner. The encoding held here is applied
 * only as an output property when serializing, and a DocumentType added by setDocumentType is
 * carried into the output as DOCTYPE properties. All three serialize overloads end in the same
 * transform, and the File variant opens and closes its own stream.
 */
package de.jallefen.xml.dom;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.xml.FXmlException;
import de.jallefen.xml.IXmlDocument;
import de.jallefen.xml.IXmlElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public class FXmlDomDocument implements IXmlDocument {

    // *************************************************************************
    // attributes
    // *************************************************************************

    private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

    /**
     * Encoding that every new wrapper starts with, whatever encoding the parsed input declared;
     * unless setEncoding changes it, this name goes into the output's XML declaration.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";

    // *************************************************************************
    // attributes
    // *************************************************************************

    private Document mDocument = null;

    /**
     * Read only by serialize, where it becomes the Transformer's ENCODING property; it is never
     * compared with the document's declared encoding.
     */
    private String mEncoding = DEFAULT_ENCODING;

    // *************************************************************************
    // constructors
    // *************************************************************************

    FXmlDomDocument(Document pDocument) {
        // The encoding is reset to UTF-8 here as well, so a parsed document's own encoding is not
        // carried over.
        mDocument = pDocument;
        mEncoding = DEFAULT_ENCODING;
    }

    // *************************************************************************
    // public methods
    // *************************************************************************

    @Override
    public IXmlElement getRoot() {
        // A new wrapper is built on each call, so two calls give distinct objects over the same
        // node; the wrapper's owner is this document, which elements return from getOwner.
        Element tRoot = mDocument.getDocumentElement();
        return new FXmlDomElement(tRoot, this);
    }

    /**
     * Returns the live DOM tree, not a copy, so changes made through it show up in every wrapper
     * and in later serialization.
     */
    public Document getDOMDocument() {
        return mDocument;
    }

    @Override
    public String getEncoding() {
        return mEncoding;
    }

    /**
     * Takes effect on the next serialize call only; output that has already been written does not
     * change.
     */
    @Override
    public void setEncoding(String pEncoding) {
        mEncoding = pEncoding;
    }

    /**
     * Builds the DocumentType from a freshly made builder's DOMImplementation, using the root
     * element's name as the doctype name. It inserts the DocumentType before the document element
     * so that it precedes the root, as XML requires. Example: a root named html with the two ids
     * yields a DOCTYPE for html that carries them, and serialize then copies them into its output
     * properties. A root must already exist, because getRoot and getDocumentElement are read here.
     */
    @Override
    public void setDocumentType(String pPublicID, String pSystemID) throws FXmlException {
        DocumentBuilder tDocumentBuilder = FXmlDomFactory.getDocumentBuilder();
        DOMImplementation tDomImplementation = tDocumentBuilder.getDOMImplementation();

        IXmlElement tRootElement = getRoot();
        DocumentType tDocumentType = tDomImplementation.createDocumentType(tRootElement.getName(), pPublicID, pSystemID);
        mDocument.insertBefore(tDocumentType, mDocument.getDocumentElement());
    }

    /**
     * Writes the whole tree to the stream in the current encoding and leaves the stream open for
     * the caller. Indentation is requested only when pFormatted is true, and its exact layout is
     * up to the Transformer.
     */
    @Override
    public void serialize(OutputStream pOutputStream, boolean pFormatted) throws FXmlException {

        TransformerFactory tTransformerFactory = TransformerFactory.newInstance();
        try {
            Transformer tTransformer = tTransformerFactory.newTransformer();
            tTransformer.setOutputProperty(OutputKeys.ENCODING, getEncoding());
            tTransformer.setOutputProperty(OutputKeys.INDENT, (pFormatted ? "yes" : "no"));

            /* handle document-type, if existing */
            DocumentType tDocumentType = mDocument.getDoctype();
            // The identity Transformer does not copy the DocumentType node itself, so its ids are
            // handed over as DOCTYPE output properties; each id is set only when it is present.
            if (tDocumentType != null) {
                if (tDocumentType.getPublicId() != null)
                    tTransformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, tDocumentType.getPublicId());
                if (tDocumentType.getSystemId() != null)
                    tTransformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, tDocumentType.getSystemId());
            }

            // The DOMSource wraps the document as it is, so the output reflects the tree at the
            // moment transform runs.
            Source tSource = new DOMSource(mDocument);
            Result tResult = new StreamResult(pOutputStream);
            tTransformer.transform(tSource, tResult);
        } catch (TransformerConfigurationException tException) {
            // TransformerConfigurationException extends TransformerException; both end up wrapped
            // with the same message and with the original exception as the cause.
            throw new FXmlException("failed to serialize this document", tException);
        } catch (TransformerException tException) {
            throw new FXmlException("failed to serialize this document", tException);
        }
    }

    /**
     * Follows the same steps as the stream variant, but characters go to the Writer. The encoding
     * therefore only appears in the XML declaration, and the Writer decides the actual bytes. The
     * Writer is not closed here.
     */
    @Override
    public void serialize(Writer pWriter, boolean pFormatted) throws FXmlException {

        TransformerFactory tTransformerFactory = TransformerFactory.newInstance();
        try {
            Transformer tTransformer = tTransformerFactory.newTransformer();
            tTransformer.setOutputProperty(OutputKeys.ENCODING, getEncoding());
            tTransformer.setOutputProperty(OutputKeys.INDENT, (pFormatted ? "yes" : "no"));

            /* handle document-type, if existing */
            DocumentType tDocumentType = mDocument.getDoctype();
            if (tDocumentType != null) {
                if (tDocumentType.getPublicId() != null)
                    tTransformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, tDocumentType.getPublicId());
                if (tDocumentType.getSystemId() != null)
                    tTransformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, tDocumentType.getSystemId());
            }

            Source tSource = new DOMSource(mDocument);
            Result tResult = new StreamResult(pWriter);
            tTransformer.transform(tSource, tResult);
        } catch (TransformerConfigurationException tException) {
            throw new FXmlException("failed to serialize this document", tException);
        } catch (TransformerException tException) {
            throw new FXmlException("failed to serialize this document", tException);
        }
    }

    /**
     * Opens the file, delegates to the stream variant, and closes the stream in finally even when
     * serialization fails. An IOException from opening or closing is wrapped, while an
     * FXmlException from serialize passes through unchanged.
     */
    @Override
    public void serialize(File pFile, boolean pFormatted) throws FXmlException {

        try {
            OutputStream tOutputStream = new FileOutputStream(pFile);
            try {
                serialize(tOutputStream, pFormatted);
            } finally {
                tOutputStream.close();
            }
        } catch (IOException tException) {
            throw new FXmlException("failed to serialize this document", tException);
        }
    }

    /**
     * Always formats with indentation. On failure the error is logged, and whatever reached the
     * StringWriter so far is returned instead of an exception, possibly an empty string.
     */
    @Override
    public String toString() {
        StringWriter tStringWriter = new StringWriter();
        try {
            serialize(tStringWriter, true);
        } catch (FXmlException tException) {
            mLogger.error("error converting xml to string", tException);
        }
        return tStringWriter.toString();
    }

}
