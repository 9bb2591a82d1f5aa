/*
 * Looks up traffic violations for a plate and shows them in a list. init restores the last plate,
 * engine and frame numbers and the last cached response from preferences. It also parses the city
 * table from IllegalQueryInfo.content into jsonArray and fills cityQuerys for the city
 * autocomplete. Each edit of the city field reruns initView, which rebuilds list with the table
 * entries whose name contains the typed text; onQuery treats an empty list as an unsupported city.
 * A valid query saves the inputs and sends requestIllegal2, whose response goes through bindInfo2
 * into listIllegal for IllegalAdapter, while isFirst keeps toasts and the no-result panel hidden
 * until the first query.
 */
package com.galravio.personal.homepage;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.personal.fragment.HomePageFragment;
import com.galravio.util.CommonUtil;
import com.galravio.util.IllegalQueryInfo;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 违章查询
 */
@ContentView(R.layout.activity_illegalquery)
public class IllegalQueryActivity extends BaseActivity implements TextWatcher {

    @ViewInject(R.id.activity_illegalquery_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_illegalquery_frame_linear)
    LinearLayout frame_linear;
    @ViewInject(R.id.activity_illegalquery_engine_linear)
    LinearLayout engine_linear;
    @ViewInject(R.id.activity_illegalquery_enginenumber)
    EditText enginenumber;
    @ViewInject(R.id.activity_illegalquery_framenumber)
    EditText framenumber;
    @ViewInject(R.id.activity_illegalquery_car_head)
    EditText mEtCarHead;
    @ViewInject(R.id.activity_illegalquery_city)
    AutoCompleteTextView city;
    @ViewInject(R.id.activity_illegalquery_city_ll)
    LinearLayout mLlCity;
    @ViewInject(R.id.illegal_query_btn)
    Button illegalquery;
    @ViewInject(R.id.activity_illegal_query_ll)
    ListView mLlQuery;
    @ViewInject(R.id.activity_illegal_query_no_result_ll)
    LinearLayout mLlNoResult;
    @ViewInject(R.id.activity_illegal_select_part_ll)
    LinearLayout mLlSelect;


    /**
     * True until onQuery has sent a request; while true, bindInfo2 and bindInfo show no toast and
     * keep the no-result panel hidden, so rendering the cached response on open stays silent.
     */
    private boolean isFirst = true;
    private String cityId;
    private ViewHolder viewHolder;
    private JSONArray jsonArray = null;
    /**
     * Names of every city entry, built by initView and handed to the autocomplete adapter in init.
     */
    private String[] cityQuerys;
    /**
     * City entries (JSONObjects) whose name matches the current city text, rebuilt on every text
     * change.
     */
    private List<Object> list = new ArrayList<Object>();
    /**
     * Rows for the list view, each a map with the keys city_name, fen, info, occur_area and
     * occur_date, filled by bindInfo2 or bindInfo.
     */
    private List<Map<String, String>> listIllegal = new ArrayList<Map<String, String>>();

