/*
 * Follows one claim tile from InsureActvity into InsuranceActvity. The intent the tile starts is
 * replayed into a new InsuranceActvity. That screen must show the tile's title, load a URL on the
 * insurer's HTTPS claim host into its WebView, and stay open on a non-Back key.
 */
package com.galravio.personal.homepage;

import static com.galravio.application.Screens.click;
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

@RunWith(RobolectricTestRunner.class)
public class InsureActvityTest {

    @Test
    public void anInsurerTileLoadsItsClaimPage() throws Exception {
        Activity insure = Robolectric.buildActivity(InsureActvity.class).setup().get();

        click(insure.findViewById(R.id.activity_insuer_linear_taipingyang_claim));
        Intent page = shadowOf(insure).getNextStartedActivity();
        // The started intent is only recorded by the shadow, so the target activity is built from
        // it by hand.
        Activity insurance = Robolectric.buildActivity(InsuranceActvity.class, page).setup().get();

        assertEquals("太平洋理赔", ((TextView) insurance.findViewById(R.id.activity_base_title1_tv)).getText().toString());
        String url = shadowOf((WebView) insurance.findViewById(R.id.activity_insurance_web)).getLastLoadedUrl();
        // The loaded URL is the assertion message, so a mismatch prints it.
        assertTrue(url, url.startsWith("https://service1.cpic.com.cn/"));

        // a key that is not Back leaves the page open
        insurance.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(insurance.isFinishing());
    }
}
