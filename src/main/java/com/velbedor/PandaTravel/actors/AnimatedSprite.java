/*
 * Lets a sprite loop a frame-by-frame animation built from bitmap paths, played either on the
 * sprite itself or on a transparent child placed over a given rectangle; create is the only way to
 * build one.
 */
package com.velbedor.PandaTravel.actors;

import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;

import java.util.ArrayList;

public final class AnimatedSprite extends Sprite {

	private AnimatedSprite(Texture2D texture) {
		super(texture);
	}

	public static AnimatedSprite create(Texture2D texture) {
		return new AnimatedSprite(texture);
	}

	public final void playAnimation(ArrayList<String> frames, int left,
			int top, int width, int height, float delay, boolean needLayer) {
		// With a null or empty frame list nothing is added, not even the layer, and any running
		// action is left as it is.
		if (null == frames || 0 == frames.size())
			return;

		// optional transparent child sprite that runs the animation instead of this sprite
		Sprite layer = null;
		if (needLayer) {
			Texture2D t = Texture2D.make(
					BitmapCache.instance.loadBitmap("transparent.png"), 0);
			t.autoRelease();
			layer = Sprite.make(t);
			layer.setRelativeAnchorPoint(false);
			layer.setPosition(left, top);
			layer.setContentSize(width, height);
			layer.setAutoFit(true);
			addChild(layer);
		}

		int size = frames.size();
		Animation animation = new Animation();
		// Each path becomes one frame shown for delay seconds, so 4 frames at 0.1 take 0.4 seconds
		// per loop.
		for (int i = 0; i < size; i++) {
			animation.addFrame(
					delay,
					Texture2D.make(
							BitmapCache.instance.loadBitmap(frames.get(i)), 0));
		}

		// Wrapping in RepeatForever restarts the sequence after its last frame with no end.
		Action action = (Action) RepeatForever.make(
				(Animate) Animate.make(animation).autoRelease()).autoRelease();
		if (needLayer)
			layer.runAction(action);
		else
			runAction(action);

	}
}
