/*
 * Shows a JSONArray of records in reverse order, so the last array element is the first row. Each
 * element's keys "N", "O", "F", "J" and "G" fill five text views, with "km/h" appended to "J".
 */
package com.galravio.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeAdapter extends BaseAdapter {
	private final Context context;
	private JSONArray jsonArray;
	private ViewHolder holder;
	
	public NoticeAdapter(Context context, JSONArray jsonArray) {
		this.jsonArray = jsonArray;
		this.context = context;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return jsonArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: with 3 elements, position 0 reads index 2 and position 2 reads index 0.
		// optJSONObject gives null for a non-object element, and the setText calls below would
		// then throw.
		final JSONObject object = jsonArray.optJSONObject(jsonArray.length() - 1 - position);
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.layout_alarmdetail_item,
					parent, false);
			holder.tvplate = (TextView) convertView
					.findViewById(R.id.alarmdetail_item_tvplate);
			holder.tvemu = (TextView) convertView
					.findViewById(R.id.alarmdetail_item_tvemu);
			holder.tvtime=(TextView) convertView
					.findViewById(R.id.alarmdetail_item_tvtime);
			holder.tvvelocity=(TextView) convertView
					.findViewById(R.id.alarmdetail_item_tvvelocity);
			holder.tvalarmtype=(TextView) convertView
					.findViewById(R.id.alarmdetail_item_tvalarmtype);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// optString yields an empty string for a missing key, so the field shows blank and the
		// velocity shows only "km/h".
		holder.tvplate.setText(object.optString("N"));
		holder.tvemu.setText(object.optString("O"));
		holder.tvtime.setText(object.optString("F"));
		holder.tvvelocity.setText(object.optString("J")+"km/h");
		holder.tvalarmtype.setText(object.optString("G"));
		return convertView;
	}

	/**
	 * Caches the five text views in the row's tag so lookups happen once per inflated row.
	 */
	final class ViewHolder {
		private TextView tvplate;
		private TextView tvemu;
		private TextView tvtime;
		private TextView tvvelocity;
		private TextView tvalarmtype;

	}

}