    @Event(R.id.illegal_query_btn)
    private void onQuery(View view) {
        // A non-empty city that matched no table entry is rejected first. With empty text,
        // initView matches every entry, because every name contains the empty string, so this
        // check does not fire and the empty-city message below shows instead.
        if (list.size() == 0 && !TextUtils.isEmpty(city.getText().toString())) {
            ToastUtil.showShort("当前城市暂不支持违章查询");
            return;
        }

        if (TextUtils.isEmpty(city.getText())) {
            ToastUtil.showShort("请输入城市");
            return;
        }
        if (TextUtils.isEmpty(mEtCarHead.getText().toString().trim())) {
            ToastUtil.showShort("请输入车牌号");
            return;
        }
        // Engine and frame numbers are required only when their rows are visible.
        if (engine_linear.getVisibility() == View.VISIBLE & TextUtils.isEmpty(enginenumber.getText())) {
            ToastUtil.showShort("请输入发动机号");
            return;
        }
        if (frame_linear.getVisibility() == View.VISIBLE & TextUtils.isEmpty(framenumber.getText())) {
            ToastUtil.showShort("请输入车架号");
            return;
        }
        // Inputs are saved before sending, so the next start restores them even if the request
        // fails.
        CommonUtil.setPreferences("car_number", mEtCarHead.getText().toString());
        CommonUtil.setPreferences("engine_number", enginenumber.getText().toString());
        CommonUtil.setPreferences("class_number", framenumber.getText().toString());
        requestIllegal2();
        // Cleared after the request is sent, so later responses show toasts and the no-result
        // panel.
        isFirst = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "违章查询", null, null);
        init();
        // The city row is hidden, but the field is still filled from HomePageFragment.cityname and
        // still drives the city check in onQuery.
        mLlCity.setVisibility(View.GONE);
    }

    public void init() {
        ToastUtil.showShort("数据来源免费接口,仅作参考!");
        city.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A delete key clears the whole city text and consumes the event instead of
                // removing one character; the cleared text reaches afterTextChanged and resets the
                // matches.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    city.setText("");
                    return true;
                }
                return false;
            }
        });
        // Restored before the text watcher is attached.
        mEtCarHead.setText((String) CommonUtil.getPreference("car_number", String.class));
        enginenumber.setText((String) CommonUtil.getPreference("engine_number", String.class));
        framenumber.setText((String) CommonUtil.getPreference("class_number", String.class));
        // Renders the response cached by the last successful query. isFirst is still true here, so
        // a failed status or an empty result shows nothing.
        bindInfo2((String) CommonUtil.getPreference("illegal_info", String.class));
        try {
            // Table of supported cities; each entry's city_name feeds both the autocomplete and
            // the match list.
            jsonArray = new JSONArray(IllegalQueryInfo.content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The text is set before the watcher is added, so it does not trigger initView; the
        // explicit call below builds list and cityQuerys for it.
        city.setText(HomePageFragment.cityname);
        city.addTextChangedListener(IllegalQueryActivity.this);
        initView(HomePageFragment.cityname);
        // cityQuerys must already be filled by initView, because the adapter takes the array as it
        // exists at this point.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.item_illegal_query_auto_compte,
                R.id.item_illegal_query_auto_tv, cityQuerys
        ) {
        };
        city.setAdapter(adapter);
        // Suggestions appear after one typed character.
        city.setThreshold(1);
    }

    /**
     * Sends the query to the tracking service with the vehicle id, token, plate, frame and engine
     * numbers and cityId. On success it renders and caches the response the same way as
     * requestIllegal2; on error it shows the message and hides both result views.
     */
    private void requestIllegal() {
        showProgressBar();

        String url = TrackingApiConfig.TRACKING_COMMON_URL;
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(Resource.VehID));
        params.put("token", Resource.Token);
        params.put("hphm", mEtCarHead.getText().toString().trim());
        params.put("classno", framenumber.getText().toString().trim());
        params.put("engineno", enginenumber.getText().toString().trim());
        params.put("city_id", cityId);

        TrackingRequest.sendRecordRequest(IllegalQueryActivity.this, url, "Illegal", params,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(final String response) {
                        disMissProgressBar();
                        bindInfo2(response);
                        CommonUtil.setPreferences("illegal_info", response);
                    }
                },
                new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(final String errorMsg) {
                        disMissProgressBar();
                        ToastUtil.showShort(errorMsg);
                        mLlNoResult.setVisibility(View.GONE);
                        mLlQuery.setVisibility(View.GONE);
                    }
                }
        );


    }

    /**
     * On success the response is rendered by bindInfo2 and cached under illegal_info for the next
     * start. On error the message is shown and both the list and the no-result panel are hidden.
     */
    private void requestIllegal2() {
        showProgressBar();

        String url = TrackingApiConfig.ILLEGAL_QUERY_URL;
        Map<String, String> params = new HashMap<>();

        params.put("appkey", "YOUR_APP_KEY");
        String carNumber = mEtCarHead.getText().toString().trim();
        // Plate is split into its province prefix and the remaining number
        params.put("lsnum", carNumber.substring(1));
        params.put("frameno", framenumber.getText().toString().trim());
        params.put("engineno", enginenumber.getText().toString().trim());
        // For example, the plate "X12345" gives lsprefix "X" and lsnum "12345". onQuery guarantees
        // a non-empty trimmed plate before this runs, so substring(1) has at least one character
        // to work on.
        params.put("lsprefix", carNumber.substring(0, 1));

        TrackingRequest.sendRecordRequest(IllegalQueryActivity.this, url, "", params,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(final String response) {
                        disMissProgressBar();
                        bindInfo2(response);
                        CommonUtil.setPreferences("illegal_info", response);
                    }
                },
                new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(final String errorMsg) {
                        disMissProgressBar();
                        ToastUtil.showShort(errorMsg);
                        mLlNoResult.setVisibility(View.GONE);
                        mLlQuery.setVisibility(View.GONE);
                    }
                }
        );
    }


    /**
     * Expects an object with status, msg and result.list. Any status other than "0" hides both
     * views and returns early, showing msg as a toast once a query has been made. Otherwise each
     * list item's city, score, content, address and time are copied into listIllegal under the
     * adapter's keys.
     */
    private void bindInfo2(String json) {
        // Cleared first so a failed parse shows no stale rows from an earlier response.
        listIllegal.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.getString("status");
            if (!status.equals("0")) {
                if (!isFirst) {
                    ToastUtil.showShort(jsonObject.getString("msg"));
                }
                mLlNoResult.setVisibility(View.GONE);
                mLlQuery.setVisibility(View.GONE);
                return;
            } else {
                JSONObject resultJsonObject = jsonObject.optJSONObject("result");
                JSONArray resultJsonArray = resultJsonObject.optJSONArray("list");

                // A missing list counts as no violations and falls through to the empty-result
                // branch.
                if (resultJsonArray != null) {
                    for (int i = 0; i < resultJsonArray.length(); i++) {
                        Map<String, String> query = new HashMap<>();
                        JSONObject object = (JSONObject) resultJsonArray
                                .get(i);
                        query.put("city_name", object.getString("city"));
                        query.put("fen", object.getString("score"));
                        query.put("info", object.getString("content"));
                        query.put("occur_area", object.getString("address"));
                        query.put("occur_date", object.getString("time"));
                        listIllegal.add(query);
                    }
                }
            }

        } catch (JSONException e) {
            // A parse error part way through keeps the rows already added, and they are still
            // rendered below.
            e.printStackTrace();
        }
        // For example, status "0" with an empty list shows nothing before the first query and
        // shows the no-result panel after it.
        if (listIllegal.size() > 0) {
            mLlNoResult.setVisibility(View.GONE);
            mLlQuery.setVisibility(View.VISIBLE);
            // A new adapter is attached on each render and reads listIllegal directly.
            mLlQuery.setAdapter(new IllegalAdapter());
        } else {
            if (isFirst) {
                mLlNoResult.setVisibility(View.GONE);
                mLlQuery.setVisibility(View.GONE);
            } else {
                mLlNoResult.setVisibility(View.VISIBLE);
                mLlQuery.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Handles a different response shape: either an object containing ErrorCode, or a bare JSON
     * array whose rows already use the adapter's keys. ErrorCode 0 hides both views and returns;
     * any other ErrorCode skips the array branch, leaves listIllegal empty and ends in the
     * empty-result rendering.
     */
    private void bindInfo(String json) {
        listIllegal.clear();
        try {
            // The shape is chosen by a substring test on the raw text before any parsing.
            if (json.contains("ErrorCode")) {
                JSONObject object = new JSONObject(json);
                int ErrorCode = object.getInt("ErrorCode");
                if (ErrorCode == 0) {
                    if (!isFirst) {
                        ToastUtil.showShort(object.getString("Detail"));
                    }
                    mLlNoResult.setVisibility(View.GONE);
                    mLlQuery.setVisibility(View.GONE);
                    return;
                }
            } else {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    Map<String, String> query = new HashMap<>();
                    JSONObject object = (JSONObject) array.get(i);
                    query.put("city_name", object.getString("city_name"));
                    query.put("fen", object.getString("fen"));
                    query.put("info", object.getString("info"));
                    query.put("occur_area", object.getString("occur_area"));
                    query.put("occur_date", object.getString("occur_date"));
                    listIllegal.add(query);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (listIllegal.size() > 0) {
            mLlNoResult.setVisibility(View.GONE);
            mLlQuery.setVisibility(View.VISIBLE);
            mLlQuery.setAdapter(new IllegalAdapter());
        } else {
            if (isFirst) {
                mLlNoResult.setVisibility(View.GONE);
                mLlQuery.setVisibility(View.GONE);
            } else {
                mLlNoResult.setVisibility(View.VISIBLE);
                mLlQuery.setVisibility(View.GONE);
            }
        }
    }


    class ViewHolder {
        TextView time;
        TextView value;
        TextView detail;
        TextView city;
        TextView address;
    }

    /**
     * Reads listIllegal for its count and rows, so it must be attached again after that list
     * changes; the item id is the position.
     */
    class IllegalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listIllegal.size();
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
            // The view lookups run on every call, for new and recycled rows alike, before the row
            // at this position is bound. The score gets the 分 suffix, so "3" shows as "3分".
            viewHolder = new ViewHolder();

            if (convertView == null) {
                convertView = LayoutInflater.from(IllegalQueryActivity.this).inflate(R.layout.item_illegal_query_list, null);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.time = (TextView) convertView.findViewById(R.id.item_illegal_query_time_tv);
            viewHolder.value = (TextView) convertView.findViewById(R.id.item_illegal_query_value_tv);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.item_illegal_query_detail_tv);
            viewHolder.city = (TextView) convertView.findViewById(R.id.item_illegal_query_city_tv);
            viewHolder.address = (TextView) convertView.findViewById(R.id.item_illegal_query_address_tv);
            viewHolder.time.setText(listIllegal.get(position).get("occur_date"));
            viewHolder.value.setText(listIllegal.get(position).get("fen") + "分");
            viewHolder.detail.setText(listIllegal.get(position).get("info"));
            viewHolder.city.setText(listIllegal.get(position).get("city_name"));
            viewHolder.address.setText(listIllegal.get(position).get("occur_area"));


            return convertView;

        }


    }

    /**
     * Rebuilds cityQuerys from the whole table, and rebuilds list from the entries whose city_name
     * contains the given text with every 市 removed. For example, typed "X市" is matched as "X".
     * Called from init and after every change to the city text.
     */
    private void initView(String beforeText) {

        // Clearing first stops matches from piling up across edits.
        if (list != null && list.size() > 0) {
            list.clear();
        }
        cityQuerys = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            cityQuerys[i] = object.optString("city_name");
            if (object.optString("city_name").contains(beforeText.toString().replace("市", ""))) {
                list.add(object);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each change rescans the whole table through initView. The autocomplete adapter keeps the
     * array it was given in init.
     */
    @Override
    public void afterTextChanged(Editable s) {
        initView(s.toString());
    }

}
