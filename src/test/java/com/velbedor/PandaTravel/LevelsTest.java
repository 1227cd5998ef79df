package com.velbedor.PandaTravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.velbedor.PandaTravel.actors.ActorConfig;
import com.velbedor.PandaTravel.actors.ActorData;
import com.velbedor.PandaTravel.actors.LevelLoader;
import com.velbedor.PandaTravel.actors.PhysicsBody;
import com.wiyun.engine.box2d.dynamics.joints.RevoluteJoint;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.MenuItem;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.types.WYPoint;

import standin.BusinessServer;
import standin.WiGameService;

/**
 * Plays the packed levels through the game's own path: the activity loads the packs, the level
 * buttons' event starts a PlayLayer, and touches reach it through the surface view. The screen is
 * the 480x320 design size, so screen pixels are design pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class LevelsTest {
	private PandaTravel game;

	@Before
	public void startGame() {
		Context app = RuntimeEnvironment.getApplication();
		WiGameService.start(Uri.parse(app.getString(R.string.wiyun_server)).getPort());
		WiGameService.reset();
		BusinessServer.start(Uri.parse(app.getString(R.string.business_server)).getPort());
		BusinessServer.reset();
		// a fresh start: progress is read again from this run's empty storage
		ReflectionHelpers.setStaticField(GameProgress.class, "instance", null);
		game = Robolectric.buildActivity(PandaTravel.class).setup().get();
		waitFor(() -> {
			Scene scene = Director.getInstance().getRunningScene();
			return scene != null && !scene.getChildren().isEmpty()
					&& scene.getChildren().get(0) instanceof MainMenuLayer;
		});
	}

	@Test
	public void theStartReachesTheMainMenuWithEveryImage() {
		assertDrawn(Director.getInstance().getRunningScene());
	}

	private static void assertDrawn(Node node) {
		if (node instanceof Sprite || node instanceof Button || node instanceof MenuItem) {
			assertTrue(node.getClass().getSimpleName(), node.getWidth() > 0 && node.getHeight() > 0);
		}
		for (Node child : node.getChildren()) {
			assertDrawn(child);
		}
	}

	@Test
	public void everyLevelBuildsItsBodiesJointsAndSprites() {
		for (int level = 0; level < 10; level++) {
			PlayLayer layer = play(level);
			for (Object o : LevelLoader.bodies.subList(1, LevelLoader.bodies.size())) {
				ActorData data = (ActorData) o;
				String what = "level " + level + ": " + data.name;
				if (data instanceof PhysicsBody) {
					assertTrue(what, layer.bodies.containsKey(data.name));
				} else {
					assertTrue(what, layer.joints.containsKey(data.name));
				}
			}
			for (Object o : LevelLoader.movieclips) {
				String title = ((ActorConfig) o).title;
				Sprite sprite = layer.getSprite(title);
				assertTrue("level " + level + ": " + title, sprite != null && sprite.getWidth() > 0);
			}
			assertTrue(layer.getJoint("wj1") instanceof RevoluteJoint);
		}
	}

	@Test
	public void levelZeroIsWonByTouchingTheBlockAway() {
		PlayLayer layer = play(0);
		idle(6000);
		assertTrue(layer.running);
		assertTrue(x(layer, "panda") < x(layer, "block"));

		touch(layer, "block");
		assertNull(layer.getBody("block"));
		GameProgress progress = GameProgress.getInstance();
		for (int i = 0; i < 200 && progress.getUnlockedLevel() < 1; i++) {
			idle(100);
		}
		assertFalse(layer.running);
		assertTrue(x(layer, "panda") > 480);
		assertEquals(1, progress.getUnlockedLevel());
		assertTrue(layer.timeLeft > 0);
		assertEquals(layer.timeLeft, progress.getScore(0));
	}

	private PlayLayer play(int level) {
		game.eventProc(1100 + level);
		PlayLayer layer = PlayLayer.instance;
		waitFor(() -> layer.running);
		return layer;
	}

	private static float x(PlayLayer layer, String body) {
		return layer.physics.meter2Pixel(layer.getBody(body).getPosition().x);
	}

	private void touch(PlayLayer layer, String body) {
		WYPoint p = layer.getBody(body).getPosition();
		float x = layer.physics.meter2Pixel(p.x);
		float y = Director.getInstance().getWindowSize().height - layer.physics.meter2Pixel(p.y);
		ViewGroup content = game.findViewById(android.R.id.content);
		long now = SystemClock.uptimeMillis();
		content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper while worker threads (asset and level loaders) run for real. */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			idle(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
