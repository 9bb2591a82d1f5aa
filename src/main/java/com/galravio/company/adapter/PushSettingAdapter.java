/*
 * Shows push-alarm settings from a JSONArray, where each object has an "alarmType" label, a
 * "state" ("1" means on) and an "id". The switch image follows "state". Tapping it flips the image
 * and passes that row's JSONObject to the PushAlarmID callback. The adapter never writes "state"
 * into the object, so the flipped image lasts only until the row is rebound, unless the callback
 * changes the object.
 */
package com.galravio.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.PushAlarmID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushSettingAdapter extends BaseAdapter {
	private final Context context;
	private JSONArray jsonArray;
	private ViewHolder holder;
	private PushAlarmID pushId;

	public PushSettingAdapter(Context context, JSONArray jsonArray,
			PushAlarmID pushID) {
		this.jsonArray = jsonArray;
		this.context = context;
		this.pushId = pushID;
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
		// optJSONObject returns null for a non-object entry, and the calls below would then throw.
		final JSONObject object = jsonArray.optJSONObject(position);
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_item_pushalarm, parent,
					false);
			holder.ivSwitch = (ImageView) convertView
					.findViewById(R.id.pushalarm_switch);
			holder.tvType = (TextView) convertView
					.findViewById(R.id.pushalarm_type);
			// Read once at inflation, before any collapse, so these values stay the inflated size
			// even after the view has been shrunk to 0x0 and reused.
			holder.rowWidth = convertView.getLayoutParams().width;
			holder.rowHeight = convertView.getLayoutParams().height;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvType.setText(object.optString("alarmType"));
		// Any state other than "1", including a missing one, shows the closed image.
		if (object.optString("state").equals("1")) {
			holder.ivSwitch.setImageResource(R.mipmap.ic_open);
		} else {
			holder.ivSwitch.setImageResource(R.mipmap.ic_close);
		}
		// Rows with id "27" are hidden and shrunk to 0x0 so they take no space in the list. The
		// else branch resets visibility and the inflated size.
		if(object.optString("id").equals("27")){
			convertView.setVisibility(View.GONE);
			AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView.getLayoutParams();
			param.width=0;
			param.height=0;
			convertView.setLayoutParams(param);
		}else{
			convertView.setVisibility(View.VISIBLE);
			AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView.getLayoutParams();
			param.width = holder.rowWidth;
			param.height = holder.rowHeight;
			convertView.setLayoutParams(param);
		}
		// The image choice depends on the captured object's state, not on the current image.
		// Repeated taps therefore keep showing the same image until something changes "state".
		holder.ivSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// v is this row's switch image
				if (object.optString("state").equals("1")) {
					((ImageView) v).setImageResource(R.mipmap.ic_close);
				} else {
					((ImageView) v).setImageResource(R.mipmap.ic_open);
				}
				if (pushId != null) {
					pushId.state(object);
				}
			}
		});
		return convertView;
	}

	/**
	 * Besides the views, keeps the row's inflated width and height so collapsed rows can be
	 * restored.
	 */
	final class ViewHolder {
		private ImageView ivSwitch;
		private TextView tvType;
		private int rowWidth;
		private int rowHeight;
	}

}
