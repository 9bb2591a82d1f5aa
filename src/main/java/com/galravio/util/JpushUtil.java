/*
 * Registers the push alias of the logged-in user with JPush and clears it on logout. The alias
 * joins an id chosen by where, a short device prefix and the push app key. The shared callback
 * only logs the result code.
 */
package com.galravio.util;

import android.content.Context;

import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;

import org.xutils.common.util.LogUtil;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * Push alias of the galravio logins, on CloudJpushUtil's model: "1" the personal vehicle
 * (Resource.VehID), "2" the company user (Resource.EVUid).
 */
public class JpushUtil {
    private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            LogUtil.i(code == 0 ? "Set tag and alias success" : "Failed with errorCode = " + code);
        }
    };

    public static void setAlias(Context context, String where) {
        // The application context is used so the push SDK holds no activity.
        JPushInterface.setAliasAndTags(context.getApplicationContext(), getAlias(context, where), null, mAliasCallback);
    }

    /**
     * 退出登录取消别名
     */
    public static void getCancelAlias(Context context) {
        if ((boolean) CommonUtil.getPreference("isPushState", Boolean.class)) {
            // Runs only when the isPushState preference is on; the empty where makes getAlias
            // return "", and that is the alias set.
            setAlias(context, "");
        }
    }

    /** The login's id, the first 3 characters of the device id and the app key; "" for any other where. */
    public static String getAlias(Context context, String where) {
        // Example: with where "1", the alias is VehID, then the first three characters of the
        // device id, then the app key.
        String deviceId = CommonUtil.getDeviceID(context).substring(0, 3);
        if (where.equals("1")) {
            return Resource.VehID + deviceId + TrackingApiConfig.PUSH_AppKey;
        } else if (where.equals("2")) {
            return Resource.EVUid + deviceId + TrackingApiConfig.PUSH_AppKey;
        }
        return "";
    }
}
