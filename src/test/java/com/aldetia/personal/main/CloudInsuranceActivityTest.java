/*
 * Opens the insurance screen for vehicle 20001 through the Screens helper. Once the policy number
 * has arrived, it checks the policy, company, next insurance types and maintenance content the
 * server returns, reading each TextView by id through text().
 */
package com.aldetia.personal.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudInsuranceActivityTest {

    /** Started with the extras its (unused) caller in CloudMainActivity puts. */
    @Test
    public void showsTheInsuranceAndMaintenanceOfTheVehicle() throws Exception {
        Activity screen = Screens.insurance(CloudInsuranceActivity.class, "20001");
        // The fields are filled asynchronously, so nothing is read until the policy number is
        // non-empty.
        Screens.until(() -> !text(screen, R.id.activity_cloud_insuranceNum_tv).isEmpty());
        assertEquals("PA2024000001", text(screen, R.id.activity_cloud_insuranceNum_tv));
        assertEquals("平安保险", text(screen, R.id.activity_cloud_insuranceCompany_tv));
        // The next insurance types arrive as one comma-joined string with no spaces.
        assertEquals("交强险,车损险,第三者责任险", text(screen, R.id.activity_cloud_nextInsuranceType_tv));
        assertEquals("机油保养", text(screen, R.id.activity_cloud_serviceContent_tv));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
