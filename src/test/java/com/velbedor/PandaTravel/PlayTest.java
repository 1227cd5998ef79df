/*
 * Plays levels as a player would, by taps and drags on bodies' sprites, and waits on the timer,
 * the played sound effects and the world's bodies. A loss is recognised by the layer reloading at
 * once, with the fail sound and a new 1000 timer. A win leaves loading false and brings up the
 * congratulation board, whose buttons give next, restart and, when enabled, more games. The
 * contact rules are checked on levels chosen for them: bombs, the truck wreck, the hunter and his
 * bullet, the mine, the lever and the ground.
 */
package com.velbedor.PandaTravel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velbedor.busiManager.WebActivity;
import com.velbedor.sound.GameConfig;
import com.wiyun.engine.box2d.dynamics.Body;
import com.wiyun.engine.nodes.AtlasLabel;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.sound.AudioManager;
import com.wiyun.game.WiGame;
import com.wiyun.game.WiGameClient;

import java.util.Collections;
import java.util.List;

import org.jbox2d.dynamics.BodyType;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Play: loading, the timer, touches, the contact rules, winning and losing, as a player plays. */
public class PlayTest extends GameDriver {
	private PlayLayer play(int level) {
		game.eventProc(1100 + level); // what the level map's buttons send
		return loaded();
	}

	private void tapBody(PlayLayer layer, String name) {
		tap(layer.getSprite(name));
	}

	/**
	 * Counts every play of one raw sound id so far, so tests compare counts taken before and after
	 * an action.
	 */
	private static int played(int sound) {
		return Collections.frequency(AudioManager.getPlayedEffects(), sound);
	}

	/** Waits for a loss: the round ends and the level loads again from its file. */
	private static void reloads(PlayLayer layer) {
		// The count is taken before waiting, so the loss must add exactly one fail sound.
		int fails = played(R.raw.fail);
		await(() -> !layer.running);
		// A loss sets loading at once; a win leaves it false, as congratulations checks.
		assertTrue(layer.loading);
		assertEquals(fails + 1, played(R.raw.fail));
		await(() -> layer.running);
		assertEquals(1000, layer.timeLeft);
		idle(16); // the sprites move onto their bodies
	}

	/** Waits for the win and then the congratulation board's buttons. */
	private static List<Button> congratulations(PlayLayer layer) {
		await(() -> !layer.running);
		assertFalse(layer.loading);
		// More than one button means the board's buttons have been added.
		await(() -> find(layer, Button.class, b -> true).size() > 1);
		idle(1100); // the board slides in
		return find(layer, Button.class, b -> true);
	}

	@Test
	public void levelLoadsOnItsOwnThreadAndTheTimerCountsDownThenWarns() {
		game.eventProc(1100);
		PlayLayer layer = shows(PlayLayer.class);
		String loadingTitle = game.getString(R.string.loading_title);
		// The loading title shows while the level loads on its worker thread and is gone once it
		// has loaded.
		assertEquals(1, find(layer, Label.class, l -> l.getText().equals(loadingTitle)).size());
		layer = loaded();
		assertTrue(find(layer, Label.class, l -> l.getText().equals(loadingTitle)).isEmpty());
		assertEquals("Level 1", layer.levelLabel.getText());
		assertEquals("1000", layer.scoreLabel.getText());

		idle(1120);
		// The bounds allow at most eleven ticks in 1120 ms, that is one per 100 ms or slower.
		assertTrue(layer.timeLeft < 1000 && layer.timeLeft >= 989);
		assertEquals("" + layer.timeLeft, layer.scoreLabel.getText());
		int warnings = played(R.raw.clock);
		// Forcing 500 brings on the warnings. Counted from the level start, they come at 2 s and 4
		// s: none by 1270 ms, one by 2170, none more by 3570, a second by 4170.
		layer.timeLeft = 500;
		idle(150); // the first warning comes 2 s after the start
		assertEquals(warnings, played(R.raw.clock));
		idle(900);
		assertEquals(warnings + 1, played(R.raw.clock));
		idle(1400);
		assertEquals(warnings + 1, played(R.raw.clock));
		idle(600);
		assertEquals(warnings + 2, played(R.raw.clock));
	}

