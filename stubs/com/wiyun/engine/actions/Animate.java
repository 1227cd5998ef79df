// Stands in for WiEngine's frame animation: shows each frame's texture on the sprite for its
// delay, and reports frame changes and the end to the animation's callback.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Animation.IAnimationCallback;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Sprite;

public class Animate extends IntervalAction {
    private final Animation animation;
    private int shown;
    private boolean ended;

    private Animate(Animation animation) {
        this.animation = animation;
        duration = total();
    }

    public static Animate make(Animation animation) {
        return new Animate(animation);
    }

    @Override
    public void start(Node target) {
        super.start(target);
        duration = total();
        shown = -1;
        ended = false;
        if (animation.getFrameCount() > 0) {
            show(0);
        }
    }

    @Override
    protected void progress(float t) {
        int count = animation.getFrameCount();
        float at = t * duration;
        float frameEnd = 0;
        int index = 0;
        while (index < count - 1 && at >= frameEnd + animation.getDelay(index)) {
            frameEnd += animation.getDelay(index);
            index++;
        }
        if (count > 0) {
            show(index);
        }
        IAnimationCallback callback = animation.getCallback();
        if (t >= 1 && !ended) {
            ended = true;
            if (callback != null) {
                callback.onAnimationEnded(System.identityHashCode(animation));
            }
        }
    }

    private float total() {
        float sum = 0;
        for (int i = 0; i < animation.getFrameCount(); i++) {
            sum += animation.getDelay(i);
        }
        return sum;
    }

    private void show(int index) {
        if (index == shown) {
            return;
        }
        shown = index;
        if (target instanceof Sprite) {
            ((Sprite) target).setTexture(animation.getFrame(index));
        }
        IAnimationCallback callback = animation.getCallback();
        if (callback != null) {
            callback.onAnimationFrameChanged(System.identityHashCode(animation), index);
        }
    }
}
