/*
 * Help screen: centers a 480 by 320 dp design area in the window, fills wider windows with two
 * mirrored sidebar sprites and shows the help image scaled to that area. PandaTravel pushes it on
 * event 1016, so the back key pops it and the earlier scene returns unchanged.
 */
package com.velbedor.PandaTravel;

import com.velbedor.PandaTravel.actors.BitmapCache;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.ResolutionIndependent;

public final class HelpLayer extends Layer
{
	private float leftOffset;
	private float sideOffset;
	private Layer background;
	
	public HelpLayer()
	{
		final WYSize winSize = Director.getInstance().getWindowSize();
		final float width = ResolutionIndependent.resolveDp(480.0f);
		final float height = ResolutionIndependent.resolveDp(320.0f);
		
		background = Layer.make();
		background.autoRelease();
		// Horizontal centering offset, e.g. an 800 px window with a 480 px design width puts the
		// area at x 160.
		background.setPosition((winSize.width-width)/2, 0);
		background.setRelativeAnchorPoint(false);
		addChild(background);
		
		WYSize aspectSize = WYSize.make(width, height);
		// When the design width reaches or exceeds the window width, both offsets are zero and no
		// sidebars are added.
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
		    // The left sidebar ends 15 dp inside the design area, so it overlaps the image edge
		    // instead of leaving a gap.
		    sidebar.setPosition(sideOffset - sidebar.getWidth() + edge, 0);
		    addChild(sidebar);
		    
		    sidebar = Sprite.make(R.drawable.sidebar);
		    sidebar.autoRelease();
		    sidebar.setFlipX(true);
		    sidebar.setRelativeAnchorPoint(false);
		    // Flipped copy placed symmetrically, starting 15 dp before the right edge of the
		    // design area.
		    sidebar.setPosition(winSize.width - sideOffset - edge, 0);
		    addChild(sidebar);
		}
		
		
		Texture2D background2 = Texture2D.make(BitmapCache.instance.loadBitmap("help.png", 2), 0);
		background2.autoRelease();
		Sprite littleback = Sprite.make(background2);
		littleback.autoRelease();
		littleback.setRelativeAnchorPoint(false);
		littleback.setPosition(0, 0);
		// Forces the image to the design size whatever the bitmap's own pixel size is.
		littleback.setContentSize(width, height);
		background.addChild(littleback);
        
        // Key events must be enabled for onBackButton to be called.
        setKeyEnabled(true);
	}

	public static Scene createScene()
	{
		Scene scene = Scene.make();
		Layer sceneLayer = new HelpLayer();
		scene.addChild(sceneLayer);
		return scene;
	}

    @Override
    protected final boolean onBackButton()
    {
        PandaTravel.popScene();
        return true;
    }
}
