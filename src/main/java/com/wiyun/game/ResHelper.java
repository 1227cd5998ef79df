/*
 * Maps resource names to ids with Resources.getIdentifier in the package of the context that
 * WiGame.init stored, under the kinds id, layout, string and drawable, and reads string texts by
 * name. Every lookup reads WiGame.context, so a call before init fails on a null context. The
 * short and Res-suffixed names are aliases that end in the same lookup.
 */
package com.wiyun.game;

import android.content.Context;
import android.widget.Toast;

/** Looks resources up by name in the app's own resources, through the context WiGame.init stored. */
public class ResHelper {
    /**
     * getIdentifier returns 0 when no resource of that name and kind exists, so every int getter
     * here yields 0 for an unknown name.
     */
    private static int lookup(String name, String kind) {
        return WiGame.context.getResources().getIdentifier(name, kind, WiGame.context.getPackageName());
    }

    public static int getId(String name) {
        return lookup(name, "id");
    }

    public static int id(String name) {
        return getId(name);
    }

    public static int getIdRes(String name) {
        return getId(name);
    }

    public static int getLayout(String name) {
        return lookup(name, "layout");
    }

    public static int layout(String name) {
        return getLayout(name);
    }

    public static int getLayoutRes(String name) {
        return getLayout(name);
    }

    public static int getString(String name) {
        return lookup(name, "string");
    }

    public static int string(String name) {
        return getString(name);
    }

    public static int stringId(String name) {
        return getString(name);
    }

    /**
     * An unknown name gives id 0, which Context.getString rejects with Resources.NotFoundException
     * instead of returning text.
     */
    public static String getText(String name) {
        return WiGame.context.getString(getString(name));
    }

    public static String text(String name) {
        return getText(name);
    }

    public static String getStringRes(String name) {
        return getText(name);
    }

    public static int getDrawable(String name) {
        return lookup(name, "drawable");
    }

    public static int getDrawableRes(String name) {
        return getDrawable(name);
    }

    /**
     * Uses the ctx it is given, not WiGame.context, and always shows for Toast.LENGTH_SHORT.
     */
    public static void showToast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }
}
