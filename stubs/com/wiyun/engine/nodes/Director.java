// Stands in for WiEngine's director. No GL: frames run on the main Looper every 16 ms while the
// surface view is attached and the director is resumed, so Robolectric's clock drives them. Each
// frame finishes a due transition, calls the scheduled selectors with the frame's delta and
// advances the running actions of the running scene's nodes. Scene changes from other threads
// are posted to the main thread.
package com.wiyun.engine.nodes;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.wiyun.engine.opengl.WYGLSurfaceView;
import com.wiyun.engine.transitions.TransitionScene;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYSize;

import java.util.ArrayList;
import java.util.List;

public class Director {
    private static final long FRAME_MILLIS = 16;
    private static Director instance;

    private final ArrayList<Scene> scenes = new ArrayList<>();
    private final Runnable frame = this::frame;
    private WYGLSurfaceView view;
    private Context context;
    private Handler handler;
    private boolean attached;
    private boolean paused;
    private boolean framePending;
    private long lastFrame;
    private float transitionTime;
    private Node touchOwner;
    private String screenshotPath;

    public static synchronized Director getInstance() {
        if (instance == null) {
            instance = new Director();
        }
        return instance;
    }

    /** Called by the surface view's constructor: a new view starts the director afresh. */
    public void setSurfaceView(WYGLSurfaceView view) {
        stopFrames();
        this.view = view;
        context = view.getContext();
        handler = new Handler(Looper.getMainLooper());
        attached = false;
        paused = false;
        touchOwner = null;
    }

    /** Called by the surface view when it is attached to or detached from its window. */
    public void onSurfaceAttached(WYGLSurfaceView view, boolean attached) {
        if (view == this.view) {
            this.attached = attached;
            if (attached) {
                startFrames();
            } else {
                stopFrames();
            }
        }
    }

    public Context getContext() {
        return context;
    }

    /** The surface view's size, or the display's before the view is laid out. */
    public WYSize getWindowSize() {
        WYGLSurfaceView v = view;
        if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
            return WYSize.make(v.getWidth(), v.getHeight());
        }
        DisplayMetrics metrics = (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
        return WYSize.make(metrics.widthPixels, metrics.heightPixels);
    }

    /** View coordinates (y down) to GL coordinates (y up). */
    public WYPoint convertToGL(float x, float y) {
        return WYPoint.make(x, getWindowSize().height - y);
    }

    /**
     * This does nothing here, whereas WiEngine's director draws a frame-rate counter when this is
     * true.
     */
    public void setDisplayFPS(boolean show) {
    }

    /** There is no renderer: the path is only recorded. */
    public void makeScreenshot(String path) {
        screenshotPath = path;
    }

    public String getScreenshotPath() {
        return screenshotPath;
    }

    public void runWithScene(Scene scene) {
        onMain(() -> {
            scenes.clear();
            scenes.add(scene);
            sceneChanged();
        });
    }

    public void pushScene(Scene scene) {
        onMain(() -> {
            scenes.add(scene);
            sceneChanged();
        });
    }

    public void replaceScene(Scene scene) {
        onMain(() -> {
            if (!scenes.isEmpty()) {
                scenes.remove(scenes.size() - 1);
            }
            scenes.add(scene);
            sceneChanged();
        });
    }

    public void popScene() {
        onMain(() -> {
            if (!scenes.isEmpty()) {
                scenes.remove(scenes.size() - 1);
                sceneChanged();
            }
        });
    }

    /** The scene on top of the stack: a TransitionScene until its transition has finished. */
    public Scene getRunningScene() {
        return scenes.isEmpty() ? null : scenes.get(scenes.size() - 1);
    }

    public void pause() {
        paused = true;
        stopFrames();
    }

    public void resume() {
        paused = false;
        startFrames();
    }

