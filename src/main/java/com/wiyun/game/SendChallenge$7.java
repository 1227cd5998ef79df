package com.wiyun.game;

import com.wiyun.game.events.GameEvent;

/**
 * Competitors load failed. As a failed send: unlocks the panel and shows the server message; the
 * screen stays, so the tab asks again next time it is opened.
 */
class SendChallenge$7 extends SendChallenge$1 {
    SendChallenge$7(SendChallenge hostActivity, GameEvent evt) {
        super(hostActivity, evt);
    }
}
