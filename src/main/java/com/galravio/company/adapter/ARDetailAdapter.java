/*
 * Binds a JSON array of alarm detail records to list rows, showing the array in reverse order.
 * getView inflates layout_alarmdetail_item only when no recycled view is passed in, keeps its text
 * views in a ViewHolder stored as the view's tag, and then fills them from single-letter keys of
 * the record. The array is held by reference, so a caller that changes it must call
 * notifyDataSetChanged before the list redraws.
 */
package com.galravio.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ARDetailAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it only refers to the current row's holder during that
     * call.
     */
    private ViewHolder holder;

    private final Context context;

    private JSONArray jsonArray;

    public ARDetailAdapter(Context context, JSONArray jsonArray) {
        this.jsonArray=jsonArray;
        this.context =context;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        // newest entries first
        JSONObject json=jsonArray.optJSONObject(jsonArray.length()-1-position);
        // A null view means no recycled row is available, so the layout is inflated and its views
        // are looked up once; otherwise the holder saved in the tag is reused.
        if(view==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.layout_alarmdetail_item, viewGroup, false);
            holder.tvplate=(TextView)view.findViewById(R.id.alarmdetail_item_tvplate);
            holder.tvemu=(TextView)view.findViewById(R.id.alarmdetail_item_tvemu);
            holder.tvtime=(TextView)view.findViewById(R.id.alarmdetail_item_tvtime);
            holder.tvvelocity=(TextView)view.findViewById(R.id.alarmdetail_item_tvvelocity);
            holder.tvalarmtype=(TextView)view.findViewById(R.id.alarmdetail_item_tvalarmtype);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvplate.setText(json.optString("M"));//车牌
        holder.tvemu.setText(json.optString("N"));//组别
        holder.tvtime.setText(json.optString("T"));//时间
        // The speed text is the raw J value with a km/h suffix; a missing key gives an empty
        // string, so the row then shows just km/h.
        holder.tvvelocity.setText(json.optString("J")+"km/h");//速度
        holder.tvalarmtype.setText(json.optString("G"));//报警类型
        if(holder.tvaddr!=null)
            holder.tvaddr.setText(json.optString("X1"));//地址
        return view;
    }


    final class ViewHolder{
        private TextView tvplate;
        private TextView tvemu;
        private TextView tvtime;
        private TextView tvvelocity;
        private TextView tvalarmtype;
        private TextView tvaddr;
    }



}
