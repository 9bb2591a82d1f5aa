/*
 * Drives the About screen under Robolectric from start to finish. It checks the title and version
 * text, then opens the explanation screen and checks its text and logo. Last it reopens the
 * welcome guide and checks that skipping it now returns to About. Screens.click presses a view,
 * and Screens.started is used to take the intent that press started for the named screen.
 */
package com.galravio.personal.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.application.Screens;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionExplainsTheAppAndReopensTheGuideWhichLeadsBack() throws Exception {
        // the guide was skipped on the first run
        Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.activity_welcome_text_skip).performClick();
        // Clears the intents started by the first skip, so that the later started(...) lookups
        // only see what the About screen's own clicks start.
        shadowOf(TrackingApplication.getApplication()).clearNextStartedActivities();

        // The title is passed as the "title" extra, and the base title bar is expected to show it
        // unchanged.
        Intent intent = new Intent(TrackingApplication.getApplication(), AboutActivity.class).putExtra("title", "关于");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("关于", text(about, R.id.activity_base_title1_tv));
        assertEquals("1.0.0", text(about, R.id.activity_about_verson_name_tv));

        Screens.click(about.findViewById(R.id.activity_about_relative_explain));
        Intent explain = Screens.started(AboutBsjActivity.class);
        AboutBsjActivity bsj = Robolectric.buildActivity(AboutBsjActivity.class, explain).setup().get();
        String content = text(bsj, R.id.activity_about_bsj_content_tv);
        // The body must open with two tabs and the app name in quotes, read from resources so a
        // renamed app still matches; the whole text is the failure message.
        assertTrue(content, content.startsWith("\t\t\"" + bsj.getString(R.string.app_name) + "\"是我司"));
        assertTrue(((ImageView) bsj.findViewById(R.id.activity_about_bsj_logo_iv)).getDrawable() != null);

        // Reopening the guide also finishes About (checked below), so going back has to start a
        // new About screen.
        Screens.click(about.findViewById(R.id.activity_about_relative_welcome));
        Intent guide = Screens.started(WelcomeActivity.class);
        assertTrue(about.isFinishing());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
        welcome.findViewById(R.id.activity_welcome_text_skip).performClick();
        // Skipping the guide opened from About must lead back to AboutActivity.
        Screens.started(AboutActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
