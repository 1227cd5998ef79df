/*
 * Builds the level selection screen entirely in its constructor: a content layer holds the
 * backgrounds, title and ten level buttons, while the side bars and the back button sit on this
 * layer itself. The content layer is shifted so the design area is centred, and anything placed
 * directly on this layer must add contentOffsetX itself to line up with it. Each level button asks
 * GameProgress whether it is locked, which picks its image and whether it is enabled. It then
 * shows the level's number and, when positive, its score as atlas labels built from the two
 * CharMaps. Both maps must be filled before addLevelButton runs, because every label uses them.
 */
package com.velbedor.PandaTravel;

import com.velbedor.PandaTravel.actors.BitmapCache;
import com.wiyun.engine.nodes.AtlasLabel;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.CharMap;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.ResolutionIndependent;
import com.wiyun.engine.utils.TargetSelector;

/**
 * Level selection screen, laid out in a 480x320 dp content area centred in the window. Each level
 * button sends eventProc(int) with code 1100 plus the zero-based level.
 */
public final class LevelMapLayer extends Layer {
	/**
	 * Holds every element placed in design coordinates; its own position does the centring, so its
	 * children use plain dp values.
	 */
	private Layer levelLayer;
	/**
	 * How far the content area is shifted right in the window, or 0 when the window is not wider
	 * than the content; it is added to the positions of things placed on this layer instead of
	 * levelLayer.
	 */
	private float contentOffsetX;
	/**
	 * Half the spare window width, the room each side bar fills; it equals contentOffsetX in both
	 * branches below.
	 */
	private float marginX;
	
	/**
	 * Built once in the constructor and shared by every level-number label; addLevelButton relies
	 * on it being filled.
	 */
	private CharMap levelNumberMap;
	/**
	 * The score counterpart of levelNumberMap, used only for scores above zero.
	 */
	private CharMap scoreMap;
	
	/**
	 * Returns a scene holding a new layer. The whole screen, unlock state and scores included, is
	 * built in the constructor, so a scene made earlier does not show later progress.
	 */
	public static Scene createScene() {
		Scene scene = Scene.make();
		scene.addChild(new LevelMapLayer());
		return scene;
	}
	
