/*
 * Builds the game's main menu as an engine layer. A 480x320 dp content area is centered
 * horizontally in the window, and mirrored side bar sprites fill the margins when the window is
 * wider. The constructor loads the background, the title and two looping foot animations through
 * BitmapCache into the content layer. It then adds buttons and toggles straight to this layer,
 * shifted by contentOffsetX. Each press calls PandaTravel.instance's eventProc(int) with that
 * control's event code, and the toggles start at the indexes read from SettingsStore.
 */
package com.velbedor.PandaTravel;

import com.velbedor.PandaTravel.actors.BitmapCache;
import com.velbedor.sound.GameConfig;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.Menu;
import com.wiyun.engine.nodes.MenuItem;
import com.wiyun.engine.nodes.MenuItemSprite;
import com.wiyun.engine.nodes.MenuItemToggle;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.ResolutionIndependent;
import com.wiyun.engine.utils.TargetSelector;

public final class MainMenuLayer extends Layer {
	/**
	 * Parent of the background, title and feet, which are placed at offsets measured from its own
	 * origin.
	 */
	private Layer contentLayer;
	/**
	 * Horizontal shift added to the dp positions of controls attached directly to this layer, so
	 * they line up with contentLayer; it is 0 when the content is at least as wide as the window.
	 */
	private float contentOffsetX;
	/**
	 * Width of each strip beside the content; for example an 800-wide window and 480-wide content
	 * give (800 - 480) / 2 = 160.
	 */
	private float marginX;
	/**
	 * Index 0 means enabled and index 1 means disabled, as set at the end of the constructor.
	 */
	private MenuItemToggle soundToggle;
	private MenuItemToggle musicToggle;
	
	/**
	 * Wraps a new menu layer in a fresh scene.
	 */
	public static Scene createScene() {
		Scene scene = Scene.make();
		scene.addChild(new MainMenuLayer());
		return scene;
	}
	
	public MainMenuLayer() {
		WYSize size = Director.getInstance().getWindowSize();
		float contentWidth = ResolutionIndependent.resolveDp(480);
		float contentHeight = ResolutionIndependent.resolveDp(320);
		
		// content layer
		contentLayer = Layer.make();
		contentLayer.autoRelease();
		// Computed for every window size, so this offset is negative when the content is wider
		// than the window.
		contentLayer.setPosition((size.width - contentWidth) / 2, 0);
		contentLayer.setRelativeAnchorPoint(false);
		addChild(contentLayer);
		
		// side bars when the window is wider than the content
		WYSize realSize = WYSize.make(contentWidth, contentHeight);
		// Equal widths also take this branch, so no side bars are drawn.
		if (realSize.width >= size.width) {
			contentOffsetX = 0;
			marginX = 0;
		} else {
			marginX = (size.width - contentWidth)/2;
			contentOffsetX = marginX;
			
			float edge = ResolutionIndependent.resolveDp(15);
			Sprite sprite = Sprite.make(R.drawable.sidebar);
			sprite.autoRelease();
			sprite.setRelativeAnchorPoint(false);
			// Each bar overlaps the content by edge (15 dp), the same as on the level
			// screen.
			sprite.setPosition(marginX - sprite.getWidth() + edge, 0);
			addChild(sprite);
			sprite = Sprite.make(R.drawable.sidebar);
			sprite.autoRelease();
			sprite.setFlipX(true);
			sprite.setRelativeAnchorPoint(false);
			// The flipped right bar starts edge inside the content's right border, mirroring the
			// left bar.
			sprite.setPosition(size.width - marginX - edge, 0);
			addChild(sprite);
		}
		
		// background
		Texture2D backgroundTexture = Texture2D.make(BitmapCache.instance.loadBitmap("main_background.png"), 0);
		backgroundTexture.autoRelease();
		Sprite backgroundSprite = Sprite.make(backgroundTexture);
		backgroundSprite.autoRelease();
		backgroundSprite.setRelativeAnchorPoint(false);
		backgroundSprite.setPosition(0, 0);
		// Stretches the background to exactly the content size, whatever size the bitmap has.
		backgroundSprite.setContentSize(contentWidth, contentHeight);
		contentLayer.addChild(backgroundSprite);
		
		Texture2D titleTexture = Texture2D.make(BitmapCache.instance.loadBitmap("main_title.png", 2), 0);
		titleTexture.autoRelease();
		Sprite titleSprite = Sprite.make(titleTexture);
		titleSprite.autoRelease();
		titleSprite.setRelativeAnchorPoint(false);
		titleSprite.setPosition(185, 200);
		contentLayer.addChild(titleSprite);
		
		Texture2D footTexture = Texture2D.make(BitmapCache.instance.loadBitmap("foot_l_0.png"), 0);
		footTexture.autoRelease();
		Sprite footSprite = Sprite.make(footTexture);
		footSprite.autoRelease();
		footSprite.setRelativeAnchorPoint(false);
		// A language of exactly 1 uses one pair of foot positions; any other value uses the
		// other pair.
		if (GameConfig.language == 1) {
			footSprite.setPosition(ResolutionIndependent.resolveDp(290), ResolutionIndependent.resolveDp(200));
		} else {
			footSprite.setPosition(ResolutionIndependent.resolveDp(330), ResolutionIndependent.resolveDp(230));
		}
		contentLayer.addChild(footSprite);
		// Frames foot_l_0 to foot_l_2 run 0.2 s each, giving a 0.6 s cycle that RepeatForever
		// loops; frame 0 is also the sprite's starting texture.
		Animation footAnimation = new Animation();
		for (int i = 0; i < 3; ++i) {
			Texture2D animTexture = Texture2D.make(BitmapCache.instance.loadBitmap("foot_l_" + i + ".png"), 0);
			animTexture.autoRelease();
			footAnimation.addFrame(0.2f, animTexture);
		}
		footSprite.runAction((Action) RepeatForever.make((Animate) Animate.make(footAnimation).autoRelease()).autoRelease());
		footTexture = Texture2D.make(BitmapCache.instance.loadBitmap("foot_r_0.png"), 0);
		footTexture.autoRelease();
		footSprite = Sprite.make(footTexture);
		footSprite.autoRelease();
		footSprite.setRelativeAnchorPoint(false);
		if (GameConfig.language == 1) {
			footSprite.setPosition(ResolutionIndependent.resolveDp(380), ResolutionIndependent.resolveDp(210));
		} else {
			footSprite.setPosition(ResolutionIndependent.resolveDp(340), ResolutionIndependent.resolveDp(200));
		}
		contentLayer.addChild(footSprite);
		footAnimation = new Animation();
		for (int i = 0; i < 3; ++i) {
			Texture2D animTexture = Texture2D.make(BitmapCache.instance.loadBitmap("foot_r_" + i + ".png"), 0);
			animTexture.autoRelease();
			footAnimation.addFrame(0.2f, animTexture);
		}
		footSprite.runAction((Action) RepeatForever.make((Animate) Animate.make(footAnimation).autoRelease()).autoRelease());
		
		// The number is the event code passed to eventProc; x and y are dp from the content's left
		// and bottom edges.
		addButton("btn_play_up.png", "btn_play_down.png",
				1001, 350, 110);
		
		addButton("btn_rank_up.png", "btn_rank_down.png",
				1005, 30, 30);
		
		addButton("btn_about_up.png", "btn_about_down.png",
				1016, 80, 30);
		
		soundToggle = addToggleButton("btn_sound_up.png", "btn_sound_down.png",
				1006, 400);
		
		musicToggle = addToggleButton("btn_music_up.png", "btn_music_down.png",
				1007, 450);
		
		// Applies the stored settings so each toggle starts in the state that matches them.
		if (SettingsStore.getInstance().isSoundEnabled()) {
			soundToggle.setSelectedIndex(0);
		} else {
			soundToggle.setSelectedIndex(1);
		}
		if (SettingsStore.getInstance().isMusicEnabled()) {
			musicToggle.setSelectedIndex(0);
		} else {
			musicToggle.setSelectedIndex(1);
		}
		
		Label versionLabel = Label.make("V" + GameConfig.VERSION, 16, "DroidSans",
				1, 0);
		versionLabel.setRelativeAnchorPoint(false);
		// Places the label 10 dp in from the content's left edge, not the window's.
		versionLabel.setPosition(ResolutionIndependent.resolveDp(10) + contentOffsetX,
				ResolutionIndependent.resolveDp(295));
		addChild(versionLabel);
		
		// Turns on key input so the back key reaches onBackButton.
		setKeyEnabled(true);
	}
	
