/*
 * Reverse geocoding for UserMap. run queries the map's geocoder off the UI thread, then posts the
 * view changes back through runOnUiThread, because the bubble, overlay and panel belong to the UI.
 */
package com.wiyun.game;

import android.location.Address;
import android.view.View;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.List;

/**
 * Looks up the address of a place with the map's Geocoder, then on the UI thread shows it as the
 * map's bubble (if one was found) and hides the progress panel.
 */
final class GeocodeThread extends Thread {
    private final UserMap map;
    private final double latitude;
    private final double longitude;

    GeocodeThread(UserMap map, double latitude, double longitude) {
        this.map = map;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        final StringBuilder address = new StringBuilder();
        try {
            // Asks for at most one result.
            List<Address> found = map.geocoder.getFromLocation(latitude, longitude, 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                    // Address lines are joined with ", " in index order, with no separator before
                    // the first.
                    address.append(i == 0 ? "" : ", ").append(a.getAddressLine(i));
                }
            }
        } catch (IOException e) {
            // No address: the map still centres on the place.
        }
        map.runOnUiThread(new Runnable() {
            public void run() {
                if (address.length() > 0) {
                    map.selectedBubble = new InfoBubble(map,
                            new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6)), address.toString(), 0);
                    map.overlay.addItem(map.selectedBubble);
                    map.mapView.invalidate();
                }
                // Hidden whether or not an address was found.
                map.progressPanel.setVisibility(View.INVISIBLE);
            }
        });
    }
}
