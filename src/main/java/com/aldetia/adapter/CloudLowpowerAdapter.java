/*
 * Shows a JSONArray of vehicles as rows of plate, last battery percentage and a status icon,
 * inflating each row from its layout without any screen-based sizing. Tapping a row passes that
 * element's vehicleId to the AlarmClick callback with index 1, and nothing happens when no
 * callback was given.
 */
package com.aldetia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.AlarmClick;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudLowpowerAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Elements are read by position at bind time and again at tap time; each must be a JSONObject.
     */
    private JSONArray arr;

    private AlarmClick listClick;
    private ViewHolder holder;
    public PopupWindow window;

    public CloudLowpowerAdapter(Context context, JSONArray arr, AlarmClick listClick) {
        this.arr = arr;
        this.context = context;
        this.listClick = listClick;
    }

    @Override
    public int getCount() {
        return arr.length();
    }

    @Override
    public Object getItem(int position) {
        return arr.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject object = arr.optJSONObject(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_lowpower_item, parent, false);
            holder.ivState = convertView.findViewById(R.id.list_lowpower_item_ivstate);
            holder.tvPlate = convertView.findViewById(R.id.list_lowpower_item_tvplate);
            holder.tvele = convertView.findViewById(R.id.list_lowpower_item_tvele);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the element again when tapped, so the id matches what the array holds at that
        // position then; a missing vehicleId is sent as an empty string.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listClick != null) {
                    listClick.content(1, arr.optJSONObject(position).optString("vehicleId"));
                }
            }
        });

        holder.tvPlate.setText(object.optString("plate"));
        // lastPower is shown as-is with a percent sign, so 37 shows as 37% and a missing value as
        // just %.
        holder.tvele.setText(object.optString("lastPower") + "%");
        // Status 1 gives the online icon and 2 the parking icon; 3, any other value or a missing
        // key gives the offline icon.
        if (object.optString("vehicleStatus").equals("1")) {  //在线
            holder.ivState.setImageResource(R.mipmap.ic_car_online);
        } else if (object.optString("vehicleStatus").equals("2")) {//停车
            holder.ivState.setImageResource(R.mipmap.ic_car_parking);
        } else if (object.optString("vehicleStatus").equals("3")) {
            holder.ivState.setImageResource(R.mipmap.ic_car_offline);
        } else {//离线
            holder.ivState.setImageResource(R.mipmap.ic_car_offline);
        }

        return convertView;
    }

    final class ViewHolder {
        private ImageView ivState;
        private TextView tvPlate;
        private TextView tvele;
    }
}
