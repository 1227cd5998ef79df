/*
 * Shows a progress message while it uploads a save game whose name, description, data bytes and
 * image come from the intent. It registers as an event listener and as a WiGame client on creation
 * and removes both on destroy. When logged in, onPostCreate uploads at once. During a login under
 * way it sends nothing. Otherwise it requests the save list, and on success the upload follows in
 * onEvent. The upload-finished event reports success or failure to WiGame and closes the screen.
 * The hide button closes it early.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.events.EventDispatcher;
import com.wiyun.game.events.GameEvent;
import com.wiyun.game.events.GameEventListener;

public class SaveGameDialog extends Activity implements View.OnClickListener, GameEventListener {
    String message;
    String saveName;
    private String saveDescription;
    private byte[] saveBlob;
    private byte[] saveImage;

    int retryCount;

    int resultCode;
    ProgressBar progressBar;
    TextView progressHint;
    /**
     * Built around this activity when the instance is created. readIntent adds it to WiGame and
     * onDestroy removes it.
     */
    private WiGameClient wiGameClient = new SaveGameWiGameClient(this);

    /**
     * Besides copying the save data, this registers the listener and the client. onDestroy pairs
     * both registrations.
     */
    private void readIntent() {
        Intent i = getIntent();
        message = i.getStringExtra("message");
        saveName = i.getStringExtra("name");
        saveDescription = i.getStringExtra("description");
        saveBlob = i.getByteArrayExtra("blob");
        saveImage = i.getByteArrayExtra("image");

        EventDispatcher.getInstance().register(this);

        WiGame.addWiGameClient(wiGameClient);
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(ResHelper.getId("wy_pb_upload"));
        progressHint = (TextView) findViewById(ResHelper.getId("wy_tv_progress_hint"));
        // The progress text is the caller's message from the intent.
        progressHint.setText(message);
        Button btn = (Button) findViewById(ResHelper.getId("wy_b_hide"));
        btn.setOnClickListener(this);
    }

    @Override
    public void onEvent(final GameEvent e) {
        switch (e.type) {
            // on success the save game is uploaded next
            case 6:
                // On failure the server's message is shown and the screen closes without
                // uploading.
                if (e.failed) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(SaveGameDialog.this, (String) e.data, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                    break;
                }
                ApiClient.uploadSave(null, saveName, saveDescription, saveBlob, saveImage);
                break;
            // save game upload finished
            case 81:
                e.consumed = false;
                if (e.failed) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Each notification is posted to the UI thread, while finish below
                            // runs right after posting without waiting for it.
                            WiGame.notifyGameSaveFailed(saveName);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            WiGame.notifyGameSaved(saveName);
                        }
                    });
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Closing here reaches onDestroy, which unregisters the listener, so results that arrive
        // later are no longer handled by this screen.
        if (id == ResHelper.getId("wy_b_hide")) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResHelper.getLayout("wy_activity_save_game_dialog"));

        readIntent();
        bindViews();
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().unregister(this);

        WiGame.removeWiGameClient(wiGameClient);

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // During a login under way, neither branch sends a request.
        if (WiGame.isLoggedIn() || WiGame.isLoggingIn()) {
            if (WiGame.isLoggedIn()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The upload is posted to the UI thread rather than sent inline.
                        ApiClient.uploadSave(null, saveName, saveDescription, saveBlob, saveImage);
                    }
                });
            }
        } else {
            // Neither logged in nor logging in, so the save list is requested first. The upload
            // then waits for event type 6 in onEvent.
            ApiClient.requestSaveList(WiGame.getMyId());
        }
    }
}
