/*
 * Tests BusinessManager's version check and notice check against BusinessServer, whose port comes
 * from the business_server string. setUp resets the server and the static GameConfig values, since
 * they outlive each test: the installed version becomes 22.0.8 and more-games is off. The server's
 * answers reach the game's handler later, so await idles the main looper and sleeps in turns until
 * a probe yields a value. offer skips the network and dispatches message 1000 straight to the
 * handler with the keys of MessageKeys.keys[0], so the dialog buttons can be checked for each URL
 * and force flag.
 */
package com.velbedor.busiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbedor.PandaTravel.PandaTravel;
import com.velbedor.PandaTravel.R;
import com.velbedor.sound.GameConfig;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BusinessServer;

@RunWith(RobolectricTestRunner.class)
public class BusinessManagerTest {
	private static final String APK = "http://www.studio.example/PandaTravel-22.1.0.apk";
	private PandaTravel game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(PandaTravel.class).get();
		BusinessServer.start(Uri.parse(game.getString(R.string.business_server)).getPort());
		BusinessServer.reset();
		// These are static fields, so a value left by an earlier test would change which offer the
		// server's answer triggers.
		GameConfig.VERSION = "22.0.8";
		GameConfig.showMoreGames = false;
	}

	@Test
	public void newerVersionOffersUpdateThatOpensItsUrl() {
		// Installed 22.0.8 against the server's 22.1.0 makes the update dialog appear, filled with
		// the server's version, size and text.
		new BusinessManager(game, game.handler).checkVersion();
		Dialog dlg = await(ShadowDialog::getLatestDialog);
		assertTrue(text(dlg, R.id.update_version).endsWith("22.1.0"));
		assertTrue(text(dlg, R.id.update_size).endsWith("3.2 MB"));
		assertEquals("Two new levels and a faster cart.", text(dlg, R.id.update_info));

		dlg.findViewById(R.id.btn_update).performClick();
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(APK, view.getDataString());
		// Without the force flag, updating opens the URL and closes the dialog, but the game keeps
		// running.
		assertFalse(dlg.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void sameVersionOffersNothing() throws InterruptedException {
		GameConfig.VERSION = "22.1.0";
		new BusinessManager(game, game.handler).checkVersion();
		// No dialog can be awaited here, so the test idles the looper twenty times, 50 ms apart,
		// and then expects that none came.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void offerButtonsFollowUrlAndForceFlag() {
		// A market URL with force off leaves the dialog open on update and starts nothing; only
		// cancel closes it, and the game keeps running.
		Dialog dlg = offer(game, "market://details?id=com.velbedor.PandaTravel", "false");
		dlg.findViewById(R.id.btn_update).performClick();
		assertTrue(dlg.isShowing());
		assertNull(shadowOf(game).getNextStartedActivity());
		dlg.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dlg.isShowing());
		assertFalse(game.isFinishing());

		// With force on, update opens the URL and ends the activity, so cancel is checked again on
		// a second activity that is still running.
		dlg = offer(game, APK, "true");
		dlg.findViewById(R.id.btn_update).performClick();
		assertEquals(APK, shadowOf(game).getNextStartedActivity().getDataString());
		assertFalse(dlg.isShowing());
		assertTrue(game.isFinishing());

		PandaTravel other = Robolectric.buildActivity(PandaTravel.class).get();
		dlg = offer(other, APK, "true");
		dlg.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dlg.isShowing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void newestNoticeNotifiesAndOpensNotifyActivity() {
		new BusinessManager(game, game.handler).checkNotices();
		NotificationManager manager = game.getSystemService(NotificationManager.class);
		// Notification id 1 carries the newest notice's text; checkNotices also turns
		// GameConfig.showMoreGames on.
		Notification notice = await(() -> shadowOf(manager).getNotification(1));
		String newest = "More games are out: have a look.";
		assertEquals(newest, notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(GameConfig.showMoreGames);

		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());
		NotifyActivity page = Robolectric.buildActivity(NotifyActivity.class, open).setup().get();
		ViewGroup content = page.findViewById(android.R.id.content);
		assertEquals(newest, ((TextView) content.getChildAt(0)).getText().toString());

		// Message 1002 with its text under MessageKeys.keys[3][1] replaces notification 1, and the
		// new content intent carries that text as an extra.
		Message next = game.handler.obtainMessage(1002); // a later notice opens its own text
		Bundle data = new Bundle();
		data.putString(MessageKeys.keys[3][1].name, "Two new levels.");
		next.setData(data);
		game.handler.dispatchMessage(next);
		open = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
		assertEquals("Two new levels.", open.getStringExtra(MessageKeys.keys[3][1].name));
	}

	private static Dialog offer(PandaTravel travel, String url, String force) {
		// Keys 1 to 5 of row 0 carry the URL, the text, the force flag as a string, the version
		// and the size; key 0 is not set.
		MessageKeys[] names = MessageKeys.keys[0];
		Bundle data = new Bundle();
		data.putString(names[1].name, url);
		data.putString(names[2].name, "text");
		data.putString(names[3].name, force);
		data.putString(names[4].name, "22.1.0");
		data.putString(names[5].name, "3.2 MB");
		Message msg = travel.handler.obtainMessage(1000);
		msg.setData(data);
		// dispatchMessage runs the handler at once on this thread, so the dialog already exists
		// when this returns.
		travel.handler.dispatchMessage(msg);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dlg, int id) {
		return ((TextView) dlg.findViewById(id)).getText().toString();
	}

	private static <T> T await(Supplier<T> probe) {
		// Idling first runs whatever is already posted, so a ready value is returned without a
		// sleep; after 400 rounds of idling and sleeping the test fails.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T value = probe.get();
			if (value != null) {
				return value;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
