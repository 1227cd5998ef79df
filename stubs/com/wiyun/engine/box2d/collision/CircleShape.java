// Stands in for WiEngine's Box2D circle shape (jbox2d's CircleShape), in metres.
package com.wiyun.engine.box2d.collision;

public class CircleShape extends Shape {
    private CircleShape() {
        super(new org.jbox2d.collision.shapes.CircleShape());
    }

    public static CircleShape make() {
        return new CircleShape();
    }

    public void setRadius(float radius) {
        peer.m_radius = radius;
    }
}
