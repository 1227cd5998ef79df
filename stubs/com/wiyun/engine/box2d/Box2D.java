// Stands in for WiEngine's Box2D node: it owns one physics World (handed on to jbox2d) and
// converts at a fixed 32 pixels per metre. Debug drawing has nothing to draw on.
package com.wiyun.engine.box2d;

import com.wiyun.engine.box2d.dynamics.World;
import com.wiyun.engine.nodes.Node;

public class Box2D extends Node {
    private static final float PIXELS_PER_METER = 32f;
    private final World world = new World();

    public static Box2D make() {
        return new Box2D();
    }

    public void setDebugDraw(boolean debugDraw) {
    }

    /** The node's one world. */
    public World getWorld() {
        return world;
    }

    public float meter2Pixel(float meters) {
        return meters * PIXELS_PER_METER;
    }

    public float pixel2Meter(float pixels) {
        return pixels / PIXELS_PER_METER;
    }
}
