/*
 * Everything happens in one polling loop that advances the main looper in half-second slices. On
 * each pass it picks the top window: a showing dialog wins over a showing popup, and a popup wins
 * over the activity's decor view. The newest toast, popup and dialog are each compared with the
 * last one printed, so each appears once. The head of the tap list is searched only in the top
 * window and removed once tapped. An activity started during the pass is then built from its
 * intent and becomes the current screen. Only seen views are printed or matched.
 */
package com.galravio.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import server.TrackingServer;

/**
 * The start: runs the app with Robolectric as its Android host against the stand-in server.
 * It grants the manifest's permissions, starts StartActivity (or the activity named by the
 * property "launch"), runs the main looper for "launch.seconds" seconds (default 15) and prints
 * each screen that comes up with its visible texts, and each toast, popup and dialog. The property
 * "launch.tap" lists texts to tap, one after another, as each appears on the screen or its popup
 * (e.g. "跳过"). Run by the
 * README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        TrackingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Reads the permissions the manifest requests and grants them all, so the app's permission
        // checks pass without prompting.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        String name = System.getProperty("launch", "com.galravio.main.StartActivity");
        // Splitting the empty default gives one empty entry. remove("") drops that first empty
        // entry, so an unset property leaves no taps.
        LinkedList<String> taps = new LinkedList<>(Arrays.asList(System.getProperty("launch.tap", "").split(",")));
        taps.remove("");
        Activity screen = show(start(new Intent(app, Class.forName(name))));
        // With the default of 15, the loop runs for 15000 ms of wall-clock time.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launch.seconds", 15);
        CharSequence lastToast = null;
        PopupWindow lastPopup = null;
        Dialog lastDialog = null;
        while (System.currentTimeMillis() < end) {
            // idleFor advances the looper clock 500 ms and runs what falls due. The real sleep
            // that follows gives background threads, such as network calls, time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            // getTextOfLatestToast keeps returning the same toast on every pass, so only a text
            // different from the last one printed is shown.
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("  toast: " + toast);
                lastToast = toast;
            }
            View top = screen.getWindow().getDecorView();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                top = popup.getContentView();
                if (popup != lastPopup) {
                    System.out.println("  popup: " + String.join(" | ", texts(top)));
                    lastPopup = popup;
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                top = dialog.getWindow().getDecorView();
                if (dialog != lastDialog) {
                    System.out.println("  dialog: " + String.join(" | ", texts(top)));
                    lastDialog = dialog;
                }
            }
            // Only the head of the list is looked for. If its text isn't on the top window yet,
            // later passes try again.
            View tap = taps.isEmpty() ? null : find(top, taps.peek());
            if (tap != null) {
                System.out.println("  tap: " + taps.remove());
                // The matched view is often a label inside a clickable row, so the code climbs to
                // the nearest clickable ancestor. The climb stops at the root, where getParent()
                // is no longer a View.
                while (!tap.isClickable() && tap.getParent() instanceof View) {
                    tap = (View) tap.getParent();
                }
                Thread.sleep(310); // xUtils drops a click within 300 ms of the last one
                tap.performClick();
                // peekNextStartedActivity does not consume the intent. If the tap started nothing,
                // the current screen is printed again to show its new state; otherwise the intent
                // is handled just below.
                if (shadowOf(app).peekNextStartedActivity() == null) {
                    show(screen);
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only intents naming a component can be built into an activity. Others are taken from
            // the queue and dropped.
            if (next != null && next.getComponent() != null) {
                screen = show(start(next));
            }
        }
        TrackingServer.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is loaded by the name the intent's component carries, hence the unchecked
        // cast.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Activity show(Activity activity) {
        // One second of looper time lets delayed start-up work fill the screen before its texts
        // are printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts(activity.getWindow().getDecorView())));
        return activity;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** Shown, and not one of a pager's other pages. */
    private static boolean seen(View view) {
        // A ViewPager keeps its pages laid side by side and all report shown. Only the page whose
        // left edge equals currentItem times the pager width is on screen; for example, item 1 of
        // a 480-wide pager starts at 480.
        return view.isShown() && (!(view.getParent() instanceof ViewPager)
                || view.getLeft() == ((ViewPager) view.getParent()).getCurrentItem() * ((ViewPager) view.getParent()).getWidth());
    }

    /** The seen view whose text is this text, or null. */
    private static View find(View view, String text) {
        if (!seen(view)) {
            return null;
        }
        // Text is trimmed before comparing, and the search is depth-first, so the first seen match
        // in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (!seen(view)) {
            return;
        }
        // Empty labels are skipped. Newlines become spaces so each screen prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
