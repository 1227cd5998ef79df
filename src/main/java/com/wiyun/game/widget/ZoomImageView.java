/*
 * Draws its bitmap through displayMatrix, which is baseMatrix followed by zoomMatrix. baseMatrix
 * fits and centres the bitmap in the view, and zoomMatrix holds the user's zoom and pan.
 * setImageBitmap resets zoomMatrix and refits; onLayout refits but keeps the zoom, so after a size
 * change the zoom stays relative to the fitted image. Every change goes through apply, which
 * installs the matrix and recomputes the covered view bounds. zoomTo keeps the total zoom within 1
 * and MAX_ZOOM, then center pulls the image back inside the view.
 */
package com.wiyun.game.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its bitmap into the view (scale 1) and lets a subclass zoom it up to
 * four times and pan it. viewLeft, viewTop, viewRight and viewBottom hold the part of the view
 * that the image covers. A subclass drawing items over the image follows it: translateItems is
 * called on each pan, resetItemMatrices whenever the image matrix is rebuilt.
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_ZOOM = 4F;

    protected int viewLeft;
    protected int viewTop;
    protected int viewRight;
    protected int viewBottom;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private Bitmap bitmap;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with the matrix set by setImageMatrix instead
        // of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        zoomMatrix.reset();
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit();
    }

    private void fit() {
        // Does nothing until there is a bitmap and the view has a size; onLayout calls it again
        // once layout gives the view one.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // The smaller ratio fits the whole bitmap. Example: a 1000x500 bitmap in a 500x500 view
        // gets scale 0.5, and the resulting 500x250 image is moved down by (500 - 250) / 2 = 125.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2F,
                (getHeight() - bitmap.getHeight() * scale) / 2F);
        apply();
        // Passes a deltaScale of 1, because refitting changes no zoom.
        resetItemMatrices(MAX_ZOOM, 1F, 1F);
    }

    private RectF apply() {
        displayMatrix.set(baseMatrix);
        // postConcat applies zoomMatrix after baseMatrix, so zoom and pan act in view pixels. That
        // is why zoomTo's centre and panBy's dx and dy are view coordinates.
        displayMatrix.postConcat(zoomMatrix);
        setImageMatrix(displayMatrix);
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        displayMatrix.mapRect(r);
        // The bounds are clipped to the view. Example: an image mapped to (-50,0,550,500) in a
        // 500x500 view gives 0, 0, 500, 500.
        viewLeft = Math.max(0, Math.round(r.left));
        viewTop = Math.max(0, Math.round(r.top));
        viewRight = Math.min(getWidth(), Math.round(r.right));
        viewBottom = Math.min(getHeight(), Math.round(r.bottom));
        return r;
    }

    /**
     * Reads only the x scale of zoomMatrix, which is the zoom over the fitted size; postScale with
     * equal factors keeps the x and y scales equal.
     */
    protected float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    protected void panBy(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        apply();
        // Items move after the image, by the same view-pixel delta.
        translateItems(dx, dy);
    }

    /**
     * Centres the image where it is smaller than the view, and closes any gap at an edge where it
     * is larger.
     */
    protected void center(boolean horizontal, boolean vertical) {
        if (bitmap == null) {
            return;
        }
        // apply recomputes the image's mapped rectangle and returns it, so the shift uses the
        // current bounds.
        RectF r = apply();
        float dx = horizontal ? shift(r.left, r.right, getWidth()) : 0;
        float dy = vertical ? shift(r.top, r.bottom, getHeight()) : 0;
        if (dx != 0 || dy != 0) {
            panBy(dx, dy);
        }
    }

    private static float shift(float start, float end, int size) {
        // An image smaller than the view is centred. Example: an image spanning 0 to 300 in a
        // 500-pixel view gives (500 - 300) / 2 - 0 = 100.
        if (end - start < size) {
            return (size - (end - start)) / 2F - start;
        }
        // A larger image closes a gap at its start with -start, or else a gap at its end with size
        // - end. In a 500-pixel view, an image from -100 to 400 gives 100, one from 20 to 720
        // gives -20, and one from -100 to 600 gives 0.
        return start > 0 ? -start : Math.max(0, size - end);
    }

    /**
     * Zooms to scale (kept within 1 and 4) around the view point (centerX, centerY), step by step
     * over durationMs.
     */
    protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float from = getScale();
        final long start = SystemClock.uptimeMillis();
        // Runs on the view's thread; each step schedules the next until t reaches 1.
        post(new Runnable() {
            public void run() {
                // t runs from 0 to 1 over durationMs. Example: zooming from 1 to 3 over 300 ms
                // gives scale 2 after 150 ms.
                float t = Math.min(1F, (SystemClock.uptimeMillis() - start) / durationMs);
                zoomTo(from + (scale - from) * t, centerX, centerY);
                if (t < 1F) {
                    // Steps come about 16 ms apart. The last step runs with t = 1, so the zoom
                    // ends exactly at scale.
                    postDelayed(this, 16);
                }
            }
        });
    }

    private void zoomTo(float scale, float centerX, float centerY) {
        // deltaScale is the factor from the current zoom to the clamped target. Example: at zoom
        // 2, a target of 6 is clamped to 4 and gives a factor of 2.
        float deltaScale = Math.max(1F, Math.min(MAX_ZOOM, scale)) / getScale();
        zoomMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        // Recentres after scaling, since scaling around a point can leave a gap at an edge.
        center(true, true);
        // Items get the same deltaScale as the image.
        resetItemMatrices(MAX_ZOOM, 1F, deltaScale);
    }

    /**
     * These hooks are empty here, so the base view moves no items.
     */
    protected void translateItems(float dx, float dy) {
    }

    protected void resetItemMatrices(float max, float min, float deltaScale) {
    }
}
