package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

import com.wiyun.game.events.GameEvent;

/**
 * Send failed. Unlocks the panel so the user can retry, and shows the server message.
 */
class SendChallenge$1 implements Runnable {
    SendChallenge$1(SendChallenge hostActivity, GameEvent evt) {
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
