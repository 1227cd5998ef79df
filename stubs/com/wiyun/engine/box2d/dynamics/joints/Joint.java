// Stands in for WiEngine's Box2D joint base (jbox2d's Joint).
package com.wiyun.engine.box2d.dynamics.joints;

public class Joint {
    public final org.jbox2d.dynamics.joints.Joint peer;

    Joint(org.jbox2d.dynamics.joints.Joint peer) {
        this.peer = peer;
    }
}
