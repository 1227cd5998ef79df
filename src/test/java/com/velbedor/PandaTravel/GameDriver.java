/*
 * Builds the shared setup for the screen tests and the helpers they drive the game with. Before
 * each test it starts the two local servers on the ports in the app's string resources and clears
 * them. It then replaces the progress and settings singletons, builds the activity through
 * Robolectric and waits for the main menu. Tests act only through taps on the content view's first
 * child and the back key. They wait for results with await, which advances the paused main looper
 * in 16 ms steps while real worker threads keep running. Subclasses inherit the 480x320 mdpi
 * qualifiers unless a test overrides them.
 */
package com.velbedor.PandaTravel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.transitions.TransitionScene;
import com.wiyun.engine.types.WYPoint;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BusinessServer;
import standin.WiGameService;

/**
 * Starts the game as the host does (fresh settings and progress, the stand-in servers) and drives
 * it as a player: taps on the surface view and the back key. The screen is the 480x320 design size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public abstract class GameDriver {
	/**
	 * The activity built in startGame; touch and back send their events through it, so they only
	 * work after startGame has run.
	 */
	PandaTravel game;

	@Before
	public void startGame() throws Exception {
		// Each server gets the port parsed from its configured URL and is reset before any game
		// code runs, so no test sees state left by another.
		WiGameService.start(port(R.string.wiyun_server));
		WiGameService.reset();
		BusinessServer.start(port(R.string.business_server));
		BusinessServer.reset();
		// The singletons are replaced before the activity is built, so its setup reads this test's
		// objects and not the previous test's.
		firstLaunch();
		game = Robolectric.buildActivity(PandaTravel.class).setup().get();
		// Setup ends only once a MainMenuLayer is the first child of the running scene, or fails
		// after await's 20 s.
		shows(MainMenuLayer.class);
	}

	/** New singletons, as a new process without files reads them. */
	private static void firstLaunch() throws Exception {
		// Only the new object matters here; progress starts from its constructor's values.
		fresh(GameProgress.class);
		SettingsStore settings = fresh(SettingsStore.class);
		// Both start enabled, which the toggle assertions in MenuScreensTest and PauseMenuTest
		// count from.
		settings.setMusicEnabled(true);
		settings.setSoundEnabled(true);
	}

	/**
	 * Calls the private no-argument constructor through reflection and stores the new object in
	 * the class's static field named instance, then returns what that field holds; a type without
	 * either member fails with NoSuchMethodException or NoSuchFieldException.
	 */
	private static <T> T fresh(Class<T> type) throws Exception {
		Constructor<T> make = type.getDeclaredConstructor();
		make.setAccessible(true);
		Field instance = type.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, make.newInstance());
		return type.cast(instance.get(null));
	}

	private static int port(int setting) {
		return Uri.parse(RuntimeEnvironment.getApplication().getString(setting)).getPort();
	}

	/** Waits until the running scene (its transition over) shows a layer of the type. */
	static <T extends Node> T shows(Class<T> type) {
		return await(() -> {
			Scene scene = Director.getInstance().getRunningScene();
			// Null while no scene runs, while a TransitionScene runs or while the scene has no
			// children, so a layer still under a transition never counts; only child 0 is checked.
			Node layer = scene == null || scene instanceof TransitionScene || scene.getChildren().isEmpty() ? null
					: scene.getChildren().get(0);
			return type.isInstance(layer) ? type.cast(layer) : null;
		});
	}

	static PlayLayer loaded() {
		PlayLayer layer = shows(PlayLayer.class);
		// Appearing is not enough: the layer's running flag must also be set before the level
		// counts as loaded.
		await(() -> layer.running ? layer : null);
		// One more frame lets the sprites take their bodies' positions.
		idle(16);
		return layer;
	}

	static void idle(long millis) {
		// Advances Robolectric's clock and runs the main-looper tasks due in that span;
		// SystemClock.uptimeMillis follows this clock, not the wall clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper while worker threads run for real, until the probe gives a value. */
	static <T> T await(Supplier<T> probe) {
		// The deadline is 20 s of wall-clock time, not looper time.
		long end = System.nanoTime() + 20_000_000_000L;
		for (T value = probe.get();; value = probe.get()) {
			// A probe may return a Boolean condition: FALSE means not yet, like null, and any
			// other value ends the wait. For example, () -> !layer.running keeps waiting while the
			// layer runs.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			// The deadline is checked only after a failed probe, so a probe that already holds
			// never times out.
			assertTrue("timed out", System.nanoTime() < end);
			idle(16);
			try {
				// The short real sleep lets worker threads, such as the level loader, make
				// progress between frames.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The nodes under root (depth first) of the type that pass the test. */
	static <T extends Node> List<T> find(Node root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		// Pre-order: a node is added before its descendants, and children are searched even when
		// the parent fails the test; tests index into this order.
		for (Node child : root.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				found.add(type.cast(child));
			}
			found.addAll(find(child, type, test));
		}
		return found;
	}

	void tap(Node node) {
		// Aims at the centre of the node's own box, converted to world space.
		WYPoint p = node.convertToWorldSpace(node.getWidth() / 2, node.getHeight() / 2);
		tap(p.x, p.y);
	}

	/** A tap at GL coordinates (y up). */
	void tap(float x, float glY) {
		touch(MotionEvent.ACTION_DOWN, x, glY);
		touch(MotionEvent.ACTION_UP, x, glY);
	}

	void touch(int action, float x, float glY) {
		View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// Android's y grows downward and GL's upward: on a 320-high window, glY 30 becomes y 290.
		float y = Director.getInstance().getWindowSize().height - glY;
		// Down time and event time are both the current clock, so every touch is a fresh event.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void back() {
		// Down and up are both sent, as a real key press does.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
