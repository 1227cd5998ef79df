// Stands in for WiEngine's repeat: runs an action a number of times.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Node;

public class Repeat extends IntervalAction {
    private final FiniteTimeAction action;
    private final int times;
    private int count;

    private Repeat(FiniteTimeAction action, int times) {
        this.action = action;
        this.times = times;
        duration = action.getDuration() * times;
    }

    public static Repeat make(FiniteTimeAction action, int times) {
        return new Repeat(action, times);
    }

    @Override
    public void start(Node target) {
        super.start(target);
        count = 0;
        action.start(target);
    }

    @Override
    public float step(float delta) {
        float left = delta;
        while (count < times) {
            left = action.step(left);
            if (left < 0) {
                return -1;
            }
            if (++count < times) {
                action.start(target);
            }
        }
        return left;
    }
}
