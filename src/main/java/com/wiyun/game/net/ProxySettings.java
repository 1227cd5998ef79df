/*
 * Reads the http.proxyHost and http.proxyPort system properties afresh on every call. An empty or
 * absent host means a direct connection, and getProxy then returns null. A missing or non-numeric
 * port falls back to 80.
 */
package com.wiyun.game.net;

import org.apache.http.HttpHost;

/** Android's proxy settings, which the system hands to apps as the http.proxyHost/http.proxyPort properties. */
public class ProxySettings {
    public static boolean isDirect() {
        return !hasProxy();
    }

    public static boolean hasProxy() {
        String host = System.getProperty("http.proxyHost");
        return host != null && host.length() > 0;
    }

    public static HttpHost getProxy() {
        return hasProxy() ? new HttpHost(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80)) : null;
    }
}
