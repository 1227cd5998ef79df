/*
 * Wraps the service's JSON and reads each attribute from it on every call, so unknown keys default
 * to empty strings, 0 or false. Only count lives in a field of its own. The constructor takes
 * count from the JSON, defaulting to 1, and toJson writes the current count into a copy. A round
 * trip through toJson and the constructor therefore keeps the count.
 */
package com.wiyun.game.model.nearby;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the game's store, read from the service's JSON; a DLC file holds the same JSON.
 * The count is the quantity picked on a screen, or owned in the bag.
 */
public class StoreItem {
    private final JSONObject json;
    private int count;

    public StoreItem(JSONObject json) {
        this.json = json;
        this.count = json.optInt("count", 1);
    }

    /** Reads the JSON of a store item, as a DLC file holds it; null when it is not one. */
    public static StoreItem parse(byte[] data) {
        try {
            // Null data, or bytes that do not parse as a JSON object, return null rather than
            // throwing.
            return data == null ? null : new StoreItem(new JSONObject(new String(data, "UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /** The item's JSON with its count, as the bag stores it. */
    public JSONObject toJson() {
        try {
            // Copying through toString leaves the wrapped JSON untouched. Example: count 3 yields
            // a copy whose count key is 3, while the wrapped JSON keeps its own value.
            return new JSONObject(json.toString()).put("count", count);
        } catch (JSONException e) {
            // Wrapped as an unchecked exception because the re-parse and put both declare
            // JSONException.
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        return json.optString("id");
    }

    public String getAlias() {
        return json.optString("alias");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getIconUrl() {
        return json.optString("icon");
    }

    public String getAttachmentId() {
        return json.optString("attachment");
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxCount() {
        return json.optInt("max_count");
    }

    public int getCoins() {
        return json.optInt("coins");
    }

    public int getHonor() {
        return json.optInt("honor");
    }

    public boolean isConsumable() {
        return json.optBoolean("consumable");
    }
}
