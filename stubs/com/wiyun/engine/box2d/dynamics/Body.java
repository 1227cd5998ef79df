// Stands in for WiEngine's Box2D body (jbox2d's Body). Each jbox2d body carries its one wrapper,
// so a body reached through a fixture or the body list is the object createBody returned.
package com.wiyun.engine.box2d.dynamics;

import com.wiyun.engine.box2d.collision.Shape;
import com.wiyun.engine.types.WYPoint;

import org.jbox2d.common.Vec2;

public class Body {
    public final org.jbox2d.dynamics.Body peer;
    private Object userData;
    boolean destroyed;

    Body(org.jbox2d.dynamics.Body peer) {
        this.peer = peer;
        peer.setUserData(this);
    }

    static Body of(org.jbox2d.dynamics.Body peer) {
        return peer == null ? null : (Body) peer.getUserData();
    }

    /** The shape is copied into the fixture. */
    public Fixture createFixture(FixtureDef def) {
        return new Fixture(peer.createFixture(def.peer));
    }

    public Fixture createFixture(Shape shape, float density) {
        return new Fixture(peer.createFixture(shape.peer, density));
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public Object getUserData() {
        return userData;
    }

    public void setTransform(float x, float y, float angle) {
        peer.setTransform(new Vec2(x, y), angle);
    }

    public void setLinearVelocity(WYPoint velocity) {
        peer.setLinearVelocity(new Vec2(velocity.x, velocity.y));
    }

    public void setAngularVelocity(float velocity) {
        peer.setAngularVelocity(velocity);
    }

    /** The origin in metres. */
    public WYPoint getPosition() {
        Vec2 p = peer.getPosition();
        return WYPoint.make(p.x, p.y);
    }

    /** Radians, counter-clockwise. */
    public float getAngle() {
        return peer.getAngle();
    }

    public Body getNext() {
        return of(peer.getNext());
    }
}
