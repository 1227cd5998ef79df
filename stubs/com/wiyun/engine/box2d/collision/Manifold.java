// Stands in for WiEngine's Box2D contact manifold: the points of a contact (jbox2d's Manifold).
package com.wiyun.engine.box2d.collision;

public class Manifold {
    private final org.jbox2d.collision.Manifold peer;

    public Manifold(org.jbox2d.collision.Manifold peer) {
        this.peer = peer;
    }

    public int getPointCount() {
        return peer.pointCount;
    }
}
