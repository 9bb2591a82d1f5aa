/*
 * Screen that switches push delivery on and off and lets the user toggle each alarm type. onCreate
 * reads the alarm-state JSON array from preferences, using the IllegalQueryInfo.CLOUDALARM default
 * when the stored text is empty, and shows it through PushSettingAdapter. The pushid callback
 * edits that array in place, then re-registers with the new mask and saves the array. Turning push
 * on, and every alarm toggle, goes through getRegister, whose OK reply shows the list, sets the
 * open icon and saves the push flag. Turning push off happens locally by cancelling the alias. The
 * mask is built as in CloudPushRegister: states placed by id into 26 slots and joined from slot 25
 * down.
 */
package com.aldetia.personal.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.adapter.PushSettingAdapter;
import com.galravio.company.interfas.PushAlarmID;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.IllegalQueryInfo;
import com.galravio.util.MobileInfoUtils;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.aldetia.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 推送设置
 */

@ContentView(R.layout.activity_push)
public class CloudPushSettingActivity extends BaseActivity {
    /**
     * 顶部导航布局
     */
    @ViewInject(R.id.activity_push_linear)
    LinearLayout linear;
    /**
     * 是否开启推送
     */
    @ViewInject(R.id.activity_push_register_iv)
    ImageView register;
    /**
     * List of alarm types, shown only while push is on.
     */
    @ViewInject(R.id.activity_push_list)
    ListView pushlist;
    /**
     * 功能状态
     */
    private JSONArray jsonarray;
    private PushSettingAdapter adapter;
    /**
     * Mirrors the saved isPushState preference; touchRegister reads it to choose between switching
     * off and registering.
     */
    private boolean isPushState = false;
    /**
     * Raw JSON text of the alarm states as loaded in onCreate; jsonarray is parsed from it.
     */
    private String alarmState;

