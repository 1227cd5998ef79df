/*
 * Stand-in for the WiYun game service (sign-in, accounts, friends and neighbours, leaderboards,
 * challenges, cloud saves, the store with its billing, DLC files, blobs and the service's own web
 * pages). A plain HTTP server on loopback with JSON replies and in-memory state seeded from
 * stubs/standin/wigame.json. Billing answers unpaid unless a test's own call sets it paid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WiGameService {
    private static HttpServer server;
    private static JSONObject state;
    private static Map<String, String> sessions;
    private static Map<String, byte[]> uploads;
    private static boolean paid;

    /** An error answer: its status and message. */
    static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** An answer: status, content type, body and, for a redirect, where to. */
    record Reply(int status, String type, byte[] body, String location) {
        static Reply json(Object json) {
            return new Reply(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8), null);
        }

        static Reply html(String title, String body) {
            String page = "<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body
                    + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
        }
    }

    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", WiGameService::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "WiGameService");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static synchronized void reset() {
        try {
            state = new JSONObject(new String(Files.readAllBytes(new File("stubs/standin/wigame.json").toPath()),
                    StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        sessions = new HashMap<>();
        uploads = new HashMap<>();
        paid = false;
    }

    public static synchronized void setPaid(boolean paid) {
        WiGameService.paid = paid;
    }

    private static void handle(HttpExchange x) throws IOException {
        Reply reply;
        try {
            Map<String, String> p = params(x);
            synchronized (WiGameService.class) {
                reply = route(x.getRequestURI().getPath(), p, x.getRequestHeaders().getFirst("Host"));
            }
        } catch (Failure f) {
            reply = new Reply(f.status, "application/json",
                    new JSONObject(Map.of("error", f.getMessage())).toString().getBytes(StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            reply = new Reply(500, "application/json",
                    new JSONObject(Map.of("error", String.valueOf(e))).toString().getBytes(StandardCharsets.UTF_8), null);
        }
        x.getResponseHeaders().set("Content-Type", reply.type());
        if (reply.location() != null) {
            x.getResponseHeaders().set("Location", reply.location());
        }
        x.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static Map<String, String> params(HttpExchange x) throws IOException {
        String query = x.getRequestURI().getRawQuery();
        String form = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static Reply route(String path, Map<String, String> p, String host) throws Exception {
        switch (path) {
            case "/user/login": {
                if (p.getOrDefault("app_key", "").isEmpty()) {
                    throw new Failure(400, "Missing app key");
                }
                String session = UUID.randomUUID().toString();
                sessions.put(session, state.getString("me"));
                return Reply.json(new JSONObject().put("session", session).put("user", player(state.getString("me"))));
            }
            case "/user/info":
                return Reply.json(player(p.containsKey("user_id") ? p.get("user_id") : me(p)));
            case "/user/friends": {
                JSONArray ids = state.getJSONObject("friends").optJSONArray(p.containsKey("user_id") ? p.get("user_id") : me(p));
                List<JSONObject> friends = new ArrayList<>();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    friends.add(player(ids.getString(i)));
                }
                return page(friends, p);
            }
            case "/user/nearby": {
                String me = me(p);
                List<JSONObject> near = new ArrayList<>();
                // A user is listed once per recorded position: the latest (lat, lon), then any earlier ones.
                for (String id : keys(state.getJSONObject("users"))) {
                    JSONArray earlier = state.getJSONObject("users").getJSONObject(id).optJSONArray("earlier");
                    for (int i = -1; i < (earlier == null ? 0 : earlier.length()); i++) {
                        JSONObject at = i < 0 ? player(id) : player(id).put("lat", earlier.getJSONArray(i).getDouble(0))
                                .put("lon", earlier.getJSONArray(i).getDouble(1));
                        if (!id.equals(me) && near(at, p)) {
                            near.add(at);
                        }
                    }
                }
                near.sort((a, b) -> Double.compare(distance(a, p), distance(b, p)));
                return page(near, p);
            }
            case "/score/submit": {
                JSONObject scores = board(p.get("leaderboard_id")).getJSONObject("scores");
                int score = Integer.parseInt(p.get("score"));
                String me = me(p);
                scores.put(me, Math.max(score, scores.optInt(me, Integer.MIN_VALUE)));
                return Reply.json(new JSONObject().put("rank", rank(scores, score)));
            }
            case "/score/nearby":
            case "/score/competitors": {
                String me = me(p);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject entry : ranked(p.get("leaderboard_id"))) {
                    if (path.equals("/score/nearby") ? near(entry, p) : !entry.getString("id").equals(me)) {
                        list.add(entry);
                    }
                }
                return page(list, p);
            }
            case "/challenge/definition":
                return Reply.json(challenge(p.get("id")));
            case "/challenge/send": {
                JSONObject challenge = challenge(p.get("challenge_id"));
                JSONObject sender = state.getJSONObject("users").getJSONObject(me(p));
                String[] to = p.getOrDefault("to", "").split(",");
                int bet = Integer.parseInt(p.getOrDefault("bet", "0"));
                for (String id : to) {
                    if (!state.getJSONObject("users").has(id)) {
                        throw new Failure(400, "No such user: " + id);
                    }
                }
                if (bet < challenge.optInt("min_bid") || bet > challenge.optInt("max_bid")) {
                    throw new Failure(400, "The bet must be between " + challenge.optInt("min_bid") + " and "
                            + challenge.optInt("max_bid"));
                }
                if (bet * to.length > sender.getInt("honor")) {
                    throw new Failure(400, "Not enough honor for the bet");
                }
                sender.put("honor", sender.getInt("honor") - bet * to.length);
                return Reply.json(new JSONObject().put("challenge_id", challenge.getString("id"))
                        .put("from", me(p)).put("to", new JSONArray(to)).put("message", p.getOrDefault("message", ""))
                        .put("score", Integer.parseInt(p.getOrDefault("score", "0"))).put("bet", bet));
            }
            case "/save/upload": {
                String me = me(p);
                String key = "save_" + me + "_" + uploads.size();
                uploads.put(key, Base64.getDecoder().decode(p.getOrDefault("blob", "")));
                JSONObject save = new JSONObject().put("name", p.get("name")).put("description", p.get("description"))
                        .put("size", uploads.get(key).length).put("blob_url", "/blob/" + key);
                saves().append(me, save);
                return Reply.json(save);
            }
            case "/save/list": {
                JSONArray list = saves().optJSONArray(p.containsKey("user_id") ? p.get("user_id") : me(p));
                List<JSONObject> all = new ArrayList<>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    all.add(list.getJSONObject(i));
                }
                return page(all, p);
            }
            case "/shop/items": {
                List<JSONObject> items = new ArrayList<>();
                for (int i = 0; i < state.getJSONArray("items").length(); i++) {
                    items.add(state.getJSONArray("items").getJSONObject(i));
                }
                return page(items, p);
            }
            case "/shop/item":
                return Reply.json(item(p.get("alias")));
            case "/shop/purchase": {
                String[] spec = p.getOrDefault("spec", "").split(":");
                if (spec.length != 3) {
                    throw new Failure(400, "Bad purchase: " + p.get("spec"));
                }
                JSONObject item = item(spec[0]);
                JSONObject user = state.getJSONObject("users").getJSONObject(me(p));
                if (!paid) {
                    throw new Failure(402, "Payment required: the purchase was not paid");
                }
                String currency = spec[2].equals("h") ? "honor" : "coins";
                int cost = Integer.parseInt(spec[1]) * item.optInt(currency);
                if (cost > user.getInt(currency)) {
                    throw new Failure(400, "Not enough " + currency);
                }
                user.put(currency, user.getInt(currency) - cost);
                return Reply.json(player(me(p)));
            }
            case "/shop/dlc": {
                JSONObject dlc = state.getJSONObject("dlc").optJSONObject(p.getOrDefault("dlc_id", ""));
                if (dlc == null) {
                    throw new Failure(404, "No such DLC: " + p.get("dlc_id"));
                }
                if (dlc.has("redirect")) {
                    return new Reply(302, "text/plain", new byte[0], "http://" + host + dlc.getString("redirect"));
                }
                return Reply.json(item(dlc.getString("item")));
            }
            case "/":
                return home(p);
            case "/leaderboard": {
                StringBuilder rows = new StringBuilder("<table><tr><th>Rank</th><th>Player</th><th>Score</th></tr>");
                for (JSONObject entry : ranked(p.get("id"))) {
                    rows.append("<tr><td>").append(entry.getInt("rank")).append("</td><td>").append(esc(entry.getString("name")))
                            .append("</td><td>").append(entry.getInt("best_score")).append("</td></tr>");
                }
                return Reply.html("Leaderboard: " + board(p.get("id")).optString("name", p.get("id")), rows + "</table>");
            }
            case "/recharge": {
                JSONObject user = player(me(p));
                return Reply.html("Recharge", "<p>" + esc(user.getString("name")) + " has " + user.getInt("coins")
                        + " coins. Recharging is not offered here.</p>");
            }
            default:
                if (path.startsWith("/blob/")) {
                    return blob(path.substring("/blob/".length()));
                }
                throw new Failure(404, "Not found: " + path);
        }
    }

    private static Reply home(Map<String, String> p) throws Exception {
        String user = sessions.get(p.get("session"));
        StringBuilder body = new StringBuilder();
        if (user == null) {
            body.append("<p>Not signed in.</p>");
        } else {
            JSONObject me = player(user);
            body.append("<p>Signed in as ").append(esc(me.getString("name"))).append(": ").append(me.getInt("coins"))
                    .append(" coins, ").append(me.getInt("honor")).append(" honor.</p>");
        }
        body.append("<ul>");
        for (String id : keys(state.getJSONObject("boards"))) {
            body.append("<li><a href=\"/leaderboard?id=").append(esc(id)).append("\">")
                    .append(esc(state.getJSONObject("boards").getJSONObject(id).optString("name", id))).append("</a></li>");
        }
        return Reply.html("WiGame", body + "</ul>");
    }

    private static Reply blob(String name) throws Exception {
        if (uploads.containsKey(name)) {
            return new Reply(200, "application/octet-stream", uploads.get(name), null);
        }
        JSONObject blob = state.getJSONObject("blobs").optJSONObject(name);
        if (blob == null) {
            throw new Failure(404, "No such blob: " + name);
        }
        if (blob.has("item")) {
            return Reply.json(item(blob.getString("item")));
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(blob.getString("color")).getRGB();
        for (int i = 0; i < 48 * 48; i++) {
            image.setRGB(i % 48, i / 48, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray(), null);
    }

    /** The signed-in user of the request's session. */
    private static String me(Map<String, String> p) throws Failure {
        String user = sessions.get(p.get("session"));
        if (user == null) {
            throw new Failure(401, "Not signed in");
        }
        return user;
    }

    /** A user as the service shows it, with the rank and best score on the game's first board. */
    private static JSONObject player(String id) throws Exception {
        JSONObject user = state.getJSONObject("users").optJSONObject(id);
        if (user == null) {
            throw new Failure(404, "No such user: " + id);
        }
        JSONObject scores = board(keys(state.getJSONObject("boards")).get(0)).getJSONObject("scores");
        JSONObject shown = new JSONObject(user.toString()).put("id", id);
        return scores.has(id) ? shown.put("best_score", scores.getInt(id)).put("rank", rank(scores, scores.getInt(id))) : shown;
    }

    /** The board with this id; any id is accepted and starts empty. */
    private static JSONObject board(String id) throws JSONException {
        JSONObject boards = state.getJSONObject("boards");
        if (!boards.has(id)) {
            boards.put(id, new JSONObject().put("scores", new JSONObject()));
        }
        return boards.getJSONObject(id);
    }

    private static int rank(JSONObject scores, int score) throws JSONException {
        int rank = 1;
        for (String id : keys(scores)) {
            if (scores.getInt(id) > score) {
                rank++;
            }
        }
        return rank;
    }

    /** The board's players, best score first, each with its score and rank. */
    private static List<JSONObject> ranked(String boardId) throws Exception {
        JSONObject scores = board(boardId).getJSONObject("scores");
        List<JSONObject> list = new ArrayList<>();
        for (String id : keys(scores)) {
            list.add(player(id).put("best_score", scores.getInt(id)).put("rank", rank(scores, scores.getInt(id))));
        }
        list.sort((a, b) -> Integer.compare(a.optInt("rank"), b.optInt("rank")));
        return list;
    }

    private static double distance(JSONObject user, Map<String, String> p) {
        double lat1 = Math.toRadians(user.optDouble("lat")), lat2 = Math.toRadians(Double.parseDouble(p.get("lat")));
        double dLon = Math.toRadians(Double.parseDouble(p.get("lon")) - user.optDouble("lon"));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static boolean near(JSONObject user, Map<String, String> p) {
        return distance(user, p) <= state.optDouble("radius_km");
    }

    /** One page of the list (start, count) with the total. */
    private static Reply page(List<JSONObject> all, Map<String, String> p) throws JSONException {
        int start = Math.min(all.size(), Integer.parseInt(p.getOrDefault("start", "0")));
        int count = Integer.parseInt(p.getOrDefault("count", String.valueOf(Integer.MAX_VALUE)));
        List<JSONObject> page = all.subList(start, (int) Math.min(all.size(), (long) start + count));
        return Reply.json(new JSONObject().put("total", all.size()).put("list", new JSONArray(page)));
    }

    private static JSONObject challenge(String id) throws Exception {
        JSONObject challenge = state.getJSONObject("challenges").optJSONObject(String.valueOf(id));
        if (challenge == null) {
            throw new Failure(404, "No such challenge: " + id);
        }
        return new JSONObject(challenge.toString()).put("id", id);
    }

    private static JSONObject item(String alias) throws Exception {
        JSONArray items = state.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("alias").equals(alias)) {
                return items.getJSONObject(i);
            }
        }
        throw new Failure(404, "No such item: " + alias);
    }

    private static JSONObject saves() throws JSONException {
        if (!state.has("saves")) {
            state.put("saves", new JSONObject());
        }
        return state.getJSONObject("saves");
    }

    private static List<String> keys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext();) {
            keys.add(it.next());
        }
        return keys;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
