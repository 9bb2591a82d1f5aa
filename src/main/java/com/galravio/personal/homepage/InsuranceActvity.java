/*
 * Shows one web page in an embedded WebView, chosen by the "index" intent extra from ten fixed
 * URLs, under the header title passed as the "title" extra. onCreate reads both extras before
 * calling init(), so the index is already set when init() picks the URL. MyWebViewClient keeps
 * navigation inside the same WebView, except for tel: links, which go to an ACTION_VIEW intent.
 * The Back key steps through the WebView's history before it leaves the screen. A progress bar is
 * shown once loading starts and is hidden when a page finishes or fails.
 */
package com.galravio.personal.homepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_insurance)
public class InsuranceActvity extends BaseActivity {
	@ViewInject(R.id.activity_insurance_web)
	WebView insuranceWeb;

	@ViewInject(R.id.activity_insurance_linear)
	LinearLayout linear;

	/**
	 * Position in the URL array built by init(); it is 0 when the intent carries no "index" extra.
	 */
	private int index;

	/**
	 * Header text from the intent, passed to the base activity's init; it is null if the extra is
	 * missing.
	 */
	private String title;

	// 平安车险
	private String pingan = "https://u.pingan.com/upingan/insure/insureOfferCustomer.html?mediasource=SC03-Direct-00002";
	// 太平洋车险
	private String taipingyang = "https://m.ecpic.com.cn/mobilecar/sales/businessCollect/quickQuote?sourceType=T&otherSource=&channel=01";

	// 中国人民保险
	private String renmin = "https://www.epicc.com.cn/wap/views/carProposal/carIndex.jsp";

	// 平安理赔
	private String pinganclaim = "https://u.pingan.com/upingan/upingan/helperAmendsProcess.html";

	// 太平洋
	private String taipingyangclaim = "https://service1.cpic.com.cn/xlj/pages/lipei/danzhang_lipei.html";

	// 中国人保
	private String renminclaim = "https://www.epicc.com.cn/wap/views/policyClaim/claimPolicy.jsp";

	/**
	 * This entry and the three below fill positions 6 to 9 of the array in init(), after the six
	 * insurance and claim pages.
	 */
	private String carGuide = "http://jingyan.baidu.com/article/9f63fb9182b2c6c8400f0ec0.html?st=5&from=&ssid=&net_type=&bd_page_type=1&os=1&rst=&word=%E6%B1%BD%E8%BD%A6%E4%BF%9D%E5%85%BB";

	private String carSelfHelp = "http://jingyan.baidu.com/article/93f9803f0e9998e0e46f55ca.html?tj=exp_relate_4&st=5&from=&ssid=&net_type=&bd_page_type=1&os=1&rst=&word=%E5%BA%94%E6%80%A5%E8%87%AA%E5%8A%A9";

	private String carFuel = "http://jingyan.baidu.com/article/c45ad29c3a2629051753e22c.html?st=5&from=&ssid=&net_type=&bd_page_type=1&os=1&rst=&word=%E7%9C%81%E6%B2%B9%E5%AE%9D%E5%85%B8";

	private String carAccident = "http://jingyan.baidu.com/article/e4511cf35a07fb2b845eaf9d.html?st=5&from=&ssid=&net_type=&bd_page_type=1&os=1&rst=&word=%E4%BA%A4%E9%80%9A%E4%BA%8B%E6%95%85";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status-bar setup runs only on API 19 (KitKat) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
		}

		// A missing extra gives 0, which loads the first URL.
		index = getIntent().getIntExtra("index", 0);

		title = getIntent().getStringExtra("title");

		super.init(true, title, "", null);

		// This runs after super.onCreate so the injected insuranceWeb exists when its settings are
		// changed.
		init();

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SdCardPath")
	public void init() {
		// The order here defines what each index means: 0 to 2 are the quote pages and 3 to 5 are
		// the claim pages, as sent by InsureActvity, and 6 to 9 are the later entries. index must
		// stay within 0 to 9.
		String[] urls = new String[] { pingan, taipingyang, renmin, pinganclaim, taipingyangclaim, renminclaim,carGuide,carSelfHelp,carFuel,carAccident };

		WebSettings webSettings = insuranceWeb.getSettings();
		webSettings.setBuiltInZoomControls(true);
		// 让网页自适应屏幕宽度
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 设置宽度
		webSettings.setUseWideViewPort(true);
		// 设置放大
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		// JavaScript and DOM storage are turned on here, before the first loadUrl.
		webSettings.setJavaScriptEnabled(true);
		// 启用地理定位
		webSettings.setGeolocationEnabled(true);
		// 设置定位的数据库路径
		String dir = "/data/data/org.itri.html5webview/databases/";
		webSettings.setGeolocationDatabasePath(dir);
		// 启用数据库
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		insuranceWeb.flingScroll(2000, 1100);
		// 设置焦点
		insuranceWeb.requestFocus();

		insuranceWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		insuranceWeb.loadUrl(urls[index]);
		insuranceWeb.setWebViewClient(new MyWebViewClient());

		// MyWebViewClient hides this progress bar in onPageFinished or onReceivedError.
		showProgressBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back while the WebView has history. For example, after following
		// two links, two presses go back two pages and a third press closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (insuranceWeb.canGoBack()) {
				// 返回键退回
				insuranceWeb.goBack();
				return true;
			}
		}
		// Other keys, and Back with no history, take their usual course.
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// tel: URLs cannot load in a WebView, so they are passed to an ACTION_VIEW intent.
			// Every other URL is reloaded in the same view.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			// Returning true tells the WebView that the URL was handled here, so it does not load
			// it a second time.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			disMissProgressBar();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// This is the int-code form of the error callback. It also clears the progress bar, so
			// a failed load does not leave the spinner showing.
			super.onReceivedError(view, errorCode, description, failingUrl);
			disMissProgressBar();
		}

	}

}
