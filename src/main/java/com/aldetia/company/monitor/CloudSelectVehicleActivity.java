/*
 * Shows a vehicle group tree above a sliding panel that lists the chosen group's vehicles, split
 * into all, online, offline and expired tabs, and opens CloudMonitorActivity when a usable vehicle
 * is picked. Picking a group clears the static vehicle lists and shows a progress bar. Results
 * then arrive through the VehCloudResult callback returned by getVehCloudResult, which rebuilds
 * the shared CloudMonitorActivity.mapVehicle and arrayVehicle and refills the four lists. It then
 * posts message 1001 so the handler updates the tab counts and refreshes the adapter. The lists
 * and most views are static, so they outlive this instance and are shared with any code that
 * reaches the class.
 */
package com.aldetia.company.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.VehCloudResult;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.SlidingUpPanelLayout;
import com.aldetia.adapter.SelectVehicleAdapter;
import com.aldetia.adapter.TreeAdapter;
import com.aldetia.company.main.CloudMonitorActivity;
import com.aldetia.company.service.EmuVehCloudService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSelectVehicleActivity extends BaseActivity implements View.OnClickListener {
    SlidingUpPanelLayout mLayout;
    LinearLayout mLlSub;
    TextView mTvCurrentGroup;
    ListView mLvCarGroup;
    /**
     * Static tab views, also gathered into tvTabs in init, whose order (all, online, offline,
     * expired) matches the indices used by setTabSelector and the cars counts in message 1001.
     */
    static TextView mTvAll;
    static TextView mTvOnline;
    static TextView mTvOffline;
    static TextView mTvExpired;
    static ListView mLvVehicle;
    static TextView[] tvTabs;
    /**
     * Index 0 to 3 of the tab last chosen in onClick.
     */
    static int vehicleListViewType;
    String currentGroup;
    int groupListViewHeight;
    int vehicleListViewHeight;
    /**
     * Static vehicle lists filled by vCloudResult; adapters wrap these same list objects, so they
     * are cleared and refilled in place rather than replaced.
     */
    static List<JSONObject> allLineVehicle = new ArrayList<>();
    static List<JSONObject> onlineVehicle = new ArrayList<>();
    static List<JSONObject> offlineVehicle = new ArrayList<>();
    static List<JSONObject> expiredVehicle = new ArrayList<>();
    SelectVehicleAdapter vehicleAdapter;
    /**
     * Static, so the listener set by the last call to setOnClickVehicleListener serves every
     * instance.
     */
    static ClickVehicleListener clickVehicleListener;
    /**
     * Set to the current instance in init and used to start CloudMonitorActivity from the click
     * handlers.
     */
    public static Activity activity;
    /**
     * Cleared when an empty group is picked, which makes vCloudResult.content stop right after
     * dismissing the progress bar.
     */
    static boolean currentGroupHasVehicle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bar flags are only added on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_cloud_select_vehicle);
        super.init(true, "车辆列表", null, null);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When CloudMonitorActivity.isClickSearchGroup is set, the screen is reset: group label
        // back to the prompt, all tree nodes unselected, an empty vehicle list, zero counts via
        // message 1002, and the all tab highlighted.
        if (CloudMonitorActivity.isClickSearchGroup) {
            mTvCurrentGroup.setText(getResources().getString(R.string.select_group));
            TreeAdapter.setAllNodeUnselected(EmuVehCloudService.vehicleTreeDataList);
            mLvCarGroup.setAdapter(new TreeAdapter(TrackingApplication.getApplication(), EmuVehCloudService.vehicleTreeDataList));
            SelectVehicleAdapter vehicleAdapter = new SelectVehicleAdapter(TrackingApplication.getApplication(), new ArrayList<JSONObject>());
            mLvVehicle.setAdapter(vehicleAdapter);
            handler.sendEmptyMessage(1002);
            setTabSelector(0);
        }
    }

    private void init() {
        activity = this;
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.activity_cloud_select_vehicle_sliding_layout);
        mLlSub = (LinearLayout) findViewById(R.id.dragView);
        mTvCurrentGroup = (TextView) findViewById(R.id.activity_cloud_select_vehicle_current_group_tv);
        mLvCarGroup = (ListView) findViewById(R.id.activity_cloud_select_vehicle_car_group_lv);
        mTvAll = (TextView) findViewById(R.id.activity_cloud_select_vehicle_all_tv);
        mTvOnline = (TextView) findViewById(R.id.activity_cloud_select_vehicle_online_tv);
        mTvOffline = (TextView) findViewById(R.id.activity_cloud_select_vehicle_offline_tv);
        mTvExpired = (TextView) findViewById(R.id.activity_cloud_select_vehicle_expired_tv);
        mLvVehicle = (ListView) findViewById(R.id.activity_cloud_select_vehicle_vehicle_lv);
        tvTabs = new TextView[]{
                mTvAll,
                mTvOnline,
                mTvOffline,
                mTvExpired
        };

        mLayout.setCoveredFadeColor(getResources().getColor(android.R.color.transparent));
        mLayout.setDragView(R.id.activity_cloud_select_vehicle_drag_ll);
        mLayout.setOverlayed(true);

        // Example: with a 1920 px screen, a 60 px status bar and px_230 resolving to 230, the
        // group list starts at 1630 px; the vehicle list base is 1920 - 60 - 100 - 150 = 1610 when
        // px_150 is 150.
        groupListViewHeight = (int) (CommonUtil.getScreenHeight(this) - CommonUtil.getStatusBarHeight(this) - getResources().getDimension(R.dimen.px_230));
        vehicleListViewHeight = (int) (CommonUtil.getScreenHeight(this) - CommonUtil.getStatusBarHeight(this) - 100
                - getResources().getDimension(R.dimen.px_150));

        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Making the current offset the anchor and forcing ANCHORED keeps the panel
                // wherever the user released it.
                mLayout.setAnchorPoint(slideOffset);
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                ViewGroup.LayoutParams params = mLvCarGroup.getLayoutParams();
                // Shrinks the group list as the panel rises: with 1630 px, offset 0.5 and px_35 as
                // 35, the height is 1630 - 815 + 17.5, truncated to 832.
                params.height = (int) (groupListViewHeight - (groupListViewHeight * slideOffset) + (getResources().getDimension(R.dimen.px_35) * slideOffset));
                mLvCarGroup.setLayoutParams(params);

                ViewGroup.LayoutParams layoutParams = mLvVehicle.getLayoutParams();
                // The vehicle list takes the remaining space: 1610 - 832 - 20 = 758 px when px_20
                // is 20.
                layoutParams.height = (int) (vehicleListViewHeight - params.height - getResources().getDimension(R.dimen.px_20));
                mLvVehicle.setLayoutParams(layoutParams);
            }

            @Override
            public void onPanelCollapsed(View panel) {
            }

            @Override
            public void onPanelExpanded(View panel) {
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });

        // After 300 ms the handler's case 1003 anchors the panel at half height.
        Message message = new Message();
        message.what = 1003;
        handler.sendMessageDelayed(message, 300);

        mLvCarGroup.setAdapter(new TreeAdapter(TrackingApplication.getApplication(), EmuVehCloudService.vehicleTreeDataList));
        TreeAdapter adapter = new TreeAdapter();
        // The listener is registered on a separately created TreeAdapter, not on the instance set
        // on mLvCarGroup just above.
        adapter.setOnClickGroupLisetner(new TreeAdapter.ClickGroupListener() {
            @Override
            public void onClick(String group, int count) {
                currentGroup = group;
                mTvCurrentGroup.setText("当前车组：" + group);
                // An empty group gets the same reset as onResume (empty list, zero counts, all
                // tab) without waiting for results.
                if (count == 0) {

                    currentGroupHasVehicle = false;
                    SelectVehicleAdapter vehicleAdapter = new SelectVehicleAdapter(TrackingApplication.getApplication(), new ArrayList<JSONObject>());
                    mLvVehicle.setAdapter(vehicleAdapter);
                    handler.sendEmptyMessage(1002);
                    setTabSelector(0);

                } else {
                    // For a group with vehicles, the lists are emptied and the progress bar shown;
                    // vCloudResult.content later dismisses it and fills the lists again.
                    currentGroupHasVehicle = true;
                    showProgressBar();
                    allLineVehicle.clear();
                    onlineVehicle.clear();
                    offlineVehicle.clear();
                    expiredVehicle.clear();
                    Resource.LOGIN_SYSTEM_TIME = System.currentTimeMillis();
                }
            }
        });

        mTvAll.setOnClickListener(this);
        mTvOnline.setOnClickListener(this);
        mTvOffline.setOnClickListener(this);
        mTvExpired.setOnClickListener(this);
        mIvBack.setOnClickListener(this);

        mLvVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the JSONObjects held by the current SelectVehicleAdapter.
                JSONObject vJo = (JSONObject) parent.getItemAtPosition(position);
                // A "p" value of 5 is the same value vCloudResult files as expired, so these
                // vehicles only get a renewal toast.
                if (vJo.optInt("p") == 5) {
                    ToastUtil.showShort("该车服务已到期，请您及时续费");
                } else {
                    // A "g" value equal to this string only produces a no-position toast naming
                    // the vehicle by its "c" value.
                    if (vJo.optString("g").equals("从未上线")) {
                        ToastUtil.showShort(vJo.optString("c") + "无位置信息");
                    } else {
                        // The listener gets the current group plus the "c" and "a" values before
                        // CloudMonitorActivity is started.
                        clickVehicleListener.onClick(currentGroup, vJo.optString("c"), vJo.optString("a"));
                        activity.startActivity(new Intent(CloudSelectVehicleActivity.this, CloudMonitorActivity.class));
                        showBackwardAnim();
                    }
                }
            }
        });
    }

    /**
     * Created with the looper of the thread that builds the activity, so posted messages are
     * handled on that thread; returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // The cars array must hold at least four counts, in tab order, or indexing
                    // throws; the adapter refresh shows lists that vCloudResult refilled in place.
                    int[] cars = (int[]) msg.obj;
                    mTvAll.setText("全部(" + cars[0] + ")");
                    mTvOnline.setText("在线(" + cars[1] + ")");
                    mTvOffline.setText("离线(" + cars[2] + ")");
                    mTvExpired.setText("到期(" + cars[3] + ")");
                    vehicleAdapter.notifyDataSetChanged();
                    break;
                // Zeroes the four counts and resets the shared arrayVehicle; allLineVehicle is not
                // cleared here.
                case 1002:
                    mTvAll.setText("全部(0)");
                    mTvOnline.setText("在线(0)");
                    mTvOffline.setText("离线(0)");
                    mTvExpired.setText("到期(0)");
                    CloudMonitorActivity.arrayVehicle = new JSONArray();
                    onlineVehicle.clear();
                    offlineVehicle.clear();
                    expiredVehicle.clear();
                    break;
                // Anchors the sliding panel at its midpoint once the delayed message from init
                // arrives.
                case 1003:
                    mLayout.setAnchorPoint(0.5f);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    break;
            }
            return false;
        }
    });

    /**
     * Hands out the callback through which vehicle results for the selected group are delivered.
     */
    public VehCloudResult getVehCloudResult() {
        return vCloudResult;
    }

    private VehCloudResult vCloudResult = new VehCloudResult() {
        @Override
        public void content(int initType, LinkedHashMap<String, JSONObject> mapVehicle, int[] cars) {
            BaseActivity.disMissProgressBar();
            // When the picked group had no vehicles, results are ignored after the progress bar is
            // closed.
            if (!currentGroupHasVehicle) {
                return;
            }
            // initType 1 replaces the shared map with the new one; any other value merges into the
            // existing map.
            if (initType == 1) {
                CloudMonitorActivity.mapVehicle = null;
                CloudMonitorActivity.mapVehicle = mapVehicle;

                // Values are copied in the LinkedHashMap's insertion order, so list order follows
                // the map.
                CloudMonitorActivity.arrayVehicle = new JSONArray(mapVehicle.values());
                CloudMonitorActivity.DataRefresh();
                // Vehicles are appended to allLineVehicle without clearing it here, relying on the
                // group click having cleared it.
                for (int i = 0; i < CloudMonitorActivity.arrayVehicle.length(); i++) {
                    try {
                        allLineVehicle.add((JSONObject) CloudMonitorActivity.arrayVehicle.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter over allLineVehicle is installed and the all tab highlighted after
                // each full load.
                vehicleAdapter = new SelectVehicleAdapter(TrackingApplication.getApplication(), allLineVehicle);
                mLvVehicle.setAdapter(vehicleAdapter);
                setTabSelector(0);

                onlineVehicle.clear();
                offlineVehicle.clear();
                expiredVehicle.clear();
                for (int i = 0; i < CloudMonitorActivity.arrayVehicle.length(); i++) {
                    JSONObject vJo = CloudMonitorActivity.arrayVehicle.optJSONObject(i);
                    int posType = vJo.optInt("p");
                    // status 1, 2 and 4 count as online, 5 as expired, anything else as offline
                    switch (posType) {
                        case 1:
                        case 2:
                        case 4:
                            onlineVehicle.add(vJo);
                            break;
                        case 5:
                            expiredVehicle.add(vJo);
                            break;
                        default:
                            offlineVehicle.add(vJo);
                            break;
                    }
                }
            } else {
                try {
                    // putAll overwrites entries whose keys already exist (keeping their position)
                    // and appends new keys, so the rebuilt array holds old and new vehicles.
                    CloudMonitorActivity.mapVehicle.putAll(mapVehicle);
                    CloudMonitorActivity.arrayVehicle = new JSONArray(CloudMonitorActivity.mapVehicle.values());
                    CloudMonitorActivity.DataRefresh();
                    // All four lists are emptied and rebuilt so whichever one the current adapter
                    // wraps shows the merged data on the next notify.
                    allLineVehicle.clear();
                    onlineVehicle.clear();
                    offlineVehicle.clear();
                    expiredVehicle.clear();
                    for (int i = 0; i < CloudMonitorActivity.arrayVehicle.length(); i++) {
                        JSONObject vJo = CloudMonitorActivity.arrayVehicle.optJSONObject(i);
                        allLineVehicle.add(vJo);
                        int posType = vJo.optInt("p");
                        switch (posType) {
                            case 1:
                            case 2:
                            case 4:
                                onlineVehicle.add(vJo);
                                break;
                            case 5:
                                expiredVehicle.add(vJo);
                                break;
                            default:
                                offlineVehicle.add(vJo);
                                break;
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.showLong(e.toString());
                }
            }
            // Tab counts and the adapter refresh are posted through the handler rather than set
            // here directly.
            try {
                Message message = new Message();
                message.what = 1001;
                message.obj = cars;
                handler.sendMessage(message);
            } catch (Exception e) {
                ToastUtil.showLong(e.toString());
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to CloudMonitorActivity instead of finishing; returning true consumes the
        // event so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.startActivity(new Intent(this, CloudMonitorActivity.class));
            showBackwardAnim();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon behaves like the back key.
            case R.id.activity_base_back1_iv:
                activity.startActivity(new Intent(this, CloudMonitorActivity.class));
                showBackwardAnim();
                break;
            // The all tab builds a fresh list from arrayVehicle instead of wrapping
            // allLineVehicle.
            case R.id.activity_cloud_select_vehicle_all_tv:
                vehicleListViewType = 0;
                List<JSONObject> lineVehicle = new ArrayList<>();
                for (int i = 0; i < CloudMonitorActivity.arrayVehicle.length(); i++) {
                    try {
                        lineVehicle.add((JSONObject) CloudMonitorActivity.arrayVehicle.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                vehicleAdapter = new SelectVehicleAdapter(TrackingApplication.getApplication(), lineVehicle);
                mLvVehicle.setAdapter(vehicleAdapter);
                vehicleAdapter.notifyDataSetChanged();
                setTabSelector(0);
                break;
            // The online, offline and expired tabs wrap the static lists directly, so later
            // refills in place show through them.
            case R.id.activity_cloud_select_vehicle_online_tv:
                vehicleListViewType = 1;
                vehicleAdapter = new SelectVehicleAdapter(TrackingApplication.getApplication(), onlineVehicle);
                mLvVehicle.setAdapter(vehicleAdapter);
                vehicleAdapter.notifyDataSetChanged();
                setTabSelector(1);
                break;
            case R.id.activity_cloud_select_vehicle_offline_tv:
                vehicleListViewType = 2;
                vehicleAdapter = new SelectVehicleAdapter(TrackingApplication.getApplication(), offlineVehicle);
                mLvVehicle.setAdapter(vehicleAdapter);
                vehicleAdapter.notifyDataSetChanged();
                setTabSelector(2);
                break;
            case R.id.activity_cloud_select_vehicle_expired_tv:
                vehicleListViewType = 3;
                vehicleAdapter = new SelectVehicleAdapter(TrackingApplication.getApplication(), expiredVehicle);
                mLvVehicle.setAdapter(vehicleAdapter);
                vehicleAdapter.notifyDataSetChanged();
                setTabSelector(3);
                break;
        }
    }

    /**
     * Example: selector 2 gives tab 2 the theme colour and white text, while tabs 0, 1 and 3 get
     * the transparent background and theme-coloured text.
     */
    private void setTabSelector(int selector) {
        for (int i = 0; i < tvTabs.length; i++) {
            if (i == selector) {
                if (i == 0) {
                    tvTabs[i].setBackgroundResource(R.drawable.cloud_company_all_car_selected_shape);
                } else if (i == tvTabs.length - 1) {
                    tvTabs[i].setBackgroundResource(R.drawable.cloud_company_offline_selected_shape);
                } else {
                    tvTabs[i].setBackgroundResource(R.color.thememain);
                }
                tvTabs[i].setTextColor(TrackingApplication.getApplication().getResources().getColor(R.color.white));
            } else {
                tvTabs[i].setBackgroundResource(R.color.trans);
                tvTabs[i].setTextColor(TrackingApplication.getApplication().getResources().getColor(R.color.thememain));
            }
        }
    }

    /**
     * Receives the group, the "c" value as vehicleId and the "a" value as customerId of the tapped
     * vehicle.
     */
    public interface ClickVehicleListener {
        void onClick(String group, String vehicleId, String customerId);
    }

    /**
     * Stores the listener in the static field, replacing any earlier one.
     */
    public void setOnClickVehicleListener(ClickVehicleListener listener) {
        CloudSelectVehicleActivity.clickVehicleListener = listener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the online, offline and expired lists are cleared; allLineVehicle keeps its
        // contents after the activity is destroyed.
        onlineVehicle.clear();
        offlineVehicle.clear();
        expiredVehicle.clear();
    }
}
