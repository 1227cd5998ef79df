/*
 * Exercises SendChallenge and BidPicker under Robolectric with a signed-in session: the challenge
 * header, the friends, nearby and competitor tabs, row selection, the bet picker and sending. open
 * builds the screen with a score of 1000 and a one-byte blob. Through settle, it waits until
 * loading is over, the main panel is unlocked and the list holds the expected number of rows. Rows
 * are read by building them through the adapter and taking their ViewHolder tag. Positions come
 * from UserMapTest.locate, and resetting WiGameService drops the session, so requests fail until
 * WiGameTest.signIn runs again.
 */
package com.wiyun.game;

import static com.wiyun.game.WiGameTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velbedor.PandaTravel.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import standin.WiGameService;

@RunWith(RobolectricTestRunner.class)
public class SendChallengeTest {
    private Application app;
    private final List<ActivityController<SendChallenge>> started = new ArrayList<ActivityController<SendChallenge>>();

    @Before
    public void setUp() {
        app = WiGameTest.signIn();
    }

    /** Every screen leaves the dispatcher, so no later test hears it answer events. */
    @After
    public void tearDown() {
        for (ActivityController<SendChallenge> c : started) {
            c.destroy();
        }
    }

    /** Opens the screen and waits until it is unlocked with count players in the current tab. */
    private SendChallenge open(String definitionId, String leaderboardId, int count) {
        // def_id picks the challenge definition; a null leaderboard_id leaves the competitor tab
        // hidden, as the first test checks.
        Intent intent = new Intent(app, SendChallenge.class).putExtra("def_id", definitionId).putExtra("score", 1000)
                .putExtra("leaderboard_id", leaderboardId).putExtra("blob", new byte[] {1});
        ActivityController<SendChallenge> c = Robolectric.buildActivity(SendChallenge.class, intent).setup();
        started.add(c);
        // A negative count skips settling, for screens that are expected to close without loading
        // a list.
        return count < 0 ? c.get() : settle(c.get(), count);
    }

    private static SendChallenge settle(SendChallenge a, int count) {
        // All three must hold at once: the panel is hidden, the main panel's first child is
        // enabled again, and the adapter has count rows, footer rows included.
        return await(() -> a.progressPanel.getVisibility() != View.VISIBLE && a.mainPanel.getChildAt(0).isEnabled()
                && a.getListAdapter().getCount() == count ? a : null);
    }

    private static ViewHolder row(SendChallenge a, int position) {
        // Builds a fresh row with no recycled view, so its ViewHolder reflects the adapter's
        // current data rather than what is on screen.
        return (ViewHolder) a.getListAdapter().getView(position, null, a.getListView()).getTag();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void openShowsDefinitionThenFriendsWithAvatars() {
        SendChallenge a = open("c1", null, 2);
        assertEquals("Beat my score", a.challengeNameView.getText().toString());
        assertEquals("Score is 1000, bet is 0", a.scoreAndBetView.getText().toString());
        ViewHolder friend = row(a, 0);
        assertEquals("Bamboo Bao", friend.text1.getText().toString());
        assertEquals("Last played PandaTravel", friend.text3.getText().toString());
        assertEquals(View.VISIBLE, friend.text2.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.wy_tab3).getVisibility());
        // The avatar arrives after its download; the shown row is refreshed with it.
        await(() -> a.getListView().getChildCount() == 2
                && ((ViewHolder) a.getListView().getChildAt(0).getTag()).image.getDrawable() != null ? true : null);

        // Unknown definition c9: the screen closes with a toast and never settles, hence count -1.
        SendChallenge unknown = open("c9", null, -1);
        await(() -> unknown.isFinishing() ? true : null);
        assertEquals("No such challenge: c9", toast());
    }

    @Test
    public void tabsListNeighboursByDistanceAndCompetitorsWhichMayAskAgain() {
        SendChallenge a = open("c1", "YOUR_LEADERBOARD_ID", 2);
        click(a, R.id.wy_tab2);
        // With no known location, the nearby tab shows a single row with the cannot-locate label.
        assertEquals(app.getString(R.string.wy_send_challenge_label_cannot_locate_myself), row(a, 0).text1.getText().toString());

        UserMapTest.locate(39.9042, 116.4074);
        // Switching away and back makes the tab load again now that a location is set.
        click(a, R.id.wy_tab);
        click(a, R.id.wy_tab2);
        // Two neighbours plus a footer make 3 rows, and the footer says nothing more is left.
        settle(a, 3);
        ViewHolder near = row(a, 0);
        assertEquals("Bamboo Bao", near.text1.getText().toString());
        assertEquals("Now 6.3 km from me", near.text4.getText().toString());
        assertEquals("Recently 14.8 km from me", row(a, 1).text4.getText().toString());
        assertEquals("No more to load", row(a, 2).text1.getText().toString());
        assertEquals("Showing 2 of 2", row(a, 2).text2.getText().toString());

        UserMapTest.locate(30.66, 104.06); // 26 players near, N1 listed at two recorded positions
        SendChallenge crowd = open("c1", null, 2);
        click(crowd, R.id.wy_tab2);
        // The first page holds 25 of the 27 entries (N1 counted twice) plus the footer, 26 rows;
        // the footer offers the remaining 27 - 25 = 2.
        settle(crowd, 26);
        assertEquals("Load the next 2", row(crowd, 25).text1.getText().toString());
        assertEquals("Showing 25 of 27", row(crowd, 25).text2.getText().toString());
        // Tapping the footer appends the next page: 27 entries plus the footer make 28 rows.
        shadowOf(crowd.getListView()).performItemClick(25);
        settle(crowd, 28);
        assertEquals("N26", row(crowd, 26).text1.getText().toString());
        assertEquals("Showing 27 of 27", row(crowd, 27).text2.getText().toString());

        WiGameService.reset(); // drops the session: the competitors request fails
        // The failed request leaves the screen open, with a toast and a single no-competitor row.
        click(a, R.id.wy_tab3);
        settle(a, 1);
        assertEquals("Not signed in", toast());
        assertFalse(a.isFinishing());
        assertEquals(app.getString(R.string.wy_label_no_competitor_found), row(a, 0).text1.getText().toString());

        WiGameTest.signIn();
        // After signing in again, the tab is left and reopened to retry, and it settles at 3 rows.
        click(a, R.id.wy_tab);
        click(a, R.id.wy_tab3);
        settle(a, 3);
        assertEquals("Best score: 1500", row(a, 0).text3.getText().toString());
    }

