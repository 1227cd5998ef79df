// Stands in for WiEngine's texture: no GL, it keeps only the image's size in pixels.
package com.wiyun.engine.opengl;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.wiyun.engine.BaseObject;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.utils.BitmapRawData;

public class Texture2D extends BaseObject {
    private final float width;
    private final float height;

    Texture2D(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** A null raw gives a 0x0 texture. */
    public static Texture2D make(BitmapRawData raw, int flag) {
        return raw == null ? new Texture2D(0, 0) : new Texture2D(raw.width, raw.height);
    }

    public static Texture2D make(BitmapRawData raw) {
        return make(raw, 0);
    }

    /** Loads a drawable resource of the surface view's context; its size comes from BitmapFactory. */
    public static Texture2D makePNG(int drawableId) {
        TextureManager manager = TextureManager.getInstance();
        Texture2D texture = manager.cached(drawableId);
        if (texture == null) {
            Context context = Director.getInstance().getContext();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (context != null) {
                BitmapFactory.decodeResource(context.getResources(), drawableId, options);
            }
            texture = new Texture2D(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
            manager.cache(drawableId, texture);
        }
        return texture;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
