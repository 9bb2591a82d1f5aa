package com.galravio.company.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.EmuID;
import com.galravio.company.net.SelectReslut;
import com.galravio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Displays a JSON array of vehicle groups and vehicles as fixed-height layout_vehicle_ev rows and
 * forwards taps for selection. A record with VehGroupID is drawn as a group with an arrow, and
 * tapping it sends its id to EmuID.state. Other records are drawn as vehicles, with the icon
 * chosen from Status and the state text from Time or H. Tapping a vehicle that has C passes its A
 * value and the array's length to SelectReslut.result.
 */
public class EmuListAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it only refers to the current row's holder during that
     * call.
     */
    private ViewHolder holder;

    private final Context context;
    private final JSONArray array;
    private final int[] displayPx;
    private SelectReslut selectReslut;
    private EmuID emuID;
    private String[] mStatus=null;
    /**
     * mStatus and timeState are fields only so they can be reused between calls; each vehicle row
     * overwrites them before reading them.
     */
    private String[] timeState;

    public  PopupWindow window;

    public EmuListAdapter(Context context, JSONArray array, SelectReslut selectReslut, EmuID emuID){
        this.array=array;
        this.context=context;
        this.selectReslut=selectReslut;
        this.emuID=emuID;
        displayPx=new CommonUtil().getDisplayPxWithoutStateBar(context);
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
    public View getView(final int position, View view, ViewGroup parent) {
        final JSONObject json= array.optJSONObject(position);
        if(view==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.layout_vehicle_ev, parent, false);
            // Height is displayPx[1]/15, the name text a third of it and the state text a quarter,
            // by integer division: 1500 gives 100, 33 and 25 pixels.
            int itemheight=displayPx[1]/15;
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemheight));
            holder.ivState=(ImageView)view.findViewById(R.id.layout_vehicle_imageview_state);
            holder.ivRight=(ImageView)view.findViewById(R.id.layout_vehicle_right); //有下一级
            holder.tvName=(TextView)view.findViewById(R.id.layout_vehicle_textview_plate);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1]/15/3);
            holder.tvState=(TextView)view.findViewById(R.id.layout_vehicle_textview_state);
            holder.tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1]/15/4);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Replaced on every bind so a recycled row taps through with its current position; the
        // record and array.length() are read at tap time, not at bind time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否有下一级
                if(array.optJSONObject(position).has("VehGroupID"))
                    emuID.state(array.optJSONObject(position).optString("VehGroupID"));
                else if(array.optJSONObject(position).has("C"))//遇见车辆
                    selectReslut.result(array.optJSONObject(position).optString("A"),array.length());//车辆

            }
        });

        if(json.has("VehGroupID")){
            holder.ivState.setImageResource(R.mipmap.ic_emu);
            holder.tvName.setText(json.optString("VehGroupName"));
            // Group rows hide the state text and show the arrow; vehicle rows turn both back.
            holder.tvState.setVisibility(View.GONE);
            holder.ivRight.setVisibility(View.VISIBLE);
        }else{
            holder.tvState.setVisibility(View.VISIBLE);
            holder.ivRight.setVisibility(View.GONE);
            holder.tvName.setText(json.optString("C"));

            // Cleared first so that a vehicle without Time never shows the time parsed for the
            // previous row.
            timeState = null;
            // The first ',' in Time must come after its first '[', or substring throws;
            // "abc[90,x]" gives the prefix "abc" and passes "90" to CommonUtil.getTime.
            if(json.has("Time") && !TextUtils.isEmpty(json.optString("Time"))){
                timeState = new String[2];
                String tempTime = json.optString("Time");
                timeState[0]=tempTime.substring(0,tempTime.indexOf("["));
                String time=tempTime.substring(tempTime.indexOf("[")+1,tempTime.indexOf(","));
                timeState[1] = CommonUtil.getTime(time);
            }
            if(json.has("Status")){
                // Index 1 equal to "1" chooses the online branch; there index 0 equal to "1" gives
                // the alarm icon, and only otherwise is index 2 read, so "0,1,0" gives
                // ic_car_parking.
                mStatus=json.optString("Status").split(",");//车辆在线状态由多个字段决定：Status
                if(mStatus[1].equals("1")){//在线
                    if(mStatus[0].equals("1")) {//报警
                        holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
                    }else {
                        if(mStatus[2].equals("1")) {//行驶
                            holder.ivState.setImageResource(R.mipmap.ic_car_online);
                        }else{//停车
                            holder.ivState.setImageResource(R.mipmap.ic_car_parking);
                        }
                    }
                    if(timeState!=null)
                        holder.tvState.setText(timeState[0]+":"+timeState[1]);
                }else{//离线
                    // Offline rows show the parsed time if there is one, else H, else empty text.
                    String offlineValue = json.optString("H");
                    holder.ivState.setImageResource(R.mipmap.ic_car_offline);
                    if(timeState!=null)
                        holder.tvState.setText(timeState[0]+":"+timeState[1]);
                    else {
                        if (!TextUtils.isEmpty(offlineValue)) {
                            holder.tvState.setText(offlineValue);
                        } else
                            holder.tvState.setText("");
                    }
                }
            }else {
                // Without Status the vehicle is drawn offline and shows the raw H value, which is
                // empty when the key is absent.
                holder.ivState.setImageResource(R.mipmap.ic_car_offline);
                holder.tvState.setText(""+json.optString("H"));

            }
        }
        return view;
    }

    /**
     * Caches a row's looked-up views so that a recycled row skips findViewById.
     */
    final class ViewHolder{
        private ImageView ivState;
        private ImageView ivRight;
        private TextView tvName;
        private TextView tvState;
    }



}
