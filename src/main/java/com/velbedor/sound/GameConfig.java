/*
 * Holds global settings and the sound tables. Each table row pairs a raw resource id with a second
 * number and is indexed by the BGM_ and SFX_ constants, as when BombSprite2 plays SFX_BOMB.
 */
package com.velbedor.sound;

import com.velbedor.PandaTravel.R;

/* 配置文件 */
public final class GameConfig {
	public static String PLATFORM = "android";
	public static String VERSION = "22.0.8";
	public static String CHANNEL ="panda";
	
	public static boolean showMoreGames = false;
	public static int language=0;	// 0 pic_en, 1 Chinese (pic_zh)
	
	// 背景音乐

	public final static int BGM_INDEX = 0;
	
	/**
	 * One row, filled at BGM_INDEX by the static block below.
	 */
	public final static int[][] BGM_SOUNDS = new int[1][2];
	static {
		BGM_SOUNDS[BGM_INDEX] = new int[] { R.raw.bgm_game, 1 };
	}

	
	// 音效
	public final static int SFX_WIN = 0;
	public final static int SFX_DIE_BULLET = 1;
	public final static int SFX_BOMB=2;
	public final static int SFX_DISMISS=3;
	public final static int SFX_BULLET=4;
	public final static int SFX_CAR=5;
	public final static int SFX_HUNTER_DIE=6;
	public final static int SFX_CLOCK=7;
	public final static int SFX_FAIL=8;
	
	/**
	 * Nine rows, one for each SFX constant from 0 to 8. A new constant needs this size raised and
	 * a row added below, or lookups with it fail with an index error.
	 */
	public final static int[][] SFX_SOUNDS = new int[9][2];

	static {
		SFX_SOUNDS[SFX_WIN] = new int[] { R.raw.win, 3 };
		SFX_SOUNDS[SFX_DIE_BULLET] = new int[] { R.raw.diebybullet, 1 };
		SFX_SOUNDS[SFX_BOMB] = new int[] { R.raw.bomb, 2 };
		SFX_SOUNDS[SFX_DISMISS] = new int[] { R.raw.dismissbody, 2 };
		SFX_SOUNDS[SFX_BULLET] = new int[] { R.raw.bullet, 1 };
		SFX_SOUNDS[SFX_CAR] = new int[] { R.raw.car, 1 };
		SFX_SOUNDS[SFX_HUNTER_DIE] = new int[] { R.raw.hunterdie, 1 };
		SFX_SOUNDS[SFX_CLOCK] = new int[] { R.raw.clock, 1 };
		SFX_SOUNDS[SFX_FAIL] = new int[] { R.raw.fail, 3 };
	}

}
