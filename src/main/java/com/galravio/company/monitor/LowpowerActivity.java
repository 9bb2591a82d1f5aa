/*
 * Shows the low-battery vehicles stored in the static map CompanyMonitorActivity.mapLowpower as a
 * sorted list, or a prompt saying there are none. All the work happens once in onCreate: the map's
 * values are copied into a string list, sorted with the order comparator and bound to a
 * LowpowerAdapter.
 */
package com.galravio.company.monitor;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.adapter.LowpowerAdapter;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.main.BaseActivity;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_lowpower)
public class LowpowerActivity extends BaseActivity {
	@ViewInject(R.id.activity_lowpower_linear)
	LinearLayout linear;
	@ViewInject(R.id.activity_lowpower_tvprompt)
	TextView tvprompt;
	@ViewInject(R.id.activity_lowpower_listview)
	ListView listview;
	private List<String> list = new ArrayList<>();
	private LowpowerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The immersive status-bar setup runs only on API 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
			ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
		}

		super.init(true, "低电量列表", "", null);

		// Only the map's values are shown; the keys are dropped.
		Map<String, String> mapLowpower = CompanyMonitorActivity.mapLowpower;
		if (mapLowpower != null
				&& CompanyMonitorActivity.mapLowpower.size() > 0) {
			Object[] os = CompanyMonitorActivity.mapLowpower.values()
					.toArray();
			for (int i = 0; i < os.length; i++) {
				// Appending "" turns each value into a String, and a null value becomes "null", so
				// the list never holds null for the comparator.
				list.add(os[i] + "");
			}

			// The sort is lexicographic, so "B10" comes before "B9".
			Collections.sort(list, new order());

			adapter = new LowpowerAdapter(LowpowerActivity.this, list);
			listview.setAdapter(adapter);
		} else {
			// The prompt is shown only when the map is null or empty, and the list view is then
			// left without an adapter.
			tvprompt.setVisibility(View.VISIBLE);
			tvprompt.setText("没有低电量的车辆！");
		}
	}

	// 按字符串自然顺序升序排列
	public class order implements Comparator<String> {

		@Override
		public int compare(String first, String second) {
			// Plain String.compareTo gives ascending order by character code, so there is no
			// numeric or case-insensitive ordering.
			return first.compareTo(second);
		}

	}
}
