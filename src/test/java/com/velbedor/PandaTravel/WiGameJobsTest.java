/*
 * Exercises the WiYun integration through GameDriver's game and its await and loaded helpers.
 * Every test first waits until loading has signed in, then raises game events by number and checks
 * what the service records or shows. Pages are fetched by opening the URL of the VIEW intent the
 * game starts and reading the whole body as one string.
 */
package com.velbedor.PandaTravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wiyun.game.WiGame;
import com.wiyun.game.WiGameClient;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;

/** The WiYun jobs as the game runs them: sign-in while loading, score submission, the service's pages. */
public class WiGameJobsTest extends GameDriver {
	private static final String BOARD = "YOUR_LEADERBOARD_ID";

	@Before
	public void signedIn() {
		// Holds every test until WiGame.isLoggedIn is true, so user id, coins and score calls all
		// see the signed-in user.
		await(WiGame::isLoggedIn);
	}

	@Test
	public void loadingSignsInAsTheServiceUser() throws IOException {
		assertEquals("u1", WiGame.getMyId());
		assertEquals(500, WiGame.getCurrentUser().getCoins());
		game.eventProc(1005);
		// Event 1005 from the game starts a VIEW intent, and the page behind its URL is the
		// service's home page for the signed-in user.
		String home = page(await(() -> shadowOf(game.getApplication()).getNextStartedActivity()));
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
			// Ten levels at 100 each make up the total of 1000 expected in the submission.
			GameProgress.getInstance().recordScore(100, level);
		}
		// Event 1009 on the play layer submits the total, and the client hears it in
		// wyScoreSubmitted as board, score and rank joined by spaces.
		layer.eventProc(1009);
		assertEquals(BOARD + " 1000 2", await(() -> submitted[0]));
		WiGame.removeWiGameClient(client);
	}

	@Test
	public void pauseMenuLeaderboardListsSubmittedScore() throws IOException {
		// The score is submitted directly, before play starts, so the leaderboard page opened
		// later already lists it.
		WiGame.submitScore(BOARD, 1200, null);
		PlayLayer layer = play();
		layer.eventProc(1005);
		Intent view = await(() -> shadowOf(game.getApplication()).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		String board = page(view);
		assertTrue(board, board.contains("<td>2</td><td>Panda Fan</td><td>1200</td>"));
	}

	private PlayLayer play() {
		game.eventProc(1100);
		return loaded();
	}

	private static String page(Intent view) throws IOException {
		try (Scanner in = new Scanner(new URL(view.getDataString()).openStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one string.
			return in.useDelimiter("\\A").next();
		}
	}
}
