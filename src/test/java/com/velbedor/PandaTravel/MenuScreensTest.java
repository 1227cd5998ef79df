/*
 * Drives the main menu, the level pages and the level map by tapping design coordinates and
 * pressing back. It checks the screens reached, the settings and music changes, and the intents
 * sent out. A wide hdpi test checks that the 480x320 layout stays centred in a wider window.
 * Another test traps System.exit so the back key on the main menu can be observed.
 */
package com.velbedor.PandaTravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.wiyun.engine.nodes.AtlasLabel;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.MenuItemToggle;
import com.wiyun.engine.nodes.PageControl;
import com.wiyun.engine.sound.AudioManager;

import java.security.Permission;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.internal.DoNotInstrument;

/** The main menu, the level pages and the level map, driven by taps and the back key. */
public class MenuScreensTest extends GameDriver {
	private Intent started() {
		// getNextStartedActivity gives null until an activity starts, so await retries; each call
		// takes one intent off the queue.
		return await(() -> shadowOf(game.getApplication()).getNextStartedActivity());
	}

	@Test
	public void mainMenuOpensHelpSwitchesSettingsAndOpensTheLevelPages() {
		MainMenuLayer menu = shows(MainMenuLayer.class);
		tap(80, 30); // about
		shows(HelpLayer.class);
		back();
		assertSame(menu, shows(MainMenuLayer.class));

		SettingsStore settings = SettingsStore.getInstance();
		// The 1006 toggle switches sound off and leaves music as it was.
		tap(400, 30); // 1006
		assertFalse(settings.isSoundEnabled());
		assertTrue(settings.isMusicEnabled());
		tap(450, 30); // 1007
		assertFalse(settings.isMusicEnabled());
		// With music off the background track is 0; turned back on, it is bgm_game again.
		assertEquals(0, AudioManager.getBackgroundMusic());
		tap(450, 30);
		assertTrue(settings.isMusicEnabled());
		assertEquals(R.raw.bgm_game, AudioManager.getBackgroundMusic());
		tap(450, 30);
		assertFalse(settings.isMusicEnabled());

		tap(30, 30); // rank: the service's home page
		Intent home = started();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		// The rank button sends ACTION_VIEW with the path /.
		assertEquals("/", home.getData().getPath());

		tap(350, 110); // play
		shows(LevelSelectLayer.class);
		back();
		menu = shows(MainMenuLayer.class);
		// After returning, both toggles show index 1, matching sound off (one tap) and music off
		// (three taps).
		List<Integer> shown = find(menu, MenuItemToggle.class, t -> true).stream()
				.map(MenuItemToggle::getSelectedIndex).collect(Collectors.toList());
		assertEquals(List.of(1, 1), shown);
	}

