/*
 * An immutable record of another user, built once from JSON. The opt getters turn absent keys into
 * empty strings, false, 0 or coordinates of 0, 0, so a missing rank reads as 0. The field names
 * differ from the JSON keys: userId comes from id and username from name.
 */
package com.wiyun.game.model.nearby;

import org.json.JSONObject;

/** A user near a place, with the rank on the game's board, as the service lists them. */
public class NearbyUser {
    private final String userId;
    private final String username;
    private final String avatarUrl;
    private final boolean female;
    private final double latitude;
    private final double longitude;
    private final int rank;

    public NearbyUser(JSONObject json) {
        userId = json.optString("id");
        username = json.optString("name");
        avatarUrl = json.optString("avatar");
        female = json.optBoolean("female");
        latitude = json.optDouble("lat", 0);
        longitude = json.optDouble("lon", 0);
        rank = json.optInt("rank");
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isFemale() {
        return female;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRank() {
        return rank;
    }
}
