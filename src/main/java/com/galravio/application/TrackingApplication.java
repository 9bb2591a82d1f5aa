/*
 * Keeps the running Application in a static field and starts xUtils when the process starts.
 */
package com.galravio.application;

import android.app.Application;

import org.xutils.x;

/**
 * The application: starts xUtils and hands itself out as the app-wide Context.
 */
public class TrackingApplication extends Application {
    private static TrackingApplication application;

    public static Application getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication returns null until this line has run.
        application = this;
        x.Ext.init(this);
    }
}