	@Test
	public void backOnTheMainMenuFinishesTheGameAndEndsTheProcess() {
		SecurityManager before = System.getSecurityManager();
		// The trap turns System.exit into a SecurityException, so the test JVM keeps running; the
		// previous manager is restored in finally.
		System.setSecurityManager(new ExitTrap());
		try {
			back();
			fail("the process goes on");
		} catch (SecurityException e) {
			// The message carries the exit status, 0 here.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// finish ran before the exit call.
		assertTrue(game.isFinishing());
	}

	/** Keeps System.exit out of the test JVM (not instrumented, so it needs no sandbox calls). */
	@DoNotInstrument
	static final class ExitTrap extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void levelPagesShowTheTotalAndOpenTheWebsiteOrTheLevelMap() {
		// The page shows the total of the recorded scores: 120 + 80 = 200.
		GameProgress.getInstance().recordScore(120, 0);
		GameProgress.getInstance().recordScore(80, 1);
		tap(350, 110);
		LevelSelectLayer pages = shows(LevelSelectLayer.class);
		assertEquals("200", find(pages, AtlasLabel.class, l -> true).get(0).getText());

		tap(440, 160); // page 1, at the right edge, moves to the middle and opens nothing
		idle(1000);
		assertSame(pages, shows(LevelSelectLayer.class));
		// Tapping a page that is not centred only scrolls, so no activity is started.
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
		tap(440, 160); // page 2
		assertEquals("http://shop.example/", started().getDataString());

		// Each drag from x 100 to x 400 moves one page back; two drags go from page 2 to page 0.
		for (int i = 0; i < 2; i++) { // drag back to page 0
			touch(MotionEvent.ACTION_DOWN, 100, 160);
			touch(MotionEvent.ACTION_UP, 400, 160);
		}
		tap(240, 160);
		shows(LevelMapLayer.class);
	}

	/** A tap at a spot of the 480x320 design on a 960x480 pixel hdpi window: content from x 120. */
	private void tapWide(float x, float y) {
		// The 480x320 design scales by 1.5 to 720x480, which leaves (960 - 720) / 2 = 120 pixels
		// on each side. For example, design (350, 110) becomes (645, 165).
		tap(120 + x * 1.5f, y * 1.5f);
	}

	@Test
	@Config(qualifiers = "w640dp-h320dp-land-hdpi")
	public void onAWideWindowTheButtonsStayOnTheCentredContent() {
		tapWide(350, 110); // play
		shows(LevelSelectLayer.class);
		tapWide(40, 20); // back
		shows(MainMenuLayer.class);
		tapWide(350, 110);
		// The page control's first child is tapped through its own node, not at a design point.
		tap(find(shows(LevelSelectLayer.class), PageControl.class, p -> true).get(0).getChildren().get(0));
		shows(LevelMapLayer.class);
		tapWide(40, 20); // back
		tap(find(shows(LevelSelectLayer.class), PageControl.class, p -> true).get(0).getChildren().get(0));
		shows(LevelMapLayer.class);
		tapWide(366, 265); // level 1
		assertEquals("Level 1", loaded().levelLabel.getText());
	}

	@Test
	public void levelMapLocksLevelsAboveTheUnlockedOneAndStartsAChosenLevel() {
		GameProgress progress = GameProgress.getInstance();
		// Current level 1 plus unlockNextLevel makes level 2 the highest unlocked, so the first
		// three buttons (i up to 2) are enabled.
		progress.setLevel(1);
		progress.unlockNextLevel();
		progress.recordScore(321, 1);
		tap(350, 110);
		shows(LevelSelectLayer.class);
		tap(240, 160); // page 0
		LevelMapLayer map = shows(LevelMapLayer.class);
		List<String> labels = find(map, AtlasLabel.class, l -> true).stream().map(AtlasLabel::getText)
				.collect(Collectors.toList());
		// The ten level numbers come first, then the score 321 recorded for index 1, in the
		// depth-first order find returns.
		assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "321"), labels);
		// The level buttons are searched under the map's first child only.
		List<Button> levels = find(map.getChildren().get(0), Button.class, b -> true);
		for (int i = 0; i < 10; i++) {
			assertEquals("level " + (i + 1), i <= 2, levels.get(i).isEnabled());
		}

		// A locked button starts nothing: after 1 s the same map is still showing.
		tap(levels.get(3)); // locked
		idle(1000);
		assertSame(map, shows(LevelMapLayer.class));
		tap(40, 20); // 1014
		shows(LevelSelectLayer.class);
		tap(240, 160);
		map = shows(LevelMapLayer.class);
		// The back key returns to the pages just as the 1014 button does.
		back();
		shows(LevelSelectLayer.class);
		tap(240, 160);
		map = shows(LevelMapLayer.class);

		// The third button starts level 3, so the current level becomes 2.
		tap(find(map.getChildren().get(0), Button.class, b -> true).get(2));
		PlayLayer play = loaded();
		assertEquals(2, progress.getLevel());
		assertEquals("Level 3", play.levelLabel.getText());
	}
}
