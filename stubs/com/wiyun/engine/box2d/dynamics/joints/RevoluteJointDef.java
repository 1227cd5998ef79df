// Stands in for WiEngine's Box2D revolute joint definition (jbox2d's RevoluteJointDef).
package com.wiyun.engine.box2d.dynamics.joints;

import com.wiyun.engine.box2d.dynamics.Body;

import org.jbox2d.common.Vec2;

public class RevoluteJointDef extends JointDef {
    private final org.jbox2d.dynamics.joints.RevoluteJointDef def;

    private RevoluteJointDef(org.jbox2d.dynamics.joints.RevoluteJointDef def) {
        super(def);
        this.def = def;
    }

    public static RevoluteJointDef make() {
        return new RevoluteJointDef(new org.jbox2d.dynamics.joints.RevoluteJointDef());
    }

    /** The anchor in world metres. */
    public void initialize(Body bodyA, Body bodyB, float anchorX, float anchorY) {
        def.initialize(bodyA.peer, bodyB.peer, new Vec2(anchorX, anchorY));
    }

    public void setMotorSpeed(float speed) {
        def.motorSpeed = speed;
    }

    public void setMaxMotorTorque(float torque) {
        def.maxMotorTorque = torque;
    }

    public void setEnableMotor(boolean enable) {
        def.enableMotor = enable;
    }

    public void setCollideConnected(boolean collide) {
        def.collideConnected = collide;
    }

    @Override
    public Joint wrap(org.jbox2d.dynamics.joints.Joint joint) {
        return new RevoluteJoint(joint);
    }
}
