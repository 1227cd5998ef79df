/*
 * A bomb sprite with a glow particle child that plays a shared explosion on the play layer and
 * records its outcome once that animation ends. detonate and armBomb take effect only while state
 * is 0; each stores its target in pendingState and calls onBomb. onBomb shows the layer's "boom"
 * sprite, plays the bomb sound and runs the animation, then hides the boom sprite and calls
 * onDead, which copies pendingState into state. getState therefore reports 0 until the animation
 * finishes.
 */
package com.velbedor.PandaTravel.actors;

import com.velbedor.PandaTravel.PandaTravel;
import com.velbedor.PandaTravel.PlayLayer;
import com.velbedor.effects.GlowParticles;
import com.velbedor.sound.GameConfig;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.FiniteTimeAction;
import com.wiyun.engine.actions.Hide;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.particle.ParticleSystem;
import com.wiyun.engine.utils.TargetSelector;

public final class BombSprite2 extends Sprite{
	// 0 = not yet exploded; 1 or 2 after the explosion, 2 also hides this sprite
	private int state;
	private int pendingState;
	private ParticleSystem particles;
	

	private BombSprite2(Texture2D texture) {
		super(texture);
		state=0;
		particles=GlowParticles.create();
		// Centers the emitter on the texture, in this sprite's local coordinates.
		particles.setPosition(texture.getWidth()/2.0f,texture.getHeight()/2.0f);
		this.addChild(particles);
	}
	
	public final static BombSprite2 create(Texture2D texture)
	{
		return new BombSprite2(texture);
	}
	
	public final int getState()
	{
		return state;
	}
	public final void detonate()
	{
		// state changes only in onDead, so a second call before the animation ends also passes
		// this check.
		if(state==0)
		{
			pendingState=2;
			onBomb();
		}
	}

	public final void armBomb()
	{
		if(state==0)
		{
			pendingState=1;
			onBomb();
		}
	}
	

	public final void onBomb()
	{
		Sprite boom=PlayLayer.instance.getSprite("boom");
		boom.setVisible(true);

		PandaTravel.playEffect(GameConfig.SFX_BOMB);

		Animation boomAni=new Animation();
		for(int i=0;i<3;i++)
		{
			// Frames 4_boom_0 to 4_boom_2 at 0.05 s each make the explosion last 0.15 s before the
			// hide step.
			Texture2D boomTexture=Texture2D.make(BitmapCache.instance.loadBitmap("4_boom_"+i+".png"),0);
			boomAni.addFrame(0.05f, boomTexture);
		}		
		Animate boomAnimate=(Animate)Animate.make(boomAni).autoRelease();
		Hide hide=(Hide)Hide.make().autoRelease();
		
		CallFunc onDead=CallFunc.make(new TargetSelector(this, "onDead", null));
		onDead.autoRelease();
		
		Sequence ac=Sequence.make(boomAnimate,hide,onDead);
		boom.runAction(ac);
	}
	
	public final void onDead()
	{
		state=pendingState;
		if(state==2)
		{
			this.setVisible(false);
			Sprite snagBak=PlayLayer.instance.getSprite("snag_bak");
			snagBak.setVisible(true);
		}
	}
}
