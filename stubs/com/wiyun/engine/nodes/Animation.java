// Stands in for WiEngine's animation: frames (texture and delay) and an optional callback that
// Animate reports to.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;

import java.util.ArrayList;

public class Animation {
    public interface IAnimationCallback {
        void onAnimationFrameChanged(int animation, int frameIndex);

        void onAnimationEnded(int animation);
    }

    private final ArrayList<Texture2D> frames = new ArrayList<>();
    private final ArrayList<Float> delays = new ArrayList<>();
    private IAnimationCallback callback;

    public void addFrame(float delay, Texture2D frame) {
        frames.add(frame);
        delays.add(delay);
    }

    public void setCallback(IAnimationCallback callback) {
        this.callback = callback;
    }

    public IAnimationCallback getCallback() {
        return callback;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Texture2D getFrame(int index) {
        return frames.get(index);
    }

    public float getDelay(int index) {
        return delays.get(index);
    }
}