	/**
	 * The same sprite serves as both normal and pressed image for each state, so a press shows no
	 * separate pressed picture. Each tap switches between the two items and fires the event. Every
	 * toggle sits in its own Menu at 30 dp height and is returned so the caller can set its
	 * starting index.
	 */
	private MenuItemToggle addToggleButton(String normal, String selected,
			int event, float x) {
		Sprite normalSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap(normal), 0));
		normalSprite.autoRelease();
		Sprite selectedSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap(selected), 0));
		selectedSprite.autoRelease();
		MenuItemSprite normalItem = MenuItemSprite.make(normalSprite, normalSprite, null, null);
		normalItem.autoRelease();
		MenuItemSprite selectedItem = MenuItemSprite.make(selectedSprite, selectedSprite, null, null);
		selectedItem.autoRelease();
		MenuItem[] items = {normalItem, selectedItem};
		MenuItemToggle toggle = MenuItemToggle.make(null,
				new TargetSelector(PandaTravel.instance, "eventProc(int)",
				new Integer[] {event}), items);
		toggle.autoRelease();
		
		Menu menu = Menu.make(toggle);
		menu.autoRelease();
		menu.setPosition(ResolutionIndependent.resolveDp(x) + contentOffsetX, ResolutionIndependent.resolveDp(30));
		addChild(menu);
		
		return toggle;
	}
	
	/**
	 * Unlike the toggles, a plain button is added without a Menu and takes its pressed look from
	 * the second sprite.
	 */
	private void addButton(String normal, String selected, int event,
			float x, float y) {
		Sprite normalSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap(normal), 0));
		normalSprite.autoRelease();
		Sprite selectedSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap(selected), 0));
		selectedSprite.autoRelease();
		Button button = Button.make(normalSprite, selectedSprite, null, null,
				new TargetSelector(PandaTravel.instance, "eventProc(int)",
				new Integer[] {event}));
		button.autoRelease();
		button.setPosition(ResolutionIndependent.resolveDp(x) + contentOffsetX, ResolutionIndependent.resolveDp(y));
		addChild(button);
	}
	
	@Override
	protected final boolean onBackButton() {
		PandaTravel.instance.finish();
		System.exit(0);
		return true;
	}
	
}
