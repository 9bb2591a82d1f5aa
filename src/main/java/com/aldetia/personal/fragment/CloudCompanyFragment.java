/*
 * Company login screen: on view creation it restores saved credentials and checkbox states from
 * preferences, and a tap on the login row checks the fields and sends a login request. When the
 * response flag is "1", it stores the returned account data, saves or removes the account in the
 * CloudUser table, opens the monitor activity and finishes the host activity. A drop-down shows
 * the stored accounts in a popup, and picking one fills the fields and clicks login through the
 * LoginResult callback. The static isPersonCanLogin flag and the login row's enabled state block
 * repeat taps while a request is pending, and both response callbacks reset them.
 */
package com.aldetia.personal.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.adapter.LoginAdapter;
import com.galravio.company.data.QueryData;
import com.galravio.company.interfas.LoginResult;
import com.galravio.main.BaseFragment;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.aldetia.api.CloudRequest;
import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.company.main.CloudMonitorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.cloud_login_company)
public class CloudCompanyFragment extends BaseFragment {

    @ViewInject(R.id.activity_cloudlogin_imageview_icon)
    ImageView mIvLogo;

    @ViewInject(R.id.activity_cloudlogin_invite_ll)
    LinearLayout mLlInvite;

    @ViewInject(R.id.cloudlogin_company_acount_et)
    EditText mEtAccount;

    @ViewInject(R.id.cloudlogin_company_password_et)
    EditText mEtPassword;

    @ViewInject(R.id.cloudlogin_company_invite_et)
    EditText mEtInvite;

    @ViewInject(R.id.cloudlogin_company_rember_pass_cb)
    CheckBox mCbRemberPass;

    @ViewInject(R.id.cloudlogin_company_auto_login_cb)
    CheckBox mCbAutoLogin;

    @ViewInject(R.id.cloudlogin_company_rl)
    RelativeLayout mRlLogin;

    @ViewInject(R.id.cloudlogin_company_loading_iv)
    ImageView mIvLoading;

    @ViewInject(R.id.activity_cloudlogin_change_personal_tv)
    TextView mTvChange;

    @ViewInject(R.id.activity_cloudlogin_username_linears)
    LinearLayout username;
    @ViewInject(R.id.activity_cloudlogin_drop_down)
    ImageView drow_down;
    private LoginAdapter loginAdapter;
    private PopupWindow popupWindow;
    /**
     * 是否可以点击登录
     */
    public static boolean isPersonCanLogin = true;

    /**
     * Created only while null, so after the first successful login in this fragment instance it
     * keeps the account and pwd typed at that time, and later saves reuse that JSON.
     */
    private JSONObject objectUser = null;

    /**
     * Replaced by a fresh database query each time the drop-down icon is tapped.
     */
    private List<String> users = new ArrayList<>();
    /**
     * Filled in init; index 0 sets the popup's width and horizontal offset.
     */
    private int[] displayPx = new int[2];

    @Event(R.id.activity_cloudlogin_change_personal_tv)
    private void changeCompanal(View v) {
        // Flips the host activity's static ViewPager between pages 0 and 1, so repeated taps
        // alternate the two login pages.
        if (CloudLoginActivity.mVpLogin.getCurrentItem() == 0) {
            CloudLoginActivity.mVpLogin.setCurrentItem(1);
        } else {
            CloudLoginActivity.mVpLogin.setCurrentItem(0);
        }

    }

