/*
 * Every public method wraps one request in a Task and hands it to call, which gives it an id,
 * queues it on the worker and posts a GameEvent holding the result or the failure. Tasks build
 * their request with build, which adds the session token, send it through fetch on a fresh client,
 * and often turn the reply's list into model objects through list. Results reach listeners only
 * through the EventDispatcher, never as return values, so callers match events to their call by
 * the id. uploadSave also reports progress to WiGame's clients while the form is written.
 */
package com.wiyun.game;

import android.os.Looper;
import android.util.Base64;

import com.wiyun.game.events.EventDispatcher;
import com.wiyun.game.events.GameEvent;
import com.wiyun.game.model.nearby.ChallengeInfo;
import com.wiyun.game.model.nearby.StoreItem;
import com.wiyun.game.model.nearby.NearbyPlayer;
import com.wiyun.game.model.nearby.NearbyUser;
import com.wiyun.game.net.ProxySettings;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests to the WiYun service. Each call sends one HTTP request on the request thread, in the
 * order of the calls, and answers with a GameEvent through the EventDispatcher (type: 6 signed in
 * / save list, 10 nearby users, 19 user info, 26 neighbours or nearby scores, 27 competitors, 28
 * friends, 55 challenge definition, 56 challenge sent, 81 save uploaded, 89 store item, 90 store
 * items, 92 purchase). The request id the call returns is the event's requestId.
 */
public class ApiClient {
    /**
     * A request's body: it returns the event's data and may also set other fields of the event, as
     * list does with total.
     */
    interface Task {
        Object run(GameEvent e) throws Exception;
    }

