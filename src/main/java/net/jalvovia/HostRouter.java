/*
 * Expands a request into one address per entry of its ports array, in the same order and with the
 * same host; duplicate ports are kept, and an empty array yields no addresses.
 */
package net.jalvovia;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses a request tries in turn: its host on each of its ports, resolved by the system.
 */
public class HostRouter {
    public final List<HostAddress> addresses = new ArrayList<>();
    public final String networkType = "default";
    public final int mode = 0;

    public HostRouter(NetRequest request) {
        for (int port : request.ports) {
            addresses.add(new HostAddress(request.host, port));
        }
    }
}
