/*
 * Binds a JSONArray that mixes vehicle groups and single vehicles into fixed-height search rows;
 * an element with vehGroupName is treated as a group and any other as a vehicle. Groups show a
 * group icon and their name followed by the string mapVehOnLine holds for vehGroupID, or "(0/0)"
 * when there is none. Vehicles show a status icon, the plate and a type label. A tap sends index 1
 * with a group's name and id, or index 2 with a vehicle's status and id, to the SearchClick
 * callback.
 */
package com.aldetia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.SearchClick;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListAdapter extends BaseAdapter {
    private final Context context;
    private final JSONArray array;
    private final int[] displayPx;
    /**
     * Maps a vehGroupID to the text appended after that group's name; when null, every group
     * counts as having no entry.
     */
    private Map<String, String> mapVehOnLine;

    private SearchClick seachClick;
    private ViewHolder holder;
    public PopupWindow window;

    public SearchListAdapter(Context context, JSONArray array, Map<String, String> mapVehOnLine, SearchClick seachClick) {
        this.array = array;
        this.context = context;
        this.mapVehOnLine = mapVehOnLine;
        this.seachClick = seachClick;
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject object = array.optJSONObject(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_cloud_search, parent, false);
            // A fifteenth of displayPx[1] per row and a third of that for the name, in integer
            // pixels: 1500 gives 100 px rows and 33 px text.
            int height = displayPx[1] / 15;
            convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
            holder.ivState = convertView.findViewById(R.id.layout_cloud_search_state);
            holder.tvName = convertView.findViewById(R.id.layout_cloud_search_plate);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
            holder.tvType = convertView.findViewById(R.id.layout_cloud_search_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (array.optJSONObject(position).has("vehGroupName")) {
                    // A group with no map entry shows a toast instead of calling back, so only
                    // groups listed in mapVehOnLine can be opened.
                    if (mapVehOnLine != null && mapVehOnLine.get(array.optJSONObject(position).optString("vehGroupID")) != null) {
                        seachClick.content(1, array.optJSONObject(position).optString("vehGroupName"), array.optJSONObject(position).optString("vehGroupID"));
                    } else {
                        ToastUtil.showShort("该车组下没有车辆");
                    }
                } else {
                    // Vehicle rows without a vehicleId, or with no callback set, do nothing on
                    // tap.
                    if (array.optJSONObject(position).has("vehicleId") && seachClick != null) {
                        seachClick.content(2, array.optJSONObject(position).optString("vehicleStatus"), array.optJSONObject(position).optString("vehicleId"));
                    }
                }
            }
        });

        if (object.has("vehGroupName")) {
            // Hidden rather than removed for groups, and made visible again below when a recycled
            // row shows a vehicle.
            holder.tvType.setVisibility(View.INVISIBLE);
            holder.ivState.setImageResource(R.mipmap.ic_emu);
            if (mapVehOnLine != null && mapVehOnLine.get(object.optString("vehGroupID")) != null) {
                // For example a group named Fleet whose map value is (3/5) shows as Fleet(3/5).
                holder.tvName.setText(object.optString("vehGroupName") + mapVehOnLine.get(object.optString("vehGroupID")));
            } else {
                holder.tvName.setText(object.optString("vehGroupName") + "(0/0)");
            }

        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            // A missing vehicleStatus, or any value but 1, 2 or 4, shows the offline icon; numbers
            // and numeric strings match alike since optString converts them.
            if (object.has("vehicleStatus")) {
                if (object.optString("vehicleStatus").equals("1")) {  //在线
                    holder.ivState.setImageResource(R.mipmap.ic_car_online);
                } else if (object.optString("vehicleStatus").equals("2")) {//停车
                    holder.ivState.setImageResource(R.mipmap.ic_car_parking);
                } else if (object.optString("vehicleStatus").equals("4")) {//报警
                    holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
                } else {//离线
                    holder.ivState.setImageResource(R.mipmap.ic_car_offline);
                }
            } else {//离线
                holder.ivState.setImageResource(R.mipmap.ic_car_offline);
            }
            holder.tvName.setText(object.optString("plate"));
            String state = "";
            if (object.optInt("type") == 1) {
                state = "车牌号";
            } else if (object.optInt("type") == 2) {
                state = "终端号";
            } else if (object.optInt("type") == 3) {
                state = "SIM号";
            }
            holder.tvType.setText(state);
        }

        return convertView;
    }

    final class ViewHolder {
        private ImageView ivState;
        private TextView tvName;
        private TextView tvType;
    }
}
