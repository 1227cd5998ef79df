/*
 * Plays the panda's idle loop and its death. The constructor starts three 0.5 s frames repeating
 * forever. die sets the state to ACTIVE, stops the motor through PlayLayer, and plays two 0.2 s
 * death frames. It then calls onDead, which reports the loss to PlayLayer. Once die has run,
 * setPosition ignores every move, so the panda stays where it died.
 */
package com.velbedor.PandaTravel.actors;

import com.velbedor.PandaTravel.PlayLayer;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Animation.IAnimationCallback;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.utils.TargetSelector;

/**
 * 熊猫
 * 
 */	
public final class PandaSprite extends Sprite implements IAnimationCallback {
	private static final int SPRITESTATE_NORMAL = 0;
	private static final int SPRITESTATE_ACTIVE = 1;

	private int state = SPRITESTATE_NORMAL;

	private PandaSprite(Texture2D tex) {
		super(tex);
		state = SPRITESTATE_NORMAL;

		Animation animation = new Animation();
		// 根据熊猫部件创建动画
		for (int i = 0; i < 3; i++) {
			String frameName = "panda" + i + ".png";
			Texture2D tex1 = Texture2D.make(BitmapCache.instance.loadBitmap(frameName), 0);
			animation.addFrame(0.5f, tex1);
		}
		Animate panda = (Animate) Animate.make(animation).autoRelease();
		RepeatForever action = (RepeatForever) RepeatForever.make(panda)
				.autoRelease();
		// 熊猫永远动下去
		runAction(action);
	}

	public static PandaSprite create(Texture2D tex) {
		return new PandaSprite(tex);
	}

	/** 死亡动画 */
	public void die() {
		// Set first, so setPosition stops moving the sprite while the death frames play.
		state = SPRITESTATE_ACTIVE;
		// 停止马达
		PlayLayer.instance.stopMotor();
		// 熊猫死亡动画
		Animation animation = new Animation();
		for (int i = 0; i < 2; ++i) {
			String frameName = "pandadie" + i + ".png";
			Texture2D tex1 = Texture2D.make(BitmapCache.instance.loadBitmap(frameName), 0);
			animation.addFrame(0.2f, tex1);
		}
		Animate animateAction = (Animate) Animate.make(animation).autoRelease();
		CallFunc cf = CallFunc.make(new TargetSelector(this, "onDead", null));
		cf.autoRelease();
		// onPlayerLost runs only after both death frames have played, about 0.4 s after die.
		runAction(Sequence.make(animateAction, cf));
	}

	/**
	 * 动画结束
	 */
	@Override
	public void onAnimationEnded(int frameIndex) {
		super.setPosition(-100, -100);
	}

	/**
	 * 动画帧发生变化
	 */
	@Override
	public void onAnimationFrameChanged(int k, int frameIndex) {
	}

	public void onDead() {
		PlayLayer.instance.onPlayerLost();
	}

	@Override
	public void setPosition(float x, float y) {
		if (state == SPRITESTATE_NORMAL) {
			super.setPosition(x, y);
		}
	}
}
