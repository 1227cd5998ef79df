// Stands in for WiEngine's raw pixel holder: RGBA bytes, 4 per pixel, rows top to bottom.
package com.wiyun.engine.utils;

public class BitmapRawData {
    public int width;
    public int height;
    public byte[] data;
}
