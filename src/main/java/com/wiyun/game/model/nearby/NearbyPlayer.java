/*
 * Reads every field from the service's JSON once, in the constructor, with the opt getters. Absent
 * keys give empty strings, false or 0 instead of throwing. Only coins and honor can change:
 * WiGame.updateUser copies them from a fresh copy into the signed-in user, and the user's other
 * fields stay as sign-in read them.
 */
package com.wiyun.game.model.nearby;

import org.json.JSONObject;

/** A player as the service lists it (friend, neighbour, competitor, score holder), or the signed-in user. */
public class NearbyPlayer {
    private final String id;
    private final String name;
    private final String avatarUrl;
    private final String lastAppName;
    private final boolean female;
    private final int onlineStatus;
    private final int bestScore;
    private final double latitude;
    private final double longitude;
    /**
     * Not final, because updateUser rewrites these two fields in place on the shared current user.
     */
    private int coins;
    private int honor;

    public NearbyPlayer(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        avatarUrl = json.optString("avatar");
        lastAppName = json.optString("last_app");
        female = json.optBoolean("female");
        onlineStatus = json.optInt("online");
        bestScore = json.optInt("best_score");
        // optDouble with default 0 also returns 0 when the value is not a number. An unknown
        // position therefore reads as 0, 0.
        latitude = json.optDouble("lat", 0);
        longitude = json.optDouble("lon", 0);
        coins = json.optInt("coins");
        honor = json.optInt("honor");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getBestScore() {
        return bestScore;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isFemale() {
        return female;
    }

    public String getLastAppName() {
        return lastAppName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getHonor() {
        return honor;
    }

    public void setHonor(int honor) {
        this.honor = honor;
    }
}
