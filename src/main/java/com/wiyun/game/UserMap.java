/*
 * Activity that shows people on a map in one of four modes, chosen by the launching intent's
 * "mode" extra: a fixed coordinate, one user's location, nearby users or nearby scores. onCreate
 * reads the intent, registers for image-download broadcasts and game events, and builds the map
 * with a single UserOverlay. onPostCreate then centers the map and starts the mode's lookup.
 * Results come back through onEvent, which keeps only events whose requestId matches the pending
 * request and posts marker creation to the UI thread. Avatars reach markers at creation or later
 * through setMarkerAvatar, and onDestroy unregisters everything and recycles them.
 */
package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.wiyun.game.events.EventDispatcher;
import com.wiyun.game.events.GameEvent;
import com.wiyun.game.events.GameEventListener;
import com.wiyun.game.model.nearby.NearbyPlayer;
import com.wiyun.game.model.nearby.NearbyUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserMap extends MapActivity implements GameEventListener {
    /**
     * Values of the intent's "mode" extra; any other value, including the default 0 when the extra
     * is absent, makes readIntent finish the activity.
     */
    static final int MODE_LOCATION = 1;
    static final int MODE_USER = 2;
    static final int MODE_NEARBY_USERS = 3;
    static final int MODE_NEARBY_SCORES = 4;

    private int mode;
    /**
     * Target coordinate in degrees, read only in MODE_LOCATION; it is 0 when the extras are
     * missing.
     */
    private double latitude;
    private double longitude;

    /**
     * Request parameters from the intent: userId for MODE_USER, the other three for
     * MODE_NEARBY_SCORES; they stay null in the other modes.
     */
    private String userId;
    private String leaderboardId;
    private String timespan;
    private String appId;

    /**
     * Id returned by the ApiClient call made in onPostCreate; onEvent ignores every event whose
     * requestId differs. MODE_LOCATION makes no ApiClient call, so there it stays 0.
     */
    private long requestId;

    MapView mapView;
    View progressPanel;

    Geocoder geocoder;

    /**
     * Starting zoom, set in initMap to two thirds of the map's maximum.
     */
    private int zoomLevel;

    /**
     * The one overlay holding every marker and the info bubble; overlays is the map view's own
     * overlay list, kept so onDestroy can take the overlay off it.
     */
    UserOverlay overlay;
    private List overlays;

    /**
     * Bubble for the last tapped marker; UserOverlay.onTap removes the old one before adding a new
     * one, so at most one is in the overlay.
     */
    InfoBubble selectedBubble;

    /**
     * Reads the mode and its extras, then registers the image receiver and this listener.
     * Registration happens even when an unknown mode calls finish(), which keeps it paired with
     * the unconditional unregister calls in onDestroy.
     */
    private void readIntent() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        switch (mode) {
        case MODE_LOCATION:
            latitude = intent.getDoubleExtra("latitude", 0);
            longitude = intent.getDoubleExtra("longitude", 0);
            break;
        case MODE_USER:
            userId = intent.getStringExtra("user_id");
            break;
        case MODE_NEARBY_USERS:
            break;
        case MODE_NEARBY_SCORES:
            leaderboardId = intent.getStringExtra("leaderboard_id");
            timespan = intent.getStringExtra("timespan");
            appId = intent.getStringExtra("app_id");
            break;
        default:
            finish();
            break;
        }

        IntentFilter intentFilter = new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED");
        registerReceiver(receiver, intentFilter);

        EventDispatcher.getInstance().register(this);
    }

    private BroadcastReceiver receiver = new ImageReceiver(this);

    /**
     * Hands an avatar bitmap to the first marker whose key equals key, the keys being those set
     * with AvatarLoader.buildKey("p_", id) in the add methods. A null bitmap changes nothing, and
     * items that are not BaseMarker instances are skipped by the instanceof test.
     */
    final void setMarkerAvatar(Bitmap b, String key) {
        if (b != null) {
            ArrayList items = overlay.getItems();
            for (Object i : items) {
                if (i instanceof BaseMarker) {
                    BaseMarker m = (BaseMarker) i;
                    if (key.equals(m.getKey())) {
                        m.setBitmap(b);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Places a marker at the user's position in the integer microdegrees GeoPoint takes: latitude
     * 39.9 becomes 39900000 after the cast truncates. If AvatarLoader.load returns a bitmap it is
     * shown at once; if it returns null the marker has none, which UserOverlay.draw skips, until
     * setMarkerAvatar finds it by the key set below.
     */
    private void addUserMarker(NearbyUser u) {
        UserMarker m = new UserMarker(this,
                                      new GeoPoint((int) (u.getLatitude() * 1e6), (int) (u.getLongitude() * 1e6)),
                                      u.getUsername(),
                                      u);
        Bitmap bm = AvatarLoader.load(null,
                                      false,
                                      AvatarLoader.buildKey("p_", u.getUserId()),
                                      u.getAvatarUrl(),
                                      u.isFemale());
        if (bm != null) {
            m.setBitmap(bm);
        }
        m.setKey(AvatarLoader.buildKey("p_", u.getUserId()));
        overlay.addItem(m);
    }

    /**
     * Same steps as addUserMarker for a NearbyPlayer, using its id and name; since both methods
     * use the "p_" prefix, a player and a user with the same id get the same key.
     */
    private void addPlayerMarker(NearbyPlayer p) {
        PlayerMarker m = new PlayerMarker(this,
                                          new GeoPoint((int) (p.getLatitude() * 1e6), (int) (p.getLongitude() * 1e6)),
                                          p.getName(),
                                          p);
        Bitmap bm = AvatarLoader.load(null,
                                      false,
                                      AvatarLoader.buildKey("p_", p.getId()),
                                      p.getAvatarUrl(),
                                      p.isFemale());
        if (bm != null) {
            m.setBitmap(bm);
        }
        m.setKey(AvatarLoader.buildKey("p_", p.getId()));
        overlay.addItem(m);
    }

    /**
     * Must run after setContentView, since both views are looked up in the inflated layout by
     * resource name. With a maximum zoom of 21 the starting zoom is 2 * 21 / 3 = 14 in integer
     * arithmetic.
     */
    private void initMap() {
        mapView = (MapView) findViewById(ResHelper.getIdRes("wy_mapview"));
        progressPanel = findViewById(ResHelper.getIdRes("wy_ll_progress_panel"));
        mapView.setBuiltInZoomControls(true);
        MapController controller = mapView.getController();
        zoomLevel = 2 * mapView.getMaxZoomLevel() / 3;
        controller.setZoom(zoomLevel);

        overlays = mapView.getOverlays();

        Drawable icon = getResources().getDrawable(ResHelper.getDrawableRes("wy_screen_indicator_on"));
        overlay = new UserOverlay(this, icon);
        overlays.add(overlay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView installs the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (WiGame.fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(ResHelper.getLayoutRes("wy_activity_usermap"));

        // mode and its extras are set here, before onPostCreate acts on them.
        readIntent();

        initMap();
    }

    /**
     * Frees each marker's bitmap and clears the reference, so a later draw finds null and skips
     * the marker rather than painting a recycled bitmap; bitmaps already recycled are only
     * cleared.
     */
    private void recycleMarkerBitmaps() {
        ArrayList items = overlay.getItems();
        for (Object i : items) {
            if (i instanceof BaseMarker) {
                BaseMarker m = (BaseMarker) i;
                Bitmap bitmap = m.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                m.setBitmap(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        // The overlay leaves the map view before its bitmaps are recycled, so the map no longer
        // paints it.
        overlays.remove(overlay);

        recycleMarkerBitmaps();

        EventDispatcher.getInstance().unregister(this);

        super.onDestroy();
    }

    /**
     * Runs after onCreate, when mapView and progressPanel exist, and shows the progress panel
     * while the mode's work starts. MODE_LOCATION centers on the intent's coordinate and starts a
     * GeocodeThread with it, assigning geocoder first. The three ApiClient modes keep the returned
     * id in requestId; the two nearby modes center on WiGame's current position, while MODE_USER
     * waits for the result to center. Unknown modes do nothing, as the activity is already
     * finishing.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        MapController controller = mapView.getController();
        switch (mode) {
        case MODE_LOCATION: {
            progressPanel.setVisibility(View.VISIBLE);
            geocoder = new Geocoder(this);
            new GeocodeThread(this, latitude, longitude).start();

            controller.animateTo(new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6)));
            break;
        }
        case MODE_USER: {
            progressPanel.setVisibility(View.VISIBLE);
            requestId = ApiClient.requestUserLocation(userId);
            break;
        }
        case MODE_NEARBY_USERS: {
            progressPanel.setVisibility(View.VISIBLE);
            requestId = ApiClient.requestNearbyUsers(WiGame.getLatitude(), WiGame.getLongitude(), 0, 25);
            controller.animateTo(new GeoPoint((int) (WiGame.getLatitude() * 1e6), (int) (WiGame.getLongitude() * 1e6)));
            break;
        }
        case MODE_NEARBY_SCORES: {
            progressPanel.setVisibility(View.VISIBLE);
            requestId = ApiClient.requestNearbyScores(appId, leaderboardId, timespan, WiGame.getLatitude(), WiGame
                    .getLongitude(), 0, 25);
            controller.animateTo(new GeoPoint((int) (WiGame.getLatitude() * 1e6), (int) (WiGame.getLongitude() * 1e6)));
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Handles three event types, each acting only when the event's requestId equals the pending
     * one. On failure the exception message is shown as a toast; on success event.data is cast to
     * a NearbyPlayer or a List and the markers are added on the UI thread.
     */
    @Override
    public void onEvent(GameEvent event) {
        // Ids added so far; a new map is made for each event, so duplicates are skipped within one
        // result list only.
        Map<String, String> hsUserIds = new HashMap<String, String>();
        switch (event.type) {
        case 19:
            if (requestId == event.requestId) {
                if (event.failed) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ResHelper.showToast(UserMap.this, event.exception.getMessage());
                        }
                    });
                } else {
                    // A single NearbyPlayer: its marker is added, then the map zooms to its
                    // maximum and centers on that player.
                    NearbyPlayer player = (NearbyPlayer) event.data;

                    // Views may only be touched on the UI thread, so the marker, the zoom, the
                    // centering and hiding the panel are posted there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            addPlayerMarker(player);
                            MapController controller = mapView.getController();
                            controller.setZoom(mapView.getMaxZoomLevel());
                            controller.animateTo(new GeoPoint((int) (player.getLatitude() * 1e6), (int) (player.getLongitude() * 1e6)));
                            progressPanel.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
            break;
        case 10:
            if (requestId == event.requestId) {
                if (event.failed) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ResHelper.showToast(UserMap.this, event.exception.getMessage());
                        }
                    });
                } else {
                    // A list of NearbyUser results, each added once per id.
                    List nearbyUsers = (List) event.data;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Pausing keeps UserOverlay.draw from painting while the batch is
                            // added, since each addItem repopulates the overlay.
                            overlay.pause();
                            // skip users already added
                            for (Object n : nearbyUsers) {
                                if (!hsUserIds.containsKey(((NearbyUser) n).getUserId())) {
                                    addUserMarker((NearbyUser) n);
                                    hsUserIds.put(((NearbyUser) n).getUserId(), ((NearbyUser) n).getUserId());
                                }
                            }
                            overlay.resume();
                            progressPanel.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
            break;
        case 26:
            if (requestId == event.requestId) {
                if (event.failed) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ResHelper.showToast(UserMap.this, event.exception.getMessage());
                        }
                    });
                } else {
                    // A list of NearbyPlayer results, added without the duplicate check used for
                    // users.
                    List nearbyScores = (List) event.data;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            overlay.pause();
                            for (Object n : nearbyScores) {
                                addPlayerMarker((NearbyPlayer) n);
                            }
                            overlay.resume();
                            progressPanel.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
            break;
        }
    }
}
