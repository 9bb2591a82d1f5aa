package com.galravio.company.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class PARActivityTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void aCustomRangeListsThePlatesAlarms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // nothing in the app opens it; the host does, by its declared name
        Intent intent = new Intent().setComponent(new ComponentName(app, PARActivity.class)).putExtra("plate", "粤B10001");
        Activity activity = Robolectric.buildActivity(PARActivity.class, intent).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.activity_notice_listview);

        click(activity.findViewById(R.id.activity_par_ivdate));
        PopupWindow quick = shadowOf(app).getLatestPopupWindow();
        assertTrue(quick.isShowing());
        quick.getContentView().findViewById(R.id.layout_selectdate_custom).performClick();
        PopupWindow range = shadowOf(app).getLatestPopupWindow();
        assertTrue(range.isShowing());
        // the default range: the 7 days before today
        range.getContentView().findViewById(R.id.window_date_textview_sure).performClick();
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("粤B10001", ((TextView) row.findViewById(R.id.alarmdetail_item_tvplate)).getText().toString());
        assertEquals("城区车队", ((TextView) row.findViewById(R.id.alarmdetail_item_tvemu)).getText().toString());
        assertEquals("低电压报警", ((TextView) row.findViewById(R.id.alarmdetail_item_tvalarmtype)).getText().toString());
    }

    /** xUtils drops a click that follows the last one within 300 ms. */
    private static void click(View view) throws InterruptedException {
        Thread.sleep(350);
        view.performClick();
    }
}
