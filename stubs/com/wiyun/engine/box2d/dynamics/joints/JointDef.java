// Stands in for WiEngine's Box2D joint definition base (jbox2d's JointDef).
package com.wiyun.engine.box2d.dynamics.joints;

public abstract class JointDef {
    public final org.jbox2d.dynamics.joints.JointDef peer;

    JointDef(org.jbox2d.dynamics.joints.JointDef peer) {
        this.peer = peer;
    }

    /** The joint type that goes with this definition, around the jbox2d joint the world made. */
    public abstract Joint wrap(org.jbox2d.dynamics.joints.Joint joint);

    /** The world copied the definition when the joint was made: nothing to free. */
    public void destroy() {
    }
}
