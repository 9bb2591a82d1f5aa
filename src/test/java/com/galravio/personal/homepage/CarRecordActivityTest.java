/*
 * Drives CarRecordActivity against TrackingServer. The first test adds an expense through the add
 * popup and checks the list, the total line and the chart for the current month, then steps back
 * one month. The second checks that dismissing the popup restores the window alpha. Each test sets
 * the static Resource.VehID before building the screen, as the personal login would. listShows
 * finds a remark by scanning the adapter items' toString text.
 */
package com.galravio.personal.homepage;

import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.popup;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class CarRecordActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void anExpenseAddedThisMonthIsListedAndTotalledThenTheMonthGoesBack() throws Exception {
        Resource.VehID = 20001; // as the personal login leaves it
        TrackingServer.start();
        CarRecordActivity activity = Robolectric.buildActivity(CarRecordActivity.class).setup().get();
        TextView total = (TextView) activity.findViewById(R.id.activity_car_record_total_charge_tv);
        TextView none = (TextView) activity.findViewById(R.id.activity_car_record_no_result_tv);
        ListView list = (ListView) activity.findViewById(R.id.activity_car_record_lv);
        TextView month = (TextView) activity.findViewById(R.id.activity_carrecord_text_month);
        // The month may already hold records or none, so either the total line or the no-result
        // text becoming visible counts as loaded.
        until(() -> total.getVisibility() == View.VISIBLE || none.getVisibility() == View.VISIBLE);

        click(activity.findViewById(R.id.activity_record_img_add));
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        View form = popup.getContentView();
        ((EditText) form.findViewById(R.id.record_dialog_edit_money)).setText("120");
        ((EditText) form.findViewById(R.id.record_dialog_edit_remarks)).setText("洗车");
        // Checking the 其他 radio button fills the type field, which is confirmed before the form is
        // submitted.
        form.findViewById(R.id.activity_car_record_other_rb).performClick();
        assertEquals("其他", ((TextView) form.findViewById(R.id.record_dialog_edit_type)).getText().toString());
        form.findViewById(R.id.record_dialog_btn_determine).performClick();
        // Records already stored for this month stay listed, so the condition looks for the new
        // remark rather than a fixed row count.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && listShows("洗车", list));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The sum covers every listed row, not only the new one. With an earlier row of 80, the
        // rows sum to 200 and the total line must read 总支出：200元. The sum can never fall below the
        // 120 just added.
        int sum = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sum += Integer.parseInt(((Map<String, String>) list.getAdapter().getItem(i)).get("Money"));
        }
        assertTrue(sum >= 120);
        assertEquals("总支出：" + sum + "元", total.getText().toString());
        // The chart container must hold exactly one child once the month's data is shown.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.activity_carrecord_chart)).getChildCount());

        String thisMonth = month.getText().toString();
        // The reduce arrow changes the month label at once. After that, the list must either stop
        // showing the new remark or be hidden.
        click(activity.findViewById(R.id.activity_carrecord_img_reduce));
        assertNotEquals(thisMonth, month.getText().toString());
        until(() -> !listShows("洗车", list) || list.getVisibility() != View.VISIBLE);
    }

    @Test
    public void closingTheAddPopupWithoutAddingUndimsTheScreen() throws Exception {
        Resource.VehID = 20001;
        TrackingServer.start();
        CarRecordActivity activity = Robolectric.buildActivity(CarRecordActivity.class).setup().get();
        click(activity.findViewById(R.id.activity_record_img_add));
        popup().dismiss(); // a tap outside or Back
        // Exactly 1 with zero tolerance means the dismiss path restored full window opacity.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }

    /**
     * Matching on toString works whatever the item type is. A null adapter ends the loop, and the
     * method returns false.
     */
    private static boolean listShows(String remark, ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(remark)) {
                return true;
            }
        }
        return false;
    }
}
