/*
 * Runs the personal client's main screen. A radio-group tab bar swaps four fragments inside
 * R.id.content, and the title bar set through BaseActivity.init changes with each tab. At creation
 * it either logs in again with the saved plate and password, retrying on network errors, or goes
 * straight to push registration; both paths then fetch the group name and emergency phone that the
 * SOS button dials. Server replies arrive in success and error callbacks that write activity
 * fields. The static instance field, set in initView and cleared in onDestroy, lets the static
 * progress helpers reach a context.
 */
package com.aldetia.personal.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.galravio.api.TrackingRequest;
import com.galravio.api.TrackingRequest.ErrorResponseListener;
import com.galravio.api.TrackingRequest.SuccessResponseListener;
import com.galravio.application.Resource;
import com.galravio.bean.InsuranceCompany;
import com.galravio.bean.InsuranceType;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.aldetia.api.CloudRequest;
import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.personal.fragment.CloudHomePageFragment;
import com.aldetia.personal.fragment.CloudMessageFragment;
import com.aldetia.personal.fragment.CloudMonitorFragment;
import com.aldetia.personal.fragment.CloudSettingFragment;
import com.aldetia.personal.setting.CloudJpushUtil;
import com.aldetia.personal.setting.CloudPushRegister;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人客户端主界面
 */

@ContentView(R.layout.activity_main_cloudperson)
public class CloudMainActivity extends BaseActivity {

	@ViewInject(R.id.main_tab_rg_cloud)
	RadioGroup mRgTab;

	@ViewInject(R.id.linear_cloud)
	LinearLayout linear;

	/**
	 * Each fragment is created once with the activity. fragmentList keeps them in the order home,
	 * monitor, message, setting, and setFragmentById relies on index 1 being the monitor fragment.
	 */
	Fragment homepageFragment = new CloudHomePageFragment();
	Fragment monitorFragment = new CloudMonitorFragment();
	Fragment messFragment = new CloudMessageFragment();
	Fragment settingFragment = new CloudSettingFragment();
	List<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * lastCheckId and lastClickTime debounce tab switches. Because lastClickTime starts at 0, the
	 * first switch is always accepted.
	 */
	int lastCheckId = 0;
	private long lastClickTime = 0;
	private FragmentManager fragmentManager;

	PopupWindow popupWindow;