	public LevelMapLayer() {
		WYSize size = Director.getInstance().getWindowSize();
		// resolveDp turns design units into the screen's units, so every design coordinate in this
		// class passes through it before use.
		float contentWidth = ResolutionIndependent.resolveDp(480);
		float contentHeight = ResolutionIndependent.resolveDp(320);
		
		// content layer
		levelLayer = Layer.make();
		levelLayer.autoRelease();
		// This centres the content horizontally. For example, a window 800 wide with content 480
		// wide gives x = 160. A narrower window gives a negative x, which crops both sides
		// equally.
		levelLayer.setPosition((size.width - contentWidth) / 2, 0);
		// With the relative anchor point off, the position names the layer's bottom-left corner,
		// so the content origin sits at (x, 0).
		levelLayer.setRelativeAnchorPoint(false);
		addChild(levelLayer);
		
		levelNumberMap = CharMap.make();
		levelNumberMap.autoRelease();
		// Level digits are 11x21 dp glyphs side by side in digit_level.png. Digit d starts at x =
		// 11*d, so '7' is at 77. The rectangles must follow the glyph order in the image.
		levelNumberMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(0),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(11),
				ResolutionIndependent.resolveDp(21)), '0');
		levelNumberMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(11),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(11),
				ResolutionIndependent.resolveDp(21)), '1');
		levelNumberMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(22),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(11),
				ResolutionIndependent.resolveDp(21)), '2');
		levelNumberMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(33),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(11),
				ResolutionIndependent.resolveDp(21)), '3');
		levelNumberMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(44),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(11),
				ResolutionIndependent.resolveDp(21)), '4');
		levelNumberMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(55),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(11),
				ResolutionIndependent.resolveDp(21)), '5');
		levelNumberMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(66),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(11),
				ResolutionIndependent.resolveDp(21)), '6');
		levelNumberMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(77),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(11),
				ResolutionIndependent.resolveDp(21)), '7');
		levelNumberMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(88),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(11),
				ResolutionIndependent.resolveDp(21)), '8');
		levelNumberMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(99),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(11),
				ResolutionIndependent.resolveDp(21)), '9');
				
		scoreMap = CharMap.make();
		scoreMap.autoRelease();
		// Score digits are 5x9 dp glyphs in digit_score.png. Digit d starts at x = 5*d, so '4' is
		// at 20.
		scoreMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(0),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(5),
				ResolutionIndependent.resolveDp(9)), '0');
		scoreMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(5),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(5),
				ResolutionIndependent.resolveDp(9)), '1');
		scoreMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(10),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(5),
				ResolutionIndependent.resolveDp(9)), '2');
		scoreMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(15),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(5),
				ResolutionIndependent.resolveDp(9)), '3');
		scoreMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(20),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(5),
				ResolutionIndependent.resolveDp(9)), '4');
		scoreMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(25),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(5),
				ResolutionIndependent.resolveDp(9)), '5');
		scoreMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(30),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(5),
				ResolutionIndependent.resolveDp(9)), '6');
		scoreMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(35),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(5),
				ResolutionIndependent.resolveDp(9)), '7');
		scoreMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(40),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(5),
				ResolutionIndependent.resolveDp(9)), '8');
		scoreMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(45),
				ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(5),
				ResolutionIndependent.resolveDp(9)), '9');
		
		// side bars when the window is wider than the content
		WYSize realSize = WYSize.make(contentWidth, contentHeight);
		// When the content is at least as wide as the window, no side bars are drawn and both
		// offsets stay 0.
		if (realSize.width >= size.width) {
			contentOffsetX = 0;
			marginX = 0;
		} else {
			// The margin is half the spare width. For example, 800 - 480 gives 160 on each side.
			marginX = (size.width - contentWidth)/2;
			contentOffsetX = marginX;
			
			float edge = ResolutionIndependent.resolveDp(15);
			Sprite sprite = Sprite.make(R.drawable.sidebar);
			sprite.autoRelease();
			sprite.setRelativeAnchorPoint(false);
			// With a bottom-left anchor, the left bar's right edge lands at marginX + edge.
			// The flipped right bar starts edge inside the content's right edge. So both bars
			// overlap the content by 15 dp.
			sprite.setPosition(marginX - sprite.getWidth() + edge, 0);
			addChild(sprite);
			sprite = Sprite.make(R.drawable.sidebar);
			sprite.autoRelease();
			sprite.setFlipX(true);
			sprite.setRelativeAnchorPoint(false);
			// For example, an 800 wide window with marginX 160 puts the right bar at 625, 15
			// inside the content's right edge at 640.
			sprite.setPosition(size.width - marginX - edge, 0);
			addChild(sprite);
		}
		
		// background
		Texture2D backgroundTexture = Texture2D.make(BitmapCache.instance.loadBitmap("level_background.png"), 0);
		backgroundTexture.autoRelease();
		Sprite backgroundSprite = Sprite.make(backgroundTexture);
		backgroundSprite.autoRelease();
		backgroundSprite.setRelativeAnchorPoint(false);
		backgroundSprite.setPosition(0, 0);
		// The background is stretched to the content area whatever the bitmap size.
		backgroundSprite.setContentSize(contentWidth, contentHeight);
		levelLayer.addChild(backgroundSprite);
		
		backgroundTexture = Texture2D.make(BitmapCache.instance.loadBitmap("level_background_map.png"), 0);
		backgroundTexture.autoRelease();
		backgroundSprite = Sprite.make(backgroundTexture);
		backgroundSprite.autoRelease();
		backgroundSprite.setRelativeAnchorPoint(false);
		backgroundSprite.setPosition(0, 0);
		backgroundSprite.setContentSize(contentWidth, contentHeight);
		levelLayer.addChild(backgroundSprite);
		
		Sprite normalSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap("btn_back_up.png"), 0));
		normalSprite.autoRelease();
		Sprite selectedSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap("btn_back_down.png"), 0));
		selectedSprite.autoRelease();
		// When clicked, the selector calls eventProc(int) on PandaTravel.instance with 1014; the
		// second sprite only changes how the pressed button looks.
		Button button = Button.make(normalSprite, selectedSprite, null, null,
				new TargetSelector(PandaTravel.instance, "eventProc(int)",
				new Integer[] {1014}));
		button.autoRelease();
		// contentOffsetX keeps the button 40 dp inside the content's left edge; if resolveDp(40)
		// is 40, an 800 wide window puts it at x = 200.
		button.setPosition(ResolutionIndependent.resolveDp(40) + contentOffsetX,
				ResolutionIndependent.resolveDp(20));
		// The back button sits on this layer, not the content layer, at z 1, and sends event 1014.
		addChild(button, 1);
		
		// The title goes on levelLayer at z 1, so it follows the centring and draws over both
		// backgrounds.
		Sprite titleSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap("level_title.png", 2), 0));
		titleSprite.autoRelease();
		titleSprite.setPosition(ResolutionIndependent.resolveDp(230),
				ResolutionIndependent.resolveDp(290));
		levelLayer.addChild(titleSprite, 1);
		
		// Positions are dp coordinates in the 480x320 design. Indices 0 to 9 send events 1100 to
		// 1109 and show labels "1" to "10".
		addLevelButton(0, 366, 265);
		addLevelButton(1, 270, 220);
		addLevelButton(2, 380, 185);
		addLevelButton(3, 358, 95);
		addLevelButton(4, 274, 75);
		addLevelButton(5, 238, 145);
		addLevelButton(6, 188, 45);
		addLevelButton(7, 163, 130);
		addLevelButton(8, 70, 120);
		addLevelButton(9, 77, 225);
		
		// This enables key events so that onBackButton receives the back key.
		setKeyEnabled(true);
	}
	
	/**
	 * Adds one level button, its number, and its score when it has one. The level is zero-based. A
	 * level equal to the unlocked level is still playable; only higher ones are locked.
	 */
	private void addLevelButton(int level, float x, float y) {
		Sprite normalSprite;
		// Example: with unlocked level 3, indices 0 to 3 (labels 1 to 4) get the unlocked image
		// and stay enabled, while 4 to 9 are locked.
		if (level > GameProgress.getInstance().getUnlockedLevel()) {
			normalSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap("level_choose_back_lock.png"), 0));
		} else {
			normalSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap("level_choose_back_unlock.png"), 0));
		}
		normalSprite.autoRelease();
		
		// The pressed state shows the lock image for every level.
		Sprite selectedSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap("level_choose_back_lock.png", 0)));
		selectedSprite.autoRelease();
		Button button = Button.make(normalSprite, selectedSprite, null, null,
				new TargetSelector(PandaTravel.instance, "eventProc(int)",
				new Integer[] {level + 1100}));
		button.autoRelease();
		// x and y are design units relative to levelLayer, so unlike the back button no offset is
		// added.
		button.setPosition(ResolutionIndependent.resolveDp(x), ResolutionIndependent.resolveDp(y));
		// locked levels cannot be chosen
		if (level > GameProgress.getInstance().getUnlockedLevel()) {
			// A disabled button sends no event, so locked levels cannot start.
			button.setEnabled(false);
		}
		
		// Level buttons go on levelLayer at z 1, above the backgrounds, which were added without a
		// z.
		levelLayer.addChild(button, 1);
		
		Texture2D levelNumberTexture = Texture2D.make(BitmapCache.instance.loadBitmap("digit_level.png"), 0);
		levelNumberTexture.autoRelease();
		// The label shows level + 1, so index 9 displays "10" using two glyphs.
		AtlasLabel levelNumber = AtlasLabel.make(String.valueOf(level + 1), levelNumberTexture,
				levelNumberMap);
		levelNumber.autoRelease();
		// The number sits 5 dp above the button's point and the score 8 dp below; for the first
		// button, at y 265, that is 270 and 257.
		levelNumber.setPosition(ResolutionIndependent.resolveDp(x),
				ResolutionIndependent.resolveDp(y + 5));
		levelLayer.addChild(levelNumber, 1);
		
		// getScore takes the same zero-based index as the button.
		int score = GameProgress.getInstance().getScore(level);
		// A score of zero or less shows no score label.
		if (score > 0) {
			Texture2D scoreTexture = Texture2D.make(BitmapCache.instance.loadBitmap("digit_score.png"), 0);
			scoreTexture.autoRelease();
			// Because score is above zero, String.valueOf gives only digits, all of which scoreMap
			// covers.
			AtlasLabel scoreLabel = AtlasLabel.make(String.valueOf(score), scoreTexture,
					scoreMap);
			scoreLabel.autoRelease();
			scoreLabel.setPosition(ResolutionIndependent.resolveDp(x),
					ResolutionIndependent.resolveDp(y-8));
			// At z 2 the score draws above the button and the number, which are at z 1.
			levelLayer.addChild(scoreLabel, 2);
		}
	}
	
	@Override
	protected final boolean onBackButton() {
		// The back key always goes to the level-select scene, whatever screen led here.
		PandaTravel.replaceScene(LevelSelectLayer.createScene());
		return true;
	}
	
}
