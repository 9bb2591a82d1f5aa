/*
 * Wipes every key in the app's shared preferences file named by Resource; commit writes at once
 * and blocks until the write is done.
 */
package com.galravio.util;

import android.content.Context;

import com.galravio.application.Resource;

/**
 * Clears what the app has stored.
 */
public class DataCleanManager {

    /** Clears the app's preferences. */
    public static void cleanSharedPreference(Context context) {
        context.getSharedPreferences(Resource.SharedPreferencesFile, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
