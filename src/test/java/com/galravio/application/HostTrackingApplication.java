/*
 * Prepares the content provider, an ANDROID_ID and a storage path before
 * TrackingApplication.onCreate runs.
 */
package com.galravio.application;

import android.os.Environment;
import android.provider.Settings;

import com.galravio.company.data.DataProvider;

import org.robolectric.Robolectric;

/**
 * The app as a device starts it: Android creates the manifest's content providers before the
 * application, and the device has an ANDROID_ID; Robolectric leaves both out. Each start on a
 * device is a new process, whose download folder follows its own storage; the tests share one JVM.
 * robolectric.properties names this class.
 */
public class HostTrackingApplication extends TrackingApplication {
    @Override
    public void onCreate() {
        // The provider is set up first, before super.onCreate, so that the application's own start
        // can reach it.
        Robolectric.setupContentProvider(DataProvider.class, getPackageName());
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The field is static and shared by every test in the JVM, so it is reset on each start
        // from that test's storage directory.
        TrackingConfig.DOCUMENT_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/cloud_lgcl/";
        super.onCreate();
    }
}
