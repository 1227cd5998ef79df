// Stands in for WiEngine's finite-time action. As such it is instant: it acts once, on its first step.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Node;

public class FiniteTimeAction extends Action {
    protected float duration;
    private boolean done;

    public float getDuration() {
        return duration;
    }

    @Override
    public void start(Node target) {
        super.start(target);
        done = false;
    }

    @Override
    public float step(float delta) {
        if (!done) {
            done = true;
            perform();
        }
        return delta;
    }

    protected void perform() {
    }
}
