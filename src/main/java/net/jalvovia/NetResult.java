/*
 * A plain holder whose fields start at zero or null until the executor fills them.
 */
package net.jalvovia;

import org.apache.http.HttpResponse;

/**
 * Outcome of HttpExecutor.execute: code 0 with the body in data, an HTTP status, or a negative
 * failure code; times in ms.
 */
public class NetResult {
    public int code;
    public byte[] data;
    public HttpResponse response;
    public int connectTime;
    public int readTime;
    public int totalTime;
}
