// Stands in for WiEngine's Box2D weld joint definition (jbox2d's WeldJointDef).
package com.wiyun.engine.box2d.dynamics.joints;

import com.wiyun.engine.box2d.dynamics.Body;

import org.jbox2d.common.Vec2;

public class WeldJointDef extends JointDef {
    private WeldJointDef() {
        super(new org.jbox2d.dynamics.joints.WeldJointDef());
    }

    public static WeldJointDef make() {
        return new WeldJointDef();
    }

    /** The anchor in world metres. */
    public void initialize(Body bodyA, Body bodyB, float anchorX, float anchorY) {
        ((org.jbox2d.dynamics.joints.WeldJointDef) peer).initialize(bodyA.peer, bodyB.peer, new Vec2(anchorX, anchorY));
    }

    @Override
    public Joint wrap(org.jbox2d.dynamics.joints.Joint joint) {
        return new WeldJoint(joint);
    }
}
