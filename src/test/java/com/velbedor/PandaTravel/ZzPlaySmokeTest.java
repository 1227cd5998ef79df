package com.velbedor.PandaTravel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.velbedor.sound.PackedResources;
import com.wiyun.engine.opengl.WYGLSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ZzPlaySmokeTest {
	@Test
	public void smoke() throws Exception {
		PandaTravel a = Robolectric.buildActivity(PandaTravel.class).get();
		PandaTravel.instance = a;
		new WYGLSurfaceView(a);
		PackedResources.init();
		PackedResources.register(0, a, R.raw.pic);
		PackedResources.register(1, a, R.raw.level);
		PackedResources.register(2, a, R.raw.pic_en);
		for (int l = 0; l < 10; l++) {
			GameProgress.getInstance().setLevel(l);
			PlayLayer p = new PlayLayer();
			long t = System.nanoTime();
			while (!p.running && System.nanoTime() - t < 5_000_000_000L) Thread.sleep(50);
			System.out.println("LEVEL " + l + " running=" + p.running + " bodies=" + p.bodies.keySet() + " sprites=" + p.sprites.keySet() + " joints=" + p.joints.keySet());
			for (int i = 0; i < 300 && p.running; i++) p.update(0.016f);
			System.out.println("LEVEL " + l + " after: running=" + p.running + " failed=" + p.playerFailed + " bodies=" + p.bodies.size()+" stopped="+p.stopped);
		}
	}
}
