/*
 * Opens the URL from the "link" extra in a WebView inside the app, showing the progress bar until
 * the page has finished loading.
 */
package com.galravio.personal.homepage;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 资讯详情: the news page of the "link" extra, opened inside this screen.
 */
@ContentView(R.layout.activity_insurance)
public class NewsDetailActvity extends BaseActivity {

    @ViewInject(R.id.activity_insurance_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_insurance_web)
    WebView mWvNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "资讯详情", "", null);
        // Setting a WebViewClient keeps link navigation inside this WebView and gives a hook for
        // hiding the progress bar when the page ends.
        mWvNews.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                disMissProgressBar();
            }
        });
        mWvNews.loadUrl(getIntent().getStringExtra("link"));
        // Even though it comes after loadUrl, this still runs before onPageFinished, which can
        // only run on the main thread after onCreate returns.
        showProgressBar();
    }
}
