/*
 * Drives the personal-user login screen: it validates the account and password, resolves the
 * invite code into server addresses, then sends the credential check and opens MainActivity on
 * success. A tap on the login row calls requestInvite, and only its success callback calls login,
 * so the invite lookup always happens before validation. While either request is pending, the
 * login row is disabled, the spinner is shown and the public static isCompanyCanLogin flag is
 * false; every exit path of both callbacks restores them. Saved accounts come from QueryData under
 * "PersonalUser" and are offered in a drop-down whose selection refills the fields and clicks
 * login.
 */
package com.galravio.personal.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.galravio.main.BaseFragment;
import com.galravio.main.LoginActivity;
import com.galravio.main.MainActivity;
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

@ContentView(R.layout.login_person_cd)
public class PersonFragment extends BaseFragment {

    private LoginAdapter loginAdapter;
    @ViewInject(R.id.activity_login_imageview_person_icon)
    ImageView mIvLogo;
    @ViewInject(R.id.login_personal_loading_iv)
    ImageView mIvLoading;
    @ViewInject(R.id.activity_login_personal_acount_ll)
    LinearLayout username;
    @ViewInject(R.id.login_personal_acount_et)
    EditText mEtAccount;
    @ViewInject(R.id.login_personal_password_et)
    EditText mEtPassword;
    @ViewInject(R.id.login_person_invite_et)
    EditText mEtInvite;
    @ViewInject(R.id.login_parsonal_auto_login_cb)
    CheckBox mCbAutoLogin;
    @ViewInject(R.id.login_personal_rember_pass_cb)
    CheckBox mCbRemberPass;
    @ViewInject(R.id.activity_person_login_invite_ll)
    LinearLayout mLlInvite;
    @ViewInject(R.id.activity_login_change_company_tv)
    TextView mTvChange;
    @ViewInject(R.id.login_personal_rl)
    RelativeLayout mRlLogin;

    private PopupWindow popupWindow;
    /**
     * Limits the invite lookup to one automatic retry; it is reset on success and after the final
     * failure, so each new attempt gets its own retry.
     */
    private boolean inviteRetried = false;

    /**
     * Saved personal accounts as strings from QueryData; each entry is read back as JSON with
     * account, pwd and invite keys.
     */
    private List<String> users = new ArrayList<String>();
    /**
     * Built on the first successful login and reused after that; its JSON string is what gets
     * stored per account.
     */
    private JSONObject objectUser = null;
    /**
     * Display size from CommonUtil.getDisplayPx; only index 0 is used, to size and offset the
     * account popup.
     */
    private int[] displayPx = new int[2];
    /**
     * Public static flag cleared while a personal login request is in flight and set back to true
     * when it finishes or fails.
     */
    public static boolean isCompanyCanLogin = true;

    @Event({R.id.activity_login_personal_acount_ll})
    private void onTouch(View view){
        // Empties the old list before the reference is replaced with a fresh query result.
        if (users != null) {
            users.clear();
        }
        users = new QueryData(getActivity()).select("PersonalUser");
        // The popup is shown only when at least one saved account exists; a null or empty result
        // does nothing.
        if (users != null && users.size() > 0) {
            showPopupWindow(users);
        }
    }

    @Event({R.id.login_personal_rember_pass_cb})
    private void remberPass(View view){
        CommonUtil.setPreferences("pRemberPass",mCbRemberPass.isChecked());
    }

    @Event({R.id.login_parsonal_auto_login_cb})
    private void autoLogin(View view){
        CommonUtil.setPreferences("pAutoLogin",mCbAutoLogin.isChecked());
        // Turning auto-login on forces remember-password on too and clears the cAutoLogin
        // preference; turning it off leaves remember-password unchanged.
        if (mCbAutoLogin.isChecked()){
            mCbRemberPass.setChecked(true);
            CommonUtil.setPreferences("pRemberPass",mCbRemberPass.isChecked());
            CommonUtil.setPreferences("cAutoLogin", false);
        }
    }

