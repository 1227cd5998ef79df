// Stands in for WiEngine's rotation by an angle in degrees.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Node;

public class RotateBy extends IntervalAction {
    private final float angle;
    private float startAngle;

    private RotateBy(float duration, float angle) {
        this.duration = duration;
        this.angle = angle;
    }

    public static RotateBy make(float duration, float angle) {
        return new RotateBy(duration, angle);
    }

    @Override
    public void start(Node target) {
        super.start(target);
        startAngle = target.getRotation();
    }

    @Override
    protected void progress(float t) {
        target.setRotation(startAngle + angle * t);
    }
}
