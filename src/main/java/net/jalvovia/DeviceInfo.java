/*
 * getSdkVersion turns Build.VERSION.SDK_INT into its decimal text, so level 21 gives "21";
 * getAppId always returns the same constant.
 */
package net.jalvovia;

import android.os.Build;

/**
 * The device facts HttpExecutor sends or checks. No app id is set, so no request records are
 * posted.
 */
public class DeviceInfo {

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getAppId() {
        return "";
    }
}
