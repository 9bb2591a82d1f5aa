/*
 * Fills in CloudChangeInsuranceActivity through its controls and saves with the title bar's right
 * button. It then opens a fresh screen for vehicle 20008 and checks that the saved values load
 * back from the server. open() goes through Screens.insurance, which fetches the insurer and
 * insurance-type lists and passes them as extras, then idles the main looper. The last part checks
 * that the type sheet starts from the loaded types instead of an empty choice.
 */
package com.aldetia.personal.setting;

import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.insurance;
import static com.galravio.application.Screens.popup;
import static com.galravio.application.Screens.toast;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudChangeInsuranceActivityTest {

    @Test
    public void savesInsuranceAndMaintenanceAndLoadsThemBack() throws Exception {
        Activity screen = open();
        ((MaterialSpinner) screen.findViewById(R.id.activity_cloud_change_insuranceCompany_sp)).setSelectedIndex(1);
        text(screen, R.id.activity_cloud_change_insuranceNum_tv).setText("TP2026000008");
        click(screen.findViewById(R.id.activity_cloud_change_insuranceType_tv));
        ViewGroup types = (ViewGroup) popup().getContentView().findViewById(R.id.window_cloud_chooseLayout);
        // Children 0 and 2 are ticked. They are expected back as "交强险,第三者责任险", joined by a comma
        // in the sheet's order.
        types.getChildAt(0).performClick();
        types.getChildAt(2).performClick();
        click(screen.findViewById(R.id.activity_cloud_change_registerDate_tv));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 0, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date dialog's OK opens a second dialog, whose OK is pressed next. Month 0 in
        // updateDate is January, so the label must start with 2026-01-05.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        text(screen, R.id.activity_cloud_change_serviceNum_et).setText("20000");
        // The right button of the title bar saves; success is shown by the toast 修改资料成功.
        screen.findViewById(R.id.activity_base_right_tv).performClick();
        toast("修改资料成功");

        Activity again = open();
        // Waits until the second screen has loaded the saved policy number from the server.
        until(() -> "TP2026000008".equals(text(again, R.id.activity_cloud_change_insuranceNum_tv).getText().toString()));
        assertEquals("太平洋保险", text(again, R.id.activity_cloud_change_insuranceCompany_sp).getText().toString());
        assertEquals("交强险,第三者责任险", text(again, R.id.activity_cloud_change_insuranceType_tv).getText().toString());
        assertTrue(text(again, R.id.activity_cloud_change_registerDate_tv).getText().toString().startsWith("2026-01-05"));
        assertEquals("20000", text(again, R.id.activity_cloud_change_serviceNum_et).getText().toString());

        // the sheet starts from the loaded types: a tap adds one to them
        click(again.findViewById(R.id.activity_cloud_change_insuranceType_tv));
        ((ViewGroup) popup().getContentView().findViewById(R.id.window_cloud_chooseLayout)).getChildAt(1).performClick();
        // Adding child 1 places 车损险 between the loaded two, in sheet order 0, 1, 2.
        assertEquals("交强险,车损险,第三者责任险", text(again, R.id.activity_cloud_change_insuranceType_tv).getText().toString());
    }

    /** As the setting tab opens it: the vehicle and the company and type lists it loaded. */
    private static Activity open() throws Exception {
        Activity screen = insurance(CloudChangeInsuranceActivity.class, "20008");
        // Idles so that work posted during creation runs before the test touches the controls.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static TextView text(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }
}
