/*
 * Lists vehicles the server reports as low on remaining power, requested with a percent of 30, and
 * hands one vehicle id back to the calling screen. onCreate sets up the title and back arrow, then
 * getLowpower fills a CloudLowpowerAdapter from the response's "obj" array. A row click through
 * listClick, the back arrow and the back key all end in backActivity. backActivity finishes with
 * result -1 and a FromVehid extra, which is empty when no row was chosen.
 */
package com.aldetia.company.monitor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.AlarmClick;
import com.galravio.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.aldetia.adapter.CloudLowpowerAdapter;
import com.aldetia.api.CloudRequest;
import com.aldetia.company.main.CloudMonitorActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * [卡车云] 低电量列表
 */
@ContentView(R.layout.activity_lowpower)
public class CloudLowpowerActivity extends BaseActivity {
    @ViewInject(R.id.activity_lowpower_tvprompt)
    TextView tvprompt;
    @ViewInject(R.id.activity_lowpower_listview)
    ListView listview;
    @ViewInject(R.id.activity_lowpower_linear)
    LinearLayout linear;
    /**
     * Replaced by a new adapter on each successful load that returns at least one row.
     */
    public CloudLowpowerAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "低电量列表", "", null);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backActivity("");
            }
        });
        getLowpower();
    }

    private void getLowpower() {
        showProgressBar();
        Map<String, String> params = new HashMap<>();
        // The threshold is sent as the string "30".
        params.put("percent", 30 + "");
        CloudRequest.sendRecordRequest(this, "app/App/GetVehicleRemainingPower.json",
                params, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            // 请求成功
                            disMissProgressBar();
                            JSONObject root = new JSONObject(result);
                            // optString gives "" when "flag" is missing, so such a reply counts as
                            // a failed query.
                            String state = root.optString("flag");
                            if (state.equals("1")) {
                                JSONArray array = root.optJSONArray("obj");
                                // A missing or empty "obj" array shows the prompt text instead of
                                // the list.
                                if (array != null && array.length() > 0) {
                                    tvprompt.setVisibility(View.GONE);
                                    adapter = new CloudLowpowerAdapter(CloudLowpowerActivity.this, array, listClick);
                                    listview.setAdapter(adapter);
                                } else {
                                    tvprompt.setVisibility(View.VISIBLE);
                                    tvprompt.setText("没有低电量车辆!");
                                }
                            } else {
                                ToastUtil.showShort("查询失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        ToastUtil.showShort(error);
                        disMissProgressBar();
                    }
                });
    }

    /**
     * Only objid is passed on; position is ignored.
     */
    AlarmClick listClick = new AlarmClick() {
        @Override
        public void content(int position, String objid) {
            backActivity(objid);
        }
    };

    private void backActivity(String objId) {
        Intent intent = new Intent(this, CloudMonitorActivity.class);
        intent.putExtra("FromVehid", objId);
        // -1 is the value of Activity.RESULT_OK, so the caller gets an OK result even on a plain
        // back with an empty id.
        setResult(-1,intent);
        finish();
        showBackwardAnim();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, with the same empty-id result as the back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivity("");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
