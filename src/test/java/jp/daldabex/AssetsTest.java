/*
 * Checks the file-like calls AssetLoader offers over app assets, using the instance that
 * MainFragment creates when Game.start() launches the app. The caller picks a handle id, then uses
 * it to read, tell, seek, read fully and close. Every check runs against an asset of 100 ASCII
 * digits.
 */
package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
	/**
	 * The sample is 100 characters long, so offset 95 is five before the end and offset 100 is the
	 * end itself.
	 */
	private static final String SAMPLE = "0123456789".repeat(10);

	@Test
	public void theEngineReadsAssetsLikeFiles() throws Exception {
		Game.start();
		AssetLoader assets = MainFragment.m_Instance.mAssetLoader;

		assertEquals(7, assets.AssetOpen("Data/sample.txt", 7));
		assertEquals("01234", new String(assets.AssetRead(7, 5), StandardCharsets.US_ASCII));
		assertEquals(5, assets.AssetTell(7));
		// Whence 2 counts from the end, giving 100 - 5 = 95.
		assertEquals(95, assets.AssetSeek(7, -5, 2));
		// Reads stop at the end.
		assertEquals("56789", new String(assets.AssetRead(7, 20), StandardCharsets.US_ASCII));
		assertEquals(100, assets.AssetTell(7));
		assertEquals(SAMPLE, new String(assets.AssetFullRead(7), StandardCharsets.US_ASCII));
		assets.AssetClose(7);
		// After AssetClose, the id answers like one that was never opened.
		assertNull(assets.AssetRead(7, 1));

		File copy = new File(MainFragment.LocalDocuments_Path, "copy.txt");
		assets.AssetCopy("Data/sample.txt", copy.getPath());
		assertEquals(SAMPLE, new String(Files.readAllBytes(copy.toPath()), StandardCharsets.US_ASCII));
		assertEquals(1, assets.IsAssetFile("Data/sample.txt"));
		assertEquals(0, assets.IsAssetFile("Data/none.txt"));
		assertTrue(assets.IsFile(copy.getPath()));
		assertFalse(assets.IsFile(copy.getPath() + ".none"));

		AssetLoader.AssetFlush();
		assertFalse(new File(MainFragment.LocalDocuments_Path, "dummy.txt").exists());
	}

	@Test
	public void seeksClampAndUnknownIdsAnswerEmpty() {
		Game.start();
		AssetLoader assets = MainFragment.m_Instance.mAssetLoader;
		assertEquals(3, assets.AssetOpen("Data/sample.txt", 3));
		// Seeks are clamped into 0..100. Seeking 500 from the start gives 100, -500 from the
		// current 100 gives 0, and 5 past the end gives 100 again.
		assertEquals(100, assets.AssetSeek(3, 500, 0));
		assertEquals(0, assets.AssetSeek(3, -500, 1));
		assertEquals(40, assets.AssetSeek(3, 40, 1));
		assertEquals(100, assets.AssetSeek(3, 5, 2));

		// A missing asset answers -1 and leaves id 4 unopened, so the next calls show what an
		// unknown id returns: -1, 0 or null.
		assertEquals(-1, assets.AssetOpen("Data/none.txt", 4));
		assertEquals(-1, assets.AssetSeek(4, 0, 0));
		assertEquals(0, assets.AssetTell(4));
		assertNull(assets.AssetRead(4, 1));
		assertNull(assets.AssetFullRead(4));
	}
}
