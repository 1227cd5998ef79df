/*
 * Moves a sprite back and forth on a fixed path and copies its place into its physics body on
 * request. patrolTo starts the endless loop from the current position. The body follows only when
 * syncBody is called, which converts pixels to meters and sets the angle to zero.
 */
package com.velbedor.PandaTravel.actors;

import com.velbedor.PandaTravel.PlayLayer;
import com.wiyun.engine.actions.MoveTo;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.box2d.dynamics.Body;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;

/**
 * 巡逻人
 * 
 */
public final class PatrolSprite extends Sprite {

	private PatrolSprite(Texture2D tex) {
		super(tex);
	}

	public static PatrolSprite create(Texture2D tex) {
		return new PatrolSprite(tex);
	}

	public void syncBody() {
		// 找到自己的key
		String myKey = (String) PlayLayer.instance.findSpriteKey(this);
		Body body = PlayLayer.instance.getBody(myKey);
		if (body != null) {
			float x = getPositionX();
			float y = getPositionY();
			body.setTransform(PlayLayer.instance.pixelsToMeters(x),
					PlayLayer.instance.pixelsToMeters(y), 0);
		}
	}

	public void patrolTo(int x, int y) {
		// The first leg always takes 2 s, whatever the distance.
		MoveTo move = (MoveTo) MoveTo.make(2.0f, getPositionX(), getPositionY(), x, y).autoRelease();
		// Each loop is the 2 s move followed by the action from move.reverse(), and the loop repeats
		// forever.
		Sequence seq = (Sequence) Sequence.make(move, (MoveTo) move.reverse().autoRelease()).autoRelease();
		runAction((RepeatForever) RepeatForever.make(seq).autoRelease());
	}
}
