// Stands in for WiEngine's toggle item: it shows one of its items; a tap moves to the next item
// and then calls the selector. setSelectedIndex only shows an item.
package com.wiyun.engine.nodes;

import com.wiyun.engine.utils.TargetSelector;

public class MenuItemToggle extends MenuItem {
    private MenuItem[] items;
    private int selectedIndex;

    /** The game passes no down selector. */
    public static MenuItemToggle make(TargetSelector downSelector, TargetSelector upSelector, MenuItem... items) {
        MenuItemToggle toggle = new MenuItemToggle();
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
    void activate() {
        setSelectedIndex((selectedIndex + 1) % items.length);
        super.activate();
    }
}
