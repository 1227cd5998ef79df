package com.wiyun.game;

import android.widget.Toast;

import com.wiyun.game.events.GameEvent;

/**
 * Definition load failed. Shows the message and closes the screen.
 */
class SendChallenge$8 implements Runnable {
    SendChallenge$8(SendChallenge hostActivity, GameEvent evt) {
        this.hostActivity = hostActivity;
        this.evt = evt;
    }

    @Override
    public void run() {
        Toast.makeText(hostActivity, ((String) evt.data), Toast.LENGTH_SHORT).show();

        hostActivity.finish();
    }

    final SendChallenge hostActivity;
    private final GameEvent evt;
}
