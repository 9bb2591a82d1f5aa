/*
 * Checks the change-password screen reached from the main screen's account tab. galravioMain gives
 * a MainActivity for the plate and password passed to it. open() presses the settings tab and the
 * 修改密码 row, then builds the screen from the intent that press started. fill() types the three
 * fields and submits. One case refuses a mismatched repeat without starting anything. The other
 * changes the password on the server, expects a return to login, and then puts the old password
 * back.
 */
package com.galravio.personal.setting;

import static com.galravio.application.Screens.callAction;
import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.galravioMain;
import static com.galravio.application.Screens.started;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.LoginActivity;
import com.galravio.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePassowordActivityTest {

    @Test
    public void aMismatchedRepeatIsRefused() throws Exception {
        ChangePassowordActivity change = open(galravioMain("粤B10001", "123456"));
        fill(change, "123456", "654321", "654322");
        // The toast is posted to the main looper, so it must be idled before the toast can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新密码与确认密码不相同", ShadowToast.getTextOfLatestToast());
        // A refused change starts no screen at all.
        assertNull(shadowOf(change).getNextStartedActivity());
    }

    @Test
    public void aChangedPasswordSendsBackToTheLogin() throws Exception {
        MainActivity main = galravioMain("粤B20008", "888888");
        ChangePassowordActivity change = open(main);
        try {
            fill(change, "888888", "666666", "666666");
            // The success path starts the login screen only after the server answers, so the test
            // polls for a started intent instead of idling once.
            until(() -> shadowOf(change).peekNextStartedActivity() != null);
            started(LoginActivity.class);
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
            assertTrue(change.isFinishing());
            // Both the change screen and the main screen close, so no screen of the old session is
            // left behind.
            assertTrue(main.isFinishing());
            // the new password is the one the server takes now
            assertTrue(callAction("validate", "cph", "粤B20008", "psw", "666666").contains("Token"));
        } finally {
            // Sets the password back to 888888 for uid 20008, even when an assertion failed, so
            // the next run can log in again with the same data.
            callAction("Vehicle", "uid", "20008", "oldpassword", "666666", "newpassword", "888888");
        }
    }

    /** The screen as the account tab's 修改密码 row opens it. */
    private static ChangePassowordActivity open(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.tab_setting_bt).performClick();
        // Lets the tab switch finish, so the modify-password row exists and is shown before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(main.findViewById(R.id.activity_setting_linear_modifypwd));
        // The row click's started intent is replayed into a real activity, so its extras are the
        // ones the app builds.
        return Robolectric.buildActivity(ChangePassowordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void fill(ChangePassowordActivity change, String old, String password, String repeat) throws InterruptedException {
        ((EditText) change.findViewById(R.id.change_password_old_password_et)).setText(old);
        ((EditText) change.findViewById(R.id.change_password_new_password_et)).setText(password);
        ((EditText) change.findViewById(R.id.change_password_repeat_new_password_et)).setText(repeat);
        // Pressing submit is what starts both the local repeat check and the server call.
        click(change.findViewById(R.id.change_password_sumbit_btn));
    }
}
