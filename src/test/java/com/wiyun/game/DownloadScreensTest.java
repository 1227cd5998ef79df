/*
 * Tests the two download screens, DLCDownloader and DownloadBlob, after WiGameTest.signIn. Each
 * outcome shows up in one of three ways: a toast, a com.wiyun.game.BLOB_DOWNLOADED broadcast
 * collected in blobs, or a WiGameClient callback recorded in handedOn. run waits until the screen
 * is finishing and the total of the three has grown, so a screen that finishes without any outcome
 * makes the wait time out. tearDown removes the client and receiver and destroys every started
 * activity, so nothing carries into the next test.
 */
package com.wiyun.game;

import static com.wiyun.game.WiGameTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.velbedor.PandaTravel.R;
import com.wiyun.game.model.ItemAttachment;
import com.wiyun.game.model.nearby.StoreItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
    /**
     * The first four bytes every served icon is expected to start with; only that prefix of each
     * download is compared.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
    private Application app;
    private final List<String> handedOn = new ArrayList<String>();
    private final WiGameClient client = new WiGameClient() {
        @Override
        public void wyItemAttachmentsGot(List attachments) {
            for (Object o : attachments) {
                ItemAttachment a = (ItemAttachment) o;
                // Each attachment is recorded as its alias and the file name of its stored path,
                // as in "a3 d3".
                handedOn.add(a.getAlias() + " " + new File(a.getPath()).getName());
            }
        }

        @Override
        public void wyItemUsed(String itemId, String itemName, HashMap params) {
            // params carries the alias of the item used, recorded after its id.
            handedOn.add("used " + itemId + " " + params.get("alias"));
        }
    };
    private final List<Intent> blobs = new ArrayList<Intent>();
    private final BroadcastReceiver blobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            blobs.add(intent);
        }
    };
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        app = WiGameTest.signIn();
        WiGame.addWiGameClient(client);
        app.registerReceiver(blobReceiver, new IntentFilter("com.wiyun.game.BLOB_DOWNLOADED"));
    }

    @After
    public void tearDown() {
        WiGame.removeWiGameClient(client);
        app.unregisterReceiver(blobReceiver);
        for (ActivityController<?> c : started) {
            c.destroy();
        }
    }

    /** The screen, started (or, when cancelled, cancelled before its download begins) and closed. */
    private <T extends Activity> T run(Class<T> type, Intent intent, String cancel) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        started.add(c);
        T screen = c.get();
        // Counting before the run lets the wait below demand a new outcome even when earlier runs
        // in the same test left results behind.
        int before = ShadowToast.shownToastCount() + blobs.size() + handedOn.size();
        if (cancel == null) {
            c.setup();
        } else {
            // setup would run the whole lifecycle at once, so the cancel case builds it step by
            // step to fit the click in before postCreate.
            c.create().start();
            screen.findViewById(ResHelper.id(cancel)).performClick();
            c.postCreate(null);
        }
        await(() -> screen.isFinishing() && ShadowToast.shownToastCount() + blobs.size() + handedOn.size() > before ? true : null);
        return screen;
    }

    private DLCDownloader dlc(boolean use, String cancel, String... idsThenAliases) {
        // For example (d3, d1, a3, a1) gives n = 2, ids d3 and d1 and aliases a3 and a1; with an
        // odd count the last string is dropped.
        int n = idsThenAliases.length / 2;
        Intent i = new Intent(app, DLCDownloader.class).putExtra("use", use)
                .putExtra("dlc_ids", Arrays.copyOfRange(idsThenAliases, 0, n))
                .putExtra("alias_array", Arrays.copyOfRange(idsThenAliases, n, 2 * n));
        return run(DLCDownloader.class, i, cancel);
    }

    private DownloadBlob blob(String url, boolean tmpFile, String cancel) {
        Intent i = new Intent(app, DownloadBlob.class).putExtra("blob_url", url).putExtra("message", "Loading ")
                .putExtra("use_tmp_file", tmpFile);
        return run(DownloadBlob.class, i, cancel);
    }

    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(ResHelper.id(id))).getText().toString();
    }

    @Test
    public void dlcFilesAreStoredAndHandedOn() throws Exception {
        FileUtils.recordPurchases(Arrays.asList(new StoreItem(new JSONObject().put("alias", "a3").put("attachment", "d3"))));
        // d3 is served through a redirect
        DLCDownloader screen = dlc(true, null, "d3", "d1", "a3", "a1");
        assertEquals(Arrays.asList("a3 d3", "a1 d1", "used i3 a3"), handedOn);
        // "2/2" counts finished files against requested ones, and the main text ends with the
        // overall percentage.
        assertEquals("2/2", text(screen, "wy_text2"));
        assertTrue(text(screen, "wy_text").endsWith("(100%)"));
        assertEquals("a3", StoreItem.parse(Files.readAllBytes(new File(app.getFilesDir(), "d3").toPath())).getAlias());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void dlcSkipsStoredRefusesOutsideAndReportsFailures() throws Exception {
        File stored = new File(app.getFilesDir(), "d1");
        Files.write(stored.toPath(), new byte[]{7});
        // d1 already exists and must stay untouched, ../d3 points outside the files directory and
        // must not be written, and nope must fail, so a failure toast appears and nothing is
        // handed on.
        dlc(false, null, "d1", "../d3", "nope", "a1", "a3", "x");
        assertEquals("Failed to download the item's files.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(stored.toPath()));
        assertFalse(new File(app.getFilesDir().getParentFile(), "d3").exists());
        assertTrue(handedOn.isEmpty());

        // Cancelled before its download begins, the screen writes no d3 and hands nothing on, so
        // the new outcome run waits for has to come from a toast or a broadcast.
        dlc(false, "wy_button", "d3", "a3");
        assertFalse(new File(app.getFilesDir(), "d3").exists());
        assertTrue(handedOn.isEmpty());
    }

    @Test
    public void blobIsBroadcastAsBytesOrFile() throws Exception {
        // Without use_tmp_file the bytes come in the blob extra; with it they come in a file whose
        // path is the tmp_path extra.
        DownloadBlob screen = blob("/blob/icon_i1", false, null);
        assertEquals("Loading 100%", text(screen, "wy_tv_progress_hint"));
        assertArrayEquals(PNG, Arrays.copyOf(blobs.get(0).getByteArrayExtra("blob"), 4));

        blobs.clear();
        blob("/blob/icon_i2", true, null);
        byte[] file = Files.readAllBytes(new File(blobs.get(0).getStringExtra("tmp_path")).toPath());
        assertArrayEquals(PNG, Arrays.copyOf(file, 4));
    }

    @Test
    public void blobFailureAndCancelToastTheirOwnMessages() {
        // A missing path and a cancel each show their own toast, and neither sends a broadcast.
        blob("/blob/nope", false, null);
        assertEquals("Failed to download the data.", ShadowToast.getTextOfLatestToast());
        blob("/blob/icon_i1", false, "wy_b_cancel");
        assertEquals("Download cancelled.", ShadowToast.getTextOfLatestToast());
        assertTrue(blobs.isEmpty());
    }
}
