/*
 * Shows one of three fixed web pages in a WebView, chosen by the "index" intent extra, with the
 * title taken from the "title" extra. init configures the WebView settings, loads the page and
 * attaches a client that keeps link clicks inside the view and hands tel: links to the system. The
 * same client hides the progress bar when a page finishes or fails. The Back key steps back
 * through the WebView history before it leaves the activity.
 */
package com.galravio.personal.homepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 车知识(页面)
 *
 */

@ContentView(R.layout.activity_insurance)
public class CarKnowledgeActivity extends BaseActivity {
    private String title;
    /**
     * Selects the entry in init's URL array and defaults to 0.
     */
    private int index;

    @ViewInject(R.id.activity_insurance_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_insurance_web)
    WebView insuranceWeb;

    /**
     * The three page addresses, in the order init puts them into its array: index 0, 1 and 2.
     */
    private String carGuide = "http://jingyan.baidu.com/article/9f63fb9182b2c6c8400f0ec0.html?st=5&from=&ssid=&net_type=&bd_page_type=1&os=1&rst=&word=%E6%B1%BD%E8%BD%A6%E4%BF%9D%E5%85%BB";
    private String carFuel = "http://jingyan.baidu.com/article/c45ad29c3a2629051753e22c.html?st=5&from=&ssid=&net_type=&bd_page_type=1&os=1&rst=&word=%E7%9C%81%E6%B2%B9%E5%AE%9D%E5%85%B8";
    private String charge = "https://pay.example/qr/sample-code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }

        // Only 0, 1 or 2 are valid; any other value makes the array lookup in init throw.
        index = getIntent().getIntExtra("index", 0);
        title = getIntent().getStringExtra("title");
        super.init(true, title, "", null);
        init();
    }

    @SuppressLint({"SdCardPath", "NewApi"})
    public void init() {
        String[] urlarr = {carGuide, carFuel, charge};

        final WebSettings webSettings = insuranceWeb.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setNeedInitialFocus(false);
        // enable navigator.geolocation
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        // enable Web Storage: localStorage, sessionStorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        insuranceWeb.flingScroll(2000, 1100); // 横向 纵向
        insuranceWeb.requestFocus();
        // 设置滚动条样式
        insuranceWeb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The URL is picked from urlarr by index, e.g. index 1 loads carFuel.
        insuranceWeb.loadUrl(urlarr[index]);

        insuranceWeb.setWebViewClient(new MyWebViewClient());

        // The bar is shown once loading has started and is hidden by MyWebViewClient on finish or
        // error.
        showProgressBar();
    }

    /**
     * 添加 setWebViewClient(new MyWebViewClient()) 一行 的目的就是不用系统默认的浏览器 直接显示到当前webview上
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links go to the system through ACTION_VIEW, and every other URL loads in this
            // WebView.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            // Returning true marks the URL as handled here, in both branches.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished page, including pages reached by later link clicks.
            disMissProgressBar();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // An error also hides the bar, so a failed load does not leave it spinning.
            disMissProgressBar();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history to return to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && insuranceWeb.canGoBack()) {
            insuranceWeb.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        // Other keys, and Back with no history, take their usual course.
        return super.onKeyDown(keyCode, event);
    }
}
