/*
 * Opens the phone maker's auto-start settings page when one is known and installed for this
 * device, and otherwise the system's details page for this app. The maker is matched in lower case
 * against a fixed table of package and activity names.
 */
package com.galravio.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 跳转到手机的自启动管理页面; where the phone has none, to the app's details page.
 */
public class MobileInfoUtils {

    // {manufacturer, package, activity} of the known auto-start pages.
    private static final String[][] START_PAGES = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
    };

    public static void jumpStartInterface(Context context) {
        Intent intent = new Intent();
        // Required when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        for (String[] page : START_PAGES) {
            if (manufacturer.equals(page[0])) {
                intent.setComponent(new ComponentName(page[1], page[2]));
                // Checked first because the page may not exist on every system version, and
                // startActivity throws for a component that does not resolve.
                if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                    context.startActivity(intent);
                    return;
                }
            }
        }
        // Clears any component left from a failed match; otherwise the intent would still target
        // it instead of the settings action.
        intent.setComponent(null);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
