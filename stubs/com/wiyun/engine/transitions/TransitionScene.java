// Stands in for WiEngine's scene transition: the Director runs it for its duration, then runs
// its inner scene in its place. Nothing is drawn.
package com.wiyun.engine.transitions;

import com.wiyun.engine.nodes.Scene;

public class TransitionScene extends Scene {
    private final float duration;
    private final Scene inScene;

    protected TransitionScene(float duration, Scene inScene) {
        this.duration = duration;
        this.inScene = inScene;
    }

    public float getDuration() {
        return duration;
    }

    public Scene getInScene() {
        return inScene;
    }
}
