/*
 * Shows a three-page swipe guide with a dot indicator and two buttons that leave it. On the first
 * pass, leaving sets the welcome preference to true and opens the login screen, so StartActivity
 * skips this guide on later launches. If the preference was already set, the buttons open
 * AboutActivity instead. The page listener keeps the dots and the enter button in step with the
 * current page.
 */
package com.galravio.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.adapter.WelcomeAdapter;
import com.galravio.personal.setting.AboutActivity;
import com.galravio.util.CommonUtil;
import com.aldetia.company.main.CloudLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

	private ViewPager pager;
	private TextView experience;
	private TextView skip;
	private WelcomeAdapter adapter;
	private List<View> list;
	/**
	 * Holds the first three children of dot_ll and is refilled on each setCurrentDot call; the
	 * layout must supply at least three.
	 */
	ImageView[] dots = new ImageView[3];
	private LinearLayout dot_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		init();
	}

	public void init() {
		dot_ll = (LinearLayout) findViewById(R.id.activity_welcome_dot_ll);
		// dot_ll must be found before this call, since setCurrentDot reads its children.
		setCurrentDot(0);

		pager = (ViewPager) findViewById(R.id.activity_welcome_view_pager);
		experience = (TextView) findViewById(R.id.activity_welcome_text_experience);
		experience.setText("进入体验");
		skip = (TextView) findViewById(R.id.activity_welcome_text_skip);
		skip.setText("跳过");
		experience.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The skip button below repeats this branch exactly.
				if ((Boolean) CommonUtil.getPreference("welcome", Boolean.class)) {
					startActivity(new Intent(WelcomeActivity.this,
							AboutActivity.class));
				} else {
					CommonUtil.setPreferences("welcome", true);
					startActivity(new Intent(WelcomeActivity.this,
							CloudLoginActivity.class));
				}
				showForwardAnim();
				finish();
			}
		});
		skip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((Boolean) CommonUtil.getPreference("welcome", Boolean.class)) {
					startActivity(new Intent(WelcomeActivity.this,
							AboutActivity.class));
				} else {
					CommonUtil.setPreferences("welcome", true);
					startActivity(new Intent(WelcomeActivity.this,
							CloudLoginActivity.class));
				}
				showForwardAnim();
				finish();
			}
		});

		// 绑定到ViewPager
		list = new ArrayList<View>();
		ImageView image1 = new ImageView(this);
		ImageView image2 = new ImageView(this);
		ImageView image3 = new ImageView(this);
		// Picks the alternate guide images when the app name string matches this title.
		if (getResources().getString(R.string.app_name).equals("车载视频监控")) {
			image1.setBackgroundResource(R.mipmap.cb10_guide1);
			image2.setBackgroundResource(R.mipmap.cb10_guide2);
			image3.setBackgroundResource(R.mipmap.cb10_guide3);
		} else {
			image1.setBackgroundResource(R.mipmap.guide1);
			image2.setBackgroundResource(R.mipmap.guide2);
			image3.setBackgroundResource(R.mipmap.guide3);
		}
		list.add(image1);
		list.add(image2);
		list.add(image3);
		adapter = new WelcomeAdapter(list);

		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentDot(position);
				// The enter button shows only on the last page, index 2; the other pages hide it.
				if (position == 2) {
					experience.setVisibility(View.VISIBLE);
				} else {
					experience.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 设置当前页导航
	 */
	private void setCurrentDot(int position) {
		// Disables every dot, then enables the one at position; for example, page 1 leaves only
		// the middle dot enabled.
		for (int i = 0; i < dots.length; i++) {
			dots[i] = (ImageView) dot_ll.getChildAt(i);
			dots[i].setEnabled(false);
		}
		dots[position].setEnabled(true);
	}
}
