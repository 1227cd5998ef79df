package com.velbedor.PandaTravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.game.WiGame;
import com.wiyun.game.WiGameClient;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BusinessServer;
import standin.WiGameService;

/** The WiYun jobs as the game runs them: sign-in while loading, score submission, the service's pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class WiGameJobsTest {
	private static final String BOARD = "YOUR_LEADERBOARD_ID";
	private PandaTravel game;

	@Before
	public void startGame() {
		Context app = RuntimeEnvironment.getApplication();
		WiGameService.start(Uri.parse(app.getString(R.string.wiyun_server)).getPort());
		WiGameService.reset();
		BusinessServer.start(Uri.parse(app.getString(R.string.business_server)).getPort());
		BusinessServer.reset();
		game = Robolectric.buildActivity(PandaTravel.class).setup().get();
		waitFor(() -> {
			Scene scene = Director.getInstance().getRunningScene();
			return scene != null && !scene.getChildren().isEmpty()
					&& scene.getChildren().get(0) instanceof MainMenuLayer && WiGame.isLoggedIn() ? true : null;
		});
	}

	@Test
	public void loadingSignsInAsTheServiceUser() throws IOException {
		assertEquals("u1", WiGame.getMyId());
		assertEquals(500, WiGame.getCurrentUser().getCoins());
		game.eventProc(1005);
		String home = page(waitFor(() -> shadowOf(game.getApplication()).getNextStartedActivity()));
		assertTrue(home, home.contains("Signed in as Panda Fan"));
	}

	@Test
	public void pauseMenuSubmitsTotalScoreAndClientGetsItsRank() {
		final String[] submitted = new String[1];
		WiGameClient client = new WiGameClient() {
			@Override
			public void wyScoreSubmitted(String leaderboardId, int score, int rank) {
				submitted[0] = leaderboardId + " " + score + " " + rank;
			}
		};
		WiGame.addWiGameClient(client);
		PlayLayer layer = play();
		for (int level = 0; level < 10; level++) {
			GameProgress.getInstance().recordScore(100, level);
		}
		layer.eventProc(1009);
		assertEquals(BOARD + " 1000 2", waitFor(() -> submitted[0]));
		WiGame.removeWiGameClient(client);
	}

	@Test
	public void pauseMenuLeaderboardListsSubmittedScore() throws IOException {
		WiGame.submitScore(BOARD, 1200, null);
		PlayLayer layer = play();
		layer.eventProc(1005);
		Intent view = waitFor(() -> shadowOf(game.getApplication()).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		String board = page(view);
		assertTrue(board, board.contains("<td>2</td><td>Panda Fan</td><td>1200</td>"));
	}

	private PlayLayer play() {
		game.eventProc(1100);
		final PlayLayer layer = PlayLayer.instance;
		waitFor(() -> layer.running ? true : null);
		return layer;
	}

	private static String page(Intent view) throws IOException {
		try (Scanner in = new Scanner(new URL(view.getDataString()).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/** Idles the main looper while worker threads run for real, until the condition gives a value. */
	private static <T> T waitFor(Supplier<T> condition) {
		long end = System.nanoTime() + 20_000_000_000L;
		for (T value = condition.get(); ; value = condition.get()) {
			if (value != null) {
				return value;
			}
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
