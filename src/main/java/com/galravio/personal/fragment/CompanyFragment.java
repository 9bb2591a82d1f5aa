/*
 * Runs the company-account login screen: init() restores saved fields and preferences, and the
 * login tap validates input and then chains two requests. requestInvite() resolves the invite code
 * into server addresses and stores them in preferences and TrackingApiConfig. Only its success
 * callback calls login(). On success, login() saves the credentials, stores Uid and Token in
 * Resource, opens CompanyMonitorActivity and finishes the host activity. The dropdown lists
 * accounts saved in the QueryData "User" table, and picking one refills the fields and replays the
 * login tap. The static isPersonCanLogin flag and the mRlLogin enabled state are cleared while
 * requests run and restored on their completion paths.
 */
package com.galravio.personal.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.galravio.application.TrackingApiConfig;
import com.galravio.application.TrackingApplication;
import com.galravio.application.TrackingConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.adapter.LoginAdapter;
import com.galravio.company.data.QueryData;
import com.galravio.company.interfas.LoginResult;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.main.BaseFragment;
import com.galravio.main.LoginActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.login_company_cd)
public class CompanyFragment extends BaseFragment {

    @ViewInject(value = R.id.login_company_acount_et)
    EditText mEtAccount;
    @ViewInject(value = R.id.login_company_password_et)
    EditText mEtPassword;
    @ViewInject(value = R.id.login_company_invite_et)
    EditText mEtInvite;
    @ViewInject(value = R.id.login_company_loading_iv)
    ImageView mIvLoading;
    @ViewInject(value = R.id.login_company_rl)
    RelativeLayout mRlLogin;
    @ViewInject(value = R.id.login_company_auto_login_cb)
    CheckBox mCbAutoLogin;
    @ViewInject(value = R.id.login_company_rember_pass_cb)
    CheckBox mCbRemberPass;
    @ViewInject(value = R.id.activity_login_change_personal_tv)
    TextView mTvChange;

    @ViewInject(value = R.id.activity_login_invite_ll)
    LinearLayout mLlInvite;
    @ViewInject(value = R.id.activity_login_imageview_icon)
    ImageView mIvLogo;
    @ViewInject(R.id.activity_login_drop_down)
    ImageView drow_down;//下拉图片
    @ViewInject(R.id.activity_login_username_linear)
    LinearLayout username;// 用户名

    private PopupWindow popupWindow;
    private LoginAdapter loginAdapter;

    /**
     * JSON with account, pwd and invite, stored in the "User" table under the account name. It is
     * built only while still null, so later successful logins on the same instance reuse the first
     * values.
     */
    private JSONObject objectUser = null;
    /**
     * Accounts read from the "User" table; the list is replaced on every dropdown tap.
     */
    private List<String> users = new ArrayList<String>();

