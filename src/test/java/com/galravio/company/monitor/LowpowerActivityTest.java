/*
 * Opens LowpowerActivity from the monitor's low-power button and checks that it lists only battery
 * terminals at 30% or less. In the shared fleet that is just 粤B10004 at 25%.
 */
package com.galravio.company.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.main.CompanyMonitorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LowpowerActivityTest {

    @After
    public void close() {
        Screens.close();
    }

    @Test
    public void listsTheBatteryTerminalsAtThirtyPercentOrLess() throws Exception {
        CompanyMonitorActivity monitor = Screens.galravioMonitor(false);
        Screens.click(monitor.findViewById(R.id.activity_monitor_linear_lowpower));
        // Robolectric only records the intent the monitor started, so the activity is built from
        // that intent here.
        LowpowerActivity lowpower = Robolectric.buildActivity(LowpowerActivity.class,
                shadowOf(monitor).getNextStartedActivity()).setup().get();
        ListView list = (ListView) lowpower.findViewById(R.id.activity_lowpower_listview);

        // 粤B10004 (Acar, 25%); 粤B10003 (12%) is an A5E, which has no such battery
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("粤B10004", ((TextView) row.findViewById(R.id.list_lowpower_item_tvplate)).getText().toString());
        // The level is shown with the 电量: label and a percent sign.
        assertEquals("电量:25%", ((TextView) row.findViewById(R.id.list_lowpower_item_tvele)).getText().toString());
    }
}
