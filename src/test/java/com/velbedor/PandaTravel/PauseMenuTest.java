/*
 * Starts level 0 and opens the pause menu with the back key. The tests check that play freezes,
 * that the toggles change the settings, and that cancel, help, again, rank and menu each lead
 * where expected. A screenshot is saved when external storage is mounted; otherwise a dialog
 * shows. Taps use 480x320 design coordinates, and the comments name the element tapped.
 */
package com.velbedor.PandaTravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.MenuItemToggle;
import com.wiyun.engine.sound.AudioManager;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The pause menu that back opens during play, and the screenshot. */
public class PauseMenuTest extends GameDriver {
	private PlayLayer play() {
		game.eventProc(1100);
		PlayLayer layer = shows(PlayLayer.class);
		// Back while the level is still loading is ignored: the layer keeps loading and no button
		// appears.
		back(); // while loading: nothing
		assertTrue(layer.loading);
		assertTrue(find(layer, Button.class, b -> true).isEmpty());
		return loaded();
	}

	private static boolean paused(PlayLayer layer) {
		// The open pause menu is recognised by its five buttons and two toggles.
		return find(layer, Button.class, b -> true).size() == 5
				&& find(layer, MenuItemToggle.class, t -> true).size() == 2;
	}

	@Test
	public void backOpensThePauseMenuWhoseTogglesHelpCancelAndAgainWork() {
		PlayLayer layer = play();
		back();
		assertTrue(paused(layer));
		int time = layer.timeLeft;
		float x = layer.getBody("panda").getPosition().x;
		// While paused, one second changes neither the timer nor the panda's x.
		idle(1000);
		assertEquals(time, layer.timeLeft);
		assertEquals(x, layer.getBody("panda").getPosition().x, 0);

		SettingsStore settings = SettingsStore.getInstance();
		tap(240, 240); // 1007
		assertFalse(settings.isMusicEnabled());
		assertEquals(0, AudioManager.getBackgroundMusic());
		tap(170, 216); // 1006
		assertFalse(settings.isSoundEnabled());
		back();
		// Back while paused closes the menu; the next back opens it again.
		assertFalse(paused(layer));
		back();
		// The reopened menu shows both toggles at index 1, since sound and music stayed off.
		assertEquals(2, find(layer, MenuItemToggle.class, t -> t.getSelectedIndex() == 1).size());
		tap(310, 104); // 1011 cancel
		assertFalse(paused(layer));
		idle(1000);
		// After cancel the timer counts down again.
		assertTrue(layer.timeLeft < time);

		back();
		tap(140, 160); // 1012 help
		shows(HelpLayer.class);
		back();
		// Leaving help returns to the same play layer, still paused.
		assertTrue(paused(shows(PlayLayer.class)));
		tap(340, 160); // 1010 again
		assertFalse(paused(layer));
		// Again reloads the level: loading is set first, then running, with the timer back at
		// 1000.
		await(() -> layer.loading);
		await(() -> layer.running);
		assertEquals(1000, layer.timeLeft);
	}

	@Test
	public void pauseMenuOpensTheLeaderboardAndGoesBackToTheLevelMap() {
		PlayLayer layer = play();
		back();
		tap(170, 104); // 1005 rank
		Intent board = await(() -> shadowOf(game.getApplication()).getNextStartedActivity());
		assertEquals("/leaderboard", board.getData().getPath());
		// Stops of the car sound are counted first, so leaving for the menu must add exactly one.
		int stops = Collections.frequency(AudioManager.getStoppedEffects(), R.raw.car);
		tap(310, 216); // 1009 menu
		shows(LevelMapLayer.class);
		assertEquals(stops + 1, Collections.frequency(AudioManager.getStoppedEffects(), R.raw.car));
	}

	@Test
	public void screenshotIsSavedWhenStorageIsMountedElseTheSdCardDialogShows() {
		PlayLayer layer = play();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Event 1015 takes the screenshot; the path is checked against a numbered panda_ file
		// name.
		layer.eventProc(1015);
		assertTrue(Director.getInstance().getScreenshotPath().matches("/sdcard/Panda/panda_\\d+\\.png"));
		// The toast is posted to the looper, so one frame runs before it is read.
		idle(16);
		assertEquals(game.getString(R.string.screenshot_save), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, the same event shows the SD card dialog instead.
		layer.eventProc(1015);
		idle(16);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(game.getString(R.string.sdcard_not_available), shadowOf(dialog).getMessage().toString());
	}
}
