// Stands in for WiEngine's character map: the glyph rectangle of each character in an atlas texture.
package com.wiyun.engine.nodes;

import com.wiyun.engine.BaseObject;
import com.wiyun.engine.types.WYRect;

import java.util.HashMap;
import java.util.Map;

public class CharMap extends BaseObject {
    private final Map<Integer, WYRect> glyphs = new HashMap<>();

    public static CharMap make() {
        return new CharMap();
    }

    public void mapChar(WYRect rect, int c) {
        glyphs.put(c, rect);
    }

    WYRect glyph(int c) {
        return glyphs.get(c);
    }
}
