// Stands in for WiEngine's delay: an interval action that does nothing.
package com.wiyun.engine.actions;

public class DelayTime extends IntervalAction {
    public static DelayTime make(float seconds) {
        DelayTime delay = new DelayTime();
        delay.duration = seconds;
        return delay;
    }
}
