/*
 * Registers the device for push delivery with the server by posting the given id, one
 * caller-chosen key/value pair, the device ID, an alarm mask, the platform and the push app key to
 * the AppRegister endpoint. The mask comes from the alarm-state JSON array kept in preferences.
 * When the stored text is empty, the IllegalQueryInfo.CLOUDALARM default is used and saved
 * instead. An OK reply sets the saved push flag and applies an alias chosen by the last login
 * type. A FAIL reply or a transport error shows a toast.
 */
package com.aldetia.personal.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galravio.api.TrackingRequest;
import com.galravio.application.TrackingApiConfig;
import com.galravio.util.CommonUtil;
import com.galravio.util.IllegalQueryInfo;
import com.galravio.util.ToastUtil;
import com.aldetia.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送注册
 */
public class CloudPushRegister {
    /**
     * 服务器注册推送
     */
    public static void getRegister(final Context context, String id, final String key, String value) {
        // Besides id, the request carries exactly one extra field whose name is given by key, with
        // value sent under it unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put(key, value);
        String imei = CommonUtil.getDeviceID(context);
        Log.i("TAG", "imei:" + imei);
        params.put("imei", imei);
        String mask = getMask();
        params.put("mask", mask);
        params.put("platform", "android");
        params.put("appkey", TrackingApiConfig.PUSH_AppKey);

        CloudRequest.sendRecordRequest(context, "http/Push/AppRegister.json", params, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            // A reply without ret, or with a ret other than OK or FAIL, is
                            // ignored. A body that isn't JSON is caught below and only printed.
                            if (null != jo && jo.has("ret")) {
                                if (jo.optString("ret").equals("OK")) {
                                    CommonUtil.setPreferences("isPushState", true);
                                    // Alias "1" follows a personal login and "2" any other, the
                                    // same mapping the settings screen uses.
                                    boolean isPersonal = (boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class);
                                    if (isPersonal) {
                                        //开启推送为true就给别名
                                        CloudJpushUtil.setAlias(context, "1");
                                    } else {
                                        CloudJpushUtil.setAlias(context, "2");
                                    }
                                } else if (jo.optString("ret").equals("FAIL")) {
                                    // A non-empty server msg is shown as is; otherwise the fixed
                                    // failure text appears.
                                    if (jo.has("msg") && !TextUtils.isEmpty(jo.optString("msg"))) {
                                        ToastUtil.showShort(jo.optString("msg"));
                                    } else {
                                        ToastUtil.showShort("开启推送功能失败");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String errorMessage) {
                        ToastUtil.showShort("开启推送功能失败");
                    }
                }
        );
    }

    /**
     * 获取推送报警设置
     */
    private static String getMask() {
        // Builds the mask by putting each entry's state at slot id-1 of a 26-slot array, then
        // joining the slots from index 25 down to 0. For example, entries {id 1, state "1"} and
        // {id 2, state "0"} make the mask end in "01", because slot 1 is read before slot 0.
        String state = "";
        String alarmState = "" + CommonUtil.getPreference("pushCloudalarmState", String.class);
        boolean isRefresh = TextUtils.isEmpty(alarmState);
        // An empty stored string makes the default array the one used, and saves it so later reads
        // find it.
        if (isRefresh) {
            state = IllegalQueryInfo.CLOUDALARM;
            CommonUtil.setPreferences("pushCloudalarmState", state);
        } else {
            state = (String) CommonUtil.getPreference("pushCloudalarmState", String.class);
        }
        String mask = "";
        try {
            JSONArray jsonarray = new JSONArray(state);
            String[] num = new String[26];
            for (int i = 0; i < jsonarray.length(); i++) {
                try {
                    // An entry whose id is outside 1..26, or that is not an object, throws here.
                    // The inner catch skips that entry, and the rest of the mask is still built.
                    num[(jsonarray.optJSONObject(i).optInt("id")) - 1] = jsonarray.optJSONObject(i).optString("state");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            for (int j = num.length - 1; j >= 0; j--) {
                mask += num[j];
            }

        } catch (JSONException e) {
            // If the stored text is not a JSON array, the returned mask is the empty string.
            e.printStackTrace();
        }
        return mask;
    }
}
