/*
 * Tests FVersion, which reads version.properties from the working directory, and FMavenVersion,
 * which reads Maven pom properties for a group and an artifact.
 */
package de.jallefen.app.version;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FVersionTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void readsVersionPropertiesOrDefaults() throws Exception {
        String tUserDir = System.getProperty("user.dir");
        System.setProperty("user.dir", mFolder.getRoot().getPath());
        try {
            // The folder is still empty, so with no version.properties the version falls back to
            // 1.0.0.0.
            assertEquals("1.0.0.0", new FVersion().getVersion());
            FileOutputStream tOut = new FileOutputStream(new File(mFolder.getRoot(), "version.properties"));
            // Major, minor, micro and build are joined with dots in that order, so 2, 3, 4 and 5
            // give 2.3.4.5. The file is written in ISO-8859-1, the encoding of properties files.
            tOut.write(("application.version.major=2\napplication.version.minor=3\napplication.version.micro=4\n"
                + "application.version.build=5\napplication.version.name_display=Back end\n").getBytes("ISO-8859-1"));
            tOut.close();
            FVersion tVersion = new FVersion();
            assertEquals("2.3.4.5", tVersion.getVersion());
            assertEquals("Back end", tVersion.getDisplayName());
        }
        finally {
            System.setProperty("user.dir", tUserDir);
        }
    }

    @Test
    public void readsMavenPomProperties() {
        FMavenVersion tVersion = new FMavenVersion("de.jallefen.test", "sample");
        assertEquals("4.5.6", tVersion.getVersion());
        assertEquals("sample", tVersion.getArtifact());
        // For an artifact with no pom properties, the version is an empty string and no exception
        // is thrown.
        assertEquals("", new FMavenVersion("nothing").getVersion());
    }
}
