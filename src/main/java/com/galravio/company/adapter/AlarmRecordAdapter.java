/*
 * Lists alarm types from a JSON array; each row shows the Type text and, when its Num count is
 * present and not "0", a dot and the count. Tapping a row sets the public isOnClick flag and
 * reports the Type to DetailResult.content, with 1 for a nonzero count and 0 otherwise.
 */
package com.galravio.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.DetailResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmRecordAdapter extends BaseAdapter {

    private ViewHolder holder;

    private final Context context;

    private JSONArray jsonArray;

    private DetailResult detailResult;

    /**
     * Starts at the constructor's value and is set only to true here, on any row tap; callers may
     * read it or reset it.
     */
    public boolean isOnClick;

    public AlarmRecordAdapter(Context context, JSONArray jsonArray, DetailResult detailResult, boolean isOnClick) {
        this.jsonArray = jsonArray;
        this.context = context;
        this.detailResult=detailResult;
        this.isOnClick=isOnClick;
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
    public View getView(int position, View view, ViewGroup parent) {
        final JSONObject json = jsonArray.optJSONObject(position);
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_alarmrecord, parent, false);
            holder.tvType = (TextView) view.findViewById(R.id.alarmrecord_type);
            holder.ivDot=(ImageView)view.findViewById(R.id.alarmrecord_ivdot);
            holder.tvNumber = (TextView) view.findViewById(R.id.alarmrecord_tvnumber);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Captures this bind's record, and the listener is reset on each bind, so a recycled row
        // reports its current record. A null detailResult makes the tap only set the flag.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOnClick=true;
                if(json.has("Num")&&!json.optString("Num").equals("0")){//如果存在报警个数
                    if(detailResult!=null)
                        detailResult.content(1,json.optString("Type"));
                }else {
                    if(detailResult!=null)
                        detailResult.content(0,json.optString("Type"));
                }
            }
        });
        holder.tvType.setText(json.optString("Type"));
        // Num "3" shows the dot and "3"; Num "0" or no Num clears the text and makes the dot
        // INVISIBLE, which keeps its space in the layout.
        if(json.has("Num")&&!json.optString("Num").equals("0")){//如果存在报警个数
            holder.ivDot.setVisibility(View.VISIBLE);
            holder.tvNumber.setText(json.optString("Num"));
        }else {
            holder.tvNumber.setText("");
            holder.ivDot.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    final class ViewHolder {
        private TextView tvType;
        private ImageView ivDot;
        private TextView tvNumber;

    }
}
