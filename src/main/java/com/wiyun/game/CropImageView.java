/*
 * A zoomable image view that draws crop highlights over the image and lets the user either pick
 * one highlight or move and resize the active one. Touches first go to the hosting CropImage
 * activity's state: while busy they are ignored, while waitingToPick they only change focus, and
 * otherwise they drag the hit highlight. Each highlight keeps its own matrix, which is copied from
 * the image matrix on layout and reset, and shifted on every pan, so its drawn rectangle stays
 * aligned with the image. After each gesture the selected item is zoomed into view and the image
 * is re-centered.
 */
package com.wiyun.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.wiyun.game.widget.CropHighlight;
import com.wiyun.game.widget.ZoomImageView;

import java.util.ArrayList;

class CropImageView extends ZoomImageView {
    /**
     * Highlights in hit-test order: when several contain the touch point, the earliest in the list
     * wins in both picking and dragging.
     */
    ArrayList<CropHighlight> cropItems = new ArrayList<CropHighlight>();
    /**
     * Hit code saved on ACTION_DOWN and passed back to handleMotion on every move, so one gesture
     * keeps the same drag kind even if the finger crosses other regions.
     */
    int hitMode;
    /**
     * Last touch point, updated after every move so handleMotion receives per-event deltas rather
     * than totals since the press.
     */
    float downX;
    float downY;
    private Context context;
    CropHighlight activeItem = null;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Clears focus on every item first, so at most one item ends up focused: the first one whose
     * hit code is not 1. If none is hit, all stay unfocused and a later ACTION_UP selects nothing.
     */
    private void selectItemAt(MotionEvent event) {
        for (int i = 0; i < cropItems.size(); i++) {
            CropHighlight item = cropItems.get(i);
            item.setFocused(false);
            item.refresh();
        }
        for (int i = 0; i < cropItems.size(); i++) {
            CropHighlight item = cropItems.get(i);
            int hit = item.getHit(event.getX(), event.getY());
            // 1 means the point misses this item
            if (hit != 1) {
                if (!item.isFocused()) {
                    item.setFocused(true);
                    item.refresh();
                }
                break;
            }
        }
        invalidate();
    }

    /**
     * Pans the image just enough to bring the item's drawn rectangle back inside the view bounds,
     * preferring the left or top edge when both sides overflow. Example: viewLeft 0 and r.left -20
     * give deltaX1 20, so the image pans 20 right.
     */
    private void keepInside(CropHighlight item) {
        Rect r = item.drawRect;
        int deltaX1 = Math.max(0, viewLeft - r.left);
        int deltaX2 = Math.min(0, viewRight - r.right);
        int deltaX = deltaX1 != 0 ? deltaX1 : deltaX2;
        int deltaY1 = Math.max(0, viewTop - r.top);
        int deltaY2 = Math.min(0, viewBottom - r.bottom);
        int deltaY = deltaY1 != 0 ? deltaY1 : deltaY2;
        if (deltaX != 0 || deltaY != 0) {
            panBy(deltaX, deltaY);
        }
    }

    /**
     * Picks a scale at which the item fills 60% of the view on its tighter axis, never below 1.
     * Example: view 480x800, item 240x200, scale 1 give 1.2 and 2.4; the smaller, 1.2, is kept,
     * and (1.2-1)/1.2 ≈ 0.17 > 0.1, so it zooms.
     */
    private void zoomToItem(CropHighlight item) {
        float zoomScale;

        Rect imageRect = item.drawRect;

        float width = imageRect.width();
        float height = imageRect.height();

        zoomScale = 0.6F * getWidth() / width;
        float v = 0.6F * getHeight() / height;
        if (v < zoomScale) {
            zoomScale = v;
        }
        zoomScale *= getScale();
        zoomScale = Math.max(1.0F, zoomScale);
        // Make sure we aren't zooming in by only a very small amount
        if (Math.abs(zoomScale - getScale()) / zoomScale > .1) {
            // The crop centre is in image coordinates; mapping it through the image matrix gives
            // the view point to zoom around.
            float[] dc = new float[]{item.cropRect.centerX(), item.cropRect.centerY()};
            getImageMatrix().mapPoints(dc);
            zoomTo(zoomScale, dc[0], dc[1], 300F);
        }
        keepInside(item);
    }

    @Override
    protected void translateItems(float dx, float dy) {
        super.translateItems(dx, dy);
        for (int i = 0; i < cropItems.size(); i++) {
            CropHighlight item = cropItems.get(i);
            item.matrix.postTranslate(dx, dy);
            item.refresh();
        }
    }

    @Override
    protected void resetItemMatrices(float max, float min, float deltaScale) {
        super.resetItemMatrices(max, min, deltaScale);
        for (CropHighlight item : cropItems) {
            item.matrix.set(getImageMatrix());
            item.refresh();
        }
    }

    public void addItem(CropHighlight highlight) {
        cropItems.add(highlight);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < cropItems.size(); i++) {
            cropItems.get(i).draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // initialize all the items maps
        if (Session.current() != null) {
            for (CropHighlight item : cropItems) {
                item.matrix.set(getImageMatrix());
                item.refresh();
                if (item.focused) {
                    zoomToItem(item);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view must be hosted by a CropImage activity; any other context makes this cast
        // throw.
        CropImage cropImage = (CropImage) context;
        if (cropImage.busy) {
            // Touches are ignored while the crop screen is busy
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (cropImage.waitingToPick) {
                    selectItemAt(event);
                } else {
                    for (int i = 0; i < cropItems.size(); i++) {
                        CropHighlight item = cropItems.get(i);
                        int hit = item.getHit(event.getX(), event.getY());
                        // 1: no hit, 32: inside the item (move it)
                        if (hit != 1) {
                            hitMode = hit;
                            activeItem = item;
                            downX = event.getX();
                            downY = event.getY();
                            // Code 32 drags the whole item; every other hit code resizes it.
                            activeItem.setMode(hitMode == 32 ? CropHighlight.DragMode.Move : CropHighlight.DragMode.Grow);
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (cropImage.waitingToPick) {
                    for (int i = 0; i < cropItems.size(); i++) {
                        CropHighlight item = cropItems.get(i);
                        if (item.isFocused()) {
                            // The focused item becomes the selection and the rest are hidden,
                            // which ends picking mode for good.
                            cropImage.selectedHighlight = item;
                            for (int j = 0; j < cropItems.size(); j++) {
                                if (j != i) {
                                    cropItems.get(j).setHidden(true);
                                }
                            }
                            zoomToItem(item);
                            cropImage.waitingToPick = false;
                            // Returning here skips the re-centering below, leaving the zoom from
                            // zoomToItem in place.
                            return true;
                        }
                    }
                } else {
                    if (activeItem != null) {
                        zoomToItem(activeItem);
                        activeItem.setMode(CropHighlight.DragMode.None);
                    }
                }
                activeItem = null;
                break;

            case MotionEvent.ACTION_MOVE:
                if (cropImage.waitingToPick) {
                    selectItemAt(event);
                } else {
                    if (activeItem != null) {
                        activeItem.handleMotion(hitMode, event.getX() - downX, event.getY() - downY);
                        downX = event.getX();
                        downY = event.getY();
                        // Each drag step may push the item past the view edge, so the image is
                        // panned after every move.
                        keepInside(activeItem);
                    }
                }
                break;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // if we're not zoomed then there's no point in even allowing
                // the user to move the image around, so re-center it.
                if (getScale() == 1F) {
                    center(true, true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // if the user let go of the screen, then center the image
                center(true, true);
                break;
        }
        return true;
    }

}
