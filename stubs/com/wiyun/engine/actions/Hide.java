// Stands in for WiEngine's instant hide action.
package com.wiyun.engine.actions;

public class Hide extends FiniteTimeAction {
    public static Hide make() {
        return new Hide();
    }

    @Override
    protected void perform() {
        target.setVisible(false);
    }
}
