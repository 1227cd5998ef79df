/*
 * Activity that hosts the engine's GL surface and acts as the hub for the rest of the game. It
 * stores itself in the static instance, which GameProgress uses for file access and button target
 * selectors use to call eventProc. Static helpers wrap scene changes in a cross fade, gate music
 * and effects on SettingsStore flags, and eventProc turns numeric button codes into scene changes,
 * setting toggles or the start of a level. onPause pauses the director and saves both settings and
 * progress.
 */
package com.velbedor.PandaTravel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.velbedor.sound.GameConfig;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.opengl.WYGLSurfaceView;
import com.wiyun.engine.sound.AudioManager;
import com.wiyun.engine.transitions.CrossFadeTransition;
import com.wiyun.engine.transitions.TransitionScene;
import com.wiyun.game.WiGame;

public class PandaTravel extends Activity
{
	private WYGLSurfaceView surfaceView;
	
	public static PandaTravel instance = null;
	public int musicIndex = GameConfig.BGM_INDEX;
	
    static {
        // Runs once when the class is loaded, before onCreate, so the native engine libraries
        // exist before the GL surface view is built.
        System.loadLibrary("wiskia");
        System.loadLibrary("xml2");
        System.loadLibrary("wiengine");
        System.loadLibrary("wisound");
        System.loadLibrary("box2d");
    }
    
	Toast toast = null;

	public Handler handler = new UiHandler(this);
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Set first, because GameProgress and the button target selectors reach the activity
        // through this field.
        instance = this;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		surfaceView = new WYGLSurfaceView(this);
        setContentView(surfaceView);

        final Director director = Director.getInstance();
        director.setDisplayFPS(false);
        Scene scene = LoadingLayer.createScene();
        // LoadingLayer is the first scene shown; every later scene change goes through pushScene,
        // replaceScene or popScene.
        director.runWithScene(scene);
        scene.autoRelease(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        
        Director.getInstance().pause();
        // Saves on every pause; GameProgress.save writes nothing when no progress changed.
        SettingsStore.getInstance().save();
        GameProgress.getInstance().save();
    }

    @Override
    protected void onResume()
    {
        super.onResume();        
        
        Director.getInstance().resume();
    }

    @Override
    protected void onDestroy()
    {
        Director.getInstance().end();
        super.onDestroy();
    }

    
    public static void pushScene(Scene scene)
    {
    	Director.getInstance().pushScene(makeTransition(scene));
    	scene.autoRelease(true);
    }
    
    public static void replaceScene(Scene scene)
    {
    	Director.getInstance().replaceScene(makeTransition(scene));
    	scene.autoRelease(true);
    }
    
    public static void popScene()
    {
    	Director.getInstance().popScene();
    }
    
    /**
     * Every pushed or replaced scene gets the same 0.8 second cross fade; popScene returns
     * without one.
     */
    private static TransitionScene makeTransition(Scene scene)
    {
    	return (TransitionScene) CrossFadeTransition.make(0.8f, scene).autoRelease();
    }
    
    /**
     * While music is off this returns before storing music, so musicIndex keeps the last track
     * that was actually requested.
     */
    private void playMusic(int music)
    {
    	if (!SettingsStore.getInstance().isMusicEnabled())
    	{
    		return;
    	}
    	
    	AudioManager.stopBackgroundMusic();
    	musicIndex = music;
    	AudioManager.playBackgroundMusic(GameConfig.BGM_SOUNDS[musicIndex][0], GameConfig.BGM_SOUNDS[musicIndex][1], -1);
    }
    
    public final void resumeMusic()
    {
    	playMusic(musicIndex);
    }
    
    public static void playEffect(int sfx)
    {
    	// Effects are skipped while sound is off; stopEffect below has no such check, so an effect
    	// already playing can still be stopped after sound is turned off.
    	if (!SettingsStore.getInstance().isSoundEnabled())
    	{
    		return;
    	}
    	
    	AudioManager.playEffect(GameConfig.SFX_SOUNDS[sfx][0]);
    }
    
    public static void stopEffect(int sfx)
    {
    	AudioManager.stopEffect(GameConfig.SFX_SOUNDS[sfx][0]);
    }
    
    public static void openWebsite()
    {
    	Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://shop.example/"));   
    	instance.startActivity(intent);
    }
    
    /**
     * Handles the fixed codes in the switch, then checks the level range; 1005 returns at once,
     * and other fixed codes fall through to the range check, which they never match.
     */
    public void eventProc(int e)
    {
    	switch (e)
    	{
    	case 1013: // main menu
    		replaceScene(MainMenuLayer.createScene());
    		break;
    	case 1001: // level select
    		replaceScene(LevelSelectLayer.createScene());
    		break;
    	case 1016: // help
    		pushScene(HelpLayer.createScene());
    		break;
    	case 1006: // toggle sound setting
    	{
    		// Flips the stored sound flag, e.g. on becomes off; effects started later read it
    		// through playEffect.
    		boolean en = !SettingsStore.getInstance().isSoundEnabled();
    		SettingsStore.getInstance().setSoundEnabled(en);
    		break;		
    	}
    	case 1005: // WiGame UI
    		WiGame.startUI();
    		return;
    	case 1014: // level select
    		replaceScene(LevelSelectLayer.createScene());
    		break;
    	case 1007: // toggle music setting
    	{
    		boolean en = !SettingsStore.getInstance().isMusicEnabled();
    		// The new setting is stored before playMusic runs, because playMusic returns early
    		// while music is off.
    		SettingsStore.getInstance().setMusicEnabled(en);
    		
    		// Stop or start music
    		if (en) 
    		{
    			playMusic(musicIndex);
    		} 
    		else 
    		{
    			AudioManager.stopBackgroundMusic();
    		}
    		break;
    	}
    	default:
    		break;
    	}
    	
    	// events from 1100 on start the level with index (event - 1100)
    	if (e >= 1100 && e < 1500)
    	{
    		int level = e - 1100;
    		// Only 1100 to 1109 start a level, e.g. 1103 sets level 3 before PlayLayer is built;
    		// codes 1110 to 1499 do nothing.
    		if (level < 10)
    		{
    			GameProgress.getInstance().setLevel(level);
    			replaceScene(PlayLayer.createScene());
    			return;
    		}
    	}
        
    }
    
}
