/*
 * Lets a logged-in personal user change their password. The submit button runs check() on the
 * three fields and shows the first problem as a toast; if there is none, it posts the old and new
 * passwords with the current vehicle ID to the server. A successful reply opens the login screen
 * and closes both this screen and the main screen, so the user must log in again. A failed or
 * error reply re-enables the button and shows the server's message.
 */
package com.aldetia.personal.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.aldetia.api.CloudRequest;
import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.personal.main.CloudMainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 云匹配个人修改密码
 */
@ContentView(R.layout.activity_cloudchange_password)
public class CloudChangePassowordActivity extends BaseActivity {
    /**
     * 原密码
     */
    @ViewInject(R.id.change_password_old_password_et_cloud)
    EditText mEtOldPassword;
    /**
     * 新密码
     */
    @ViewInject(R.id.change_password_new_password_et_cloud)
    EditText mEtNewPassword;
    /**
     * 确认新密码
     */
    @ViewInject(R.id.change_password_repeat_new_password_et_cloud)
    EditText mEtReNewPassword;
    /**
     * 确认修改密码
     */
    @ViewInject(R.id.change_password_sumbit_btn_cloud)
    Button mBtCertain;
    /**
     * 顶部导航布局
     */
    @ViewInject(R.id.activity_change_password_linear_cloud)
    LinearLayout linear;

    /**
     * Screen title taken from the launching intent's "title" extra; it is null if the caller sets
     * none.
     */
    private String title;

    @Event(R.id.change_password_sumbit_btn_cloud)
    private void sumbit(View v) {
        // check() returns null when all fields are valid, otherwise the single message to show as
        // a toast.
        String result = check();
        if (!TextUtils.isEmpty(result)) {
            ToastUtil.showShort(result);
            return;
        }
        requestChangePas();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The immersive status bar setup, applied to the top navigation layout, only runs from
        // KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        title = getIntent().getStringExtra("title");
        super.init(true, title, "", null);
    }

    /**
     * 验证是否填写完整
     */
    private String check() {
        // Each later test overwrites result, so the message shown comes from the last test that
        // fails. An empty old password wins over empty new fields, and a mismatch between two
        // non-empty new fields wins over everything. Example: old empty, new "a", confirm "b"
        // gives the mismatch message.
        String result = null;
        if ((TextUtils.isEmpty(mEtReNewPassword.getText().toString()))) {
            result = "请确认输入新密码";
        }
        if ((TextUtils.isEmpty(mEtNewPassword.getText().toString()))) {
            result = "请输入新密码";
        }
        if ((TextUtils.isEmpty(mEtOldPassword.getText().toString()))) {
            result = "请输入原密码";
        }
        // The match test only runs when both new fields are filled, so an empty field never
        // produces the mismatch message.
        if (!TextUtils.isEmpty(mEtReNewPassword.getText().toString()
        ) & !TextUtils.isEmpty(mEtNewPassword.getText().toString()
        )) {
            if (mEtNewPassword.getText().toString().equals(mEtReNewPassword
                    .getText().toString())) {
            } else {
                result = "新密码与确认密码不相同";
            }
        }
        return result;
    }

    /**
     * 请求修改密码
     */
    private void requestChangePas() {
        // The button stays disabled until one of the two listeners runs, so a second request
        // cannot start while one is pending.
        showProgressBar();
        mBtCertain.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        // The confirmation field is checked only on the device; the server receives just the
        // vehicle ID and the two passwords.
        map.put("vid", String.valueOf(Resource.cloudVehID));
        map.put("oldPwd", mEtOldPassword.getText().toString());
        map.put("newPwd", mEtNewPassword.getText().toString());

        CloudRequest.sendRecordRequest(CloudChangePassowordActivity.this, "app/AppSingle/modifyPwd.json",
                map, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Progress and button are restored before parsing, so even an unparsable
                        // reply leaves the screen usable.
                        disMissProgressBar();
                        mBtCertain.setEnabled(true);
                        try {
                            // A flag of 1 means success. Any other value, including a missing flag
                            // that optInt reads as 0, only shows msg and keeps the user on this
                            // screen.
                            if (new JSONObject(response).optInt("flag") == 1) {
                                ToastUtil.showShort(new JSONObject(response).optString("msg"));
                                Intent intent = new Intent(CloudChangePassowordActivity.this, CloudLoginActivity.class);
                                startActivity(intent);
                                finish();
                                // The main screen is reached through a static field and may
                                // already be gone, hence the null check before closing it.
                                if (CloudMainActivity.instance != null) {
                                    CloudMainActivity.instance.finish();
                                }
                                showForwardAnim();
                            } else {
                                ToastUtil.showShort(new JSONObject(response).optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String errorMessage) {
                        disMissProgressBar();
                        mBtCertain.setEnabled(true);
                        ToastUtil.showShort(errorMessage);
                    }
                });
    }

}
