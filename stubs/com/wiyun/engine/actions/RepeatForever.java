// Stands in for WiEngine's endless repeat: restarts its action each time it finishes; it never ends.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Node;

public class RepeatForever extends Action {
    private final IntervalAction action;

    private RepeatForever(IntervalAction action) {
        this.action = action;
    }

    public static RepeatForever make(IntervalAction action) {
        return new RepeatForever(action);
    }

    @Override
    public void start(Node target) {
        super.start(target);
        action.start(target);
    }

    @Override
    public float step(float delta) {
        float left = action.step(delta);
        while (left >= 0) {
            action.start(target);
            // An action that takes no time is run once a frame.
            if (action.getDuration() <= 0) {
                break;
            }
            left = action.step(left);
        }
        return -1;
    }
}
