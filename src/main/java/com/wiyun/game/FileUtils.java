/*
 * Keeps a JSON array of StoreItem objects in one file under the app's files folder. getPurchases
 * parses the whole file into new objects, and recordPurchases merges into that list and rewrites
 * the file in full. The alias lookups read the bag afresh on every call and turn an item's
 * attachment id into a file path in the same folder. Both bag methods are static synchronized, so
 * a merge cannot interleave with another merge or a read.
 */
package com.wiyun.game;

import com.wiyun.game.model.nearby.StoreItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's bag: the purchased store items, kept as JSON in the app's files, and their DLC files
 * (named by attachment id in the same folder), looked up by item alias.
 */
public class FileUtils {
    /**
     * File name of the bag inside getFilesDir.
     */
    private static final String BAG = "wy_purchases.json";

    /** Adds the items to the bag; an item already there gets the new count added to its count. */
    public static synchronized void recordPurchases(List purchases) {
        List<StoreItem> bag = getPurchases();
        for (Object o : purchases) {
            StoreItem item = (StoreItem) o;
            StoreItem owned = find(bag, item.getAlias());
            // A new alias is stored as a copy made through toJson.
            if (owned == null) {
                bag.add(new StoreItem(item.toJson()));
            } else if (item.isConsumable()) {
                owned.setCount(owned.getCount() + item.getCount());
            }
        }
        JSONArray json = new JSONArray();
        for (StoreItem item : bag) {
            json.put(item.toJson());
        }
        // The whole array is rewritten each time, and a write failure is rethrown unchecked.
        try (FileOutputStream out = new FileOutputStream(new File(WiGame.context.getFilesDir(), BAG))) {
            out.write(json.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized List<StoreItem> getPurchases() {
        List<StoreItem> bag = new ArrayList<StoreItem>();
        byte[] data = read(new File(WiGame.context.getFilesDir(), BAG));
        // No file yet means an empty bag; malformed content throws IllegalStateException instead.
        if (data != null) {
            try {
                JSONArray json = new JSONArray(new String(data, "UTF-8"));
                for (int i = 0; i < json.length(); i++) {
                    bag.add(new StoreItem(json.getJSONObject(i)));
                }
            } catch (JSONException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return bag;
    }

    /**
     * Returns the first item whose alias equals the given one, found by a linear scan.
     */
    private static StoreItem find(List<StoreItem> bag, String alias) {
        for (StoreItem item : bag) {
            if (item.getAlias().equals(alias)) {
                return item;
            }
        }
        return null;
    }

    /** The path of the DLC file of the bag's item with this alias, or null if there is no such item. */
    public static String lookupPath(String alias) {
        StoreItem item = find(getPurchases(), alias);
        // An item whose attachment id is empty has no file and also gives null.
        if (item == null || item.getAttachmentId().length() == 0) {
            return null;
        }
        return new File(WiGame.context.getFilesDir(), item.getAttachmentId()).getAbsolutePath();
    }

    public static boolean exists(String alias) {
        String path = lookupPath(alias);
        // True only when there is a bag entry and its file is on disk.
        return path != null && new File(path).isFile();
    }

    public static byte[] readFile(String alias) {
        String path = lookupPath(alias);
        return path == null ? null : read(new File(path));
    }

    /**
     * Reads the whole file into memory. Gives null when the file is missing, is not a regular
     * file, or fails to read.
     */
    private static byte[] read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
