/*
 * Extends the map overlay item with an avatar key and bitmap, both null until set; the item is
 * built with no snippet.
 */
package com.wiyun.game;

import android.graphics.Bitmap;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * A map marker drawn as its bitmap (the avatar). key is the avatar's AvatarLoader key, by which
 * UserMap.setMarkerAvatar finds the marker when the avatar arrives later.
 */
class BaseMarker extends OverlayItem {
    /**
     * Compared with the broadcast key when a downloaded avatar arrives.
     */
    private String key;
    /**
     * Stays null until the avatar is set from the cache or from a download.
     */
    private Bitmap bitmap;

    BaseMarker(UserMap map, GeoPoint point, String title) {
        super(point, title, null);
    }

    final String getKey() {
        return key;
    }

    final void setKey(String key) {
        this.key = key;
    }

    final Bitmap getBitmap() {
        return bitmap;
    }

    final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