    @Event({R.id.login_personal_rl})
    private void loginPerson(View view){
        // Checks the flag exposed by CompanyFragment and ignores the tap while it is false.
        if(!CompanyFragment.isPersonCanLogin){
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
        // Clears the flag and disables the row before the request starts, so a second tap cannot
        // start a parallel login.
        isCompanyCanLogin = false;
        mRlLogin.setEnabled(false);
        showLoginProgressBar();
        // Only the invite lookup starts here; login() runs from its success callback once the
        // server addresses are known.
        requestInvite(mEtInvite.getText().toString().trim());
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
    }

    @Event({R.id.activity_login_change_company_tv})
    private void changeCompanal(View view){

        // Toggles the static pager in LoginActivity between pages 0 and 1.
        if (LoginActivity.mVpLogin.getCurrentItem() == 0){
            LoginActivity.mVpLogin.setCurrentItem(1);
        }else {
            LoginActivity.mVpLogin.setCurrentItem(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init(){
        displayPx = CommonUtil.getDisplayPx(getActivity());
        mLlInvite.setVisibility(View.GONE);
        // The bundled image is set first and replaced only if a cached copy of the advert image
        // decodes.
        mIvLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_face_lgcl));
        String adStr = (String) CommonUtil.getPreference("AdUrl", String.class);
        // The file name is the text after the last slash, e.g. ".../img/a.png" gives "a.png"; with
        // no slash, lastIndexOf returns -1 and the whole string is used.
        String adName = adStr.substring(adStr.lastIndexOf("/") + 1, adStr.length());
        mIvLogo.setLayoutParams(calImageLayoutParams(getActivity(), mIvLogo, adName));
        Bitmap bitmap = BitmapFactory.decodeFile(TrackingConfig.DOCUMENT_FILE_PATH + adName);
        if (null != bitmap) {
            mIvLogo.setImageBitmap(bitmap);
        }
        // Both images are downloaded again on every init, so a changed URL refreshes the cached
        // files for later launches.
        CommonUtil.DownLoadFile(adStr, adName);
        String start = (String) CommonUtil.getPreference("StartUrl", String.class);
        CommonUtil.DownLoadFile(start, start.substring(start.lastIndexOf("/") + 1, start.length()));
        // The switch label text and alignment follow whichever login type was used last.
        if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)){
            mTvChange.setText("切换企业版 >");
            mTvChange.setGravity(Gravity.RIGHT);
        }else
            mTvChange.setText("< 切换企业版");
        // Saved credentials are restored only when remember-password is on; otherwise the fields
        // are cleared and a fixed default invite code is filled in.
        if ((boolean) CommonUtil.getPreference("pRemberPass", Boolean.class)) {
            mEtAccount.setText((String) CommonUtil.getPreference("pAccount", String.class));
            mEtPassword.setText((String) CommonUtil.getPreference("pPassword", String.class));
            mEtInvite.setText((String)CommonUtil.getPreference("pInvite", String.class));
            mCbRemberPass.setChecked(true);
        } else {
            mEtAccount.setText("");
            mEtPassword.setText("");
            mEtInvite.setText("CD22");
            mCbRemberPass.setChecked(false);
        }
        if ((boolean)CommonUtil.getPreference("pAutoLogin",Boolean.class)) {
            mCbAutoLogin.setChecked(true);
        } else {
            mCbAutoLogin.setChecked(false);
        }
        // For two specific app_name values, an empty invite field gets a build-specific code.
        if (getString(R.string.app_name).equals("博云V3") && TextUtils.isEmpty(mEtInvite.getText())) {
            mEtInvite.setText("by01");
        }
        if (getString(R.string.app_name).equals("星唯车管家") && TextUtils.isEmpty(mEtInvite.getText())) {
            mEtInvite.setText("cy10");
        }
    }

