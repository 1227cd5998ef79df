/*
 * Shows a centred logo while a background thread loads settings, progress, packed resources,
 * sounds and the version name, and starts the online checks. The work then hands back to the UI
 * thread to open the main menu. The steps are ordered: packs are registered before anything reads
 * them, and the menu scene is requested last.
 */
package com.velbedor.PandaTravel;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velbedor.busiManager.BusinessManager;
import com.velbedor.sound.GameConfig;
import com.velbedor.sound.PackedResources;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.sound.AudioManager;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.ResolutionIndependent;
import com.wiyun.game.WiGame;

import java.util.Locale;

public final class LoadingLayer extends Layer {
	WYSize size;

	public LoadingLayer() {
		// The 480 by 320 design size is converted to device pixels, so the logo sits at the centre
		// of that area.
		size = WYSize.make(ResolutionIndependent.resolveDp((480.0f)),
				ResolutionIndependent.resolveDp(320.0f));
		Sprite s = Sprite.make(R.drawable.logo);
		s.setPosition(size.width / 2, size.height / 2);
		addChild(s);

		// Loading runs off the UI thread, so the constructor returns and the logo can be drawn
		// while assets load.
		new Thread(new LoadTask(this)).start();
	}

	/**
	 * Pack ids 0, 1 and 2 registered here are the codes BitmapCache accepts. The scene is replaced
	 * last, after everything has loaded, on the UI thread.
	 */
	public static void loadAssets() {
		// The first call to SettingsStore reads its file, so that read happens here on the loading
		// thread.
		SettingsStore.getInstance();
		GameProgress.getInstance();
		
		// The store must be initialised before any pack is registered.
		PackedResources.init();
		PackedResources
				.register(0, PandaTravel.instance, R.raw.pic);
		PackedResources.register(1, PandaTravel.instance, R.raw.level);
		
		// If both strings are equal, for example "zh" and "zh", the Chinese pack is chosen; any
		// other language, such as "en", gets the English one.
		String language = Locale.getDefault().getLanguage();
		String chinese = Locale.CHINESE.getLanguage();
		
		// Only the language is compared, so every Chinese region gets pic_zh and language 1.
		if (language != null && chinese != null && language.equals(chinese)) {
			GameConfig.language = 1;
			PackedResources.register(2, PandaTravel.instance, R.raw.pic_zh);
		} else {
			GameConfig.language = 0;
			PackedResources.register(2, PandaTravel.instance, R.raw.pic_en);
		}

		// Each SFX_SOUNDS row passes its first two values to preloadEffect.
		for (int i = 0; i < GameConfig.SFX_SOUNDS.length; i++) {
			AudioManager.preloadEffect(GameConfig.SFX_SOUNDS[i][0],
					GameConfig.SFX_SOUNDS[i][1]);
		}

		PandaTravel.instance.resumeMusic();
		
		PackageManager packageManager = PandaTravel.instance
				.getPackageManager();
		try {
			PackageInfo pInfo = packageManager.getPackageInfo(
					PandaTravel.instance.getPackageName(), 0);
			
			// A null or empty version name leaves the earlier GameConfig.VERSION in place.
			if (pInfo.versionName != null && pInfo.versionName.length() > 0) {
				GameConfig.VERSION = pInfo.versionName;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		WiGame.init(PandaTravel.instance, "YOUR_WIYUN_APP_KEY",
				"YOUR_WIYUN_APP_SECRET", "3.1", false);
		
		// The checks receive the activity's UiHandler along with the activity.
		BusinessManager bManager = new BusinessManager(PandaTravel.instance,
				PandaTravel.instance.handler);
		bManager.checkVersion();
		bManager.checkEvents();
		bManager.checkNotices();
		
		PandaTravel.instance.handler.post(new Runnable() {
			public void run() {
				PandaTravel.replaceScene(MainMenuLayer.createScene());
			}
		});
	}

	public static Scene createScene() {
		Scene scene = Scene.make();
		scene.addChild(new LoadingLayer());

		return scene;
	}
}
