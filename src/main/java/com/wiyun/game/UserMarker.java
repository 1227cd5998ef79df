/*
 * Map marker for one nearby user, holding the NearbyUser so UserOverlay.onTap can read its rank
 * when it builds the info bubble.
 */
package com.wiyun.game;

import com.google.android.maps.GeoPoint;
import com.wiyun.game.model.nearby.NearbyUser;

final class UserMarker extends BaseMarker {
    final UserMap map;

    private NearbyUser user;

    public UserMarker(UserMap ctx, GeoPoint point, String title, NearbyUser u) {
        super(ctx, point, title);
        this.map = ctx;
        this.user = u;
    }

    final NearbyUser getUser() {
        return user;
    }
}
