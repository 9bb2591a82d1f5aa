/*
 * Shows the company description screen. After the usual immersion and header setup from the
 * "title" extra, it loads the launcher bitmap as the logo. It then fills the text view with the
 * app name followed by a fixed description.
 */
package com.galravio.personal.setting;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_aboutbsj)
public class AboutBsjActivity extends BaseActivity{
	@ViewInject(R.id.activity_about_bsj_logo_iv)
    ImageView mIvLogo;
	@ViewInject(R.id.activity_account_linear)
	LinearLayout linear;
	@ViewInject(R.id.activity_about_bsj_content_tv)
	TextView about_content;
	private String title;
	private String app_name;
	String content = "是我司将车辆终端定位监控技术拓展至手机平台的高端产品,该系统利用车辆终端定位系统测定车辆地理位置及行驶轨迹,手机端通过GPRS网络获取到终端车辆位置等数据,从而" +
			"实现了在手机上对全国范围的车辆进行远程监控的各项功能.";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    if (Build.VERSION.SDK_INT >= 19) { //以下代码用于沉浸statusbar
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
		mIvLogo.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_lgcl));
		title = getIntent().getStringExtra("title");
		super.init(true, title, "", null);
		// The app name is indented by two tabs and wrapped in quotes, and the description is
		// appended directly after it. With an app name of A, the text reads two tabs, then "A",
		// then the description.
		app_name = "\t\t\"" + getString(R.string.app_name) + "\"";
		about_content.setText(app_name+content);
	}
	
}
