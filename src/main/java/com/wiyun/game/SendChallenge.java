/*
 * Lets the user pick players from three tabs (friends, neighbors and leaderboard competitors) and
 * send them a challenge that carries the launch score, an optional bet and a byte blob.
 * onPostCreate requests the challenge definition. Event 55 stores it and requests friends. Events
 * 26, 27 and 28 then append players to their lists on the UI thread, and ListLoaded either unlocks
 * the screen or first fetches user info. requestId keeps the latest list or user-info request, so
 * events 19, 26, 27 and 28 carrying an older id are ignored. Selections live in one map shared by
 * all tabs.
 */
package com.wiyun.game;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.events.EventDispatcher;
import com.wiyun.game.events.GameEvent;
import com.wiyun.game.events.GameEventListener;
import com.wiyun.game.model.nearby.ChallengeInfo;
import com.wiyun.game.model.nearby.NearbyPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * com.wiyun.game.SendChallenge class is provided for you to send challenge to other players.
 * =========
 * How to use
 * =========
 * Launch:
 * {@code
 * Intent intent = new Intent(this, SendChallenge.class); // 'this' is an instance of android.content.Context
 * intent.putExtra("def_id", "<Your definition id>");
 * intent.putExtra("score", <The score value to challenge>);
 * intent.putExtra("blob", byte[] value);
 * startActivity(intent);
 * }
 * You can carry more information of your own via the blob value.
 */
public class SendChallenge extends ListActivity implements View.OnClickListener, View.OnFocusChangeListener, GameEventListener {
    /**
     * Read from the "score" extra (default 0); it is shown in the label, sent with the challenge
     * and used to query competitors.
     */
    int score;
    /**
     * Passed as read, possibly null, to ApiClient.sendChallenge.
     */
    private byte[] blob;
    private String definitionId;
    /**
     * When absent or empty, the third tab is hidden; otherwise it is passed to getCompetitors.
     */
    private String leaderboardId;
    ViewGroup mainPanel;
    View progressPanel;
    private Button tab1Button;
    private Button tab2Button;
    private Button tab3Button;
    /**
     * The three player lists only grow, by appending event data on the UI thread; neighbors arrive
     * 25 at a time.
     */
    List neighbors;
    List friends;
    List competitors;
    /**
     * Set on a successful load so that reopening the tab does not request again; friends need no
     * flag because they are requested once, right after the definition.
     */
    private boolean neighborsLoaded;
    private boolean competitorsLoaded;
    TextView challengeNameView;
    TextView scoreAndBetView;
    /**
     * Starts at 0 and changes only through the BidPicker result; onClick checks it against the
     * minimum bid and the user's honor.
     */
    int bet;
    /**
     * Each new list or user-info request overwrites this, so only the most recent one is matched
     * by onEvent.
     */
    long requestId;
    /**
     * Values are recycled and the map cleared in onDestroy.
     */
    Map bitmapCache;
    /**
     * Keyed by player id with the player as value. It is shared across tabs, so selections survive
     * tab switches and a player listed in two tabs counts once; its size multiplies the bet.
     */
    Map selectedPlayers;
    /**
     * 1 is friends, 2 neighbors and 3 competitors; getCellType, getItemAt, selectAll and
     * deselectAll all branch on it.
     */
    int tabMode;
    private EditText messageEdit;
    ChallengeInfo challengeInfo;
    /**
     * Total neighbor count reported by event 26, compared with neighbors.size() to decide whether
     * more pages exist.
     */
    int serverTotal;
    /**
     * Registered for the IMAGE_DOWNLOADED broadcast in readIntentExtras.
     */
    private BroadcastReceiver resultReceiver = new ImageDownloadedReceiver(this);

