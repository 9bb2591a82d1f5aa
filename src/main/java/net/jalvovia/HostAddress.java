/*
 * An immutable host and port pair; toString joins them with a colon, so host a on port 443 gives
 * "a:443".
 */
package net.jalvovia;

/**
 * A host and port to try; port -1 means the scheme's default.
 */
public class HostAddress {
    public final String host;
    public final int port;

    public HostAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
