// Stands in for WiEngine's Box2D shape base; it hands on to a jbox2d shape.
package com.wiyun.engine.box2d.collision;

public abstract class Shape {
    public final org.jbox2d.collision.shapes.Shape peer;

    protected Shape(org.jbox2d.collision.shapes.Shape peer) {
        this.peer = peer;
    }
}
