/*
 * Shows short or long toasts from any thread by posting them to a handler on the main looper, with
 * the application as context.
 */
package com.galravio.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galravio.application.TrackingApplication;

/**
 * Toasts from any thread; they are shown on the main thread.
 */
public class ToastUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        // Posted even when already on the main thread, so the toast appears only after the current
        // work returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TrackingApplication.getApplication(), text, duration).show();
            }
        });
    }
}
