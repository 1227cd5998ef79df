/*
 * Plays a bomb's explosion and applies its effects to the physics world, with the behaviour chosen
 * by the mode set before startAnimation. In modes 0, 2 and 3, a five-frame explosion runs between
 * an onBomb step and an onDead step. Once its target body is found, onDead removes the bomb's
 * body; mode 0 also removes the target, while modes 2 and 3 launch small bullet bodies and keep
 * it. Mode 1 runs only onBomb, which animates the shared "boom" sprite and triggers the truck. The
 * centre recorded by setPosition before activation keeps every explosion frame centred.
 */
package com.velbedor.PandaTravel.actors;

import android.util.Log;

import com.velbedor.PandaTravel.PandaTravel;
import com.velbedor.PandaTravel.PlayLayer;
import com.velbedor.sound.GameConfig;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.Hide;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.box2d.collision.PolygonShape;
import com.wiyun.engine.box2d.dynamics.Body;
import com.wiyun.engine.box2d.dynamics.BodyDef;
import com.wiyun.engine.box2d.dynamics.FixtureDef;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Animation.IAnimationCallback;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.utils.TargetSelector;

/**
 * 爆炸
 * 
 */
public final class BombSprite extends Sprite implements IAnimationCallback {
	private static final int SPRITESTATE_NORMAL = 0;
	private static final int SPRITESTATE_ACTIVE = 1;

	private int state = SPRITESTATE_NORMAL;
	/**
	 * Centre of the sprite as last placed while NORMAL, in setPosition's units. Explosion frames
	 * are centred on it.
	 */
	private float centerX;
	private float centerY;
	private float baseX;
	private float baseY;
	private int mode;
	/**
	 * Width and height of each explosion frame, indexed by the frame index that the animation
	 * callback reports. They stay null until startAnimation builds the frames.
	 */
	private float[] frameWidths;
	private float[] frameHeights;

	private BombSprite(Texture2D tex) {
		super(tex);
		state = SPRITESTATE_NORMAL;
	}

	public static BombSprite create(Texture2D tex) {
		return new BombSprite(tex);
	}

	private CallFunc makeCallFunc(String callback) {
		CallFunc cf = CallFunc
				.make(new TargetSelector(this, callback, null));
		cf.autoRelease();
		return cf;
	}

	/** 开始动画 */
	public void startAnimation() {
		// Nothing in this class resets the state, so only the first call has an effect and the
		// explosion cannot run twice.
		if (state == SPRITESTATE_ACTIVE) {
			return;
		}

		state = SPRITESTATE_ACTIVE;
		Animation anim = null;
		// Five frames of 0.1 s each, about 0.5 s in total. Modes 2 and 3 build the same frames
		// below.
		if (mode == 0) {
			// 根据动画部件创建动画
			anim = new Animation();

			frameWidths = new float[5];
			frameHeights = new float[5];
			Texture2D tex;
			for (int i = 0; i < 5; i++) {
				String frameName = "bomb_explode_" + i + ".png";// 此即动画部件图片名.注意部件加载的顺序
				tex = Texture2D.make(BitmapCache.instance.loadBitmap(frameName),
						0);
				frameWidths[i] = tex.getWidth();
				frameHeights[i] = tex.getHeight();
				anim.addFrame(0.1f, tex);
			}
		} else if (mode == 1) {
			// 直接触发爆炸卡车
			runAction(makeCallFunc("onBomb"));
			// Mode 1 queues only onBomb. There are no frames and no onDead step, so this sprite's
			// body is not removed here.
			return;
		}else if(mode==2){
			Log.e("TEST","3使用动画");
			anim = new Animation();

			frameWidths = new float[5];
			frameHeights = new float[5];
			Texture2D tex;
			for (int i = 0; i < 5; i++) {
				String frameName = "bomb_explode_" + i + ".png";// 此即动画部件图片名.注意部件加载的顺序
				tex = Texture2D.make(BitmapCache.instance.loadBitmap(frameName),
						0);
				frameWidths[i] = tex.getWidth();
				frameHeights[i] = tex.getHeight();
				anim.addFrame(0.1f, tex);
			}
			
			
		}else if(mode==3){
			Log.e("TEST","4使用动画");
			anim = new Animation();

			frameWidths = new float[5];
			frameHeights = new float[5];
			Texture2D tex;
			for (int i = 0; i < 5; i++) {
				String frameName = "bomb_explode_" + i + ".png";// 此即动画部件图片名.注意部件加载以的顺序
				tex = Texture2D.make(BitmapCache.instance.loadBitmap(frameName),
						0);
				frameWidths[i] = tex.getWidth();
				frameHeights[i] = tex.getHeight();
				anim.addFrame(0.1f, tex);
			}
			
			
		}

		if (anim != null) {
			anim.setCallback(this);// 设置动画静态接口方法对象

			Animate animateAction = (Animate) Animate.make(anim).autoRelease();
			// onBomb fires before any frame shows, and onDead only after the last frame. Bodies
			// are therefore removed once the explosion has finished playing.
			runAction(Sequence.make(makeCallFunc("onBomb"), animateAction,
					makeCallFunc("onDead")));
		}
	}

