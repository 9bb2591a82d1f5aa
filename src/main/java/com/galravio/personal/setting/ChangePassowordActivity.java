/*
 * Changes the signed-in user's password. Pressing submit first runs local checks on the three
 * fields and shows the first problem as a toast. If the checks pass, it sends the old and new
 * passwords with the stored id and token to the "Vehicle" endpoint. On success the user is sent to
 * the login screen, and both this screen and MainActivity (if it exists) are finished. On failure
 * a server message or the error text is shown.
 */
package com.galravio.personal.setting;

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
import com.galravio.main.LoginActivity;
import com.galravio.main.MainActivity;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_password)
public class ChangePassowordActivity extends BaseActivity {
	@ViewInject(R.id.change_password_sumbit_btn)
	Button mBtCertain;
	@ViewInject(R.id.change_password_old_password_et)
	EditText mEtOldPassword;
	@ViewInject(R.id.change_password_new_password_et)
	EditText mEtNewPassword;
	@ViewInject(R.id.change_password_repeat_new_password_et)
	EditText mEtReNewPassword;
	@ViewInject(R.id.activity_change_password_linear)
	LinearLayout linear;
	private String title;
	
	/**
	 * check returns null when every rule passes, so only a non-empty message stops the request.
	 */
	@Event(value = {R.id.change_password_sumbit_btn})
	private void sumbit(View v) {
		String str = "";
		str = check();
		if (!TextUtils.isEmpty(str)) {
			ToastUtil.showShort(str);
			return;
		}
		requestChangePas();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    if (Build.VERSION.SDK_INT >= 19) { //以下代码用于沉浸statusbar
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
		title = getIntent().getStringExtra("title");
		super.init(true, title, "", null);
	}

	/**
	 * Each rule overwrites str, so the message returned is from the last rule that fails. With all
	 * fields empty, the old-password message wins. The mismatch rule runs last and needs both new
	 * fields filled. With the old field empty and the new ones different, the mismatch message is
	 * shown.
	 */
	private String check() {
		String str = null;
		if (TextUtils.isEmpty(mEtReNewPassword.getText().toString())) {
			str = "请确认输入新密码";
		}
		if (TextUtils.isEmpty(mEtNewPassword.getText().toString())) {
			str = "请输入新密码";
		}
		if (TextUtils.isEmpty(mEtOldPassword.getText().toString())) {
			str = "请输入原密码";
		}
		if (!TextUtils.isEmpty(mEtReNewPassword.getText().toString())
				& !TextUtils.isEmpty(mEtNewPassword.getText().toString())
				&& !mEtNewPassword.getText().toString().equals(mEtReNewPassword.getText().toString())) {
			str = "新密码与确认密码不相同";
		}
		return str;
	}

	/**
	 * The button stays disabled while the request is pending, and both listeners re-enable it.
	 */
	private void requestChangePas() {
		showProgressBar();
		mBtCertain.setEnabled(false);
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(Resource.VehID));
		map.put("oldpassword", mEtOldPassword.getText().toString());
		map.put("newpassword", mEtNewPassword.getText().toString());
		map.put("token", Resource.Token);
		TrackingRequest.sendRequest(ChangePassowordActivity.this, "Vehicle", map, new TrackingRequest.SuccessResponseListener() {

			@Override
			public void onResponse(String res) {
				disMissProgressBar();
				mBtCertain.setEnabled(true);
				// Success is found by searching the raw response for "true", not by parsing it.
				if (res.contains("true")) {
					ToastUtil.showShort("密码修改成功");
					Intent intent2 = new Intent(ChangePassowordActivity.this, LoginActivity.class);//跳转到登录界面
					startActivity(intent2);
					finish();
					// MainActivity is finished through its static instance, so after login the
					// user starts from a fresh main screen.
					if (MainActivity.instance!=null) {
						MainActivity.instance.finish();
					}
					showForwardAnim();
				} else {
					// Only ErrorCode 0 shows the server's Detail text. Other codes, and a body
					// without ErrorCode, give no message. Non-JSON text only prints a stack trace.
					JSONObject obj = null;
					try {
						obj = new JSONObject(res);
						if (res.contains("ErrorCode")) {
							int erCode = obj.getInt("ErrorCode");
							if (erCode == 0) {
								ToastUtil.showShort(obj.getString("Detail"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new TrackingRequest.ErrorResponseListener() {

			// Network or server errors show the listener's text and restore the button.
			@Override
			public void onErrorResponse(String str) {
				disMissProgressBar();
				mBtCertain.setEnabled(true);
				ToastUtil.showShort(str);
			}
		});
	}
}
