/*
 * Holds the SDK's process-wide static state: the application context, the service address, the
 * credentials, the session and current user that sign-in writes, and the client list. init must
 * run first, because ResHelper, the location getters and open all read context or server. Sign-in
 * runs on ApiClient's request thread and reports through postToClients, which moves the calls to
 * the main-thread handler. notifyGameSaved, notifyGameSaveFailed and useDlc instead call the
 * clients on the caller's own thread. session and currentUser are volatile and are read once into
 * locals, so a sign-in running at the same time cannot change them partway through a check.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.wiyun.game.model.nearby.StoreItem;
import com.wiyun.game.model.nearby.NearbyPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * The game's entry to the WiYun service: sign-in, the signed-in user, the device's location, score
 * submission, the service's pages, and the registered WiGameClients that hear of all this.
 */
public final class WiGame {
    /**
     * Taken from the Activity passed to init; it stays SCREEN_ORIENTATION_UNSPECIFIED when init
     * got a context that is not an Activity.
     */
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * False unless the window of the Activity passed to init had FLAG_FULLSCREEN set.
     */
    public static boolean fullScreen;

    static Context context;
    static String server;
    /**
     * Written only by init, which clears it, and by signIn. Null means signed out, which is what
     * isLoggedIn tests.
     */
    static volatile Session session;
    private static volatile NearbyPlayer currentUser;
    /**
     * True from init until the finally block of signIn clears it, whether sign-in succeeded or
     * failed.
     */
    private static volatile boolean loggingIn;
    private static String appKey;
    private static String appSecret;
    private static String sdkVersion;
    /**
     * A client may add or remove itself during a callback loop without a
     * ConcurrentModificationException, because each loop walks the list as it was when the loop
     * began.
     */
    private static final CopyOnWriteArrayList<WiGameClient> clients = new CopyOnWriteArrayList<WiGameClient>();

