// Stands in for WiEngine's toggle item: it shows one of its items; a tap moves to the next item
// and then calls the selector. setSelectedIndex only shows an item.
package com.wiyun.engine.nodes;

import com.wiyun.engine.utils.TargetSelector;

public class MenuItemToggle extends MenuItem {
    private MenuItem[] items;
    private TargetSelector downSelector;
    private int selectedIndex;

    public static MenuItemToggle make(TargetSelector downSelector, TargetSelector upSelector, MenuItem... items) {
        MenuItemToggle toggle = new MenuItemToggle();
        toggle.downSelector = downSelector;
        toggle.selector = upSelector;
        toggle.items = items;
        toggle.setSelectedIndex(0);
        return toggle;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        setContentSize(items[index].getWidth(), items[index].getHeight());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    boolean touchDown(float x, float y) {
        if (!hit(x, y)) {
            return false;
        }
        if (downSelector != null) {
            downSelector.invoke();
        }
        return true;
    }

    @Override
    void activate() {
        setSelectedIndex((selectedIndex + 1) % items.length);
        super.activate();
    }
}
