/*
 * Builds the remote-control screen for one vehicle, whose type, id and plate arrive as intent
 * extras, and turns taps on its option rows into commands for the tracking server. onCreate hides
 * rows according to the app name and process name, and onTouch checks the terminal type string
 * before it opens one of four popup dialogs. Every dialog builder writes into the same shared
 * fields (VerifyPwd, views, the edit texts and the buttons), so the listeners of the most recently
 * shown popup are the ones that act on them. Confirm buttons post a
 * commandType/commandMsg/vehicleId map to a CommandDown endpoint, and the km and ACAR dialogs are
 * refilled from query endpoints after they open.
 */
package com.aldetia.personal.monitor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.aldetia.api.CloudRequest;
import com.aldetia.company.monitor.CloudA5SettingActivity;
import com.aldetia.company.monitor.CloudChangeInfoActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_control_cloud)
public class CloudControlActivity extends BaseActivity {

    @ViewInject(R.id.activity_control_linear_cloud)
    LinearLayout linear; // 最外层布局
    @ViewInject(R.id.activity_control_linear_A5_border_v)
    View mVA5;// 位于ACAR重启上方的横线
    @ViewInject(R.id.activity_control_linear_oil_border_v)
    View mVOil;// 位于单独断油电上方的横线
    @ViewInject(R.id.activity_control_linear_second_line_border_v)
    View mVSecondBorder;// 位于关闭PC层和给车设置温度上方的横线
    @ViewInject(R.id.activity_control_linear_second_line_ll)
    LinearLayout mLlSecond;// 包含关闭PC层和给车设置温度的横线
    @ViewInject(R.id.activity_control_linear_first_line_v)
    View mVFirstLine;// 包含断油断电和收起补充行的一整行
    @ViewInject(R.id.activity_control_linear_change_info_cloud)
    LinearLayout mLlChangeInfo; // 包含变更信息的布局
    @ViewInject(R.id.activity_control_linear_km_setting_cloud)
    LinearLayout mLlKmSetting; // 包含里程设置的布局
    @ViewInject(R.id.activity_control_linear_acar_setting_cloud)
    LinearLayout mLlAcarSetting; // 包含ACAR设置的布局
    @ViewInject(R.id.activity_control_linear_a5reture_cloud)
    LinearLayout mLlA5; // 包含A5终端重启的布局
    @ViewInject(R.id.activity_control_linear_timing_reture_cloud)
    LinearLayout mLlTimingSetting; // 包含定时回传设置的布局

