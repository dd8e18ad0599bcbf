/*
 * Tests FApplicationServer mostly by running its main in a separate JVM and reading back all it
 * prints. writeConfig builds a configuration from etc/server.xml with one FModule bean per name.
 * runServer starts the process in the temporary folder and waits for it. The tests check the order
 * of the start and stop lines, the lock file, and the error messages for a failing module, a held
 * lock and a missing dongle. The last test uses the singleton in this JVM to check the rules for
 * module keys.
 */
package de.jallefen.app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jallefen.FException;
import de.jallefen.app.lock.FApplicationLock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the application server as its own program, in a folder of its own.
 */
public class FApplicationServerTest {

    /** A module that tells on standard output when it starts and stops. */
    public static class FModule implements IApplicationModule {
        private final String mName;

        public FModule(String pName) {
            mName = pName;
        }

        /**
         * A name starting with bad throws after printing its start line, so a test can make one
         * module fail while the others start.
         */
        public void start() throws Exception {
            System.out.println("module start " + mName);
            if (mName.startsWith("bad")) {
                throw new IllegalStateException("cannot start " + mName);
            }
        }

        public void stop() {
            System.out.println("module stop " + mName);
        }
    }

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private File writeConfig(String... pModules) throws Exception {
        // Reads the template relative to the test's working directory. Its empty <map/> is
        // replaced by one entry per module name, keyed by that name and kept in the given order.
        String tXml = new String(java.nio.file.Files.readAllBytes(new File("etc/server.xml").toPath()), "UTF-8");
        StringBuilder tEntries = new StringBuilder("<map>");
        for (String tModule: pModules) {
            tEntries.append("<entry key=\"").append(tModule).append("\"><bean class=\"").append(FModule.class.getName())
                .append("\"><constructor-arg value=\"").append(tModule).append("\"/></bean></entry>");
        }
        tXml = tXml.replace("<map/>", tEntries.append("</map>").toString());
        File tFile = new File(mFolder.getRoot(), "server.xml");
        FileOutputStream tOut = new FileOutputStream(tFile);
        tOut.write(tXml.getBytes("UTF-8"));
        tOut.close();
        return tFile;
    }

    /** Runs the server's main in its own JVM in the temporary folder and returns what it printed. */
    static String runServer(File pDir, String pConfig) throws Exception {
        // Uses the running JVM's java binary and class path, so the child loads the same classes,
        // including FModule. The configuration name is the only argument.
        ProcessBuilder tBuilder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), FApplicationServer.class.getName(), pConfig);
        // Standard error is merged into standard output, so one stream holds every message and
        // only one pipe needs reading.
        tBuilder.directory(pDir).redirectErrorStream(true);
        Process tProcess = tBuilder.start();
        InputStream tIn = tProcess.getInputStream();
        ByteArrayOutputStream tOut = new ByteArrayOutputStream();
        byte[] tBuffer = new byte[4096];
        // Copies the child's output until its stream ends, which happens when the child closes it.
        for (int tRead; (tRead = tIn.read(tBuffer)) > 0;) {
            tOut.write(tBuffer, 0, tRead);
        }
        // The child must end within 60 seconds. waitFor returns false on timeout, and the assert
        // then fails.
        assertTrue(tProcess.waitFor(60, TimeUnit.SECONDS));
        return tOut.toString("UTF-8");
    }

    @Test
    public void startsModulesInOrderAndStopsThemOnExit() throws Exception {
        // Passes only the file name, which the child finds in its working directory, the temporary
        // folder.
        String tOut = runServer(mFolder.getRoot(), writeConfig("one", "two").getName());
        assertTrue(tOut, tOut.contains("Application server is up and running."));
        assertTrue(tOut, tOut.indexOf("module start one") < tOut.indexOf("module start two"));
        assertTrue(tOut, tOut.contains("Application locked"));
        // If "module stop two" is missing, indexOf gives -1 and the comparison fails. The stop
        // must also come after the shutdown message.
        assertTrue(tOut, tOut.indexOf("module stop two") > tOut.indexOf("Performing shutdown ..."));
        assertTrue(tOut, tOut.contains("Application lock released"));
        assertTrue(new File(mFolder.getRoot(), "etc").isDirectory());
        // No .lock file is left in the folder after the server has run and released its lock.
        assertFalse(new File(mFolder.getRoot(), ".lock").exists());
    }

    @Test
    public void failingModuleShutsTheServerDown() throws Exception {
        // bad sits between one and two. Start-up stops at the failure, two never starts, and one,
        // already started, is stopped again.
        String tOut = runServer(mFolder.getRoot(), writeConfig("one", "bad", "two").getName());
        assertTrue(tOut, tOut.contains("Couldn't start module [bad] due to exception: cannot start bad"));
        assertFalse(tOut, tOut.contains("module start two"));
        assertFalse(tOut, tOut.contains("up and running"));
        assertTrue(tOut, tOut.contains("module stop one"));
    }

    @Test
    public void secondServerInTheSameFolderRefusesToStart() throws Exception {
        // The lock is built while user.dir points at the temporary folder, the child's working
        // directory, so this lock and the child's lock are the same one. The property is restored
        // right after construction.
        String tUserDir = System.getProperty("user.dir");
        System.setProperty("user.dir", mFolder.getRoot().getPath());
        FApplicationLock tLock = new FApplicationLock();
        System.setProperty("user.dir", tUserDir);
        assertTrue(tLock.lockApplication());
        try {
            String tOut = runServer(mFolder.getRoot(), writeConfig("one").getName());
            assertTrue(tOut, tOut.contains("Application is already running"));
            assertFalse(tOut, tOut.contains("module start one"));
        }
        finally {
            // Released in finally, so a failed assert does not leave the folder locked.
            tLock.releaseApplication();
        }
    }

    @Test
    public void licensedServerRefusesWithoutDongle() throws Exception {
        // Passes a file: URL instead of a bare name. This configuration needs a HASP dongle, and
        // without one the server must exit before its starting message.
        String tOut = runServer(mFolder.getRoot(), "file:" + new File("etc/server-hasp.xml").getAbsolutePath());
        assertTrue(tOut, tOut.contains("HASP SRM protection key no longer available."));
        assertTrue(tOut, tOut.contains("NO VALID HASP DONGLE FOUND - EXITING."));
        assertFalse(tOut, tOut.contains("Application server starting"));
    }

    @Test
    public void duplicateModuleKeysAreRefused() throws Exception {
        FApplicationServer tServer = FApplicationServer.getInstance();
        assertTrue(tServer.getPath(FApplicationServer.ROOT_DIR).endsWith("/"));
        // The singleton keeps its modules across calls. A second setModules with the same key is
        // refused, and so is addModule. After removeModule the key can be used again.
        tServer.setModules(Collections.<String, IApplicationModule>singletonMap("dup", new FModule("dup")));
        try {
            tServer.setModules(Collections.<String, IApplicationModule>singletonMap("dup", new FModule("dup")));
            fail();
        }
        catch (FException tExpected) {
            assertEquals("There already exists a module under the given key [dup].", tExpected.getMessage());
        }
        try {
            tServer.addModule("dup", new FModule("dup"));
            fail();
        }
        catch (FException tExpected) {
        }
        tServer.removeModule("dup");
        tServer.addModule("dup", new FModule("dup"));
    }
}
