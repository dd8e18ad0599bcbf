/*
 * Tests the FNode property tree: an XML save and load round trip with characters that need
 * escaping, and loading from a fallback path. It also covers renaming a child inside its parent,
 * merging another tree with and without overwriting, and cloning deeply.
 */
package de.jallefen.object.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FNodeTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void saveLoadRoundTripWithEscaping() {
        FNode tTree = new FNode("root");
        // The value holds an ampersand, quotes, angle brackets and non-ASCII letters, so the round
        // trip only passes if save escapes them and load restores them.
        tTree.putProperty("title", "Tom & \"Jerry\" <äö>");
        tTree.node("a", "b").putProperty("deep", "1");
        String tFile = new File(mFolder.getRoot(), "tree.xml").getPath();
        assertTrue(tTree.save(tFile));

        FNode tRead = new FNode("root");
        assertTrue(tRead.load(tFile, true));
        assertEquals("Tom & \"Jerry\" <äö>", tRead.property("title"));
        assertEquals("1", tRead.property("a", "b", "deep"));
        assertTrue(tRead.containsNodeName("a", "b"));

        FNode tAlternative = new FNode();
        // The first path does not exist, so load goes on to the second path, which is the file
        // saved above.
        assertTrue(tAlternative.load(new File(mFolder.getRoot(), "missing.xml").getPath(), tFile, true));
        assertEquals("1", tAlternative.property("a", "b", "deep"));
        // When the only path given is missing, load reports false instead of throwing.
        assertFalse(new FNode().load(new File(mFolder.getRoot(), "missing.xml").getPath(), true));
    }

    @Test
    public void renamedChildStaysInItsTree() {
        FNode tTree = new FNode("root");
        tTree.node("old").putProperty("x", "1");
        // The parent's lookup must follow the rename, so the child's property is then found under
        // "new" and the old name is gone.
        tTree.node("old").setName("new");
        assertFalse(tTree.containsNodeName("old"));
        assertEquals("1", tTree.property("new", "x"));
    }

    @Test
    public void importAndClone() {
        FNode tTarget = new FNode("target");
        tTarget.putProperty("keep", "old");
        tTarget.node("n").putProperty("x", "old");
        FNode tSource = new FNode("source");
        tSource.putProperty("keep", "new");
        tSource.node("n").putProperty("y", "new");
        // With false, properties the target already has, such as keep, stay as they are, while
        // missing ones such as n/y are added; with true, the source values overwrite.
        tTarget.importNode(tSource, false);
        assertEquals("old", tTarget.property("keep"));
        assertEquals("new", tTarget.property("n", "y"));
        tTarget.importNode(tSource, true);
        assertEquals("new", tTarget.property("keep"));

        // The clone must copy its child nodes rather than share them, so the change made in the
        // clone leaves the original's n/x at "old".
        FNode tClone = tTarget.clone();
        assertNotSame(tTarget.node("n"), tClone.node("n"));
        tClone.node("n").putProperty("x", "changed");
        assertEquals("old", tTarget.property("n", "x"));
    }
}
