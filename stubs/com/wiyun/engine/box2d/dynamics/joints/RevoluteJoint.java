// Stands in for WiEngine's Box2D revolute joint (jbox2d's RevoluteJoint).
package com.wiyun.engine.box2d.dynamics.joints;

public class RevoluteJoint extends Joint {
    RevoluteJoint(org.jbox2d.dynamics.joints.Joint peer) {
        super(peer);
    }

    /** The joint World.createJoint made from a RevoluteJointDef. */
    public static RevoluteJoint from(Joint joint) {
        return (RevoluteJoint) joint;
    }

    public void setMotorSpeed(float speed) {
        ((org.jbox2d.dynamics.joints.RevoluteJoint) peer).setMotorSpeed(speed);
    }
}
