// Stands in for WiEngine's button: sized like its normal node, it calls its selector when a touch
// that began on it is released on it; a disabled button takes no touches.
package com.wiyun.engine.nodes;

import com.wiyun.engine.utils.TargetSelector;

public class Button extends Node {
    private final TargetSelector selector;
    private boolean enabled = true;

    private Button(Node normal, TargetSelector selector) {
        this.selector = selector;
        setContentSize(normal.getWidth(), normal.getHeight());
    }

    public static Button make(Node normal, Node selected, Node disabled, Node focused, TargetSelector selector) {
        // The selected, disabled and focused nodes are ignored here, whereas WiEngine's button
        // shows them in those states.
        return new Button(normal, selector);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    boolean touchDown(float x, float y) {
        return enabled && hit(x, y);
    }

    @Override
    void touchUp(float x, float y) {
        if (enabled && hit(x, y)) {
            selector.invoke();
        }
    }
}
