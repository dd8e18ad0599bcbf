/*
 * Declares an XML document that has one root element, an encoding, an optional document type, and
 * output to a stream, writer or file, formatted or not.
 */
package de.jallefen.xml;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;

public interface IXmlDocument {

    // *************************************************************************
    // public methods
    // *************************************************************************

    IXmlElement getRoot();

    String getEncoding();

    void setEncoding(String pEncoding);

    void setDocumentType(String pPublicID, String pSystemID) throws FXmlException;

    void serialize(OutputStream pOutputStream, boolean pFormatted) throws FXmlException;

    void serialize(Writer pWriter, boolean pFormatted) throws FXmlException;

    void serialize(File pFile, boolean pFormatted) throws FXmlException;

}
