// Stands in for WiEngine's Box2D contact impulse: a copy of jbox2d's, known by an int handle
// during postSolve.
package com.wiyun.engine.box2d.dynamics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ContactImpulse {
    private static final Map<Integer, ContactImpulse> handles = new HashMap<>();
    private static int lastHandle;
    private final float[] normalImpulses;
    final int handle;

    ContactImpulse(org.jbox2d.callbacks.ContactImpulse impulse) {
        normalImpulses = Arrays.copyOf(impulse.normalImpulses, impulse.count);
        synchronized (handles) {
            handle = ++lastHandle;
            handles.put(handle, this);
        }
    }

    static void release(ContactImpulse impulse) {
        synchronized (handles) {
            handles.remove(impulse.handle);
        }
    }

    public static ContactImpulse from(int handle) {
        synchronized (handles) {
            return handles.get(handle);
        }
    }

    public float getNormalImpulse(int point) {
        return normalImpulses[point];
    }
}
