/*
 * Article screen: the heading comes from the "title" extra and the text from a string resource
 * looked up by name from the "type" extra.
 */
package com.galravio.personal.homepage;

import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 汽车百科详情: the "title" extra as heading and the article of the "type" extra, kept as the
 * string resource wiki_ + type.
 */
@ContentView(R.layout.activity_car_wiki_detail)
public class CarWikiDetailActivity extends BaseActivity {

    @ViewInject(R.id.activity_car_wiki_detail_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_car_wiki_detail_content_tv)
    TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android 4.4 and above, this pushes the top layout below the translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, getIntent().getStringExtra("title"), "", null);
        // getIdentifier returns 0 when no string of that name exists, for example when the extra
        // is missing and the name becomes wiki_null; the text view then keeps its layout content.
        int article = getResources().getIdentifier("wiki_" + getIntent().getStringExtra("type"), "string", getPackageName());
        if (article != 0) {
            mTvContent.setText(article);
        }
    }
}
