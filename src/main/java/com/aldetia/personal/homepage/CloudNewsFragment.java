/*
 * Shows one homepage tile, either a bundled ad image or a news item whose title and remote image
 * come from a string map. Each content constructor stores its content in the arguments bundle, and
 * onCreate rebuilds the fields from that bundle, so the view setup and the click handler work from
 * what the bundle holds. onViewCreated fills the title and then calls setImage, and clicking the
 * image opens the news link in a detail activity.
 */
package com.aldetia.personal.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseFragment;
import com.galravio.personal.homepage.NewsDetailActvity;
import com.galravio.util.ToastUtil;
import com.aldetia.personal.main.CloudMainActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_homepage_news_layout)
public class CloudNewsFragment extends BaseFragment{

	@ViewInject(R.id.homepage_fragment_news_iv)
	ImageView mIvNews;
	
	@ViewInject(R.id.homepage_fragment_news_tv)
	TextView mTvTitle;
	
	/**
	 * News data read by the keys title, imageUrl and link.
	 */
	private Map<String, String> newsContent;
	private int imageResource;
	/**
	 * In onCreate this is worked out again from whether the bundle holds news content.
	 */
	private boolean isAdType;
	
	/**
	 * The system re-creates the fragment through this constructor; onCreate takes the content back
	 * from the arguments.
	 */
	public CloudNewsFragment() {
	}

	public CloudNewsFragment(int resourceId) {
		this.imageResource = resourceId;
		this.isAdType = true;
		Bundle args = new Bundle();
		args.putInt("imageResource", resourceId);
		setArguments(args);
	}

	public CloudNewsFragment(Map<String, String> newsContent) {
		this.newsContent = newsContent;
		this.isAdType = false;
		Bundle args = new Bundle();
		// The map is copied into a HashMap because putSerializable needs a Serializable, which the
		// Map interface does not promise.
		args.putSerializable("newsContent", new HashMap<>(newsContent));
		setArguments(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A news tile never stores this key, so getInt gives 0 there; only ad tiles use the value.
		imageResource = getArguments().getInt("imageResource");
		newsContent = (Map<String, String>) getArguments().getSerializable("newsContent");
		// An ad tile's bundle has no newsContent key, so getSerializable returns null and the tile
		// counts as an ad; a news tile gets false.
		isAdType = newsContent == null;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		if (!isAdType) {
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
			// Ad tiles have no title text, so the title view is hidden and the image fills the
			// tile.
			mTvTitle.setVisibility(View.GONE);
		}
		
		if (isAdType) {
			mIvNews.setImageResource(imageResource);
		} else {
            // The remote image is cropped to fill the view, and the memory cache is used so that a
            // recreated tile reloads quickly.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setUseMemCache(true)
                    .build();
            x.image().bind(mIvNews, imageUrl, imageOptions);
		}
	}
	
	@Event(R.id.homepage_fragment_news_iv)
	private void clickImage(View view) {
		// Ad tiles ignore the click, and a news tile with no link shows a toast asking the user to
		// try again.
		if (!isAdType && newsContent.get("link") != null) {
			Intent intent = new Intent(CloudMainActivity.instance, NewsDetailActvity.class);
			intent.putExtra("link", newsContent.get("link"));
			startActivity(intent);
			showForwardAnim();
		} else {
			if (!isAdType) {
				ToastUtil.showShort("正在加载新闻，请稍后重试");
			}
		}
	}
}
