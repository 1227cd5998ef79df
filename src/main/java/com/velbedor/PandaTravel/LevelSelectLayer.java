/*
 * Level-select screen with the same centered 480 by 320 dp design area and sidebars as the help
 * screen. It shows a horizontally paged control of three sprites, a back button and the player's
 * total score drawn with a bitmap digit font. The back button sends event 1013 to
 * PandaTravel.eventProc, and page clicks come back through onPageClicked, which replaces the scene
 * with the level map or opens the website. The total is read from GameProgress once during
 * construction, so the label only changes when a new instance of this layer is built.
 */
package com.velbedor.PandaTravel;

import android.util.Log;

import com.velbedor.PandaTravel.actors.BitmapCache;
import com.velbedor.sound.GameConfig;
import com.wiyun.engine.nodes.AtlasLabel;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.CharMap;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.PageControl;
import com.wiyun.engine.nodes.PageControl.IPageControlCallback;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.ResolutionIndependent;
import com.wiyun.engine.utils.TargetSelector;

public final class LevelSelectLayer extends Layer implements
IPageControlCallback
{
	private PageControl pageControl;
	private float leftOffset;
	private float sideOffset;
	private Layer background;
	
	private final int initialPage=1;
	private CharMap digitMap;
	public LevelSelectLayer()
	{
		final WYSize winSize = Director.getInstance().getWindowSize();
		final float width = ResolutionIndependent.resolveDp(480.0f);
		final float height = ResolutionIndependent.resolveDp(320.0f);
		
		background = Layer.make();
		background.autoRelease();
		background.setPosition((winSize.width-width)/2, 0);
		Log.i("TEST", "bgx:" +  background.getPositionX() + "  bgy:" + background.getPositionY());
		background.setRelativeAnchorPoint(false);
		addChild(background);
		
		// Each digit glyph is a 10 by 13 dp cell in one row of the digit texture, digit d at x =
		// 10*d, keyed by its ASCII code 48+d; e.g. '7' maps to the cell at x 70.
		digitMap = CharMap.make(); 
		digitMap.autoRelease();
		//0~9
		digitMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(10), ResolutionIndependent.resolveDp(13)), 48+0);
		digitMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(10), ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(10), ResolutionIndependent.resolveDp(13)), 48+1);
		digitMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(20), ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(10), ResolutionIndependent.resolveDp(13)), 48+2);
		digitMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(30), ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(10), ResolutionIndependent.resolveDp(13)), 48+3);
		digitMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(40), ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(10), ResolutionIndependent.resolveDp(13)), 48+4);
		digitMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(50), ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(10), ResolutionIndependent.resolveDp(13)), 48+5);
		digitMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(60), ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(10), ResolutionIndependent.resolveDp(13)), 48+6);
		digitMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(70), ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(10), ResolutionIndependent.resolveDp(13)), 48+7);
		digitMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(80), ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(10), ResolutionIndependent.resolveDp(13)), 48+8);
		digitMap.mapChar(WYRect.make(ResolutionIndependent.resolveDp(90), ResolutionIndependent.resolveDp(0), ResolutionIndependent.resolveDp(10), ResolutionIndependent.resolveDp(13)), 48+9);
		
		// Same layout rule as the help screen: offsets are zero and no sidebars are added unless
		// the window is wider than the design area.
		WYSize aspectSize = WYSize.make(width, height);
		if (aspectSize.width >= winSize.width)
		{
		    sideOffset = leftOffset = 0;
		}
		else
		{
		    sideOffset = (winSize.width - width) / 2;
		    leftOffset = sideOffset;
		    
		    final float edge = ResolutionIndependent.resolveDp(15);
		    Sprite sidebar = Sprite.make(R.drawable.sidebar);
		    sidebar.autoRelease();
		    sidebar.setRelativeAnchorPoint(false);
		    // The left sidebar's right edge sits 15 dp inside the design area; the flipped one
		    // below mirrors it on the right.
		    sidebar.setPosition(sideOffset - sidebar.getWidth() + edge, 0);
		    addChild(sidebar);
		    
		    sidebar = Sprite.make(R.drawable.sidebar);
		    sidebar.autoRelease();
		    sidebar.setFlipX(true);
		    sidebar.setRelativeAnchorPoint(false);
		    sidebar.setPosition(winSize.width - sideOffset - edge, 0);
		    addChild(sidebar);
		}
		
		
		Texture2D background2 = Texture2D.make(BitmapCache.instance.loadBitmap("levelchoose_background.png"), 0);
		background2.autoRelease();
		Sprite littleback = Sprite.make(background2);
		littleback.autoRelease();
		littleback.setRelativeAnchorPoint(false);
		littleback.setPosition(0, 0);
		Log.i("TEST", "bgw:" + background2.getWidth() + "  bgh:" + background2.getHeight());
		// Stretches the background bitmap to exactly the design size.
		littleback.setContentSize(width, height);
		background.addChild(littleback);
        
		Sprite normSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap("btn_back_up.png"), 0));
		normSprite.autoRelease();
		Sprite pressedSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap("btn_back_down.png"), 0));
		pressedSprite.autoRelease();
        
        // No disabled or focused sprite is given; a click calls eventProc(int) on the activity
        // with 1013, which replaces this scene with the main menu.
        Button button = Button.make(normSprite, pressedSprite, null, null, 
        			new TargetSelector(PandaTravel.instance, "eventProc(int)", new Integer[] {Integer.valueOf(1013)}));
        button.autoRelease();
        // leftOffset is added because the button is a child of this layer, not of the centered
        // background, so it stays 40 dp inside the design area.
        button.setPosition(ResolutionIndependent.resolveDp(40)+leftOffset, ResolutionIndependent.resolveDp(20));
        addChild(button, 1);
        
        
        if (null == pageControl)
        {
        	pageControl=PageControl.make();
        	// A freshly constructed layer always enters this branch, since the field starts null.
        	pageControl.setPageSpacing(ResolutionIndependent.resolveDp(25));
        }
        
        Sprite regularSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap("level_one.png"), 0));
        regularSprite.autoRelease();
        Sprite selectedSprite = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap("level_more.png", 2), 0));
        selectedSprite.autoRelease();
        Sprite regularSprite1 = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap("taobao.png", 2), 0));
        regularSprite1.autoRelease();
        // Page order matters: onPageClicked maps page 0 to LevelMapLayer and page 2 to the
        // website, while page 1 does nothing.
        pageControl.addPage(regularSprite);
        pageControl.addPage(selectedSprite);
        pageControl.addPage(regularSprite1);

        // Page 0 is shown first, which is the page that opens the level map when clicked.
        pageControl.setInitialPage(0);
        
        pageControl.setCallback(this);
        // Added to the centered background layer so the pages move with the design area.
        background.addChild(pageControl);
        
        // Read once here, so scores recorded later show up only on a newly built layer.
        int totalScore = GameProgress.getInstance().getTotalScore();
        
        Sprite point = Sprite.make(Texture2D.make(BitmapCache.instance.loadBitmap("total_point.png", 2), 0));
        point.autoRelease();
        // The label and number positions depend on GameConfig.SFX_WIN being 1: 200 and 250 dp in
        // that case, 180 and 260 dp otherwise; both are added to this layer, so they are not
        // shifted by leftOffset.
        if(GameConfig.SFX_WIN == 1)
        	point.setPosition(ResolutionIndependent.resolveDp(200), ResolutionIndependent.resolveDp(300));
        else
        	point.setPosition(ResolutionIndependent.resolveDp(180), ResolutionIndependent.resolveDp(300));
        addChild(point, 1);
        
        Texture2D digit = Texture2D.make(BitmapCache.instance.loadBitmap("digit_levelchoose.png"), 0);
        digit.autoRelease();
        
        // The score's decimal text is drawn glyph by glyph through digitMap, e.g. a total of 1250
        // uses the cells for '1', '2', '5' and '0'.
        AtlasLabel totalScoreLabel = AtlasLabel.make(String.valueOf(totalScore), digit, digitMap);
        totalScoreLabel.autoRelease();
        if(GameConfig.SFX_WIN == 1)
        	totalScoreLabel.setPosition(ResolutionIndependent.resolveDp(250), ResolutionIndependent.resolveDp(300));
        else
        	totalScoreLabel.setPosition(ResolutionIndependent.resolveDp(260), ResolutionIndependent.resolveDp(300));
        addChild(totalScoreLabel, 1);

        setKeyEnabled(true);
	}
	
	/**
	 * Required by IPageControlCallback; swiping between pages has no effect here.
	 */
	@Override
	public final void onPageChanged(int oldPage, int newPage)
	{
	}

	@Override
	public final void onPageClicked(int oldPage, int newPage) {
    	Log.i("TEST", "PageControl click:" + oldPage + "   " + newPage);
    	// This also catches negative page values, sending them to LevelMapLayer.
    	if(newPage<=0){
    		PandaTravel.replaceScene(LevelMapLayer.createScene());
    	}
    	// Any page value above 2 also falls through without action.
    	if(newPage==2){
    		PandaTravel.openWebsite();
    	}
	}

	public static Scene createScene()
	{
		Scene scene = Scene.make();
		Layer sceneLayer = new LevelSelectLayer();
		scene.addChild(sceneLayer);
		return scene;
	}

    /**
     * Replaces rather than pops, because this screen is reached through replaceScene for events
     * 1001 and 1014, so the scene stack below it does not hold the main menu.
     */
    @Override
    protected final boolean onBackButton()
    {
        PandaTravel.replaceScene(MainMenuLayer.createScene());
        return true;
    }
}
