/*
 * Shows the account screen. onCreate only applies status bar immersion on API 19 and up and sets
 * the header from the "title" intent extra, with no other logic.
 */
package com.galravio.personal.setting;

import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_account)
public class AccountActivity extends BaseActivity{
	private String title;
	@ViewInject(R.id.activity_account_linear)
	LinearLayout linear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    if (Build.VERSION.SDK_INT >= 19) { //以下代码用于沉浸statusbar
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
		// When the extra is absent, null reaches init as the title.
		title = getIntent().getStringExtra("title");
		super.init(true, title, "", null);
	}
	
}
