// Stands in for WiEngine's menu: a container whose items sit centred on its position.
package com.wiyun.engine.nodes;

public class Menu extends Node {
    private Menu() {
        setRelativeAnchorPoint(false);
    }

    public static Menu make(MenuItem... items) {
        Menu menu = new Menu();
        for (MenuItem item : items) {
            menu.addChild(item);
        }
        return menu;
    }
}