    /**
     * Cell types: 1 friend, 2 help text shown when the current tab's list is empty, 3 neighbor, 4
     * competitor, 5 the load-more row. With 25 neighbors, positions 0 to 24 give 3 and position 25
     * gives 5.
     */
    final int getCellType(int position) {
        return tabMode == 1 ?
                (friends.isEmpty() ? 2 : 1) :   // help text, friend
                (tabMode == 2 ? (neighbors.isEmpty() ? 2 : (position < neighbors.size() ? 3 : 5)) :  // help text, neighbor, load hint
                        (competitors.isEmpty() ? 2 : 4)); // help text, competitor
    }

    /**
     * Besides reading extras, this creates the collections the adapter reads and registers for
     * events, so it must run before bindViews and before onPostCreate's first request.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        definitionId = intent.getStringExtra("def_id");
        score = intent.getIntExtra("score", 0);
        blob = intent.getByteArrayExtra("blob");
        leaderboardId = intent.getStringExtra("leaderboard_id");
        competitors = new ArrayList();
        friends = new ArrayList();
        neighbors = new ArrayList();
        selectedPlayers = new HashMap();
        bitmapCache = new HashMap();

        // Matches tab1Button being marked selected in bindViews.
        tabMode = 1;

        IntentFilter filter = new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED");
        // Paired with unregisterReceiver and EventDispatcher.unregister in onDestroy.
        registerReceiver(resultReceiver, filter);

        // Needed so API results reach onEvent; the request in onPostCreate relies on it.
        EventDispatcher.getInstance().register(this);
    }

    /**
     * Returns a NearbyPlayer for a player row, a help string when the current list is empty
     * (position is then ignored), or null for the neighbor load-more row. For an empty neighbor
     * list the text depends on whether a location is available.
     */
    Object getItemAt(int position) {
        return tabMode == 1 ?
                (friends.isEmpty() ? ResHelper.text("wy_send_challenge_label_you_have_no_friends") : friends.get(position))
                : (tabMode == 2 ?
                (neighbors.isEmpty() ? getString(WiGame.isLocationAvailable() ? ResHelper.stringId("wy_send_challenge_label_no_neighbors") :
                        ResHelper.stringId("wy_send_challenge_label_cannot_locate_myself")) :
                        (position < neighbors.size() ? neighbors.get(position) : null))
                : (competitors.isEmpty() ? ResHelper.text("wy_label_no_competitor_found") : competitors.get(position)));
    }

    /**
     * All views are found through ResHelper ids, so this needs setContentView to have run.
     */
    private void bindViews() {
        progressPanel = findViewById(ResHelper.id("wy_ll_progress_panel"));
        mainPanel = (ViewGroup) findViewById(ResHelper.id("wy_ll_main_panel"));
        challengeNameView = (TextView) (findViewById(ResHelper.id("wy_tv_challenge_name")));
        scoreAndBetView = (TextView) (findViewById(ResHelper.id("wy_tv_score_and_bet")));
        messageEdit = (EditText) findViewById(ResHelper.id("wy_et_challenge_message"));
        messageEdit.setOnFocusChangeListener(this);
        ((Button) findViewById(ResHelper.id("wy_b_send"))).setOnClickListener(this);
        ((Button) findViewById(ResHelper.id("wy_b_close"))).setOnClickListener(this);
        ((Button) findViewById(ResHelper.id("wy_b_bet"))).setOnClickListener(this);
        tab1Button = (Button) findViewById(ResHelper.id("wy_tab"));
        tab1Button.setOnClickListener(this);
        tab1Button.setSelected(true);
        tab2Button = (Button) findViewById(ResHelper.id("wy_tab2"));
        tab2Button.setOnClickListener(this);
        tab3Button = (Button) findViewById(ResHelper.id("wy_tab3"));
        tab3Button.setOnClickListener(this);
        // The competitors tab is shown only when a leaderboard id was given.
        tab3Button.setVisibility(TextUtils.isEmpty(leaderboardId) ? View.GONE : View.VISIBLE);

        // Long-pressing the list opens the select-all and deselect-all menu built in
        // onCreateContextMenu.
        getListView().setOnCreateContextMenuListener(this);

        setListAdapter(new PlayerListAdapter(this));
    }

