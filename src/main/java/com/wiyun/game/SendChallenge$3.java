package com.wiyun.game;

import android.widget.Toast;

/**
 * Challenge sent. Confirms it and closes the screen.
 */
class SendChallenge$3 implements Runnable {
    SendChallenge$3(SendChallenge hostActivity) {
    	this.hostActivity = hostActivity;
    }

    @Override
    public void run() {
        Toast.makeText(hostActivity, ResHelper.stringId("wy_toast_challenge_is_sent"), Toast.LENGTH_SHORT).show();

        hostActivity.finish();
    }
    
    final SendChallenge hostActivity;
}
