// Stands in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves:
// an overlay of items. populate() takes the subclass's items; a tap within the default marker's
// bounds around an item's point goes to onTap(index), the last item first.
package com.google.android.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * draw is not overridden here, so no markers appear; the add-on's ItemizedOverlay draws each
 * item's marker.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private volatile List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        marker.setBounds(-w / 2, -marker.getIntrinsicHeight(), w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        List<Item> populated = new ArrayList<Item>();
        for (int i = 0; i < size(); i++) {
            populated.add(createItem(i));
        }
        items = populated;
    }

    public final Item getItem(int i) {
        return items.get(i);
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(point, null);
        Point at = new Point();
        Rect bounds = defaultMarker.getBounds();
        List<Item> current = items;
        for (int i = current.size() - 1; i >= 0; i--) {
            projection.toPixels(current.get(i).getPoint(), at);
            if (bounds.contains(tap.x - at.x, tap.y - at.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
