// Stands in for WiEngine's instant call action: calls its selector once when reached.
package com.wiyun.engine.actions;

import com.wiyun.engine.utils.TargetSelector;

public class CallFunc extends FiniteTimeAction {
    private final TargetSelector selector;

    private CallFunc(TargetSelector selector) {
        this.selector = selector;
    }

    public static CallFunc make(TargetSelector selector) {
        return new CallFunc(selector);
    }

    @Override
    protected void perform() {
        selector.invoke();
    }
}
