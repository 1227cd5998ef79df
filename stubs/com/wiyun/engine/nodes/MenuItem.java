// Stands in for WiEngine's menu item: it activates when a touch that began on it is released on it.
package com.wiyun.engine.nodes;

import com.wiyun.engine.utils.TargetSelector;

public class MenuItem extends Node {
    TargetSelector selector;

    @Override
    boolean touchDown(float x, float y) {
        return hit(x, y);
    }

    @Override
    void touchUp(float x, float y) {
        if (hit(x, y)) {
            activate();
        }
    }

    void activate() {
        if (selector != null) {
            selector.invoke();
        }
    }
}
