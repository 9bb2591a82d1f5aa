/*
 * Checks that NewsDetailActvity loads its link extra into its WebView. The link is built on
 * TrackingApiConfig.TRACKING_HTTP_URL, as a carousel news item passes it.
 */
package com.galravio.personal.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActvityTest {

    @Test
    public void theNewsLinkIsLoaded() {
        // as a news page of the home carousel starts it, with the feed's docurl
        String link = TrackingApiConfig.TRACKING_HTTP_URL + "news/doc/0";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActvity.class).putExtra("link", link);
        Activity activity = Robolectric.buildActivity(NewsDetailActvity.class, intent).setup().get();

        // Equality rather than a contains check means the activity must load the link exactly as
        // given, with nothing added or removed.
        assertEquals(link, shadowOf((WebView) activity.findViewById(R.id.activity_insurance_web)).getLastLoadedUrl());
    }
}
