/*
 * Checks the feedback screen against the local mail server, TrackingServer, which collects the raw
 * text of each mail it receives. The tests cover a refused address and a mail that is sent and
 * stored. They also cover a send that fails on every retry, and a send that ends well after the
 * screen's checks have all run out. The result shows up as a toast, so waitForToast moves the main
 * looper's clock and also lets real time pass until that toast appears.
 */
package com.galravio.personal.setting;

import static com.galravio.application.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void aBadAddressIsRefusedAndTheFeedbackIsMailed() throws Exception {
        Activity activity = open();
        // The count is taken first, so mails from earlier tests don't change what this one
        // expects.
        int before = TrackingServer.mails().size();
        type(activity, R.id.feed_back_adivice_et, "导航偶尔卡顿");
        // An address with no part after its last dot must be refused before anything is sent.
        type(activity, R.id.feed_back_email_et, "driver@example");
        click(activity.findViewById(R.id.feed_back_send_bt));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确的email", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.feed_back_email_et, "driver@example.com");
        click(activity.findViewById(R.id.feed_back_send_bt));
        waitForToast("反馈信息发送成功");
        List<String> mails = TrackingServer.mails();
        assertEquals(before + 1, mails.size());
        // The raw mail is turned back into bytes as ISO-8859-1, which maps each char to one byte
        // unchanged. MimeMessage then does the decoding of the body itself.
        String body = String.valueOf(new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(mails.get(before).getBytes(StandardCharsets.ISO_8859_1))).getContent());
        assertTrue(body, body.contains("反馈内容：导航偶尔卡顿") && body.contains("driver@example.com"));
        // A good send clears the advice field.
        assertEquals("", ((EditText) activity.findViewById(R.id.feed_back_adivice_et)).getText().toString());
    }

    @Test
    public void feedbackThatCannotBeMailedIsToldAfterTheRetries() throws Exception {
        Activity activity = open();
        type(activity, R.id.feed_back_adivice_et, "导航偶尔卡顿");
        // With the server down every attempt fails; the finally block starts it again so later
        // tests still have it.
        TrackingServer.stop();
        try {
            click(activity.findViewById(R.id.feed_back_send_bt));
            waitForToast("反馈信息未发送成功，请重新发送");
            // After the failure toast the send button works again, so the user can resend.
            assertTrue(activity.findViewById(R.id.feed_back_send_bt).isEnabled());
        } finally {
            TrackingServer.start();
        }
    }

    @Test
    public void feedbackMailedAfterTheRetriesIsToldAsSent() throws Exception {
        Activity activity = open();
        type(activity, R.id.feed_back_adivice_et, "导航偶尔卡顿");
        click(activity.findViewById(R.id.feed_back_send_bt));
        // the screen's clock runs past all ten checks while the first mail is still going out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Even with the checks used up, a mail that gets out late is still reported as sent.
        waitForToast("反馈信息发送成功");
    }

    private static Activity open() {
        TrackingServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("title", "用户反馈");
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The result is polled every 500 ms of the screen's clock while the mail goes out. */
    private static void waitForToast(String text) throws Exception {
        // The loop is bounded by 20 s of wall time. Each pass moves the screen clock 100 ms and
        // sleeps 20 ms, so a background send can progress. That makes at most about 1000 passes,
        // about 100 s of screen time. It ends early once the toast matches.
        for (long end = System.currentTimeMillis() + 20000; !text.equals(ShadowToast.getTextOfLatestToast())
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked again after the loop, so a timeout fails with the last toast that was actually
        // seen.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
