// Stands in for WiEngine's scene: the window-sized root node the Director runs.
package com.wiyun.engine.nodes;

import com.wiyun.engine.types.WYSize;

public class Scene extends Node {
    public Scene() {
        WYSize size = Director.getInstance().getWindowSize();
        setContentSize(size.width, size.height);
        setRelativeAnchorPoint(false);
    }

    public static Scene make() {
        return new Scene();
    }

    /** The Director keeps the scene alive; nothing to release. */
    public void autoRelease(boolean release) {
    }
}
