/*
 * An immutable challenge read once from the service's JSON with optString and optInt. Missing keys
 * therefore become empty strings and 0 rather than errors. minBid and maxBid bound the bet a
 * challenge allows.
 */
package com.wiyun.game.model.nearby;

import org.json.JSONObject;

/** A challenge definition of the game, with the bets it allows. */
public class ChallengeInfo {
    private final String id;
    private final String name;
    private final int minBid;
    private final int maxBid;

    public ChallengeInfo(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        minBid = json.optInt("min_bid");
        maxBid = json.optInt("max_bid");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMinBid() {
        return minBid;
    }

    public int getMaxBid() {
        return maxBid;
    }
}
