// Stands in for WiEngine's math helpers.
package com.wiyun.engine.utils;

public final class Utilities {
    private Utilities() {
    }

    public static float d2r(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    public static float r2d(float radians) {
        return (float) Math.toDegrees(radians);
    }
}
