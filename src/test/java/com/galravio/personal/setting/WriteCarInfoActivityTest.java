/*
 * Checks the car-data form. Saving with only the plate filled asks for the engine number. With all
 * three fields filled, saving succeeds. A newly built form then shows the saved values again, so
 * they outlive the screen that saved them.
 */
package com.galravio.personal.setting;

import static com.galravio.application.Screens.click;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WriteCarInfoActivityTest {

    @Test
    public void theCarDataIsAskedForThenSavedAndShownAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(WriteCarInfoActivity.class).setup().get();
        type(activity, R.id.write_car_info_car_number_et, "粤B10001");
        // The frame number is empty too, but the engine number is what the form asks for first.
        click(activity.findViewById(R.id.write_car_info_save_btn));
        // Each toast is posted to the main looper and only becomes readable after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入发动机号", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.write_car_info_engine_number_et, "E1000001");
        type(activity, R.id.write_car_info_class_number_et, "LFV2A21K0000001");
        click(activity.findViewById(R.id.write_car_info_save_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存车辆资料成功", ShadowToast.getTextOfLatestToast());

        // This is built with no intent, so the values can only come from what the first screen
        // stored.
        Activity again = Robolectric.buildActivity(WriteCarInfoActivity.class).setup().get();
        assertEquals("粤B10001", text(again, R.id.write_car_info_car_number_et));
        assertEquals("E1000001", text(again, R.id.write_car_info_engine_number_et));
        assertEquals("LFV2A21K0000001", text(again, R.id.write_car_info_class_number_et));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
