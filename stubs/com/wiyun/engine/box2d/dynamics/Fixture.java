// Stands in for WiEngine's Box2D fixture (jbox2d's Fixture), known to the game by an int handle
// that stays valid until its body is destroyed.
package com.wiyun.engine.box2d.dynamics;

import org.jbox2d.common.Vec2;

import java.util.HashMap;
import java.util.Map;

public class Fixture {
    private static final Map<Integer, Fixture> handles = new HashMap<>();
    private static int lastHandle;
    private final org.jbox2d.dynamics.Fixture peer;
    final int handle;

    Fixture(org.jbox2d.dynamics.Fixture peer) {
        this.peer = peer;
        peer.setUserData(this);
        synchronized (handles) {
            handle = ++lastHandle;
            handles.put(handle, this);
        }
    }

    static void release(Fixture fixture) {
        synchronized (handles) {
            handles.remove(fixture.handle);
        }
    }

    public static Fixture from(int handle) {
        synchronized (handles) {
            return handles.get(handle);
        }
    }

    public Body getBody() {
        return Body.of(peer.getBody());
    }

    /** A point in world metres. */
    public boolean testPoint(float x, float y) {
        return peer.testPoint(new Vec2(x, y));
    }
}