	/**
	 * 设置模式
	 */
	public void setMode(int md) {
		mode = md;
	}

	/**
	 * 动画结束
	 */
	@Override
	public void onAnimationEnded(int k) {
		// Parks the sprite at (-100, -100). It calls super because this class's setPosition
		// ignores moves while ACTIVE in these modes.
		super.setPosition(-100, -100);
	}

	/**
	 * 动画帧发生变化
	 */
	@Override
	public void onAnimationFrameChanged(int k, int frameIndex) {
		// Frames differ in size, so each new frame is placed to share the saved centre. Mode 1 is
		// excluded because it has no frames.
		if (state == SPRITESTATE_ACTIVE && (mode==0||mode==2||mode==3)&&frameWidths != null && frameHeights != null) {
			// For example, centre (200, 150) with an 80 by 60 frame gives a position of (160,
			// 120).
			float x = centerX - frameWidths[frameIndex] / 2.0f;
			float y = centerY - frameHeights[frameIndex] / 2.0f;
			super.setPosition(x, y);
		}
	}

	/**
	 * Runs first in the sequence that startAnimation queues. The sound plays in every mode, but
	 * only mode 1 touches the shared sprites.
	 */
	public void onBomb() {
		// 播放音效
		PandaTravel.playEffect(GameConfig.SFX_BOMB);
		// 参振爆炸图片
		if (mode == 1) {
			// 找到爆炸动画Sprite精灵,开始动画
			Sprite sprite = PlayLayer.instance.getSprite("boom");
			sprite.setVisible(true);
			float delay = 0.05f;
			Animation animation = new Animation();
			for (int i = 0; i < 3; ++i) {
				Texture2D texture = Texture2D.make(BitmapCache.instance
						.loadBitmap("4_boom_" + i + ".png"), 0);
				animation.addFrame(delay, texture);
			}

			Animate animate = (Animate) Animate.make(animation).autoRelease();
			sprite.runAction(Sequence.make(animate, (Hide) Hide.make()
					.autoRelease()));

			// 触发卡车
			PhysicsSprite truck = (PhysicsSprite) PlayLayer.instance
					.getSprite("truck");
			truck.trigger();
		}
	}

