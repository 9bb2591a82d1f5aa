/*
 * Fetches and lists the alert records of one kind for the current vehicle. The "title" extra names
 * the screen and also selects the request. The ignition-reminder title sends a "getacc" flag, and
 * any other title sends its own text, minus the last two characters, as "alarm". The "remind"
 * response is a JSON array that is parsed into a list of string maps. AlertAdapter shows that list
 * newest first and fills the alarm, speed and heading rows only for titles other than ignition.
 * mTvNoAlert serves as both the loading notice and the empty-state message.
 */
package com.galravio.personal.message;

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
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_msgalert)
public class MessageAlertActivity extends BaseActivity {

    /**
     * The response callback writes this list and AlertAdapter reads it. Each map holds the
     * record's string fields under their JSON key names.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    @ViewInject(R.id.activity_msgalert_linear)
    LinearLayout linear;

    @ViewInject(R.id.activity_message_alert_lv)
    ListView mLvAlert;

    @ViewInject(R.id.activity_message_no_alert_tv)
    TextView mTvNoAlert;

    /**
     * Holds the holder for the row currently being bound. Every getView call overwrites it.
     */
    private ViewHolder viewHolder;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }

        // The title must be present, because every later branch on it calls equals and subSequence
        // on it.
        title = getIntent().getStringExtra("title");

        super.init(true, title, "", null);

        requestMessage();
    }

    private void requestMessage() {
        showProgressBar();
        // The empty-state text view shows the loading message until the response replaces or hides
        // it.
        mTvNoAlert.setText("数据加载中...");
        String action = TrackingApiConfig.TRACKING_COMMON_URL;
        Map<String, String> param = new HashMap<String, String>();
        // Vehicle id and token come from the shared Resource values.
        param.put("uid", String.valueOf(Resource.VehID));
        param.put("token", Resource.Token);
        if (title.equals("点火提醒")) {
            param.put("getacc", "");
        } else {
            // Drops the title's last two characters. For example, a six-character title sends its
            // first four characters as the alarm type.
            param.put("alarm", title.subSequence(0, title.length() - 2).toString());
        }


        TrackingRequest.sendRecordRequest(this, action, "remind", param, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                disMissProgressBar();
                // An empty result string only hides the progress bar and leaves both views as they
                // were.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // Cleared before parsing so that rows from an earlier response are not
                        // kept.
                        list.clear();
                        JSONArray array = new JSONArray(result);

                        // An empty array shows the empty message here. The loop then does nothing,
                        // and the size check below shows the same message again.
                        if (array.length() == 0) {
                            showNoResult();
                        }

                        for (int i = 0; i < array.length(); i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            JSONObject object = array.getJSONObject(i);
                            // getString throws JSONException if a key is missing. That stops the
                            // whole parse and falls through to showNoResult, which leaves any rows
                            // already added in the list but hides the list view.
                            map.put("Time", object.getString("Time"));
                            map.put("Lat", object.getString("Lat"));
                            map.put("Lng", object.getString("Lng"));
                            map.put("addr", object.getString("addr"));
                            // Only non-ignition records are read for these three keys.
                            if (!title.equals("点火提醒")) {
                                map.put("Alarm", object.getString("Alarm"));
                                map.put("Velocity", object.getString("Velocity"));
                                map.put("Angle", object.getString("Angle"));
                            }

                            list.add(map);

                        }
                        LogUtil.i(list.toString());
                        if (list.size() > 0) {
                            mTvNoAlert.setVisibility(View.GONE);
                            mLvAlert.setVisibility(View.VISIBLE);
                            // A new adapter is set on every successful response, and it reads the
                            // list that was just filled.
                            mLvAlert.setAdapter(new AlertAdapter());
                        } else {
                            mTvNoAlert.setVisibility(View.VISIBLE);
                            mTvNoAlert.setText("暂无当前类型报警");
                            mLvAlert.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showNoResult();
                    }
                }
            }

        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMsg) {
                // On failure the server's message is toasted and the empty state is shown.
                disMissProgressBar();
                ToastUtil.showShort(errorMsg);
                showNoResult();
            }
        });
    }

    private void showNoResult() {
        mTvNoAlert.setVisibility(View.VISIBLE);
        mTvNoAlert.setText("暂无当前类型报警");
        mLvAlert.setVisibility(View.GONE);
    }

    /**
     * Binds the outer list directly, so a row shows the list's contents at the moment it is drawn.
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
            // The id is the display position, not the reversed list index used in getView.
            return position;
        }

        /**
         * Display positions are reversed before the lookup. With 5 records, display row 0 reads
         * index 4 and row 4 reads index 0.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //将最新的数据显示在列表顶部
            position = list.size() - 1 - position;

            viewHolder = new ViewHolder();
            // A new row layout is inflated only when no recycled view is given. The holder is
            // stored as the view's tag so that recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageAlertActivity.this).inflate(
                        R.layout.layout_personal_alert_item, null);

                convertView.setTag(viewHolder);
                viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.personal_alert_item_time_tv);
                viewHolder.mTvAlarm = (TextView) convertView.findViewById(R.id.personal_alert_item_alarm_tv);
                viewHolder.mTvVelocity = (TextView) convertView.findViewById(R.id.personal_alert_item_speed_tv);
                viewHolder.mTvAngle = (TextView) convertView.findViewById(R.id.personal_alert_item_angle_tv);
                viewHolder.mTvAddress = (TextView) convertView.findViewById(R.id.personal_alert_item_address_tv);
                viewHolder.mLlStartType = (LinearLayout) convertView.findViewById(R.id.personal_alert_item_start_type_ll);
                viewHolder.mLlTime = (LinearLayout) convertView.findViewById(R.id.personal_alert_item_time_ll);
                viewHolder.mLlAlarm = (LinearLayout) convertView.findViewById(R.id.personal_alert_item_alarm_ll);
                viewHolder.mLlVelocity = (LinearLayout) convertView.findViewById(R.id.personal_alert_item_speed_ll);
                viewHolder.mLlAngle = (LinearLayout) convertView.findViewById(R.id.personal_alert_item_angle_ll);
                viewHolder.mLlAddress = (LinearLayout) convertView.findViewById(R.id.personal_alert_item_address_ll);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mTvTime.setText(list.get(position).get("Time"));
            viewHolder.mTvAddress.setText(list.get(position).get("addr"));
            // The title is fixed for the life of the activity, so every row takes the same branch
            // and recycled rows never need their visibility restored.
            if (!title.equals("点火提醒")) {
                viewHolder.mLlStartType.setVisibility(View.GONE);
                viewHolder.mTvAlarm.setText(list.get(position).get("Alarm"));
                // Speed is shown as the raw server string followed by a km/h suffix.
                viewHolder.mTvVelocity.setText(list.get(position).get("Velocity") + "公里/小时");
                // The raw heading string is turned into display text by
                // CommonUtil.getAngleDecribe.
                viewHolder.mTvAngle.setText(CommonUtil.getAngleDecribe(list.get(position).get("Angle")));

            } else {
                viewHolder.mLlStartType.setVisibility(View.VISIBLE);
                viewHolder.mLlAlarm.setVisibility(View.GONE);
                viewHolder.mLlVelocity.setVisibility(View.GONE);
                viewHolder.mLlAngle.setVisibility(View.GONE);

            }

            return convertView;
        }

    }

    /**
     * Caches a row's child views so they are looked up once per inflated row.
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
