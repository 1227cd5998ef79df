// Stands in for WiEngine's layer: a window-sized node that can receive raw touches and the BACK key.
package com.wiyun.engine.nodes;

import android.view.MotionEvent;

import com.wiyun.engine.types.WYSize;

public class Layer extends Node {
    boolean touchEnabled;
    boolean keyEnabled;

    public Layer() {
        WYSize size = Director.getInstance().getWindowSize();
        setContentSize(size.width, size.height);
        setRelativeAnchorPoint(false);
    }

    public static Layer make() {
        return new Layer();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setKeyEnabled(boolean enabled) {
        keyEnabled = enabled;
    }

    /** Returns true when the key is consumed. */
    protected boolean onBackButton() {
        return false;
    }

    public boolean wyTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean wyTouchesMoved(MotionEvent event) {
        return false;
    }
}
