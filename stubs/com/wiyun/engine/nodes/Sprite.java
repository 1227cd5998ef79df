// Stands in for WiEngine's sprite: a node showing a texture. Its size follows the texture,
// unless auto-fit stretches the texture to a size set by setContentSize.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;

public class Sprite extends Node {
    private boolean autoFit;

    public Sprite(Texture2D texture) {
        setTexture(texture);
    }

    public static Sprite make(Texture2D texture) {
        return new Sprite(texture);
    }

    public static Sprite make(int drawableId) {
        return new Sprite(Texture2D.makePNG(drawableId));
    }

    /** Shows another texture (Animate calls this for each frame). */
    public void setTexture(Texture2D texture) {
        if (!autoFit && texture != null) {
            setContentSize(texture.getWidth(), texture.getHeight());
        }
    }

    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    /**
     * The flag is ignored in this stub; WiEngine's sprite then draws its texture mirrored left to
     * right.
     */
    public void setFlipX(boolean flipX) {
    }
}
