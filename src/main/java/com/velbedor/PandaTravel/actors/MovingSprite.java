/*
 * Moves a sprite one step each time move is called, at most once per interval milliseconds of
 * wall-clock time. In mode 0 it shifts speed pixels in one of four directions. Once the sprite has
 * fully left the window, it wraps to the opposite edge, offset by margin. Mode 1 only advances the
 * timer, and other modes do nothing.
 */
package com.velbedor.PandaTravel.actors;

import com.wiyun.engine.nodes.Animation.IAnimationCallback;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYSize;

/**
 * 移动精灵
 * 
 */
public final class MovingSprite extends Sprite implements IAnimationCallback {
	private int interval = 50;
	private long lastTick = 0;
	private float speed = 2;
	private int direction = 0;
	private int mode;
	private int margin = 0;

	private MovingSprite(Texture2D tex) {
		super(tex);
	}

	public static MovingSprite create(Texture2D tex) {
		return new MovingSprite(tex);
	}

	public void move() {
		switch (mode) {
		case 0: {
			long currentTick = System.currentTimeMillis();
			if (currentTick - lastTick < interval) {
				return;
			}
			lastTick = currentTick;
			float x = getPositionX();
			float y = getPositionY();
			WYSize winSize = Director.getInstance().getWindowSize();
			switch (direction) {
			case 0: {
				x -= speed;
				// With a 480 wide window and a 50 wide sprite, x below -50 jumps to 480 + margin.
				if (x < -getWidth()) x = winSize.width + margin;
			}break;
			case 1: {
				x += speed;
				if (x > winSize.width + getWidth()) x = -margin;
			}break;
			case 2: 
				y += speed;
				if (y > winSize.height + getHeight()) y = -margin;
				break;
			case 3:
				y -= speed;
				if(y < -getHeight()) y = winSize.height + margin;
				break;
			}
			setPosition(x, y);
		}break;
		case 1: {
			long currentTick = System.currentTimeMillis();
			if(currentTick -lastTick < interval) return;
			lastTick = currentTick;
		}break;
		}
	}

	@Override
	public void onAnimationEnded(int k) {
	}

	@Override
	public void onAnimationFrameChanged(int k, int frameIndex) {
	}

	public void setSpeed(float s) {
		// Zero or negative values are ignored, and the previous speed is kept. setInterval does
		// the same.
		if (s > 0)
			speed = s;
	}

	public void setMode(int m) {
		mode = m;
	}

	public void setInterval(int i) {
		if (i > 0)
			interval = i;
	}

	public void setDirection(int d) {
		direction = d;
	}

	public void setMargin(int m) {
		margin = m;
	}
}