    @Event(R.id.activity_cloudlogin_drop_down)
    private void onTouch(View v) {
        // Cleared first, so if select throws, users stays an empty list and no popup appears.
        if (users != null) {
            users.clear();
        }
        try {
            users = new QueryData(getActivity()).select("CloudUser");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The popup opens only when at least one stored account was found.
        if (users != null && users.size() > 0) {
            showPopupWindow(users);
        }
    }

    /**
     * 记住密码
     */
    @Event(R.id.cloudlogin_company_rember_pass_cb)
    private void remberPass(View v) {
        CommonUtil.setPreferences("cloudRemberPass", mCbRemberPass.isChecked());
    }

    @Event(R.id.cloudlogin_company_auto_login_cb)
    private void autoLogin(View v) {
        // Saved on every tap, checked or not.
        CommonUtil.setPreferences("cloudAutoLogin", mCbAutoLogin.isChecked());
        // Turning auto-login on also turns on and saves remember-password, and sets the
        // pCloudAutoLogin preference to false; turning it off leaves remember-password unchanged.
        if (mCbAutoLogin.isChecked()) {
            mCbRemberPass.setChecked(true);
            CommonUtil.setPreferences("cloudRemberPass", mCbRemberPass.isChecked());

            CommonUtil.setPreferences("pCloudAutoLogin", false);
        }
    }

    /**
     * 登录
     */
    @Event(R.id.cloudlogin_company_rl)
    private void loginPerson(View v) {
        // Returns silently while the other fragment's static flag is false, without any toast.
        if (!CloudPersonFragment.isCompanyCanLogin) {
            return;
        }

        // Checks the untrimmed text; login() trims the values before sending them.
        if (TextUtils.isEmpty(mEtAccount.getText().toString())) {
            ToastUtil.showShort("请输入账户名");
            return;
        }

        if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
            ToastUtil.showShort("请输入密码");
            return;
        }

        // Blocks further taps until one of the request callbacks re-enables the row and resets the
        // flag.
        isPersonCanLogin = false;
        mRlLogin.setEnabled(false);
        showLoginProgressBar();
        login();
        // Records company as the last login type as soon as the request is sent, before any
        // response; init reads this the next time the screen opens.
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", false);
        CommonUtil.setPreferences("lastLoginTypeIsCompany", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    private void init() {
        displayPx = CommonUtil.getDisplayPx(getActivity());
        // The logo bitmap is chosen from the app name resource.
        if (!getString(R.string.app_name).contains("悟空车联")) {
            mIvLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_face_lgcl));
        }

        mIvLogo.setLayoutParams(calImageLayoutParams(getActivity(), mIvLogo, null));

        // The switch label's text and alignment depend on the app name and on which login type was
        // last used.
        if (getResources().getString(R.string.app_name).equals("智驾通17") || getResources().getString(R.string.app_name).equals("智驾云")) {
            if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsCompany", Boolean.class)) {
                mTvChange.setText("切换个人版  >");
                mTvChange.setGravity(Gravity.RIGHT);
            } else {
                mTvChange.setText("< 切换个人版 ");
                mTvChange.setGravity(Gravity.LEFT);
            }
        } else if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
            mTvChange.setText("< 切换个人版");
            mTvChange.setGravity(Gravity.LEFT);
        } else {
            mTvChange.setText("切换个人版 >");
        }

        mLlInvite.setVisibility(View.GONE);

        // With remember-password on, the fields are refilled from the values saved after the last
        // successful login; otherwise they are cleared.
        if ((Boolean) CommonUtil.getPreference("cloudRemberPass", Boolean.class)) {
            mEtAccount.setText((String) CommonUtil.getPreference("cloudAccount", String.class));
            mEtPassword.setText((String) CommonUtil.getPreference("cloudPassword", String.class));
            mCbRemberPass.setChecked(true);
        } else {
            mEtAccount.setText("");
            mEtPassword.setText("");
            mCbRemberPass.setChecked(false);
        }

        if ((Boolean) CommonUtil.getPreference("cloudAutoLogin", Boolean.class)) {
            mCbAutoLogin.setChecked(true);
        } else {
            mCbAutoLogin.setChecked(false);
        }
    }


    /**
     * 登录http请求
     */
    private void login() {
        // The request sends the trimmed account as "user" and the trimmed password as "psw".
        Map<String, String> params = new HashMap<>();
        params.put("user", mEtAccount.getText().toString().trim());
        params.put("psw", mEtPassword.getText().toString().trim());
        if (!TextUtils.isEmpty("")) {
            params.put("appType", "");
        }

        CloudRequest.sendRecordRequest(getActivity(), "login/AppLogin/login.json", params,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // UI state is restored before the attachment check, so the spinner stops
                        // even when the fragment has been detached.
                        isPersonCanLogin = true;
                        mRlLogin.setEnabled(true);
                        dismissLoginProgressBar();
                        // Stops here when the fragment is no longer attached, because the steps
                        // below need the activity.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            // A flag of "1" means success; any other value shows the server's msg
                            // text instead.
                            if (object.optString("flag").equals("1")) {
                                JSONObject obj = object.optJSONObject("obj");
                                // Stores the name and password returned by the server, not the
                                // typed values; init reads these back when remember-password is
                                // on.
                                CommonUtil.setPreferences("cloudAccount", obj.optString("name"));
                                CommonUtil.setPreferences("cloudPassword", obj.optString("password"));
                                // The user id and account type go into static Resource fields for
                                // use by other screens.
                                Resource.cloudEVUid = obj.optInt("userId");
                                Resource.accountType = obj.optInt("accountType");

                                if (objectUser == null) {
                                    objectUser = new JSONObject();
                                    objectUser.putOpt("account", mEtAccount.getText().toString().trim());
                                    objectUser.putOpt("pwd", mEtPassword.getText().toString().trim());
                                }
                                String userJson = objectUser.toString();
                                // With remember-password checked, the CloudUser row for the
                                // trimmed account is written with {account, pwd}; otherwise it is
                                // deleted so the drop-down no longer lists it.
                                if (mCbRemberPass.isChecked()) {
                                    new QueryData(getActivity()).update("CloudUser", mEtAccount.getText().toString().trim(), userJson);
                                } else {
                                    new QueryData(getActivity()).delete("CloudUser", mEtAccount.getText().toString().trim());
                                }
                                // Records the moment of successful login in a static field.
                                Resource.LOGIN_SYSTEM_TIME = System.currentTimeMillis();
                                Intent monitorIntent = new Intent(getActivity(), CloudMonitorActivity.class);
                                // Passes false for the cloudAutoLogin extra because this path is a
                                // manual login.
                                monitorIntent.putExtra("cloudAutoLogin", false);
                                startActivity(monitorIntent);
                                showForwardAnim();
                                // The login activity is finished so Back does not return to it.
                                getActivity().finish();
                            } else {
                                ToastUtil.showShort(object.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        // On failure the error text is shown and the login row is unlocked so the
                        // user can retry.
                        ToastUtil.showShort(error);
                        isPersonCanLogin = true;
                        mRlLogin.setEnabled(true);
                        dismissLoginProgressBar();

                    }
                });
    }

    /**
     * 显示loading图标
     */
    private void showLoginProgressBar() {
        // The linear interpolator keeps the loading animation at a constant speed.
        Animation loading = AnimationUtils.loadAnimation(getActivity(), R.anim.cloud_progressbar_loading);
        LinearInterpolator lin = new LinearInterpolator();
        loading.setInterpolator(lin);
        mIvLoading.setVisibility(View.VISIBLE);
        mIvLoading.setAnimation(loading);
        mIvLoading.animate();
    }

    private void dismissLoginProgressBar() {
        // The animation is cleared before the icon is hidden, so it does not keep running on a
        // view that is gone.
        mIvLoading.clearAnimation();
        mIvLoading.setVisibility(View.GONE);
    }

    /**
     * Callback handed to the LoginAdapter in showPopupWindow, which also sets popupWindow. It
     * parses the chosen account's JSON, fills both fields, and performClick runs loginPerson, so
     * the usual checks and flags still apply.
     */
    LoginResult result = new LoginResult() {
        @Override
        public void result(String s) {
            popupWindow.dismiss();
            try {
                JSONObject object = new JSONObject(s);
                mEtAccount.setText(object.optString("account"));
                mEtPassword.setText(object.optString("pwd"));
                mRlLogin.performClick();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /*
       * 弹出popupwindow
       */
    private void showPopupWindow(List<String> s) {
        //获取自定义布局文件下的布局视图
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.login_popu, null);
        // The list comes from the login_popu layout inflated just above.
        ListView list = (ListView) view.findViewById(R.id.list);
        //自定义适配器
        loginAdapter = new LoginAdapter(getActivity(), s, result);
        //设置适配器
        list.setAdapter(loginAdapter);
        //初始化自定义布局弹出框
        popupWindow = new PopupWindow(view, displayPx[0] / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.prompt_bg));
        // Anchored below the username row, with a width of displayPx[0] / 2 and an x offset of
        // displayPx[0] / 5; for 1080 that gives a width of 540 and an offset of 216. Because it is
        // focusable and has a background, a tap outside closes it.
        popupWindow.showAsDropDown(username, displayPx[0] / 5, 0);
    }
}
