package com.galravio.application;

import com.galravio.company.data.DataProvider;

import org.robolectric.Robolectric;

/**
 * The app as Android starts it: Android creates the manifest's content providers before the
 * application, which Robolectric leaves out. robolectric.properties names this class.
 */
public class HostTrackingApplication extends TrackingApplication {
    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(DataProvider.class, getPackageName());
        super.onCreate();
    }
}
