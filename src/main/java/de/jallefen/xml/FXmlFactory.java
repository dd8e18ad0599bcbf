/*
 * Picks and creates the XML implementation at run time. newInstance reads a system property naming
 * a concrete subclass, falls back to a built-in class name, and loads it by reflection. The
 * returned factory then builds documents, either empty with a named root or from a stream, a file
 * or a string.
 */
package de.jallefen.xml;

import java.io.File;
import java.io.InputStream;

public abstract class FXmlFactory {

    // *************************************************************************
    // attributes
    // *************************************************************************

    public static final String XMLFACTORY_SYSTEMPROP = "de.jallefen.xml.factory";

    protected static final String DEFAULT_XMLFACTORY = "de.jallefen.xml.dom.FXmlDomFactory";

    // *************************************************************************
    // public methods
    // *************************************************************************

    public static final FXmlFactory newInstance() throws FXmlException {
        
        // Read on every call, so changing the property affects later calls.
        String tFactoryClass = System.getProperty(XMLFACTORY_SYSTEMPROP);
        if (tFactoryClass == null) {
            tFactoryClass = DEFAULT_XMLFACTORY;
        }

        try {
            // The named class must be loadable and have an accessible no-argument constructor; the
            // cast fails unless it extends this class.
            Class<?> tFactory = Class.forName(tFactoryClass);
            return (FXmlFactory)tFactory.newInstance();
        } catch (Exception tException) {
            throw new FXmlException("failed to create instance of factory " + tFactoryClass, tException);
        }
    }

    public abstract IXmlDocument newDocument(String pRoot) throws FXmlException;

    public abstract IXmlDocument createDocument(InputStream pInputStream) throws FXmlException;

    public abstract IXmlDocument createDocument(File pFile) throws FXmlException;

    public abstract IXmlDocument createDocument(String pXML) throws FXmlException;

}
