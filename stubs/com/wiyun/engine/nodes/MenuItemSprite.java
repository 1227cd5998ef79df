// Stands in for WiEngine's sprite menu item: sized like its normal sprite.
package com.wiyun.engine.nodes;

import com.wiyun.engine.utils.TargetSelector;

public class MenuItemSprite extends MenuItem {
    public static MenuItemSprite make(Sprite normal, Sprite selected, Sprite disabled, TargetSelector selector) {
        MenuItemSprite item = new MenuItemSprite();
        item.selector = selector;
        // The selected and disabled sprites are ignored in this stub; WiEngine's item shows them
        // while pressed or when disabled.
        item.setContentSize(normal.getWidth(), normal.getHeight());
        return item;
    }
}
