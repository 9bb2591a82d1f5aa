/*
 * Shows a List of vehicle JSONObjects as rows with a status icon, the text in c and a state line,
 * all chosen by the integer in p. For offline vehicles the state line is an elapsed time built
 * from the time since Resource.LOGIN_SYSTEM_TIME plus the element's g value. Any exception while
 * binding a row is caught and shown as a long toast, and the row is returned as far as it was
 * filled.
 */
package com.aldetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectVehicleAdapter extends BaseAdapter {
    private ArrayList<JSONObject> array;
    private ViewHolder holder;
    private Context context;
    /**
     * Static, so shared by every instance; each getView call overwrites it with the position being
     * bound, which follows the list's drawing order rather than any selection.
     */
    public static int currentPositon;
    private long breakOffTime;
    private JSONObject object;

    /**
     * Leaves the list and context null; getCount and getView need the other constructor.
     */
    public SelectVehicleAdapter() {

    }

    public SelectVehicleAdapter(Context context, List<JSONObject> array) {
        this.context = context;
        // The list is cast, so a List that is not an ArrayList throws ClassCastException here.
        this.array = (ArrayList<JSONObject>) array;
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public JSONObject getItem(int i) {
        return array.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        currentPositon = i;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_select_vehicle_sub, viewGroup, false);
            holder.mIvType = (ImageView) view.findViewById(R.id.item_select_vehicle_state_iv);
            holder.mTvPlate = (TextView) view.findViewById(R.id.item_select_vehicle_plate_tv);
            holder.mTvState = (TextView) view.findViewById(R.id.item_select_vehicle_state_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        object = getItem(i);
        try {
            // p 0 shows a fixed label instead of g; 1, 2 and 4 show online, parking and alarm
            // icons with g as the state text; 5 shows expired with the EP value; any other value
            // falls to the offline branch.
            if (object.optInt("p") == 0) { //从未上线
                holder.mIvType.setImageResource(R.mipmap.ic_car_offline);
                holder.mTvPlate.setText(object.optString("c"));
                holder.mTvState.setText("从未上线");
            } else if (object.optInt("p") == 1) {//在线
                holder.mIvType.setImageResource(R.mipmap.ic_car_online);
                holder.mTvPlate.setText(object.optString("c"));
                holder.mTvState.setText(object.optString("g"));
            } else if (object.optInt("p") == 2) {//停车
                holder.mIvType.setImageResource(R.mipmap.ic_car_parking);
                holder.mTvPlate.setText(object.optString("c"));
                holder.mTvState.setText(object.optString("g"));
            } else if (object.optInt("p") == 4) {//报警
                holder.mIvType.setImageResource(R.mipmap.ic_car_alarm);
                holder.mTvPlate.setText(object.optString("c"));
                holder.mTvState.setText(object.optString("g"));
            } else if (object.optInt("p") == 5) {//过期
                holder.mIvType.setImageResource(R.mipmap.ic_car_expired);
                holder.mTvPlate.setText(object.optString("c"));
                holder.mTvState.setText("过期：" + object.optString("EP"));
            } else {//离线
                holder.mIvType.setImageResource(R.mipmap.ic_car_offline);
                holder.mTvPlate.setText(object.optString("c"));
                // With the login 60000 ms ago and g 300000, getBreakOffTime receives 360000; a
                // missing g adds 0.
                breakOffTime = System.currentTimeMillis() - Resource.LOGIN_SYSTEM_TIME;
                holder.mTvState.setText("离线：" + CommonUtil.getBreakOffTime(breakOffTime + object.optLong("g", 0)));
            }
        } catch (Exception e) {
            ToastUtil.showLong(e.toString());
        }

        return view;
    }


    public static class ViewHolder {
        private ImageView mIvType;
        private TextView mTvPlate;
        private TextView mTvState;
    }
}
