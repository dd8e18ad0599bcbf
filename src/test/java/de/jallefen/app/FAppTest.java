/*
 * Tests FApp start-up against a temporary working folder and a temporary home folder. It covers
 * argument parsing, folder creation, log output, and the profile, backup and restore cycle of the
 * shared FApp.AppDb. setUp points user.dir and user.home at fresh folders, clears the stored
 * command line parameters and hooks an FCollector onto two log4j loggers. tearDown puts back the
 * streams, the properties and the appenders, because init routes standard output into the log, as
 * the last check of the first test shows.
 */
package de.jallefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.jallefen.logging.FLoggerTest.FCollector;

import java.io.File;
import java.io.PrintStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FAppTest {

    /**
     * Overrides quit only to count its calls, so a test can check how often init asked to quit.
     */
    public static class FTestApp extends FApp {
        int mQuits = 0;

        @Override
        public void quit() {
            mQuits++;
        }
    }

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final PrintStream mOut = System.out;
    private final PrintStream mErr = System.err;
    private final String mUserDir = System.getProperty("user.dir");
    private final String mUserHome = System.getProperty("user.home");
    private final FCollector mCollector = new FCollector();
    private File mRoot;

    @Before
    public void setUp() throws Exception {
        mRoot = mFolder.newFolder("root");
        System.setProperty("user.dir", mRoot.getPath());
        System.setProperty("user.home", mFolder.newFolder("home").getPath());
        // The parameters node lives in the static FApp.AppDb, so values from an earlier test would
        // stay there without this clear.
        FApp.AppDb.getRuntime().node(FApp.APP_PARAMETERS).clearProperties();
        Logger tLogger = Logger.getLogger(FTestApp.class);
        tLogger.setLevel(Level.DEBUG);
        tLogger.addAppender(mCollector);
        Logger.getLogger(FAppDb.class).addAppender(mCollector);
    }

    @After
    public void tearDown() {
        System.setOut(mOut);
        System.setErr(mErr);
        System.setProperty("user.dir", mUserDir);
        System.setProperty("user.home", mUserHome);
        Logger.getLogger(FTestApp.class).removeAppender(mCollector);
        Logger.getLogger(FAppDb.class).removeAppender(mCollector);
    }

    /**
     * Matches when any collected event's rendered message contains the text. The message does not
     * have to equal it.
     */
    private boolean logged(String pText) {
        for (org.apache.log4j.spi.LoggingEvent tEvent: mCollector.mEvents) {
            if (tEvent.getRenderedMessage().contains(pText)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void frameReadsParametersAndPreparesFolders() {
        FTestApp tApp = new FTestApp();
        // -x takes the two words after it as one value, "foo bar". -d turns on debug. -conf names
        // a file that does not exist, so loading it fails and is logged. -h prints the help and
        // leads to exactly one quit.
        tApp.init(new String[] {"-x", "foo", "bar", "-d", "-conf", new File(mRoot, "missing.xml").getPath(), "-h"});
        assertEquals(1, tApp.mQuits);
        assertTrue(tApp.isDebug());
        assertEquals("foo bar", FApp.AppDb.getRuntime().node(FApp.APP_PARAMETERS).property("-x"));
        for (String tDir: new String[] {"tmp", "bin", "prof", "lib", "data", "etc", "log", "plugins"}) {
            assertTrue(tDir, new File(mRoot, tDir).isDirectory());
        }
        assertTrue(new File(System.getProperty("user.home"), ".jallefen-app").isDirectory());
        assertTrue(logged("this shows the available command line parameters."));
        assertTrue(logged("<PROPERTY NAME=\"-x\">foo bar</PROPERTY>"));
        assertTrue(logged("missing.xml failed."));

        // After init, a line printed to System.out arrives as a logged event.
        System.out.println("printed line");
        assertTrue(logged("printed line"));
    }

    @Test
    public void confLoadsProfileAndBackupRoundTrips() {
        FAppProfile tProfile = new FAppProfile();
        tProfile.node("colors").putProperty("fore", "red & <blue>");
        String tFile = new File(mRoot, "alt.xml").getPath();
        assertTrue(tProfile.save(tFile));

        FTestApp tApp = new FTestApp();
        tApp.init(new String[] {"-conf", tFile});
        FAppDb tDb = FApp.AppDb;
        assertEquals("red & <blue>", tDb.getProfile().node("colors").property("fore"));
        assertEquals(0, tApp.mQuits);

        // the automatic backup and the restore
        tDb.getSettings().putProperty("volume", "7");
        // The backup covers both the profile and the settings, as the combined category mask
        // shows. restore then brings back volume 7 and the removed fore property.
        tApp.autoBackup();
        assertTrue(tDb.hasBackup(FAppDb.CATEGORY_PROFILE | FAppDb.CATEGORY_SETTINGS));
        tDb.getSettings().putProperty("volume", "9");
        tDb.getProfile().node("colors").removeProperty("fore");
        assertTrue(tDb.restore());
        assertEquals("7", tDb.getSettings().property("volume"));
        assertEquals("red & <blue>", tDb.getProfile().node("colors").property("fore"));
        // Once the backup is removed, no category has one left, so restore returns false.
        assertTrue(tDb.removeBackup());
        assertFalse(tDb.hasBackup(FAppDb.CATEGORY_SETTINGS));
        assertFalse(tDb.restore());

        // save and load of the profile and the settings
        tDb.getProfile().setPath(FApp.PATH_USER_APP);
        tDb.getProfile().setFile("profile.xml");
        assertTrue(tDb.save());
        tDb.getSettings().putProperty("volume", "1");
        assertTrue(tDb.load(tApp.getPath(FApp.PATH_USER_APP)));
        assertEquals("7", tDb.getSettings().property("volume"));
    }
}
