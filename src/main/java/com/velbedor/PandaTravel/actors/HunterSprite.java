/*
 * Shows a walking hunter and, on kill, a death animation. Afterwards the hunter's body and the
 * body stored as "bullet" are scheduled for removal. The walk loop starts in the constructor. kill
 * stops it, sets the state to ACTIVE so outside setPosition calls are ignored, and runs two death
 * frames followed by onDead.
 */
package com.velbedor.PandaTravel.actors;

import com.velbedor.PandaTravel.PandaTravel;
import com.velbedor.PandaTravel.PlayLayer;
import com.velbedor.sound.GameConfig;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.Repeat;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.box2d.dynamics.Body;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Animation.IAnimationCallback;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.utils.TargetSelector;

/**
 * 猎人
 * 
 */
public final class HunterSprite extends Sprite implements IAnimationCallback {
	private static final int SPRITESTATE_NORMAL = 0;
	private static final int SPRITESTATE_ACTIVE = 1;

	private int state = SPRITESTATE_NORMAL;
	private float centerX;
	private float centerY;

	private Animate hunterAnim;
	private float[] frameWidths;
	private float[] frameHeights;

	private HunterSprite(Texture2D tex) {
		super(tex);
		state = SPRITESTATE_NORMAL;

		// 创建猎人走路动画
		Animation animation = new Animation();

		Texture2D tex1;
		// Frame sizes are recorded here, but kill overwrites both entries before they are read.
		// Only the death animation has this sprite as its callback.
		frameWidths = new float[2];
		frameHeights = new float[2];
		for (int i = 0; i < 2; i++) {
			String frameName = "3_hunter_" + i + ".png";
			tex1 = Texture2D.make(BitmapCache.instance.loadBitmap(frameName),0);
			frameWidths[i] = tex1.getWidth();
			frameHeights[i] = tex1.getHeight();
			animation.addFrame(0.4f, tex1);
		}
		hunterAnim = (Animate) Animate.make(animation).autoRelease();

		// 重复播放7次
		Repeat runAction = (Repeat) Repeat.make(hunterAnim, 7).autoRelease();
		runAction(runAction);
	}

	public static HunterSprite create(Texture2D tex) {
		return new HunterSprite(tex);
	}

	/** 开始动画 */
	public void kill() {
		state = SPRITESTATE_ACTIVE;
		PandaTravel.playEffect(GameConfig.SFX_HUNTER_DIE);
		// 创建被杀死效果
		Animation animation = new Animation();
		String frameNames[] = { "3_hunter_1.png", "3_hunter_dead.png" };

		for (int i = 0; i < 2; ++i) {
			String frameName = frameNames[i];
			Texture2D texture = Texture2D.make(BitmapCache.instance.loadBitmap(frameName), 0);
			frameWidths[i] = texture.getWidth();
			frameHeights[i] = texture.getHeight();
			animation.addFrame(0.4f, texture);
		}
		animation.setCallback(this);

		// Stops the walk loop so it cannot replace the death frames. The two frames last 0.8 s
		// before onDead runs.
		this.stopAllActions();
		hunterAnim = (Animate) Animate.make(animation).autoRelease();
		CallFunc cf = CallFunc.make(new TargetSelector(this,"onDead",null));
		cf.autoRelease();
		runAction(Sequence.make(hunterAnim, cf));
	}

	/**
	 * 动画结束
	 */
	@Override
	public void onAnimationEnded(int k) {
		// Parks the sprite at (-100, -100) once the death frames end. It uses super because
		// setPosition ignores moves while ACTIVE.
		super.setPosition(-100, -100);
	}

	/**
	 * 动画帧发生变化
	 */
	@Override
	public void onAnimationFrameChanged(int k, int frameIndex) {
		// Death frames are centred on the hunter's last walking centre.
		if (state == SPRITESTATE_ACTIVE && frameWidths != null
				&& frameHeights != null) {
			// For example, centre (60, 90) with a 30 by 40 frame places the sprite at (45, 70).
			float x = centerX - frameWidths[frameIndex] / 2.0f;
			float y = centerY - frameHeights[frameIndex] / 2.0f;
			super.setPosition(x, y);
		}
	}

	public void onDead() {
		// 找到自己的key
		String myKey = (String) PlayLayer.instance.findSpriteKey(this);
		Body body = PlayLayer.instance.getBody(myKey);

		// Without a body carrying BehaviourData, nothing is removed: neither this body nor the
		// bullet.
		if (body == null) {
			return;
		}
		Object data = body.getUserData();
		if (data == null || !(data instanceof BehaviourData)) {
			return;
		}
		// 子弹消失
		Body bullet = PlayLayer.instance.getBody("bullet");
		PlayLayer.instance.markForRemoval("bullet", bullet);

		PlayLayer.instance.markForRemoval(myKey, body);
	}

	@Override
	public void setPosition(float x, float y) {
		if (state == SPRITESTATE_NORMAL) {
			super.setPosition(x, y);
			centerX = x + getWidth() / 2;
			centerY = y + getHeight() / 2;
		}
	}
}
