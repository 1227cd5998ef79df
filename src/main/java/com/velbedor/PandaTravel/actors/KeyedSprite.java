/*
 * Removes a plain sprite when the body named by setKey is absent. register looks that key up, and
 * if no body exists, it schedules this sprite for removal under the sprite's own key.
 */
package com.velbedor.PandaTravel.actors;

import com.velbedor.PandaTravel.PlayLayer;
import com.wiyun.engine.box2d.dynamics.Body;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;

/**
 * 仅有Key的简单精灵
 * 
 */
public final class KeyedSprite extends Sprite {
	
	private String key;

	private KeyedSprite(Texture2D tex) {
		super(tex);
		key = "";// 缺省为空，表示没有
	}

	public static KeyedSprite create(Texture2D tex) {
		return new KeyedSprite(tex);
	}

	public void register() {
		// 找到自己的key
		String myKey = (String) PlayLayer.instance.findSpriteKey(this);
		Body body = PlayLayer.instance.getBody(key);
		if (body == null) {
			PlayLayer.instance.markForRemoval(myKey, this);
		}
	}

	public void setKey(String key) {
		this.key = key;
	}
}
