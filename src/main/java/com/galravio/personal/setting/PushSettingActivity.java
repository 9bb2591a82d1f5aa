/*
 * Shows the push-notification settings screen: a switch that registers or unregisters this device
 * for push, and a list of alarm types whose on/off states are encoded into a hex mask sent to the
 * server. The alarm list is a JSONArray kept in the pushalarmState preference. onCreate loads it,
 * the adapter shows it, and the pushid callback flips an entry's state, re-registers and saves the
 * array back. getRegister builds the request from the login type, device ID and getMask, and only
 * a server reply of OK turns the switch on and sets the JPush alias.
 */
package com.galravio.personal.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.adapter.PushSettingAdapter;
import com.galravio.company.interfas.PushAlarmID;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.IllegalQueryInfo;
import com.galravio.util.JpushUtil;
import com.galravio.util.MobileInfoUtils;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_push)
public class PushSettingActivity extends BaseActivity {

    @ViewInject(R.id.activity_push_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_push_list)
    ListView pushlist;
    @ViewInject(R.id.activity_push_register_iv)
    ImageView register;
    //是否开启推送过
    private boolean isPushState = false;
    /**
     * Alarm entries parsed from alarmState; each object carries an id used as a bit position from
     * 0 to 127, a state of 0 or 1, and an alarmType used to match toggles. getMask and pushid both
     * read it, so it must be parsed before either runs.
     */
    private JSONArray jsonarray;
    private String alarmState;
    private PushSettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "消息中心", "", null);
        // The switch icon and list visibility are restored from the saved flag alone, without
        // contacting the server.
        isPushState = (boolean) CommonUtil.getPreference("isPushState", Boolean.class);
        if (isPushState) {
            register.setImageResource(R.mipmap.ic_open);
            pushlist.setVisibility(View.VISIBLE);
        } else {
            register.setImageResource(R.mipmap.ic_close);
            pushlist.setVisibility(View.GONE);
        }
        // An empty stored list falls back to the default IllegalQueryInfo.BYCLALARM, which is
        // saved at once so later visits and toggles start from the same text.
        if (TextUtils.isEmpty(CommonUtil.getPreference("pushalarmState", String.class) + "")) {
            alarmState = IllegalQueryInfo.BYCLALARM;
            CommonUtil.setPreferences("pushalarmState", alarmState);
        } else {
            alarmState = (String) CommonUtil.getPreference("pushalarmState", String.class);
        }
        try {
            // If the text is not a valid JSON array the exception is only printed, leaving
            // jsonarray and adapter unset and the list empty.
            jsonarray = new JSONArray(alarmState);
            // pushid is a field initialiser, so it already exists when the adapter receives it
            // here.
            adapter = new PushSettingAdapter(this, jsonarray, pushid);
            pushlist.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Event({R.id.activity_push_register_iv, R.id.no_push})
    private void touchRegister(View view) {
        Toast.makeText(this,view.getId()+"",Toast.LENGTH_LONG).show();
        switch (view.getId()) {
            case R.id.activity_push_register_iv:
                // Turning off is done locally: the JPush alias is cancelled, the flag saved and
                // the list hidden, with no server request.
                if (isPushState) {
                    register.setImageResource(R.mipmap.ic_close);
                    isPushState=false;
                    JpushUtil.getCancelAlias(this);
                    CommonUtil.setPreferences("isPushState", isPushState);
                    pushlist.setVisibility(View.GONE);
                    return;
                }

                //判断登录状态
                if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
                    getRegister(JpushUtil.getAlias(this, "1"), "vehicleId", Resource.VehID + "");
                } else {
                    getRegister(JpushUtil.getAlias(this, "2"), "userId", Resource.EVUid);
                }
                break;
            case R.id.no_push:
                    Toast.makeText(this,"如果还无法接收到消息,请检查安全软件是否禁用相关权限",Toast.LENGTH_LONG).show();
                // The dialog's confirm button opens the phone's auto-start settings through
                // MobileInfoUtils; the cancel button has no action.
                CommonUtil.showDialogWithSure(this, "推送设置", "请确保开启授权自启动和唤醒功能", "去设置", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobileInfoUtils.jumpStartInterface(PushSettingActivity.this);
                    }
                }, null);
                break;
        }
    }

    /**
     * Registers this device with the server; aliasKey names the extra parameter, vehicleId or
     * userId, that holds selfKey. The mask reflects jsonarray at call time, so callers must update
     * the array first.
     */
    public void getRegister(String alias, String aliasKey, String selfKey) {
        final Map<String, String> params = new HashMap<>();
        params.put("id", alias);
        params.put(aliasKey, selfKey);
        params.put("imei", CommonUtil.getDeviceID(this));
        params.put("mask", getMask());
        params.put("platform", "android");
        TrackingRequest.sendRequest2(this, "AppRegister.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // A reply without ret is ignored, as is any ret other than OK or FAIL.
                    if (jo == null || !jo.has("ret")) {
                        return;
                    }
                    if (jo.optString("ret").equals("OK")) {
                        pushlist.setVisibility(View.VISIBLE);
                        register.setImageResource(R.mipmap.ic_open);
                        isPushState = true;
                        // After a successful registration the flag is saved and the JPush alias is
                        // set, with the login-type check repeated here to pick "1" or "2".
                        CommonUtil.setPreferences("isPushState", isPushState);
                        //判断登录状态
                        if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
                            JpushUtil.setAlias(PushSettingActivity.this, "1");
                        } else {
                            JpushUtil.setAlias(PushSettingActivity.this, "2");
                        }
                    } else if (jo.optString("ret").equals("FAIL")) {
                        // FAIL shows the server's msg when present and non-empty, otherwise a
                        // generic failure text.
                        if (jo.has("msg") && !TextUtils.isEmpty(jo.optString("msg"))) {
                            ToastUtil.showShort(jo.optString("msg"));
                        } else {
                            ToastUtil.showShort("开启推送功能失败");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort("开启推送功能失败");
            }
        });
    }

    /**
     * Builds a 128-slot table indexed by each entry's id and holding its state, then turns it into
     * hex. Ids must lie in 0 to 127 or the table index throws, and each state should be 0 or 1 so
     * it adds one binary digit. Ids missing from the list stay 0.
     */
    public String getMask() {
        int[] sz = new int[128];
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject job = jsonarray.optJSONObject(i);
            int id = job.optInt("id");
            int state = job.optInt("state");
            sz[id] = state;
        }
        String mask = returnMask(sz, 8, "");
        return mask;
    }

    //    map 递归查询的状态数据
