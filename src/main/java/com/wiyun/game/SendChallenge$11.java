package com.wiyun.game;

import android.view.View;

/**
 * Competitors loaded. The panel is unlocked only once user info is loaded; otherwise event 19
 * unlocks it later.
 */
class SendChallenge$11 implements Runnable {
    SendChallenge$11(SendChallenge hostActivity) {
    	this.hostActivity = hostActivity;
    }

    @Override
    public void run() {
        hostActivity.notifyListChanged();

        if (WiGame.isUserInfoLoaded()) {
            hostActivity.progressPanel.setVisibility(View.INVISIBLE);
            AvatarLoader.unlockPanel(hostActivity.mainPanel);
        } else {
            hostActivity.requestId = ApiClient.getUserInfo(WiGame.getMyId());
        }
    }
    
    final SendChallenge hostActivity;
}
