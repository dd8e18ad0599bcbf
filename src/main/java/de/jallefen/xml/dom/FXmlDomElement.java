/*
 * Adapts one W3C DOM Element to IXmlElement, reading and changing its text, attributes and child
 * elements directly in the DOM tree. Each wrapper holds the DOM element plus the IXmlDocument that
 * owns it. Child wrappers created by getChildElements and addChild(String) receive that same
 * owner, so navigation stays tied to one document wrapper. Wrappers are made fresh on each lookup
 * and keep no state of their own beyond these two references, so edits made through one wrapper
 * are visible through any other wrapper of the same node.
 */
package de.jallefen.xml.dom;

import de.jallefen.xml.FXmlException;
import de.jallefen.xml.FXmlIterator;
import de.jallefen.xml.IXmlDocument;
import de.jallefen.xml.IXmlElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class FXmlDomElement implements IXmlElement {

    // *************************************************************************
    // attributes
    // *************************************************************************

    private Element mElement = null;

    /**
     * Owner passed on to every child wrapper built from this one.
     */
    private IXmlDocument mDocument = null;

    // *************************************************************************
    // constructors
    // *************************************************************************

    FXmlDomElement(Element pElement, IXmlDocument pDocument) {
        mElement = pElement;
        mDocument = pDocument;
    }

    // ********************************************************************************************
    // private methods
    // ********************************************************************************************

    private Element getElement() {
        // Private, but addChild(IXmlElement) calls it on another instance of this class to reach
        // the DOM node it appends.
        return mElement;
    }

    // ********************************************************************************************
    // public methods
    // ********************************************************************************************

    @Override
    public IXmlDocument getOwner() {
        return mDocument;
    }

    @Override
    public String getName() {
        return mElement.getNodeName();
    }

    /**
     * Concatenates only the direct TEXT_NODE children, in order; text inside nested elements and
     * CDATA sections is skipped. Example: for <a>foo<b>x</b>bar</a> the result is foobar. No text,
     * or only empty text nodes, gives null rather than an empty string.
     */
    @Override
    public String getValue() {
        StringBuilder tBuilder = new StringBuilder(64);
        NodeList tNodeList = mElement.getChildNodes();

        int tSize = tNodeList.getLength();
        for (int i = 0; i < tSize; i++) {
            Node tNode = tNodeList.item(i);

            if (tNode.getNodeType() == Node.TEXT_NODE) {
                tBuilder.append(tNode.getNodeValue());
            }
        }

        if (tBuilder.length() == 0) {
            return null;
        } else {
            return tBuilder.toString();
        }
    }

    /**
     * Removes only the direct text children and then appends one new text node at the end, so
     * child elements stay in place and the text ends up after them. Example: <a>x<b/></a> with
     * value y becomes <a><b/>y</a>. A null value only clears the text, and a later getValue
     * returns null.
     */
    @Override
    public void setValue(String pValue) {

        /* remove existing values; backwards, since the node list is live */
        NodeList tNodeList = mElement.getChildNodes();
        int tSize = tNodeList.getLength();
        for (int i = tSize - 1; i >= 0; i--) {
            Node tNode = tNodeList.item(i);
            if (tNode.getNodeType() == Node.TEXT_NODE) {
                mElement.removeChild(tNode);
            }
        }

        /* do not add text-node if value is null */
        if (pValue != null) {
            Document tOwnerDocument = mElement.getOwnerDocument();
            Text tTextNode = tOwnerDocument.createTextNode(pValue);
            mElement.appendChild(tTextNode);
        }
    }

    /**
     * Names come in NamedNodeMap order, which the DOM does not tie to the order in the source. An
     * element without attributes gives an empty array.
     */
    @Override
    public String[] getAttributeNames() {
        NamedNodeMap tNamedNodeMap = mElement.getAttributes();
        String[] tNames = new String[tNamedNodeMap.getLength()];

        int tSize = tNamedNodeMap.getLength();
        for (int i = 0; i < tSize; i++) {
            Node tNode = tNamedNodeMap.item(i);

            if (tNode.getNodeType() == Node.ATTRIBUTE_NODE) {
                Attr tAttr = (Attr)tNode;
                tNames[i] = tAttr.getNodeName();
            }
        }

        return tNames;
    }

    @Override
    public boolean hasAttribute(String pAttributeName) {
        return mElement.hasAttribute(pAttributeName);
    }

    /**
     * Delegates to the DOM, which returns an empty string, not null, for a missing attribute; use
     * hasAttribute to tell the two cases apart.
     */
    @Override
    public String getAttribute(String pName) {
        return mElement.getAttribute(pName);
    }

    /**
     * Only a null name is rejected here; other invalid names are left to the DOM, which reports
     * them as an unchecked DOMException.
     */
    @Override
    public void setAttribute(String pAttributeName, String pAttributeValue) throws FXmlException {
        if (pAttributeName == null) {
            throw new FXmlException("<null> is not allowed as attribute name");
        }
        mElement.setAttribute(pAttributeName, pAttributeValue);
    }

    /**
     * Same as getChildElements(String) with null, so every direct child element is returned in
     * document order.
     */
    @Override
    public FXmlIterator getChildElements() {
        return getChildElements(null);
    }

    /**
     * Compares names case-insensitively, unlike getChildElements(String), which compares them
     * exactly. Example: with a child named Item, hasChildElement("item") is true but
     * getChildElements("item") is empty. A null or empty name returns false without looking at the
     * children.
     */
    @Override
    public boolean hasChildElement(String pElementName) {
        if (pElementName == null || pElementName.length() == 0) {
            return false;
        } else {
            NodeList tNodeList = mElement.getChildNodes();
            int tSize = tNodeList.getLength();
            for (int i = 0; i < tSize; i++) {
                Node tNode = tNodeList.item(i);
                if (tNode.getNodeType() == Node.ELEMENT_NODE) {
                    if (tNode.getNodeName().equalsIgnoreCase(pElementName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects the matching direct child elements into an array before building the iterator.
     * Children added or removed later therefore do not change what it returns, though the wrapped
     * nodes stay live. A null name matches every element.
     */
    @Override
    public FXmlIterator getChildElements(String pName) {
        List<FXmlDomElement> tElemList = new ArrayList<FXmlDomElement>();
        NodeList tNodeList = mElement.getChildNodes();

        int tSize = tNodeList.getLength();
        for (int i = 0; i < tSize; i++) {
            Node tNode = tNodeList.item(i);
            if (tNode.getNodeType() == Node.ELEMENT_NODE) {
                if ((pName == null) || (tNode.getNodeName().equals(pName))) {
                    tElemList.add(new FXmlDomElement((Element)tNode, mDocument));
                }
            }
        }

        return new FXmlIterator(tElemList.toArray(new FXmlDomElement[0]));
    }

    /**
     * The new element is created by this element's owner DOM document and appended as the last
     * child; the returned wrapper shares this wrapper's owner.
     */
    @Override
    public IXmlElement addChild(String pElementName) throws FXmlException {
        if (pElementName == null) {
            throw new FXmlException("<null> is not allowed as element name");
        }
        Document tOwnerDocument = mElement.getOwnerDocument();
        Element tChildElement = tOwnerDocument.createElement(pElementName);
        mElement.appendChild(tChildElement);
        return new FXmlDomElement(tChildElement, getOwner());
    }

    /**
     * Accepts only FXmlDomElement, because the DOM node behind it is needed. A node from another
     * DOM document is adopted first, which also detaches it from its old parent. appendChild then
     * moves the node to the end of this element's children, removing it from any current place in
     * the same tree.
     */
    @Override
    public void addChild(IXmlElement pElement) throws FXmlException {
        if (pElement == null) {
            throw new FXmlException("<null> is not allowed as element");
        }
        if (!(pElement instanceof FXmlDomElement)) {
            throw new FXmlException("incompatible element");
        }

        Element tChild = ((FXmlDomElement)pElement).getElement();
        if (tChild.getOwnerDocument() != mElement.getOwnerDocument()) {
            mElement.getOwnerDocument().adoptNode(tChild);
        }
        mElement.appendChild(tChild);
    }

}
