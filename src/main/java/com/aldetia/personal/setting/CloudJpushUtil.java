/*
 * Sets the JPush alias that ties this device to the logged-in vehicle or user. setAlias builds the
 * alias and posts it to a shared handler, which passes it to JPush with no tags; the shared
 * callback only logs the result code. getAlias builds the same string without sending it, so
 * callers can register it with the server. getCancelAlias clears the alias, but only while push is
 * marked on.
 */
package com.aldetia.personal.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.application.TrackingApplication;
import com.galravio.util.CommonUtil;

import java.util.Set;

import org.xutils.common.util.LogUtil;

public class CloudJpushUtil {
    /**
     * Message 1001 carries the alias string in obj; any other what value is only logged.
     */
    public final static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1001:
                    LogUtil.i("Set alias in handler.");
                    JPushInterface.setAliasAndTags(TrackingApplication.getApplication(), (String) msg.obj, null, mAliasCallback);
                    break;


                default:
                    LogUtil.i("Unhandled msg - " + msg.what);
            }
        }
    };

    public final static TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs = "";
            // 0 is success and 6002 is a timeout; nothing retries here, and every outcome is only
            // logged.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    LogUtil.i(logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtil.i(logs);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtil.i(logs);
            }
        }
    };


    public static void setAlias(Context context, String where) {
        String alias = "";
        // Uses the first three characters of the device ID, so the ID must have at least three.
        String deviceId = CommonUtil.getDeviceID(context).substring(0,3);
        //在后面加上自定义特殊字符，防止别名与其他别名重复
        if (where.equals("1")) {
            // The alias is the ID plus three device characters plus the push app key. For example,
            // vehicle 42 with a device ID starting "abc" gives "42abc" followed by the key. Any
            // where other than "1" or "2" leaves the alias empty.
            alias = Resource.cloudVehID + deviceId +TrackingApiConfig.PUSH_AppKey;
        } else if (where.equals("2")) {
            alias = Resource.cloudEVUid + deviceId+TrackingApiConfig.PUSH_AppKey;
        }
        // An empty alias is sent too; getCancelAlias relies on this to clear it.
        mHandler.sendMessage(mHandler.obtainMessage(1001, alias));
    }

    /**
     * 退出登录取消别名
     */
    public static void getCancelAlias(Context context) {
        // Reads the stored push flag, so callers must call this before saving isPushState as
        // false, or nothing is cleared.
        boolean isPush = (boolean) CommonUtil.getPreference("isPushState", Boolean.class);
        if (isPush) {
            setAlias(context, "");
        }

    }

    /**
     * Must build the alias exactly like setAlias, because the server registration uses this value
     * as its id while JPush receives the one from setAlias.
     */
    public static String getAlias(Context context, String where) {
        String alias = "";
        String deviceId = CommonUtil.getDeviceID(context).substring(0,3);
        //在后面加上自定义特殊字符，防止别名与其他别名重复
        if (where.equals("1")) {
            alias = Resource.cloudVehID + deviceId +TrackingApiConfig.PUSH_AppKey;
        } else if (where.equals("2")) {
            alias = Resource.cloudEVUid + deviceId+TrackingApiConfig.PUSH_AppKey;
        }
        return alias;
    }
}
