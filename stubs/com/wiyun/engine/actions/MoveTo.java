// Stands in for WiEngine's linear move between two positions.
package com.wiyun.engine.actions;

public class MoveTo extends IntervalAction {
    private final float fromX, fromY, toX, toY;

    private MoveTo(float duration, float fromX, float fromY, float toX, float toY) {
        this.duration = duration;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    public static MoveTo make(float duration, float fromX, float fromY, float toX, float toY) {
        return new MoveTo(duration, fromX, fromY, toX, toY);
    }

    /** The same move back, over the same duration. */
    public MoveTo reverse() {
        return new MoveTo(duration, toX, toY, fromX, fromY);
    }

    @Override
    protected void progress(float t) {
        target.setPosition(fromX + (toX - fromX) * t, fromY + (toY - fromY) * t);
    }
}
