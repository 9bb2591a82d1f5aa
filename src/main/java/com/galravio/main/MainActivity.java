/*
 * Hosts four tab fragments in one container, switching among them and retitling the bar through
 * the base class init. On creation it wires the views, shows the home fragment and clears the EV
 * fields of Resource. When auto-login is saved, it restores the stored session values and checks
 * the saved account with the server, retrying up to three attempts before it sends the user to
 * LoginActivity. Push registration runs at start and again after a successful login. The static
 * instance and isNotice fields expose this screen's existence and foreground state to other code.
 */
package com.galravio.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.personal.fragment.HomePageFragment;
import com.galravio.personal.fragment.MessageFragment;
import com.galravio.personal.fragment.MonitorFragment;
import com.galravio.personal.fragment.SettingFragment;
import com.galravio.personal.setting.PushRegister;
import com.galravio.util.CommonUtil;
import com.galravio.util.JpushUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

	private FragmentManager fragmentManager;
	@ViewInject(R.id.linear)
	LinearLayout linear;
	@ViewInject(R.id.main_tab_rg)
	RadioGroup mRgTab;
	/**
	 * Set in initView and cleared in onDestroy; showMainProgressBar uses it as the animation
	 * context, so that call only works while this activity exists.
	 */
	public static FragmentActivity instance = null;
	Fragment homepageFragment = new HomePageFragment();
	Fragment monitorFragment = new MonitorFragment();
	Fragment messFragment = new MessageFragment();
	Fragment settingFragment = new SettingFragment();
	/**
	 * Holds home, monitor, message and setting in that order; setFragmentById hides each of these
	 * before showing the chosen one.
	 */
	List<Fragment> fragmentList = new ArrayList<Fragment>();

	/**
	 * Tab id that was last accepted; a tap that comes too fast is reverted to it.
	 */
	int lastCheckId = 0;

	/**
	 * True between onResume and onPause, so it reports whether this screen is in the foreground.
	 */
	public static boolean isNotice = true;
	private long lastClickTime = 0L;// 上次点击的时间
	/**
	 * Counts failed login attempts across retries and is only ever incremented, so the third
	 * failure in this activity's life ends auto-login.
	 */
	private int times = 0;

	/**
	 * Time of the last back press that showed the exit hint.
	 */
	private long exitTime = 0;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
		}
		super.init(false, getString(R.string.app_name), null, null);
		// initView must run before setDefaultFragment, because it assigns fragmentManager.
		initView();
		setDefaultFragment();
		Resource.EVehID = "";
		Resource.EVToken = "";
		Resource.EVUid = "";

		requestInvite("CD22");

		requestLogin();
		// 极光推送注册
		getRegisterJpush();
	}

	private void requestLogin() {
		// Auto-login runs only when pAutoLogin is stored true; the saved URL, VehID, Token and Cph
		// are restored into Resource before the server check.
		if ((Boolean) CommonUtil.getPreference("pAutoLogin", Boolean.class)) {
			TrackingApiConfig.TRACKING_COMMON_URL = (String) CommonUtil
					.getPreference("CommonUrl", String.class);
			Resource.VehID = (int) CommonUtil.getPreference("VehID",
					Integer.class);
			Resource.Token = (String) CommonUtil.getPreference("Token",
					String.class);
			Resource.Cph = (String) CommonUtil
					.getPreference("Cph", String.class);
			showProgressBar();
			login();
		}
	}

	private void initView() {
		instance = this;

		fragmentList.add(homepageFragment);
		fragmentList.add(monitorFragment);
		fragmentList.add(messFragment);
		fragmentList.add(settingFragment);

		fragmentManager = getSupportFragmentManager();

		/**
		 * 为RadioGroup设置OnCheckedChangeListener(选择监听器)
		 */
		mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 判断两次点击间隔大于0.8秒则响应
				if (System.currentTimeMillis() - lastClickTime > 800) {
					lastCheckId = checkedId;
					lastClickTime = System.currentTimeMillis();
					setFragmentById(checkedId);
				} else {
					mRgTab.check(lastCheckId);
				}
			}
		});
	}

	public void getRegisterJpush() {
		// When firstPushSetting is true, registration follows the stored isPushState switch;
		// otherwise it always registers. The vehicle id is passed as text, so VehID 15 becomes
		// "15".
		if ((Boolean) CommonUtil.getPreference("firstPushSetting",
				Boolean.class)) {
			if ((Boolean) CommonUtil.getPreference("isPushState", Boolean.class)) {
				PushRegister.getRegister(this,
						JpushUtil.getAlias(this, "1"),
						"vehicleId", Resource.VehID + "");
			}
		} else {
			PushRegister.getRegister(this,
					JpushUtil.getAlias(this, "1"),
					"vehicleId", Resource.VehID + "");
		}

	}

	public static void showMainProgressBar() {
		Animation mAnim = AnimationUtils.loadAnimation(MainActivity.instance, R.anim.cloud_progressbar_loading);
		mAnim.setInterpolator(new LinearInterpolator());
		mIvProgress.setVisibility(View.VISIBLE);
		mIvProgress.setAnimation(mAnim);
		mIvProgress.animate();
	}

	public static void disMissMainProgressBar() {
		mIvProgress.clearAnimation();
		mIvProgress.setVisibility(View.GONE);
	}

	/**
	 * 设置默认的Fragment
	 */
	private void setDefaultFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = homepageFragment;
		// replace adds the home fragment, so later switches find it already added and only show
		// it.
		transaction.replace(R.id.content, fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 根据选中的id切换对应的Fragment
	 */
	public void setFragmentById(int actionId) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hides every visible tab fragment first, so only the one shown below stays visible in
		// R.id.content.
		for (int i = 0; i < fragmentList.size(); i++) {
			if (!fragmentList.get(i).isHidden()) {
				transaction.hide(fragmentList.get(i));
			}
		}
		switch (actionId) {
		case R.id.tab_homepage_bt:
			// Each fragment is added on its first selection and only shown after that, which keeps
			// the same instance in the container between switches.
			if (!homepageFragment.isAdded()) {
				transaction.add(R.id.content, homepageFragment).show(
						homepageFragment);
			} else {
				transaction.show(homepageFragment);
			}
			super.init(false, getString(R.string.app_name), null, null);
			break;
		case R.id.tab_monitor_bt:
			transaction.show(fragmentList.get(1));
			if (!monitorFragment.isAdded()) {
				transaction.add(R.id.content, monitorFragment).show(
						monitorFragment);
			} else {
				transaction.show(monitorFragment);
			}
			super.init(false, "监控中心", null, null);
			break;
		case R.id.tab_message_bt:

			if (!messFragment.isAdded()) {
				transaction.add(R.id.content, messFragment).show(messFragment);
			} else {
				transaction.show(messFragment);
			}
			super.init(false, "消息", null, null);
			break;
		case R.id.tab_setting_bt:
			if (!settingFragment.isAdded()) {
				transaction.add(R.id.content, settingFragment).show(
						settingFragment);
			} else {
				transaction.show(settingFragment);
			}
			super.init(false, "账户", null, null);
			break;

		}
		transaction.commit();
	}

	private void login() {
		Map<String, String> params = new HashMap<>();
		params.put("cph", (String) CommonUtil
				.getPreference("pAccount", String.class));
		params.put("psw", (String) CommonUtil
				.getPreference("pPassword", String.class));
		// Posts the stored pAccount and pPassword as cph and psw to the validate endpoint.
		TrackingRequest.sendRequest(this,
				"validate", params,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						disMissProgressBar();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							// A reply that carries ErrorCode 0 counts as a failed attempt; a reply
							// without ErrorCode is taken as success and supplies VehID, Token and
							// Cph.
							if (response.contains("ErrorCode")) {
								if (jsonObject.getInt("ErrorCode") == 0) {
									// With times starting at 0, the first and second failures
									// retry; the third makes times 3, shows a toast and opens
									// LoginActivity, so at most three attempts are made.
									times = times + 1;
									if (times > 2) {
										ToastUtil.showShort("自动登录失败，请重新登录");
										startActivity(new Intent(
												MainActivity.this,
												LoginActivity.class));
										finish();
										showBackwardAnim();
									} else {
										login();
									}
								}
							} else {
								Resource.VehID = jsonObject.getInt("VehID");
								Resource.Token = jsonObject.getString("Token");
								Resource.Cph = jsonObject.getString("Cph");
								CommonUtil.setPreferences("isCompanyLogin", false);
								// Registers push again now that Resource.VehID holds the server
								// value.
								getRegisterJpush();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},

				new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String deliveryString) {
						// Network errors share the same counter as rejected replies, so any mix of
						// three failures ends auto-login.
						times = times + 1;
						if (times > 2) {
							ToastUtil.showShort(deliveryString);
							startActivity(new Intent(MainActivity.this,
									LoginActivity.class));
							finish();
							showBackwardAnim();
						} else {
							login();
						}
					}
				});
	}

	/**
	 * 监听退出事件，再点击一次退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: presses at 10000 ms and 11500 ms are 1500 ms apart, within 2000, so the
			// second press ends the activity and the process; a press 2500 ms later only repeats
			// the hint.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.showShort("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// The back key is consumed in both cases, so the default back handling never runs for
			// it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isNotice = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isNotice = false;
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
