/*
 * Each call starts a new named thread with its own client from ApiClient.createClient, GETs the
 * path, drains the body and drops any error. The caller never learns the outcome.
 */
package com.wiyun.game.util;

import com.wiyun.game.ApiClient;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** Fires a request at the service on a worker thread, for its effect on the service only. */
public class RequestSender {
    public static void send(final String path) {
        new Thread(() -> {
            DefaultHttpClient client = ApiClient.createClient();
            try {
                // Consuming the entity reads the body to its end before the connection manager is
                // shut down.
                EntityUtils.consume(ApiClient.request(client, path, "GET", new String[0]).getEntity());
            } catch (Exception ignored) {
            } finally {
                // In finally, so the client's connections are shut down even when the request
                // throws.
                client.getConnectionManager().shutdown();
            }
        }, "WiGame Request").start();
    }
}
