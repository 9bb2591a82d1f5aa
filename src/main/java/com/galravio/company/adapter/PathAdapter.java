/*
 * Lists trip records given as string maps with keys "plate", "from", "to" and "mile". Taps on each
 * row's delete and play images go to a ListListener as a type code plus the row position. Text
 * sizes come from the second value returned by getDisplayPxWithoutStateBar and are applied only
 * when a row is first inflated. Clicks that happen before setListener has been called are ignored.
 */
package com.galravio.company.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.net.ListListener;
import com.galravio.util.CommonUtil;

import java.util.List;
import java.util.Map;

public class PathAdapter extends BaseAdapter {
	private final String TAG = this.getClass().getSimpleName();
	private final List<Map<String, String>> listNotes;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private final int[] displayPx;
	/**
	 * Type codes sent as the first argument of ListListener.result to tell delete taps from play
	 * taps.
	 */
	public static final int Type_Delete = 0;
	public static final int Type_Play = 1;
	private ListListener listListener;

	public PathAdapter(Context context, List<Map<String, String>> listNote) {
		this.listNotes = listNote;
		this.inflater = LayoutInflater.from(context);
		CommonUtil util = new CommonUtil();
		this.displayPx = util.getDisplayPxWithoutStateBar(context);

	}

	@Override
	public int getCount() {
		return listNotes.size();
	}

	@Override
	public Object getItem(int position) {
		return listNotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.v(TAG, "getView", null);
		Map<String, String> map = listNotes.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_path, parent, false);
			holder.tvPlate = (TextView) convertView
					.findViewById(R.id.layout_path_textview_plate);
			// Pixel sizes come from displayPx[1]. The plate uses /15/2.5 and the other texts use
			// /15/3 with integer division. Example: 1800 gives 48 px for the plate and 40 px for
			// the others.
			holder.tvPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (this.displayPx[1] / 15 / 2.5));
			holder.ivDelete = (ImageView) convertView
					.findViewById(R.id.layout_path_imageview_delete);
			holder.tvFrom = (TextView) convertView
					.findViewById(R.id.layout_path_textview_from);
			holder.tvFrom.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					this.displayPx[1] / 15 / 3);
			holder.tvTo = (TextView) convertView
					.findViewById(R.id.layout_path_textview_to);
			holder.tvTo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					this.displayPx[1] / 15 / 3);
			holder.tvMile = (TextView) convertView
					.findViewById(R.id.layout_path_textview_mile);
			holder.tvMile.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					this.displayPx[1] / 15 / 3);
			holder.ivPlay = (ImageView) convertView
					.findViewById(R.id.layout_path_imageview_play);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvPlate.setText("车牌:" + map.get("plate"));
		// "from" and "to" must be present, because a missing key gives null and replaceAll then
		// throws; each "%20" becomes a space.
		holder.tvFrom.setText("起始时间:" + map.get("from").replaceAll("%20", " "));
		holder.tvTo.setText("结束时间:" + map.get("to").replaceAll("%20", " "));
		holder.tvMile.setText("行驶里程:" + map.get("mile") + "公里");
		// New listeners are set on every bind, so a reused row reports its current position.
		// listListener is read at click time, not at bind time.
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listListener != null) {
					listListener.result(Type_Delete, position);
				}
			}
		});
		holder.ivPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listListener != null) {
					listListener.result(Type_Play, position);
				}
			}
		});
		return convertView;
	}

	public void setListener(ListListener listener) {
		this.listListener = listener;
	}

	/**
	 * Caches the row's views in the row's tag; text sizes are set only at inflation.
	 */
	final class ViewHolder {
		private TextView tvPlate, tvFrom, tvTo, tvMile;
		private ImageView ivPlay, ivDelete;
	}

}
