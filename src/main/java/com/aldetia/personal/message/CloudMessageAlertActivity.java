/*
 * Shows the stored alarm records for the current cloud vehicle, for the alarm kind named by the
 * "title" intent extra. onCreate reads the title and then either shows the empty message at once
 * or calls requestMessage. requestMessage chooses the endpoint and the "type" parameter from the
 * title and sends the query. Its success callback turns the JSON "obj" array into string maps in
 * the shared list field, which AlertAdapter reads to build rows. Errors, bad JSON and empty
 * results all end in showNoResult, and the title also decides which fields each row shows.
 */
package com.aldetia.personal.message;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.aldetia.api.CloudRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * 历史报警
 */

@ContentView(R.layout.activity_msgalert)
public class CloudMessageAlertActivity extends BaseActivity {

    /**
     * Root layout handed to the immersed status bar helper so content sits below the status bar.
     */
    @ViewInject(R.id.activity_msgalert_linear)
    LinearLayout linear;

    @ViewInject(R.id.activity_message_alert_lv)
    ListView mLvAlert;

    @ViewInject(R.id.activity_message_no_alert_tv)
    TextView mTvNoAlert;

    /**
     * Filled by the response callback and read by AlertAdapter; cleared at the start of each
     * parsed response. Every map has "Time" and "addr"; "Alarm", "Velocity" and "Angle" are added
     * only for titles other than the ignition one.
     */
    private List<Map<String,String>> list=new ArrayList<Map<String,String>>();