    @Test
    public void rowTapTogglesAndContextMenuSelectsAllOfTab() {
        SendChallenge a = open("c1", null, 2);
        // A row tap toggles only that row's check box; a second tap clears it.
        shadowOf(a.getListView()).performItemClick(1);
        assertTrue(row(a, 1).checkBox.isChecked());
        assertFalse(row(a, 0).checkBox.isChecked());
        shadowOf(a.getListView()).performItemClick(1);
        assertTrue(a.selectedPlayers.isEmpty());

        // Context item 1 checks every row of the current tab, and item 2 clears the whole
        // selection.
        a.onContextItemSelected(new RoboMenuItem(1));
        assertEquals(2, a.selectedPlayers.size());
        assertTrue(row(a, 0).checkBox.isChecked());
        a.onContextItemSelected(new RoboMenuItem(2));
        assertTrue(a.selectedPlayers.isEmpty());
    }

    /** Picks the bet in BidPicker as the user does and hands the result back. */
    private static void bet(SendChallenge a, int value) {
        click(a, R.id.wy_b_bet);
        // BidPicker is started for a result; its intent carries min, max and init.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        BidPicker picker = Robolectric.buildActivity(BidPicker.class, pick).setup().get();
        ((SeekBar) picker.findViewById(R.id.wy_sb_bid)).setProgress(value - pick.getIntExtra("min", -1));
        click(picker, R.id.wy_b_ok);
        // Hands the picker's result code and data back to SendChallenge as its activity result.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void bidPickerOpensWithinBoundsAndReturnsBet() {
        SendChallenge a = open("c1", null, 2);
        bet(a, 20);
        assertEquals("Score is 1000, bet is 20", a.scoreAndBetView.getText().toString());
        click(a, R.id.wy_b_bet);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Reopening passes the bet just chosen as init, with 50 as the upper bound.
        assertEquals(50, pick.getIntExtra("max", 0));
        assertEquals(20, pick.getIntExtra("init", 0));

        Intent outside = new Intent(app, BidPicker.class).putExtra("min", 10).putExtra("max", 30).putExtra("init", 45);
        BidPicker picker = Robolectric.buildActivity(BidPicker.class, outside).setup().get();
        // An init of 45, above max 30, is shown as 30.
        assertEquals("30", ((TextView) picker.findViewById(R.id.wy_tv_bid)).getText().toString());
        click(picker, R.id.wy_b_cancel);
        assertTrue(picker.isFinishing());
        // Cancel returns RESULT_CANCELED with no data.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void sendChecksSelectionAndStakeThenServiceRecordsIt() throws Exception {
        UserMapTest.locate(39.9042, 116.4074);
        SendChallenge a = open("c1", null, 2);
        click(a, R.id.wy_b_send);
        assertEquals(app.getString(R.string.wy_toast_select_one_friend_at_least), toast());

        // Selects both friends and then both neighbours; two plus two give 3 selected, so one
        // player is in both tabs and is held once.
        a.onContextItemSelected(new RoboMenuItem(1));
        click(a, R.id.wy_tab2);
        settle(a, 3);
        a.onContextItemSelected(new RoboMenuItem(1));
        assertEquals(3, a.selectedPlayers.size());
        bet(a, 50);
        click(a, R.id.wy_b_send);
        // A bet of 50 for each of 3 players puts 3 × 50 = 150 honor at stake, more than the user
        // holds.
        assertEquals("You do not have the 150 honor at stake.", toast());

        // At 40 the stake is 120; with the session dropped the send fails, and the screen stays
        // open and settles again.
        bet(a, 40);
        WiGameService.reset(); // drops the session: the send fails
        click(a, R.id.wy_b_send);
        settle(a, 3);
        assertEquals("Not signed in", toast());
        assertFalse(a.isFinishing());

        WiGameTest.signIn();
        click(a, R.id.wy_b_send);
        await(() -> a.isFinishing() ? true : null);
        assertEquals(app.getString(R.string.wy_toast_challenge_is_sent), toast());
        // After the send, the 3 × 40 = 120 honor staked has left the user with 0.
        assertEquals(0, ApiClient.fetch("/user/info", "GET", "user_id", "u1").getInt("honor"));

        SendChallenge high = open("c2", null, 2); // minimum bid 10, the bet starts at 0
        shadowOf(high.getListView()).performItemClick(0);
        click(high, R.id.wy_b_send);
        assertEquals(app.getString(R.string.wy_toast_challenge_require_bid), toast());
    }
}
