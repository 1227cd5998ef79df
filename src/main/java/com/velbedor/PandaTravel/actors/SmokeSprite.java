/*
 * Loops a puff of smoke from construction on. No other method starts or stops it, and the sprite
 * is hidden between puffs.
 */
package com.velbedor.PandaTravel.actors;

import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.DelayTime;
import com.wiyun.engine.actions.FiniteTimeAction;
import com.wiyun.engine.actions.Hide;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.Show;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;

/**
 * 烟雾
 * 
 */
public final class SmokeSprite extends Sprite {
	private Animate gasAnim;

	private SmokeSprite(Texture2D tex) {
		super(tex);

		Animation animation = new Animation();
		for (int i = 0; i < 4; ++i) {
			Texture2D texture = Texture2D.make(BitmapCache.instance.loadBitmap("offgas" + i + ".png"), 0);
			animation.addFrame(0.2f, texture);
		}

		gasAnim = (Animate) Animate.make(animation).autoRelease();
		// Each cycle shows the sprite, plays four 0.2 s frames, hides it and waits 0.3 s. A puff
		// therefore repeats every 1.1 s with a 0.3 s gap.
		Sequence seq = (Sequence) Sequence.make((FiniteTimeAction) Show.make().autoRelease(),
				gasAnim, (FiniteTimeAction) Hide.make().autoRelease(),
				(FiniteTimeAction) DelayTime.make(0.3f).autoRelease());
		runAction((Action) RepeatForever.make(seq).autoRelease());
	}

	public static SmokeSprite create(Texture2D tex) {
		return new SmokeSprite(tex);
	}
}
