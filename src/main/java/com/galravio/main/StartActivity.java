/*
 * Shows a launch image, clears stored preferences on a first run and checks a fixed set of runtime
 * permissions. After a delay it routes the user to the guide, a login screen or an auto-login
 * screen, based on stored flags. The routing is one Runnable posted to the Handler. It runs 3 s
 * after onCreate when every permission is already granted, or 2 s after the permission result
 * otherwise. onDestroy removes it, so a closed activity does not start the next screen.
 */
package com.galravio.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.galravio.application.Resource;
import com.galravio.application.TrackingConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.data.QueryData;
import com.galravio.util.CommonUtil;
import com.galravio.util.DataCleanManager;
import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.company.main.CloudMonitorActivity;
import com.aldetia.personal.main.CloudMainActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_start)
public class StartActivity extends InstrumentedActivity {

	Handler handler = new Handler();
	private Boolean isFirstCleanPre;
	@ViewInject(R.id.activity_start_welcome_image_iv)
	ImageView mIvWelcome;
	// 动态权限
	private String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.VIBRATE, Manifest.permission.CALL_PHONE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.WAKE_LOCK };

	/**
	 * Users who have not seen the guide (welcome false) go to WelcomeActivity; otherwise
	 * cloudAutoLogin is checked before pCloudAutoLogin, and with neither set the login screen
	 * opens.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			if ((Boolean) CommonUtil.getPreference("welcome", Boolean.class)) {
				if ((Boolean) CommonUtil.getPreference("cloudAutoLogin", Boolean.class)) {
					intent = new Intent(StartActivity.this,
							CloudMonitorActivity.class);
					intent.putExtra("cloudAutoLogin", true);
				} else if ((Boolean) CommonUtil.getPreference(
						"pCloudAutoLogin", Boolean.class)) {
					intent = new Intent(StartActivity.this,
							CloudMainActivity.class);
					intent.putExtra("pCloudAutoLogin", true);
				} else {
					intent.setClass(StartActivity.this,
							CloudLoginActivity.class);
				}
			} else {
				intent.setClass(StartActivity.this, WelcomeActivity.class);
			}
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Resource.ScreenWidth = CommonUtil.getScreenWidth(this);
		Resource.ScreenHeight = CommonUtil.getScreenHeight(this);
		// 加载启动图
		initImage();

		//第一次进入应用清除缓存
		isFirstCleanPre = new QueryData(this).select(
				"String", "isFirstCleanPre");
		// When select returns false, all SharedPreferences are cleared; the update afterwards
		// stores "yes" under the same key on every launch.
		if (!isFirstCleanPre) {
			DataCleanManager.cleanSharedPreference(this);
		}
		new QueryData(this).update("String",
				"isFirstCleanPre", "yes");

		// 动态权限申请
		if (checkPermissions()) {
			handler.postDelayed(runnable, 3000); // 跳入主界面
		} else {
			// 动态申请权限
			ActivityCompat.requestPermissions(this, permissions, 0);
		}
	}

	// 授权检测
	private boolean checkPermissions() {
		// Returns false at the first permission not granted, so true means all nine are held.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// At the first denial a single toast is shown and the return stops the loop, so the
		// runnable is posted exactly once either way; navigation goes ahead even without the
		// permissions.
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(StartActivity.this,
						"请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
				handler.postDelayed(runnable, 2000); // 跳入主界面
				return;
			}
		}
		handler.postDelayed(runnable, 2000); // 跳入主界面
	}

	private void initImage() {
		String StartUrl = (String) CommonUtil.getPreference("StartUrl",
				String.class);
		// Keeps the text after the last slash as the file name, so "img/start.png" gives
		// "start.png"; with no slash, lastIndexOf returns -1 and the whole string is used.
		String substring = StartUrl.substring(StartUrl.lastIndexOf("/") + 1,
				StartUrl.length());
		// 加载本地图片
		Bitmap bitmap = BitmapFactory
				.decodeFile(TrackingConfig.DOCUMENT_FILE_PATH + substring);
		// decodeFile returns null when the file is absent or cannot be decoded, and the bundled
		// image is used instead.
		if (bitmap == null) {
			bitmap = BitmapFactory
					.decodeResource(getResources(), R.mipmap.welcome_lgcl);
		}
		mIvWelcome.setImageBitmap(bitmap);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
	}
}
