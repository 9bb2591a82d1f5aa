/*
 * Checks ContactInsuranceActvity's insurer list and call flow. Tapping a row opens a dialog
 * showing that row's number, and the dialog's call button starts an ACTION_CALL intent for the
 * matching tel: URI. The shadow TelephonyManager is set to SIM ready before any tap, as on a phone
 * with a usable SIM.
 */
package com.galravio.personal.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactInsuranceActvityTest {

    @Test
    public void tappingAnInsurerAsksThenCallsIt() {
        Activity activity = Robolectric.buildActivity(ContactInsuranceActvity.class).setup().get();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        ListView list = (ListView) activity.findViewById(R.id.activity_ci_listview);
        // A ListView under Robolectric has no child rows until it is laid out. populateItems
        // creates them, so getChildAt and performClick have a row to act on.
        shadowOf(list).populateItems();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("中国平安保险:\t95511", ((TextView) list.getChildAt(1).findViewById(R.id.contactinsurance)).getText().toString());

        list.getChildAt(1).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("95511", ((TextView) ask.findViewById(R.id.dialog_ci_phone)).getText().toString());
        ask.findViewById(R.id.dialog_ci_call).performClick();

        // The call intent is only recorded by the shadow activity, not dispatched.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95511", call.getDataString());
    }
}
