package com.velbedor.PandaTravel.actors;

import java.util.ArrayList;

public final class ActorConfig {
	public String title = "";		// 标题
	public String subtitle = "";	// 第二标题
	public float posX = -100;
	public float posY = -100;
	
	public int kind = 0;		// 类型
	public float scale = 0;			// 放缩因子
	public boolean flipped = false; // 翻转	
	public int row = 0;				// 人物所在的行
	public int column = 0;			// 人物所在的列
	public boolean enabled = true;	// 使能、有效
	public float anchorX = 0.5f;
	public float anchorY = 0.5f;
	public float rotation = 0;		// 角度
	public int tag = 0;
	public int group = 0;
	public int zOrder = 0;
	public float alpha = 0;
	public int width = 0;
	public int height = 0;
	public String image = "";	
	
	/**
	 * Null when the actor has no children, not an empty list.
	 */
	public ArrayList children = null;
	
	/**
	 * The hit-box edges default to 0.
	 */
	public int hitLeft = 0;
	public int hitTop = 0;
	public int hitRight = 0;
	public int hitBottom = 0;
	
	public boolean touchable = true;
}