	/**
	 * Static so that showMainProgressBar can load its animation without an activity reference.
	 */
	public static FragmentActivity instance;



	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		// The immersive status bar is applied only on API 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
			ImmersedStatusbarUtils.initAfterSetContentView(this, linear);//改变状态栏颜色
		}
		// The announcement button gets a click listener only when the app name contains this
		// marker; otherwise init receives null.
		if (getString(R.string.app_name).contains("智驾")) {
			super.init(false, getString(R.string.app_name), null, onNoteClickListener);
		} else {
			super.init(false, getString(R.string.app_name), null, null);
		}
		initView();
		// The home fragment is shown before any login reply arrives, so the screen is never empty.
		setDefaultFragment();
		// When the extra is absent, the default is false and no auto-login is attempted.
		isAuto = getIntent().getBooleanExtra("pCloudAutoLogin", false);
		if (isAuto) {
			autoLogin();//使用保存的登录信息自动登录
		} else {
			getRegisterJpush();
			requestSosNumber();
		}
		// The SOS button is bound immediately. Until requestSosNumber answers, sosPhoneNumber is
		// null and a tap shows the "no phone" prompt.
		setSosDrawable();
	}

	/**
	 * True while the activity is resumed, false while it is paused.
	 */
	public static boolean isNotice = true;

	private void initView() {
		instance = this;
		fragmentList.add(homepageFragment);
		fragmentList.add(monitorFragment);
		fragmentList.add(messFragment);
		fragmentList.add(settingFragment);

		fragmentManager = getSupportFragmentManager();
		// A switch is accepted only if more than 800 ms have passed since the last accepted one.
		// For example, a switch at t=1000 is accepted, but one at t=1500 re-checks lastCheckId.
		// Rejected switches do not move lastClickTime, so the window is measured from the last
		// accepted switch.
		mRgTab.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 800ms内重复切换时恢复上次选中的标签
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

	@SuppressWarnings("deprecation")
	public void getRegisterJpush() {
		// If firstPushSetting is set, registration follows the user's isPushState choice;
		// otherwise it always registers. It tags by Resource.cloudVehID, so that value must be set
		// first, as autoLogin does before calling this.
		if ((Boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class)) {
			if ((Boolean) CommonUtil.getPreference("isPushState", Boolean.class)) {
				CloudPushRegister.getRegister(this, CloudJpushUtil.getAlias(this, "1"), "vehicleId", String.valueOf(Resource.cloudVehID));
			}
		} else {
			CloudPushRegister.getRegister(this, CloudJpushUtil.getAlias(this, "1"), "vehicleId", String.valueOf(Resource.cloudVehID));
		}
	}

	public static void showMainProgressBar() {
		// The linear interpolator keeps the loading rotation at a constant speed. The instance
		// field must be non-null here.
		Animation operatingAnim = AnimationUtils.loadAnimation(instance, R.anim.cloud_progressbar_loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		mIvProgress.setVisibility(View.VISIBLE);
		mIvProgress.setAnimation(operatingAnim);
		mIvProgress.animate();
	}

	public static void disMissMainProgressBar() {
		// The animation is cleared before the view is hidden.
		mIvProgress.clearAnimation();
		mIvProgress.setVisibility(View.GONE);
	}

	private OnClickListener onNoteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button stays disabled until the success or error callback runs, so repeated taps
			// cannot stack requests.
			mIvNote.setEnabled(false);
			showProgressBar();
			Map<String, String> map = new HashMap<String, String>();
			CloudRequest.sendRecordRequest(CloudMainActivity.this, "app/AppSingle/GetGroupNote.json", map, new SuccessResponseListener() {

				@Override
				public void onResponse(String response) {
					mIvNote.setEnabled(true);
					disMissMainProgressBar();
					// This fallback text stays when obj or notice is missing or empty, or when
					// parsing throws.
					String notice = "暂无公告";
					try {
						JSONObject obj = new JSONObject(response).optJSONObject("obj");
						if (obj != null && obj.has("notice") && !TextUtils.isEmpty(obj.optString("notice"))) {
							notice = obj.optString("notice");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The dialog's confirm action is null, and the dialog is centred over the tab
					// bar.
					PopupWindow pop = CommonUtil.showDialogWithCustomSure(CloudMainActivity.this, "公告信息", notice, "我知道了", null, false);
					pop.showAtLocation(mRgTab, Gravity.CENTER, 0, 0);
				}
			}, new ErrorResponseListener() {

				@Override
				public void onErrorResponse(String message) {
					mIvNote.setEnabled(true);
					disMissMainProgressBar();
					ToastUtil.showShort(message);
				}
			});
		}
	};

	private void setSosDrawable2() {
		Drawable drawable = getResources().getDrawable(R.mipmap.cloud_personal_sos2);
		// setCompoundDrawables needs explicit bounds. This draws the icon at a third of its size,
		// for example 96x96 becomes 32x32.
		drawable.setBounds(0, 0, drawable.getMinimumWidth() / 3, drawable.getMinimumHeight() / 3);
		mTvRight2.setCompoundDrawables(drawable, null, null, null);
		mTvRight2.setVisibility(View.VISIBLE);
		mTvRight2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(CloudMainActivity.this, CloudInsuranceActivity.class);
				intent.putExtra("vehicleId", "" + Resource.cloudVehID);
				Bundle bundle = new Bundle();
				// The insurance fields are null until requestInsuranceCompany fills them.
				bundle.putSerializable("insuranceCompany", insuranceCompany);
				bundle.putSerializable("insuranceType", insuranceType);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void setSosDrawable() {
		Drawable drawable = getResources().getDrawable(R.mipmap.cloud_personal_sos);
		// The icon is drawn at half its intrinsic minimum size, for example 96x96 becomes 48x48.
		drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
		mTvRight.setCompoundDrawables(drawable, null, null, null);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With a known phone, the user gets a call dialog; otherwise a prompt asks them to
				// add group contact data.
				if (!TextUtils.isEmpty(sosPhoneNumber)) {
					popupWindow = CommonUtil.showDialogWithCustomSure(CloudMainActivity.this, "联系车组：" + currentGroup, "联系电话：" + sosPhoneNumber, "拨打", new OnClickListener() {
						@Override
						public void onClick(View view) {
							// The call is placed only when getSimState reports "SIM_OK"; otherwise
							// a toast says no SIM was detected. The dialog is dismissed in either
							// case.
							if (new CommonUtil().getSimState(CloudMainActivity.this).equals("SIM_OK")) {
								Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + sosPhoneNumber));
								startActivity(intent);
							} else {
								ToastUtil.showShort("手机未检测到SIM卡");
							}
							popupWindow.dismiss();
						}
					}, true);
					popupWindow.showAtLocation(linear, Gravity.CENTER, 0, 0);
				} else {
					popupWindow = CommonUtil.showDialogPopupWindow(CloudMainActivity.this, "温馨提示", "当前车辆暂无车组人员应急电话\r\n请到客户端车组资料添加信息", new OnClickListener() {
						@Override
						public void onClick(View view) {
							popupWindow.dismiss();
						}
					});
					popupWindow.showAtLocation(linear, Gravity.CENTER, 0, 0);
				}
			}
		});
	}

	/**
	 * replace removes any fragment already in the container. commitAllowingStateLoss lets this
	 * commit run even if state has already been saved.
	 */
	private void setDefaultFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment mContent = homepageFragment;
		transaction.replace(R.id.content,mContent);
		transaction.commitAllowingStateLoss();
	}

	@SuppressWarnings("deprecation")
	public void setFragmentById(int id) {
		// Every visible fragment is hidden first, so only the one chosen below ends up shown.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i = 0; i < fragmentList.size(); i++) {
			if (!fragmentList.get(i).isHidden()) {
				transaction.hide(fragmentList.get(i));
			}
		}
		switch (id) {
			case R.id.tab_homepage_bt_cloud:
				// Each fragment is added on first selection and only shown afterwards, so its
				// instance and state survive tab switches.
				if (!homepageFragment.isAdded()) {
					transaction.add(R.id.content, homepageFragment).show(homepageFragment);
				} else {
					transaction.show(homepageFragment);
				}
				// The home tab repeats onCreate's title setup and rebinds the SOS button. The
				// other tabs pass plain titles with no listeners.
				if (getString(R.string.app_name).contains("智驾")) {
					super.init(false, getString(R.string.app_name), null, onNoteClickListener);
				} else {
					super.init(false, getString(R.string.app_name), null, null);
				}
				setSosDrawable();
				break;
			case R.id.tab_monitor_bt_cloud:
				transaction.show(fragmentList.get(1));
				if (!monitorFragment.isAdded()) {
					transaction.add(R.id.content, monitorFragment).show(monitorFragment);
				} else {
					transaction.show(monitorFragment);
				}
				super.init(false, "监控中心", null, null);
				break;
			case R.id.tab_message_bt_cloud:
				if (!messFragment.isAdded()) {
					transaction.add(R.id.content, messFragment).show(messFragment);
				} else {
					transaction.show(messFragment);
				}
				super.init(false, "消息", null, null);
				break;
			case R.id.tab_setting_bt_cloud:
				if (!settingFragment.isAdded()) {
					transaction.add(R.id.content, settingFragment).show(settingFragment);
				} else {
					transaction.show(settingFragment);
				}
				super.init(false, "账户", null, null);
				break;
		}
		// A plain commit, unlike setDefaultFragment, which tolerates state loss.
		transaction.commit();
	}

	private boolean isAuto = false;
	/**
	 * Counts failed auto-login attempts across the recursive retries.
	 */
	private int times = 0;



	private InsuranceCompany insuranceCompany;
	private InsuranceType insuranceType;

	/**
	 * Both are filled by requestSosNumber and read by the SOS button's click handler.
	 */
	private String sosPhoneNumber;
	private String currentGroup;

	private void autoLogin() {
		Map<String, String> map = new HashMap<String, String>();
		// The saved plate and password are read from preferences and sent as the login form.
		map.put("plate", (String) CommonUtil.getPreference("pCloudAccount", String.class));
		map.put("psw", (String) CommonUtil.getPreference("pCloudPassword", String.class));
		if (!TextUtils.isEmpty("")) {
			map.put("appType", "");
		}
		CloudRequest.sendRecordRequest(CloudMainActivity.this, "login/AppSingleLogin/login.json", map, new SuccessResponseListener() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// On flag "1", the vehicle id, plate and car type go into Resource before push
					// registration, which needs the id. Any other flag shows the server message
					// and returns to the login screen.
					if (json.optString("flag").equals("1")) {
						JSONObject obj = json.optJSONObject("obj");
						Resource.cloudVehID = obj.optInt("VehID");
						Resource.cloudCph = (String) CommonUtil.getPreference("pCloudAccount", String.class);
						Resource.cloudCarType = obj.optString("CarType");
						getRegisterJpush();
					} else {
						ToastUtil.showShort(json.optString("msg"));
						startActivity(new Intent(CloudMainActivity.this, CloudLoginActivity.class));
						showBackwardAnim();
						finish();
					}
					// This runs after both branches, including the one that has just started
					// finishing the activity.
					requestSosNumber();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorResponseListener() {

			@Override
			public void onErrorResponse(String message) {
				// Errors 1 to 5 retry immediately. The sixth error makes times 6, which exceeds 5,
				// so at most six requests are sent before the user is sent to manual login.
				times++;
				if (times > 5) {
					ToastUtil.showShort(message);
					startActivity(new Intent(CloudMainActivity.this, CloudLoginActivity.class));
					showBackwardAnim();
					finish();
				} else {
					autoLogin();
				}
			}
		});
	}

	/**
	 * 获取车组信息
	 */
	private void requestSosNumber() {
		Map<String, String> map = new HashMap<String, String>();
		CloudRequest.sendRecordRequest(CloudMainActivity.this, "app/AppSingle/GetGroupInfo.json", map, new SuccessResponseListener() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// optInt also accepts the flag sent as the string "1".
					if (json.optInt("flag") == 1) {
						JSONObject obj = json.optJSONObject("obj");
						currentGroup = obj.optString("groupName");
						sosPhoneNumber = obj.optString("phone");
					} else {
						ToastUtil.showShort(json.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorResponseListener() {

			@Override
			public void onErrorResponse(String message) {
				// Failures are only logged, so currentGroup and sosPhoneNumber keep their previous
				// values.
				LogUtil.e(message);
			}
		});
	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second Back press within 2000 ms finishes the activity. For example, presses at t
			// and t+1500 exit, while a press at t+2500 shows the hint again and restarts the
			// window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.showShort("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				CloudMainActivity.this.finish();
			}
			// Back is consumed here, so the superclass never handles it.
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

	/**
	 * The shared error handler for insurance requests, which only shows the message.
	 */
	TrackingRequest.ErrorResponseListener errorListener = new ErrorResponseListener() {

		@Override
		public void onErrorResponse(String message) {
			ToastUtil.showShort(message);
		}
	};

	@Override
	protected void onDestroy() {
		// The static reference is dropped before teardown, so this activity is no longer reachable
		// through it.
		instance = null;
		super.onDestroy();
	}

	/**
	 * Type 1 fills insuranceCompany and type 3 fills insuranceType, each parsed by Gson from the
	 * whole response. Any other type, or a flag other than "1", leaves both fields unchanged.
	 */
	private void requestInsuranceCompany(final int type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "" + type);
		CloudRequest.sendRecordRequest(CloudMainActivity.this, "http/ClientCd149/GetInsuranceList.json", map, new SuccessResponseListener() {

			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				try {
					JSONObject json = new JSONObject(response);
					if (json.optString("flag").equals("1")) {
						if (type == 1) {
							insuranceCompany = gson.fromJson(response, InsuranceCompany.class);
						} else if (type == 3) {
							insuranceType = gson.fromJson(response, InsuranceType.class);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, errorListener);
	}
}
