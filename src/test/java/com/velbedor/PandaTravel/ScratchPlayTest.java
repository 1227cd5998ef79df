package com.velbedor.PandaTravel;

import com.wiyun.engine.nodes.*;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.sound.AudioManager;
import java.util.*;
import org.junit.Test;

public class ScratchPlayTest extends GameDriver {
	static String[] SCRIPTS = { "block@500", "box1@500,box2@600", "shelf@500", "shelf@500", "shelf@300,rock@2000",
			"shelf@500", "shelf@300,rock@1500", "box1@300,ground_bee@500", "box1@300,stone@500", "box1@300,shelf@300,rock@2000" };

	void touchBody(PlayLayer layer, String name) {
		if (layer.getBody(name) == null) { System.out.println("  no body " + name); return; }
		WYPoint p = layer.getBody(name).getPosition();
		float x = layer.physics.meter2Pixel(p.x), y = layer.physics.meter2Pixel(p.y);
		touch(android.view.MotionEvent.ACTION_DOWN, x, y);
		touch(android.view.MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void scratch() {
		String which = System.getProperty("levels", "0123456789");
		for (String mode : new String[] {"script"}) {
		for (char c : which.toCharArray()) {
			int n = c - '0';
			game.eventProc(1100 + n);
			PlayLayer layer = loaded();
			List<String> script = mode.equals("none") ? new ArrayList<>() : new ArrayList<>(Arrays.asList(SCRIPTS[n].split(",")));
			Set<String> prev = new TreeSet<>(layer.bodies.keySet());
			Map<String, Boolean> vis = new TreeMap<>();
			StringBuilder log = new StringBuilder();
			int played = AudioManager.getPlayedEffects().size();
			for (int t = 0; t < 25000; t += 16) {
				for (Iterator<String> it = script.iterator(); it.hasNext();) {
					String[] s = it.next().split("@");
					if (Integer.parseInt(s[1]) <= t) { it.remove(); touchBody(layer, s[0]); log.append(t + " touch " + s[0] + "; "); }
				}
				com.velbedor.PandaTravel.actors.PandaSprite ps = null;
				WYPoint pp = layer.getBody("panda") == null ? null : layer.getBody("panda").getPosition();
				idle(16);
				Set<String> now = new TreeSet<>(layer.bodies.keySet());
				if (!now.equals(prev)) { Set<String> gone = new TreeSet<>(prev); gone.removeAll(now); Set<String> added = new TreeSet<>(now); added.removeAll(prev); log.append(t + " gone " + gone + " added " + added + "; "); prev = now; }
				for (Object k : layer.sprites.keySet()) { boolean v = ((Node) layer.sprites.get(k)).isVisible(); Boolean o = vis.put((String) k, v); if (o != null && o != v) log.append(t + " " + k + " vis=" + v + "; "); }
				List<Integer> eff = AudioManager.getPlayedEffects();
				for (int i = played; i < eff.size(); i++) log.append(t + " sfx " + eff.get(i) + "; ");
				played = eff.size();
				if (!layer.running) { log.append(t + " stopped loading=" + layer.loading + " panda=" + (pp == null ? null : pp.x + "," + pp.y) + " score=" + GameProgress.getInstance().getScore(n)); break; }
			}
			System.out.println("LEVEL " + n + " " + mode + ": " + log);
			
		}}
	}
}