    /**
     * Ids start at 1 and are unique across threads, since incrementAndGet is atomic.
     */
    private static final AtomicLong lastId = new AtomicLong();
    /**
     * With one thread, a slow request holds up every request queued after it; the thread is a
     * daemon, so it does not keep the process alive.
     */
    static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "WiGame Request");
        t.setDaemon(true);
        return t;
    });

    static long call(final int type, final Task task) {
        final long id = lastId.incrementAndGet();
        final Runnable request = () -> {
            GameEvent e = new GameEvent(type, id);
            try {
                e.data = task.run(e);
            } catch (Exception x) {
                // The event is posted whether the task returns or throws; on failure data holds
                // the exception's message, or its toString when the message is null.
                e.failed = true;
                e.data = x.getMessage() != null ? x.getMessage() : x.toString();
                e.exception = x;
            }
            EventDispatcher.getInstance().post(e);
        };
        // A caller on the main thread stores the returned id after this returns, so its request
        // starts only once the caller's step is over.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            WiGame.getHandler().post(() -> worker.execute(request));
        } else {
            worker.execute(request);
        }
        return id;
    }

    public static DefaultHttpClient createClient() {
        BasicHttpParams params = new BasicHttpParams();
        // Each client uses HTTP/1.0 with UTF-8 bodies, no Expect: 100-continue, and 10-second
        // connect and read timeouts.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        DefaultHttpClient client = new DefaultHttpClient(params);
        // A proxy is set only when ProxySettings reports one and the connection is not direct; a
        // null proxy leaves the default route.
        if (!ProxySettings.isDirect() && ProxySettings.hasProxy()) {
            HttpHost proxy = ProxySettings.getProxy();
            if (proxy != null) {
                client.getParams().setParameter("http.route.default-proxy", proxy);
            }
        }
        return client;
    }

    /**
     * A request to the service at path, with the key/value pairs of params (a null value leaves
     * its pair out) and the session of the signed-in user: in the query for GET, as a form for POST.
     */
    static HttpUriRequest build(String path, String method, String... params) throws IOException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Stepping by two pairs params[i] with params[i+1], and an odd trailing key is dropped.
        // Example: (user_id, null, start, 0) sends only start=0.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
            }
        }
        Session session = WiGame.session;
        // The session token is added last, and only while someone is signed in.
        if (session != null) {
            pairs.add(new BasicNameValuePair("session", session.token));
        }
        if ("POST".equals(method)) {
            HttpPost post = new HttpPost(WiGame.server + path);
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            return post;
        }
        // With no pairs, the GET URL ends in a bare question mark.
        return new HttpGet(WiGame.server + path + "?" + URLEncodedUtils.format(pairs, "UTF-8"));
    }

    /**
     * Unlike fetch, this uses the caller's client and leaves the response and the connection to
     * the caller.
     */
    public static HttpResponse request(HttpClient client, String path, String method, String[] params) throws IOException {
        return client.execute(build(path, method, params));
    }

    /** Sends the request and reads the JSON reply; an error reply throws with the service's message. */
    static JSONObject fetch(HttpUriRequest request) throws Exception {
        DefaultHttpClient client = createClient();
        try {
            HttpResponse response = client.execute(request);
            // The body is parsed before the status check, so an error reply that is not JSON fails
            // with a JSON exception instead of the service's message.
            JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            if (response.getStatusLine().getStatusCode() >= 300) {
                throw new IOException(json.optString("error", response.getStatusLine().toString()));
            }
            return json;
        } finally {
            // Shutting the connection manager down in finally frees each fresh client's
            // connections even when parsing or the status check throws.
            client.getConnectionManager().shutdown();
        }
    }

    static JSONObject fetch(String path, String method, String... params) throws Exception {
        return fetch(build(path, method, params));
    }

    /** The reply's "list", each element made by make; the event gets the reply's "total". */
    private static List list(JSONObject reply, GameEvent e, Function<JSONObject, Object> make) throws Exception {
        JSONArray array = reply.getJSONArray("list");
        List result = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            result.add(make.apply(array.getJSONObject(i)));
        }
        // Example: a list of 3 with no total gives e.total 3.
        e.total = reply.optInt("total", array.length());
        return result;
    }

    private static String base64(byte[] data) {
        // Returns null for null input, so build leaves the pair out instead of sending an empty
        // value.
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static void purchase(final String spec) {
        // The event's data is the purchase reply's JSON object.
        call(92, e -> fetch("/shop/purchase", "POST", "spec", spec));
    }

    public static void refreshAccount(String userId) {
        // Same request and event type as getUserInfo; the returned id is dropped.
        getUserInfo(userId);
    }

    /** The user's info; for the signed-in user (id null or its own) it also updates the current user's account. */
    public static long getUserInfo(final String userId) {
        return call(19, e -> WiGame.updateUser(new NearbyPlayer(fetch("/user/info", "GET", "user_id", userId))));
    }

    public static long requestUserLocation(String userId) {
        return getUserInfo(userId);
    }

    public static void listItems(String appId, final int start, final int count) {
        call(90, e -> list(fetch("/shop/items", "GET", "start", String.valueOf(start), "count", String.valueOf(count)),
                e, StoreItem::new));
    }

    public static void getItem(String appId, final String alias) {
        call(89, e -> new StoreItem(fetch("/shop/item", "GET", "alias", alias)));
    }

    /** Uploads a save game; the clients hear of its size and of the bytes sent on the way. */
    public static void uploadSave(String appId, final String name, final String description, final byte[] blob,
            final byte[] image) {
        call(81, e -> {
            HttpPost post = (HttpPost) build("/save/upload", "POST", "name", name, "description", description,
                    "blob", base64(blob), "image", base64(image));
            // The form is built first, so wyGameSaveStart gets the full form's length, base64 text
            // included, before any byte is sent.
            final HttpEntity form = post.getEntity();
            WiGame.postToClients(c -> c.wyGameSaveStart(name, (int) form.getContentLength()));
            // Wrapping keeps the form's content and headers but routes its bytes through a
            // counting stream when the client sends it.
            post.setEntity(new HttpEntityWrapper(form) {
                @Override
                public void writeTo(OutputStream out) throws IOException {
                    super.writeTo(new FilterOutputStream(out) {
                        int sent;

                        @Override
                        public void write(byte[] b, int off, int len) throws IOException {
                            // Each write is cut into 4096-byte chunks, each followed by a progress
                            // report. A 10000-byte first write sends 4096, 4096 and 1808 bytes,
                            // reporting 4096, 8192 and 10000.
                            for (int done = 0; done < len; done += 4096) {
                                int n = Math.min(4096, len - done);
                                // out here is the wrapped stream, so chunks bypass this write
                                // method and are not counted twice.
                                out.write(b, off + done, n);
                                sent += n;
                                // bytes copies the running total because the lambda needs an
                                // effectively final value.
                                final int bytes = sent;
                                WiGame.postToClients(c -> c.wyGameSaveProgress(name, bytes));
                            }
                        }
                    });
                }
            });
            // fetch executes the wrapped post, so the progress reports happen while this thread
            // sends the body.
            return fetch(post);
        });
    }

    /** Signs in first when no one is signed in, then answers 6 with the user's saves. */
    public static void requestSaveList(final String userId) {
        call(6, e -> {
            // The sign-in runs on the worker thread before the request is built, so build uses
            // whatever session is in place afterwards.
            if (!WiGame.isLoggedIn()) {
                WiGame.signIn();
            }
            // json -> json keeps each save as its raw JSONObject.
            return list(fetch("/save/list", "GET", "user_id", userId), e, json -> json);
        });
    }

    public static long getNeighbors(final double lat, final double lon, final int start, final int count) {
        // Same path as requestNearbyUsers but with type 26 and NearbyPlayer elements;
        // requestNearbyScores also uses type 26, so only the id tells them apart.
        return call(26, e -> list(fetch("/user/nearby", "GET", "lat", String.valueOf(lat), "lon", String.valueOf(lon),
                "start", String.valueOf(start), "count", String.valueOf(count)), e, NearbyPlayer::new));
    }

    public static long requestNearbyUsers(final double lat, final double lon, final int start, final int count) {
        return call(10, e -> list(fetch("/user/nearby", "GET", "lat", String.valueOf(lat), "lon", String.valueOf(lon),
                "start", String.valueOf(start), "count", String.valueOf(count)), e, NearbyUser::new));
    }

    public static long getFriends(final String userId, final int start, final int count) {
        return call(28, e -> list(fetch("/user/friends", "GET", "user_id", userId, "start", String.valueOf(start),
                "count", String.valueOf(count)), e, NearbyPlayer::new));
    }

    public static void sendChallenge(final String challengeId, final String message, final String userIds,
            final int score, final int bet, final byte[] blob) {
        // userIds travels as one "to" value, not split, and a null blob drops its pair.
        call(56, e -> fetch("/challenge/send", "POST", "challenge_id", challengeId, "message", message, "to", userIds,
                "score", String.valueOf(score), "bet", String.valueOf(bet), "blob", base64(blob)));
    }

    public static long getCompetitors(final String leaderboardId, final int score) {
        return call(27, e -> list(fetch("/score/competitors", "GET", "leaderboard_id", leaderboardId,
                "score", String.valueOf(score)), e, NearbyPlayer::new));
    }

    public static void getChallengeDefinition(final String definitionId) {
        call(55, e -> new ChallengeInfo(fetch("/challenge/definition", "GET", "id", definitionId)));
    }

    public static long requestNearbyScores(String appId, final String leaderboardId, String timespan,
            final double lat, final double lon, final int start, final int count) {
        return call(26, e -> list(fetch("/score/nearby", "GET", "leaderboard_id", leaderboardId, "lat",
                String.valueOf(lat), "lon", String.valueOf(lon), "start", String.valueOf(start),
                "count", String.valueOf(count)), e, NearbyPlayer::new));
    }
}
