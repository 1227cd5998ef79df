/*
 * Drives the whole launch in Robolectric and logs the scenes it passes through. It starts
 * WiGameService and BusinessServer on the ports parsed from the wiyun_server and business_server
 * strings, creates PandaTravel, then moves it through start, postCreate, resume and visible. It
 * runs the main looper one task at a time, and after each task looks up the layer of the running
 * scene, following a transition to its incoming scene. It logs each new class name and stops at
 * MainMenuLayer, or fails after 5000 tasks. print then walks the main menu's node tree depth
 * first, listing buttons, toggles and labels.
 */
package com.velbedor.PandaTravel;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.MenuItemToggle;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.transitions.TransitionScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BusinessServer;
import standin.WiGameService;

/**
 * The start: Robolectric runs the launcher activity as the host would, with the stand-in servers on
 * the loopback ports the settings name, and pumps the main looper until the main menu runs. It prints
 * each scene it passes through and what the main menu shows. Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws InterruptedException {
		// The servers start before the activity is created, so they already listen when loading
		// begins in onCreate.
		WiGameService.start(port(R.string.wiyun_server));
		BusinessServer.start(port(R.string.business_server));
		ActivityController<PandaTravel> game = Robolectric.buildActivity(PandaTravel.class).create();
		// The loading scene runs from onCreate until the loading thread replaces it.
		Node layer = runningLayer();
		String shown = layer.getClass().getSimpleName();
		System.out.println("scene: " + shown);
		game.start().postCreate(null).resume().visible();
		// The loop is bounded at 5000 tasks; the 1 ms sleep after each gives background threads
		// time to post their next piece of work to the looper.
		for (int frame = 0; !(layer instanceof MainMenuLayer); frame++) {
			if (frame > 5000) {
				throw new AssertionError("the main menu did not come up");
			}
			// One task at a time (a frame or a posted scene change), so no scene goes by unseen.
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(1);
			layer = runningLayer();
			if (layer != null && !layer.getClass().getSimpleName().equals(shown)) {
				shown = layer.getClass().getSimpleName();
				System.out.println("scene: " + shown);
			}
		}
		System.out.println("the main menu shows:");
		print(layer);
	}

	/** The layer of the running scene, or of the scene a transition leads to. */
	private static Node runningLayer() {
		Scene scene = Director.getInstance().getRunningScene();
		if (scene instanceof TransitionScene) {
			scene = ((TransitionScene) scene).getInScene();
		}
		// Null covers both no running scene yet and a scene with no children, and the loop treats
		// either as no change of scene.
		return scene == null || scene.getChildren().isEmpty() ? null : scene.getChildren().get(0);
	}

	private static void print(Node node) {
		for (Node child : node.getChildren()) {
			if (child instanceof Button) {
				System.out.println("  button at (" + (int) child.getPositionX() + ", " + (int) child.getPositionY() + ")");
			} else if (child instanceof MenuItemToggle) {
				// For a toggle the coordinates printed are those of node, the enclosing node,
				// while a button prints its own position.
				System.out.println("  toggle at (" + (int) node.getPositionX() + ", " + (int) node.getPositionY()
						+ "), showing item " + ((MenuItemToggle) child).getSelectedIndex());
			} else if (child instanceof Label) {
				System.out.println("  label \"" + ((Label) child).getText() + "\"");
			}
			// Recursing into every child, matched or not, reaches items nested inside menus and
			// layers.
			print(child);
		}
	}

	private static int port(int setting) {
		// The port is read from the URL held in the string resource; Uri.getPort gives -1 when the
		// URL names none.
		return Uri.parse(RuntimeEnvironment.getApplication().getString(setting)).getPort();
	}
}
