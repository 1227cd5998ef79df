/*
 * Runs the game on its packed assets. Every image on the main menu must have a size, and each of
 * the ten levels must build a body or joint for every LevelLoader entry and a sized sprite for
 * every movieclip. Level 0 can be won with one tap.
 */
package com.velbedor.PandaTravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velbedor.PandaTravel.actors.ActorConfig;
import com.velbedor.PandaTravel.actors.ActorData;
import com.velbedor.PandaTravel.actors.LevelLoader;
import com.velbedor.PandaTravel.actors.PhysicsBody;
import com.wiyun.engine.box2d.dynamics.joints.RevoluteJoint;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.MenuItem;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.types.WYPoint;

import org.junit.Test;

/** The packed images and levels (packs/), as the game loads and plays them. */
public class LevelsTest extends GameDriver {
	@Test
	public void theStartReachesTheMainMenuWithEveryImage() {
		// startGame has already waited for the main menu, so its running scene is the one checked.
		assertDrawn(Director.getInstance().getRunningScene());
	}

	private static void assertDrawn(Node node) {
		// Only these node kinds show images; a zero width or height means the image did not load.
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
			// Levels are started one after another in the same activity, without going back to the
			// map in between.
			game.eventProc(1100 + level);
			PlayLayer layer = loaded();
			// Entry 0 is the level's own data and has no body. PhysicsBody entries must appear in
			// the layer's bodies map, and every other entry in its joints map.
			for (Object o : LevelLoader.bodies.subList(1, LevelLoader.bodies.size())) {
				ActorData data = (ActorData) o;
				String what = "level " + level + ": " + data.name;
				assertTrue(what, (data instanceof PhysicsBody ? layer.bodies : layer.joints).containsKey(data.name));
			}
			for (Object o : LevelLoader.movieclips) {
				String title = ((ActorConfig) o).name;
				Sprite sprite = layer.getSprite(title);
				assertTrue("level " + level + ": " + title, sprite != null && sprite.getWidth() > 0);
			}
			// Every level is expected to have a revolute joint named wj1.
			assertTrue(layer.getJoint("wj1") instanceof RevoluteJoint);
		}
	}

	@Test
	public void levelZeroIsWonByTouchingTheBlockAway() {
		game.eventProc(1100);
		PlayLayer layer = loaded();
		// After 6 s of play without a tap, the round still runs and the panda is still left of the
		// block.
		idle(6000);
		assertTrue(layer.running);
		assertTrue(x(layer, "panda") < x(layer, "block"));

		WYPoint block = layer.getBody("block").getPosition();
		// Body positions are in meters; meter2Pixel gives the pixel point, which on this 480x320
		// window is the GL point tap expects.
		tap(layer.physics.meter2Pixel(block.x), layer.physics.meter2Pixel(block.y));
		assertNull(layer.getBody("block"));
		GameProgress progress = GameProgress.getInstance();
		// Up to 200 steps of 100 ms, that is 20 s of game time, for the round to end.
		for (int i = 0; i < 200 && layer.running; i++) {
			idle(100);
		}
		assertFalse(layer.running);
		// The round is won with the panda past the right edge, x 480.
		assertTrue(x(layer, "panda") > 480);
		assertEquals(1, progress.getUnlockedLevel());
		assertTrue(layer.timeLeft > 0);
		// The recorded score for level 0 is the time left when the round ended.
		assertEquals(layer.timeLeft, progress.getScore(0));
	}

	private static float x(PlayLayer layer, String body) {
		return layer.physics.meter2Pixel(layer.getBody(body).getPosition().x);
	}
}
