/*
 * Shows a JSONArray of alarm rows in a list. Each element gets one inflated row with a fixed alarm
 * icon, its "P" field as the name and its "T" field as the state. getView builds a ViewHolder when
 * it inflates a row and reuses it for recycled views. Row and text sizes come from the screen size
 * measured once in the constructor. Tapping a row passes code 1 and the element's "V" string to
 * the AlarmClick callback, if one was given.
 */
package com.aldetia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.AlarmClick;
import com.galravio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmAdapter extends BaseAdapter {
	private ViewHolder holder;
	private final Context context;
	public PopupWindow window;
	private final JSONArray array;
	private final int[] displayPx;
	private AlarmClick alarmClick;

	public AlarmAdapter(Context context, JSONArray array, AlarmClick alarmClick) {
		this.array = array;
		this.context = context;
		this.alarmClick = alarmClick;
		CommonUtil commonUtil = new CommonUtil();
		// displayPx is measured only here. Row height and text sizes read displayPx[1], so a
		// screen change after construction does not reach this adapter.
		this.displayPx = commonUtil.getDisplayPxWithoutStateBar(context);

	}

	@Override
	public int getCount() {

		return array.length();
	}

	@Override
	public Object getItem(int position) {

		return array.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		JSONObject object = array.optJSONObject(position);
		if (view == null) {
			holder = new ViewHolder();

			view = LayoutInflater.from(context).inflate(R.layout.layout_cloud_alarm, viewGroup, false);
			// Row height is a fifteenth of displayPx[1] using integer division. For 1800 that
			// gives 120 px, and the text sizes below give 40 px for the name and 30 px for the
			// state.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					displayPx[1] / 15);
			view.setLayoutParams(params);
			holder.ivState = (ImageView) view.findViewById(R.id.layout_cloud_ivstate);
			holder.tvName = (TextView) view.findViewById(R.id.layout_cloud_tvplate);
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
			holder.tvState = (TextView) view.findViewById(R.id.layout_cloud_tvstate);
			holder.tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 4);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Icon and texts are rebound on every call, including for recycled views, so a reused row
		// never keeps the previous element's values.
		holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
		holder.tvName.setText(object.optString("P"));
		holder.tvState.setText(object.optString("T"));

		// 点击事件
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (alarmClick != null) {
					// The element is looked up again at click time through the captured position,
					// so the callback sees what the array holds then. A missing "V" arrives as an
					// empty string.
					alarmClick.content(1, array.optJSONObject(position).optString("V"));
				}
			}
		});
		return view;
	}

	final class ViewHolder {
		private ImageView ivState;
		private TextView tvName;
		private TextView tvState;
	}
}
