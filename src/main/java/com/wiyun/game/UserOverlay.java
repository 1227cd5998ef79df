/*
 * ItemizedOverlay that keeps the map's markers in its own list and paints them itself: avatar
 * bitmaps for player and user markers, and a stretched bubble with text for the selected one.
 * UserMap adds markers through addItem, which repopulates so ItemizedOverlay re-reads size and
 * createItem. A tap on a marker replaces the single InfoBubble held in map.selectedBubble. pause
 * and resume bracket bulk additions so draw paints nothing in between.
 */
package com.wiyun.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

final class UserOverlay extends ItemizedOverlay {
    final UserMap map;
    /**
     * Shared paint, with its text size converted from 14sp to pixels for the device.
     */
    private Paint paint;
    /**
     * While true, draw paints nothing; UserMap sets it around batch additions.
     */
    private boolean paused;
    private ArrayList items = new ArrayList();

    public UserOverlay(UserMap ctx, Drawable defaultMarker) {
        // boundCenterBottom anchors the default drawable's bottom center on each point, and
        // populate runs with the list still empty.
        super(boundCenterBottom(defaultMarker));
        this.map = ctx;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                                                    ctx.getResources().getDisplayMetrics()));
        populate();
    }

    /**
     * UserMap iterates this list to attach and recycle bitmaps, so changes made through it are
     * what draw and createItem see.
     */
    final ArrayList getItems() { // pass internal collection
        return items;
    }

    /**
     * Each addition calls populate so the overlay's item count includes the new item.
     */
    final void addItem(OverlayItem m) {
        items.add(m);
        populate();
    }

    final void pause() {
        paused = true;
    }

    final void resume() {
        paused = false;
    }

    protected final OverlayItem createItem(int i) {
        return (OverlayItem) items.get(i);
    }

    /**
     * Replaces the default drawing, as super.draw is never called. Avatars sit with their bottom
     * center on the point: a 48x48 bitmap at pixel (100, 200) covers x 76 to 124 and y 152 to 200.
     */
    public final void draw(Canvas c, MapView m, boolean s) {
        if (!paused) {
            Projection projection = m.getProjection();
            Point p = new Point();
            Paint.FontMetrics fm = paint.getFontMetrics();

            for (Object i : items) {
                OverlayItem e = (OverlayItem) i;
                projection.toPixels(e.getPoint(), p);

                if (e instanceof PlayerMarker) {
                    Bitmap bitmap = ((PlayerMarker) e).getBitmap();
                    if (bitmap != null) {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();

                        c.drawBitmap(bitmap, p.x - w / 2, p.y - h, paint);
                    }
                } else if (e instanceof InfoBubble) {
                    InfoBubble b = (InfoBubble) e;

                    // The bubble extends 15 pixels past the title on each side and is shifted by
                    // the offset, minus the avatar height, so it sits on top of the avatar: at p.y
                    // 200 with offset -48 and a 40-pixel drawable it spans y 112 to 152.
                    paint.setColor(Color.WHITE);
                    Drawable bubble = map.getResources().getDrawable(ResHelper.getDrawableRes("wy_location_marker"));
                    String t = e.getTitle();
                    float tw = paint.measureText(t);
                    bubble.setBounds((int) (p.x - tw / 2 - 15), p.y - bubble.getIntrinsicHeight() + b.getOffset(), (int) (p.x
                            + tw / 2 + 15), p.y + b.getOffset());
                    bubble.draw(c);

                    // fm.ascent is negative, so the baseline lands one ascent plus 10 pixels below
                    // the bubble's top; with ascent -13 that is y 135 in the example above.
                    c.drawText(t, p.x - tw / 2, p.y - bubble.getIntrinsicHeight() - fm.ascent + 10 + b.getOffset(), paint);
                } else if (e instanceof UserMarker) {
                    Bitmap bitmap = ((UserMarker) e).getBitmap();
                    if (bitmap != null) {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();

                        c.drawBitmap(bitmap, p.x - w / 2, p.y - h, paint);
                    }
                }
            }
        }
    }

    @Override
    protected final boolean onTap(int i) {
        OverlayItem e = getItem(i);
        if (e instanceof PlayerMarker) {
            PlayerMarker m = (PlayerMarker) e;
            Bitmap bitmap = m.getBitmap();
            // A marker without a bitmap gets offset 0, so its bubble rests directly on the point.
            int yOffset = bitmap == null ? 0 : -bitmap.getHeight();
            if (map.selectedBubble != null) {
                items.remove(map.selectedBubble);
                map.selectedBubble = null;
            }
            map.selectedBubble = new InfoBubble(map, m.getPoint(),
                                                m.getTitle(), yOffset);
            addItem(map.selectedBubble);
        } else if (e instanceof UserMarker) {
            UserMarker m = (UserMarker) e;
            Bitmap bitmap = m.getBitmap();
            int yOffset = bitmap == null ? 0 : -bitmap.getHeight();
            if (map.selectedBubble != null) {
                items.remove(map.selectedBubble);
                map.selectedBubble = null;
            }
            map.selectedBubble = new InfoBubble(map, m.getPoint(),
                                                String.format(ResHelper.getStringRes("wy_name_x_rank_y"), m.getTitle(), m
                                                        .getUser().getRank()),
                                                yOffset);
            addItem(map.selectedBubble);
        }
        return super.onTap(i);
    }

    /**
     * ItemizedOverlay reads the item count from here when populate runs.
     */
    public final int size() {
        return items.size();
    }
}