    /**
     * Recycles every non-null bitmap not yet recycled, then clears the map so no recycled bitmap
     * stays reachable.
     */
    private void recycleBitmaps() {
        Bitmap bm;
        for (Iterator iter = bitmapCache.values().iterator(); iter.hasNext();) {
            bm = (Bitmap) iter.next();
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
        bitmapCache.clear();
    }

    /**
     * The cast holds because bindViews installs a PlayerListAdapter.
     */
    final void notifyListChanged() {
        final ListAdapter adapter = getListAdapter();
        // The adapter is null after onDestroy calls setListAdapter(null), so runnables that arrive
        // late skip the refresh.
        if (adapter != null) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * Pages through neighbors with the loaded count as offset and 25 per page. With serverTotal
     * 60: 25 loaded requests offset 25, 50 loaded requests offset 50, and 60 loaded requests
     * nothing. Event 26 appends the page and refreshes serverTotal.
     */
    private void loadMoreNeighbors() {
        if (serverTotal > neighbors.size() && WiGame.isLocationAvailable()) {
            final int loadedCount = neighbors.size();
            progressPanel.setVisibility(View.VISIBLE);
            AvatarLoader.lockPanel(mainPanel);
            requestId = ApiClient.getNeighbors(WiGame.getLatitude(), WiGame.getLongitude(),
                    loadedCount, 25);
        }
    }

    /**
     * Removes only the current tab's players from the shared map; selections made in other tabs
     * stay, except for the same ids.
     */
    private void deselectAll() {
        List l = null;
        switch (tabMode) {
            case 1:
                l = friends;
                break;
            case 2:
                l = neighbors;
                break;
            case 3:
                l = competitors;
                break;
        }
        final Iterator it = l.iterator();
        while (it.hasNext()) {
            selectedPlayers.remove(((NearbyPlayer) it.next()).getId());
        }
        notifyListChanged();
    }

    /**
     * Adds every player of the current tab to the shared map, keyed by id, so players already
     * selected are simply replaced.
     */
    private void selectAll() {
        List l = null;
        switch (tabMode) {
            case 1:
                l = friends;
                break;
            case 2:
                l = neighbors;
                break;
            case 3:
                l = competitors;
                break;
        }
        final Iterator it = l.iterator();
        while (it.hasNext()) {
            NearbyPlayer player = (NearbyPlayer) it.next();
            selectedPlayers.put(player.getId(), player);
        }
        notifyListChanged();
    }

    /**
     * All view and list changes are posted with runOnUiThread instead of being made here.
     */
    @Override
    public void onEvent(GameEvent evt) {
        switch (evt.type) {
            // The definition result is not matched against requestId. Failure closes the screen,
            // because nothing can be sent without challengeInfo.
            case 55:
                if (evt.failed) {
                    runOnUiThread(new LoadFailed(this, evt));
                } else {
                    challengeInfo = (ChallengeInfo) evt.data;
                    // Send a second request
                    requestId = ApiClient.getFriends(WiGame.getMyId(), 0, 50);
                    runOnUiThread(new ShowDefinition(this));
                }
                break;
            // Competitors result. A failure only unlocks the screen, so the user can stay and use
            // the other tabs.
            case 27:
                if (evt.requestId == requestId) {
                    if (evt.failed) {
                        runOnUiThread(new UnlockWithMessage(this, evt));
                    } else {
                        // Setting the flag here, before the UI append runs, stops a second tab
                        // click from requesting again.
                        competitorsLoaded = true;
                        List addition = (List) evt.data;
                        // The list is changed on the UI thread, so the ListView never sees it change unnotified.
                        runOnUiThread(() -> {
                            competitors.addAll(addition);
                            new ListLoaded(this).run();
                        });
                    }
                }
                break;
            case 28:
                if (evt.requestId == requestId) {
                    if (evt.failed) {
                        runOnUiThread(new LoadFailed(this, evt));
                    } else {
                        List addition = (List) evt.data;
                        runOnUiThread(() -> {
                            friends.addAll(addition);
                            new ListLoaded(this).run();
                        });
                    }
                }
                break;
            // Neighbors result. Its total updates serverTotal, which loadMoreNeighbors uses to
            // page.
            case 26:
                if (evt.requestId == requestId) {
                    if (evt.failed) {
                        runOnUiThread(new LoadFailed(this, evt));
                    } else {
                        neighborsLoaded = true;
                        serverTotal = evt.total;
                        List addition = (List) evt.data;
                        runOnUiThread(() -> {
                            neighbors.addAll(addition);
                            new ListLoaded(this).run();
                        });
                    }
                }
                break;
            // Send result. It is not checked against requestId, because the id returned by
            // sendChallenge is not kept.
            case 56:
                if (evt.failed) {
                    runOnUiThread(new UnlockWithMessage(this, evt));
                } else {
                    runOnUiThread(new ChallengeSent(this));
                }
                break;
            case 19:
                // Matches the getUserInfo request started by ListLoaded.
                if (requestId == evt.requestId) {
                    runOnUiThread(new UserInfoLoaded(this));

                    evt.propagate = false;
                }
                break;
        }
    }

    /**
     * Request code 1 is the BidPicker launched from the bet button. A missing value resets the bet
     * to 0, and the label is redrawn with the score and the new bet.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    bet = data.getIntExtra("value", 0);
                    scoreAndBetView.setText(String.format(ResHelper.text("wy_label_score_is_x_bet_is_y"),
                            String.valueOf(score), bet));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Send is checked in this order: at least one player selected, bet at least the minimum bid,
     * then total stake within honor. With a bet of 10 and 3 players, 30 must not exceed honor. A
     * bet of 0 skips the honor check.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == ResHelper.id("wy_b_send")) {
            if (selectedPlayers.isEmpty()) {
                Toast.makeText(this, ResHelper.stringId("wy_toast_select_one_friend_at_least"),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (bet < challengeInfo.getMinBid()) {
                    Toast.makeText(this, ResHelper.stringId("wy_toast_challenge_require_bid"),
                            Toast.LENGTH_SHORT).show();
                } else if (bet > 0 && bet * selectedPlayers.size() > WiGame.getCurrentUser().getHonor()) {
                    Toast.makeText(this, String.format(ResHelper.text("wy_toast_point_is_not_enough"),
                            bet * selectedPlayers.size()), Toast.LENGTH_SHORT).show();
                } else {
                    // Joins the selected ids with commas. "a,b," becomes "a,b" once the trailing
                    // comma is removed.
                    StringBuilder ids = new StringBuilder();
                    Map.Entry e;
                    String id2;
                    for (Iterator iter = selectedPlayers.entrySet().iterator(); iter.hasNext();) {
                        e = (Map.Entry) iter.next();
                        id2 = (String) e.getKey();
                        ids.append(id2).append(',');
                    }
                    if (ids.length() > 0) {
                        ids.deleteCharAt(ids.length() - 1);
                    }
                    // The panel stays locked until event 56 either closes the screen or unlocks
                    // it.
                    progressPanel.setVisibility(View.VISIBLE);
                    AvatarLoader.lockPanel(mainPanel);
                    ApiClient.sendChallenge(challengeInfo.getId(), messageEdit.getText().toString().trim(),
                            ids.toString(), score, bet, blob);
                }
            }
        } else if (id == ResHelper.id("wy_b_bet")) {
            Intent intent = new Intent(this, BidPicker.class);
            intent.putExtra("min", challengeInfo.getMinBid());
            intent.putExtra("max", challengeInfo.getMaxBid());
            intent.putExtra("init", bet);
            startActivityForResult(intent, 1);
        } else if (id == ResHelper.id("wy_b_close")) {
            finish();
        } else if (id == ResHelper.id("wy_tab") || id == ResHelper.id("wy_tab2")
                || id == ResHelper.id("wy_tab3")) {
            // Clicking the tab that is already selected does nothing.
            if (!view.isSelected()) {
                tab1Button.setSelected(false);
                tab2Button.setSelected(false);
                tab3Button.setSelected(false);
                view.setSelected(true);
                if (id == ResHelper.id("wy_tab")) {
                    tabMode = 1;
                    notifyListChanged();
                } else if (id == ResHelper.id("wy_tab2")) {
                    // Neighbors are fetched on the first visit only, and only with a location;
                    // without one, the tab shows the cannot-locate text.
                    if (!neighborsLoaded && WiGame.isLocationAvailable()) {
                        progressPanel.setVisibility(View.VISIBLE);
                        AvatarLoader.lockPanel(mainPanel);
                        requestId = ApiClient.getNeighbors(
                                WiGame.getLatitude(), WiGame.getLongitude(), 0, 25);
                    }
                    // The tab switches at once, so it shows empty-list help text until the fetched
                    // players arrive.
                    tabMode = 2;
                    notifyListChanged();
                } else if (id == ResHelper.id("wy_tab3")) {
                    // Competitors are fetched on the first successful visit, with the launch
                    // score.
                    if (!competitorsLoaded) {
                        progressPanel.setVisibility(View.VISIBLE);
                        AvatarLoader.lockPanel(mainPanel);
                        requestId = ApiClient.getCompetitors(leaderboardId, score);
                    }
                    tabMode = 3;
                    notifyListChanged();
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids 1 and 2 are the ones added in onCreateContextMenu.
        switch (item.getItemId()) {
            case 1:
                selectAll();
                break;
            case 2:
                deselectAll();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation, fullscreen and the no-title feature are set before setContentView, which
        // Android requires for requestWindowFeature.
        setRequestedOrientation(WiGame.screenOrientation);
        if (WiGame.fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResHelper.layout("wy_activity_send_challenge"));
        readIntentExtras();

        // Comes after readIntentExtras because it reads leaderboardId and the adapter reads the
        // lists.
        bindViews();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        menu.add(0, 1, 0, ResHelper.stringId("wy_context_item_select_all"));
        menu.add(0, 2, 0, ResHelper.stringId("wy_context_item_deselect_all"));
    }

    @Override
    protected void onDestroy() {
        // Clearing the adapter first lets notifyListChanged skip refreshes from runnables that
        // arrive after this point.
        setListAdapter(null);
        unregisterReceiver(resultReceiver);
        EventDispatcher.getInstance().unregister(this);
        recycleBitmaps();
        WiGame.onActivityDestroyed();
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Selecting the existing text on focus lets typing replace it.
        if (hasFocus) {
            messageEdit.selectAll();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Player rows toggle selection in the shared map. Help-text rows (type 2) do nothing, and
        // the load-more row (type 5) fetches the next neighbor page.
        switch (getCellType(position)) {
            case 1:
            case 3:
            case 4:
                final NearbyPlayer player = (NearbyPlayer) getItemAt(position);
                if (selectedPlayers.containsKey(player.getId())) {
                    selectedPlayers.remove(player.getId());
                } else {
                    selectedPlayers.put(player.getId(), player);
                }
                notifyListChanged();
                break;
            case 5:
                this.loadMoreNeighbors();
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Locks the screen until the definition, friends and user-info chain in onEvent finishes.
        // This runs after onCreate, so the panels already exist.
        progressPanel.setVisibility(View.VISIBLE);
        AvatarLoader.lockPanel(mainPanel);
        ApiClient.getChallengeDefinition(definitionId);
    }

    /**
     * A failed send or competitors load. Unlocks the panel so the user can retry, and shows the
     * server message; the screen stays, so the competitors tab asks again next time it is opened.
     */
    private static final class UnlockWithMessage implements Runnable {
        UnlockWithMessage(SendChallenge hostActivity, GameEvent evt) {
            this.hostActivity = hostActivity;
            this.evt = evt;
        }

        @Override
        public void run() {
            // The panel is unlocked but the screen stays open; evt.data is shown as the message.
            hostActivity.progressPanel.setVisibility(View.INVISIBLE);
            AvatarLoader.unlockPanel(hostActivity.mainPanel);

            Toast.makeText(hostActivity, ((String) evt.data), Toast.LENGTH_SHORT).show();
        }

        final SendChallenge hostActivity;
        private final GameEvent evt;
    }

    /**
     * Final unlock for loads that first had to fetch user info through ListLoaded.
     */
    private static final class UserInfoLoaded implements Runnable {
        UserInfoLoaded(SendChallenge hostActivity) {
            this.hostActivity = hostActivity;
        }

        @Override
        public void run() {
            hostActivity.progressPanel.setVisibility(View.INVISIBLE);
            AvatarLoader.unlockPanel(hostActivity.mainPanel);
        }

        final SendChallenge hostActivity;
    }

    /**
     * Shows the sent toast and closes the screen; the panel stays locked until the screen goes.
     */
    private static final class ChallengeSent implements Runnable {
        ChallengeSent(SendChallenge hostActivity) {
            this.hostActivity = hostActivity;
        }

        @Override
        public void run() {
            Toast.makeText(hostActivity, ResHelper.stringId("wy_toast_challenge_is_sent"), Toast.LENGTH_SHORT).show();

            hostActivity.finish();
        }

        final SendChallenge hostActivity;
    }

    /**
     * Friends, neighbors or competitors loaded. The panel is unlocked only once user info is
     * loaded; otherwise event 19 unlocks it later.
     */
    private static final class ListLoaded implements Runnable {
        ListLoaded(SendChallenge hostActivity) {
            this.hostActivity = hostActivity;
        }

        @Override
        public void run() {
            // Refreshes the list for the appended players before deciding whether to unlock.
            hostActivity.notifyListChanged();

            if (WiGame.isUserInfoLoaded()) {
                hostActivity.progressPanel.setVisibility(View.INVISIBLE);
                AvatarLoader.unlockPanel(hostActivity.mainPanel);
            } else {
                // The new id replaces requestId so that event 19 unlocks the panel through
                // UserInfoLoaded.
                hostActivity.requestId = ApiClient.getUserInfo(WiGame.getMyId());
            }
        }

        final SendChallenge hostActivity;
    }

    /**
     * Definition, friends or neighbors load failed. Shows the message and closes the screen.
     */
    private static final class LoadFailed implements Runnable {
        LoadFailed(SendChallenge hostActivity, GameEvent evt) {
            this.hostActivity = hostActivity;
            this.evt = evt;
        }

        @Override
        public void run() {
            // Closes the screen after showing evt.data as the message.
            Toast.makeText(hostActivity, ((String) evt.data), Toast.LENGTH_SHORT).show();

            hostActivity.finish();
        }

        final SendChallenge hostActivity;
        private final GameEvent evt;
    }

    /**
     * Fills the challenge name and the score-and-bet label once the definition arrives, using the
     * current bet, which is 0 unless a bid was already picked.
     */
    private static final class ShowDefinition implements Runnable {
        ShowDefinition(SendChallenge hostActivity) {
            this.hostActivity = hostActivity;
        }

        @Override
        public void run() {
            hostActivity.challengeNameView.setText(hostActivity.challengeInfo.getName());
            hostActivity.scoreAndBetView.setText(String.format(ResHelper.text("wy_label_score_is_x_bet_is_y"),
                    String.valueOf(hostActivity.score), hostActivity.bet));
        }

        final SendChallenge hostActivity;
    }
}
