// Stands in for WiEngine's atlas label: it keeps its text; its size is the sum of the mapped glyphs.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYRect;

public class AtlasLabel extends Node {
    private final CharMap map;
    private String text;

    private AtlasLabel(String text, CharMap map) {
        this.map = map;
        setText(text);
    }

    public static AtlasLabel make(String text, Texture2D glyphs, CharMap map) {
        // The glyph texture is ignored here, whereas WiEngine's atlas label draws its characters
        // from it.
        return new AtlasLabel(text, map);
    }

    public void setText(String text) {
        this.text = text;
        float width = 0;
        float height = 0;
        for (int i = 0; i < text.length(); i++) {
            WYRect glyph = map.glyph(text.charAt(i));
            if (glyph != null) {
                width += glyph.width;
                height = Math.max(height, glyph.height);
            }
        }
        setContentSize(width, height);
    }

    public String getText() {
        return text;
    }
}
