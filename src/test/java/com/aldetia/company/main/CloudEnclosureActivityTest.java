package com.aldetia.company.main;

import com.galravio.application.Screens;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudEnclosureActivityTest {

    @Test
    public void setsAFenceWithTheBarThenQueriesAndDeletesIt() throws Exception {
        String vehicle = Screens.vehicle("20002").toString();
        CloudEnclosureActivity first = open(vehicle);
        TextView number = (TextView) first.findViewById(R.id.activity_cloud_enclosure_tvsbnumber);
        Screens.until(() -> number.getText().toString().equals("当前车辆暂未设置围栏"));

        ((SeekBar) first.findViewById(R.id.activity_cloud_enclosure_progress_sb)).setProgress(5);
        assertEquals("围栏半径为:440m", number.getText().toString());
        Screens.click(first.findViewById(R.id.activity_cloud_enclosure_set_tv));
        Screens.toast("设置围栏成功");

        // a new screen queries the fence the server keeps
        CloudEnclosureActivity second = open(vehicle);
        TextView kept = (TextView) second.findViewById(R.id.activity_cloud_enclosure_tvsbnumber);
        Screens.until(() -> kept.getText().toString().equals("围栏半径:440m"));

        Screens.click(second.findViewById(R.id.activity_cloud_enclosure_delete_tv));
        Screens.toast("删除围栏成功");
        CloudEnclosureActivity third = open(vehicle);
        TextView gone = (TextView) third.findViewById(R.id.activity_cloud_enclosure_tvsbnumber);
        Screens.until(() -> gone.getText().toString().equals("当前车辆暂未设置围栏"));
    }

    private static CloudEnclosureActivity open(String vehicleInfo) {
        Intent intent = new Intent(TrackingApplication.getApplication(), CloudEnclosureActivity.class);
        intent.putExtra("vehicleInfo", vehicleInfo);
        return Robolectric.buildActivity(CloudEnclosureActivity.class, intent).setup().get();
    }
}
