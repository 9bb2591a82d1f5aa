package com.galravio.application;

import android.os.Environment;

/**
 * Fixed app settings.
 */
public class TrackingConfig {
    /** Folder of the downloaded start images and the update apk, ends with "/". */
    public static String DOCUMENT_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/cloud_lgcl/";
}
