package com.velbedor.PandaTravel.actors;

import java.util.ArrayList;

public final class ActorConfig {
	public String name = "";
	public String bgImage = "";
	public float posX = -100;
	public float posY = -100;
	
	public int zOrder = 0;
	public float scale = 0;			// 放缩因子
	public boolean onlyShow = false;
	public int type = 0;
	public int extType = 0;
	public boolean visible = true;
	public float anchorX = 0.5f;
	public float anchorY = 0.5f;
	public float moveSpeed = 0;
	public int direction = 0;
	public int interval = 0;
	public int initPosOffset = 0;
	public float duration = 0;
	public int endX = 0;
	public int endY = 0;
	public String relatedBody = "";
	
	/**
	 * Null when the actor has no aniimg element, not an empty list.
	 */
	public ArrayList aniFrames = null;
	
	/**
	 * The animation layer's position and size default to 0.
	 */
	public int aniX = 0;
	public int aniY = 0;
	public int aniWidth = 0;
	public int aniHeight = 0;
	
	public boolean needTransLayer = true;
}
