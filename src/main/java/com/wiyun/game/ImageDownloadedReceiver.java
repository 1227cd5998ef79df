/*
 * Ties AvatarLoader's download broadcast to SendChallenge: any downloaded image, whatever its key,
 * triggers a list refresh.
 */
package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * An avatar has been downloaded: the rows redraw and take it through AvatarLoader.load.
 */
final class ImageDownloadedReceiver extends BroadcastReceiver {
    ImageDownloadedReceiver(SendChallenge hostActivity) {
        this.hostActivity = hostActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The rows then call AvatarLoader.load again and find the file.
        hostActivity.notifyListChanged();
    }

    final SendChallenge hostActivity;
}