    /**
     * A terminal type string that every onTouch branch matches with contains(), so a null value
     * would throw on the first row tap.
     */
    private String carType;
    private String vehid;
    private String carPlate;
    /**
     * Holds whichever popup was shown last, because each show method replaces it; the cancel and
     * confirm listeners dismiss it through this field and not through a local variable.
     */
    private PopupWindow VerifyPwd;
    /**
     * Root of the inflated popup layout; it is replaced on every show together with the widget
     * fields that are looked up from it.
     */
    private View views;
    private EditText etPwd;// 密码框
    private EditText etTime;// 时间间隔
    private TextView tvCancle;// 密码框取消按钮
    private TextView tvConfirm;// 密码框确定按钮
    private TextView tvContent;// 弹窗提示内容
    private ImageView ivOpenAcar;// 是否开启碰撞报警
    private EditText etAcarTimes;// ACAR报警次数
    private EditText etAcarNextTime;// ACAR下一报警间隔时间
    /**
     * Mirrors the ACAR switch image and decides both the validation and the commandMsg layout on
     * confirm; the server reply in requestAcarTime or a tap on the switch sets it.
     */
    private boolean isAcarOpen = false;
    /**
     * Becomes true once either ACAR field is tapped, and the ACAR dismiss paths toggle the soft
     * keyboard only when it is set, then reset it to false.
     */
    private boolean isShowKeyboard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar title comes from the "title" extra, and no right-side action is passed.
        super.init(true, getIntent().getStringExtra("title"), null, null);
        // Immersive status bar handling applies from API level 19 upward.
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);// 状态栏
        }
        // Screen size goes into static Resource fields, and the width is read below to size the
        // first-line view.
        Resource.ScreenWidth = CommonUtil.getScreenWidth(CloudControlActivity.this);
        Resource.ScreenHeight = CommonUtil.getScreenHeight(CloudControlActivity.this);
        // getExtras() is called with no null check, so the starting intent has to carry extras.
        carType = getIntent().getExtras().getString("carType");
        vehid = getIntent().getExtras().getString("vehid");
        carPlate = getIntent().getExtras().getString("carPlate");
        // For these two app names the screen shrinks to its first row: the A5 restart, second row,
        // change-info, km and ACAR rows are hidden, and the border above the oil row is shown.
        if(getResources().getString(R.string.app_name).equals("智驾云")||getResources().getString(R.string.app_name).equals("智驾通17")){
            mVA5.setVisibility(View.GONE);
            mLlA5.setVisibility(View.GONE);
            mVOil.setVisibility(View.VISIBLE);
            // The first-line view becomes two thirds of the screen wide and 1 px high; for example
            // 1080 px gives 1080*2/3 = 720 px.
            setWidthHeight(mVFirstLine,Resource.ScreenWidth*2/3,1);
            mLlSecond.setVisibility(View.GONE);
            mLlChangeInfo.setVisibility(View.GONE);
            mLlKmSetting.setVisibility(View.GONE);
            mLlAcarSetting.setVisibility(View.GONE);
            mVSecondBorder.setVisibility(View.GONE);
        }
        // For this process name the fuel-cut and fuel-restore rows and the second-line border are
        // hidden, whatever the app-name check above did.
        if(CommonUtil.getAppProcessName(this).equals("com.galravio.cloud_yijiayi")){
                findViewById(R.id.activity_control_linear_break_off_cloud).setVisibility(View.GONE);
                findViewById(R.id.activity_control_linear_break_recovery_cloud).setVisibility(View.GONE);
                findViewById(R.id.activity_control_linear_second_line_border_v).setVisibility(View.GONE);
        }
    }

    /**
     * Changes the view's existing LayoutParams in place, so the view needs params already, as a
     * view inflated from layout XML has; both values are in pixels.
     */
    private void setWidthHeight(View v, int width, int height) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        v.setLayoutParams(layoutParams);
    }

    /**
     * xUtils routes clicks on all seven option rows to this single method.
     */
    @Event({R.id.activity_control_linear_acar_setting_cloud, R.id.activity_control_linear_a5reture_cloud, R.id
            .activity_control_linear_km_setting_cloud, R.id.activity_control_linear_timing_reture_cloud, R.id
            .activity_control_linear_break_off_cloud, R.id.activity_control_linear_change_info_cloud, R.id
            .activity_control_linear_break_recovery_cloud,})
    private void onTouch(View view) {
        // Every branch except change info first filters on carType substrings and shows a "not
        // supported" toast when they do not match.
        switch (view.getId()) {
            case R.id.activity_control_linear_a5reture_cloud:// ACAR终端重启
                // "A5" passes, "A5E-3" fails because it contains "A5E", and any type containing
                // "ACAR" passes.
                if ((carType.contains("A5") && !carType.contains("A5E")) || carType.contains("ACAR")) {
                    Intent intent = new Intent(CloudControlActivity.this, CloudA5SettingActivity.class);
                    intent.putExtra("vehid", vehid);
                    startActivity(intent);
                    showForwardAnim();
                } else {
                    ToastUtil.showShort("该终端类型不支持此功能");
                }
                break;
            case R.id.activity_control_linear_acar_setting_cloud: // ACAR设置
                // The popup is shown before the query because requestAcarTime writes into the
                // views that showAcarPopupWindow creates.
                if (carType.contains("ACAR")) {
                    showAcarPopupWindow();
                    requestAcarTime();
                } else {
                    ToastUtil.showShort("该终端类型不支持此功能");
                }
                break;
            case R.id.activity_control_linear_change_info_cloud:// 变更信息
                // The id goes out under the key "vehicleId", not the "vehid" key this screen
                // received, together with a null group list and a non-company login flag.
                Intent intent = new Intent(CloudControlActivity.this, CloudChangeInfoActivity.class);
                intent.putExtra("vehicleId", vehid);
                intent.putStringArrayListExtra("fatherGroupList", null);
                intent.putExtra("loginTypeIsCompany", false);
                intent.putExtra("carPlate", carPlate);
                startActivity(intent);
                showForwardAnim();
                break;
            case R.id.activity_control_linear_break_off_cloud: // 断油电
                // Any type containing "A5", A5E variants included, is refused for fuel cut; the
                // restore branch below uses the same rule.
                if (carType.contains("A5")) {
                    ToastUtil.showShort("该终端类型不支持此功能");
                } else {
                    showPopupWindow(false);
                }
                break;
            case R.id.activity_control_linear_break_recovery_cloud: // 恢复油电
                if (carType.contains("A5")) {
                    ToastUtil.showShort("该终端类型不支持此功能");
                } else {
                    showPopupWindow(true);
                }
                break;
            case R.id.activity_control_linear_km_setting_cloud: // 里程设置
                // Allowed only for types containing "A5E-3", "KM" or "GT02"; for example "GT02A"
                // passes.
                if (!carType.contains("A5E-3") && !carType.contains("KM")&& !carType.contains("GT02")) {
                    ToastUtil.showShort("该终端类型不支持此功能");
                } else {
                    showKmPopupWindow();
                    requestKmTime();// 查询数据并回填
                }
                break;
            case R.id.activity_control_linear_timing_reture_cloud: // 定时回传
                // Timed return is offered only to types containing "A5E-5".
                if (carType.contains("A5E-5")) {
                    showTimingReturnPopupWindow();
                }else {
                    ToastUtil.showShort("该终端类型不支持此功能");
                }
                break;
        }
    }


    @SuppressLint("WrongConstant")
    private void showPopupWindow(final boolean isoe) {
        views = LinearLayout.inflate(CloudControlActivity.this, R.layout.dialog_common_edit,
                null);
        // The popup is 80% of the screen width, e.g. 864 px on a 1080 px screen, and its height
        // wraps the content.
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil.getScreenWidth(this) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        etPwd = (EditText) views.findViewById(R.id.dialog_common_edit_pwd);
        etTime = (EditText) views.findViewById(R.id.dialog_common_edit_time);
        tvCancle = (TextView) views.findViewById(R.id.dialog_common_edit_cancel_tv);
        tvConfirm = (TextView) views.findViewById(R.id.dialog_common_edit_certain_tv);
        // Focusable lets the edit text take typing, and outside-touchable lets a tap outside the
        // popup dismiss it.
        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        // The shared dialog layout serves several dialogs; this one shows only the password field
        // and hides the time field.
        etPwd.setVisibility(View.VISIBLE);
        etTime.setVisibility(View.GONE);
        VerifyPwd.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        // This call replaces the mode set on the line above, so adjust-resize is the soft input
        // mode that takes effect.
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, 0);
        // 点击popupwindow取消按钮
        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPwd.dismiss();
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The dialog shows the keyboard with a forced toggle when it opens, so closing it
                // toggles once more.
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty because of the trim.
                if (!TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                    // The dialog closes before the password is compared, so a wrong password still
                    // closes it and the user has to reopen the row.
                    if (VerifyPwd.isShowing()) {
                        VerifyPwd.dismiss();
                        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    // The typed password is compared with the "pCloudPassword" preference, and the
                    // command is sent only on an exact match after trimming.
                    String userPwd = (String) CommonUtil.getPreference("pCloudPassword", String.class);
                    if (etPwd.getText().toString().trim().equals(userPwd)) {
                        if (isoe) {
                            getOilElectricity(isoe);
                        } else {
                            getOilElectricity(isoe);
                        }
                    } else {
                        ToastUtil.showShort("密码错误！");
                    }
                } else {
                    ToastUtil.showShort("请输入密码");
                }
            }
        });
        // The keyboard is forced open as the dialog appears, to match the toggle done when it is
        // dismissed.
        InputMethodManager inputmethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputmethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Sends the fuel/electric command: z true gives commandType ONOIL and false gives OFFOIL,
     * always with an empty commandMsg.
     */
    private void getOilElectricity(boolean z) {
        Map<String, String> params = new HashMap<>();
        params.put("commandMsg", "");
        if (z) {
            params.put("commandType", "ONOIL");
        } else {
            params.put("commandType", "OFFOIL");
        }
        params.put("vehicleId", vehid);
        // Unlike the other commands, this one goes through CloudRequest with a relative path and
        // no separate base URL argument.
        CloudRequest.sendRecordRequest(this,
                "app/App/commandDown.json",
                params,
                new TrackingRequest.SuccessResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mJsonObject = new JSONObject(response);
                            // Flag is read as an int here, and the server's msg is shown whether
                            // it is 1 or not.
                            if (mJsonObject.optInt("flag") == 1) {
                                ToastUtil.showShort(mJsonObject.optString("msg"));
                            } else {
                                ToastUtil.showShort(mJsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        ToastUtil.showShort(error);
                    }
                });
    }

    /**
     * Fills the interval field of the km dialog from the server; it runs after showKmPopupWindow
     * so that etTime refers to the new dialog.
     */
    private void requestKmTime() {
        HashMap<String, String> params = new HashMap<>();
        params.put("vehicleId", vehid);
        TrackingRequest.sendRecordRequest(CloudControlActivity.this, TrackingApiConfig.TRACKING_HTTP_URL,
                "http/Monitor/QueryIntervalTime.json", params, new TrackingRequest.SuccessResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mJsonObject = new JSONObject(response);
                            // The field is filled only when flag is "1", and the cursor goes to
                            // the end of the returned text.
                            if (etTime != null && mJsonObject.optString("flag").equals("1")) {
                                etTime.setText(mJsonObject.optString("obj"));
                                etTime.setSelection(etTime.getText().length());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }

    @SuppressLint("WrongConstant")
    private void showKmPopupWindow() {
        views = LinearLayout.inflate(CloudControlActivity.this, R.layout.dialog_common_edit, null);
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil.getScreenWidth(this) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        etPwd = (EditText) views.findViewById(R.id.dialog_common_edit_pwd);
        etTime = (EditText) views.findViewById(R.id.dialog_common_edit_time);
        tvContent = (TextView) views.findViewById(R.id.dialog_common_edit_content_tv);
        tvCancle = (TextView) views.findViewById(R.id.dialog_common_edit_cancel_tv);
        tvConfirm = (TextView) views.findViewById(R.id.dialog_common_edit_certain_tv);
        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        VerifyPwd.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, 0);
        // The prompt asks for the return interval in seconds.
        tvContent.setText("请输入回传间隔(单位：s)");
        etPwd.setVisibility(View.GONE);
        etTime.setVisibility(View.VISIBLE);
        // 时间框点击
        etTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etTime.setFocusable(true);
                etTime.setFocusableInTouchMode(true);
                etTime.requestFocus();
                CommonUtil.hiddenKeyboard(CloudControlActivity.this, true, etTime);
            }
        });
        // 点击popupwindow取消按钮
        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPwd.dismiss();
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check does not trim, so input made only of spaces passes and is
                // sent.
                if (TextUtils.isEmpty(etTime.getText().toString())) {
                    ToastUtil.showShort("请输入回传时间");
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                // The value is sent with a trailing "|": typing 30 sends "30|".
                params.put("commandMsg", etTime.getText().toString() + "|");
                params.put("commandType", "INTERVAL");
                params.put("vehicleId", vehid);
                TrackingRequest.sendRecordRequest(CloudControlActivity.this,
                        TrackingApiConfig.TRACKING_HTTP_URL, "app/App/CommandDown.json", params,
                        new TrackingRequest.SuccessResponseListener() {

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject mJsonObject = new JSONObject(response);
                                    // Only flag "1" closes the dialog and toggles the keyboard;
                                    // any other flag shows the server msg and leaves the dialog
                                    // open for another try.
                                    if (mJsonObject.optString("flag").equals("1")) {
                                        ToastUtil.showShort("命令下发成功");
                                        VerifyPwd.dismiss();
                                        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                    } else {
                                        ToastUtil.showShort(mJsonObject.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new TrackingRequest.ErrorResponseListener() {
                            @Override
                            public void onErrorResponse(String error) {
                                ToastUtil.showShort(error);
                            }
                        });
            }
        });
        // The keyboard is forced open as the dialog appears.
        InputMethodManager inputmethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputmethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // 请求回显数据
    private void requestAcarTime() {
        // Prefills the ACAR dialog from the server; ivOpenAcar, etAcarTimes and etAcarNextTime are
        // used without null checks, so showAcarPopupWindow has to run first.
        HashMap<String, String> params = new HashMap<>();
        params.put("vehicleId", vehid);
        TrackingRequest.sendRecordRequest(CloudControlActivity.this, TrackingApiConfig.TRACKING_HTTP_URL,
                "http/Monitor/QueryAcarSetInfo.json", params, new TrackingRequest.SuccessResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mJsonObject = new JSONObject(response);
                            if (mJsonObject.optString("flag").equals("1")) {
                                // The "obj" member is cast straight to a JSONObject, and nothing
                                // is filled unless it has a "btIsOn" key.
                                JSONObject jsonObject = (JSONObject) mJsonObject.opt("obj");
                                if (jsonObject.has("btIsOn")) {
                                    // A btIsOn of 0 means alarms on and any other number means
                                    // off, the same 0/1 convention that the confirm handler sends
                                    // back.
                                    if (Integer.valueOf(jsonObject.optString("btIsOn")) == 0) {// 通知开启
                                        ivOpenAcar.setImageResource(R.mipmap.ic_open);
                                        // The tag is stored as the string "true" or "false"
                                        // because the switch listener reads it back with
                                        // Boolean.valueOf.
                                        ivOpenAcar.setTag("true");
                                        isAcarOpen = true;
                                    } else {
                                        ivOpenAcar.setImageResource(R.mipmap.ic_close);
                                        ivOpenAcar.setTag("false");
                                        isAcarOpen = false;
                                    }
                                    // Alarm count and interval are copied as text, and the cursor
                                    // goes to the end of each field.
                                    etAcarTimes.setText("" + jsonObject.optString("alarmCount"));
                                    //使输入框光标位置始终处于最右边
                                    etAcarTimes.setSelection(etAcarTimes.getText().length());
                                    etAcarNextTime.setText("" + jsonObject.optString("alarmInterval"));
                                    //使输入框光标位置始终处于最右边
                                    etAcarNextTime.setSelection(etAcarNextTime.getText().length());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }

    // 显示ACAR终端设置的弹出窗
    @SuppressLint("WrongConstant")
    private void showAcarPopupWindow() {
        // ACAR alarm settings dialog with its own layout; it sends an ACARSET command built from
        // the switch state and the two fields.
        views = LinearLayout.inflate(CloudControlActivity.this, R.layout.dialog_acar_edit, null);
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil.getScreenWidth(this) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        ivOpenAcar = (ImageView) views.findViewById(R.id.dialog_acar_open_iv);
        etAcarTimes = (EditText) views.findViewById(R.id.dialog_acar_times_et);
        etAcarNextTime = (EditText) views.findViewById(R.id.dialog_acar_next_time_et);
        tvCancle = (TextView) views.findViewById(R.id.dialog_acar_edit_cancel_tv);
        tvConfirm = (TextView) views.findViewById(R.id.dialog_acar_edit_certain_tv);
        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        VerifyPwd.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, 0);
        // Either field being tapped marks that the keyboard was probably raised, so a dismiss path
        // knows whether to toggle it.
        etAcarTimes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowKeyboard = true;
            }
        });
        etAcarNextTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowKeyboard = true;
            }
        });
        // ACAR设置开关点击
        ivOpenAcar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any tag is set, Boolean.valueOf(null) gives false, so the first tap
                // switches the alarm on.
                boolean tag = Boolean.valueOf((String) ivOpenAcar.getTag());
                if (!tag) {
                    ivOpenAcar.setImageResource(R.mipmap.ic_open);
                    ivOpenAcar.setTag("true");
                    isAcarOpen = true;
                } else {
                    ivOpenAcar.setImageResource(R.mipmap.ic_close);
                    ivOpenAcar.setTag("false");
                    isAcarOpen = false;
                }
            }
        });
        // 点击popupwindow取消按钮
        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPwd.dismiss();
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is toggled only if a field was tapped, and the flag is reset for
                // the next dialog.
                if (isShowKeyboard) {
                    manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                isShowKeyboard = false;
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Count and interval are required only when the alarm is on; with it off, confirm
                // sends no field values.
                if (isAcarOpen) {
                    if (TextUtils.isEmpty(etAcarTimes.getText().toString())) {
                        ToastUtil.showShort("请输入报警次数");
                        return;
                    }
                    if (TextUtils.isEmpty(etAcarNextTime.getText().toString())) {
                        ToastUtil.showShort("请输入间隔时间");
                        return;
                    }
                }
                // 发送请求
                Map<String, String> params = new HashMap<>();
                params.put("vehicleId", vehid);
                params.put("commandType", "ACARSET");
                String commandMsg;
                if (isAcarOpen) {
                    // With the alarm on, count 3 and interval 60 give "0,3,60"; with it off the
                    // message is "1, , ", with a space in each slot.
                    commandMsg = "0" + "," + etAcarTimes.getText().toString().trim() +
                            "," + etAcarNextTime.getText().toString().trim();
                } else {
                    commandMsg = "1" + "," + " " + "," + " ";
                }
                params.put("commandMsg", commandMsg);
                TrackingRequest.sendRecordRequest(CloudControlActivity.this,
                        TrackingApiConfig.TRACKING_HTTP_URL, "app/App/CommandDown.json", params,
                        new TrackingRequest.SuccessResponseListener() {

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject mJsonObject = new JSONObject(response);
                                    // A success closes the dialog and toggles the keyboard only
                                    // when isShowKeyboard is set; a failure keeps the dialog open.
                                    if (mJsonObject.optString("flag").equals("1")) {
                                        ToastUtil.showShort("下发指令成功");
                                        VerifyPwd.dismiss();
                                        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        if (isShowKeyboard) {
                                            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                        }
                                        isShowKeyboard = false;
                                    } else {
                                        ToastUtil.showShort("下发指令失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new TrackingRequest.ErrorResponseListener() {
                            @Override
                            public void onErrorResponse(String error) {
                                // Network errors show the same generic failure toast, not the
                                // error text the other dialogs display.
                                ToastUtil.showShort("下发指令失败");
                            }
                        });
            }
        });
    }

    /**
     * 定时回传
     */
    @SuppressLint("WrongConstant")
    private void showTimingReturnPopupWindow() {
        // Timed return dialog: it reuses the common layout with the time field and sends a
        // FIXEDBACK command.
        views = LinearLayout.inflate(CloudControlActivity.this, R.layout.dialog_common_edit,
                null);
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil.getScreenWidth(this) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        etPwd = (EditText) views.findViewById(R.id.dialog_common_edit_pwd);
        etTime = (EditText) views.findViewById(R.id.dialog_common_edit_time);
        tvContent = (TextView) views.findViewById(R.id.dialog_common_edit_content_tv);
        tvCancle = (TextView) views.findViewById(R.id.dialog_common_edit_cancel_tv);
        tvConfirm = (TextView) views.findViewById(R.id.dialog_common_edit_certain_tv);
        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        VerifyPwd.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, 0);
        tvContent.setText("请输入定时回传时间(单位：s)");
        etPwd.setVisibility(View.GONE);
        etTime.setVisibility(View.VISIBLE);
        // At most five characters are accepted, so the largest value that can be typed is 99999
        // seconds.
        etTime.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        // 时间框点击
        etTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etTime.setFocusable(true);
                etTime.setFocusableInTouchMode(true);
                etTime.requestFocus();
                CommonUtil.hiddenKeyboard(CloudControlActivity.this, true, etTime);
            }
        });
        // 点击popupwindow取消按钮
        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPwd.dismiss();
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the km dialog, the emptiness check does not trim, although the value sent
                // below is trimmed.
                if (TextUtils.isEmpty(etTime.getText().toString())) {
                    ToastUtil.showShort("请输入定时回传时间");
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                // The trimmed value goes out as it is, with no "|" suffix unlike INTERVAL: typing
                // " 120 " sends "120".
                params.put("commandMsg", etTime.getText().toString().trim());
                params.put("commandType", "FIXEDBACK");
                params.put("vehicleId", vehid);
                TrackingRequest.sendRecordRequest(CloudControlActivity.this, TrackingApiConfig.TRACKING_HTTP_URL,
                        "app/App/CommandDown.json", params, new TrackingRequest.SuccessResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject mJsonObject = new JSONObject(response);
                                    // Flag "1" closes the dialog and toggles the keyboard; any
                                    // other flag shows the server msg and leaves the dialog open.
                                    if (mJsonObject.optString("flag").equals("1")) {
                                        ToastUtil.showShort("命令下发成功");
                                        VerifyPwd.dismiss();
                                        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                    } else {
                                        ToastUtil.showShort(mJsonObject.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new TrackingRequest.ErrorResponseListener() {
                            @Override
                            public void onErrorResponse(String error) {
                                ToastUtil.showShort(error);
                            }
                        });
            }
        });
    }
}
