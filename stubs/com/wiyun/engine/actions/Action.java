// Stands in for WiEngine's action: something a node runs over time. The node's tick calls
// step(delta) each frame until the action reports that it has finished.
package com.wiyun.engine.actions;

import com.wiyun.engine.BaseObject;
import com.wiyun.engine.nodes.Node;

public abstract class Action extends BaseObject {
    protected Node target;

    /** (Re)starts the action on a node. */
    public void start(Node target) {
        this.target = target;
    }

    /** Advances by delta seconds; returns the time left over once finished, or -1 while running. */
    public abstract float step(float delta);
}
