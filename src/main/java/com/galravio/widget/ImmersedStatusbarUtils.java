/*
 * Makes the status bar translucent so the window draws beneath it, then shifts the given top view
 * down by the status bar's height. Call it once per view after setContentView, because each call
 * adds the height again.
 */
package com.galravio.widget;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 沉浸式状态栏: call after setContentView. The status bar turns translucent and the top view
 * (the title area, may be null) moves down by the status bar's height.
 */
public class ImmersedStatusbarUtils {

    public static void initAfterSetContentView(Activity activity, View topView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (topView == null) {
            return;
        }
        int statusBarHeight = 0;
        // Looks up the platform's status bar height resource; when it is not found, resId is 0 and
        // nothing moves.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resId);
        }
        // A fixed height grows with the padding, so the content below the padding keeps its room.
        ViewGroup.LayoutParams params = topView.getLayoutParams();
        // Example: a 144 px title bar under a 72 px status bar becomes 216 px tall with 72 px more
        // top padding. wrap_content and match_parent are negative, so they are skipped; the
        // padding alone grows or fills them.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            topView.setLayoutParams(params);
        }
        topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + statusBarHeight,
                topView.getPaddingRight(), topView.getPaddingBottom());
    }
}
