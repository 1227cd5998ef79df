/*
 * Serves images by key. load first checks the caller's map, then a file in the cache folder, and
 * otherwise starts a background download and returns null until a later call finds the file.
 * download writes to a temporary file, renames it into place and broadcasts the key and path, so
 * receivers can redraw and call load again. The static downloading set is shared by all callers
 * and threads, and it keeps at most one download per key at a time. The other static helpers share
 * no state with the image code or with each other.
 */
package com.wiyun.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Avatars and item icons, kept as files in <cacheDir>/wy_images named by key and downloaded when
 * missing (then com.wiyun.game.IMAGE_DOWNLOADED is broadcast with the key and the file path); and
 * the small helpers the SDK screens share.
 */
public class AvatarLoader {
    /**
     * Keys with a download in flight. Access is guarded by synchronizing on the set itself,
     * because load runs on callers' threads while download threads remove keys.
     */
    private static final Set<String> downloading = new HashSet<String>();

    /**
     * Plain concatenation with no separator: "p_" and "123" give "p_123", which is also the file
     * name under the cache folder.
     */
    public static String buildKey(String prefix, String id) {
        return prefix + id;
    }

    /**
     * Builds the key from prefix and id, then goes through the general load with female false.
     */
    public static Bitmap load(Map cache, boolean flag, String prefix, String id, String url) {
        return load(cache, flag, buildKey(prefix, id), url, false);
    }

    /**
     * The bitmap from the cache map, or decoded from its file (and then put into the map, if
     * given); else null, and the download of the url into that file is started.
     */
    public static Bitmap load(Map cache, boolean flag, String key, String url, boolean female) {
        if (cache != null && cache.get(key) != null) {
            return (Bitmap) cache.get(key);
        }
        // The key is used as it is for the file name, so it must be a plain name with no path
        // separators.
        File file = new File(new File(WiGame.context.getCacheDir(), "wy_images"), key);
        if (file.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (cache != null && bitmap != null) {
                cache.put(key, bitmap);
            }
            // A file that exists but fails to decode gives null here, and no new download is
            // started.
            return bitmap;
        }
        if (url != null && url.length() > 0) {
            // Returns at once, so the caller gets null and hears of the image only through the
            // broadcast.
            download(key, normalizeUrl(url), file);
        }
        return null;
    }

    private static void download(final String key, final String url, final File file) {
        synchronized (downloading) {
            // add returns false when the key is already being fetched, so a second request for it
            // is dropped, not queued.
            if (!downloading.add(key)) {
                return;
            }
        }
        new Thread(() -> {
            DefaultHttpClient client = ApiClient.createClient();
            try {
                HttpResponse response = client.execute(new HttpGet(url));
                if (response.getStatusLine().getStatusCode() < 300) {
                    file.getParentFile().mkdirs();
                    // Writing to a side file and then renaming it means load never sees a
                    // half-written image as a cached file.
                    File tmp = new File(file.getPath() + ".tmp");
                    try (OutputStream out = new FileOutputStream(tmp)) {
                        response.getEntity().writeTo(out);
                    }
                    // The broadcast goes out only after the rename succeeds, so receivers find a
                    // complete file at the path.
                    if (tmp.renameTo(file)) {
                        Intent intent = new Intent("com.wiyun.game.IMAGE_DOWNLOADED");
                        intent.putExtra("key", key);
                        intent.putExtra("path", file.getAbsolutePath());
                        WiGame.context.sendBroadcast(intent);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                // Runs on success and on failure alike; removing the key lets a later load retry a
                // failed download.
                client.getConnectionManager().shutdown();
                synchronized (downloading) {
                    downloading.remove(key);
                }
            }
        }, "WiGame Image Download").start();
    }

    /**
     * Disables every descendant view, however deeply nested, until unlockPanel is called with the
     * same group.
     */
    public static void lockPanel(ViewGroup mainPanel) {
        setEnabled(mainPanel, false);
    }

    public static void unlockPanel(ViewGroup mainPanel) {
        setEnabled(mainPanel, true);
    }

    /**
     * Walks the whole subtree depth first. The group passed in keeps its own enabled state; only
     * its descendants change.
     */
    private static void setEnabled(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setEnabled((ViewGroup) child, enabled);
            }
        }
    }

    /** The great-circle distance in kilometres between two points given in degrees. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine formula with a mean Earth radius of 6371 km. Two points one degree of latitude
        // apart on the same meridian give about 111.19 km.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The number, or 0 when the text is not one. */
    public static int parseInt(String text) {
        try {
            // Surrounding whitespace is ignored, so " 42 " gives 42. Null text throws
            // NullPointerException, which is caught like a format error and gives 0.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** An absolute url as it is; a relative one resolved against the service address. */
    public static String normalizeUrl(String url) {
        // The added slash makes a relative path such as img/a.png resolve below the server address
        // instead of replacing its last segment. A path starting with / replaces the whole path,
        // and a url with a scheme is kept.
        return URI.create(WiGame.server + "/").resolve(url.trim()).toString();
    }
}