    @Event({R.id.activity_push_register_iv, R.id.no_push})
    private void touchRegister(View v) {
        switch (v.getId()) {
            case R.id.activity_push_register_iv:
                // Switching off needs no server call: the icon, flag, preferences and list change
                // at once, and the alias is cancelled.
                if (isPushState) {
                    register.setImageResource(R.mipmap.ic_close);
                    isPushState = false;
                    CloudJpushUtil.getCancelAlias(CloudPushSettingActivity.this);
                    CommonUtil.setPreferences("isPushState",isPushState);
                    CommonUtil.setPreferences("firstPushSetting", true);
                    pushlist.setVisibility(View.GONE);
                    //重设别名为空表示取消推送
                } else {
                    // Switching on leaves the icon and flag unchanged until getRegister gets an OK
                    // reply. The mask is built from the in-memory jsonarray, so alarm toggles made
                    // on this screen are included. Each id must lie in 1..26 to index num.
                    String mask = "";
                    String[] num = new String[26];
                    for (int i = 0; i < jsonarray.length(); i++) {
                        num[jsonarray.optJSONObject(i).optInt("id") - 1] = jsonarray.optJSONObject(i).optString("state");
                    }
                    for (int j = num.length - 1; j >= 0; j--) {
                        mask += num[j];

                    }
                    // A personal login registers with alias "1" and the vehicle ID; any other
                    // login uses alias "2" and the user ID.
                    boolean isPersonal = (boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class);
                    if (isPersonal) {
                        getRegister(CloudJpushUtil.getAlias(this, "1"), "vehicleId", String.valueOf(Resource.cloudVehID), mask);
                    } else {
                        getRegister(CloudJpushUtil.getAlias(this, "2"), "userId", String.valueOf(Resource.cloudEVUid), mask);
                    }
                }
                break;

            case R.id.no_push:
                // The dialog asks the user to allow auto-start and wake-up. Confirming hands off
                // to MobileInfoUtils.jumpStartInterface. Cancelling only closes the dialog, since
                // its listener is null.
                showAlertDialog(CloudPushSettingActivity.this, "推送设置", "请确保开启授权自启动和唤醒功能", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobileInfoUtils.jumpStartInterface(CloudPushSettingActivity.this);
                    }
                }, null);
                break;
        }
    }

    /**
     * 获得服务器返回结果
     */
    private void getRegister(String alias, final String key, String value, String mask) {
        // Used both to switch push on and to resend the mask after an alarm toggle; the switch and
        // list change only from the reply.
        Map<String, String> params = new HashMap<>();
        params.put("id", alias);
        params.put(key, value);
        String imei = CommonUtil.getDeviceID(this);
        Log.i("TAG", "imei:" + imei);
        params.put("imei", imei);
        params.put("mask", mask);
        params.put("appkey", TrackingApiConfig.PUSH_AppKey);
        //平台
        params.put("platform", "android");
        CloudRequest.sendRecordRequest(CloudPushSettingActivity.this, "http/Push/AppRegister.json", params, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            if (null != jo && jo.has("ret")) {
                                // On OK the list and open icon are shown and the flag is saved.
                                // This happens even when push was already on, as after an alarm
                                // toggle.
                                if (jo.optString("ret").equals("OK")) {
                                    pushlist.setVisibility(View.VISIBLE);
                                    register.setImageResource(R.mipmap.ic_open);
                                    isPushState = true;
                                    CommonUtil.setPreferences("isPushState",isPushState);
                                    boolean isPersonal = (boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class);
                                    if (isPersonal) {
                                        //开启推送为true就给别名
                                        CloudJpushUtil.setAlias(CloudPushSettingActivity.this, "1");
                                    } else {
                                        CloudJpushUtil.setAlias(CloudPushSettingActivity.this, "2");
                                    }
                                } else if (jo.optString("ret").equals("FAIL")) {
                                    // FAIL shows the server's msg when it is non-empty, else the
                                    // fixed failure text; neither case changes the switch.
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
                        // A transport error leaves the switch, list and flag as they were.
                        ToastUtil.showShort("开启推送功能失败");
                    }
                }
        );
    }

    /**
     * Callback handed to the adapter, receiving one alarm's JSON. It finds the first local entry
     * with the same alarmType and sets that entry's state to the opposite of the state passed in:
     * "1" becomes "0", and anything else becomes "1". If no entry matches, nothing is flipped, but
     * the mask is still rebuilt and sent.
     */
    PushAlarmID pushid = new PushAlarmID() {
        @Override
        public void state(JSONObject alarmType) {
            //返回本地数据的报警状态
            for (int i = 0; i < jsonarray.length(); i++) {
                if (alarmType.optString("alarmType").equals(jsonarray.optJSONObject(i).optString("alarmType"))) {
                    JSONObject jb = jsonarray.optJSONObject(i);
                    try {
                        if (alarmType.optString("state").equals("1")) {
                            jb.put("state", "0");
                        } else {
                            jb.put("state", "1");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            String mask = "";
            String[] num = new String[26];
            for (int i = 0; i < jsonarray.length(); i++) {
                num[jsonarray.optJSONObject(i).optInt("id") - 1] = jsonarray.optJSONObject(i).optString("state");
            }
            for (int j = num.length - 1; j >= 0; j--) {
                mask += num[j];
            }
            //调用注册方法
            boolean isPersonal = (boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class);
            if (isPersonal) {
                getRegister(CloudJpushUtil.getAlias(CloudPushSettingActivity.this, "1"), "vehicleId", String.valueOf(Resource.cloudVehID), mask);
            } else {
                getRegister(CloudJpushUtil.getAlias(CloudPushSettingActivity.this, "2"), "userId", String.valueOf(Resource.cloudEVUid), mask);
            }
            // The edited array is saved right after the request is sent, without waiting for the
            // reply, so the saved states follow the toggle whatever the server answers.
            CommonUtil.setPreferences("pushCloudalarmState", jsonarray.toString());
            // Redraws the list so it shows the flipped state.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status-bar helper is applied with the top navigation layout only from KitKat up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "消息中心", "", null);
        // Restores the switch from the saved flag; the list is visible only when the flag is true.
        isPushState = (boolean) CommonUtil.getPreference("isPushState", Boolean.class);
        if (isPushState) {
            register.setImageResource(R.mipmap.ic_open);
            pushlist.setVisibility(View.VISIBLE);
        } else {
            register.setImageResource(R.mipmap.ic_close);
            pushlist.setVisibility(View.GONE);
        }
        // Prefixing "" turns the preference into a string before the emptiness test. An empty
        // value loads the default array and saves it.
        boolean isRefresh = TextUtils.isEmpty("" + CommonUtil.getPreference("pushCloudalarmState", String.class));
        if (isRefresh) {
            alarmState = IllegalQueryInfo.CLOUDALARM;
            CommonUtil.setPreferences("pushCloudalarmState", alarmState);
        } else {
            alarmState = (String) CommonUtil.getPreference("pushCloudalarmState", String.class);
        }
        try {
            // The same JSONArray object is passed to the adapter and edited by pushid. If parsing
            // fails, the error is only printed.
            jsonarray = new JSONArray(alarmState);
            adapter = new PushSettingAdapter(this, jsonarray, pushid);
            pushlist.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shown each time the screen returns from the background, for example after the user
        // leaves the app and comes back.
        Toast.makeText(this, "如果还无法接收到消息,请检查安全软件是否禁用相关权限", Toast.LENGTH_LONG).show();
    }

    /**
     * Two-button dialog: the positive button runs onClickListener and the negative button runs
     * onCancelListener. Either listener may be null, and that button then just dismisses the
     * dialog.
     */
    public static void showAlertDialog(final Context context, String title, String message,
                                       DialogInterface.OnClickListener onClickListener,
                                       DialogInterface.OnClickListener onCancelListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("去设置", onClickListener).setNegativeButton("取消", onCancelListener)
                .create().show();
    }

}
