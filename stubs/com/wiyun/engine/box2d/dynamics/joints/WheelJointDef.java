// Stands in for WiEngine's Box2D wheel joint definition (jbox2d's WheelJointDef).
package com.wiyun.engine.box2d.dynamics.joints;

import com.wiyun.engine.box2d.dynamics.Body;

import org.jbox2d.common.Vec2;

public class WheelJointDef extends JointDef {
    private final org.jbox2d.dynamics.joints.WheelJointDef def;

    private WheelJointDef(org.jbox2d.dynamics.joints.WheelJointDef def) {
        super(def);
        this.def = def;
    }

    public static WheelJointDef make() {
        return new WheelJointDef(new org.jbox2d.dynamics.joints.WheelJointDef());
    }

    /** The anchor in world metres; the axis is a direction. */
    public void initialize(Body bodyA, Body bodyB, float anchorX, float anchorY, float axisX, float axisY) {
        def.initialize(bodyA.peer, bodyB.peer, new Vec2(anchorX, anchorY), new Vec2(axisX, axisY));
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

    public void setFrequency(float hz) {
        def.frequencyHz = hz;
    }

    public void setDampingRatio(float ratio) {
        def.dampingRatio = ratio;
    }

    @Override
    public Joint wrap(org.jbox2d.dynamics.joints.Joint joint) {
        return new WheelJoint(joint);
    }
}
