/*
 * Tests FConfigurationReader. Registered configurables receive the root's child elements whose
 * names match their own, nested configurables receive their own child elements, and unknown
 * elements are ignored. A duplicate name, a wrong root element or a broken file each end in
 * FConfigurationException. FSection records every element it is handed, so a test can count the
 * calls.
 */
package de.jallefen.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jallefen.xml.IXmlElement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FConfigurationReaderTest {

    /** A configurable that keeps the properties it is handed and has a child configurable. */
    static class FSection extends FAbstractConfiguration {
        final String mName;
        final FConfigurationProperties mProperties = new FConfigurationProperties();
        final List<String> mCalls = new ArrayList<String>();

        FSection(String pName) {
            mName = pName;
        }

        public String getConfigurationName() {
            return mName;
        }

        /**
         * Records the element name, then reads that element's property children into mProperties.
         */
        public void readConfiguration(IXmlElement pRootElement) {
            mCalls.add(pRootElement.getName());
            mProperties.readConfig(pRootElement);
        }
    }

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private File write(String pXml) throws Exception {
        File tFile = mFolder.newFile();
        FileOutputStream tOut = new FileOutputStream(tFile);
        tOut.write(pXml.getBytes("UTF-8"));
        tOut.close();
        return tFile;
    }

    @Test
    public void dispatchesChildElementsByName() throws Exception {
        FConfigurationReader tReader = new FConfigurationReader("app");
        FSection tDatabase = (FSection) tReader.addConfigurable(new FSection("database"));
        FSection tPool = (FSection) tDatabase.addConfigurable(new FSection("pool"));
        // database holds a property and a nested pool element. unknown has no configurable and
        // must not cause an error.
        tReader.readConfiguration(write("<app><database><property name=\"url\" value=\"jdbc:x\"/>"
            + "<pool><property name=\"size\" value=\"4\"/></pool></database><unknown/></app>"));
        assertEquals("jdbc:x", tDatabase.mProperties.getProperties().getProperty("url"));
        assertEquals("4", tPool.mProperties.getProperties().getProperty("size"));
        // pool is handed its element only once, through database.
        assertEquals(1, tPool.mCalls.size());
    }

    @Test
    public void refusesWrongRootDuplicatesAndBadFiles() throws Exception {
        FConfigurationReader tReader = new FConfigurationReader("app");
        tReader.addConfigurable(new FSection("database"));
        try {
            // Names must be unique within one reader. A second database is refused when it is
            // registered, before any file is read.
            tReader.addConfigurable(new FSection("database"));
            fail();
        }
        catch (FConfigurationException tExpected) {
            assertTrue(tExpected.getMessage().contains("[database] is already registered"));
        }
        try {
            tReader.readConfiguration(write("<other/>"));
            fail();
        }
        catch (FConfigurationException tExpected) {
            assertTrue(tExpected.getMessage().contains("root node [app] expected, but [other] found"));
        }
        try {
            // An unclosed root element is a parse error. It is wrapped in an exception whose
            // message starts with "error reading configuration file".
            tReader.readConfiguration(write("<app>"));
            fail();
        }
        catch (FConfigurationException tExpected) {
            assertTrue(tExpected.getMessage().startsWith("error reading configuration file"));
        }
    }
}
