/*
 * Checks the progress store against the real gd.rms file in the activity's files directory. Each
 * test deletes the file first. Clearing the static instance makes getInstance read the file again,
 * as a new process would. PandaTravel.instance is set to a built but not set-up activity, which
 * supplies getFilesDir.
 */
package com.velbedor.PandaTravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameProgressTest {
	private File file;

	@Before
	public void setUp() {
		// Built but not set up: only the object exists, for its files directory.
		PandaTravel.instance = Robolectric.buildActivity(PandaTravel.class).get();
		file = new File(PandaTravel.instance.getFilesDir(), "gd.rms");
		file.delete();
	}

	// A new process: the singleton is read again from gd.rms.
	private static GameProgress fresh() throws Exception {
		Field f = GameProgress.class.getDeclaredField("instance");
		f.setAccessible(true);
		// A null instance makes the next getInstance create the store anew and read gd.rms.
		f.set(null, null);
		return GameProgress.getInstance();
	}

	@Test
	public void saveWritesEncryptedFileThatANewInstanceReadsBack() throws Exception {
		GameProgress progress = fresh();
		progress.setLevel(3);
		for (int i = 0; i < 10; i++) {
			progress.recordScore(100 + i, i);
		}
		progress.unlockNextLevel();
		progress.save();

		// No double quote anywhere in the stored bytes shows the file does not hold plain JSON
		// text.
		String stored = new String(Files.readAllBytes(file.toPath()), "utf-8");
		assertFalse(stored.contains("\""));

		GameProgress read = fresh();
		assertEquals(3, read.getLevel());
		// Level 3 followed by unlockNextLevel gives unlocked level 4.
		assertEquals(4, read.getUnlockedLevel());
		for (int i = 0; i < 10; i++) {
			assertEquals(100 + i, read.getScore(i));
		}
		// 1045 is the sum of the ten recorded scores, 100 through 109.
		assertEquals(1045, read.getTotalScore());
	}

	@Test
	public void missingOrCorruptFileLeavesDefaults() throws Exception {
		GameProgress progress = fresh();
		assertEquals(0, progress.getLevel());
		assertEquals(0, progress.getUnlockedLevel());
		assertEquals(0, progress.getTotalScore());

		FileOutputStream out = new FileOutputStream(file);
		// Well-formed JSON with extra text and not in the stored form must be rejected whole,
		// leaving every default.
		out.write("{\"l\":5,\"ul\":6,\"s\":[1,2,3,4,5,6,7,8,9,10]} not encrypted".getBytes("utf-8"));
		out.close();
		progress = fresh();
		assertEquals(0, progress.getLevel());
		assertEquals(0, progress.getUnlockedLevel());
		assertEquals(0, progress.getTotalScore());
	}

	@Test
	public void nothingIsWrittenWhenNothingChanged() throws Exception {
		GameProgress progress = fresh();
		// These calls keep the defaults (level 0, score 0 at index 1), and the index 10 call is
		// expected to change nothing as well, so save writes no file.
		progress.setLevel(0);
		progress.recordScore(0, 1);
		progress.recordScore(50, 10);
		progress.save();
		assertFalse(file.exists());

		// A real change makes save write the file. After the delete, a second save finds nothing
		// changed since the last save and writes nothing.
		progress.recordScore(50, 1);
		progress.save();
		assertTrue(file.delete());
		progress.save();
		assertFalse(file.exists());
	}
}
