package com.galravio.personal.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Test
    public void theScreenShowsTheTitleItIsOpenedWith() {
        // as the setting page's version row opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("title", "版本信息");
        Activity activity = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();

        assertEquals("版本信息", ((TextView) activity.findViewById(R.id.activity_base_title1_tv)).getText().toString());
    }
}
