// Stands in for WiEngine's sequence: runs its actions one after another; the time left when one
// finishes goes on to the next.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Node;

public class Sequence extends IntervalAction {
    private final FiniteTimeAction[] actions;
    private int current;

    private Sequence(FiniteTimeAction[] actions) {
        this.actions = actions;
        for (FiniteTimeAction action : actions) {
            duration += action.getDuration();
        }
    }

    public static Sequence make(FiniteTimeAction... actions) {
        return new Sequence(actions);
    }

    @Override
    public void start(Node target) {
        super.start(target);
        current = 0;
        if (actions.length > 0) {
            actions[0].start(target);
        }
    }

    @Override
    public float step(float delta) {
        float left = delta;
        while (current < actions.length) {
            left = actions[current].step(left);
            if (left < 0) {
                return -1;
            }
            if (++current < actions.length) {
                actions[current].start(target);
            }
        }
        return left;
    }
}
