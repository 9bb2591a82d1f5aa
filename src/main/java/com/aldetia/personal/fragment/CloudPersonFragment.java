/*
 * Runs the personal-user login form. It restores credentials and checkbox state from preferences,
 * logs in through CloudRequest, and on success stores the vehicle session in Resource and opens
 * CloudMainActivity. Saved accounts are kept in the CloudPersonalUser table through QueryData;
 * tapping the account row lists them in a popup, and picking one fills the fields and clicks the
 * login button programmatically. While its request is pending, this page clears the static
 * isCompanyCanLogin flag, and it refuses to start while CloudCompanyFragment.isPersonCanLogin is
 * false.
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
import com.aldetia.personal.main.CloudMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.cloud_login_person)
public class CloudPersonFragment extends BaseFragment {

    @ViewInject(R.id.cloudlogin_parsonal_auto_login_cb)
    CheckBox mCbAutoLogin;

    @ViewInject(R.id.cloudlogin_personal_rember_pass_cb)
    CheckBox mCbRemberPass;

    @ViewInject(R.id.cloudlogin_personal_loading_iv)
    ImageView mIvLoading;

    @ViewInject(R.id.cloudlogin_personal_acount_et)
    EditText mEtAccount;

    @ViewInject(R.id.cloudlogin_personal_password_et)
    EditText mEtPassword;

    @ViewInject(R.id.cloudlogin_person_invite_et)
    EditText mEtInvite;

    @ViewInject(R.id.cloudlogin_personal_rl)
    RelativeLayout mRlLogin;

    @ViewInject(R.id.activity_cloudperson_login_invite_ll)
    LinearLayout mLlInvite;

    @ViewInject(R.id.activity_cloudlogin_imageview_person_icon)
    ImageView mIvLogo;

    @ViewInject(R.id.activity_cloudlogin_change_company_tv)
    TextView mTvChange;

    private LoginAdapter loginAdapter;
    private PopupWindow popupWindow;
    /**
     * Account entries read from CloudPersonalUser; the list is reloaded on every tap of the
     * account row.
     */
    private List<String> users = new ArrayList<String>();
    @ViewInject(R.id.activity_cloudlogin_personal_acount_ll)
    LinearLayout username;
    /**
     * Filled in init() from CommonUtil.getDisplayPx; only the first entry is read, to size and
     * offset the account popup.
     */
    private int[] displayPx = new int[2];

    /**
     * Static, so any class can read it. It is cleared when a personal login request is sent and
     * set back in both the success and the error listener.
     */
    public static boolean isCompanyCanLogin = true;

    @Event(R.id.activity_cloudlogin_personal_acount_ll)//选择用户
    private void onTouch(View v) {
        // Queries the saved accounts again on every tap; with a null or empty result no popup
        // opens.
        if (users != null) {
            users.clear();
        }
        users = new QueryData(getActivity()).select("CloudPersonalUser");
        if (users != null && users.size() > 0) {
            showPopupWindow(users);
        }
    }

    @Event(R.id.cloudlogin_personal_rember_pass_cb)//记住密码
    private void remberPass(View v) {
        // Only the checkbox state is stored here; the account and password are written to
        // preferences after a successful login.
        CommonUtil.setPreferences("pCloudRemberPass", mCbRemberPass.isChecked());
    }

    @Event(R.id.cloudlogin_parsonal_auto_login_cb)//自动登录
    private void autoLogin(View v) {
        CommonUtil.setPreferences("pCloudAutoLogin", mCbAutoLogin.isChecked());
        // Turning auto-login on also checks and saves remember-password, and it switches off the
        // company auto-login preference. Turning auto-login off leaves both untouched.
        if (mCbAutoLogin.isChecked()) {
            mCbRemberPass.setChecked(true);
            CommonUtil.setPreferences("pCloudRemberPass", mCbRemberPass.isChecked());

            // 关闭企业版自动登录
            CommonUtil.setPreferences("cloudAutoLogin", false);
        }
    }

    @Event(R.id.cloudlogin_personal_rl)//登录
    private void loginPerson(View v) {
        // While the company page has blocked personal login, the tap is silently ignored.
        if (!CloudCompanyFragment.isPersonCanLogin){
            return;
        }
        // The account is checked before the password, so the user sees only one toast at a time.
        if (TextUtils.isEmpty(mEtAccount.getText().toString())) {
            ToastUtil.showShort("请输入账户名");
            return;
        }
        if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
            ToastUtil.showShort("请输入密码");
            return;
        }
        // The company page is blocked and this button is disabled before the request goes out, so
        // a second tap cannot send a duplicate login. Both are restored in login()'s listeners.
        isCompanyCanLogin = false;
        mRlLogin.setEnabled(false);
        showLoginProgressBar();
        login();

        // The last-login-type flags are written as soon as the request is sent, not only on
        // success. init() reads them to label and place the switch link.
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
        CommonUtil.setPreferences("lastLoginTypeIsCompany", false);
    }

    /**
     * Toggles the login ViewPager. Page 0 goes to page 1, and any other page goes to page 0.
     */
    @Event(R.id.activity_cloudlogin_change_company_tv)
    private void changeCompanal(View v) {
        //切换至企业用户界面
        if (CloudLoginActivity.mVpLogin.getCurrentItem() == 0) {
            CloudLoginActivity.mVpLogin.setCurrentItem(1);
        } else {
            CloudLoginActivity.mVpLogin.setCurrentItem(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }


    /**
     * 界面初始化
     */
    private void init() {
        // Must run before showPopupWindow, which divides the first entry of displayPx to size and
        // place the popup.
        displayPx = CommonUtil.getDisplayPx(getActivity());

        //设置logo
        if (!getString(R.string.app_name).contains("悟空车联")) {
            // The default logo is replaced unless the app name resource contains one particular
            // brand string.
            mIvLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_face_lgcl));
        }
        //自适应layout
        mIvLogo.setLayoutParams(calImageLayoutParams(getActivity(), mIvLogo, null));

        mLlInvite.setVisibility(View.GONE);//默认隐藏邀请码

        // For most app names, the lastLoginTypeIsPersonal flag decides the link's text and
        // gravity. For the two names tested here, the lastLoginTypeIsCompany flag decides instead.
        if (!getResources().getString(R.string.app_name).equals("智驾通17") && !getResources().getString(R.string.app_name).equals("智驾云")) {
            if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
                mTvChange.setText("切换企业版 >");
                mTvChange.setGravity(Gravity.RIGHT);
            } else {
                // This branch sets only the text and keeps the TextView's existing gravity.
                mTvChange.setText("< 切换企业版");
            }
        } else {
            if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsCompany", Boolean.class)) {
                mTvChange.setText("< 切换企业版 ");
                mTvChange.setGravity(Gravity.LEFT);
            } else {
                mTvChange.setText("切换企业版 >");
                mTvChange.setGravity(Gravity.RIGHT);
            }
        }

        // Saved credentials are restored only when the remember-password preference is set.
        // Otherwise all three fields are blanked, including the invite code, which is never read
        // from preferences.
        if ((Boolean) CommonUtil.getPreference("pCloudRemberPass", Boolean.class)) {
            mEtAccount.setText((String) CommonUtil.getPreference("pCloudAccount", String.class));
            mEtPassword.setText((String) CommonUtil.getPreference("pCloudPassword", String.class));
            mCbRemberPass.setChecked(true);
        } else {
            mEtAccount.setText("");
            mEtPassword.setText("");
            mEtInvite.setText("");
            mCbRemberPass.setChecked(false);
        }

        // Only the checkbox is restored from the preference; nothing in this fragment starts a
        // login because of it.
        if ((Boolean) CommonUtil.getPreference("pCloudAutoLogin", Boolean.class)) {
            mCbAutoLogin.setChecked(true);
        } else {
            mCbAutoLogin.setChecked(false);
        }

    }


    /**
     * Callback for the saved-account popup. It expects JSON with the keys account, pwd and invite,
     * the shape login() stores in CloudPersonalUser. It closes the popup, fills the form and fires
     * the login button's click, so the choice goes through the same checks as a manual tap.
     * Missing keys become empty strings through optString; malformed JSON is only printed, and the
     * popup stays closed.
     */
    LoginResult result = new LoginResult() {
        @Override
        public void result(String resultJson) {
            popupWindow.dismiss();
            JSONObject json = null;
            try {
                json = new JSONObject(resultJson);
                mEtAccount.setText(json.optString("account"));
                mEtPassword.setText(json.optString("pwd"));
                mEtInvite.setText(json.optString("invite"));
                mRlLogin.performClick();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 开始登录
     */
    private void login() {
        // The trimmed account text is sent as the plate parameter and the trimmed password as psw.
        Map<String, String> map = new HashMap<String, String>();
        String account = mEtAccount.getText().toString().trim();
        String pwd = mEtPassword.getText().toString().trim();
        String invite = "";
        map.put("plate", account);
        map.put("psw", pwd);
        if (!TextUtils.isEmpty(invite)) {
            map.put("appType", invite);
        }

        // Success and failure both reset the button, the isCompanyCanLogin flag and the spinner
        // before anything else, so the form is usable again whatever the server answers.
        CloudRequest.sendRecordRequest(
                getActivity(),
                "login/AppSingleLogin/login.json",
                map,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        mRlLogin.setEnabled(true);
                        isCompanyCanLogin = true;
                        dismissLoginProgressBar();
                        // The resets above run before this check, so they still happen when the
                        // fragment has lost its activity; only parsing and navigation are skipped
                        // then.
                        if (getActivity() == null) {
                            return;
                        }
                        JSONObject json = null;
                        try {
                            json = new JSONObject(result);
                            // Success is the string "1" in flag. Any other value shows the
                            // server's msg as a toast and leaves the user on the form.
                            if (json.optString("flag").equals("1")) {
                                JSONObject obj = json.optJSONObject("obj");
                                // Credentials go to preferences on every successful login,
                                // whatever the remember-password box says; init() reads them back
                                // only when that box's preference is set.
                                CommonUtil.setPreferences("pCloudAccount",
                                        mEtAccount.getText().toString()
                                                .trim());
                                CommonUtil.setPreferences("pCloudPassword",
                                        mEtPassword.getText().toString()
                                                .trim());
                                // Session values shared app-wide through Resource. optInt yields 0
                                // when VehID is missing, and the trimmed account text is stored as
                                // cloudCph.
                                Resource.cloudVehID = obj
                                        .optInt("VehID");
                                Resource.cloudCph = mEtAccount.getText().toString()
                                        .trim();
                                Resource.cloudCarType = obj
                                        .optString("CarType");// 车型
                                JSONObject accountJson = new JSONObject();
                                accountJson.putOpt("account", mEtAccount.getText().toString()
                                        .trim());
                                accountJson.putOpt("pwd", mEtPassword.getText().toString()
                                        .trim());
                                accountJson.putOpt("invite", mEtInvite.getText().toString()
                                        .trim());

                                String account = accountJson.toString();
                                // The saved-accounts list follows the remember-password box. When
                                // it is checked, the account's JSON is written with
                                // QueryData.update under the trimmed account key; when it is
                                // unchecked, that key is deleted.
                                if (mCbRemberPass.isChecked()) {
                                    new QueryData(getActivity()).update("CloudPersonalUser", mEtAccount.getText().toString()
                                            .trim(), account);
                                } else {
                                    new QueryData(getActivity()).delete("CloudPersonalUser", mEtAccount.getText().toString()
                                            .trim());
                                }

                                Resource.LOGIN_SYSTEM_TIME = System
                                        .currentTimeMillis();// 登录时间
                                Intent intent = new Intent(getActivity(),
                                        CloudMainActivity.class);
                                // This manual path passes pCloudAutoLogin as false. The login
                                // activity is then finished, so it is removed from the back stack.
                                intent.putExtra("pCloudAutoLogin", false);
                                startActivity(intent);
                                showForwardAnim();
                                getActivity().finish();
                            } else {
                                ToastUtil.showShort(
                                        json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String errorCode) {
                        // Failure restores the same state as success, then shows the error text
                        // exactly as received.
                        isCompanyCanLogin = true;
                        mRlLogin.setEnabled(true);
                        dismissLoginProgressBar();
                        ToastUtil.showShort(errorCode);
                    }
                });
    }


    /**
     * 显示登录进度条
     */
    private void showLoginProgressBar() {
        Animation customSingleNaviAnimation = null;
        // A fresh rotation animation is loaded on each login. The linear interpolator keeps its
        // speed constant instead of easing.
        customSingleNaviAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.amap_navi_collect_rotate);

        LinearInterpolator lin = new LinearInterpolator();
        customSingleNaviAnimation.setInterpolator(lin);

        mIvLoading.setVisibility(View.VISIBLE);
        mIvLoading.setAnimation(customSingleNaviAnimation);
        mIvLoading.animate();
    }

    /**
     * 隐藏进度条
     */
    private void dismissLoginProgressBar() {
        // Clearing the animation stops the rotation before the view is hidden.
        mIvLoading.clearAnimation();
        mIvLoading.setVisibility(View.GONE);
    }

    /**
     * 显示已保存的账户列表
     *
     * @param list
     */
    private void showPopupWindow(List<String> list) {
        // Builds a new popup on each call, with the adapter wired to the result callback. The
        // popupWindow field then holds the popup that callback dismisses.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.login_popu, null);
        ListView lView = (ListView) layout.findViewById(R.id.list);
        loginAdapter = new LoginAdapter(getActivity(), list, result);
        lView.setAdapter(loginAdapter);

        // Width is half the first displayPx entry, and the drop-down is shifted right by a fifth
        // of it. For a value of 1080, that gives a 540-pixel-wide popup placed 216 pixels right of
        // the account row's left edge. The true flag makes the popup focusable.
        popupWindow = new PopupWindow(layout, displayPx[0] / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.prompt_bg));
        popupWindow.showAsDropDown(username, displayPx[0] / 5, 0);

    }
}
