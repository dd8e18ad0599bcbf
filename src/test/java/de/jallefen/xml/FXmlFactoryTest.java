/*
 * Builds an XML document, serializes it and parses the text back to check names, attributes,
 * escaped values and child lookup; also parses from a stream, moves an element between documents
 * and writes a document type. A second check shows that parse errors and an unusable factory class
 * name in the system property both surface as FXmlException.
 */
package de.jallefen.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import org.junit.Test;

public class FXmlFactoryTest {

    @Test
    public void buildsSerializesAndReadsBack() throws Exception {
        IXmlDocument tDocument = FXmlFactory.newInstance().newDocument("root");
        IXmlElement tItem = tDocument.getRoot().addChild("item");
        tItem.setAttribute("id", "1");
        tItem.setValue("a < b");
        tDocument.getRoot().addChild("item").setAttribute("id", "2");
        tDocument.getRoot().addChild("other");
        StringWriter tWriter = new StringWriter();
        tDocument.serialize(tWriter, false);

        IXmlDocument tRead = FXmlFactory.newInstance().createDocument(tWriter.toString());
        IXmlElement tRoot = tRead.getRoot();
        assertEquals("root", tRoot.getName());
        assertTrue(tRoot.hasChildElement("other"));
        assertFalse(tRoot.hasChildElement("none"));
        FXmlIterator tItems = tRoot.getChildElements("item");
        assertEquals(2, tItems.getSize());
        IXmlElement tFirst = tItems.next();
        // The "<" in the value must be escaped when written and restored when read.
        assertEquals("a < b", tFirst.getValue());
        assertEquals("1", tFirst.getAttribute("id"));
        assertEquals("2", tItems.next().getAttribute("id"));
        assertFalse(tItems.hasNext());
        // Without a name all three children count.
        assertEquals(3, tRoot.getChildElements().getSize());

        IXmlDocument tStream = FXmlFactory.newInstance().createDocument(new ByteArrayInputStream("<a x=\"y\"/>".getBytes("UTF-8")));
        assertEquals("y", tStream.getRoot().getAttribute("x"));

        // an element of another document is taken over; a document type with a system id alone is written
        tRoot.addChild(tStream.getRoot());
        // The moved element keeps its attribute in the new document.
        assertEquals("y", tRoot.getChildElements("a").next().getAttribute("x"));
        IXmlDocument tTyped = FXmlFactory.newInstance().newDocument("r");
        tTyped.setDocumentType(null, "r.dtd");
        StringWriter tTypedWriter = new StringWriter();
        tTyped.serialize(tTypedWriter, false);
        assertTrue(tTypedWriter.toString(), tTypedWriter.toString().contains("SYSTEM \"r.dtd\""));
    }

    @Test
    public void errorsComeAsXmlExceptions() {
        try {
            FXmlFactory.newInstance().createDocument("<broken>");
            fail();
        }
        catch (FXmlException tExpected) {
        }
        // The system property names the factory class; an unknown one must give an exception
        // naming it, and the finally block clears the property so later calls use the default
        // factory.
        System.setProperty(FXmlFactory.XMLFACTORY_SYSTEMPROP, "no.such.Factory");
        try {
            FXmlFactory.newInstance();
            fail();
        }
        catch (FXmlException tExpected) {
            assertTrue(tExpected.getMessage().contains("no.such.Factory"));
        }
        finally {
            System.clearProperty(FXmlFactory.XMLFACTORY_SYSTEMPROP);
        }
    }
}
