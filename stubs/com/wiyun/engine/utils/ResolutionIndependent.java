// Stands in for WiEngine's density helpers: sizes scale by the display density of the surface
// view's context.
package com.wiyun.engine.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.wiyun.engine.nodes.Director;

public final class ResolutionIndependent {
    private ResolutionIndependent() {
    }

    public static float resolveDp(float dp) {
        return dp * metrics().density;
    }

    public static float resolveSp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
    }

    private static DisplayMetrics metrics() {
        Context context = Director.getInstance().getContext();
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }
}
