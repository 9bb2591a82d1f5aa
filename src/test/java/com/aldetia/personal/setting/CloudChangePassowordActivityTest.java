/*
 * Logs in the car owner of plate 粤B20008 and opens the change-password screen with its title
 * extra. It then submits twice. The first submit has a mismatched repeat, which must raise the
 * mismatch toast and start nothing. The second matches, and must lead back to the login screen,
 * finish both screens and make the new password work at the login endpoint. The finally block
 * restores the password even when an assert fails, so later tests that log in with it still pass.
 */
package com.aldetia.personal.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.personal.main.CloudMainActivity;
import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudChangePassowordActivityTest {

    @Test
    public void mismatchIsRefusedAndAChangeLeadsBackToLogin() throws Exception {
        CloudMainActivity main = Screens.loginPersonal("粤B20008", "888888");
        Intent intent = new Intent(main, CloudChangePassowordActivity.class).putExtra("title", "修改密码");
        CloudChangePassowordActivity screen = Robolectric.buildActivity(CloudChangePassowordActivity.class, intent).setup().get();

        submit(screen, "888888", "654321", "654320");
        Screens.toast("新密码与确认密码不相同");
        // A null here shows that the mismatch was caught on the screen, before anything was
        // started.
        assertNull(shadowOf(screen).getNextStartedActivity());
        try {
            submit(screen, "888888", "654321", "654321");
            // peek leaves the intent queued, so started() can then consume it and check its
            // target.
            Screens.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Screens.started(CloudLoginActivity.class);
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
            assertTrue(main.isFinishing());
            // A flag of "1" from the login endpoint with the new password shows that the change
            // reached the server.
            String login = Screens.call("login/AppSingleLogin/login.json", "plate", "粤B20008", "psw", "654321");
            assertEquals("1", new JSONObject(login).getString("flag"));
        } finally {
            // the seed's password, which other tests log in with
            Screens.call("app/AppSingle/modifyPwd.json", "vid", "20008", "oldPwd", "654321", "newPwd", "888888");
        }
    }

    /**
     * Fills the three fields and taps submit through Screens.click. Its 310 ms sleep keeps the
     * second submit from being dropped by the click debounce.
     */
    private static void submit(CloudChangePassowordActivity screen, String old, String fresh, String repeat) throws Exception {
        ((EditText) screen.findViewById(R.id.change_password_old_password_et_cloud)).setText(old);
        ((EditText) screen.findViewById(R.id.change_password_new_password_et_cloud)).setText(fresh);
        ((EditText) screen.findViewById(R.id.change_password_repeat_new_password_et_cloud)).setText(repeat);
        Screens.click(screen.findViewById(R.id.change_password_sumbit_btn_cloud));
    }
}
