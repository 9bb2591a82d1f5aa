/*
 * Shows vehicle rows from a JSONArray, using each row's "c" text as the name and its "p" code to
 * choose the icon and state text. getView caches a ViewHolder when it inflates a view, then
 * rebinds text and image on every call. Sizes come from the screen size measured once in the
 * constructor. Tapping a row that has a "c" key hands that value and the array length to
 * SelectReslut.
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

import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.net.SelectReslut;
import com.galravio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CListAdapter extends BaseAdapter {
	private ViewHolder holder;
	private final Context context;
	public PopupWindow window;
	private final JSONArray array;
	private final int[] displayPx;
	private SelectReslut selectReslut;

	public CListAdapter(Context context, JSONArray array, SelectReslut selectReslut) {
		this.array = array;
		this.context = context;
		this.selectReslut = selectReslut;
		CommonUtil commonUtil = new CommonUtil();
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

			view = LayoutInflater.from(context).inflate(R.layout.layout_vehicle_ev,
					viewGroup, false);
			// Row height is displayPx[1] / 15, with the name text at a third and the state text at
			// a quarter of it, all using integer division.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					displayPx[1] / 15);
			view.setLayoutParams(params);
			holder.ivState = (ImageView) view.findViewById(R.id.layout_vehicle_imageview_state);
			holder.tvName = (TextView) view.findViewById(R.id.layout_vehicle_textview_plate);
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
			holder.tvState = (TextView) view.findViewById(R.id.layout_vehicle_textview_state);
			holder.tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX,  displayPx[1] / 15 / 4);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// 点击事件
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rows without "c" ignore taps. The listener reads the array at click time through
				// the captured position, not the object bound above.
				if (array.optJSONObject(position).has("c")) {
					selectReslut.result(
							array.optJSONObject(position).optString("c"),
							array.length());
				}
			}
		});
        holder.tvName.setText(object.optString("c"));
		// Codes 1 and 2 share the online icon and show "g" as is. Code 3 shows a computed offline
		// duration. Any other code, including a missing "p" read as 0, shows the offline icon with
		// the raw "g".
		if (object.optInt("p") == 1 || object.optInt("p") == 2) {
			holder.ivState.setImageResource(R.mipmap.ic_car_online);
			holder.tvState.setText(object.optString("g"));
		} else {
			if (object.optInt("p") == 3) {
				holder.ivState.setImageResource(R.mipmap.ic_car_offline);
				// Milliseconds elapsed since Resource.LOGIN_SYSTEM_TIME are added to "g", so the
				// shown duration keeps growing until the data is reloaded. For example, 30000 plus
				// 90000 passes 120000 to getBreakOffTime.
				long myTime = System.currentTimeMillis() - Resource.LOGIN_SYSTEM_TIME;
				myTime = myTime + object.optLong("g", 0);
				holder.tvState.setText(CommonUtil.getBreakOffTime(myTime));
			}else {
				holder.ivState.setImageResource(R.mipmap.ic_car_offline);
				holder.tvState.setText(object.optString("g"));
			}

		}

		return view;
	}

	final class ViewHolder {
		private ImageView ivState;
		private TextView tvName;
		private TextView tvState;
	}

}
