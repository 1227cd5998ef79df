package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

import com.wiyun.game.events.GameEvent;

/**
 * Competitors load failed. Unlocks the panel and shows the server message; the screen stays, so
 * the tab asks again next time it is opened.
 */
class SendChallenge$7 implements Runnable {
    SendChallenge$7(SendChallenge hostActivity, GameEvent evt) {
        this.hostActivity = hostActivity;
        this.evt = evt;
    }

    @Override
    public void run() {
        hostActivity.progressPanel.setVisibility(View.INVISIBLE);
        AvatarLoader.unlockPanel(hostActivity.mainPanel);

        Toast.makeText(hostActivity, ((String) evt.data), Toast.LENGTH_SHORT).show();
    }

    final SendChallenge hostActivity;
    private final GameEvent evt;
}
