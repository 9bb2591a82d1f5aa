/*
 * A set of public fields with no logic: every value starts at zero, false or null until a caller
 * sets it. Times are ints; requestSize alone is a long.
 */
package net.jalvovia;

/**
 * What happened in one attempt of a request.
 */
public class RequestRecord {
    public String key;
    public int retryIndex;
    public boolean isLast;
    public String url;
    public String jumpUrl;
    public HostAddress address;
    public boolean directIp;
    public boolean https;
    public boolean fallback;
    public boolean redirected;
    public int mode;
    public String networkType;
    public String category;
    public Object tag;
    public int maxRetries;
    public int queueTime;
    public int prepareTime;
    public int connectTime;
    public int readTime;
    public int attemptTime;
    public int totalTime;
    public long requestSize;
    public int responseSize;
    public String contentType;
    public int resultCode;
    public int failed;
    public String exceptionName;
    public String errorMessage;
}
