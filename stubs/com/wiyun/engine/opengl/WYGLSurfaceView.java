// Stands in for WiEngine's GL surface view: a plain View (nothing is drawn) that hands its
// Context to the Director, runs the Director's frames while attached, and forwards touches and
// the BACK key to the running scene.
package com.wiyun.engine.opengl;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.wiyun.engine.nodes.Director;

public class WYGLSurfaceView extends View {
    public WYGLSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        Director.getInstance().setSurfaceView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
        Director.getInstance().onSurfaceAttached(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        Director.getInstance().onSurfaceAttached(this, false);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Director.getInstance().dispatchTouch(event);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && Director.getInstance().dispatchBackKey()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
