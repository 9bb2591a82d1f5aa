/*
 * Control menu for one vehicle terminal, driven by the "type", "SIM", "CarPlate" and "CameraNum"
 * extras. All clicks go through one xUtils @Event handler, and the terminal type decides which
 * actions are allowed. Cut-off and recovery open a password popup, and the other entries launch
 * setting or video screens. In the popup, the entered text is compared with the stored password
 * for the last login type, and on a match the static OnSettingChangedListener receives 1 for
 * cut-off or 2 for recovery. Company logins hide the video row and personal logins hide the push
 * row.
 */
package com.galravio.personal.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.monitor.MonitorSettingActivity;
import com.galravio.main.BaseActivity;
import com.galravio.personal.setting.PushSettingActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_control)
public class ControlActivity extends BaseActivity {

    private String carType;
    private String SIM;
    private String cameraNum;
    private String carPlate;
    /**
     * Static, so a listener registered through any instance is the one the popup calls. It stays
     * set until it is replaced, and it must be set before a correct password is confirmed.
     */
    private static OnSettingChangedListener listener;

    private View views;
    private PopupWindow VerifyPwd;
    private EditText etPwd;
    private TextView tvCancle, tvConfirm;

    public interface OnSettingChangedListener {
        /**
         * Receives 1 after a confirmed cut-off and 2 after a confirmed recovery.
         */
        void onSet(int TempResetChoice);
    }

    public void setOnSettingChangedListener(OnSettingChangedListener listenerr) {
        ControlActivity.listener = listenerr;
    }

    @ViewInject(R.id.activity_control_bottom_border_line_v)
    View mVBorder;

    @ViewInject(R.id.activity_control_play_video_ll)
    LinearLayout mLlVideo;

    @ViewInject(R.id.activity_control_play_video_line)
    View mVideoLine;

    @ViewInject(R.id.activity_control_linear_push)
    LinearLayout push;

