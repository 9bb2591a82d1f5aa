/*
 * Lists vehicles from a JSON vehicle array filtered by pageType (0 all, 1 online, 2 offline, 3
 * alarm), under a header giving the category name and the count. setList filters the array and,
 * once the view exists, sets the label and a new ListAdapter. If setList ran before the view was
 * created, initData does this in onCreateView. pageType is read when filtering, so it must be set
 * before setList.
 */
package com.galravio.company.group;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.adapter.ListAdapter;
import com.galravio.company.net.SelectReslut;
import com.galravio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

//官方车辆分组
public class GroupFragment extends Fragment {

	private TextView vehiclenum;
	private ListView listView;
	private View viewParent;

	public int pageType;

	/**
	 * First visible row from the scroll listener, restored after each adapter rebuild.
	 */
	private int listViewPosition = 0;

	private JSONArray arrayFilter;
	private ListAdapter adapter;
	private Context context;
	private int[] displayPx;
	private SelectReslut selectReslut;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewParent = inflater.inflate(R.layout.fragment_group_ev, container,
				false);

		// Taken from the activity so initWidget can measure the display before any setList call
		// supplies a context.
		this.context = getActivity();
		LogUtil.v("onCreateView");

		initWidget(viewParent);
		initData();

		return viewParent;
	}

	private void initWidget(final View view) {
		displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
		vehiclenum = (TextView) view.findViewById(R.id.vehiclenum);
		// Header is screen height H/18 tall with H/45 px text.
		vehiclenum.setHeight(displayPx[1] / 18);
		vehiclenum.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);

		listView = (ListView) view.findViewById(R.id.fragment_group_listview);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listViewPosition = firstVisibleItem;
			}
		});
	}

	private void initData() {
		// arrayFilter is built in setList, so the label and adapter are only built here if setList
		// ran first; otherwise setList builds them once it runs.
		if (arrayFilter != null) {

			adapter = new ListAdapter(context, arrayFilter, selectReslut,
					pageType);
			String page = null;
			if (pageType == 0) {
				page = "车辆总数:";
			} else if (pageType == 1) {
				page = "在线车辆:";
			} else if (pageType == 2) {
				page = "离线车辆:";
			} else if (pageType == 3) {
				page = "报警车辆:";
			}
			vehiclenum.setText(page + arrayFilter.length() + "辆");
			listView.setAdapter(adapter);
		}
	}

	public void setList(Context context, JSONArray cacheVehicle,
			SelectReslut resltResult) {

		this.selectReslut = resltResult;

		this.context = context;
		arrayFilter = new JSONArray();
		for (int i = 0; i < cacheVehicle.length(); i++) {
			JSONObject object = cacheVehicle.optJSONObject(i);
			if (pageType == 0) {
				arrayFilter.put(object);
			} else if (pageType == 1) {
				if (object.has("Status")) {
					// Status is a comma-separated string: element 1 is the online flag and element
					// 0 the alarm flag, so "1,0" counts as alarming and offline.
					String states = object.optString("Status").split(",")[1];
					if (states.equals("1")) {// 1-在线
						arrayFilter.put(object);
					}
				}
			} else if (pageType == 2) {
				if (object.has("Status")) {
					String states = object.optString("Status").split(",")[1];
					if (states.equals("0")) {// 0-离线
						arrayFilter.put(object);
					}
				} else {
					// A vehicle with no Status is counted as offline but never as online or
					// alarming.
					arrayFilter.put(object);
				}
			} else if (pageType == 3) {
				if (object.has("Status")) {
					String states = object.optString("Status").split(",")[0];
					if (states.equals("1")) {// 1-报警
						arrayFilter.put(object);
					}
				}
			}
		}
		String page = null;
		if (pageType == 0) {
			page = "车辆总数:";
		} else if (pageType == 1) {
			page = "在线车辆:";
		} else if (pageType == 2) {
			page = "离线车辆:";
		} else if (pageType == 3) {
			page = "报警车辆:";
		}
		// The views are touched only once the fragment's view exists.
		if (listView != null) {
			vehiclenum.setText(page + arrayFilter.length() + "辆");
			adapter = new ListAdapter(context, arrayFilter, resltResult,
					pageType);
			listView.setAdapter(adapter);
			// Keeps the list at the row the user last scrolled to.
			listView.setSelection(listViewPosition);
		}
	}

}
