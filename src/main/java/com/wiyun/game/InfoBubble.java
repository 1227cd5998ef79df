/*
 * A map overlay item that carries title text and a fixed vertical offset for drawing.
 */
package com.wiyun.game;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * A text bubble over a point. The offset (0 or minus the marker bitmap's height) lifts it above
 * the marker it belongs to.
 */
final class InfoBubble extends OverlayItem {
    /**
     * Set once at construction; GeocodeThread, for example, passes 0.
     */
    private final int offset;

    InfoBubble(UserMap map, GeoPoint point, String title, int yOffset) {
        super(point, title, null);
        this.offset = yOffset;
    }

    final int getOffset() {
        return offset;
    }
}
