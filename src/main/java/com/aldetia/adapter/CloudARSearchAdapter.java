/*
 * Binds a JSONArray of search results to list rows, one row per element. Each row shows a status
 * icon picked from vehicleStatus, the plate text and a type label picked by the numeric type
 * field. Screen pixels are read once in the constructor and used to size every row, and a tap
 * hands that position's element to the ARClick callback with index 0.
 */
package com.aldetia.adapter;

import android.annotation.SuppressLint;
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
import com.galravio.company.interfas.ARClick;
import com.galravio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudARSearchAdapter extends BaseAdapter {
    private final Context context;
    private final JSONArray array;
    /**
     * Pixel sizes from CommonUtil.getDisplayPxWithoutStateBar; only index 1 is read, as the basis
     * for row height and text size.
     */
    private final int[] displayPx;

    private ARClick alarmClick;
    /**
     * Reassigned on each getView call to the holder of the row being bound.
     */
    private ViewHolder holder;
    public PopupWindow window;

    public CloudARSearchAdapter(Context context, JSONArray array, ARClick alarmClick) {
        this.array = array;
        this.context = context;
        this.alarmClick = alarmClick;
        this.displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject object = array.optJSONObject(position);
        // New rows are inflated and sized once; recycled rows reuse the holder kept in their tag,
        // so the sizing is not repeated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_cloud_search, parent, false);
            // Row height is a fifteenth of displayPx[1] and the plate text a third of that, with
            // integer division: 1800 gives 120 px rows and 40 px text.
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
        // Replaced on every bind so a recycled row reports its current position; the element is
        // read from the array again at tap time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmClick.content(0, array.optJSONObject(position));
            }
        });

        // optString turns a numeric status into text, so 1 and "1" both match; a missing key or
        // any value other than 1, 2 or 4 gets the offline icon.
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
        // optInt yields 0 when type is missing or not numeric, which leaves the label empty; only
        // 1, 2 and 3 map to a label.
        if (object.optInt("type") == 1) {
            state = "车牌号";
        } else if (object.optInt("type") == 2) {
            state = "终端号";
        } else if (object.optInt("type") == 3) {
            state = "SIM号";
        }
        holder.tvType.setText(state);


        return convertView;
    }

    final class ViewHolder {
        private ImageView ivState;
        private TextView tvName;
        private TextView tvType;
    }
}
