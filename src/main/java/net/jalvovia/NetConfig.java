/*
 * Every answer is fixed: all three speed checks are false, the network is always reported
 * available, and the proxy flag is off. applyProxy leaves the client untouched. useWapProxy is a
 * mutable static, so other code can switch it on.
 */
package net.jalvovia;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Network conditions HttpExecutor asks about. This host has one network of unknown speed and no
 * WAP proxy, so the executor uses its default timeouts.
 */
public class NetConfig {
    public static boolean useWapProxy = false;

    public static boolean isFastNetwork() {
        return false;
    }

    public static boolean isMediumNetwork() {
        return false;
    }

    public static boolean isSlowNetwork() {
        return false;
    }

    public static boolean isNetworkAvailable() {
        return true;
    }

    /** No proxy to set. */
    public static void applyProxy(DefaultHttpClient client) {
    }
}
