/*
 * Handles AvatarLoader's download broadcast for UserMap, decoding the image from the path in the
 * broadcast.
 */
package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

/**
 * An avatar has been downloaded: it goes onto the marker with its key, and the map redraws.
 */
final class ImageReceiver extends BroadcastReceiver {
    private final UserMap map;

    ImageReceiver(UserMap map) {
        this.map = map;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The key in the broadcast tells setMarkerAvatar which marker gets the decoded bitmap.
        map.setMarkerAvatar(BitmapFactory.decodeFile(intent.getStringExtra("path")), intent.getStringExtra("key"));
        map.mapView.invalidate();
    }
}
