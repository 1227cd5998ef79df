// Stands in for WiEngine's instant show action.
package com.wiyun.engine.actions;

public class Show extends FiniteTimeAction {
    public static Show make() {
        return new Show();
    }

    @Override
    protected void perform() {
        target.setVisible(true);
    }
}
