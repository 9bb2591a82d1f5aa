/*
 * Checks the guide screen: three pager pages with one dot each, only the current page's dot
 * enabled, and an enter button that appears only on the last page and opens the company login
 * screen before closing the guide.
 */
package com.galravio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.aldetia.company.main.CloudLoginActivity;
import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void threeGuidePagesWithDotsThenEnterOpensLoginTheFirstTime() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.activity_welcome_view_pager);
        ViewGroup dots = welcome.findViewById(R.id.activity_welcome_dot_ll);
        View enter = welcome.findViewById(R.id.activity_welcome_text_experience);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(dots.getChildAt(0).isEnabled());
        // On page 0 the enter button is hidden.
        assertFalse(enter.isShown());

        // Index 2 is the last of the three pages. Selecting it must move the enabled dot from the
        // first to the third child and show the enter button.
        pager.setCurrentItem(2);
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(2).isEnabled());
        assertTrue(enter.isShown());
        enter.performClick();
        Screens.started(CloudLoginActivity.class);
        assertTrue(welcome.isFinishing());
    }
}
