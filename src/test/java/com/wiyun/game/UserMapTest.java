/*
 * Tests UserMap, whose mode extra decides what the map shows: a place with its address, one user,
 * nearby users or nearby scores; an unknown mode closes it. Each test signs in and may set the
 * device location through locate. It then opens the map and, for modes that ask the service, waits
 * through markers until the progress panel is hidden before reading the overlay. Overlay items are
 * told apart by class, and taps go through the MapView as touch events, so selection and bubbles
 * take the same path as a finger.
 */
package com.wiyun.game;

import static com.wiyun.game.WiGameTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.velbedor.PandaTravel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserMapTest {
    private Application app;

    @Before
    public void setUp() {
        app = WiGameTest.signIn();
    }

    /** Puts the device at this place, as its last known GPS location. */
    static void locate(double latitude, double longitude) {
        // Stamped with the current time and set as the GPS provider's last known fix, with the
        // provider enabled; SendChallengeTest uses this too.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        Context context = RuntimeEnvironment.getApplication();
        ShadowLocationManager manager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private UserMap open(Intent intent) {
        // setClass lets callers pass a bare Intent that carries only extras.
        return Robolectric.buildActivity(UserMap.class, intent.setClass(app, UserMap.class)).setup().get();
    }

    /** Opens the map in a mode that asks the service, and waits for its markers. */
    private UserMap markers(Intent intent) {
        UserMap m = open(intent);
        // Returns the map once its progress panel is no longer visible, by which time the
        // service's reply has become markers.
        return await(() -> m.progressPanel.getVisibility() != View.VISIBLE ? m : null);
    }

    private static List<String> titles(UserMap m, Class<?> kind) {
        List<String> titles = new ArrayList<String>();
        // Keeps only the items of the given class, in overlay order.
        for (Object item : m.overlay.getItems()) {
            if (kind.isInstance(item)) {
                titles.add(((OverlayItem) item).getTitle());
            }
        }
        return titles;
    }

    private static void tap(UserMap m, OverlayItem item) {
        // The item's geo point is projected to screen pixels and touched 5 pixels above it; a down
        // and an up at one instant make a tap.
        Point p = m.mapView.getProjection().toPixels(item.getPoint(), null);
        long now = SystemClock.uptimeMillis();
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        m.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
    }

    @Test
    public void placeIsCentredAndItsAddressShownAsBubble() {
        UserMap m = open(new Intent().putExtra("mode", 1).putExtra("latitude", 31.2304).putExtra("longitude", 121.4737));
        // 31.2304 × 1e6 = 31230400: the map is centred on the given place, in microdegrees.
        assertEquals(31230400, m.mapView.getMapCenter().getLatitudeE6());
        assertEquals(121473700, m.mapView.getMapCenter().getLongitudeE6());
        // Robolectric's Geocoder knows no address at first: the panel hides, no bubble.
        await(() -> m.progressPanel.getVisibility() != View.VISIBLE ? true : null);
        assertNull(m.selectedBubble);

        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 The Bund");
        address.setAddressLine(1, "Shanghai");
        shadowOf(m.geocoder).setFromLocation(Arrays.asList(address));
        // The panel is shown again by hand, so the wait below can detect the thread finishing.
        m.progressPanel.setVisibility(View.VISIBLE);
        // Runs the lookup again now that an address is set; the bubble title joins the address's
        // two lines with a comma.
        new GeocodeThread(m, 31.2304, 121.4737).start();
        await(() -> m.progressPanel.getVisibility() != View.VISIBLE ? true : null);
        assertEquals("1 The Bund, Shanghai", m.selectedBubble.getTitle());
        assertEquals(31230400, m.selectedBubble.getPoint().getLatitudeE6());
    }

    @Test
    public void userMarkerIsPlacedZoomedInAndCentred() {
        UserMap m = markers(new Intent().putExtra("mode", 2).putExtra("user_id", "u2"));
        // The single user's marker sits at the user's position, and the map centres on it at
        // maximum zoom.
        PlayerMarker marker = (PlayerMarker) m.overlay.getItems().get(0);
        assertEquals("Bamboo Bao", marker.getTitle());
        assertEquals(39950000, marker.getPoint().getLatitudeE6());
        GeoPoint centre = m.mapView.getMapCenter();
        assertEquals(39950000, centre.getLatitudeE6());
        assertEquals(116450000, centre.getLongitudeE6());
        assertEquals(m.mapView.getMaxZoomLevel(), m.mapView.getZoomLevel());
    }

    @Test
    public void nearbyUsersAndScoresGetOneMarkerEach() {
        locate(39.9042, 116.4074);
        UserMap users = markers(new Intent().putExtra("mode", 3));
        // Each nearby user gives one UserMarker in listing order, and the map centres on the
        // device's location.
        assertEquals(Arrays.asList("Bamboo Bao", "Cart Racer"), titles(users, UserMarker.class));
        assertEquals(39904200, users.mapView.getMapCenter().getLatitudeE6());

        UserMap scores = markers(new Intent().putExtra("mode", 4).putExtra("leaderboard_id", "YOUR_LEADERBOARD_ID")
                .putExtra("timespan", "all").putExtra("app_id", "app"));
        // The score mode asks by leaderboard, timespan and app id, and draws PlayerMarkers.
        assertEquals(Arrays.asList("Bamboo Bao", "Cart Racer"), titles(scores, PlayerMarker.class));

        locate(30.66, 104.06); // the first 25 listed hold N1 twice (two recorded positions)
        List<String> crowd = titles(markers(new Intent().putExtra("mode", 3)), UserMarker.class);
        // Twenty-five entries with N1 twice give 24 markers, all distinct: one marker per user.
        assertEquals(24, crowd.size());
        assertEquals(24, new HashSet<String>(crowd).size());
    }

    @Test
    public void tapShowsOneBubbleAndLateAvatarsReachTheirMarkers() {
        locate(39.9042, 116.4074);
        UserMap m = markers(new Intent().putExtra("mode", 3));
        final UserMarker first = (UserMarker) m.overlay.getItems().get(0);
        final UserMarker second = (UserMarker) m.overlay.getItems().get(1);
        // Avatars load after the markers; the test waits for both so the bubble offset can use the
        // image height.
        await(() -> first.getBitmap() != null && second.getBitmap() != null ? true : null);
        tap(m, first);
        assertEquals(Arrays.asList("Bamboo Bao, rank 1"), titles(m, InfoBubble.class));
        // The bubble is lifted by the avatar's height, so it sits above the marker image.
        assertEquals(-first.getBitmap().getHeight(), m.selectedBubble.getOffset());
        tap(m, second);
        // Tapping the second marker replaces the bubble, so one bubble remains.
        assertEquals(Arrays.asList("Cart Racer, rank 2"), titles(m, InfoBubble.class));
    }

    @Test
    public void failedRequestShowsItsMessageAndUnknownModeCloses() {
        UserMap m = open(new Intent().putExtra("mode", 2).putExtra("user_id", "nobody"));
        // The failure arrives as a toast with the service's message, and no markers are drawn.
        await(() -> ShadowToast.getTextOfLatestToast() != null ? true : null);
        assertEquals("No such user: nobody", ShadowToast.getTextOfLatestToast().toString());
        assertTrue(m.overlay.getItems().isEmpty());

        // An unknown mode closes the map during setup.
        assertTrue(open(new Intent().putExtra("mode", 5)).isFinishing());
    }
}
