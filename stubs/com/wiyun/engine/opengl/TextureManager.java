// Stands in for WiEngine's texture cache. It caches the textures loaded from drawables; dropping
// the cache leaves textures still held by nodes as they are.
package com.wiyun.engine.opengl;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {
    private static final TextureManager INSTANCE = new TextureManager();
    private final Map<Integer, Texture2D> drawables = new HashMap<>();

    public static TextureManager getInstance() {
        return INSTANCE;
    }

    public synchronized void removeAllTextures() {
        drawables.clear();
    }

    synchronized Texture2D cached(int drawableId) {
        return drawables.get(drawableId);
    }

    synchronized void cache(int drawableId, Texture2D texture) {
        drawables.put(drawableId, texture);
    }
}
