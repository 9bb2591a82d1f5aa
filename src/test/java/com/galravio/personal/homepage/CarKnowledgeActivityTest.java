/*
 * Launches CarKnowledgeActivity with the index and title extras the home page's fuel tile passes.
 * It then checks three things: the title reaches the title bar, the WebView loads a URL holding
 * the expected fragment, and a non-Back key leaves the screen open. Robolectric's shadow WebView
 * only records the last URL given to it.
 */
package com.galravio.personal.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarKnowledgeActivityTest {

    @Test
    public void fuelTipsLoadTheFuelPage() {
        // as the home page's fuel tile starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarKnowledgeActivity.class)
                .putExtra("index", 1).putExtra("title", "省油宝典");
        // setup() runs create, start and resume, so the layout is inflated and the WebView's load
        // call has been made before the checks.
        Activity activity = Robolectric.buildActivity(CarKnowledgeActivity.class, intent).setup().get();

        assertEquals("省油宝典", ((TextView) activity.findViewById(R.id.activity_base_title1_tv)).getText().toString());
        String url = shadowOf((WebView) activity.findViewById(R.id.activity_insurance_web)).getLastLoadedUrl();
        // The loaded URL is the assertion message, so a failure prints what was actually loaded.
        assertTrue(url, url.contains("c45ad29c3a2629051753e22c"));

        // a key that is not Back leaves the page open
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
    }
}
