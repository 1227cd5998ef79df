// Stands in for WiEngine's scene-graph node: children ordered by z, position, anchor, content
// size, visibility, rotation, running actions and scheduled selectors. Nothing is drawn; the
// Director advances actions and selectors each frame and hit-tests touches against the nodes.
package com.wiyun.engine.nodes;

import com.wiyun.engine.BaseObject;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.utils.TargetSelector;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Node extends BaseObject {
    // Children and actions are changed from loader threads while the main thread walks them.
    final CopyOnWriteArrayList<Node> children = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Action> actions = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<TargetSelector> schedules = new CopyOnWriteArrayList<>();
    Node parent;
    int zOrder;
    private int tag = -1;
    private float x, y, width, height, rotation;
    private float anchorX = 0.5f, anchorY = 0.5f;
    private boolean relativeAnchor = true;
    private boolean visible = true;

    public void addChild(Node child) {
        addChild(child, 0);
    }

    public void addChild(Node child, int z) {
        addChild(child, z, child.tag);
    }

    public void addChild(Node child, int z, int tag) {
        Node old = child.parent;
        if (old != null) {
            old.children.remove(child);
        }
        synchronized (children) {
            child.parent = this;
            child.zOrder = z;
            child.tag = tag;
            int i = children.size();
            while (i > 0 && children.get(i - 1).zOrder > z) {
                i--;
            }
            children.add(i, child);
        }
    }

    public void removeChild(Node child, boolean cleanup) {
        if (child != null && children.remove(child)) {
            child.parent = null;
            if (cleanup) {
                child.cleanup();
            }
        }
    }

    public void removeChild(int tag, boolean cleanup) {
        for (Node child : children) {
            if (child.tag == tag) {
                removeChild(child, cleanup);
                return;
            }
        }
    }

    public void removeAllChildren(boolean cleanup) {
        for (Node child : children) {
            removeChild(child, cleanup);
        }
    }

    private void cleanup() {
        stopAllActions();
        schedules.clear();
        for (Node child : children) {
            child.cleanup();
        }
    }

    /** The children in drawing order (ascending z), for the start and tests. */
    public List<Node> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getPositionX() {
        return x;
    }

    public float getPositionY() {
        return y;
    }

    public void setContentSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** With a relative anchor the position is the anchor point, else the bottom-left corner. */
    public void setRelativeAnchorPoint(boolean relative) {
        relativeAnchor = relative;
    }

    public void setAnchorPercent(float x, float y) {
        anchorX = x;
        anchorY = y;
    }

    /** The left edge in the parent's space. */
    public float getOriginX() {
        return relativeAnchor ? x - anchorX * width : x;
    }

    private float originY() {
        return relativeAnchor ? y - anchorY * height : y;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Degrees, clockwise. */
    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public float getRotation() {
        return rotation;
    }

    public void runAction(Action action) {
        action.start(this);
        actions.add(action);
    }

    public void stopAllActions() {
        actions.clear();
    }

    public void schedule(TargetSelector selector) {
        schedules.add(selector);
    }

    /** World (GL) coordinates to this node's space, whose origin is its bottom-left corner. */
    public WYPoint convertToNodeSpace(float x, float y) {
        WYPoint origin = convertToWorldSpace(0, 0);
        return WYPoint.make(x - origin.x, y - origin.y);
    }

    public WYPoint convertToWorldSpace(float x, float y) {
        // Only the origins of this node and its ancestors are added up here, so rotation and scale
        // play no part in this stub. WiEngine's conversion applies each ancestor's rotation and
        // scale too, so here a rotated node is hit-tested as its unrotated box.
        for (Node n = this; n != null; n = n.parent) {
            x += n.getOriginX();
            y += n.originY();
        }
        return WYPoint.make(x, y);
    }

    boolean hit(float worldX, float worldY) {
        WYPoint p = convertToNodeSpace(worldX, worldY);
        return p.x >= 0 && p.y >= 0 && p.x <= width && p.y <= height;
    }

    void tickSchedules(float delta) {
        for (TargetSelector selector : schedules) {
            selector.invoke(delta);
        }
    }

    void tickActions(float delta) {
        for (Action action : actions) {
            // An action run earlier in this frame may have stopped the others.
            if (actions.contains(action) && action.step(delta) >= 0) {
                actions.remove(action);
            }
        }
    }

    /** A touch that starts inside a control makes it the owner of the gesture. */
    boolean touchDown(float x, float y) {
        return false;
    }

    void touchUp(float x, float y) {
    }
}