    public void end() {
        scenes.clear();
        paused = true;
        stopFrames();
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private void sceneChanged() {
        transitionTime = 0;
        touchOwner = null;
    }

    private void startFrames() {
        if (!framePending && attached && !paused && handler != null) {
            framePending = true;
            lastFrame = SystemClock.uptimeMillis();
            handler.postDelayed(frame, FRAME_MILLIS);
        }
    }

    private void stopFrames() {
        if (handler != null) {
            handler.removeCallbacks(frame);
        }
        framePending = false;
    }

    private void frame() {
        long now = SystemClock.uptimeMillis();
        float delta = (now - lastFrame) / 1000f;
        lastFrame = now;
        handler.postDelayed(frame, FRAME_MILLIS);
        Scene scene = getRunningScene();
        if (scene instanceof TransitionScene) {
            TransitionScene transition = (TransitionScene) scene;
            transitionTime += delta;
            if (transitionTime >= transition.getDuration()) {
                scenes.set(scenes.size() - 1, transition.getInScene());
                sceneChanged();
            }
        }
        Scene active = activeScene();
        if (active == null) {
            return;
        }
        List<Node> nodes = new ArrayList<>();
        collect(active, nodes, false);
        for (Node node : nodes) {
            node.tickSchedules(delta);
        }
        for (Node node : nodes) {
            node.tickActions(delta);
        }
    }

    /** The running scene, or the scene a running transition leads to. */
    private Scene activeScene() {
        Scene scene = getRunningScene();
        return scene instanceof TransitionScene ? ((TransitionScene) scene).getInScene() : scene;
    }

    /** Drawing order: children below z 0, the node, then the other children. */
    private static void collect(Node node, List<Node> out, boolean visibleOnly) {
        if (visibleOnly && !node.isVisible()) {
            return;
        }
        for (Node child : node.children) {
            if (child.zOrder < 0) {
                collect(child, out, visibleOnly);
            }
        }
        out.add(node);
        for (Node child : node.children) {
            if (child.zOrder >= 0) {
                collect(child, out, visibleOnly);
            }
        }
    }

    /**
     * Called by the surface view. A touch goes to the front-most visible control under it
     * (Button, menu item, PageControl), which then owns the gesture; otherwise touch-enabled
     * layers get wyTouchesBegan/Moved, front-most first, until one returns true.
     */
    public boolean dispatchTouch(MotionEvent event) {
        Scene scene = activeScene();
        if (scene == null) {
            return false;
        }
        WYPoint p = convertToGL(event.getX(), event.getY());
        List<Node> nodes = new ArrayList<>();
        collect(scene, nodes, true);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            touchOwner = null;
            for (int i = nodes.size() - 1; i >= 0; i--) {
                Node node = nodes.get(i);
                if (node.touchDown(p.x, p.y)) {
                    touchOwner = node;
                    return true;
                }
                if (node instanceof Layer && ((Layer) node).touchEnabled && ((Layer) node).wyTouchesBegan(event)) {
                    return true;
                }
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            if (touchOwner != null) {
                return true;
            }
            for (int i = nodes.size() - 1; i >= 0; i--) {
                Node node = nodes.get(i);
                if (node instanceof Layer && ((Layer) node).touchEnabled && ((Layer) node).wyTouchesMoved(event)) {
                    return true;
                }
            }
            return false;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            Node owner = touchOwner;
            touchOwner = null;
            if (owner != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                owner.touchUp(p.x, p.y);
            }
            return owner != null;
        default:
            return false;
        }
    }

    /** Called by the surface view: the key-enabled layers' onBackButton, front-most first. */
    public boolean dispatchBackKey() {
        Scene scene = activeScene();
        if (scene == null) {
            return false;
        }
        List<Node> nodes = new ArrayList<>();
        collect(scene, nodes, true);
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Node node = nodes.get(i);
            if (node instanceof Layer && ((Layer) node).keyEnabled && ((Layer) node).onBackButton()) {
                return true;
            }
        }
        return false;
    }
}
