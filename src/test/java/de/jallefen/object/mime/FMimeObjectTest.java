/*
 * Exercises FMimeObject's in-memory buffer, which moves its content to a temporary file once the
 * buffer is exceeded, and the FMimeUtil helpers for MIME types, saving, loading and compression.
 * The first test follows one object through writing, spilling, reading back, saving, reloading,
 * replacing and destroying. The second maps file names to types, then unpacks the compressed
 * results with the JDK's own GZIP and ZIP readers.
 */
package de.jallefen.object.mime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FMimeObjectTest {

	/**
	 * TemporaryFolder makes a fresh directory before each test and deletes it afterwards, so saved
	 * files do not outlive the test.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void spillsPastItsBufferAndReadsBack() throws Exception {
		// An 8-byte buffer: the first 4 bytes fit, and the next 11 bring the total to 15, which
		// forces the spill to a temporary file.
		FMimeObject tMime = new FMimeObject(8);
		tMime.write("0123".getBytes(), 0, 4);
		assertFalse(tMime.isTempCached());
		tMime.write("456789\nnext".getBytes(), 0, 11);
		assertTrue(tMime.isTempCached());
		assertTrue(new File(tMime.getTempFileName()).getParent().endsWith("tmp"));
		assertEquals("0123456789\nnext", new String(tMime.getBytes()));
		// getStringVector splits on the newline and drops it, giving two lines.
		assertEquals(Arrays.asList("0123456789", "next"), tMime.getStringVector());

		String tPath = new File(mFolder.getRoot(), "copy.html").getPath();
		assertTrue(tMime.saveTo(tPath));
		// The target's parent is the file just saved, not a directory, so saveTo reports false
		// instead of throwing.
		assertFalse(tMime.saveTo(new File(tPath, "below-a-file.html").getPath()));
		FMimeObject tLoaded = new FMimeObject(tPath);
		assertEquals("text/html", tLoaded.getMimeType());
		assertEquals("copy.html", tLoaded.getFileName());
		// 15 is the 10 digits, the newline and the 4 letters of "next".
		assertEquals(15, tLoaded.getContentLength());

		// new data replaces the spilled data
		tMime.setData("new".getBytes());
		assertEquals("new", new String(tMime.getBytes()));
		assertEquals(3, tMime.getContentLength());
		tMime.destroy();

		// a resized buffer keeps the content as it is
		FMimeObject tSmall = new FMimeObject();
		tSmall.setData("abc".getBytes());
		// resizeBuffer is called on content that is already set, to show that it changes neither
		// the bytes nor the length.
		tSmall.resizeBuffer();
		assertEquals("abc", new String(tSmall.getBytes()));
		assertEquals(3, tSmall.getContentLength());

		// objects that spill at once keep their own files
		for (int i = 0; i < 20; i++) {
			FMimeObject tFirst = new FMimeObject(1);
			FMimeObject tSecond = new FMimeObject(1);
			tFirst.write("first".getBytes(), 0, 5);
			tSecond.write("second".getBytes(), 0, 6);
			assertEquals("first", new String(tFirst.getBytes()));
			assertEquals("second", new String(tSecond.getBytes()));
			tFirst.destroy();
			tSecond.destroy();
		}
		try {
			new FMimeObject(new File(mFolder.getRoot(), "missing").getPath());
			fail();
		} catch (FMimeLoadException tExpected) {
		}
	}

	@Test
	public void mimeTypesAndCompression() throws Exception {
		// A .tpl suffix is skipped in favour of the extension before it, and a bare .tpl falls
		// back to text/plain.
		assertEquals("text/html", FMimeUtil.getMimetype("page.html.tpl"));
		assertEquals("text/plain", FMimeUtil.getMimetype("page.tpl"));
		// The directories in the path are ignored, and the extension match ignores case.
		assertEquals("image/png", FMimeUtil.getMimetype("/a/b/PICTURE.PNG"));
		assertEquals("application/octet-stream", FMimeUtil.getMimetype("file.unknownext"));
		assertEquals("text/css", FMimeUtil.getMimetype("style.css"));

		String tPath = new File(mFolder.getRoot(), "page.html.tpl").getPath();
		FMimeObject tMime = new FMimeObject();
		tMime.setData("<p>${x}</p>".getBytes());
		FMimeUtil.saveMime(tMime, tPath);
		FMimeObject tLoaded = FMimeUtil.loadMime(tPath);
		assertEquals("text/html", tLoaded.getMimeType());
		assertEquals("<p>${x}</p>", new String(tLoaded.getBytes()));

		// The GZIP output must be readable by the JDK's GZIPInputStream and give back the original
		// bytes.
		GZIPInputStream tGzip = new GZIPInputStream(new ByteArrayInputStream(FMimeUtil.compressMimeGZip(tLoaded).getBytes()));
		byte[] tBuffer = new byte[64];
		int tRead = tGzip.read(tBuffer);
		assertArrayEquals("<p>${x}</p>".getBytes(), Arrays.copyOf(tBuffer, tRead));
		ZipInputStream tZip = new ZipInputStream(new ByteArrayInputStream(FMimeUtil.compressMimeZip(tLoaded).getBytes()));
		assertTrue(tZip.getNextEntry() != null);
		// compressMimeZip must produce a ZIP with at least one entry and mark its encoding as
		// x-zip-compressed.
		assertEquals("x-zip-compressed", FMimeUtil.compressMimeZip(tLoaded).getEncoding());
	}
}