    /**
     * Screen size from CommonUtil; index 0 sets both the width and the x offset of the dropdown
     * popup.
     */
    private int[] displayPx = new int[2];
    /**
     * Set back to true on each end of the login chain: invite error, invalid invite JSON, and both
     * login callbacks.
     */
    public static boolean isPersonCanLogin = true;//登录请求进行中时为false

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass call, because init() reads the views that the injection has
        // bound.
        init();
    }

    private void init() {

        displayPx = CommonUtil.getDisplayPx(getActivity());

        // The invite row is hidden, but mEtInvite is still filled and its text is sent as the
        // invite code.
        mLlInvite.setVisibility(View.GONE);
        mIvLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_face_lgcl));
        // AdUrl is written by requestInvite as the image base URL plus the "login" value.
        final String pic = (String) CommonUtil.getPreference("AdUrl", String.class);

		// File name is the text after the last '/': ".../img/a.png" gives "a.png". If there is no
		// '/', lastIndexOf returns -1 and the whole string is used.
		final String picName = pic.substring(pic.lastIndexOf("/") + 1,
				pic.length());
		mIvLogo.setLayoutParams(calImageLayoutParams(getActivity(), mIvLogo, picName));
		// decodeFile returns null until a downloaded copy exists, so the bundled drawable set
		// above stays on screen.
		Bitmap cacheImage = BitmapFactory.decodeFile((TrackingConfig.DOCUMENT_FILE_PATH + picName));
		if (cacheImage != null) {
			mIvLogo.setImageBitmap(cacheImage);
		}

        // Fetches the latest image into the local cache; this method does not apply the result to
        // mIvLogo.
        CommonUtil.DownLoadFile(pic, picName);

        // Same name derivation for the StartUrl image, which is only downloaded here.
        String pic2 = (String) CommonUtil.getPreference("StartUrl", String.class);
        String picName2 = pic2
                .substring(pic2.lastIndexOf("/") + 1, pic2.length());
        CommonUtil.DownLoadFile(pic2, picName2);

		// Label text and alignment depend on which login type was used last; this fragment writes
		// false to that preference on each company login attempt.
		if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal",
                Boolean.class)) {
            mTvChange.setText("< 切换个人版");
            mTvChange.setGravity(Gravity.LEFT);
        } else {
            mTvChange.setText("切换个人版 >");
        }

        if (getResources().getString(R.string.app_name).trim().equals("示例甲")) { //该版本应用隐藏切换入口
            mTvChange.setVisibility(View.GONE);
        }

        // Restores the last saved account, password and invite only when remember-password is on.
        if ((Boolean) CommonUtil.getPreference("cRemberPass", Boolean.class)) {
            mEtAccount.setText((String) CommonUtil.getPreference("cAccount",
                    String.class));
            mEtPassword.setText((String) CommonUtil.getPreference("cPassword",
                    String.class));
            mEtInvite.setText((String) CommonUtil.getPreference("cInvite",
                    String.class));
            mCbRemberPass.setChecked(true);
        } else {
            mEtAccount.setText("");
            mEtPassword.setText("");
            // Without remembered values the invite field gets a fixed default code.
            mEtInvite.setText("CD22");
            mCbRemberPass.setChecked(false);
        }

        if ((Boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class)) {
            mCbAutoLogin.setChecked(true);
        } else {
            mCbAutoLogin.setChecked(false);
        }

        // These presets apply only if the field is still empty. The default above fills it when
        // nothing is remembered, so they take effect only when remembering is on and the saved
        // invite is empty.
        if (getString(R.string.app_name).equals("示例乙V3") && TextUtils.isEmpty(mEtInvite.getText())) {
            mEtInvite.setText("by01");
        }
        if (getString(R.string.app_name).equals("示例丙") && TextUtils.isEmpty(mEtInvite.getText())) {
            mEtInvite.setText("cy10");
        }
    }

    /**
     * Checking auto-login forces remember-password on, saves it, and turns off the personal
     * auto-login preference. Unchecking only stores false and leaves remember-password as it is.
     */
    @Event(value = R.id.login_company_auto_login_cb)
    private void autoLogin(View v) {
        CommonUtil.setPreferences("cAutoLogin", mCbAutoLogin.isChecked());
        if (mCbAutoLogin.isChecked()) {
            mCbRemberPass.setChecked(true);
            CommonUtil.setPreferences("cRemberPass", mCbRemberPass.isChecked());
            CommonUtil.setPreferences("pAutoLogin", false);
        }
    }

    @Event(value = R.id.login_company_rember_pass_cb)
    private void remberPass(View v) {
        CommonUtil.setPreferences("cRemberPass", mCbRemberPass.isChecked());
    }

    //登陆
    @Event(value = R.id.login_company_rl)
    private void loginPerson(View view) {
        // Reads PersonFragment's static flag and ignores the tap while it is false.
        if (!PersonFragment.isCompanyCanLogin) {
            return;
        }

        if (TextUtils.isEmpty(mEtAccount.getText().toString())) {
            ToastUtil.showShort("请输入账户名");
            return;
        }

        if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
            ToastUtil.showShort("请输入密码");
            return;
        }

        // The flag is cleared and the button disabled before any request, so repeated taps are
        // blocked. The invite request runs first, and login() is called only from its success
        // callback.
        isPersonCanLogin = false;
        mRlLogin.setEnabled(false);
        showLoginProgressBar();
        requestInvite(mEtInvite.getText().toString().trim());
        // Written at tap time, whatever the outcome; requestInvite writes it again on success.
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", false);
    }

    @Event(value = R.id.activity_login_change_personal_tv)
    private void changeCompanal(View view) {
        // Toggles the static LoginActivity pager between pages 0 and 1.
        if (LoginActivity.mVpLogin.getCurrentItem() == 0) {
            LoginActivity.mVpLogin.setCurrentItem(1);
        } else {
            LoginActivity.mVpLogin.setCurrentItem(0);
        }
    }

    private void login() {
        // Trimmed account and password go to the "validate" endpoint as "user" and "psw".
        Map<String, String> params = new HashMap<>();
        params.put("user", mEtAccount.getText().toString().trim());
        params.put("psw", mEtPassword.getText().toString().trim());
        TrackingRequest.sendRequest(getActivity(),
                "validate", params,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String result) {

                        // Flags and button are restored before the detached-fragment check, so
                        // they recover even if the activity is gone.
                        isPersonCanLogin = true;
                        mRlLogin.setEnabled(true);
                        dismissLoginProgressBar();
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(result);
                            // A body containing "ErrorCode" counts as failure. Detail is shown
                            // only when the code is 0; other codes end with no message.
                            if (result.contains("ErrorCode")) {
                                if (object.getInt("ErrorCode") == 0) {
                                    ToastUtil.showShort(object
                                            .getString("Detail"));
                                }
                            } else {
                                if (objectUser == null) {
                                    objectUser = new JSONObject();
                                    objectUser.putOpt("account", mEtAccount
                                            .getText().toString().trim());
                                    objectUser.putOpt("pwd", mEtPassword
                                            .getText().toString().trim());
                                    objectUser.putOpt("invite", mEtInvite
                                            .getText().toString().trim());
                                }
                                String userString = objectUser.toString();
                                // Remember on updates the record keyed by account; off deletes it.
                                // The dropdown therefore lists only remembered accounts.
                                if (mCbRemberPass.isChecked()) {
                                    new QueryData(getActivity()).update("User", mEtAccount
                                            .getText().toString().trim(), userString);
                                } else {
                                    new QueryData(getActivity()).delete("User", mEtAccount
                                            .getText().toString().trim());
                                }
                                // Preferences are written in both cases; init() reads them back
                                // only while cRemberPass is true.
                                CommonUtil.setPreferences("cAccount",
                                        mEtAccount.getText().toString().trim());
                                CommonUtil.setPreferences("cPassword",
                                        mEtPassword.getText().toString().trim());
                                CommonUtil.setPreferences("cInvite", mEtInvite
                                        .getText().toString().trim());

                                Resource.EVUid = object.optString("Uid");
                                Resource.EVToken = object.optString("Token");

                                // Marks a company session, opens the monitor with no notice click
                                // and an empty plate, then finishes the login activity.
                                CommonUtil.setPreferences("isCompanyLogin", true);
                                Intent intent = new Intent(getActivity(),
                                        CompanyMonitorActivity.class);
                                intent.putExtra("isNoticeClick", false);
                                intent.putExtra("plate", "");
                                startActivity(intent);
                                showForwardAnim();
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String result) {
                        // Network or server failure: re-enable the button, clear the busy flag,
                        // stop the spinner and show the error text.
                        mRlLogin.setEnabled(true);
                        isPersonCanLogin = true;
                        dismissLoginProgressBar();
                        ToastUtil.showShort(result);
                    }
                });
    }

    private void showLoginProgressBar() {
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.cloud_progressbar_loading);
        // Linear interpolation keeps the loading animation at a constant rate.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        mIvLoading.setVisibility(View.VISIBLE);
        mIvLoading.setAnimation(operatingAnim);
        mIvLoading.animate();
    }

    private void dismissLoginProgressBar() {
        // The animation is cleared before hiding, so the view does not keep animating while gone.
        mIvLoading.clearAnimation();
        mIvLoading.setVisibility(View.GONE);
    }

    /**
     * Sent with the application context, not the fragment's activity. The success body must carry
     * web, center, login, load and VideoPort.
     */
    public void requestInvite(final String invite) {
        Map<String, String> params = new HashMap<>();
        params.put("Invite", invite);

        TrackingRequest.sendInviteRequest(TrackingApplication.getApplication(),
                params, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        // The spinner is stopped here and shown again just before login(), so it
                        // stays up across both requests.
                        dismissLoginProgressBar();
                        try {
                            // getString throws JSONException on any missing key, which the catch
                            // below reports as an invalid invite. Keys read before the missing one
                            // stay saved: if only VideoPort is absent, all four preferences are
                            // already written.
                            JSONObject object = new JSONObject(result);
                            CommonUtil.setPreferences("CommonUrl",
                                    object.getString("web"));
                            CommonUtil.setPreferences("CenterAdress",
                                    object.getString("center"));
                            CommonUtil.setPreferences("AdUrl", TrackingApiConfig.TRACKING_IMAGE_URL
                                    + object.getString("login"));
                            CommonUtil.setPreferences("StartUrl", TrackingApiConfig.TRACKING_IMAGE_URL
                                    + object.getString("load"));
                            // Server addresses are updated in the static TrackingApiConfig fields
                            // as well as in preferences.
                            TrackingApiConfig.TRACKING_COMMON_URL = object
                                    .getString("web");
                            TrackingApiConfig.TRACKING_COMMON_CENTER = object
                                    .getString("center");
                            TrackingApiConfig.TRACKING_COMMON_VIDEO = object
                                    .getString("VideoPort");

                            // Keeps the button disabled and the flag false; login() restores both
                            // when it completes.
                            mRlLogin.setEnabled(false);
                            showLoginProgressBar();
                            login();
                            CommonUtil.setPreferences("lastLoginTypeIsPersonal",
                                    false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The spinner was already stopped at the top of this callback, so only
                            // the button and flag need restoring.
                            isPersonCanLogin = true;
                            mRlLogin.setEnabled(true);
                            ToastUtil.showShort("邀请码无效");
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String result) {
                        ToastUtil.showShort(result);
                        dismissLoginProgressBar();
                        mRlLogin.setEnabled(true);
                        isPersonCanLogin = true;
                    }
                });
    }

    /**
     * 下拉框
     *
     * @param v
     */
    @Event(value = R.id.activity_login_drop_down)
    private void onTouch(View v) {
        // The old list is emptied, then replaced by a fresh select from the "User" table.
        if (users != null) {
            users.clear();
        }

        users = new QueryData(getActivity()).select("User");

        // No popup is shown when the table has no saved users.
        if (users != null && users.size() > 0)
            showPopupWindow(users);
    }

    @SuppressLint("NewApi")
    private void showPopupWindow(List<String> lists) {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.login_popu, null);
        ListView listView = (ListView) contentView.findViewById(R.id.list);
        // The adapter gets the account list and the result callback, which runs when a row is
        // chosen.
        loginAdapter = new LoginAdapter(getActivity(), lists, result);
        listView.setAdapter(loginAdapter);

        // The popup is half the screen width, wraps its content in height, and is created
        // focusable.
        popupWindow = new PopupWindow(contentView, displayPx[0] / 2,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.prompt_bg));

        // Drops below the username row, shifted right by a fifth of the screen width: a width of
        // 1080 px gives a 540 px popup at x offset 216.
        popupWindow.showAsDropDown(username, displayPx[0] / 5, 0);
    }

    LoginResult result = new LoginResult() {
        @Override
        public void result(String result) {
            /**
             *  点击下拉自动登陆
             *
             *  模拟点击登录按钮
             *
             */
            //点击后将popupWindow 消失
            popupWindow.dismiss();

            // The chosen row's string is parsed as the JSON saved by login(); optString yields an
            // empty string for any missing key.
            try {
                JSONObject object = new JSONObject(result);
                mEtAccount.setText(object.optString("account"));
                mEtPassword.setText(object.optString("pwd"));
                mEtInvite.setText(object.optString("invite"));
                // performClick runs loginPerson through the same checks, so a record with an empty
                // account or password stops with a toast.
                mRlLogin.performClick();// 相当于调用掉了mRlLogin.setOnClickListener
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
