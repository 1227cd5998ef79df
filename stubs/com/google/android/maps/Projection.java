// Stands in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves:
// a plain equirectangular projection around the map's centre, 256 pixels per 360 degrees at zoom
// 0, doubling with each zoom level.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private final MapView view;

    Projection(MapView view) {
        this.view = view;
    }

    private double pixelsPerMicrodegree() {
        return 256.0 * (1 << view.getZoomLevel()) / 360e6;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        GeoPoint c = view.getMapCenter();
        double s = pixelsPerMicrodegree();
        out.x = (int) Math.round(view.getWidth() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) * s);
        // Latitude is scaled linearly here; the add-on's map is Mercator, so y differs away from
        // the equator.
        out.y = (int) Math.round(view.getHeight() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) * s);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint c = view.getMapCenter();
        double s = pixelsPerMicrodegree();
        return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - view.getHeight() / 2.0) / s),
                (int) Math.round(c.getLongitudeE6() + (x - view.getWidth() / 2.0) / s));
    }
}
