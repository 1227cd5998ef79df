// Stands in for WiEngine's Box2D body definition (jbox2d's BodyDef); without setType a body is static.
package com.wiyun.engine.box2d.dynamics;

import org.jbox2d.dynamics.BodyType;

public class BodyDef {
    final org.jbox2d.dynamics.BodyDef peer = new org.jbox2d.dynamics.BodyDef();

    public static BodyDef make() {
        return new BodyDef();
    }

    /** 0 static, 1 kinematic, 2 dynamic. */
    public void setType(int type) {
        peer.type = BodyType.values()[type];
    }

    public void setPosition(float x, float y) {
        peer.position.set(x, y);
    }

    public void setAngle(float radians) {
        peer.angle = radians;
    }

    public void setAngularDamping(float damping) {
        peer.angularDamping = damping;
    }

    public void setBullet(boolean bullet) {
        peer.bullet = bullet;
    }

    /** The world copied the definition when the body was made: nothing to free. */
    public void destroy() {
    }
}