	/**
	 * Works down a chain: this sprite's key, its body, BehaviourData on that body, a non-empty
	 * bombDst, and a body under that key. If any link is missing, nothing is removed and no
	 * bullets spawn.
	 */
	public void onDead() {
		// 找到自己的key
		String myKey = (String) PlayLayer.instance.findSpriteKey(this);
		Body body = PlayLayer.instance.getBody(myKey);
		if (body != null) {
			Object data = body.getUserData();
			if (data != null && data instanceof BehaviourData) {
				BehaviourData bdata = (BehaviourData) data;
				String jointKey = bdata.bombDst;
				if (jointKey.length() != 0) {
					Body joint = PlayLayer.instance.getBody(jointKey);
					if (joint != null) {
						if(mode==2){
							Log.e("TEST","加入子弹x:"+body.getPosition().x+"   y:"+body.getPosition().y);
							//加入子弹
							BodyDef d= BodyDef.make();
							// Mode 2 spawns two bullet bodies 0.5 above the bomb's body, in world
							// units rather than pixels. The first heads in -x and the second in
							// +y.
							d.setPosition(body.getPosition().x, body.getPosition().y+0.5f);
							d.setBullet(true);
							d.setType(2);
							Body mbullet= PlayLayer.instance.getWorld().createBody(d);
							
							
							mbullet.setLinearVelocity(WYPoint.make(-100f, 0));
							mbullet.setAngularVelocity(0f);
							FixtureDef fd= FixtureDef.make();
							PolygonShape dynamicbox= PolygonShape.make();
							// setAsBox takes half extents, so each bullet is a 0.3 by 0.1 box.
							dynamicbox.setAsBox(0.15f, 0.05f);
							
							fd.setShape(dynamicbox);
							fd.setDensity(20f);
							fd.setFilter(0x0002, 0x0001, -2);
							
							mbullet.createFixture(fd);
							
							//加入第2个
							BodyDef d2= BodyDef.make();
							d2.setPosition(body.getPosition().x, body.getPosition().y+0.5f);
							d2.setBullet(true);
							d2.setType(2);
							Body mbullet2= PlayLayer.instance.getWorld().createBody(d2);
							
							
							mbullet2.setLinearVelocity(WYPoint.make(0, 100f));
							mbullet2.setAngularVelocity(0f);
							FixtureDef fd2= FixtureDef.make();
							PolygonShape dynamicbox2= PolygonShape.make();
							dynamicbox2.setAsBox(0.15f, 0.05f);
							
							fd2.setShape(dynamicbox2);
							fd2.setDensity(20f);
							fd2.setFilter(0x0002, 0x0001, -2);
							
							mbullet2.createFixture(fd2);
							
							
							
						}
						if(mode==3){
							//加入子弹
							Log.e("TEST","炸弹4x:"+body.getPosition().x+"   y:"+body.getPosition().y);
							BodyDef d= BodyDef.make();
							d.setPosition(body.getPosition().x, body.getPosition().y+0.5f);
							d.setBullet(true);
							d.setType(2);
							Body mbullet= PlayLayer.instance.getWorld().createBody(d);
							
							
							// Mode 3 spawns one bullet from the same offset. It moves in +x and
							// -y, at half the mode 2 density.
							mbullet.setLinearVelocity(WYPoint.make(110f, -80f));
							mbullet.setAngularVelocity(0f);
							FixtureDef fd= FixtureDef.make();
							PolygonShape dynamicbox= PolygonShape.make();
							dynamicbox.setAsBox(0.15f, 0.05f);
							
							fd.setShape(dynamicbox);
							fd.setDensity(10f);
							fd.setFilter(0x0002, 0x0001, -2);
							
							mbullet.createFixture(fd);
							
						}
						PlayLayer.instance.markForRemoval(myKey, body);
						// 模式2、3 保留目标
						if (mode != 3&& mode!=2) {
							Log.e("TEST","消失目标");
							PlayLayer.instance.markForRemoval(jointKey, joint);
						}
					}
				}
			}
		}
	}

	@Override
	public void setPosition(float x, float y) {
		// Moves the sprite and records its centre only before startAnimation. After that, only
		// mode 1 passes moves through, and the other modes are placed solely by the frame
		// callback.
		if (state == SPRITESTATE_NORMAL) {
			super.setPosition(x, y);
			centerX = x + getWidth() / 2;
			centerY = y + getHeight() / 2;
			baseX = x;
			baseY = y;

		} else if (mode == 1) {
			super.setPosition(x, y);
		}
	}
}
