/*
 * Shows a JSONArray of alarm detail rows in reverse order, so the last array element appears at
 * the top. The text views are filled from keys "a", "b", "c" and "e". Views are inflated once and
 * their ViewHolder is kept on the view's tag for reuse.
 */
package com.aldetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudARAdapter extends BaseAdapter {
	private final Context context;
	private ViewHolder holder;
	private JSONArray jsonArray;

	public CloudARAdapter(Context context, JSONArray jsonArray) {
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
	public View getView(int position, View view, ViewGroup viewGroup) {
		// 倒序显示
		JSONObject jsonObject = jsonArray.optJSONObject(jsonArray.length() - 1 - position);

		if (view == null) {
			holder = new ViewHolder();

			view = LayoutInflater.from(context).inflate(R.layout.layout_alarmdetail_item, viewGroup, false);
			holder.tvplate = (TextView) view.findViewById(R.id.alarmdetail_item_tvplate);
			holder.tvemu = (TextView) view.findViewById(R.id.alarmdetail_item_tvemu);
			holder.tvtime = (TextView) view.findViewById(R.id.alarmdetail_item_tvtime);
			holder.tvvelocity = (TextView) view.findViewById(R.id.alarmdetail_item_tvvelocity);
			holder.tvalarmtype = (TextView) view.findViewById(R.id.alarmdetail_item_tvalarmtype);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Missing keys become empty strings through optString, which also clears any text left in
		// a recycled view.
		holder.tvplate.setText(jsonObject.optString("a"));
		holder.tvemu.setText(jsonObject.optString("b"));
		holder.tvtime.setText(jsonObject.optString("c"));
		holder.tvalarmtype.setText(jsonObject.optString("e"));

		return view;
	}

	final class ViewHolder {
		private TextView tvplate;
		private TextView tvemu;
		private TextView tvtime;
		private TextView tvvelocity;
		private TextView tvalarmtype;
	}

}
