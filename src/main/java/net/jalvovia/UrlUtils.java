package net.jalvovia;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helpers of HttpExecutor.
 */
public class UrlUtils {

    /** Trims the address and gives it "http://" when it names no scheme. */
    public static String normalize(String url) {
        // Null is treated as empty text before the scheme check.
        String s = url == null ? "" : url.trim();
        return s.contains("://") ? s : "http://" + s;
    }

    public static String getHost(String url) {
        try {
            // A malformed address or unknown protocol gives an empty host instead of an exception.
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /** The exception as one line of text for a record. */
    public static String describe(Throwable t) {
        // Gives "null" for null, else the throwable's toString: its class name and message.
        return String.valueOf(t);
    }
}