    /**
     * Bound to the main looper, so posted runnables and message 1015 run on the UI thread.
     * Returning false for any other what leaves that message to the Handler's own handling.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1015) {
            // msg.obj must hold a List; the raw cast is not checked here.
            eachClient(c -> c.wyItemAttachmentsGot((List) msg.obj));
            return true;
        }
        return false;
    });

    private WiGame() {
    }

    /**
     * Keeps the application context and the service address (the wiyun_server setting), then
     * signs in on the request thread; event 6 tells how it went. Callable from any thread.
     */
    public static void init(Context ctx, String key, String secret, String version, boolean flag) {
        // The application context outlives any Activity, so keeping it in a static field does not
        // hold the calling Activity.
        context = ctx.getApplicationContext();
        // This line must follow the one above, because ResHelper reads WiGame.context.
        server = ResHelper.getText("wiyun_server");
        appKey = key;
        appSecret = secret;
        sdkVersion = version;
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            screenOrientation = activity.getRequestedOrientation();
            fullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        }
        // Clears any earlier sign-in, so isLoggedIn reads false until the new sign-in stores a
        // session.
        session = null;
        currentUser = null;
        loggingIn = true;
        ApiClient.call(6, e -> signIn());
    }

    /** Runs on the request thread; throws with the service's message when sign-in fails. */
    static NearbyPlayer signIn() throws Exception {
        loggingIn = true;
        try {
            JSONObject reply = ApiClient.fetch("/user/login", "POST", "app_key", appKey, "app_secret", appSecret,
                    "version", sdkVersion);
            // The user is stored before the session. Once isLoggedIn turns true, getCurrentUser
            // therefore already returns the new user, since both fields are volatile.
            final NearbyPlayer user = new NearbyPlayer(reply.getJSONObject("user"));
            currentUser = user;
            session = new Session(reply.getString("session"));
            postToClients(c -> c.wyLoggedIn(user.getName()));
            return user;
        } catch (Exception e) {
            postToClients(c -> c.wyLogInFailed());
            // Rethrown after the clients are told of wyLogInFailed, so the caller still gets the
            // service's error.
            throw e;
        } finally {
            // Runs on both the success and the failure path, so isLoggingIn never stays true once
            // sign-in has ended.
            loggingIn = false;
        }
    }

    /** Takes the coins and honor of a fresh copy of the signed-in user into the current user. */
    static NearbyPlayer updateUser(NearbyPlayer user) {
        // Only coins and honor are copied, and the argument itself is returned. Example: if the
        // current user has id "7" and a fresh copy with id "7" has 120 coins, the current user now
        // has 120 coins; a copy with any other id changes nothing.
        NearbyPlayer me = currentUser;
        if (me != null && me.getId().equals(user.getId())) {
            me.setCoins(user.getCoins());
            me.setHonor(user.getHonor());
        }
        return user;
    }

    public static boolean isLoggedIn() {
        return session != null;
    }

    public static boolean isLoggingIn() {
        return loggingIn;
    }

    public static String getMyId() {
        NearbyPlayer me = currentUser;
        return me == null ? null : me.getId();
    }

    public static NearbyPlayer getCurrentUser() {
        return currentUser;
    }

    public static boolean isUserInfoLoaded() {
        return currentUser != null;
    }

    /**
     * Always false, so recharge is never reported as hidden.
     */
    public static boolean isHideRecharge() {
        return false;
    }

    public static void onActivityDestroyed() {
    }

    /** The newest last known location of the enabled providers, or null. */
    private static Location location() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only the enabled providers. When there is no provider, or no
        // provider has a fix, the result is null.
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            // The newest getTime wins. Example: a GPS fix at time 1000 and a network fix at time
            // 2000 give the network fix.
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    public static boolean isLocationAvailable() {
        return location() != null;
    }

    public static double getLatitude() {
        Location l = location();
        // Falls back to 0 when there is no fix. Callers that must tell a fallback from a real 0
        // check isLocationAvailable first.
        return l == null ? 0 : l.getLatitude();
    }

    public static double getLongitude() {
        Location l = location();
        return l == null ? 0 : l.getLongitude();
    }

    public static void addWiGameClient(WiGameClient client) {
        // addIfAbsent means a client registered twice is still called only once per event.
        clients.addIfAbsent(client);
    }

    public static void removeWiGameClient(WiGameClient client) {
        clients.remove(client);
    }

    /**
     * Runs on the calling thread. An exception thrown by one client stops the calls to the clients
     * after it.
     */
    private static void eachClient(Consumer<WiGameClient> call) {
        for (WiGameClient c : clients) {
            call.accept(c);
        }
    }

    /** Calls every client on the main thread. */
    static void postToClients(final Consumer<WiGameClient> call) {
        // Posting moves callbacks made on the request or worker threads onto the main thread,
        // where clients may touch views.
        handler.post(() -> eachClient(call));
    }

    public static void notifyGameSaved(String saveName) {
        // Calls the clients right away on the caller's thread, not through the handler.
        eachClient(c -> c.wyGameSaved(saveName));
    }

    public static void notifyGameSaveFailed(String saveName) {
        eachClient(c -> c.wyGameSaveFailed(saveName));
    }

    /** Main-thread handler; message 1015 hands its List of ItemAttachment to the clients. */
    public static Handler getHandler() {
        return handler;
    }

    /** Hands a downloaded DLC to the clients: the item, and its file path and alias as parameters. */
    public static void useDlc(String path, String alias, StoreItem dlc) {
        // A raw map with the keys path and alias; the same map instance goes to every client.
        final HashMap params = new HashMap();
        params.put("path", path);
        params.put("alias", alias);
        eachClient(c -> c.wyItemUsed(dlc.getId(), dlc.getName(), params));
    }

    /** Sends the score; the clients then get wyScoreSubmitted with the rank the service gives it. */
    public static void submitScore(final String leaderboardId, final int score, byte[] blob) {
        // The request runs on ApiClient.worker, off the caller's thread. Any failure, including a
        // reply without a rank, lands in the empty catch, so the clients hear nothing when
        // submission fails.
        ApiClient.worker.execute(() -> {
            try {
                final int rank = ApiClient.fetch("/score/submit", "POST", "leaderboard_id", leaderboardId,
                        "score", String.valueOf(score)).getInt("rank");
                postToClients(c -> c.wyScoreSubmitted(leaderboardId, score, rank));
            } catch (Exception ignored) {
            }
        });
    }

    /** Opens a page of the service (ACTION_VIEW at its address) for the signed-in user. */
    private static void open(String path, String... params) {
        // The address is server plus path. For example, path "/leaderboard" with the params "id"
        // and "5" gets the query id=5, then session=token when a user is signed in.
        Uri.Builder uri = Uri.parse(server + path).buildUpon();
        // params come as name and value pairs. The test i + 1 < length drops a trailing name that
        // has no value, so three params give one query pair.
        for (int i = 0; i + 1 < params.length; i += 2) {
            uri.appendQueryParameter(params[i], params[i + 1]);
        }
        Session s = session;
        if (s != null) {
            uri.appendQueryParameter("session", s.token);
        }
        // FLAG_ACTIVITY_NEW_TASK is required because context is the application context, not an
        // Activity.
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity is started on the main thread, so open may be called from any thread.
        handler.post(() -> context.startActivity(intent));
    }

    public static void startUI() {
        open("/");
    }

    public static void openLeaderboard(String leaderboardId) {
        open("/leaderboard", "id", leaderboardId);
    }

    public static void openRecharge() {
        open("/recharge");
    }
}
