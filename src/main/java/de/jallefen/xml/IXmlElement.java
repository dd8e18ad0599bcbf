package de.jallefen.xml;

/**
 * Declares an element in a document tree, with a name, a text value, attributes and child
 * elements; children can be listed whole or by name through an iterator, and added.
 */
public interface IXmlElement {

    // *************************************************************************
    // public methods
    // *************************************************************************

    IXmlDocument getOwner();

    String getName();

    String getValue();

    void setValue(String pValue);

    String[] getAttributeNames();

    boolean hasAttribute(String pAttributeName);

    String getAttribute(String pAttributeName);

    void setAttribute(String pAttributeName, String pAttributeValue) throws FXmlException;

    boolean hasChildElement(String pElementName);

    FXmlIterator getChildElements();

    FXmlIterator getChildElements(String pName);

    /**
     * This overload creates a child by name and returns it; the next one attaches an element that
     * already exists.
     */
    IXmlElement addChild(String pElementName) throws FXmlException;

    void addChild(IXmlElement pElement) throws FXmlException;

}
