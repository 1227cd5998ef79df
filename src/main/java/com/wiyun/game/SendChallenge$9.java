package com.wiyun.game;

/**
 * Fills the header from the definition. The bet is still 0 unless a bid was already picked.
 */
class SendChallenge$9 implements Runnable {
    SendChallenge$9(SendChallenge hostActivity) {
    	this.hostActivity = hostActivity;
    }

    @Override
    public void run() {
        hostActivity.challengeNameView.setText(hostActivity.challengeInfo.getName());
        hostActivity.scoreAndBetView.setText(String.format(ResHelper.text("wy_label_score_is_x_bet_is_y"),
                String.valueOf(hostActivity.score), hostActivity.bet));
    }

    final SendChallenge hostActivity;
}
