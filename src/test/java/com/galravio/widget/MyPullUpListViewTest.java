/*
 * Checks that MyPullUpListView calls its callback when a scroll comes to rest with the last item
 * shown, and no longer does so once the footer is dismissed. The scroll callbacks are called
 * directly with made-up positions.
 */
package com.galravio.widget;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;

import com.galravio.application.TrackingApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPullUpListViewTest {
    /**
     * JUnit makes a new instance for each test, so the count starts at 0 every time.
     */
    private int loads;

    @Test
    public void reachingTheEndAsksForMoreUntilTheFooterIsDismissed() {
        MyPullUpListView list = new MyPullUpListView(TrackingApplication.getApplication());
        list.setMyPullUpListViewCallBack(new MyPullUpListView.MyPullUpListViewCallBack() {
            @Override
            public void scrollBottomState() {
                loads++;
            }
        });

        // Traced: first 5 plus 6 visible is 10, short of 20 items, so coming to rest asks for
        // nothing.
        list.onScroll(list, 5, 6, 20);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, loads);

        // Traced: 14 plus 6 is 20, equal to the total, so coming to rest asks once.
        list.onScroll(list, 14, 6, 20);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads);

        list.setDissFooter();
        // The last scroll still ended at the bottom, yet no more loads are asked for.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads);
    }
}
