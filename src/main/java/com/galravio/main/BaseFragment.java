/*
 * Base page fragment: its view comes from xUtils injection, it offers the slide transitions for
 * moving forward or back between screens, and it sizes logo images to the full screen width with
 * the height kept in proportion.
 */
package com.galravio.main;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravio.application.TrackingConfig;
import com.galravio.cloud_lgcl.R;

import org.xutils.x;

/**
 * Base of the pages: injects the xUtils annotations into the page's @ContentView layout.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named by the subclass's @ContentView and binds its
        // @ViewInject fields, so subclasses need not override this.
        return x.view().inject(this, inflater, container);
    }

    public void showForwardAnim() {
        // Takes effect only when called right after startActivity or finish on the host activity;
        // the new screen enters from the right.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void showBackwardAnim() {
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Sizes a logo to the screen width, keeping the aspect ratio of the cached picture when there
     * is one, else of the image the view shows.
     */
    public ViewGroup.LayoutParams calImageLayoutParams(Activity activity, ImageView imageView, String cachedPicName) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is read: no bitmap is allocated, and decodeFile just fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        if (cachedPicName != null) {
            BitmapFactory.decodeFile(TrackingConfig.DOCUMENT_FILE_PATH + cachedPicName, options);
        }
        int picWidth = options.outWidth;
        int picHeight = options.outHeight;
        // With no cached name outWidth stays 0, and a failed decode leaves it non-positive, so the
        // size of the drawable shown is used instead.
        if (picWidth <= 0 && imageView.getDrawable() != null) {
            picWidth = imageView.getDrawable().getIntrinsicWidth();
            picHeight = imageView.getDrawable().getIntrinsicHeight();
        }
        // The view's own params object is changed in place and returned; setting it back with
        // setLayoutParams makes the view lay out again.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        if (picWidth > 0) {
            // Example: a screen 1080 wide and a picture 750 by 300 give a height of 1080 * 300 /
            // 750 = 432. With no usable size the height keeps its layout value.
            params.height = width * picHeight / picWidth;
        }
        return params;
    }
}
