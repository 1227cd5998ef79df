// Stands in for WiEngine's Box2D weld joint (jbox2d's WeldJoint).
package com.wiyun.engine.box2d.dynamics.joints;

public class WeldJoint extends Joint {
    WeldJoint(org.jbox2d.dynamics.joints.Joint peer) {
        super(peer);
    }

    /** The joint World.createJoint made from a WeldJointDef. */
    public static WeldJoint from(Joint joint) {
        return (WeldJoint) joint;
    }
}
