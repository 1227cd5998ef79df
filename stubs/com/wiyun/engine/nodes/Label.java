// Stands in for WiEngine's text label: it keeps its text; its size is estimated from the font
// size (no glyphs are rendered).
package com.wiyun.engine.nodes;

import com.wiyun.engine.types.WYColor3B;

public class Label extends Node {
    private final String text;

    private Label(String text, float fontSize) {
        this.text = text;
        setContentSize(text.length() * fontSize * 0.6f, fontSize);
    }

    public static Label make(String text, float fontSize) {
        return new Label(text, fontSize);
    }

    public static Label make(String text, float fontSize, String fontName, int style, float lineWidth) {
        return new Label(text, fontSize);
    }

    /**
     * The colour is ignored in this stub, whereas WiEngine's label draws its text in it.
     */
    public void setColor(WYColor3B color) {
    }

    public String getText() {
        return text;
    }
}
