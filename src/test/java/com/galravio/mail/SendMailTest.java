/*
 * Sends a feedback message with SendMail.sendFeed through the TrackingServer's mail host. It
 * checks that sendFeed returns true and that exactly one more message is stored in
 * TrackingServer.mails(). A second test stops the server and expects false, restarting it
 * afterwards.
 */
package com.galravio.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galravio.application.TrackingApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class SendMailTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void feedbackReachesTheMailHost() throws Exception {
        // The server keeps mails across tests, so the count beforehand both checks for exactly one
        // new mail and gives the new mail's index.
        int before = TrackingServer.mails().size();

        assertTrue(new SendMail(TrackingApplication.getApplication()).sendFeed("刹车有异响，请回电", "driver@example.com"));

        List<String> mails = TrackingServer.mails();
        assertEquals(before + 1, mails.size());
        // ISO_8859_1 maps each char back to a single byte, recovering the raw message so
        // MimeMessage can parse its headers and decode the Chinese body for the contains check.
        MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(mails.get(before).getBytes(StandardCharsets.ISO_8859_1)));
        assertTrue(String.valueOf(mail.getContent()).contains("刹车有异响，请回电"));
    }

    @Test
    public void feedbackFailsWhenTheMailHostIsDown() {
        TrackingServer.stop();
        try {
            assertFalse(new SendMail(TrackingApplication.getApplication()).sendFeed("刹车有异响", "driver@example.com"));
        } finally {
            TrackingServer.start();
        }
    }
}
