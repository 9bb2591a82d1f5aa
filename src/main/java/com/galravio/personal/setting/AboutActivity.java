/*
 * Shows the about screen and routes its two rows to other screens. onCreate applies status bar
 * immersion on API 19 and up, puts the launcher bitmap in the image view, sets the header from the
 * "title" intent extra and shows the current version name. The explain row opens AboutBsjActivity
 * and leaves this screen on the back stack. The welcome row opens WelcomeActivity and finishes
 * this screen. Both rows then play the forward transition.
 */
package com.galravio.personal.setting;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.main.WelcomeActivity;
import com.galravio.util.CommonUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
	@ViewInject(R.id.activity_about_relative_explain)
	RelativeLayout explain;
	@ViewInject(R.id.activity_about_relative_welcome)
	RelativeLayout welcome;
	
	@ViewInject(R.id.activity_about_verson_verson_image_iv)
    ImageView mIvVersonImg;
	@ViewInject(R.id.activity_about_verson_name_tv)
    TextView mTvVersonName;
	@ViewInject(R.id.activity_about_linear)
	LinearLayout linear;
	private String title;
	/**
	 * One handler serves both rows. The switch only picks the target screen, so the transition
	 * after it runs for either row.
	 */
	@Event(value={R.id.activity_about_relative_explain,R.id.activity_about_relative_welcome})
	private void onTouch(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.activity_about_relative_explain:
			intent.setClass(AboutActivity.this, AboutBsjActivity.class);
			startActivity(intent);
			break;

		case R.id.activity_about_relative_welcome:
			intent.setClass(AboutActivity.this, WelcomeActivity.class);
			startActivity(intent);
			// Finishing here takes this screen off the stack, so backing out of the welcome screen
			// does not return to it.
			finish();
			break;
		}
		showForwardAnim();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    if (Build.VERSION.SDK_INT >= 19) { //以下代码用于沉浸Statusbar
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
		mIvVersonImg.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_lgcl));
		// A missing "title" extra yields null, which is passed to init unchanged.
		title = getIntent().getStringExtra("title");
		super.init(true, title, "", null);
		mTvVersonName.setText(CommonUtil.getCurrentVersionName(this));
	}
}
