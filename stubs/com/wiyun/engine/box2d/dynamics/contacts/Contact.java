// Stands in for WiEngine's Box2D contact (jbox2d's Contact), known by an int handle from its
// first callback until endContact.
package com.wiyun.engine.box2d.dynamics.contacts;

import com.wiyun.engine.box2d.collision.Manifold;
import com.wiyun.engine.box2d.dynamics.Fixture;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class Contact {
    private static final Map<Integer, Contact> handles = new HashMap<>();
    private static final Map<org.jbox2d.dynamics.contacts.Contact, Contact> wrappers = new IdentityHashMap<>();
    private static int lastHandle;
    private final org.jbox2d.dynamics.contacts.Contact peer;
    private final int handle;

    private Contact(org.jbox2d.dynamics.contacts.Contact peer, int handle) {
        this.peer = peer;
        this.handle = handle;
    }

    /** The handle of a jbox2d contact, given on first use. */
    public static synchronized int handleOf(org.jbox2d.dynamics.contacts.Contact peer) {
        Contact contact = wrappers.get(peer);
        if (contact == null) {
            contact = new Contact(peer, ++lastHandle);
            wrappers.put(peer, contact);
            handles.put(contact.handle, contact);
        }
        return contact.handle;
    }

    public static synchronized void release(org.jbox2d.dynamics.contacts.Contact peer) {
        Contact contact = wrappers.remove(peer);
        if (contact != null) {
            handles.remove(contact.handle);
        }
    }

    public static synchronized Contact from(int handle) {
        return handles.get(handle);
    }

    public Manifold getManifold() {
        return new Manifold(peer.getManifold());
    }

    public Fixture getFixtureA() {
        return (Fixture) peer.getFixtureA().getUserData();
    }

    public Fixture getFixtureB() {
        return (Fixture) peer.getFixtureB().getUserData();
    }
}
