/*
 * Shows the shared insurance layout with the title from the "title" intent extra; it sets up the
 * status bar and the base header and loads no content.
 */
package com.galravio.personal.homepage;

import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 汽车养护(页面)
 *
 */

@ContentView(R.layout.activity_insurance)
public class CarNourActivity extends BaseActivity {
    private String title;

    @ViewInject(R.id.activity_insurance_linear)
    LinearLayout linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        // A missing extra gives null, which is passed to the base init unchanged.
        title = getIntent().getStringExtra("title");
        super.init(true, title, "", null);


    }
}
