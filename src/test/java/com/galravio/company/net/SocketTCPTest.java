/*
 * Opens a SocketTCP to the tracking centre with a company login string. Its callback sends the
 * realtime query as soon as code 0 arrives and keeps every frame delivered with code 3. The test
 * waits until the newest frame parses to an empty payload, which marks the end of a batch. It then
 * closes the socket and checks the frame headers and the set of vehicle IDs in the first frame.
 */
package com.galravio.company.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galravio.application.Screens;
import com.galravio.application.TrackingApiConfig;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class SocketTCPTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void companyLoginThenRealtimeQueryGivesTheFleet() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        final List<byte[]> frames = new ArrayList<>();
        final MakePackage makePackage = new MakePackage();
        // A one-element array lets the anonymous callback reach the SocketTCP assigned in this
        // same statement; the callback reads it only later, when it fires.
        final SocketTCP[] tcp = new SocketTCP[1];
        tcp[0] = new SocketTCP(TrackingApiConfig.TRACKING_COMMON_CENTER, new SocketResult() {
            @Override
            public void content(int code, byte[] frame) {
                codes.add(code);
                // Code 0 is asserted below to come first. On it, generalPackage(2, ...) asks for
                // the realtime data with the same "1,1001" string used to log in.
                if (code == 0) {
                    tcp[0].sendPkg(makePackage.generalPackage(2, "1,1001"));
                } else if (code == 3) {
                    frames.add(frame);
                }
            }
        }, "1,1001");
        // the centre ends each realtime batch with an empty 0xF1/0x02 frame
        Screens.until(() -> !frames.isEmpty() && makePackage.parseBytes(frames.get(frames.size() - 1)).isEmpty());
        tcp[0].closeSocket();

        assertEquals(Integer.valueOf(0), codes.get(0));
        // Exactly two frames arrive: one batch carrying the fleet and the empty frame that ends
        // it.
        assertEquals(2, frames.size());
        byte[] data = frames.get(0);
        // Bytes 5 and 6 carry the command pair. Masking with 0xFF turns Java's signed byte into
        // 0..255, so 0xF1 compares equal.
        assertEquals(0xF1, data[5] & 0xFF);
        assertEquals(0x02, data[6] & 0xFF);
        JSONArray vehicles = new JSONArray(makePackage.parseBytes(data));
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < vehicles.length(); i++) {
            // Key "F" holds the vehicle ID. Comparing as sets ignores order, so all of 20001 to
            // 20009 must appear once.
            ids.add(vehicles.getJSONObject(i).getString("F"));
        }
        assertEquals(new HashSet<>(Arrays.asList("20001", "20002", "20003", "20004", "20005", "20006", "20007", "20008", "20009")), ids);
        assertTrue(vehicles.getJSONObject(0).has("G"));
        assertEquals(0x02, frames.get(1)[6] & 0xFF);
    }
}
