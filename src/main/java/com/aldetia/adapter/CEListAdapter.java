/*
 * Lists two kinds of JSON rows in one list: vehicle groups, recognised by a "vehGroupName" key,
 * and vehicles without it. A group row shows its name plus a count text from mapVehOnLine keyed by
 * "vehGroupID", a select marker driven by EmuId, and an arrow. A vehicle row shows its "c" text
 * with an icon and state text chosen by its "p" code. Row taps report to CloudEmuClick with code 1
 * or 5, and marker taps report with code 2. A marker tap also stores that group in EmuId and
 * redraws the list.
 */
package com.aldetia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.CloudEmuClick;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CEListAdapter extends BaseAdapter {
	private ViewHolder holder;
	private LinearLayout.LayoutParams linearparams;
	private final Context context;
	public PopupWindow window;
	private final JSONArray array;
	private final int[] displayPx;
	private CloudEmuClick emuData;
	/**
	 * Group ID whose marker is drawn as selected. A marker tap replaces it, so it can differ from
	 * the value passed to the constructor.
	 */
	private String EmuId;
	/**
	 * Maps a group ID to the count text appended to the group name. A group with no entry is
	 * treated as having no vehicle data, both when drawn and when tapped.
	 */
	private Map<String, String> mapVehOnLine;

	public CEListAdapter(Context context, JSONArray array, Map<String, String> mapVehOnLine, CloudEmuClick emuData, String EmuId) {
		this.array = array;
		this.context = context;
		this.mapVehOnLine = mapVehOnLine;
		this.emuData = emuData;
		this.EmuId = EmuId;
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		JSONObject object = array.optJSONObject(position);
		if (view == null) {
			holder = new ViewHolder();

			view = LayoutInflater.from(context).inflate(R.layout.layout_cloud_emu, viewGroup, false);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					displayPx[1] / 15);
			view.setLayoutParams(params);
			holder.tvName = (TextView) view.findViewById(R.id.layout_cloud_emu_plate);
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
			holder.vehState = (TextView) view.findViewById(R.id.layout_cloud_emu_vehstate);
			holder.vehState.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 4);
			holder.tvnull = (TextView) view.findViewById(R.id.layout_cloud_emu_null);
			holder.ivright = (ImageView) view.findViewById(R.id.layout_cloud_emu_right);
			holder.cbEmu = (ImageView) view.findViewById(R.id.layout_cloud_emu_cb);
			// The marker size is fixed at inflation from whichever row inflated this view. Group
			// rows get a twentieth of displayPx[1] and vehicles a fifteenth (90 vs 120 px for
			// 1800). A recycled view keeps that size for any row it later shows.
			linearparams = (LinearLayout.LayoutParams) holder.cbEmu.getLayoutParams();
			if (object.has("vehGroupName")) {
				linearparams.width = displayPx[1] / 20;
				linearparams.height = displayPx[1] / 20;
			}else{
				linearparams.width = displayPx[1] / 15;
				linearparams.height = displayPx[1] / 15;
			}
			holder.cbEmu.setLayoutParams(linearparams);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 点击事件
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (emuData != null) {
					// A group row reports code 1 with its ID and name only when mapVehOnLine has
					// an entry for the group. Otherwise a toast says the group has no vehicle
					// data.
					if (array.optJSONObject(position).has("vehGroupID")) {
						if (mapVehOnLine != null && mapVehOnLine.get(array.optJSONObject(position).optString("vehGroupID")) != null) {
							emuData.state(1, array.optJSONObject(position).optString("vehGroupID"), array.optJSONObject(position).optString("vehGroupName"), true);
						}else {
							ToastUtil.showShort("该车组没有车辆数据");
						}
					} else if (array.optJSONObject(position).has("vehGroupID") || array.optJSONObject(position).has("a")) {
						if (array.optJSONObject(position).optInt("p") != 0) {
							emuData.state(5, array.optJSONObject(position).optString("c"), "", true);
						} else {
							ToastUtil.showShort(array.optJSONObject(position).optString("c") + "\n" + "没有位置信息");
						}
					}
				}
			}
		});

		holder.cbEmu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mapVehOnLine.get(array.optJSONObject(position).optString("vehGroupID")) != null) {
					// EmuId is updated before notifyDataSetChanged so the redraw moves the
					// selected marker to this group. The callback then gets code 2 with false as
					// its last argument, where the row tap passes true.
					EmuId = array.optJSONObject(position).optString("vehGroupID");
					notifyDataSetChanged();
					emuData.state(2, array.optJSONObject(position).optString("vehGroupID"), array.optJSONObject(position).optString("vehGroupName"), false);
				}else {
					ToastUtil.showShort("该车组没有车辆数据");
				}
			}
		});

		// 数据设置
		if (object.has("vehGroupName")) {
			holder.ivright.setVisibility(View.VISIBLE);
			holder.vehState.setVisibility(View.INVISIBLE);
			// With an empty EmuId the marker image is not set here, so it stays as the layout or
			// the recycled view left it.
			if (!TextUtils.isEmpty(EmuId)) {
				if (EmuId.equals(object.optString("vehGroupID"))) {
					holder.cbEmu.setImageResource(R.mipmap.ic_selected);
					holder.ivright.setImageResource(R.mipmap.cloud_right);
				} else {
					holder.cbEmu.setImageResource(R.mipmap.ic_unselected);
					holder.ivright.setImageResource(R.mipmap.cloud_right);
				}
			}
			// The map value is appended to the name unchanged. Without an entry the suffix "(0/0)"
			// is shown instead.
			if (mapVehOnLine != null && mapVehOnLine.get(object.optString("vehGroupID")) != null) {
				holder.tvName.setText(object.optString("vehGroupName") + mapVehOnLine.get(object.optString("vehGroupID")));
			} else {
				holder.tvName.setText(object.optString("vehGroupName") + "(0/0)");
			}
			// A "fVehGroupID" of "-1" leaves the name unindented. Any other value, including a
			// missing one, puts two tabs in tvnull before the name.
			if (object.optString("fVehGroupID").equals("-1")) {
				holder.tvnull.setText("");
			} else {
				holder.tvnull.setText("\t\t");
			}

		} else {
			holder.ivright.setVisibility(View.INVISIBLE);
			holder.vehState.setVisibility(View.VISIBLE);
			holder.tvnull.setText("");
			holder.tvName.setText(object.optString("c"));

			// Codes 0, 1, 2 and 4 each get their own icon. Any other value reaches the final
			// branch and is shown as offline with a duration.
			if (object.optInt("p") == 0) {
				// 0：从未上线
				holder.cbEmu.setImageResource(R.mipmap.ic_car_offline);
				holder.vehState.setText("从未上线");
			} else if (object.optInt("p") == 1) {
				// 1：在线行驶
				holder.cbEmu.setImageResource(R.mipmap.ic_car_online);
				holder.vehState.setText(object.optString("g"));
			} else if (object.optInt("p") == 2) {
				// 2：在线停车
				holder.cbEmu.setImageResource(R.mipmap.ic_car_parking);
				holder.vehState.setText(object.optString("g"));
			} else if (object.optInt("p") == 4) {
				holder.cbEmu.setImageResource(R.mipmap.ic_car_alarm);
				// 4：在线报警
				holder.vehState.setText(object.optString("g"));
			}
			else {
				holder.cbEmu.setImageResource(R.mipmap.ic_car_offline);
				// 离线
				long myTime = System.currentTimeMillis() - Resource.LOGIN_SYSTEM_TIME;
				myTime = myTime + object.optLong("g", 0);
				holder.vehState.setText("离线：" + CommonUtil.getBreakOffTime(myTime));
			}
		}

		return view;
	}

	final class ViewHolder {
		private ImageView cbEmu;
		private ImageView ivright;
		private TextView vehState;
		private TextView tvName;
		private TextView tvnull;
	}
}