//    index  下标
//    s     16进制结果值
    public static String returnMask(int[] map, int index, String s) {
        // Each call takes the eight slots below index in reverse, map[index-1] down to
        // map[index-8], so the higher id becomes the higher bit, appends their two hex digits and
        // recurses 8 further. Starting at 8 with 128 slots gives 16 groups and a 32-digit result;
        // the call with index 136 ends it. Example: only id 0 set gives "01" for the first group,
        // only id 7 gives "80".
        if (index > map.length) {
            return s;
        }
        String binStr = "";
        for (int i = index - 1; i >= index - 8; i--) {
            binStr += map[i];
        }
        return returnMask(map, index + 8, s + binaryString2hexString(binStr));
    }

    /**
     * 二进制转十六进制
     * param bString
     */
    public static String binaryString2hexString(String bString) {
        // Input must be a non-empty binary string of whole bytes, otherwise null is returned;
        // returnMask always passes eight digits.
        if (bString == null || bString.equals("") || bString.length() % 8 != 0) {
            return null;
        }

        StringBuffer tmp = new StringBuffer();
        int iTmp = 0;
        // Each four digits become one hex digit, weighted 8, 4, 2, 1: "10100011" gives a (10) then
        // 3, so "a3".
        for (int i = 0; i < bString.length(); i += 4) {
            iTmp = 0;
            for (int j = 0; j < 4; j++) {
                iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        return tmp.toString();
    }

    /**
     * Handed to the adapter; when state receives an entry, the first entry with the same alarmType
     * has its state inverted, a passed state of "1" storing "0" and anything else storing "1". The
     * new mask is then registered, the array saved and the list redrawn.
     */
    PushAlarmID pushid = new PushAlarmID() {
        @Override
        public void state(JSONObject job) {
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject ki = jsonarray.optJSONObject(i);
                if (job.optString("alarmType").equals(ki.optString("alarmType"))) {
                    try {
                        if (job.optString("state").equals("1")) {
                            // States are stored as strings; getMask's optInt still reads them as
                            // numbers.
                            ki.put("state", 0 + "");
                        } else {
                            ki.put("state", 1 + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            //判断登录状态
            if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
                // Re-registering sends the mask already changed above; the preference write
                // follows regardless, so a later launch shows the toggled list even if the request
                // fails.
                getRegister(JpushUtil.getAlias(PushSettingActivity.this, "1"), "vehicleId", Resource.VehID + "");
            } else {
                getRegister(JpushUtil.getAlias(PushSettingActivity.this, "2"), "userId", Resource.EVUid);
            }
            CommonUtil.setPreferences("pushalarmState", jsonarray.toString());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 888 from a returning screen shows the permission hint toast.
        if(resultCode==888){
            Toast.makeText(this,"如果还无法接收到消息,请检查安全软件是否禁用相关权限",Toast.LENGTH_LONG).show();
        }
    }
}