    private String title;
    /**
     * Shared by every getView call and reassigned on each call, so it only holds the holder of the
     * row being bound.
     */
    private ViewHolder viewHolder;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The status bar helper is only applied on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        // The many title.equals calls below expect this extra to be present; without it title is
        // null and those calls throw.
        title= getIntent().getStringExtra("title");
        super.init(true, title, "", null);
        // For car types containing "A5" with the ignition title, no request is sent and the empty
        // text is shown directly.
        if(Resource.cloudCarType.contains("A5")&&title.equals("点火提醒")){
            mTvNoAlert.setVisibility(View.VISIBLE);
            mTvNoAlert.setText("暂无当前类型报警");
            mLvAlert.setVisibility(View.GONE);
        }else{
            requestMessage();
        }
    }

    private void requestMessage() {
        showProgressBar();
        // Only the text changes here; whether the text view is visible depends on the layout until
        // the response arrives.
        mTvNoAlert.setText("数据加载中...");
        Map<String,String> map=new HashMap<>();
        map.put("vid",String.valueOf(Resource.cloudVehID));
        String requestUrl="app/AppSingle/alarmQuery.json";
        // Ignition records come from a separate endpoint and carry no "type" parameter; every
        // other title uses the alarm endpoint.
        if(title.equals("点火提醒")){
            requestUrl="app/AppSingle/accQuery.json";
        }
        if(!title.equals("点火提醒")) {
            // Titles outside these three send the alarm query with no "type" key at all.
            if (title.equals("低电压提醒")) {
                map.put("type", "lowVoltage");
            } else if (title.equals("超速提醒")) {
                map.put("type", "overSpeed");
            }
            if(title.equals("防拆除提醒")){
                map.put("type","isIllegalRemove");
            }
        }
        CloudRequest.sendRecordRequest(this, requestUrl, map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // 关闭进度条
                BaseActivity.disMissProgressBar();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        list.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        // Only flag 1 updates the views; any other flag leaves them unchanged,
                        // with the list already cleared.
                        if (jsonObject.optInt("flag")==1) {
                            JSONArray jsonArray = jsonObject.optJSONArray("obj");
                            if (jsonArray == null) {
                                jsonArray = new JSONArray();
                            }
                            // The size check after the loop also reaches the empty state, so an
                            // empty array shows the empty message either way.
                            if(jsonArray.length()==0)
                            {
                                showNoResult();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, String> map = new HashMap<String, String>();
                                JSONObject object = jsonArray.getJSONObject(i);
                                // getString throws JSONException when a key is missing, which the
                                // catch turns into the empty message.
                                map.put("Time", object.getString("time"));
                                map.put("addr", object.getString("address"));
                                if(!title.equals("点火提醒")) {
                                    // Drops the last two characters of the title and appends the
                                    // alarm suffix, e.g. "超速提醒" (4 chars) → substring(0, 2) = "超速"
                                    // → "超速报警".
                                    map.put("Alarm", title.substring(0, title.length() - 2) + "报警");
                                    map.put("Velocity", object.getString("speed"));
                                    map.put("Angle", object.getString("direct"));
                                }
                                list.add(map);
                            }
                            if (list.size() > 0) {
                                mTvNoAlert.setVisibility(View.GONE);
                                mLvAlert.setVisibility(View.VISIBLE);
                                // A new adapter is attached on each successful response; it reads
                                // the list field directly rather than a copy.
                                mLvAlert.setAdapter(new AlertAdapter());
                            } else {
                                mTvNoAlert.setVisibility(View.VISIBLE);
                                mTvNoAlert.setText("暂无当前类型报警");
                                mLvAlert.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showNoResult();
                    }
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMessage) {
                // A failed request hides the progress bar and shows the same empty message as an
                // empty result.
                BaseActivity.disMissProgressBar();
                showNoResult();
            }
        });
    }

    /**
     * Shows the "no alarms of this type" text and hides the list; used for empty, malformed and
     * failed responses.
     */
    private void showNoResult() {
        mTvNoAlert.setVisibility(View.VISIBLE);
        mTvNoAlert.setText("暂无当前类型报警");
        mLvAlert.setVisibility(View.GONE);
    }

    /**
     * Backed by the activity's list field; row positions map straight onto list indices.
     */
    class AlertAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            viewHolder=new ViewHolder();
            // A newly inflated row gets the holder as its tag so a recycled row can fetch its
            // looked-up views through getTag.
            if(convertView==null){
                convertView= LayoutInflater.from(CloudMessageAlertActivity.this).inflate(R.layout.layout_personal_alert_item,null);
                convertView.setTag(viewHolder);
                viewHolder.mTvTime= (TextView) convertView.findViewById(R.id.personal_alert_item_time_tv);
                viewHolder.mTvAlarm= (TextView) convertView.findViewById(R.id.personal_alert_item_alarm_tv);
                viewHolder.mTvVelocity= (TextView) convertView.findViewById(R.id.personal_alert_item_speed_tv);
                viewHolder.mTvAngle= (TextView) convertView.findViewById(R.id.personal_alert_item_angle_tv);
                viewHolder.mTvAddress= (TextView) convertView.findViewById(R.id.personal_alert_item_address_tv);
                viewHolder.mLlStartType= (LinearLayout) convertView.findViewById(R.id.personal_alert_item_start_type_ll);
                viewHolder.mLlTime= (LinearLayout) convertView.findViewById(R.id.personal_alert_item_time_ll);
                viewHolder.mLlAlarm= (LinearLayout) convertView.findViewById(R.id.personal_alert_item_alarm_ll);
                viewHolder.mLlVelocity= (LinearLayout) convertView.findViewById(R.id.personal_alert_item_speed_ll);
                viewHolder.mLlAngle= (LinearLayout) convertView.findViewById(R.id.personal_alert_item_angle_ll);
                viewHolder.mLlAddress= (LinearLayout) convertView.findViewById(R.id.personal_alert_item_address_ll);
            }else{
                viewHolder= (ViewHolder) convertView.getTag();
            }
            viewHolder.mTvTime.setText(list.get(position).get("Time"));
            viewHolder.mTvAddress.setText(list.get(position).get("addr"));
            // The title is fixed for the activity, so every row takes the same branch: alarm rows
            // hide the start-type block and show alarm, speed in km/h and a direction text from
            // CommonUtil; ignition rows show the start-type block and hide alarm, speed and
            // direction.
            if(!title.equals("点火提醒")) {
                viewHolder.mLlStartType.setVisibility(View.GONE);
                viewHolder.mTvAlarm.setText(list.get(position).get("Alarm"));
                viewHolder.mTvVelocity.setText(list.get(position).get("Velocity")+"公里/小时");
                viewHolder.mTvAngle.setText(CommonUtil.getAngleDecribe(list.get(position).get("Angle")));
            }else{
                viewHolder.mLlStartType.setVisibility(View.VISIBLE);
                viewHolder.mLlAlarm.setVisibility(View.GONE);
                viewHolder.mLlVelocity.setVisibility(View.GONE);
                viewHolder.mLlAngle.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    /**
     * Caches the row's text views and the blocks whose visibility getView toggles.
     */
    class ViewHolder {
        TextView mTvTime;
        TextView mTvAlarm;
        TextView mTvVelocity;
        TextView mTvAngle;
        TextView mTvAddress;
        LinearLayout mLlStartType;
        LinearLayout mLlTime;
        LinearLayout mLlAlarm;
        LinearLayout mLlVelocity;
        LinearLayout mLlAngle;
        LinearLayout mLlAddress;
    }
}
