package com.galravio.personal.setting;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutBsjActivityTest {

    @Test
    public void theLogoAndTheAppDescriptionShow() {
        // AboutActivity starts it without extras
        Activity activity = Robolectric.buildActivity(AboutBsjActivity.class).setup().get();

        String text = ((TextView) activity.findViewById(R.id.activity_about_bsj_content_tv)).getText().toString();
        assertTrue(text, text.startsWith("\t\t\"" + activity.getString(R.string.app_name) + "\"是我司"));
        assertTrue(((ImageView) activity.findViewById(R.id.activity_about_bsj_logo_iv)).getDrawable() != null);
    }
}
