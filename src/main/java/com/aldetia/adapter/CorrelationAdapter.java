/*
 * Binds a JSONArray of related vehicles, keyed by short field names, to fixed-height rows with a
 * status icon and the text from P. The icon depends first on whether the element has a B key and
 * then on the integer in Z. Sizes come once from CommonUtil screen pixels, and a tap reports the
 * element's V value to the AlarmClick callback when one is set.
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
import com.galravio.company.interfas.AlarmClick;
import com.galravio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CorrelationAdapter extends BaseAdapter {
    private final Context context;
    private final JSONArray array;
    private final int[] displayPx;

    private AlarmClick alarmClick;
    private ViewHolder holder;
    public PopupWindow window;

    public CorrelationAdapter(Context context, JSONArray array, AlarmClick alarmClick) {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject object = array.optJSONObject(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_cloud_alarm, parent, false);
            // Integer division of displayPx[1]: with 1800 the row is 120 px, the name text 40 px
            // and the state text 30 px.
            int height = displayPx[1] / 15;
            convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
            holder.ivState = convertView.findViewById(R.id.layout_cloud_ivstate);
            holder.tvName = convertView.findViewById(R.id.layout_cloud_tvplate);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
            // The state text view is sized to a quarter of the row height; getView sets no text on
            // it.
            holder.tvState = convertView.findViewById(R.id.layout_cloud_tvstate);
            holder.tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 4);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Without B, Z 0 or 3 gives offline, 1 online, 2 parking and 4 expired; any other Z leaves
        // the icon the recycled row already had.
        if (!object.has("B")) {  //不是报警信息
            if (object.optInt("Z") == 0 || object.optInt("Z") == 3) {    //未上线
                holder.ivState.setImageResource(R.mipmap.ic_car_offline);
            } else if (object.optInt("Z") == (1)) {      //在线
                holder.ivState.setImageResource(R.mipmap.ic_car_online);
            } else if (object.optInt("Z") == 2) {    //停车
                holder.ivState.setImageResource(R.mipmap.ic_car_parking);
            } else if (object.optInt("Z") == 4) {    //过期
                holder.ivState.setImageResource(R.mipmap.ic_car_expired);
            }
        } else {
            // With B present, Z 0 or 3 (or a missing Z, read as 0) still shows offline; every
            // other value shows the alarm icon.
            if (object.optInt("Z") == 0 || object.optInt("Z") == 3) {    //未上线
                holder.ivState.setImageResource(R.mipmap.ic_car_offline);
            } else {
                holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
            }

        }
        holder.tvName.setText(object.optString("P"));

        // Replaced on every bind so recycled rows report their current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmClick != null) {
                    // Reports the vehicle id of the tapped row as a related vehicle (index 2); a
                    // missing V is passed as an empty string.
                    alarmClick.content(2, array.optJSONObject(position).optString("V"));
                }

            }
        });
        return convertView;
    }

    final class ViewHolder {
        private ImageView ivState;
        private TextView tvName;
        private TextView tvState;
    }
}
