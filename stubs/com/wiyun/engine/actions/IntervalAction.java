// Stands in for WiEngine's interval action: it runs for its duration, told its progress from 0 to 1.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Node;

public class IntervalAction extends FiniteTimeAction {
    private float elapsed;

    @Override
    public void start(Node target) {
        super.start(target);
        elapsed = 0;
    }

    @Override
    public float step(float delta) {
        elapsed += delta;
        progress(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
        return elapsed >= duration ? elapsed - duration : -1;
    }

    protected void progress(float t) {
    }
}
