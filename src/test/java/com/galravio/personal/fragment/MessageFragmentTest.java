/*
 * For each alert kind on the message tab, checks the title passed to the alert list and how many
 * alerts the logged-in vehicle has of that kind. rows, titles and alerts are parallel arrays.
 */
package com.galravio.personal.fragment;

import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.galravioMain;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.MainActivity;
import com.galravio.personal.message.MessageAlertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void eachRowListsTheVehiclesAlertsOfItsKind() throws Exception {
        MainActivity main = galravioMain("粤B10001", "123456");
        main.findViewById(R.id.tab_message_bt).performClick();
        // Draining the looper lets the tab switch complete before the rows are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        int[] rows = {R.id.activity_message_linear_antidemolition, R.id.activity_message_linear_lowvoltage,
                R.id.activity_message_linear_ignition, R.id.activity_message_linear_speeding, R.id.activity_message_linear_offline};
        String[] titles = {"防拆除提醒", "低电压提醒", "点火提醒", "超速提醒", "离线提醒"};
        // Expected alert counts for this vehicle, in row order. A zero means the empty-list text
        // is shown instead of a list.
        int[] alerts = {0, 2, 1, 1, 0};
        for (int i = 0; i < rows.length; i++) {
            click(main.findViewById(rows[i]));
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(titles[i], opened.getStringExtra("title"));
            Activity list = Robolectric.buildActivity(MessageAlertActivity.class, opened).setup().get();
            ListView lines = (ListView) list.findViewById(R.id.activity_message_alert_lv);
            TextView none = (TextView) list.findViewById(R.id.activity_message_no_alert_tv);
            // The list loads asynchronously and ends either with an adapter or with the "no
            // alerts" text. A missing adapter counts as zero.
            until(() -> lines.getAdapter() != null || none.getText().toString().equals("暂无当前类型报警"));
            // The title is the assertion message, so a failure names the alert kind.
            assertEquals(titles[i], alerts[i], lines.getAdapter() == null ? 0 : lines.getAdapter().getCount());
        }
    }
}