    /**
     * Binds clicks on these five views to onTouch. Cut-off and recovery leave intent null because
     * they open the popup instead.
     */
    @Event(value = {
            R.id.activity_control_linear_break_off, R.id.activity_control_linear_break_recovery,
            R.id.activity_control_linear_a5reture, R.id.activity_control_play_video_ll, R.id.activity_control_linear_push
    })
    private void onTouch(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.activity_control_linear_break_off:
                // Any type containing "A5", including "A5E", is refused. carType must have been
                // set in onCreate.
                if (carType.contains("A5")) {
                    ToastUtil.showShort("该终端类型不支持此功能");
                    return;
                }
                showPopupWindow(false);
                break;
            case R.id.activity_control_linear_break_recovery:
                if (carType.contains("A5")) {
                    ToastUtil.showShort("该终端类型不支持此功能");
                    return;
                }
                showPopupWindow(true);
                break;
            case R.id.activity_control_linear_a5reture:
                // Allowed only for A5 terminals that are not A5E. For example, "A5" opens
                // settings, while "A5E" and "B3" are refused.
                if (carType.contains("A5")
                        && !carType.contains("A5E")) {
                    intent = new Intent(ControlActivity.this, MonitorSettingActivity.class);
                } else {
                    ToastUtil.showShort("该终端类型不支持此功能");
                    return;
                }

                break;
            case R.id.activity_control_linear_push:
                intent = new Intent(ControlActivity.this, PushSettingActivity.class);
                break;
            case R.id.activity_control_play_video_ll:
                // Hands the terminal's SIM, plate, type and camera count on to the video screen.
                intent = new Intent(ControlActivity.this, VideosActivity.class);
                intent.putExtra("SIM", SIM);
                intent.putExtra("CarPlate", carPlate);
                intent.putExtra("SIM", SIM);
                intent.putExtra("DevType", carType);
                intent.putExtra("CameraNum", cameraNum);
                break;
        }
        // Only the settings, push and video entries reach here with an intent. Early returns and
        // popup cases skip navigation.
        if (intent != null) {
            startActivity(intent);
            showForwardAnim();
        }
    }

    @ViewInject(R.id.activity_control_linear)
    LinearLayout linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(true, getIntent().getStringExtra("title"), null, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        // Saves the screen size in the shared Resource values for other screens to read.
        Resource.ScreenWidth = CommonUtil.getScreenWidth(this);
        Resource.ScreenHeight = CommonUtil.getScreenHeight(this);
        carType = getIntent().getExtras().getString("type");
        SIM = getIntent().getExtras().getString("SIM");
        carPlate = getIntent().getExtras().getString("CarPlate");
        cameraNum = getIntent().getExtras().getString("CameraNum");
        // The stored flag is unboxed to boolean, so the preference must hold a value here.
        if ((boolean) CommonUtil.getPreference("isCompanyLogin", Boolean.class)) {
            mLlVideo.setVisibility(View.GONE);
        } else {
            push.setVisibility(View.GONE);
        }
        // The code above hides exactly one of the two rows. The divider goes only when the other
        // row is also hidden, which can happen only through the layout's own visibility.
        if (push.getVisibility() == View.GONE && mLlVideo.getVisibility() == View.GONE) {
            mVBorder.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new popup on every call and overwrites the view fields, so the listeners always act
     * on the newest popup.
     */
    private void showPopupWindow(final boolean isRecovery) {
        views = LinearLayout.inflate(ControlActivity.this, R.layout.dialog_common_edit, null);
        // The popup is 80% of the screen width, for example 864 px on a 1080 px screen, and its
        // height wraps its content.
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil.getScreenWidth(ControlActivity.this) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        etPwd = (EditText) views.findViewById(R.id.dialog_common_edit_pwd);
        tvCancle = (TextView) views.findViewById(R.id.dialog_common_edit_cancel_tv);
        tvConfirm = (TextView) views.findViewById(R.id.dialog_common_edit_certain_tv);

        // Focusable so the EditText can take input. Touches outside the popup then dismiss it.
        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        // Centred on screen and shifted up by 100 px.
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, -100);

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPwd.dismiss();
                // 关闭软键盘．
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state. It closes the keyboard that was forced
                // open when the popup was shown.
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input shows a prompt and keeps the popup open.
                if (!TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                    if (VerifyPwd.isShowing()) {
                        VerifyPwd.dismiss();
                        // 关闭软键盘．
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    }
                    // The stored password is chosen by the last login type: "pPassword" for
                    // personal, "cPassword" otherwise. The trimmed input must match it exactly. On
                    // a mismatch only a toast is shown, and the popup has already been dismissed.
                    if (isRecovery) {
                        if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
                            if (etPwd.getText().toString().trim().equals(CommonUtil.getPreference
                                    ("pPassword", String.class))) {
                                // 2 signals recovery to the registered listener.
                                listener.onSet(2);
                                return;
                            } else {
                                ToastUtil.showShort("密码错误！");
                                return;
                            }
                        } else {
                            if (etPwd.getText().toString().trim().equals(CommonUtil.getPreference
                                    ("cPassword", String.class))) {
                                listener.onSet(2);
                                return;
                            } else {
                                ToastUtil.showShort("密码错误！");
                                return;
                            }
                        }
                    } else {
                        if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
                            if (etPwd.getText().toString().trim().equals(CommonUtil.getPreference
                                    ("pPassword", String.class))) {
                                // 1 signals cut-off to the registered listener.
                                listener.onSet(1);
                                return;
                            } else {
                                ToastUtil.showShort("密码错误！");
                                return;
                            }
                        } else {
                            if (etPwd.getText().toString().trim().equals(CommonUtil.getPreference
                                    ("cPassword", String.class))) {
                                listener.onSet(1);
                                return;
                            } else {
                                ToastUtil.showShort("密码错误！");
                                return;
                            }
                        }
                    }
                } else {
                    ToastUtil.showShort("请输入密码");
                    return;
                }

            }
        });
        // 设置键盘自动弹出
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard open as the popup appears. The dismiss paths above toggle it closed
        // again.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


}
