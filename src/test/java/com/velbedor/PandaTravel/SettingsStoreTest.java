/*
 * Checks that SettingsStore keeps the music and sound flags in s.rms in the app's files directory,
 * one byte each with music first, and reads them back when the singleton is rebuilt. setUp
 * installs a Robolectric-built PandaTravel as PandaTravel.instance so the store can find the files
 * directory, and deletes s.rms so each test starts with nothing on disk.
 */
package com.velbedor.PandaTravel;

import static org.junit.Assert.assertArrayEquals;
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
public class SettingsStoreTest {
	private File file;

	@Before
	public void setUp() {
		PandaTravel.instance = Robolectric.buildActivity(PandaTravel.class).get();
		file = new File(PandaTravel.instance.getFilesDir(), "s.rms");
		// With the file gone, the first fresh() in each test loads from a missing file and must
		// fall back to the defaults.
		file.delete();
	}

	// A new process: the singleton is read again from s.rms.
	private static SettingsStore fresh() throws Exception {
		Field f = SettingsStore.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Clearing the static field through reflection forces getInstance to build and load a new
		// store, as a restarted process would.
		f.set(null, null);
		return SettingsStore.getInstance();
	}

	@Test
	public void saveWritesBothFlagsThatANewInstanceReadsBack() throws Exception {
		SettingsStore settings = fresh();
		settings.setMusicEnabled(false);
		settings.setSoundEnabled(true);
		settings.save();
		// Music off is written as 0 and sound on as 1, in that order, so the whole file is exactly
		// two bytes.
		assertArrayEquals(new byte[] { 0, 1 }, Files.readAllBytes(file.toPath()));

		SettingsStore read = fresh();
		assertFalse(read.isMusicEnabled());
		assertTrue(read.isSoundEnabled());
	}

	@Test
	public void missingOrShortFileKeepsTheDefaultOn() throws Exception {
		SettingsStore settings = fresh();
		assertTrue(settings.isMusicEnabled());
		assertTrue(settings.isSoundEnabled());

		// A one-byte file sets only music: its 0 turns music off, while sound has no byte of its
		// own and keeps its default of on.
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 0 });
		out.close();
		settings = fresh();
		assertFalse(settings.isMusicEnabled());
		assertTrue(settings.isSoundEnabled());
	}
}
