/*
 * Holds one request's settings as mutable public fields, beside the fixed host, ports and key. The
 * defaults are two retries, a 15000 ms fallback timeout and a body limit of 1048576 bytes.
 */
package net.jalvovia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One POST of HttpExecutor: where it goes, what it sends, how it retries, and the record of each
 * attempt.
 */
public class NetRequest {
    private static int count;

    public final String host;
    public final int[] ports;
    /**
     * Taken from a static counter shared by every instance and never reset, so the first request
     * is "req1" and the second "req2".
     */
    public final String key = "req" + (++count);
    public final Map<String, String> headers = new HashMap<>();
    public final List<RequestRecord> records = new ArrayList<>();
    public String path;
    public byte[] body;
    public boolean https;
    public String category = "";
    public Object tag;
    public long startTime;
    public int maxRetries = 2;
    public long fallbackTimeout = 15000L;
    public boolean readBody = true;
    public int maxBodySize = 1024 * 1024;
    public boolean followRedirects = true;

    public NetRequest(String host, int[] ports) {
        this.host = host;
        this.ports = ports;
    }

    public void addHeader(String name, String value) {
        // A second header with the same name replaces the first, since the map keeps one value per
        // name.
        headers.put(name, value);
    }

    public void addRecord(RequestRecord record) {
        // Records accumulate in call order, one per addRecord.
        records.add(record);
    }
}
