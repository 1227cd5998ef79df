package com.velbedor.PandaTravel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.types.WYPoint;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TmpPlayAllTest extends LevelsTest {
	static String[] SCRIPTS = { "block@500", "box1@500", "shelf@500", "shelf@500", "shelf@300",
			"shelf@500", "shelf@300", "box1@300", "box1@300", "box1@300" };

	@Test
	public void playAll() throws Exception {
		String only = System.getProperty("levels", "0123456789");
		String mode = System.getProperty("mode", "with");
		for (char c : only.toCharArray()) {
			int n = c - '0';
			java.lang.reflect.Method play = LevelsTest.class.getDeclaredMethod("play", int.class);
			play.setAccessible(true);
			PlayLayer layer = (PlayLayer) play.invoke(this, n);
			List<String> script = new ArrayList<>(mode.equals("with") ? Arrays.asList(SCRIPTS[n].split(",")) : List.of());
			Set<String> prev = new TreeSet<>(layer.bodies.keySet());
			StringBuilder log = new StringBuilder();
			int t = 0; boolean wasRunning = true;
			for (; t < 20000; t += 50) {
				for (Iterator<String> it = script.iterator(); it.hasNext();) {
					String[] s = it.next().split("@");
					if (Integer.parseInt(s[1]) <= t) { it.remove(); touchIt(layer, s[0]); log.append(t + " touch " + s[0] + "; "); }
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Set<String> now = new TreeSet<>(layer.bodies.keySet());
				if (!now.equals(prev)) { Set<String> gone = new TreeSet<>(prev); gone.removeAll(now); log.append(t + " gone " + gone + "; "); prev = now; }
				if (layer.running != wasRunning) { log.append(t + " running=" + layer.running + " stopped=" + layer.stopped + "; "); wasRunning = layer.running; }
				if (GameProgress.getInstance().getScore(n) > 0) { log.append(t + " WIN score " + GameProgress.getInstance().getScore(n)); break; }
				if (!layer.running && layer.loading) { log.append(t + " LOST"); break; }
			}
			System.out.println("LEVEL " + n + " " + mode + ": " + log);
		}
	}

	private void touchIt(PlayLayer layer, String body) throws Exception {
		if (layer.getBody(body) == null) return;
		java.lang.reflect.Method m = LevelsTest.class.getDeclaredMethod("touch", PlayLayer.class, String.class);
		m.setAccessible(true);
		m.invoke(this, layer, body);
	}
}
