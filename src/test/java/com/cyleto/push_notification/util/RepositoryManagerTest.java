/*
 * Tests of the app-private files that RepositoryManager handles. Names with slashes are written,
 * read and deleted, a local file shadows the asset of the same name, and getFile can create a
 * missing file.
 */
package com.cyleto.push_notification.util;

import static com.cyleto.push_notification.PluginTestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepositoryManagerTest {
	private static final String PICTURE = "/pictures/tmp/pic.jpeg";
	private final RepositoryManager repo = new RepositoryManager(app());

	@Test
	public void writesReadsAndDeletesNamesWithSlashes() {
		byte[] data = { 1, 2, 3 };
		repo.writeFile(PICTURE, data);
		assertArrayEquals(data, repo.readFile(PICTURE));
		assertTrue(repo.fileExists(PICTURE));
		assertTrue(repo.deleteFile(PICTURE));
		assertFalse(repo.fileExists(PICTURE));
	}

	@Test
	public void localFileWinsOverAsset() {
		// Before a local copy exists, the URL points into the APK assets; after writeFile it
		// points at the copy in the files directory.
		assertEquals("file:///android_asset/init.config", repo.getFileUrl("init.config"));
		repo.writeFile("init.config", "local=1".getBytes());
		assertEquals("local=1", new String(repo.readFile("init.config")));
		assertEquals(Uri.fromFile(app().getFileStreamPath("init.config")).toString(), repo.getFileUrl("init.config"));
		// A name found neither locally nor among the assets gives null.
		assertNull(repo.getFileUrl("missing.config"));
	}

	@Test
	public void getFileCreatesMissingFile() throws Exception {
		// The true argument asks for creation, so the file exists afterwards even though nothing
		// was written to it.
		assertTrue(repo.getFile(PICTURE, true).exists());
		assertTrue(repo.fileExists(PICTURE));
	}
}