	@Test
	public void winningShowsCongratulationsWithMoreGamesAndNextOpensTheNextLevel() {
		GameProgress progress = GameProgress.getInstance();
		progress.recordScore(100, 5);
		PlayLayer layer = play(0);
		tap(layer.getSprite("panda")); // not clickable: stays
		assertNotNull(layer.getBody("panda"));
		Sprite block = layer.getSprite("block");
		tap(block);
		assertNull(layer.getBody("block"));
		idle(32);
		// The sprite goes one frame after the body and is also taken off the sprite layer.
		assertNull(layer.getSprite("block"));
		assertFalse(layer.spriteLayer.getChildren().contains(block));
		assertNull(layer.getSprite("hint")); // keyed to the block

		// With more games shown the board has three buttons; without it, two (see the next test).
		GameConfig.showMoreGames = true;
		List<Button> buttons = congratulations(layer);
		assertEquals(3, buttons.size());
		String score = "" + progress.getScore(0);
		// The total adds the 100 recorded for index 5 to level 0's new score.
		String total = "" + (progress.getScore(0) + 100);
		// The score appears twice: on the timer label and on the board.
		assertEquals(2, find(layer, AtlasLabel.class, l -> l.getText().equals(score)).size()); // timer, board
		assertEquals(1, find(layer, AtlasLabel.class, l -> l.getText().equals(total)).size());
		tap(buttons.get(1)); // 1003
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The web activity is built from the sent intent to check the page its web view loads.
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		ViewGroup content = page.findViewById(android.R.id.content);
		assertEquals("http://www.studio.example/more/more.html",
				shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
		tap(buttons.get(2)); // 1004
		layer = loaded();
		// Next moves the current level from 0 to 1 and starts it without the board.
		assertEquals(1, progress.getLevel());
		assertEquals("Level 2", layer.levelLabel.getText());
		assertTrue(find(layer, Button.class, b -> true).isEmpty());
	}

	@Test
	public void aBetterScoreStaysAndRestartReloadsTheSameLevel() {
		GameProgress progress = GameProgress.getInstance();
		progress.recordScore(999, 0);
		PlayLayer layer = play(0);
		tapBody(layer, "block");
		await(() -> !layer.running);
		GameConfig.showMoreGames = false;
		List<Button> buttons = congratulations(layer);
		assertEquals(2, buttons.size());
		// The stored 999 is above this round's time left, so it stays, while level 1 is still
		// unlocked.
		assertEquals(999, progress.getScore(0));
		assertEquals(1, progress.getUnlockedLevel());
		tap(buttons.get(0)); // 1002
		await(() -> layer.running);
		// Restart keeps level 0 and brings the removed block back.
		assertEquals(0, progress.getLevel());
		assertNotNull(layer.getBody("block"));
	}

	@Test
	public void afterTheLastLevelNextSubmitsTheTotalAndOpensTheLevelMap() {
		final String[] submitted = new String[1];
		// Records the leaderboard id and score from the submission callback.
		WiGameClient client = new WiGameClient() {
			@Override
			public void wyScoreSubmitted(String leaderboardId, int score, int rank) {
				submitted[0] = leaderboardId + " " + score;
			}
		};
		WiGame.addWiGameClient(client);
		GameProgress.getInstance().recordScore(500, 0);
		PlayLayer layer = play(9);
		idle(300);
		tapBody(layer, "box1");
		tapBody(layer, "shelf"); // the rock falls on the hunter
		await(() -> layer.getBody("hunter") == null);
		tapBody(layer, "rock");
		List<Button> buttons = congratulations(layer);
		int total = GameProgress.getInstance().getTotalScore();
		assertTrue(total > 500);
		// The last button is next; after level 10 it opens the level map and submits the total.
		tap(buttons.get(buttons.size() - 1)); // 1004
		shows(LevelMapLayer.class);
		// The callback arrives later, so the test waits for it.
		assertEquals("YOUR_LEADERBOARD_ID " + total, await(() -> submitted[0]));
		// The client is removed only when every assertion above passed.
		WiGame.removeWiGameClient(client);
	}

	@Test
	public void bombOnItsSourceExplodesAndRemovesItselfAndItsTarget() {
		PlayLayer layer = play(3); // mode 0
		int bombs = played(R.raw.bomb);
		tapBody(layer, "shelf");
		await(() -> layer.getBody("wall") == null);
		assertNull(layer.getBody("bomb"));
		assertEquals(bombs + 1, played(R.raw.bomb));

		// On level 7 the firework leaves two unnamed bodies and the ledge survives.
		PlayLayer firework = play(7); // mode 2: two bullets, the ledge stays
		await(() -> firework.getBody("firework") == null);
		assertNotNull(firework.getBody("ledge"));
		assertEquals(2, unnamedBodies(firework));
		PlayLayer last = play(9); // mode 3: one bullet
		await(() -> last.getBody("firework") == null);
		assertEquals(1, unnamedBodies(last));
	}

	/**
	 * Counts world bodies that are not values in the bodies map, such as the bullets left by a
	 * firework.
	 */
	private static int unnamedBodies(PlayLayer layer) {
		int count = 0;
		for (Body body = layer.world.getBodyList(); body != null; body = body.getNext()) {
			count += layer.bodies.containsValue(body) ? 0 : 1;
		}
		return count;
	}

	@Test
	public void truckBombSwapsTheTruckForAFallingWreck() {
		PlayLayer layer = play(5); // mode 1
		Body truck = layer.getBody("truck");
		tapBody(layer, "shelf");
		await(() -> layer.getSprite("boom").isVisible());
		// The truck body is replaced by a new object, so the test compares references.
		await(() -> layer.getBody("truck") != truck);
		assertFalse(layer.getSprite("truck").isVisible());
		assertTrue(layer.getSprite("truck_dilapidated").isVisible());
		// The wreck is a dynamic body, so it falls.
		assertEquals(BodyType.DYNAMIC, layer.getBody("truck").peer.getType());
		await(() -> !layer.getSprite("boom").isVisible());
	}

	@Test
	public void hunterHitByItsDeadSourceDiesWithHisBulletElseTheBulletShootsThePanda() {
		PlayLayer layer = play(4);
		Sprite hunter = layer.getSprite("hunter");
		float[] walking = centre(hunter);
		tapBody(layer, "shelf");
		// A height of 20 marks the lying-dead frame, and the sprite's centre must not move when it
		// changes.
		await(() -> hunter.getHeight() == 20); // lying dead
		assertArrayEquals(walking, centre(hunter), 0.01f);
		await(() -> layer.getBody("hunter") == null);
		assertNull(layer.getBody("bullet"));
		assertTrue(played(R.raw.hunterdie) > 0);

		// Level 4 is started again without the shelf tap, so this time the bullet reaches the
		// panda.
		game.eventProc(1104);
		PlayLayer shot = loaded();
		int bullets = played(R.raw.diebybullet);
		await(() -> played(R.raw.diebybullet) > bullets);
		Sprite bullet = shot.getSprite("bullet");
		float[] blast = centre(bullet);
		idle(200); // the explosion grows around where the bullet hit
		assertArrayEquals(blast, centre(bullet), 0.01f);
		org.jbox2d.dynamics.joints.RevoluteJoint motor = (org.jbox2d.dynamics.joints.RevoluteJoint) shot
				.getJoint("wj1").peer;
		// After the panda is shot, the motor of joint wj1 is stopped.
		assertEquals(0, motor.getMotorSpeed(), 0);
		reloads(shot);
	}

	private static float[] centre(Sprite sprite) {
		return new float[] { sprite.getPositionX() + sprite.getWidth() / 2, sprite.getPositionY() + sprite.getHeight() / 2 };
	}

	@Test
	public void mineArmedByTheCartLosesButDetonatedByTheRockShowsItsWreck() {
		PlayLayer layer = play(6);
		// Level 6 is lost on its first run without a tap and reloads.
		reloads(layer);
		tapBody(layer, "shelf");
		await(() -> layer.getSprite("snag_bak").isVisible());
		assertFalse(layer.getSprite("mine").isVisible());
		tapBody(layer, "rock");
		idle(2000);
		assertTrue(layer.running);
	}

	@Test
	public void leverHitHardCutsTheBrakeJoint() {
		PlayLayer layer = play(2);
		org.jbox2d.collision.shapes.PolygonShape handle = (org.jbox2d.collision.shapes.PolygonShape) layer
				.getBody("lever").peer.getFixtureList().getShape();
		// Vertices 0 and 1 share a y within 1e-4.
		assertEquals("the handle stands square on the tilted lever", handle.m_vertices[0].y, handle.m_vertices[1].y, 1e-4);
		idle(1000);
		float start = layer.getBody("cart").getPosition().x;
		assertNotNull(layer.getJoint("brake"));
		tapBody(layer, "shelf");
		// Tapping the shelf leads to the brake joint being removed, after which the cart moves
		// right.
		await(() -> layer.getJoint("brake") == null);
		idle(500);
		assertTrue(layer.getBody("cart").getPosition().x > start);
	}

	@Test
	public void touchingGroundOrFallingBelowZeroLoses() {
		PlayLayer layer = play(7);
		tapBody(layer, "box1"); // the bee named ground_bee stays in the way
		reloads(layer);

		// No level has a gap to fall through: the cart is moved below the ground.
		for (String name : new String[] { "cart", "wheel1", "wheel2", "panda" }) {
			Body body = layer.getBody(name);
			// The four bodies drop by 5 meters and their angle is reset to 0.
			body.setTransform(body.getPosition().x, body.getPosition().y - 5, 0);
		}
		reloads(layer);
		// After the reload the panda is above 0 again.
		assertTrue(layer.getBody("panda").getPosition().y > 0);
	}

	@Test
	public void draggingAcrossClickableBodiesRemovesEach() {
		PlayLayer layer = play(1);
		Sprite first = layer.getSprite("box1");
		Sprite second = layer.getSprite("box2");
		// The drag starts away from the boxes, passes through each box's centre and ends
		// elsewhere, so only the moves cross them.
		touch(MotionEvent.ACTION_DOWN, 5, 300);
		for (Sprite box : new Sprite[] { first, second }) {
			touch(MotionEvent.ACTION_MOVE, box.getPositionX() + box.getWidth() / 2,
					box.getPositionY() + box.getHeight() / 2);
		}
		touch(MotionEvent.ACTION_UP, 300, 300);
		assertNull(layer.getBody("box1"));
		assertNull(layer.getBody("box2"));
	}
}
