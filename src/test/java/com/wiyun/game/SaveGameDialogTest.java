/*
 * Checks how SaveGameDialog uploads a save slot, against a WiGameService started on the configured
 * server's port and reset before each test. A WiGameClient registered in setUp records each saved
 * or failed callback as text in outcomes, and outcome waits for the first of them. save opens the
 * dialog with a 10000-byte blob and keeps its controller for tearDown to destroy. Each test signs
 * in, or holds the sign-in back, before it calls save, because the dialog acts on the sign-in
 * state it finds.
 */
package com.wiyun.game;

import static com.wiyun.game.WiGameTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;

import com.velbedor.PandaTravel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.WiGameService;

@RunWith(RobolectricTestRunner.class)
public class SaveGameDialogTest {
    private Application app;
    private final List<String> outcomes = new ArrayList<String>();
    private final WiGameClient client = new WiGameClient() {
        @Override
        public void wyGameSaved(String filePath) {
            outcomes.add("saved " + filePath);
        }

        @Override
        public void wyGameSaveFailed(String filePath) {
            outcomes.add("failed " + filePath);
        }
    };
    private ActivityController<SaveGameDialog> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The port comes from the wiyun_server string, so the client and this service meet at the
        // same address.
        WiGameService.start(Uri.parse(app.getString(R.string.wiyun_server)).getPort());
        WiGameService.reset();
        WiGame.addWiGameClient(client);
    }

    @After
    public void tearDown() {
        WiGame.removeWiGameClient(client);
        // Every test calls save at least once, so controller is set by the time this runs.
        controller.destroy();
    }

    private void signIn(String key) {
        WiGame.init(app, key, "YOUR_WIYUN_APP_SECRET", "3.1", false);
        // Sign-in runs in the background; this waits until WiGame no longer reports it in
        // progress.
        await(() -> WiGame.isLoggingIn() ? null : true);
    }

    private SaveGameDialog save() {
        Intent i = new Intent(app, SaveGameDialog.class).putExtra("message", "Saving").putExtra("name", "slot1")
                .putExtra("description", "Level 3").putExtra("blob", new byte[10000]).putExtra("image", new byte[]{1, 2});
        controller = Robolectric.buildActivity(SaveGameDialog.class, i).setup();
        return controller.get();
    }

    private String outcome() {
        // Returns the first recorded callback once there is one.
        return await(() -> outcomes.isEmpty() ? null : outcomes.get(0));
    }

    @Test
    public void savesAtOnceWhenSignedIn() throws Exception {
        signIn("YOUR_WIYUN_APP_KEY");
        SaveGameDialog d = save();
        assertEquals("saved slot1", outcome());
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, d.resultCode);
        ProgressBar bar = d.findViewById(ResHelper.getId("wy_pb_upload"));
        // The bar's maximum is above the 10000-byte blob, and the bar ends full once the upload
        // completes.
        assertTrue(bar.getMax() > 10000);
        assertEquals(bar.getMax(), bar.getProgress());
        // Reads the list back from the service to confirm that the name, the description and the
        // blob size arrived.
        JSONObject saved = ApiClient.fetch("/save/list", "GET").getJSONArray("list").getJSONObject(0);
        assertEquals("slot1", saved.getString("name"));
        assertEquals("Level 3", saved.getString("description"));
        assertEquals(10000, saved.getInt("size"));
    }

    @Test
    public void savesOnceTheSignInEnds() throws Exception {
        CountDownLatch signInHeld = new CountDownLatch(1);
        // The task blocks ApiClient.worker until countDown, so the sign-in started by init cannot
        // finish before the dialog opens; the dialog has to wait and then save once it does.
        ApiClient.worker.execute(() -> {
            try {
                signInHeld.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        WiGame.init(app, "YOUR_WIYUN_APP_KEY", "YOUR_WIYUN_APP_SECRET", "3.1", false);
        save();
        signInHeld.countDown();
        assertEquals("saved slot1", outcome());
        controller.destroy();

        // a sign-in that failed: the screen asks for the save list, which signs in again and fails
        outcomes.clear();
        // Sign-in with an empty key fails; the dialog still closes, with the service's message,
        // and neither client callback fires.
        signIn("");
        SaveGameDialog d = save();
        await(() -> d.isFinishing() ? true : null);
        assertEquals("Missing app key", ShadowToast.getTextOfLatestToast());
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void failedUploadIsReportedAndHideCloses() {
        signIn("YOUR_WIYUN_APP_KEY");
        // Resetting after sign-in drops the session, so the upload fails and the dialog finishes
        // with RESULT_CANCELED.
        WiGameService.reset();
        SaveGameDialog d = save();
        assertEquals("failed slot1", outcome());
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, d.resultCode);
        controller.destroy();

        d = save();
        // Hide closes the dialog on the spot.
        d.findViewById(ResHelper.getId("wy_b_hide")).performClick();
        assertTrue(d.isFinishing());
    }
}
