/*
 * Animates a bullet and launches its physics body. The bullet stays hidden until shoot, which
 * plays a short firing animation and sets the body's position and velocity from the sprite. Later,
 * explode swaps in a five-frame explosion centred where the bullet last moved. State goes from
 * NORMAL, to ACTIVE on shoot, to EXHAUSTED on explode, and setPosition only takes effect while
 * ACTIVE.
 */
package com.velbedor.PandaTravel.actors;

import com.velbedor.PandaTravel.PandaTravel;
import com.velbedor.PandaTravel.PlayLayer;
import com.velbedor.sound.GameConfig;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.box2d.dynamics.Body;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Animation.IAnimationCallback;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYPoint;

/**
 * 子弹
 * 
 */
public final class BulletSprite extends Sprite implements IAnimationCallback {
	private static final int SPRITESTATE_NORMAL = 0;
	private static final int SPRITESTATE_ACTIVE = 1;
	private static final int SPRITESTATE_EXHAUSTED = 2;

	private int state = SPRITESTATE_NORMAL;
	private float centerX;
	private float centerY;

	private float[] frameWidths;
	private float[] frameHeights;

	private BulletSprite(Texture2D tex) {
		super(tex);
		state = SPRITESTATE_NORMAL;
		// Hidden until shoot. Use placeAt to position it beforehand, because setPosition ignores
		// moves while NORMAL.
		this.setVisible(false);
	}

	public static BulletSprite create(Texture2D tex) {
		return new BulletSprite(tex);
	}

	public int getState() {
		return state;
	}

	/** 发射子弹 */
	public void shoot() {
		// 子弹动画
		float delay = 0.1f;
		Animation animation = new Animation();

		for (int i = 0; i < 2; ++i) {
			Texture2D texture = Texture2D.make(BitmapCache.instance.loadBitmap("bullet_shoot_" + i + ".png"), 0);
			animation.addFrame(delay, texture);
		}
		state = SPRITESTATE_ACTIVE;
		PandaTravel.playEffect(GameConfig.SFX_BULLET);
		this.setVisible(true);
		animation.setCallback(this);
		Animate animateAction = (Animate) Animate.make(animation).autoRelease();
		runAction(animateAction);

		// 让子弹发射
		String myKey = (String) PlayLayer.instance.findSpriteKey(this);
		Body body = PlayLayer.instance.getBody(myKey);
		WYPoint velocity = WYPoint.make(-100, 0);
		
		// The body is moved to the sprite's current place, converted from pixels to meters, with
		// angle 0. It is then sent in the negative x direction without spin.
		body.setTransform(PlayLayer.instance.pixelsToMeters(this.getPositionX()),
				PlayLayer.instance.pixelsToMeters(this.getPositionY()), 0);
		body.setLinearVelocity(velocity);
		body.setAngularVelocity(0);
	}

	/** 子弹爆炸 */
	public void explode() {
		// Set before the frames run, so setPosition stops following the body and the frame
		// callback starts centring frames.
		state = SPRITESTATE_EXHAUSTED;
		// 爆炸动画
		Animation animation = new Animation();
		// 根据动画部件创建动画
		frameWidths = new float[5];
		frameHeights = new float[5];
		Texture2D tex;
		for (int i = 0; i < 5; i++) {
			String frameName = "bomb_explode_" + i + ".png";// 此即动画部件图片名.注意部件加载以的顺序
			tex = Texture2D.make(BitmapCache.instance.loadBitmap(frameName), 0);
			frameWidths[i] = tex.getWidth();
			frameHeights[i] = tex.getHeight();
			animation.addFrame(0.1f, tex);
		}
		animation.setCallback(this);
		Animate animate = (Animate) Animate.make(animation).autoRelease();
		runAction(animate);

		// 播放音效
		PandaTravel.playEffect(GameConfig.SFX_DIE_BULLET);
	}

	/**
	 * 动画结束
	 */
	@Override
	public void onAnimationEnded(int k) {
	}

	/**
	 * 动画帧发生变化
	 */
	@Override
	public void onAnimationFrameChanged(int k, int frameIndex) {
		// Shoot frames also report here but are skipped, because the state is then ACTIVE. A 40 by
		// 20 frame around centre (100, 50) sits at (80, 40).
		if (state == SPRITESTATE_EXHAUSTED && frameWidths != null
				&& frameHeights != null) {
			float x = centerX - frameWidths[frameIndex] / 2.0f;
			float y = centerY - frameHeights[frameIndex] / 2.0f;
			super.setPosition(x, y);
		}
	}

	@Override
	public void setPosition(float x, float y) {
		if (state == SPRITESTATE_ACTIVE) {
			super.setPosition(x, y);
			centerX = x + getWidth() / 2;
			centerY = y + getHeight() / 2;
		}
	}

	public void placeAt(float x, float y) {
		super.setPosition(x, y);
	}
}
