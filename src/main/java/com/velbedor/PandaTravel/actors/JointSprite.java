package com.velbedor.PandaTravel.actors;

import com.velbedor.PandaTravel.PlayLayer;
import com.wiyun.engine.box2d.dynamics.Body;
import com.wiyun.engine.box2d.dynamics.joints.Joint;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;

/**
 * 绳索节点
 * 
 */
public final class JointSprite extends Sprite {
	private static final int SPRITESTATE_NORMAL = 0;
	private static final int SPRITESTATE_ACTIVE = 1;
	
	private int state = SPRITESTATE_NORMAL;

	private JointSprite(Texture2D tex) {
		super(tex);
		state = SPRITESTATE_NORMAL;
	}

	public static JointSprite create(Texture2D tex) {
		return new JointSprite(tex);
	}

	public int getState() {
		return state;
	}

	/**
	 * This only changes the state; getState is where it is read.
	 */
	public void activate() {
		state = SPRITESTATE_ACTIVE;
	}

	/**
	 * releaseJoint schedules the joint named in the body's cutDst for removal. It does nothing
	 * if there is no body, no data or an empty key. The user data must be a BehaviourData or null.
	 */
	public void releaseJoint() {
		String myKey = (String) PlayLayer.instance.findSpriteKey(this);
		Body body = PlayLayer.instance.getBody(myKey);
		if (body == null) {
			return;
		}
		BehaviourData data = (BehaviourData) body.getUserData();
		if (data == null || data.cutDst.length() == 0) {
			return;
		}

		Joint joint = PlayLayer.instance.getJoint(data.cutDst);
		if (joint != null) {
			PlayLayer.instance.markForRemoval(data.cutDst, joint);
		}
	}
}