    /**
     * Sends the trimmed account and password to the "validate" endpoint; the success callback
     * decides between an error toast and a full sign-in.
     */
    private void login(){
        Map<String, String>  params = new HashMap<>();
        params.put("cph", mEtAccount.getText().toString().trim());
        params.put("psw", mEtPassword.getText().toString().trim());
        TrackingRequest.sendRequest(getActivity(),"validate", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // Flags, row and spinner are restored before the activity check, so they reset
                // even if the fragment has been detached.
                isCompanyCanLogin = true;
                mRlLogin.setEnabled(true);
                dismissLoginProgressBar();
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(response);
                    // Any response containing "ErrorCode" is handled as a failure; its Detail text
                    // is shown only when the code is 0.
                    if (response.contains("ErrorCode")){
                        if (jo.getInt("ErrorCode") == 0){
                            ToastUtil.showShort(jo.getString("Detail"));
                        }
                    }else{
                        if (objectUser == null){
                            objectUser = new JSONObject();
                            objectUser.putOpt("account", mEtAccount.getText().toString().trim());
                            objectUser.putOpt("pwd", mEtPassword.getText().toString().trim());
                            objectUser.putOpt("invite", mEtInvite.getText().toString().trim());
                        }
                        String msg = objectUser.toString();
                        // With remember-password on, the account's JSON is upserted into the saved
                        // list; otherwise that account is removed from it.
                        if (mCbRemberPass.isChecked()){
                            new QueryData(getActivity()).update("PersonalUser", mEtAccount.getText().toString().trim(), msg);
                        }else
                            new QueryData(getActivity()).delete("PersonalUser", mEtAccount.getText().toString().trim());
                        // Credentials and the returned VehID, Token and Cph are written both to
                        // preferences and to the static Resource fields that the rest of the app
                        // reads.
                        CommonUtil.setPreferences("pAccount", mEtAccount.getText().toString().trim());
                        CommonUtil.setPreferences("pPassword",  mEtPassword.getText().toString().trim());
                        CommonUtil.setPreferences("pInvite",  mEtInvite.getText().toString().trim());
                        CommonUtil.setPreferences("VehID",  jo.getInt("VehID"));
                        CommonUtil.setPreferences("Token",  jo.getString("Token"));
                        CommonUtil.setPreferences("Cph",  jo.getString("Cph"));
                        Resource.VehID = jo.getInt("VehID");
                        Resource.Token = jo.getString("Token");
                        Resource.Cph =  jo.getString("Cph");
                        // Marks the session as personal rather than company.
                        CommonUtil.setPreferences("isCompanyLogin", false);
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        showForwardAnim();
                        // Finishes the login activity so back does not return to this screen.
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                isCompanyCanLogin = true;
                mRlLogin.setEnabled(true);
                dismissLoginProgressBar();
                ToastUtil.showShort(error);
            }
        });
    }

    /**
     * Loads the loading animation with a linear interpolator so the spinner turns at constant
     * speed.
     */
    private void showLoginProgressBar() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.cloud_progressbar_loading);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);
        mIvLoading.setVisibility(View.VISIBLE);
        mIvLoading.setAnimation(animation);
        mIvLoading.animate();
    }

    private void dismissLoginProgressBar() {
        mIvLoading.clearAnimation();
        mIvLoading.setVisibility(View.GONE);
    }

    /**
     * Looks up the invite code; on success it stores the returned server addresses and chains into
     * login(), on failure it retries once or resets the UI.
     */
    public void requestInvite(final String invite) {
        Map<String, String>  params = new HashMap<>();
        params.put("Invite", invite);
        TrackingRequest.sendInviteRequest(TrackingApplication.getApplication(),params,new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden here and shown again just before login() starts.
                dismissLoginProgressBar();
                inviteRetried = false;
                try {
                    JSONObject joResult = new JSONObject(response);
                    // The web, center and VideoPort values go into the static TrackingApiConfig
                    // fields that login() and later requests use; the image URLs are prefixed with
                    // TRACKING_IMAGE_URL.
                    CommonUtil.setPreferences("CommonUrl",  joResult.getString("web"));
                    CommonUtil.setPreferences("CenterAdress",  joResult.getString("center"));
                    CommonUtil.setPreferences("AdUrl", TrackingApiConfig.TRACKING_IMAGE_URL + joResult.getString("login"));
                    CommonUtil.setPreferences("StartUrl", TrackingApiConfig.TRACKING_IMAGE_URL + joResult.getString("load"));
                    TrackingApiConfig.TRACKING_COMMON_URL = joResult.getString("web");
                    TrackingApiConfig.TRACKING_COMMON_CENTER = joResult.getString("center");
                    TrackingApiConfig.TRACKING_COMMON_VIDEO = joResult.getString("VideoPort");
                    mRlLogin.setEnabled(false);
                    showLoginProgressBar();
                    login();
                    CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
                } catch (JSONException e) {
                    // A response missing any expected key lands here: the row and flag are
                    // restored and login() is never called.
                    e.printStackTrace();
                    isCompanyCanLogin = true;
                    mRlLogin.setEnabled(true);
                    ToastUtil.showShort("邀请码信息获取失败");
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                // While the device reports a network connection, a failed invite request is
                // retried once. After that, or when offline, the error is shown and the
                // login button re-enabled.
                if (!inviteRetried && CommonUtil.isNetworkConnected(TrackingApplication.getApplication())) {
                    // Set before the recursive call so that call's own failure falls to the reset
                    // branch.
                    inviteRetried = true;
                    requestInvite(invite);
                } else {
                    inviteRetried = false;
                    ToastUtil.showShort(error);
                    dismissLoginProgressBar();
                    mRlLogin.setEnabled(true);
                    isCompanyCanLogin = true;
                }
            }
        });
    }

    /**
     * Callback handed to LoginAdapter; it runs when a saved account is picked from the popup.
     */
    LoginResult result = new LoginResult() {

        @Override
        public void result(String result) {
            popupWindow.dismiss();
            JSONObject loginjson = null;
            try {
                loginjson = new JSONObject(result);
                // optString gives an empty string for a missing key, which loginPerson then
                // rejects with its empty-field toasts.
                mEtAccount.setText(loginjson.optString("account"));
                mEtPassword.setText(loginjson.optString("pwd"));
                mEtInvite.setText(loginjson.optString("invite"));
                // Clicking the row runs loginPerson with the refilled fields, so a saved account
                // logs in straight away.
                mRlLogin.performClick();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    private void showPopupWindow(List<String> users) {

        View popuView = LayoutInflater.from(getActivity()).inflate(R.layout.login_popu, null);
        ListView listView = popuView.findViewById(R.id.list);

        loginAdapter = new LoginAdapter(getActivity(), users, result);
        listView.setAdapter(loginAdapter);

        // Width is half of displayPx[0] and the drop-down is shifted right by a fifth of it; with
        // 1080 this gives a 540 px popup offset by 216 px.
        popupWindow = new PopupWindow(popuView, displayPx[0] / 2, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.prompt_bg));

        popupWindow.showAsDropDown(username, displayPx[0] / 5, 0);
    }

}
