// Stands in for WiEngine's Box2D polygon shape (jbox2d's PolygonShape), in metres.
package com.wiyun.engine.box2d.collision;

import com.wiyun.engine.types.WYPoint;

import org.jbox2d.common.Vec2;

public class PolygonShape extends Shape {
    private PolygonShape() {
        super(new org.jbox2d.collision.shapes.PolygonShape());
    }

    public static PolygonShape make() {
        return new PolygonShape();
    }

    /** Counter-clockwise vertices. */
    public void setVertices(WYPoint[] vertices) {
        Vec2[] v = new Vec2[vertices.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = new Vec2(vertices[i].x, vertices[i].y);
        }
        polygon().set(v, v.length);
    }

    public void setAsBox(float halfWidth, float halfHeight) {
        polygon().setAsBox(halfWidth, halfHeight);
    }

    public void setAsBox(float halfWidth, float halfHeight, float centerX, float centerY, float angle) {
        polygon().setAsBox(halfWidth, halfHeight, new Vec2(centerX, centerY), angle);
    }

    private org.jbox2d.collision.shapes.PolygonShape polygon() {
        return (org.jbox2d.collision.shapes.PolygonShape) peer;
    }
}
