/*
 * Shows a fixed menu of six insurance rows, and each tap opens InsuranceActvity. touchInsurance
 * maps the tapped row to a title and to an "index" from 0 to 5. That index is the row's position
 * in the URL array InsuranceActvity builds, so the two lists must change together.
 */
package com.galravio.personal.homepage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_insure)
public class InsureActvity extends BaseActivity {
	@ViewInject(R.id.activity_insrue_linear)
	LinearLayout linear;

	@ViewInject(R.id.activity_insuer_linear_pingan)
	LinearLayout pingan;

	@ViewInject(R.id.activity_insuer_linear_taipingyang)
	LinearLayout taipingyang;

	@ViewInject(R.id.activity_insuer_linear_renmin)
	LinearLayout renmin;

	@ViewInject(R.id.activity_insuer_linear_pingan_claim)
	LinearLayout pingan_claim;

	@ViewInject(R.id.activity_insuer_linear_taipingyang_claim)
	LinearLayout taipingyang_claim;

	@ViewInject(R.id.activity_insuer_linear_renmin_claim)
	LinearLayout renmin_claim;

	@Event({ R.id.activity_insuer_linear_pingan, R.id.activity_insuer_linear_taipingyang, R.id.activity_insuer_linear_renmin,
			R.id.activity_insuer_linear_pingan_claim, R.id.activity_insuer_linear_taipingyang_claim, R.id.activity_insuer_linear_renmin_claim })
	private void touchInsurance(View v) {
		Intent intent = new Intent(InsureActvity.this, InsuranceActvity.class);
		// Each case sets both extras. The index matches the URL order in InsuranceActvity: 0 to 2
		// are quote pages and 3 to 5 are claim pages.
		switch (v.getId()) {
		case R.id.activity_insuer_linear_pingan:
			intent.putExtra("title", "平安车险");
			intent.putExtra("index", 0);
			break;

		case R.id.activity_insuer_linear_taipingyang:
			intent.putExtra("title", "太平洋车险");
			intent.putExtra("index", 1);
			break;

		case R.id.activity_insuer_linear_renmin:
			intent.putExtra("title", "中国人民车险");
			intent.putExtra("index", 2);
			break;

		case R.id.activity_insuer_linear_pingan_claim:
			intent.putExtra("title", "平安理赔");
			intent.putExtra("index", 3);
			break;

		case R.id.activity_insuer_linear_taipingyang_claim:
			intent.putExtra("title", "太平洋理赔");
			intent.putExtra("index", 4);
			break;

		case R.id.activity_insuer_linear_renmin_claim:
			intent.putExtra("title", "中国人保理赔");
			intent.putExtra("index", 5);
			break;

		// The only ids bound are the six handled above. If this branch were reached, the intent
		// would have no extras, and InsuranceActvity would then use index 0 and a null title.
		default:
			break;
		}

		startActivity(intent);
		showForwardAnim();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
		}
		// The header title here is fixed, unlike InsuranceActvity, which takes its title from the
		// intent.
		super.init(true, "汽车保险", "", null);
	}

}
