// Stand-in for the game's business server (version check, events, notices), which can't be had:
// HTTP on loopback, in-memory state seeded from stubs/standin/business.json. GET /update answers
// the latest version (version, url, content, force, size), GET /events the current events and
// GET /notices every notice (id, content), whatever platform, channel and version are asked with.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class BusinessServer {
    private static HttpServer server;
    private static JSONObject state;

    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", BusinessServer::answer);
        server.start();
    }

    public static synchronized void reset() {
        try {
            state = new JSONObject(new String(Files.readAllBytes(new File("stubs/standin/business.json").toPath()),
                    StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Object section;
        synchronized (BusinessServer.class) {
            section = state.opt(exchange.getRequestURI().getPath().substring(1));
        }
        byte[] body = String.valueOf(section).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(section == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
