/*
 * Map marker for one nearby player, keeping the owning UserMap and the NearbyPlayer it was built
 * from alongside BaseMarker's point and title.
 */
package com.wiyun.game;

import com.google.android.maps.GeoPoint;
import com.wiyun.game.model.nearby.NearbyPlayer;

final class PlayerMarker extends BaseMarker {
    final UserMap map;

    private NearbyPlayer player;

    public PlayerMarker(UserMap ctx, GeoPoint point, String title, NearbyPlayer p) {
        super(ctx, point, title);
        this.map = ctx;
        this.player = p;
    }
}
