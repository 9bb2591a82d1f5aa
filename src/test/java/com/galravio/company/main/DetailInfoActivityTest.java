package com.galravio.company.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.service.DetailService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class DetailInfoActivityTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    @Test
    public void theCentreAnswersTheVehiclesDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the bound service and hands its binder to the screen
        DetailService service = Robolectric.buildService(DetailService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DetailService.class), service.onBind(null));
        // as the info window's 详情 button starts it
        Intent intent = new Intent(app, DetailInfoActivity.class).putExtra("loginTcp", "1,1001")
                .putExtra("vehicleid", "20004").putExtra("plate", "粤B10004").putExtra("ele", "25%");
        Activity activity = Robolectric.buildActivity(DetailInfoActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.activity_detail_img_loading);
        for (long end = System.currentTimeMillis() + 10000; loading.getVisibility() != View.GONE && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("粤B10004", text(activity, R.id.detail_plate));
        assertEquals("粤B10004", text(activity, R.id.detail_vehicle_number));
        assertEquals("轻型货车", text(activity, R.id.detail_vehicle_type));
        assertEquals("98km/h", text(activity, R.id.detail_location_speed));
        assertEquals("--", text(activity, R.id.detail_location_altitude));
        assertEquals("25%", text(activity, R.id.detail_state_location_ele));
        assertEquals(" 超速报警 出区域报警", text(activity, R.id.detail_alarm_info));
        service.onDestroy();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
