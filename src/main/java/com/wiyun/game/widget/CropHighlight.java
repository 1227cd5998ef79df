/*
 * Keeps a crop rectangle in image pixels and its on-screen rectangle in step. handleMotion turns a
 * drag from view pixels into image pixels and edits cropRect within imageRect. refresh then maps
 * cropRect through matrix into drawRect, and invalidate makes draw repaint it. getHit works on
 * drawRect, so after any outside change to cropRect or matrix, refresh must run before hit tests
 * match. matrix is a copy of the image matrix taken at construction; a later change to the view's
 * matrix reaches it only when matrix is replaced.
 */
package com.wiyun.game.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * A crop rectangle over an image view. cropRect is in image pixels, matrix maps image pixels to
 * view pixels (the view's image matrix) and drawRect is cropRect in view pixels after refresh().
 * getHit tells what a touch at a view point would drag: 1 nothing, 32 the whole rectangle, else
 * the sum of the edges within reach (2 left, 4 right, 8 top, 16 bottom), which handleMotion moves.
 */
public class CropHighlight {
    /**
     * setMode only stores the mode; draw tests only whether it is None.
     */
    public enum DragMode { None, Move, Grow }

    private static final int LEFT = 2;
    private static final int RIGHT = 4;
    private static final int TOP = 8;
    private static final int BOTTOM = 16;
    /** View pixels from an edge within which a touch still takes the edge. */
    private static final float SLOP = 20F;
    /** The smallest side, in image pixels. */
    private static final float MIN_SIZE = 10F;

    public Rect drawRect = new Rect();
    public RectF cropRect;
    public Matrix matrix;
    public boolean focused;

    private final ImageView view;
    private final RectF imageRect;
    private final Paint paint = new Paint();
    private DragMode mode = DragMode.None;
    private boolean hidden;

    public CropHighlight(ImageView view, RectF imageRect, RectF cropRect) {
        this.view = view;
        this.imageRect = imageRect;
        this.cropRect = cropRect;
        matrix = new Matrix(view.getImageMatrix());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3F);
        refresh();
    }

    public void refresh() {
        // Maps a copy so that cropRect keeps its image pixels; round then gives the nearest whole
        // view pixels.
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        r.round(drawRect);
    }

    public int getHit(float x, float y) {
        Rect r = drawRect;
        // A touch counts for the left or right edge only inside the rectangle's vertical span
        // widened by SLOP, and likewise for top and bottom. Example: with drawRect
        // (100,100,300,200), a touch at (110,150) gives LEFT = 2, (105,105) gives 2 | 8 = 10,
        // (200,150) gives 32 and (500,500) gives 1.
        boolean acrossY = y >= r.top - SLOP && y < r.bottom + SLOP;
        boolean acrossX = x >= r.left - SLOP && x < r.right + SLOP;
        int hit = 0;
        if (acrossY && Math.abs(x - r.left) < SLOP) {
            hit |= LEFT;
        }
        if (acrossY && Math.abs(x - r.right) < SLOP) {
            hit |= RIGHT;
        }
        if (acrossX && Math.abs(y - r.top) < SLOP) {
            hit |= TOP;
        }
        if (acrossX && Math.abs(y - r.bottom) < SLOP) {
            hit |= BOTTOM;
        }
        // Edges win over the interior, so near a corner a touch resizes rather than moves. A
        // rectangle under 40 view pixels wide can give LEFT | RIGHT = 6 for one touch, and both
        // edges then move together.
        return hit != 0 ? hit : (r.contains((int) x, (int) y) ? 32 : 1);
    }

    /**
     * Moves the rectangle (hit 32) or the edges named in hitMode by a drag of (dx, dy) view
     * pixels, keeping it inside the image and no smaller than MIN_SIZE.
     */
    public void handleMotion(int hitMode, float dx, float dy) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Dividing by the matrix scale turns view pixels into image pixels; at scale 2, a 10-pixel
        // drag becomes 5 image pixels.
        dx /= values[Matrix.MSCALE_X];
        dy /= values[Matrix.MSCALE_Y];
        RectF c = cropRect;
        if (hitMode == 32) {
            // The offset is clamped so that no side leaves imageRect. Example: with left at 10 and
            // imageRect.left at 0, a leftward dx is limited to -10.
            c.offset(clamp(dx, imageRect.left - c.left, imageRect.right - c.right),
                    clamp(dy, imageRect.top - c.top, imageRect.bottom - c.bottom));
        } else {
            if ((hitMode & LEFT) != 0) {
                // Each edge stays between the image border and the opposite edge less MIN_SIZE;
                // with right at 100, left can go no further than 90. LEFT is applied before RIGHT,
                // so when both are set, RIGHT is clamped against the new left.
                c.left = clamp(c.left + dx, imageRect.left, c.right - MIN_SIZE);
            }
            if ((hitMode & RIGHT) != 0) {
                c.right = clamp(c.right + dx, c.left + MIN_SIZE, imageRect.right);
            }
            if ((hitMode & TOP) != 0) {
                c.top = clamp(c.top + dy, imageRect.top, c.bottom - MIN_SIZE);
            }
            if ((hitMode & BOTTOM) != 0) {
                c.bottom = clamp(c.bottom + dy, c.top + MIN_SIZE, imageRect.bottom);
            }
        }
        // refresh comes before invalidate, so both the repaint and the next getHit use the moved
        // rectangle.
        refresh();
        view.invalidate();
    }

    private static float clamp(float value, float min, float max) {
        // The result is always at least min; when min is above max, the result is min.
        return Math.max(min, Math.min(max, value));
    }

    public void setMode(DragMode mode) {
        this.mode = mode;
        // Invalidates so that draw picks the colour for the new mode.
        view.invalidate();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    /** Yellow while dragged, white when focused, grey otherwise. */
    public void draw(Canvas canvas) {
        if (!hidden) {
            paint.setColor(mode != DragMode.None ? 0xFFFFCC00 : (focused ? 0xFFFFFFFF : 0xFF808080));
            // Draws drawRect, so it shows the rectangle as of the last refresh.
            canvas.drawRect(drawRect, paint);
        }
    }
}
