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
import com.galravio.company.net.SelectReslut;
import com.galravio.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a JSON array of vehicles only; each row's icon comes from the Status field and its state
 * line follows a rule chosen by typeid. When typeid is 3 the state line shows alarm names from the
 * Alarm field, for offline vehicles too when Status index 0 is "1"; otherwise it shows the parsed
 * Time or the H value. Tapping a row whose record has A passes that A and the array's length to
 * SelectReslut.result.
 */
public class ListAdapter extends BaseAdapter {

    private ViewHolder holder;

    private final Context context;
    private final JSONArray array;
    private final int[] displayPx;
    private SelectReslut selectReslut;
    /**
     * Selects the state-line rule in getView; only the value 3 is handled differently.
     */
    private int typeid;
    private String[] mStatus=null;
    private String[] timeState;

    public  PopupWindow window;

    public ListAdapter(Context context, JSONArray array, SelectReslut selectReslut, int typeid){
        this.array=array;
        this.context=context;
        this.selectReslut=selectReslut;
        this.typeid=typeid;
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
            // Height is displayPx[1]/15, with text at a third and a quarter of it by integer
            // division: 1200 gives 80, 26 and 20 pixels.
            int itemheight=displayPx[1]/15;
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemheight));
            holder.ivState=(ImageView)view.findViewById(R.id.layout_vehicle_imageview_state);
            holder.tvName=(TextView)view.findViewById(R.id.layout_vehicle_textview_plate);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1]/15/3);
            holder.tvState=(TextView)view.findViewById(R.id.layout_vehicle_textview_state);
            holder.tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1]/15/4);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Replaced on each bind so a recycled row uses its current position; a record without A
        // ignores the tap.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(array.optJSONObject(position).has("A"))
                    selectReslut.result(array.optJSONObject(position).optString("A"),array.length());//车辆

            }
        });

        holder.tvName.setText(json.optString("C"));
        // Cleared first so that a vehicle without Time never shows the time parsed for the
        // previous row.
        timeState = null;
        // The first ',' in Time must come after its first '[', or substring throws; "abc[90,x]"
        // gives the prefix "abc" and passes "90" to CommonUtil.getTime.
        if(json.has("Time") && !TextUtils.isEmpty(json.optString("Time"))){
            timeState = new String[2];
            String tempTime = json.optString("Time");
            timeState[0]=tempTime.substring(0,tempTime.indexOf("["));
            String time=tempTime.substring(tempTime.indexOf("[")+1,tempTime.indexOf(","));
            timeState[1] = CommonUtil.getTime(time);
        }
        if(json.has("Status")){
            // Index 0 and index 1 are always read, and index 2 only for online rows not flagged at
            // index 0; fewer than two fields throws ArrayIndexOutOfBoundsException.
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
                if(typeid==3){//报警车辆
                    // Brackets are removed and each comma becomes two spaces, so "[a,b]" becomes
                    // "a  b"; a missing Alarm gives an empty line.
                    String alarmName=json.optString("Alarm").replace("[","").replace(",","  ").replace("]","");//报警名称
                    holder.tvState.setText(alarmName);
                }else {
                    // Set to empty when there is no time, so that a recycled row drops its
                    // previous text.
                    if (timeState != null)
                        holder.tvState.setText(timeState[0] + ":" + timeState[1]);
                    else
                        holder.tvState.setText("");
                }
            }else{//离线
                holder.ivState.setImageResource(R.mipmap.ic_car_offline);
                String offlineValue = json.optString("H");
                if(timeState!=null)
                    holder.tvState.setText(timeState[0]+":"+timeState[1]);
                else {
                    // H is skipped when it is empty or equals the text null, leaving the line
                    // blank.
                    if(!TextUtils.isEmpty(offlineValue)&&!offlineValue.equals("null"))
                        holder.tvState.setText("离线:"+offlineValue);
                    else
                        holder.tvState.setText("");
                }
                // Runs after the offline text is set, so a nonempty alarm name replaces it, while
                // an empty one leaves the time or H text in place.
                if(typeid==3){//报警车辆
                    //离线车辆也有可能报警,由Status 第一位决定
                    if(mStatus[0].equals("1")) {//报警
                        holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
                        String alarmName=json.optString("Alarm").replace("[","").replace(",","  ").replace("]","");//报警名称
                        if(!TextUtils.isEmpty(alarmName))
                            holder.tvState.setText(alarmName);
                    }
                }
            }
        }else {
            holder.ivState.setImageResource(R.mipmap.ic_car_offline);
            // Without Status the row is drawn offline and shows H unless the key is absent or its
            // text is null.
            if (json.has("H")&&!json.optString("H").equals("null"))
                holder.tvState.setText("" + json.optString("H"));
            else
                holder.tvState.setText("");
        }
        return view;
    }

    /**
     * Has no arrow view because this adapter's rows are only vehicles.
     */
    final class ViewHolder{
        private ImageView ivState;
        private TextView tvName;
        private TextView tvState;
    }



}
