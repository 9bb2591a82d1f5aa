/*
 * A builder that turns a layout resource into a focusable popup. Settings collect in the builder;
 * create then inflates the layout, lets the caller bind child views, and measures any wrap_content
 * side. Finally it builds the window with a transparent background so that touches outside can
 * dismiss it.
 */
package com.galravio.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow built from a layout: the builder inflates it, hands it to the ViewInterface for
 * its child views, and sizes the window. A wrap_content size is measured at once, so getWidth()
 * and getHeight() give pixels before the window is shown.
 */
public class CommonPopupWindow extends PopupWindow {

    private CommonPopupWindow(View contentView, int width, int height) {
        // Focusable is true, so the popup takes touch and key focus and the back key can close it.
        super(contentView, width, height, true);
    }

    /**
     * Receives the inflated root and the layout id, so one listener can serve several layouts.
     */
    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    public static class Builder {
        private final Context context;
        private int layoutResId;
        /**
         * Defaults to wrap_content, which create replaces with the measured size.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private ViewInterface listener;
        private boolean outsideTouchable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        /**
         * Call after setView; each call inflates a new view and builds a new window.
         */
        public CommonPopupWindow create() {
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            if (listener != null) {
                // Runs before measuring, so any text or visibility set here counts toward the
                // measured size.
                listener.getChildView(view, layoutResId);
            }
            int w = width;
            int h = height;
            if (w == ViewGroup.LayoutParams.WRAP_CONTENT || h == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // UNSPECIFIED lets the content take its natural size. Example: a fixed width of
                // 300 and a wrap_content height keep w = 300 and take h from the measurement;
                // match_parent is passed on unmeasured.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                if (w == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    w = view.getMeasuredWidth();
                }
                if (h == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    h = view.getMeasuredHeight();
                }
            }
            CommonPopupWindow window = new CommonPopupWindow(view, w, h);
            // Outside touches only dismiss when the window has a background.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setOutsideTouchable(outsideTouchable);
            return window;
        }
    }
}
