/*
 * Robolectric tests that sign the game in against WiGameService and check three paths. The first
 * is request failures and reply ids, delivered as GameEvents through EventDispatcher. The second
 * is an avatar download announced by a broadcast and then served from file and from a map cache.
 * The third is purchase counting and alias lookup in FileUtils. Each test collects every
 * dispatched event into one shared list and waits by polling through await, which runs the main
 * looper before each check.
 */
package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.velbedor.PandaTravel.R;
import com.wiyun.game.events.EventDispatcher;
import com.wiyun.game.events.GameEvent;
import com.wiyun.game.events.GameEventListener;
import com.wiyun.game.model.nearby.StoreItem;
import com.wiyun.game.model.nearby.NearbyPlayer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WiGameService;

@RunWith(RobolectricTestRunner.class)
public class WiGameTest {
    private Application app;
    private final List<GameEvent> events = new ArrayList<GameEvent>();
    /**
     * Adds and scans both lock events, so the list can be filled on whatever thread the dispatcher
     * calls from while event() walks it.
     */
    private final GameEventListener listener = e -> {
        synchronized (events) {
            events.add(e);
        }
    };

    @Before
    public void setUp() {
        // Registered before signIn so that events raised while logging in are kept too; JUnit
        // builds a new instance per test, so the list starts empty.
        EventDispatcher.getInstance().register(listener);
        app = signIn();
    }

    /** The stand-in service afresh, and the game signed in to it as at its start. */
    static Application signIn() {
        Application app = RuntimeEnvironment.getApplication();
        // Uri.getPort gives -1 when the string has no explicit port.
        WiGameService.start(Uri.parse(app.getString(R.string.wiyun_server)).getPort());
        WiGameService.reset();
        WiGame.init(app, "YOUR_WIYUN_APP_KEY", "YOUR_WIYUN_APP_SECRET", "3.1", false);
        // The condition yields null, not false, while logged out, because await stops at the first
        // non-null value.
        await(() -> WiGame.isLoggedIn() ? true : null);
        return app;
    }

    @After
    public void tearDown() {
        // EventDispatcher is one shared instance that outlives this test object, so a listener
        // left registered would keep collecting in later tests.
        EventDispatcher.getInstance().unregister(listener);
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, roughly 10 seconds plus looper time; idling the
     * main looper first lets posted callbacks run before each check.
     */
    static <T> T await(Supplier<T> condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Returns the earliest collected event of that type; a requestId of 0 matches any id.
     */
    private GameEvent event(int type, long requestId) {
        return await(() -> {
            synchronized (events) {
                for (GameEvent e : events) {
                    if (e.type == type && (requestId == 0 || e.requestId == requestId)) {
                        return e;
                    }
                }
            }
            return null;
        });
    }

    @Test
    public void failureCarriesMessageAndRepliesMatchReturnedIds() {
        // getUserInfo returns the request id, so only the reply to this request matches.
        GameEvent failed = event(19, ApiClient.getUserInfo("nobody"));
        assertTrue(failed.failed);
        assertEquals("No such user: nobody", failed.data);
        assertEquals("No such user: nobody", failed.exception.getMessage());

        // As SendChallenge does: the next request is made inside the listener, which must know its
        // id before the reply comes.
        final long[] ids = new long[2];
        // If getFriends returned its id only after its reply was dispatched, ids[0] would still be
        // 0 when type 28 arrives, ids[1] would become -1, and the assertion below would fail.
        GameEventListener chained = e -> {
            if (e.type == 55 && !e.failed) {
                ids[0] = ApiClient.getFriends(WiGame.getMyId(), 0, 50);
            } else if (e.type == 28) {
                ids[1] = e.requestId == ids[0] ? e.requestId : -1;
            }
        };
        EventDispatcher.getInstance().register(chained);
        ApiClient.getChallengeDefinition("c1");
        GameEvent friends = event(28, 0);
        // The collecting listener was registered first and may see type 28 before chained runs, so
        // this waits separately for ids[1].
        await(() -> ids[1] != 0 ? true : null);
        EventDispatcher.getInstance().unregister(chained);
        assertEquals(ids[0], ids[1]);
        assertEquals(2, friends.total);
        assertEquals("Bamboo Bao", ((NearbyPlayer) ((List) friends.data).get(0)).getName());
    }

    @Test
    public void imageIsDownloadedOnceThenServedFromFileAndCache() {
        final Intent[] done = new Intent[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = intent;
            }
        }, new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED"));
        Map cache = new HashMap();
        // The key "p_u2" in the broadcast shows that buildKey joins prefix and id; the first load
        // gives null while the file is fetched.
        assertNull(AvatarLoader.load(cache, false, AvatarLoader.buildKey("p_", "u2"), "/blob/avatar_u2", true));
        Intent intent = await(() -> done[0]);
        assertEquals("p_u2", intent.getStringExtra("key"));
        assertNotNull(intent.getStringExtra("path"));

        // The file now exists, so this load decodes it and stores the bitmap in cache under the
        // same joined key, as assertSame checks.
        Bitmap bitmap = AvatarLoader.load(cache, false, "p_", "u2", "/blob/avatar_u2");
        assertEquals(48, bitmap.getWidth());
        assertSame(bitmap, cache.get("p_u2"));
    }

    @Test
    public void bagAddsCountsAndResolvesAliasToDlcFile() throws Exception {
        byte[] a1 = "{\"id\":\"i1\",\"alias\":\"a1\",\"consumable\":true,\"attachment\":\"d1\"}".getBytes("UTF-8");
        StoreItem bought = StoreItem.parse(a1);
        bought.setCount(2);
        // Recording the same id with counts 2 and then 3 leaves one entry with 5, not two entries.
        FileUtils.recordPurchases(Arrays.asList(bought));
        bought.setCount(3);
        FileUtils.recordPurchases(Arrays.asList(bought));
        assertEquals(1, FileUtils.getPurchases().size());
        assertEquals(5, FileUtils.getPurchases().get(0).getCount());

        // The alias a1 resolves to a path ending in the item's attachment d1; an alias never
        // recorded (a2 below) gives null.
        assertTrue(FileUtils.lookupPath("a1").endsWith("/d1"));
        // Nothing is written at that path yet, so it doesn't exist until the stream below creates
        // it.
        assertFalse(FileUtils.exists("a1"));
        try (FileOutputStream out = new FileOutputStream(FileUtils.lookupPath("a1"))) {
            out.write(a1);
        }
        assertEquals("i1", StoreItem.parse(FileUtils.readFile("a1")).getId());
        assertNull(FileUtils.lookupPath("a2"));
    }
}
