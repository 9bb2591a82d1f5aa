/*
 * Shows one homepage tile in one of two modes. An ad tile is only an image URL. A news tile is a
 * string map read for the keys "title", "imageUrl" and "link". Each constructor stores its input
 * in fields and also in the arguments bundle, and onCreate reads the bundle back, so the fragment
 * still works when the system re-creates it through the no-argument constructor. Tapping a news
 * tile opens NewsDetailActvity with the link, while ad tiles ignore taps. The image is bound with
 * cropping and a memory cache: ads are stretched to fit, and news images are centre-cropped.
 */
package com.galravio.personal.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseFragment;
import com.galravio.main.MainActivity;
import com.galravio.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_homepage_news_layout)
public class NewsFragment extends BaseFragment {

	@ViewInject(R.id.homepage_fragment_news_iv)
	ImageView mIvNews;

	@ViewInject(R.id.homepage_fragment_news_tv)
	TextView mTvTitle;

	private Map<String, String> newsContent;

	private String adUrl;

	/**
	 * This flag is set again in onCreate from whether the "adUrl" argument exists, so it does not
	 * depend on which constructor ran.
	 */
	private boolean isAdType;

	@Event(R.id.homepage_fragment_news_iv)
	private void clickImage(View v) {
		// A news tile opens the detail screen only when it has a link. If it has none, a
		// wait-and-retry toast is shown instead, and ad tiles do nothing.
		if (!isAdType && newsContent != null && newsContent.get("link") != null) {
			Intent intent = new Intent(MainActivity.instance, NewsDetailActvity.class);
			intent.putExtra("link", newsContent.get("link"));
			startActivity(intent);
			showForwardAnim();
		} else if (!isAdType) {
			ToastUtil.showShort("正在加载新闻，请稍后重试");
		}
	}

	/**
	 * The system uses this empty constructor when it re-creates the fragment, and the state then
	 * comes only from the arguments.
	 */
	public NewsFragment() {
	}

	public NewsFragment(String url) {
		adUrl = url;
		isAdType = true;
		Bundle args = new Bundle();
		args.putString("adUrl", url);
		setArguments(args);
	}

	public NewsFragment(Map<String, String> content) {
		newsContent = content;
		isAdType = false;
		Bundle args = new Bundle();
		// The map is copied into a HashMap because putSerializable needs a Serializable value and
		// Map itself is not one.
		args.putSerializable("newsContent", new HashMap<>(content));
		setArguments(args);
	}

	/** Takes the content back from the arguments, also when the system re-creates the fragment. */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// A news bundle has no "adUrl" key, so this gives false, adUrl becomes null and
			// newsContent is filled. For an ad bundle, the missing "newsContent" key leaves
			// newsContent null.
			isAdType = getArguments().containsKey("adUrl");
			adUrl = getArguments().getString("adUrl");
			newsContent = (Map<String, String>) getArguments().getSerializable("newsContent");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!isAdType) {
			// If newsContent is null, get() throws a NullPointerException; it is caught and
			// logged, and the title stays empty.
			try {
				mTvTitle.setText(newsContent.get("title"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setImage();
	}

	private void setImage() {
		String imageUrl = null;
		if (!isAdType) {
			try {
				imageUrl = newsContent.get("imageUrl");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			imageUrl = adUrl;
			// Ad tiles show no title, so the text view is removed from the layout.
			mTvTitle.setVisibility(View.GONE);
		}
		// FIT_XY stretches the ad image to the view's full size. CENTER_CROP keeps the news
		// image's aspect ratio and trims the overflow.
		ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true)
				.setImageScaleType(isAdType ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP).setUseMemCache(true).build();
		x.image().bind(mIvNews, imageUrl, imageOptions);
	}

}
