package com.wiyun.game;

import android.view.View;

/**
 * User info reply arrived. This ends the loading chain.
 */
class SendChallenge$2 implements Runnable {
    SendChallenge$2(SendChallenge hostActivity) {
    	this.hostActivity = hostActivity;
    }

    @Override
    public void run() {
        hostActivity.progressPanel.setVisibility(View.INVISIBLE);
        AvatarLoader.unlockPanel(hostActivity.mainPanel);
    }

	final SendChallenge hostActivity;
}
