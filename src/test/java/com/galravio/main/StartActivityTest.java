/*
 * Robolectric tests of the start screen's routing: first run with the bundled splash and
 * permission prompt, later runs with a downloaded splash, and auto-login to the company or
 * personal main screen. Robolectric starts no activity for real, so next() moves the main looper
 * clock forward and takes the next intent the application recorded. answer() grants the permission
 * prompt. firstRun() starts TrackingServer and walks the whole first start to the login screen.
 * The tests that need a returning user call firstRun() first. The preferences and files it leaves
 * decide where the next StartActivity goes.
 */
package com.galravio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.company.main.CloudMonitorActivity;
import com.aldetia.personal.main.CloudMainActivity;
import com.galravio.application.Screens;
import com.galravio.application.TrackingApiConfig;
import com.galravio.application.TrackingApplication;
import com.galravio.application.TrackingConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.time.Duration;
import java.util.Arrays;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Images decode as on a device: a missing file gives no bitmap. */
    @Before
    public void realImages() {
        // With invalid image data disallowed, decodeFile on a path that does not exist returns
        // null. The wait in the later-run test therefore really waits for the download, and the
        // splash widths come from real images.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @Test
    public void firstRunShowsBundledImageClearsPreferencesAsksPermissionsThenWelcome() {
        // left over from an earlier install: the welcome pages were seen
        CommonUtil.setPreferences("welcome", true);
        // setup() runs create, start and resume, so the splash is set before it is read. A width
        // of 90 marks the bundled image, against 120 for the downloaded one.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(90, splash(start).getWidth());

        String[] asked = answer(start);
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CALL_PHONE));
        // The stored "welcome" flag was true, yet the welcome pages still open two seconds after
        // the grant. The first run therefore does not honour preferences left from before.
        assertEquals(WelcomeActivity.class.getName(), next(2).getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void laterRunShowsCachedStartImageAndOpensLogin() throws Exception {
        // After firstRun the permissions are granted and the welcome pages are done, so the next
        // start skips both.
        firstRun();
        // the start image as a login with an invite code stores and downloads it
        String url = TrackingApiConfig.TRACKING_IMAGE_URL + "start.png";
        CommonUtil.setPreferences("StartUrl", url);
        CommonUtil.DownLoadFile(url, "start.png");
        // Polls until the file decodes. Because realImages() disallows invalid data, a null here
        // means the download has not landed yet.
        Screens.until(() -> BitmapFactory.decodeFile(TrackingConfig.DOCUMENT_FILE_PATH + "start.png") != null);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(120, splash(start).getWidth());
        // idleFor is cumulative: nothing starts within the first 2 seconds, and login starts
        // within the following second. With a cached image the splash stays between 2 and 3
        // seconds.
        assertNull(next(2));
        assertEquals(CloudLoginActivity.class.getName(), next(1).getComponent().getClassName());
    }

    @Test
    public void autoLoginTickedOnTheLoginScreenOpensItsMainScreen() throws Exception {
        CloudLoginActivity login = firstRun();
        // The checkbox choice outlives the login activity, and a fresh StartActivity reads it on
        // its next start.
        Screens.click(login.findViewById(R.id.cloudlogin_company_auto_login_cb));
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent monitor = next(3);
        assertEquals(CloudMonitorActivity.class.getName(), monitor.getComponent().getClassName());
        assertTrue(monitor.getBooleanExtra("cloudAutoLogin", false));

        // Both boxes are now ticked, and the start screen picks the personal main screen with its
        // own extra, "pCloudAutoLogin".
        Screens.click(login.findViewById(R.id.cloudlogin_parsonal_auto_login_cb));
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent main = next(3);
        assertEquals(CloudMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("pCloudAutoLogin", false));
    }

    /** The first start as a user goes through it: permissions granted, welcome skipped. */
    private static CloudLoginActivity firstRun() {
        TrackingServer.start();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        answer(start);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next(2)).setup().get();
        welcome.findViewById(R.id.activity_welcome_text_skip).performClick();
        return Robolectric.buildActivity(CloudLoginActivity.class, next(0)).setup().get();
    }

    /** The user grants what the permission prompt asks; nothing opens before the answer. */
    private static String[] answer(Activity activity) {
        // next(0) runs only tasks already due. The permission request must be the first recorded
        // intent. Then five idle seconds must start nothing, so the start screen waits for the
        // answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(0).getAction());
        assertNull(next(5));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Granting on the application shadow makes later permission checks pass. The result
        // callback alone would not change what those checks return.
        shadowOf(TrackingApplication.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The request code is passed back unchanged, so the activity can match it to its own
        // request. Every entry is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        return asked.requestedPermissions;
    }

    /** The activity started within the next seconds, or null. */
    private static Intent next(int seconds) {
        // getNextStartedActivity removes the intent it returns. Successive calls therefore walk
        // through the started screens in order, and a call returns null once they are used up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return shadowOf(TrackingApplication.getApplication()).getNextStartedActivity();
    }

    private static Bitmap splash(StartActivity start) {
        ImageView image = start.findViewById(R.id.activity_start_welcome_image_iv);
        // The cast requires the ImageView to hold a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
