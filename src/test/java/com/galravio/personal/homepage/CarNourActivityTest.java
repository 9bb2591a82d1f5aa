/*
 * Checks that the manifest declares CarNourActivity as exported, so another app may start it. It
 * also checks that a launch by explicit component shows the title extra in the title bar.
 */
package com.galravio.personal.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarNourActivityTest {

    @Test
    public void theHostCanOpenTheCareScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, CarNourActivity.class);
        // getActivityInfo throws NameNotFoundException when the activity is not declared, and the
        // test's throws clause turns that into a failure.
        assertTrue(app.getPackageManager().getActivityInfo(name, 0).exported);

        Activity activity = Robolectric.buildActivity(CarNourActivity.class, new Intent().setComponent(name).putExtra("title", "汽车养护")).setup().get();
        assertEquals("汽车养护", ((TextView) activity.findViewById(R.id.activity_base_title1_tv)).getText().toString());
    }
}
