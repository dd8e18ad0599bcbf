/*
 * Checks FFileUtils in a JUnit temporary folder: line reading with and without joining of
 * backslash-continued lines, path helpers, recursive deletion, and copying, moving, zipping and
 * unzipping. Each check writes its own files with writeFile and then reads them back or inspects
 * the file system, so the checks share no state.
 */
package de.jallefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FFileUtilsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void readsJoinedLines() {
        File tFile = new File(mFolder.getRoot(), "lines.txt");
        // The text ends in a continued line and has no trailing empty line.
        assertTrue(FFileUtils.writeFile(tFile, "a=1 \\\n  2\nb=3\nc=4 \\\n5 \\\n"));
        // A trailing backslash is dropped and the next line appended as is: "a=1 " plus "  2"
        // gives three spaces, and "c=4 \" followed by "5 \" still yields "c=4 5 " although nothing
        // follows.
        assertEquals(Arrays.asList("a=1   2", "b=3", "c=4 5 "), FFileUtils.readFile(tFile, true));
        // Without joining, each of the five physical lines stays separate.
        assertEquals(5, FFileUtils.readFile(tFile).size());
        assertEquals("txt", FFileUtils.parseFileExtention(tFile.getPath()));
        assertEquals("lines.txt", FFileUtils.parseFileName(tFile.getPath()));
    }

    @Test
    public void relativePaths() throws Exception {
        File tBase = mFolder.newFolder("aa");
        File tDeep = new File(tBase, "bb/cc");
        assertTrue(tDeep.mkdirs());
        File tTop = new File(tBase, "top.dat");
        File tNext = new File(tBase, "next.dat");
        File tLow = new File(tDeep, "low.dat");
        for (File tFile: new File[] {tTop, tNext, tLow}) {
            FFileUtils.writeFile(tFile, "x");
        }
        // Relative paths are taken from the folder of a file: from top.dat the sibling is just
        // next.dat, and from low.dat in bb/cc the way to top.dat climbs two levels.
        assertEquals("top.dat", FFileUtils.getRelativePath(tBase.getPath(), tTop.getPath()));
        assertEquals("next.dat", FFileUtils.getRelativePath(tTop.getPath(), tNext.getPath()));
        assertEquals("../../top.dat", FFileUtils.getRelativePath(tLow.getPath(), tTop.getPath()));
        assertEquals("bb/cc", FFileUtils.getRelativePath(tBase.getPath(), tDeep.getPath()));
        // From a folder to its ancestor the result is only the climb, with a trailing slash and no
        // name.
        assertEquals("../../", FFileUtils.getRelativePath(tDeep.getPath(), tBase.getPath()));
    }

    @Test
    public void deletesNestedFolders() {
        File tRoot = new File(mFolder.getRoot(), "tree");
        File tDeep = new File(tRoot, "a/b/c");
        assertTrue(tDeep.mkdirs());
        FFileUtils.writeFile(new File(tDeep, "f.txt"), "x");
        FFileUtils.writeFile(new File(tRoot, "a/g.txt"), "y");
        FFileUtils.deleteDirectory(tRoot.getPath());
        assertFalse(tRoot.exists());
        // listFiles on a path that no longer exists returns null.
        assertNull(FFileUtils.listFiles(tRoot.getPath()));
        // Deleting the already removed tree again must not throw.
        FFileUtils.deleteDirectory(tRoot.getPath());
    }

    @Test
    public void copiesMovesZipsAndUnzips() throws Exception {
        File tSource = mFolder.newFolder("src");
        new File(tSource, "sub").mkdir();
        FFileUtils.writeFile(new File(tSource, "one.txt"), "first");
        FFileUtils.writeFile(new File(tSource, "sub/two.txt"), "second");
        String tCopy = new File(mFolder.getRoot(), "copy.txt").getPath();
        assertTrue(FFileUtils.copyFile(new File(tSource, "one.txt").getPath(), tCopy));
        String tMoved = new File(mFolder.getRoot(), "moved.txt").getPath();
        assertTrue(FFileUtils.moveFile(tCopy, tMoved));
        assertFalse(FFileUtils.fileExist(tCopy));
        assertEquals("first", FFileUtils.readFile(new File(tMoved)).get(0));

        String tZip = new File(mFolder.getRoot(), "all.zip").getPath();
        // Entries are stored relative to the source folder, so unzipping recreates one.txt and
        // sub/two.txt directly under the target.
        FFileUtils.zipInTo(tSource.getPath(), tZip);
        File tTarget = mFolder.newFolder("target");
        FFileUtils.unzipInTo(tZip, tTarget.getPath());
        assertEquals("second", FFileUtils.readFile(new File(tTarget, "sub/two.txt")).get(0));
        assertEquals("first", FFileUtils.readFile(new File(tTarget, "one.txt")).get(0));

        String tFlat = new File(mFolder.getRoot(), "flat.zip").getPath();
        // FResourceUtil.zip stores the file under its bare name, without the folder path.
        FResourceUtil.zip(new Vector<String>(Arrays.asList(tMoved)), tFlat);
        ZipFile tRead = new ZipFile(tFlat);
        assertTrue(tRead.getEntry("moved.txt") != null);
        tRead.close();
    }
}
