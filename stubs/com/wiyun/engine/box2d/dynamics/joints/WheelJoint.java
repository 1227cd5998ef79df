// Stands in for WiEngine's Box2D wheel joint (jbox2d's WheelJoint).
package com.wiyun.engine.box2d.dynamics.joints;

public class WheelJoint extends Joint {
    WheelJoint(org.jbox2d.dynamics.joints.Joint peer) {
        super(peer);
    }

    /** The joint World.createJoint made from a WheelJointDef. */
    public static WheelJoint from(Joint joint) {
        return (WheelJoint) joint;
    }

    public void setSpringFrequencyHz(float hz) {
        ((org.jbox2d.dynamics.joints.WheelJoint) peer).setSpringFrequencyHz(hz);
    }

    public void setSpringDampingRatio(float ratio) {
        ((org.jbox2d.dynamics.joints.WheelJoint) peer).setSpringDampingRatio(ratio);
    }
}
