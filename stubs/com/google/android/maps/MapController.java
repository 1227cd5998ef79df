// Stands in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves:
// moves a MapView's centre and zoom at once (no animation). Safe to call from any thread.
package com.google.android.maps;

public class MapController {
    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    public void animateTo(GeoPoint point) {
        view.center = point;
        view.postInvalidate();
    }

    public int setZoom(int zoomLevel) {
        view.zoom = Math.max(1, Math.min(zoomLevel, view.getMaxZoomLevel()));
        view.postInvalidate();
        return view.zoom;
    }
}
