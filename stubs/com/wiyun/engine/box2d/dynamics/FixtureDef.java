// Stands in for WiEngine's Box2D fixture definition (jbox2d's FixtureDef).
package com.wiyun.engine.box2d.dynamics;

import com.wiyun.engine.box2d.collision.Shape;

public class FixtureDef {
    final org.jbox2d.dynamics.FixtureDef peer = new org.jbox2d.dynamics.FixtureDef();

    public static FixtureDef make() {
        return new FixtureDef();
    }

    public void setShape(Shape shape) {
        peer.shape = shape.peer;
    }

    public void setDensity(float density) {
        peer.density = density;
    }

    public void setFriction(float friction) {
        peer.friction = friction;
    }

    public void setRestitution(float restitution) {
        peer.restitution = restitution;
    }

    public void setFilter(int categoryBits, int maskBits, int groupIndex) {
        peer.filter.categoryBits = categoryBits;
        peer.filter.maskBits = maskBits;
        peer.filter.groupIndex = groupIndex;
    }

    /** The body copied the definition when the fixture was made: nothing to free. */
    public void destroy() {
    }
}
