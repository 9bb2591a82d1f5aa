/*
 * Runs the vehicle-monitoring map screen. On create it sizes the views, builds the popups and
 * marker icons, and then either logs in again in the background or binds EmuVehCloudService
 * straight away. Once the service is bound, it reports the group list, the online counts and the
 * alarm lists through emuResult, online and alarm, while per-group vehicle data arrives through
 * vCloudResult. vCloudResult fills the static mapVehicle, arrayVehicle and arrayFragments that
 * switchMarker and the arrow buttons read. Single-vehicle lookups through getVehDetail fill
 * dynamicData and set isRealTimeData to false, so most menu actions first choose between
 * mapVehicle.get(vehID) and dynamicData before opening another screen or sending a command
 * request. Two repeating jobs keep the map current: a 10-second handler loop redraws the selected
 * vehicle, and a scheduled pool polls the single-vehicle lookup.
 */
package com.aldetia.company.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.CoordinateConverter.CoordType;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.AlarmClick;
import com.galravio.company.interfas.AlarmResult;
import com.galravio.company.interfas.CloudEmuResult;
import com.galravio.company.interfas.CloudSearchResult;
import com.galravio.company.interfas.OnLineResult;
import com.galravio.company.interfas.SearchClick;
import com.galravio.company.interfas.VehCloudResult;
import com.galravio.company.monitor.CoderResult;
import com.galravio.company.monitor.GeoCoder;
import com.galravio.company.monitor.StreetActivity;
import com.galravio.company.service.DataService;
import com.galravio.company.service.VehicleService;
import com.galravio.main.BaseActivity;
import com.galravio.navi.NaviOverviewActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.util.UtilDate;
import com.aldetia.adapter.AlarmAdapter;
import com.aldetia.adapter.CEListAdapter;
import com.aldetia.adapter.CorrelationAdapter;
import com.aldetia.adapter.SearchListAdapter;
import com.aldetia.api.CloudRequest;
import com.aldetia.company.monitor.CloudA5SettingActivity;
import com.aldetia.company.monitor.CloudChangeInfoActivity;
import com.aldetia.company.monitor.CloudLowpowerActivity;
import com.aldetia.company.monitor.CloudSelectVehicleActivity;
import com.aldetia.company.service.EmuVehCloudService;
import com.aldetia.personal.setting.CloudJpushUtil;
import com.aldetia.personal.setting.CloudPushRegister;
import com.aldetia.personal.setting.CloudPushSettingActivity;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 监控中心页面
 */

public class CloudMonitorActivity extends BaseActivity implements OnClickListener,
        AMapLocationListener, OnMarkerClickListener,
        InfoWindowAdapter, OnMapClickListener {


    /**
     * Broadcast that switchMarker and switchAlarmMarker send only when the drawn vehicle has moved
     * more than 1000 m from naviVehLatLng. The same Intent instance is reused, so each send
     * overwrites the extras set by the previous one.
     */
    private Intent intent = new Intent("com.galravio.update_diatance_broadcast_action");
    /**
     * Broadcast sent on every marker draw, carrying the converted vehicle position, the last
     * device position (null until the first location fix) and the status string taken from "p".
     */
    private Intent carinfoIntent = new Intent("com.galravio.update_carinfo_broadcast_action");
    //监控页面基础View
    private LinearLayout linearLayout, topLinear;
    /**
     * Side panels and the search bar are resized in initData from displayPx, so their XML sizes
     * are overridden at runtime.
     */
    private LinearLayout layoutLeft, layoutRight, layoutSearch;
    private EditText etSearch;
    private TextView tvtitle;
    /**
     * Filled by the online callback from one "*"-separated count string; the four views stay at
     * their layout text until the bound service answers.
     */
    private TextView tvWholeNum, tvOnlineNum, tvOfflineNum, tvExpiredNum;

    /**
     * Tab views inside the vehicle-list popup; they are wired to this activity's onClick, but the
     * switch has no case for their ids, so taps fall through to default.
     */
    private TextView tabAll, tabOnline, tabOffline;
    /**
     * Ordered all, online, offline, so an array index matches the pagerIndex value passed to
     * setTabSelector.
     */
    private TextView[] tvTabs;

    /**
     * List views living inside popups created in initPopuWidget; they are null until that method
     * has run.
     */
    private ListView lvCloudEmu, lvCloudAlarm, lvCloudCorrelation;

    private ListView lvSelect;
    /**
     * Popups built once in initPopuWidget and shown and hidden many times; popuDismiss closes all
     * of them together, with the list-style ones only closed on a full dismiss.
     */
    private PopupWindow selectwindow, emuwindow, alarmwindow, correlationWindow, mapControlWindow, datareport, controlcenter;
    /**
     * Map-side buttons sized in initData to one seventh of the screen width; ivLocation's tag
     * toggles between "Veh" and "Peo" to decide what the next tap centers on.
     */
    private ImageView ivClose, ivMapControl, ivCorrelation, ivFence,
            ivBaseStation, ivSwitchLeft, ivSwitchRight, ivalarmprompt;
    /**
     * tvLead, tvDetail and tvPath are reassigned every time getInfoWindow inflates a new info
     * window, so they always point at the most recent window's views.
     */
    private TextView tvSelect, tvAlarmnum, tvCorrelationNum, tvCloudEmuback, tvLead, tvDetail, tvPath;
    /**
     * Bottom bar and its three entry points; their screen positions are read with
     * getLocationOnScreen to place the popups just above them.
     */
    private LinearLayout buttom_linear, linear_lowpower, linear_alarmrecord, linear_control;
    /**
     * Rebroadcast every 10 s by enclosureRunnable with the selected vehicle's JSON after the fence
     * screen is opened.
     */
    private Intent enclosureIntent = new Intent(ENCLOSURE_ACTION);


    /**
     * Entries of the data-report and control-center popups; all route clicks back to onClick by
     * view id.
     */
    private TextView tvlowpower, tvhistoryalarm, //数据上报
            tvbreak_off, tvrecovery, tvchange_info, tva5mreturn, tvAcarSetting, tva5return, tvkmreturn, tvtimingreturn, tvpush;
    /**
     * Exit-confirmation popup created lazily by onKeyDown; it is kept so a second back press can
     * close it instead of stacking another.
     */
    PopupWindow popupWindow;


    //infoWindow
    private TextView tvInfoTitle, tvInfoLocation;


    public boolean isShowing = false;
    /**
     * Index into arrayFragments and switchIndex that the arrow buttons and switchSubscript walk; 0
     * means the bucket holding every vehicle.
     */
    public int pagerIndex = 0;


    /**
     * Both flags are plain state holders; isShowInfoWindow is set true whenever a vehicle marker
     * is drawn.
     */
    boolean isVehicleMarker = false;
    boolean isShowInfoWindow = false;


    /**
     * Static buckets rebuilt by DataRefresh: index 0 all vehicles, 1 statuses 1, 2 or 4, 2
     * everything else, 3 status 5. It is null until the first vehicle result arrives, which
     * switchMarker(int) and switchSubscript check for.
     */
    private static JSONArray[] arrayFragments;
    /**
     * One stepping cursor per bucket of arrayFragments, so switching buckets keeps each bucket's
     * own position.
     */
    private int[] switchIndex;


    /**
     * AMap instance obtained from mapView in initData; every marker, camera move and map-type
     * toggle goes through it.
     */
    private AMap aMap;

    private TextureMapView mapView;
    /**
     * Both converters take GPS input; each use must call coord() before convert(), because
     * convert() works on the coordinate set most recently.
     */
    CoordinateConverter addressConverter;
    private static CoordinateConverter converter;
    /**
     * Kept after initData sets scale and tilt gestures on, rotation off and zoom buttons hidden.
     */
    private UiSettings uiSettings;


    /**
     * Shared by the ACAR, A5E-5, km and oil-cut dialogs; each show method replaces it with a fresh
     * PopupWindow, so only the latest one can be dismissed through this field.
     */
    private PopupWindow VerifyPwd;
    /**
     * etPwd and etTime are reassigned per dialog; onMapClick hides the keyboard for etPwd, which
     * is null until a password dialog has been opened once.
     */
    private EditText etPwd;


    /**
     * Content view of the most recent VerifyPwd dialog, with its title, confirm and cancel views
     * below.
     */
    private View views;
    private TextView tvContent, tvConfirm, tvCancle;

    /**
     * Display size in pixels from CommonUtil; index 0 is used for widths and index 1 for heights
     * everywhere in this class.
     */
    private int[] displayPx;

    //VerifyPwd
    private EditText etTime;
    //切换地图状态
    private static ImageView ivMapType, ivTraffic, ivStreet;

    /**
     * Converted map position of the vehicle drawn last; used as the navigation target and compared
     * with naviVehLatLng for the 1000 m broadcast.
     */
    private LatLng vehlatlng;


    /**
     * options and marker describe the single vehicle marker; the previous marker is removed before
     * each new one is added, so at most one vehicle marker exists through this field.
     */
    MarkerOptions options = null;
    Marker marker = null;
    Marker people = null;
    /**
     * Person marker added by the location button after aMap.clear() has wiped every other overlay.
     */
    private Marker mkPeople;


    /**
     * Set true in onResume and false in onPause, so it is true while the screen is in the
     * foreground; it gates the "no position" toast.
     */
    private boolean isPause = true;


    //列表
    public static JSONArray arrayEmu;

    //车辆刷新数据广播
    public static final String ENCLOSURE_ACTION = "com.galravio.enclosure_broadcast_action";

    /**
     * emuData becomes true when the group list arrives and noData when the counts arrive; the
     * group-selector button opens only when both are true.
     */
    private boolean emuData = false;
    /**
     * Despite its name, true means the count callback has run at least once.
     */
    private boolean noData = false;


    /**
     * Status icons scaled by fitMarker in initBitmap: "p" values 1, 2 and 4 get online, parking
     * and alarm icons, and every other value gets the offline icon.
     */
    private BitmapDescriptor carParking;
    private BitmapDescriptor carOnline;
    private BitmapDescriptor carOffline;
    private BitmapDescriptor carAlarm;
    //人图标
    private BitmapDescriptor peoplePostion;
    //搜索列表适配器
    private SearchListAdapter selectAdapter;
    //报警记录适配器
    private AlarmAdapter alarmAdapter;
    /**
     * Alarm rows from the service: replaced on a result with index 0 and appended to on any other
     * index; null until the first alarm callback.
     */
    private JSONArray alarmArr;
    //关联车辆适配器
    private CorrelationAdapter correlationAdapter;


    //定位初始化
    private AMapLocationClient locationClient = null;
    /**
     * Device position from onLocationChanged; stays null until a fix with positive latitude and
     * longitude arrives.
     */
    private LatLng peolatLng;
    /**
     * Rebuilt with the client on every resume; high-accuracy mode is set before startLocation is
     * called.
     */
    private AMapLocationClientOption locationOption = null;

    /**
     * Group id passed to CEListAdapter; starts as "0" and is replaced when a group is picked from
     * search results.
     */
    private String groupId = "0";


    public static Context context;
    /**
     * isLoad turns true after a group is picked from search, so vCloudResult jumps to the first
     * vehicle instead of rebuilding the list. isFrist marks a list built on the first load, which
     * lets single-vehicle results refresh that list.
     */
    private boolean isLoad = false;
    private boolean isFrist = false;
    /**
     * Rebuilt on every list refresh instead of being updated in place.
     */
    private CEListAdapter ceAdapter;
    public static LinkedHashMap<String, JSONObject> mapVehicle;
    /**
     * 实时数据
     */
    public static JSONArray arrayVehicle = new JSONArray();
    /**
     * Status map from the online callback, shared with the list and search adapters; it is only
     * replaced by a non-empty map.
     */
    private Map<String, String> mapOnline;
    /**
     * Rows for the vehicle list, filtered by pagerIndex when a single-vehicle result refreshes it.
     */
    JSONArray newData;


    /**
     * Read from the "cloudAutoLogin" extra; when true, binding the service waits until autoLogin
     * succeeds.
     */
    private boolean isAutoLogin;
    /**
     * 低电设置*
     */
    private final int low_power = 0;


    /**
     * The A5M dialog has its own popup and view fields, rebuilt on every showA5MPopupWindow call.
     */
    private PopupWindow mPwA5m;
    private View mVA5m;


    /**
     * Plate of the current vehicle; updateInfoWindowRunnable only redraws while it is non-empty.
     */
    private String cloudPlate = "";
    /**
     * Static so other code can reach the bound service; null before onServiceConnected and after a
     * disconnect.
     */
    public static EmuVehCloudService evCloudService;

    /**
     * 表示监控页面 实时数据 还是 历史 true为实时数据
     */
    private boolean isRealTimeData = true;

    /**
     * Checked and cleared in onActivityResult for request 1001, to reload the group after the info
     * screen reports a change.
     */
    public static boolean isChangeInfo;
    /**
     * Set true before each group request from the search list; nothing in this class sets it back
     * to false.
     */
    public static boolean isClickSearchGroup;
    /**
     * Each command keeps its own vehicle id, captured when its menu entry is tapped, so a dialog's
     * confirm button sends to the vehicle chosen when the dialog opened.
     */
    private String kmVehId;
    private String a5mVehId;
    private String a5e5VehId;
    private String OEVehId;
    private String acarVehId;
    private String correlationVehId;
    /**
     * Its tag is "Veh" or "Peo" and decides whether the next tap centers on the vehicle or on the
     * device.
     */
    private ImageView ivLocation;
    /**
     * Group id ("e") of the vehicle drawn last; it is the group reloaded after a change on the
     * info screen.
     */
    public static String vehGroupID;
    /**
     * Reference point for the movement broadcast; it is set when the navigation entry is tapped
     * and moved forward each time the 1000 m threshold is crossed.
     */
    public static LatLng naviVehLatLng;
    /**
     * Fields of the ACAR dialog, assigned in showAcarPopupWindow and filled by requestAcarTime.
     */
    private EditText etAcarTimes;
    private EditText etAcarNextTime;
    private ImageView ivOpenAcar;

    /**
     * 单车查询的车辆id
     */
    private String singleVehId;


    /**
     * True only if bindService returned true; onDestroy unbinds only in that case.
     */
    private boolean isBindEmuVehService;


    /**
     * Delay in seconds between single-vehicle polls started by geTheartBeatState.
     */
    private long CycleSend = 10;
    /**
     * Current state of the ACAR toggle: set from the server in requestAcarTime and flipped by taps
     * on ivOpenAcar.
     */
    private boolean isAcarOpen = false;
    /**
     * First visible row of each popup list, updated while scrolling and restored when the list is
     * reopened.
     */
    private int alarmListSelection = 0;
    private int correlationListSelection = 0;

    /**
     * Id of the selected vehicle, used as the key into mapVehicle; switchMarker rewrites it from
     * the record's "a".
     */
    private String vehID;
    /**
     * Spinner and time field of the A5M dialog; requestA5mTime checks mEtTime for null because the
     * response can arrive before the dialog exists.
     */
    private Spinner mSpType;
    private EditText mEtTime;

    /**
     * Latest vehicle JSON from getVehDetail; it is the data source whenever isRealTimeData is
     * false.
     */
    private JSONObject dynamicData;
    /**
     * Last vehicle JSON broadcast by enclosureRunnable.
     */
    private JSONObject vehData;
    /**
     * Non-null only while single-vehicle polling is active; the arrow buttons shut it down and set
     * it back to null.
     */
    private ScheduledExecutorService scheduledThreadPool;
    Float distance = 0.0F;

    /**
     * Main-thread handler: message 1003 hides the progress bar that initWidget showed. Returning
     * false lets Handler.handleMessage run afterwards, which does nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1003) {
                BaseActivity.disMissProgressBar();
            }
            return false;
        }
    });

    /**
     * Stores the instance in the static context in the constructor, before onCreate, so the
     * anonymous callbacks below can use it as soon as they fire.
     */
    public CloudMonitorActivity() {
        context = this;
    }

    /**
     * 云车初始化获取监控页的车辆数据
     **/
    CloudEmuResult emuResult = new CloudEmuResult() {

        // Type 0 means the account has no vehicles: a dialog that cannot be cancelled sends the
        // user to the login screen. Any other type stores the group list and hides the progress
        // bar.
        @Override
        public void content(int type, JSONArray array) {
            if (type == 0) {
                final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
                        .setMessage("该账号没有车辆").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {

                                // 跳转到登录界面
                                Intent intent = new Intent();
                                intent.setClass(context,
                                        CloudLoginActivity.class);
                                startActivity(intent);
                                showBackwardAnim();
                                ((Activity) context).finish();
                            }
                        }).create();
                dialog.setCancelable(false);
                dialog.show();
            } else {
                arrayEmu = array;
                emuData = true;
                handler.sendEmptyMessage(1003);
            }
        }
    };

    /**
     * 在线数量统计
     **/
    OnLineResult online = new OnLineResult() {

        @Override
        public void content(int result, Map<String, String> map, String counts) {
            // counts holds four "*"-separated numbers in a fixed order; for example "12*5*6*1"
            // shows all 12, online 5, offline 6, expired 1. Fewer than four parts throws an index
            // exception here.
            String[] number = counts.split("\\*");
            tvWholeNum.setText("全部:" + number[0]);
            tvOnlineNum.setText("在线:" + number[1]);
            tvOfflineNum.setText("离线:" + number[2]);
            tvExpiredNum.setText("到期:" + number[3]);
            noData = true;
            // A null or empty map keeps the previous status map, so adapters are never handed an
            // empty replacement.
            if (map != null && map.size() > 0) {
                mapOnline = map;
            }
        }
    };


    /**
     * 车辆数据请求结果
     **/

    VehCloudResult vCloudResult = new VehCloudResult() {

        @Override
        public void content(int result, LinkedHashMap<String, JSONObject> map, int[] power) {
            // Result 1 is a full group load; the map replaces mapVehicle, and arrayVehicle keeps
            // the map's insertion order.
            if (result == 1) {
                mapVehicle = map;
                arrayVehicle = new JSONArray(mapVehicle.values());
                // DataRefresh must run before switchSubscript and switchMarker below, because both
                // read the arrayFragments it rebuilds.
                DataRefresh();
                newData = new JSONArray();

                // After a search pick, the first vehicle of the new group is selected and drawn,
                // and the list and search popups are closed.
                if (isLoad) {
                    isFrist = false;
                    if (arrayVehicle != null && arrayVehicle.length() > 0) {
                        // The first record's "a" is used both to align the arrow cursor and as the
                        // key for drawing.
                        switchSubscript(arrayVehicle.optJSONObject(0).optString("a"));
                        switchMarker(arrayVehicle.optJSONObject(0).optString("a"), false);
                    }
                    if (emuwindow != null && emuwindow.isShowing()) {
                        emuwindow.dismiss();
                    }
                    if (selectwindow != null && selectwindow.isShowing()) {
                        selectwindow.dismiss();
                        CommonUtil.hiddenKeyboard(context, false, etSearch);
                    }
                } else {
                    // On a normal first load every vehicle goes into the list and the all tab is
                    // highlighted.
                    isFrist = true;
                    for (int i = 0; i < arrayVehicle.length(); i++) {
                        JSONObject jo = arrayVehicle.optJSONObject(i);


                        newData.put(jo);

                    }
                    //显示车辆搜索列表
                    topLinear.setVisibility(View.VISIBLE);


                    if (pagerIndex == 0) {
                        setTabSelector(pagerIndex);

                    }
                    ceAdapter = new CEListAdapter(context, newData, mapOnline, null, groupId);

                    lvCloudEmu.setAdapter(ceAdapter);

                }

            } else if (result == 2) {
                //获取单个车信息
                mapVehicle.putAll(map);
                // Result 2 merges one vehicle's record into mapVehicle with putAll, which needs an
                // earlier result 1 to have set mapVehicle; the list is rebuilt from the merged
                // map.
                arrayVehicle = new JSONArray(mapVehicle.values());
                DataRefresh();
                // The redraw only happens in real-time mode, so a single vehicle shown from
                // dynamicData is not replaced by group data.
                if (isRealTimeData) switchMarker(vehID, false);
                // The list is only refreshed after a first load and while the vehicle-list popup
                // is open.
                if (isFrist) {
                    if (arrayEmu != null && emuwindow != null && emuwindow.isShowing()) {
                        topLinear.setVisibility(View.VISIBLE);
                        newData = new JSONArray();
                        for (int i = 0; i < arrayVehicle.length(); i++) {
                            JSONObject jo = arrayVehicle.optJSONObject(i);


                            // Tab filter: tab 1 keeps "p" 1 or 2 and tab 2 keeps 0 or 3; for
                            // example a record with p 4 appears only on tab 0.
                            if (pagerIndex == 0) {
                                newData.put(jo);
                            } else if (pagerIndex == 1) {
                                //在线行驶时各个状态
                                if (jo.optInt("p") == 1 || jo.optInt("p") == 2) {
                                    newData.put(jo);
                                }
                            } else if (pagerIndex == 2) {
                                if (jo.optInt("p") == 0 || jo.optInt("p") == 3) {
                                    newData.put(jo);
                                }
                            }

                        }
                        //显示车辆搜索列表
                        tvCloudEmuback.setVisibility(View.VISIBLE);
                        ceAdapter = new CEListAdapter(context, newData, mapOnline, null, groupId);
                        lvCloudEmu.setAdapter(ceAdapter);

                    }
                }
            } else if (result == 3) {
                // Result 3 replaces the map but does not rebuild arrayVehicle or the buckets, and
                // takes the plate from CloudChangeInfoActivity.carPlate.
                mapVehicle = map;
                cloudPlate = CloudChangeInfoActivity.carPlate;
            }
            // The arrow buttons appear once any vehicle data is held, whichever result type
            // arrived.
            if (arrayVehicle != null && arrayVehicle.length() > 0) {
                ivSwitchLeft.setVisibility(View.VISIBLE);
                ivSwitchRight.setVisibility(View.VISIBLE);

            }

        }
    };


    /**
     * Exposes the same callback instance the service requests use, so other code can deliver
     * vehicle results into this screen.
     */
    public VehCloudResult getVehCloudResult() {
        return vCloudResult;
    }


    /**
     * Rebuilds arrayFragments from arrayVehicle by "p": 1, 2 and 4 go to online, 5 goes to the
     * last bucket, and everything else to offline. For example, statuses [1, 0, 5, 4] give bucket
     * sizes 4, 2, 1, 1.
     */
    public static void DataRefresh() {
        JSONArray array = new JSONArray();
        JSONArray arrayOnLine = new JSONArray();
        JSONArray arrayOffLine = new JSONArray();
        JSONArray arrayAlarm = new JSONArray();
        for (int i = 0; i < arrayVehicle.length(); i++) {
            JSONObject object = arrayVehicle.optJSONObject(i);
            array.put(object);
            if (object.optInt("p") == 1 || object.optInt("p") == 2 || object.optInt("p") == 4) {
                arrayOnLine.put(object);
            } else if (object.optInt("p") == 5) {
                arrayAlarm.put(object);
            } else {
                arrayOffLine.put(object);
            }
        }
        // Replacing the whole array at once means readers never see a half-filled set of buckets.
        arrayFragments = new JSONArray[]{array, arrayOnLine, arrayOffLine, arrayAlarm};

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 19 is the first level with translucent status and navigation flags.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_monitor_cloud);
        super.init(false, "监控中心", null, null);
        // Must be read before initData, which uses it to decide whether to bind the service right
        // away.
        isAutoLogin = getIntent().getBooleanExtra("cloudAutoLogin", false);
        // Order matters: initWidget sets displayPx, initBitmap scales icons with it, and initData
        // then sizes views and sets up the map.
        initWidget();
        initBitmap();
        initData(savedInstanceState);
        if (isAutoLogin) {
            autoLogin();  //后台自动登录
        } else {
            getRegisterJpush();
        }

    }

    private void initWidget() {
        // Hidden again only when message 1003 arrives after the group list is received.
        showProgressBar();

        linearLayout = (LinearLayout) findViewById(R.id.activity_cloud_monitor_ll);


        tvtitle = (TextView) findViewById(R.id.activity_base_title1_tv);

        tvWholeNum = (TextView) findViewById(R.id.activity_cloudmonitor_tvwholenum);
        tvOnlineNum = (TextView) findViewById(R.id.activity_cloudmonitor_tvonlinenum);
        tvOfflineNum = (TextView) findViewById(R.id.activity_cloudmonitor_tvofflinenum);
        tvExpiredNum = (TextView) findViewById(R.id.activity_cloudmonitor_tvexpirednum);

        ivMapControl = (ImageView) findViewById(R.id.activity_cloudmonitor_map_control);


        ivCorrelation = (ImageView) findViewById(R.id.activity_cloudmonitor_imageview_correlation);
        ivFence = (ImageView) findViewById(R.id.activity_cloudmonitor_fence);
        ivBaseStation = (ImageView) findViewById(R.id.activity_cloudmonitor_base_station);

        mapView = (TextureMapView) findViewById(R.id.activity_cloudmonitor_mapview);

        layoutLeft = (LinearLayout) findViewById(R.id.activity_cloudmonitor_layout_left);
        ivLocation = (ImageView) findViewById(R.id.activity_cloudmonitor_imageview_location);


        layoutSearch = (LinearLayout) findViewById(R.id.activity_cloudmonitor_layout_search);
        etSearch = (EditText) findViewById(R.id.activity_cloudmonitor_edittext_search);

        ivClose = (ImageView) findViewById(R.id.activity_cloudmonitor_imageview_close);
        ivClose.setImageResource(R.mipmap.ic_car_group);
        layoutRight = (LinearLayout) findViewById(R.id.activity_cloudmonitor_layout_right);
        ivSwitchLeft = (ImageView) findViewById(R.id.activity_cloudmonitor_imageview_left);
        ivSwitchRight = (ImageView) findViewById(R.id.activity_cloudmonitor_imageview_right);


        ivalarmprompt = (ImageView) findViewById(R.id.activity_cloudmonitor_ivalarmprompt);


        buttom_linear = (LinearLayout) findViewById(R.id.activity_cloudmonitor_linear);
        linear_control = (LinearLayout) findViewById(R.id.activity_cloudmonitor_linear_control);
        linear_lowpower = (LinearLayout) findViewById(R.id.activity_cloudmonitor_linear_lowpower);
        linear_alarmrecord = (LinearLayout) findViewById(R.id.activity_cloudmonitor_linear_alarmrecord);
        linear_control.setOnClickListener(this);
        linear_lowpower.setOnClickListener(this);
        linear_alarmrecord.setOnClickListener(this);
        ivCorrelation.setOnClickListener(this);

        // The static converter is recreated on each onCreate against the current context.
        converter = new CoordinateConverter(context);
        converter.from(CoordType.GPS);
        addressConverter = new CoordinateConverter(context);
        addressConverter.from(CoordType.GPS);

        // Every width and height computed later in this class depends on this array.
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(CloudMonitorActivity.this);

        // Builds the popups and starts the 10 s info-window loop; it runs before initData, so the
        // loop's first pass sees an empty cloudPlate and only reposts itself.
        initPopuWidget();

    }

    private void initData(Bundle savedInstanceState) {
        // Four cursors, one per bucket of arrayFragments.
        switchIndex = new int[4];
        // The map view has to receive onCreate before getMap returns a usable AMap.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(this);

        aMap.setInfoWindowAdapter(this);
        aMap.setOnMarkerClickListener(this);

        uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(false);
        //关闭缩放按钮
        uiSettings.setZoomControlsEnabled(false);

        LayoutParams layoutParams_locationLeft = (LayoutParams) layoutLeft
                .getLayoutParams();
        // The left column is one fifth of the screen width, for example 216 px on a 1080 px
        // screen.
        layoutParams_locationLeft.width = displayPx[0] / 5;
        layoutParams_locationLeft.height = LayoutParams.MATCH_PARENT;
        layoutLeft.setLayoutParams(layoutParams_locationLeft);


        LinearLayout.LayoutParams layoutParamsLocation = (LinearLayout.LayoutParams) ivLocation
                .getLayoutParams();
        ivLocation.setOnClickListener(this);
        // Starts at "Veh", so the first tap on the location button centers on the selected
        // vehicle.
        ivLocation.setTag("Veh");
        LayoutParams layoutParams_search = (LayoutParams) layoutSearch
                .getLayoutParams();
        layoutParams_search.width = displayPx[0];
        // The search bar height scales with width: 1080 / 8.3 gives 130 px.
        layoutParams_search.height = (int) (displayPx[0] / 8.3);
        layoutSearch.setLayoutParams(layoutParams_search);
        layoutSearch.setOnClickListener(this);
        LayoutParams layoutParams_buttom_linear = (LayoutParams) buttom_linear.getLayoutParams();
        layoutParams_buttom_linear.width = displayPx[0];
        // The bottom bar is 1080 / 8.5, about 127 px, on a 1080 px screen.
        layoutParams_buttom_linear.height = (int) (displayPx[0] / 8.5);
        buttom_linear.setLayoutParams(layoutParams_buttom_linear);
        ivSwitchLeft.setOnClickListener(this);
        ivSwitchRight.setOnClickListener(this);
        etSearch.setOnClickListener(this);

        // Text size in px is height / 8 / 6; a 1920 px height gives 40 px.
        etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 8 / 6);

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String keyword = etSearch.getText().toString();
                    // Searches start only from two characters; a single character or empty text
                    // sends nothing.
                    if (!TextUtils.isEmpty(keyword) && keyword.length() > 1)
                        if (vSearchResult != null && evCloudService != null) {
                            evCloudService.setSearchListener(vSearchResult, keyword);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        ivClose.setOnClickListener(this);

        LayoutParams layoutParams_right = (LayoutParams) layoutRight
                .getLayoutParams();
        // The right column is also one fifth of the width, with height following its content.
        layoutParams_right.width = displayPx[0] / 5;
        layoutParams_right.height = LayoutParams.WRAP_CONTENT;
        layoutRight.setLayoutParams(layoutParams_right);
        LinearLayout.LayoutParams layoutParams_map_control = (LinearLayout.LayoutParams) ivMapControl.getLayoutParams();
        // The map buttons are one seventh of the width, for example 154 px on a 1080 px screen.
        layoutParams_map_control.width = displayPx[0] / 7;
        layoutParams_map_control.height = displayPx[0] / 7;
        ivMapControl.setLayoutParams(layoutParams_map_control);
        ivMapControl.setOnClickListener(this);



        // The same LayoutParams object is handed to several views, so they share one size object
        // and a change to it affects all of them.
        ivFence.setLayoutParams(layoutParams_map_control);
        ivFence.setOnClickListener(this);
        ivBaseStation.setLayoutParams(layoutParams_map_control);
        ivCorrelation.setLayoutParams(layoutParams_map_control);
        ivLocation.setLayoutParams(layoutParams_map_control);
        ivBaseStation.setOnClickListener(this);
        // When auto-login is off, the service is bound here; otherwise autoLogin binds it after
        // the server accepts the stored credentials.
        if (!isAutoLogin) {  //自动登录时在登录成功后再绑定服务
            Intent intentCloudEV = new Intent(context, EmuVehCloudService.class);
            isBindEmuVehService = context.bindService(intentCloudEV, vehicleConnection, Service.BIND_AUTO_CREATE);

        }

    }

    /**
     * Registers for push under the user id: if the first-setting preference is true, only when the
     * push-state preference is also true; otherwise unconditionally.
     */
    public void getRegisterJpush() {
        if ((boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class)) {
            if ((boolean) CommonUtil.getPreference("isPushState", Boolean.class)) {
                CloudPushRegister.getRegister(this, CloudJpushUtil.getAlias(this, "2"), "userId", String.valueOf(Resource.cloudEVUid));
            }
        } else {
            CloudPushRegister.getRegister(this, CloudJpushUtil.getAlias(this, "2"), "userId", String.valueOf(Resource.cloudEVUid));
        }

    }

    /**
     * Runs after initWidget, because fitMarker scales each icon to one twentieth of displayPx[0].
     */
    private void initBitmap() {
        carParking = BitmapDescriptorFactory
                .fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_carpark)));
        carOnline = BitmapDescriptorFactory
                .fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caronline)));
        carOffline = BitmapDescriptorFactory
                .fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caroffline)));
        carAlarm = BitmapDescriptorFactory
                .fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caralarm)));
        // The person icon is used at its resource size, without fitMarker scaling.
        peoplePostion = BitmapDescriptorFactory.fromResource(R.mipmap.ic_lc_people);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as in the foreground, so "no position" toasts may show again.
        isPause = true;
        mapView.onResume();
        // Location is restarted on every resume; initLocations destroys any previous client first.
        initLocations();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = false;
        mapView.onPause();
    }


    /**
     * Replaces the location client on each call so only one client delivers updates to
     * onLocationChanged.
     */
    private void initLocations() {
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();

    }

    /**
     * Forwards the state to the map view as its lifecycle requires.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        // Handles clicks by view id. Vehicle actions read mapVehicle.get(vehID) in real-time mode
        // and dynamicData otherwise, and show a toast and return when that source is missing.
        switch (view.getId()) {


            case R.id.activity_cloudmonitor_imageview_correlation:
                // The correlation button closes the alarm popup if it is open instead of loading
                // relations.
                if (alarmwindow.isShowing()) alarmwindow.dismiss();
                else {
                    if (isRealTimeData) {
                        if(mapVehicle==null||mapVehicle.get(vehID)==null) {
                            ToastUtil.showShort("请先选择车组获取车辆数据");
                            return;
                        }
                        correlationVehId = mapVehicle.get(vehID).optString("a");
                    } else {
                        if (dynamicData == null) {
                            ToastUtil.showShort("请先选择车组获取车辆数据");
                            return;
                        }
                        correlationVehId = dynamicData.optString("a");
                    }
                    showProgressBar();
                    // The progress bar stays up until requestCorrelation's response hides it.
                    requestCorrelation();
                }
                break;
            case R.id.activity_cloudmonitor_map_control://地图选择

                // Other popups are closed first, so only the map-control popup is visible.
                if (!mapControlWindow.isShowing()) {
                    popuDismiss(true);
                    LinearLayout.LayoutParams layoutParams_mapType_iv = (LinearLayout.LayoutParams) ivMapControl.getLayoutParams();
                    layoutParams_mapType_iv.width = displayPx[0] / 7;
                    layoutParams_mapType_iv.height = displayPx[0] / 7;
                    // Offsets of minus three button widths and minus one height place the popup to
                    // the left of and level with the button; with 154 px buttons that is (-462,
                    // -154).
                    mapControlWindow.showAsDropDown(ivMapControl, layoutParams_mapType_iv.width * (-3), layoutParams_mapType_iv.height * (-1));

                } else mapControlWindow.dismiss();

                break;
            // Opens the fence screen and starts rebroadcasting the vehicle every 10 s;
            // removeCallbacks first keeps two loops from running at once.
            case R.id.activity_cloudmonitor_fence:
                if (isRealTimeData) {
                    if(mapVehicle==null) {
                        ToastUtil.showShort("请选择车辆");
                        return;
                    }
                    JSONObject vehData = mapVehicle.get(vehID);
                    if(vehData==null){
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }

                    try {
                        Intent intentMileage = new Intent(this, CloudEnclosureActivity.class);
                        intentMileage.putExtra("vehicleInfo", vehData.toString());
                        startActivity(intentMileage);
                        handler.removeCallbacks(enclosureRunnable);
                        handler.postDelayed(enclosureRunnable, 10 * 1000);
                        showForwardAnim();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if(dynamicData==null){
                        ToastUtil.showShort("请选择车辆");
                        return;
                    }
                    Intent intentMileage = new Intent(this, CloudEnclosureActivity.class);
                    intentMileage.putExtra("vehicleInfo", dynamicData.toString());
                    startActivity(intentMileage);
                    showForwardAnim();
                    handler.removeCallbacks(enclosureRunnable);
                    handler.postDelayed(enclosureRunnable, 10 * 1000);
                }
                break;
            // Base-station view needs the "r" key in the vehicle JSON; without it a toast is shown
            // and no screen opens.
            case R.id.activity_cloudmonitor_base_station:
                if (isRealTimeData) {
                    if(mapVehicle!=null){
                        JSONObject vehData = mapVehicle.get(vehID);
                        if (vehData != null) {
                            if (vehData.has("r")) {
                                Intent intent = new Intent(this, CloudBaseStationActivity.class);
                                intent.putExtra("vehicleInfo", vehData.toString());
                                startActivity(intent);
                                showForwardAnim();
                            } else {
                                ToastUtil.showShort("该车没有基站位置数据");
                            }
                        } else {
                            ToastUtil.showShort("请选择车辆，如您已选请重新选择");

                        }
                    }else{
                        ToastUtil.showShort("请选择车辆");
                    }



                } else {
                    if (dynamicData != null) {
                        if (dynamicData.has("r")) {
                            Intent intent = new Intent(this, CloudBaseStationActivity.class);
                            intent.putExtra("vehicleInfo", dynamicData.toString());
                            startActivity(intent);
                            showForwardAnim();
                        } else {
                            ToastUtil.showShort("该车没有基站位置数据");
                        }
                    } else {
                        ToastUtil.showShort("请选择车辆");

                    }
                }

                break;
            case R.id.activity_cloudmonitor_linear_control:
                // The control popup's x is 0.6 × width minus half the bar item's width, and its y
                // is the item's top minus 1.075 × the popup's measured height, which
                // initPopuWidget made available by measuring it in advance.
                if (!controlcenter.isShowing()) {
                    popuDismiss(true);
                    int[] location = new int[2];
                    linear_control.getLocationOnScreen(location);
                    int offsetX_control = linear_control.getWidth() / 2;
                    int measuredHeight = controlcenter.getContentView().getMeasuredHeight();
                    controlcenter.showAtLocation(linear_control, Gravity.NO_GRAVITY, (int) (displayPx[0] * 0.6) - offsetX_control, (int) (location[1]) - (int) (measuredHeight * 1.075));

                    // For accountType 4 with isOffOil 0 the oil cut and restore entries are
                    // hidden; nothing in this class makes them visible again.
                    if (Resource.accountType == 4&&Resource.isOffOil == 0) {
                        tvbreak_off.setVisibility(View.GONE);
                        tvrecovery.setVisibility(View.GONE);

                    }

                } else {
                    controlcenter.dismiss();
                }
                break;
            case R.id.activity_cloudmonitor_linear_lowpower:
                // The data-report popup sits at the left edge, lifted by 1.30 × its measured
                // height above the bar item.
                if (!datareport.isShowing()) {
                    popuDismiss(true);
                    int[] location = new int[2];
                    linear_lowpower.getLocationOnScreen(location);
                    int measuredHeight = datareport.getContentView().getMeasuredHeight();
                    datareport.showAtLocation(linear_lowpower, Gravity.NO_GRAVITY, 0, (int) (location[1]) - (int) (measuredHeight * 1.30));

                } else {
                    datareport.dismiss();
                }
                break;
            case R.id.activity_cloudmonitor_linear_alarmrecord:
                // Opening the alarm popup rebuilds its adapter from alarmArr, creating an empty
                // array when none has arrived yet, and restores the last scroll position.
                if (alarmwindow.isShowing()) {
                    alarmwindow.dismiss();
                } else {

                    popuDismiss(true);
                    if (alarmArr == null) {
                        tvAlarmnum.setText("报警信息" + "(" + 0 + ")" + "条");
                    } else {
                        tvAlarmnum.setText("报警信息" + "(" + alarmArr.length() + ")" + "条");
                    }
                    if (alarmArr == null) {
                        alarmArr = new JSONArray();
                    }
                    alarmAdapter = new AlarmAdapter(context, alarmArr, alarmClick);
                    lvCloudAlarm.setAdapter(alarmAdapter);
                    lvCloudAlarm.setSelection(alarmListSelection);
                    int[] location = new int[2];
                    buttom_linear.getLocationOnScreen(location);
                    // The y offset is the bar's top minus 0.351 × screen height, slightly more
                    // than the popup's 0.35 height, so the popup sits just above the bar.
                    alarmwindow.showAtLocation(buttom_linear, Gravity.NO_GRAVITY, 0, (int) (location[1] - displayPx[1] * 0.351));
                }
                break;
            case R.id.datareport_alarm:
                popuDismiss(true);
                Intent intent = new Intent(this, CloudARActivity.class);
                // In real-time mode a missing record is caught and logged, and the history screen
                // still opens without vehicle extras.
                if (isRealTimeData) {
                    if(mapVehicle!=null)  {
                        try {
                            intent.putExtra("vehicle",mapVehicle.get(vehID).optString("c"));
                            intent.putExtra("vehid",mapVehicle.get(vehID).optString("a"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if(dynamicData==null) {
                        return;
                    }
                    intent.putExtra("vehicle",dynamicData.optString("c"));
                    intent.putExtra("vehid",dynamicData.optString("a"));
                }
                startActivity(intent);
                showForwardAnim();
                break;
            case R.id.datareport_lowpower:
                popuDismiss(true);
                // Request code low_power (0) is handled by case 0 of onActivityResult, which reads
                // "FromVehid" from the result.
                startActivityForResult(new Intent(this, CloudLowpowerActivity.class), low_power);
                showForwardAnim();
                break;
            case R.id.change_info:
                // An empty vehID means no vehicle has been drawn yet.
                if (TextUtils.isEmpty(vehID)) {
                    ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                    return;
                }
                popuDismiss(true);
                Intent intentChangeInfo = new Intent(this, CloudChangeInfoActivity.class);
                intentChangeInfo.putExtra("vehicleId", vehID);
                intentChangeInfo.putExtra("carPlate", cloudPlate);
                intentChangeInfo.putExtra("loginTypeIsCompany",true);
                // Request 1001 lets onActivityResult reload the group if the info screen set
                // isChangeInfo.
                startActivityForResult(intentChangeInfo, 1001);
                showForwardAnim();
                break;
            case R.id.control_tvbreak_off:
                popuDismiss(true);
                if (isRealTimeData) {
                    if(mapVehicle==null||mapVehicle.get(vehID)==null) {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                    // Terminal types containing "A5" cannot cut oil; the password dialog then
                    // sends OFFOIL, because false means not a recovery.
                    if (mapVehicle.get(vehID).optString("d").contains("A5")) {
                        ToastUtil.showShort("该终端类型不支持此功能");
                        return;
                    }
                    OEVehId = mapVehicle.get(vehID).optString("a");
                } else if (dynamicData != null) {
                    if (dynamicData.optString("d").contains("A5")) {
                        ToastUtil.showShort("该终端类型不支持此功能");
                        return;
                    }
                    OEVehId = dynamicData.optString("a");
                }
                // showPopupWindow checks the password before getOilElectricity runs.
                showPopupWindow(false);
                break;
            case R.id.control_tvrecovery:
                popuDismiss(true);
                if (isRealTimeData) {
                    if(mapVehicle==null||mapVehicle.get(vehID)==null) {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                    if (mapVehicle.get(vehID).optString("d").contains("A5")) {
                        ToastUtil.showShort("该终端类型不支持此功能");
                        return;
                    }
                    OEVehId = mapVehicle.get(vehID).optString("a");
                } else if (dynamicData != null) {
                    if (dynamicData.optString("d").contains("A5")) {
                        ToastUtil.showShort("该终端类型不支持此功能");
                        return;
                    }
                    OEVehId = dynamicData.optString("a");
                }
                // The same password dialog with true sends ONOIL.
                showPopupWindow(true);
                break;
            case R.id.control_a5m_return://A5M一键回传
                popuDismiss(true);
                if (isRealTimeData) {
                    if(mapVehicle==null||mapVehicle.get(vehID)==null) {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                    // Only terminal types containing "A5M" get the dialog; the dialog is shown
                    // first, and then requestA5mTime fills it from the server.
                    if (mapVehicle.get(vehID).optString("d").contains("A5M")) {
                        a5mVehId = mapVehicle.get(vehID).optString("a");
                        showA5MPopupWindow();
                        requestA5mTime();
                    } else {
                        ToastUtil.showShort("该终端类型不支持此功能");
                    }
                } else {
                    if (dynamicData != null) {
                        if (dynamicData.optString("d").contains("A5M")) {
                            a5mVehId = dynamicData.optString("a");
                            showA5MPopupWindow();
                            requestA5mTime();
                        } else {
                            ToastUtil.showShort("该终端类型不支持此功能");
                        }

                    }
                }
                break;
            case R.id.control_acar_setting:// acar设置
                popuDismiss(true);
                if (isRealTimeData) {
                    if(mapVehicle==null||mapVehicle.get(vehID)==null) {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                    // Only types containing "ACAR"; the dialog is shown before requestAcarTime
                    // fills its toggle and fields.
                    if (mapVehicle.get(vehID).optString("d").contains("ACAR")) {
                        acarVehId = mapVehicle.get(vehID).optString("a");
                        showAcarPopupWindow();
                        requestAcarTime();
                    } else {
                        ToastUtil.showShort("该终端类型不支持此功能");
                    }
                } else {
                    if (dynamicData != null) {
                        if (dynamicData.optString("d").contains("ACAR")) {
                            acarVehId = dynamicData.optString("a");
                            showAcarPopupWindow();
                            requestAcarTime();
                        } else {
                            ToastUtil.showShort("该终端类型不支持此功能");
                        }
                    }
                }
                break;
            case R.id.control_tva5return://A5系列时间回传设置
                popuDismiss(true);
                Intent intentTva5 = new Intent(this, CloudA5SettingActivity.class);
                if (isRealTimeData) {
                    if(mapVehicle==null||mapVehicle.get(vehID)==null) {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                    String type = mapVehicle.get(vehID).optString("d");
                    // Types that contain "A5" but not "A5E", or that contain "ACAR", are allowed;
                    // for example "A5M" passes and "A5E-3" does not.
                    if ( (type.contains("A5") && !type.contains("A5E")) || type.contains("ACAR")) {
                        intentTva5.putExtra("vehid", mapVehicle.get(vehID).optString("a"));
                        intentTva5.putExtra("isRealTimeData", isRealTimeData);
                        startActivity(intentTva5);
                        showForwardAnim();
                    } else {
                        ToastUtil.showShort("该终端类型不支持此功能");
                    }
                } else {
                    if(dynamicData==null) {
                        return;
                    }
                    String type = dynamicData.optString("d");
                    if ((type.contains("A5") && !type.contains("A5E")) || type.contains("ACAR")) {
                        intentTva5.putExtra("vehid", dynamicData.optString("a"));
                        intentTva5.putExtra("isRealTimeData", isRealTimeData);

                        startActivity(intentTva5);
                        showForwardAnim();
                    } else {
                        ToastUtil.showShort("该终端类型不支持此功能");
                    }
                }

                break;
            case R.id.control_tvkmreturn:
                popuDismiss(true);
                if (isRealTimeData) {
                    if(mapVehicle==null||mapVehicle.get(vehID)==null) {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                    String type = mapVehicle.get(vehID).optString("d");
                    // The real-time branch accepts "A5E-3", "KM" or "GT02"; the single-vehicle
                    // branch below accepts any "A5E", so "A5E-5" passes only there.
                    if (type.contains("A5E-3") || type.contains("KM") || type.contains("GT02")) {
                        kmVehId = mapVehicle.get(vehID).optString("a");
                        showKmPopupWindow();
                        requestKmTime();
                    } else {
                        ToastUtil.showShort("该终端类型不支持此功能");
                    }
                } else {
                    if (dynamicData != null) {
                        String type = dynamicData.optString("d");
                        if (type.contains("A5E") || type.contains("KM") || type.contains("GT02")) {
                            kmVehId = dynamicData.optString("a");
                            showKmPopupWindow();
                            requestKmTime();
                        } else {
                            ToastUtil.showShort("该终端类型不支持此功能");
                        }

                    }
                }
                break;
            case R.id.control_tvtimingreturn:
                popuDismiss(true);
                if (isRealTimeData) {
                    if(mapVehicle==null||mapVehicle.get(vehID)==null) {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                    String type = mapVehicle.get(vehID).optString("d");
                    // Timed reporting is offered only for types containing "A5E-5", and its dialog
                    // opens empty because no current value is requested.
                    if (type.contains("A5E-5") ) {
                        a5e5VehId = mapVehicle.get(vehID).optString("a");
                        showA5E5PopupWindow();
                    } else {
                        ToastUtil.showShort("该终端类型不支持此功能");
                    }
                } else {
                    if (dynamicData != null) {
                        String type = dynamicData.optString("d");
                        if (type.contains("A5E-5")) {
                            a5e5VehId = dynamicData.optString("a");
                            showA5E5PopupWindow();
                        } else {
                            ToastUtil.showShort("该终端类型不支持此功能");
                        }

                    }

                }
                break;
            case R.id.control_tvpush:
                popuDismiss(true);
                startActivity(new Intent(this, CloudPushSettingActivity.class));
                showForwardAnim();
                // Returns instead of breaking, which has the same effect because nothing follows
                // the switch.
                return;



            case R.id.activity_monitor_imageview_setting:
                // The "切换账号" button goes to the login screen and clears the shared path notes;
                // "确定" finishes and stops DataService and VehicleService.
                new AlertDialog.Builder(context).setTitle("提示")
                        .setMessage("确定退出程序吗?")
                        .setPositiveButton("切换账号",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {

                                        // 跳转到登录界面
                                        Intent intent = new Intent();
                                        intent.setClass(context,
                                                CloudLoginActivity.class);
                                        startActivity(intent);
                                        showBackwardAnim();
                                        if (CloudPathActivity.listNotes != null
                                                && CloudPathActivity.listNotes.size() > 0) {
                                            CloudPathActivity.listNotes
                                                    .clear();
                                        }
                                        ((Activity) context).finish();

                                    }
                                })
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        ((Activity) context).finish();
                                        stopService(new Intent(context, DataService.class));
                                        stopService(new Intent(context, VehicleService.class));
                                    }
                                }).create().show();
                break;


            case R.id.layout_cloudmonitor_imageview_maptype:
                // Toggles only between satellite and normal; any other map type is left unchanged.
                if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ToastUtil.showShort("正在切换为普通地图");
                } else if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ToastUtil.showShort("正在切换为卫星地图");
                }
                break;

            case R.id.layout_cloudmonitor_imageview_traffic:
                // The traffic icon is kept in step with the layer state: ic_traffic_1 when the
                // layer is on, ic_traffic_0 when it is off.
                if (aMap.isTrafficEnabled()) {
                    aMap.setTrafficEnabled(false);
                    ivTraffic.setImageResource(R.mipmap.ic_traffic_0);
                    ToastUtil.showShort("正在关闭路况");
                } else {
                    aMap.setTrafficEnabled(true);
                    ivTraffic.setImageResource(R.mipmap.ic_traffic_1);
                    ToastUtil.showShort("正在打开路况");
                }
                break;
            case R.id.layout_cloudmonitor_img_street:
                if (isRealTimeData) {
                    if(mapVehicle==null||mapVehicle.get(vehID)==null)
                    {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                        return;
                    }
                    double vehLon = mapVehicle.get(vehID).optDouble("i");
                    double vehLat = mapVehicle.get(vehID).optDouble("j");
                    // Street view needs both coordinates above zero; the position goes through
                    // addressConverter and is passed as strings.
                    if (vehLon > 0 && vehLat > 0) {
                        Intent intentStreet = new Intent(this, StreetActivity.class);
                        LatLng vehLatLng = new LatLng(vehLat, vehLon);
                        addressConverter.coord(vehLatLng);
                        LatLng cvLatlng = addressConverter.convert();
                        intentStreet.putExtra("lon", cvLatlng.longitude + "");
                        intentStreet.putExtra("lat", cvLatlng.latitude + "");
                        intentStreet.putExtra("plate", cloudPlate);
                        startActivity(intentStreet);
                        showForwardAnim();
                    } else {
                        ToastUtil.showShort(cloudPlate + "\n无位置信息");

                    }
                } else {

                    if (dynamicData != null) {
                        double vehLon = dynamicData.optDouble("i");
                        double vehLat = dynamicData.optDouble("j");
                        if (vehLon > 0 && vehLat > 0) {
                            Intent intentStreet = new Intent(this, StreetActivity.class);
                            LatLng vehLatLng = new LatLng(vehLat, vehLon);
                            addressConverter.coord(vehLatLng);
                            LatLng cvLatlng = addressConverter.convert();
                            intentStreet.putExtra("lon", cvLatlng.longitude + "");
                            intentStreet.putExtra("lat", cvLatlng.latitude + "");
                            intentStreet.putExtra("plate", cloudPlate);
                            startActivity(intentStreet);
                            showForwardAnim();
                        } else {
                            ToastUtil.showShort( cloudPlate + "\n无位置信息");

                        }
                    } else {
                        ToastUtil.showShort("请选择车辆，如您已选请重新选择");
                    }
                }



                break;

            case R.id.layout_marker_textview_detail:
                // Vehicle id and plate for the detail screen come from "a" and "c" of the chosen
                // source.
                Intent intent_detaail = new Intent(context, CloudDetailInfoActivity.class);
                if (isRealTimeData) {
                    if(mapVehicle==null||mapVehicle.get(vehID)==null) {
                        ToastUtil.showShort("请先选择车组获取车辆数据");
                        return;
                    }
                    intent_detaail.putExtra("vehicleid", mapVehicle.get(vehID).optString("a"));
                    intent_detaail.putExtra("plate", mapVehicle.get(vehID).optString("c"));

                } else {
                    if(dynamicData==null) {
                        ToastUtil.showShort("请先选择车组获取车辆数据");
                        return;
                    }
                    intent_detaail.putExtra("vehicleid", dynamicData.optString("a"));
                    intent_detaail.putExtra("plate", dynamicData.optString("c"));
                }
                startActivity(intent_detaail);
                showForwardAnim();
                break;
            case R.id.layout_marker_textview_path:
                // The track screen also receives the terminal type "d" and isCompany true.
                Intent intent_path = new Intent(context, CloudPathActivity.class);
                if (isRealTimeData) {
                    if(mapVehicle==null||mapVehicle.get(vehID)==null) {
                        ToastUtil.showShort("请先选择车组获取车辆数据");
                        return;
                    }
                    intent_path.putExtra("vehId", mapVehicle.get(vehID).optString("a"));
                    intent_path.putExtra("plate", mapVehicle.get(vehID).optString("c"));
                    intent_path.putExtra("vehtype", mapVehicle.get(vehID).optString("d"));
                    intent_path.putExtra("isCompany", true);
                } else {
                    if(dynamicData==null) {
                        ToastUtil.showShort("请先选择车组获取车辆数据");
                        return;
                    }
                    intent_path.putExtra("vehId", dynamicData.optString("a"));
                    intent_path.putExtra("plate", dynamicData.optString("c"));
                    intent_path.putExtra("vehtype", dynamicData.optString("d"));
                    intent_path.putExtra("isCompany", true);
                }
                startActivity(intent_path);
                showForwardAnim();
                break;
            case R.id.layout_marker_textview_lead:
                // Navigation needs a device fix; the vehicle's raw position is converted with
                // addressConverter, while naviVehLatLng takes the already-converted vehlatlng as
                // the new movement reference.
                if (peolatLng == null) {
                    ToastUtil.showShort("未获取到当前位置信息");
                    return;
                }
                naviVehLatLng = vehlatlng;
                double latitudePeo = peolatLng.latitude;
                double longitudePeo = peolatLng.longitude;
                double longitudeVeh = 0;
                double latitudeVeh = 0;
                LatLng naviPeoLatLng = new LatLng(latitudePeo, longitudePeo);
                Intent lead_intent = new Intent(this, NaviOverviewActivity.class);
                if (isRealTimeData) {
                    longitudeVeh = mapVehicle.get(vehID).optDouble("i");
                    latitudeVeh = mapVehicle.get(vehID).optDouble("j");
                    lead_intent.putExtra("naviVehState",mapVehicle.get(vehID).optString("p"));
                } else {
                    longitudeVeh = dynamicData.optDouble("i");
                    latitudeVeh = dynamicData.optDouble("j");
                    lead_intent.putExtra("naviVehState", dynamicData.optString("p"));
                }
                LatLng vehGpsLatLng = new LatLng(latitudeVeh, longitudeVeh);
                addressConverter.coord(vehGpsLatLng);
                LatLng vehConvertLatLng = addressConverter.convert();
                lead_intent.putExtra("peoLatLng", naviPeoLatLng);
                lead_intent.putExtra("vehLatlng", vehConvertLatLng);
                startActivity(lead_intent);
                showForwardAnim();

                break;
            case R.id.activity_cloudmonitor_imageview_close:
                // The group selector opens only when both the group list and the counts have
                // arrived; otherwise the toast tells the user which one is missing.
                if (noData && emuData) {
                    Intent intentCAT = new Intent(CloudMonitorActivity.this, CloudSelectVehicleActivity.class);
                    startActivity(intentCAT);
                    CloudSelectVehicleActivity cloudSelectVehicleActivity = new CloudSelectVehicleActivity();
                    // The callback switches back to real-time mode, stores plate and id, sets the
                    // title to the group name, aligns the arrow cursor, and draws the vehicle with
                    // popups closed.
                    cloudSelectVehicleActivity.setOnClickVehicleListener(new CloudSelectVehicleActivity.ClickVehicleListener() {
                        @Override
                        public void onClick(String plate, String cPlate, String curVehiId) {
                            isRealTimeData = true;
                            cloudPlate = cPlate;
                            vehID = curVehiId;
                            tvtitle.setText(plate); //设置车组名称
                            //搜索单车切换车辆数据
                            switchSubscript(vehID);
                            switchMarker(vehID, true);
                        }
                    });
                    showForwardAnim();
                } else {
                    if (noData == false) {
                        ToastUtil.showShort("该账号没有车辆");
                    } else {
                        ToastUtil.showShort("正在获取数据,请稍后");
                    }
                }
                break;

            case R.id.activity_cloudmonitor_imageview_location:
                Object tag = ivLocation.getTag();
                LatLng moveLatLng = null;
                // With tag "Veh" the tap centers on the vehicle, through switchMarker or
                // switchAlarmMarker, and flips the tag to "Peo" for the next tap.
                if (tag.equals("Veh")) {
                    if (isRealTimeData) {
                        // An empty plate means no vehicle has been selected, so there is nothing
                        // to center on.
                        if (TextUtils.isEmpty(cloudPlate)) {
                            ToastUtil.showShort("请先选择车组获取车辆数据");
                            return;
                        }
                        if (mapVehicle.get(vehID) != null) {
                            switchMarker(vehID, false);
                            ivLocation.setTag("Peo");
                        } else {
                            ToastUtil.showShort(cloudPlate + "\n无位置信息");
                        }
                    } else {
                        switchAlarmMarker(dynamicData);
                        ivLocation.setTag("Peo");
                    }
                } else if (tag.equals("Peo")) {
                    if (peolatLng != null) {
                        // aMap.clear() removes every overlay, the vehicle marker included; marker
                        // still refers to it, and the next switchMarker call removes it again
                        // before drawing.
                        aMap.clear();
                        moveLatLng = peolatLng;
                        ivLocation.setImageResource(R.mipmap.lc_car);
                        ToastUtil.showShort("正在切换人的位置");
                        options = new MarkerOptions();
                        options.anchor(0.5f, 0.5f);
                        mkPeople = aMap.addMarker(options);
                        mkPeople.setIcon(peoplePostion);
                        mkPeople.setPosition(moveLatLng);
                        ivLocation.setTag("Veh");
                    } else {
                        ToastUtil.showShort("正在获取您的位置");
                    }
                }
                // Only the person branch sets moveLatLng; the vehicle branch moves the camera
                // inside switchMarker.
                if (moveLatLng != null) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(moveLatLng), 500, null);
                }
                break;

            case R.id.activity_cloudmonitor_imageview_left:

                // Arrow taps stop single-vehicle polling and return to real-time mode before
                // stepping, so a poll cannot replace the stepped vehicle.
                if (scheduledThreadPool != null) {
                    scheduledThreadPool.shutdown();
                    scheduledThreadPool = null;
                }
                if (!isRealTimeData) {
                    isRealTimeData = true;
                }
                // Steps back by one vehicle in the current bucket; the right arrow steps forward
                // by one.
                switchMarker(-1);
                break;
            case R.id.activity_cloudmonitor_imageview_right:

                if (scheduledThreadPool != null) {
                    scheduledThreadPool.shutdown();
                    scheduledThreadPool = null;
                }
                if (!isRealTimeData) {
                    isRealTimeData = true;
                }
                switchMarker(1);
                break;
            case R.id.activity_cloudmonitor_edittext_search:
                // Tapping the search box closes the popups, gives it focus and repeats the search
                // if two or more characters are already typed.
                popuDismiss(true);
                etSearch.setFocusable(true);
                etSearch.setFocusableInTouchMode(true);
                etSearch.requestFocus();

                String keyword = etSearch.getText().toString();
                if (!TextUtils.isEmpty(keyword) && keyword.length() > 1)
                    if (evCloudService != null) {
                        evCloudService.setSearchListener(vSearchResult, keyword);
                    }
                break;
            default:

                break;
        }
    }

    // 位置刷新

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Stores the device position; a null fix, or a latitude or longitude at or below zero, is
        // dropped and the previous position is kept.
        if (amapLocation == null) {
            return;
        }
        double lat = amapLocation.getLatitude();
        double lon = amapLocation.getLongitude();

        if (lat <= 0 || lon <= 0) {
            return;
        }

        peolatLng = new LatLng(lat, lon);

    }

    /**
     * Inflates the same layout as getInfoWindow; AMap uses getInfoWindow when it returns a view,
     * which it always does here.
     */
    @Override
    public View getInfoContents(Marker marker) {
        LinearLayout mLL = new LinearLayout(this);
        return LayoutInflater.from(this).inflate(
                R.layout.layout_marker_ev, mLL, false);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        LinearLayout mLL = new LinearLayout(this);
        View infoWindow = LayoutInflater.from(this).inflate(R.layout.layout_marker_ev, mLL,
                false);
        tvInfoTitle = (TextView) infoWindow
                .findViewById(R.id.layout_marker_textview_info);
        tvInfoLocation = (TextView) infoWindow.findViewById(R.id.layout_marker_textview_location);
        tvLead = (TextView) infoWindow.findViewById(R.id.layout_marker_textview_lead);
        tvLead.setOnClickListener(this);
        tvPath = (TextView) infoWindow.findViewById(R.id.layout_marker_textview_path);
        tvPath.setOnClickListener(this);
        tvDetail = (TextView) infoWindow.findViewById(R.id.layout_marker_textview_detail);
        tvDetail.setOnClickListener(this);
        JSONObject jo = null;

        // The record comes from mapVehicle in real-time mode and from dynamicData otherwise,
        // matching the data getVehicleInfo formats.
        if (isRealTimeData) {
            String str = getVehicleInfo(vehID, isRealTimeData);
            tvInfoTitle.setText(str);
            jo = mapVehicle.get(vehID);
        } else {
            String str = getVehicleInfo(vehID, isRealTimeData);
            tvInfoTitle.setText(str);
            jo = dynamicData;
        }

        String locType = jo.optString("n");
        // "n" codes map to labels: 1 satellite, 2 Wifi, 3 multi-station, 4 single-station. Code 0
        // shows "不定位" except for two particular app_name values, where the label is hidden.
        if (locType.equals("0")) {
            String appName = getResources().getString(R.string.app_name);
            if (appName.equals("智驾云") || appName.equals("智驾通17")) {
                tvInfoLocation.setVisibility(View.GONE);
            } else {
                tvInfoLocation.setVisibility(View.VISIBLE);
                tvInfoLocation.setText("不定位");
            }
        } else if (locType.equals("1")) {
            tvInfoLocation.setVisibility(View.VISIBLE);
            tvInfoLocation.setText("卫星");
        } else if (locType.equals("2")) {
            tvInfoLocation.setVisibility(View.VISIBLE);
            tvInfoLocation.setText("Wifi");
        } else if (locType.equals("3")) {
            tvInfoLocation.setVisibility(View.VISIBLE);
            tvInfoLocation.setText("多基站");
        } else if (locType.equals("4")) {
            tvInfoLocation.setVisibility(View.VISIBLE);
            tvInfoLocation.setText("单基站");
        } else {
            tvInfoLocation.setVisibility(View.GONE);
        }
        //获取经纬度
        double lon = jo.optDouble("i");
        double lat = jo.optDouble("j");
        LatLng latLng = new LatLng(lat, lon);
        if (latLng != null) {
            addressConverter.coord(latLng);
            LatLng cvlatlng = addressConverter.convert();
            // The geocoder answers asynchronously with the converted position; the callback
            // rewrites the title once the address is known.
            new GeoCoder(this, cvlatlng,
                    new CoderResult() {

                        @Override
                        public void address(String address, String city) {
                            if (address != null) {
                                String vehdata = tvInfoTitle.getText().toString();
                                // getVehicleInfo always ends with "地址：", so this index finds the
                                // placeholder line, which is then replaced.
                                int sublength = vehdata.indexOf("地址：");
                                vehdata = vehdata.substring(0, sublength);
                                // Addresses over 12 characters are split: the first 12, a line
                                // break, then the rest wrapped at 15 by lengthDivision. For
                                // example, 20 characters become 12 plus a line of 8.
                                tvInfoTitle.setText(vehdata + "地址：" + (address.length() > 12 ? address.substring(0, 12) + "\n"
                                        + new CommonUtil().lengthDivision(15, address.substring(12)) : address));
                            }

                        }
                    });
        }
        return infoWindow;

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Tapping an open window hides it and returns true to consume the tap; otherwise the
        // window is shown and false lets AMap's default handling run too.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            return true;
        } else {
            marker.showInfoWindow();
            return false;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mapView.invalidate();
        // A map tap closes only the light popups; the vehicle, alarm and correlation lists stay
        // open because isDismiss is false.
        popuDismiss(false);
        CommonUtil.hiddenKeyboard(CloudMonitorActivity.this, false, etSearch);
        CommonUtil.hiddenKeyboard(CloudMonitorActivity.this, false, etPwd);
    }

    // 切换单车车辆
    private void switchMarker(int num) {
        // Steps the cursor of the current bucket by num, wrapping at both ends, and draws the
        // vehicle found there.
        int index = pagerIndex;

        // A null array or bucket means no vehicle result has arrived yet, so nothing is stepped.
        if (arrayFragments == null) {
            ToastUtil.showShort("正在请求数据,请稍后");
            return;
        } else if (arrayFragments[index] == null) {
            ToastUtil.showShort("正在请求数据,请稍后");
            return;
        }
        if (arrayFragments[index].length() == 0)
        {
            if (index == 0) {
                ToastUtil.showShort("没有车辆");
            } else if (index == 1) {
                ToastUtil.showShort("没有在线车辆");
            } else if (index == 2) {
                ToastUtil.showShort("没有离线车辆");
            } else if (index == 3) {
                ToastUtil.showLong("没有报警车辆");
            }
            return;
        }
        // Adding the length keeps the sum non-negative before the modulo. For example, length 5,
        // cursor 0, num -1: 0 + 4 = 4, 4 % 5 = 4; and from 4 with num 1: 4 + 6 = 10, 10 % 5 = 0.
        switchIndex[index] += num + arrayFragments[index].length();
        switchIndex[index] = switchIndex[index]
                % arrayFragments[index].length();
        JSONObject vehicle = arrayFragments[index]
                .optJSONObject(switchIndex[index]);
        // An entry with "p" 5 is skipped by stepping again in the same direction while the bucket
        // has some other status; if every entry is 5, nothing is drawn.
        if (vehicle.optInt("p") == 5) {
            if (hasUnexpiredVehicle(arrayFragments[index])) {
                switchMarker(num);
            }
        } else {
            cloudPlate = vehicle.optString("c");
            vehID = vehicle.optString("a");
            switchMarker(vehID, false);
        }

    }

    /**
     * Returns true as soon as one entry has a "p" other than 5, which tells switchMarker(int) that
     * stepping again will reach a drawable vehicle.
     */
    private boolean hasUnexpiredVehicle(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optInt("p") != 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * EV信息列表选择车辆id切换车牌号车辆id下标
     *
     * @param vehId
     */

    private void switchSubscript(String vehId) {
        // Finds vehId in the current bucket by "a" and moves that bucket's cursor to it, so the
        // arrows continue from the chosen vehicle; if no entry matches, the cursor is left as it
        // was.
        int index = pagerIndex;
        ivSwitchLeft.setVisibility(View.VISIBLE);
        ivSwitchRight.setVisibility(View.VISIBLE);
        if (arrayFragments == null) {
            ToastUtil.showShort("正在请求数据,请稍后");
            return;
        } else if (arrayFragments[index] == null) {
            ToastUtil.showShort("正在请求数据,请稍后");
            return;
        }
        if (arrayFragments[index].length() == 0) {
            if (index == 0) {
                ToastUtil.showShort("没有车辆");
            } else if (index == 1) {
                ToastUtil.showShort("没有在线车辆");
            } else if (index == 2) {
                ToastUtil.showShort("没有离线车辆");
            } else if (index == 3) {
                ToastUtil.showShort("没有报警车辆");
            }
        } else {
            for (int i = 0; i < arrayFragments[index].length(); i++) {
                String plate = arrayFragments[index].optJSONObject(i).optString("a");
                if (plate.equals(vehId)) { //当前车辆id
                    switchIndex[index] = i;
                    return;
                }
            }
        }

    }

    private void switchMarker(String vehId, boolean isInfoWindow) {
        // With isInfoWindow true, all popups are closed first so the drawn vehicle is not covered.
        if (isInfoWindow) popuDismiss(true);
        // Returns without drawing when the id is not in the loaded group.
        if (mapVehicle == null||mapVehicle.get(vehId)==null) {
            return;
        }
        JSONObject data = mapVehicle.get(vehId);
        cloudPlate = data.optString("c");
        // vehID is rewritten as the decimal text of "a" read as a long, so later lookups use that
        // form of the key.
        vehID = String.valueOf(data.optLong("a"));
        vehGroupID = String.valueOf(data.optInt("e"));
        //有关联车辆时显示关联按钮
        if(data.optInt("car")==0){
            ivCorrelation.setVisibility(View.INVISIBLE);
        }else{
            ivCorrelation.setVisibility(View.VISIBLE);
        }
        double lon = data.optDouble("i");
        double lat = data.optDouble("j");

        // Drawing is skipped only when a coordinate is 0 and "p" is 0; other statuses with a zero
        // coordinate are still drawn.
        if ((lon == 0 || lat == 0) && data.optInt("p") == 0) {
            if (marker != null) {
                marker.remove();
            }
            // The toast appears only while the screen is in the foreground, so background redraws
            // stay silent.
            if (isPause) {
                ToastUtil.showShort(data.optString("c") + "\n无位置信息");
            }
            return;
        }
        LatLng latLng = new LatLng(lat, lon);
        // coord is set once, and the later convert calls all return the position for this
        // coordinate.
        converter.coord(latLng);
        if (marker != null) {
            marker.remove();
        }
        options = new MarkerOptions();
        options.anchor(0.5f, 0.5f);
        options.visible(true);
        isShowInfoWindow = true;
        // Only the first drawing zooms to level 15; later ones just pan. The flag is shared with
        // switchAlarmMarker, so whichever draws first takes the zoom.
        if(isFirstShowMarker) aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(converter.convert(),15));
        else aMap.animateCamera(CameraUpdateFactory.changeLatLng(converter.convert()));
        isFirstShowMarker = false;
        marker = aMap.addMarker(options);
        if (data.optInt("p") == 1) {
            marker.setIcon(carOnline);
        } else if (data.optInt("p") == 2) {
            marker.setIcon(carParking);
        } else if (data.optInt("p") == 4) {
            marker.setIcon(carAlarm);
        } else {
            marker.setIcon(carOffline);
        }
        marker.setPosition(converter.convert());
        marker.setTitle(data.optString("c"));
        int angle = data.optInt("m");
        // The marker is rotated by 360 minus "m"; for example, m 90 gives 270.
        marker.setRotateAngle(360 - angle);
        marker.showInfoWindow();

        ivLocation.setImageResource(R.mipmap.lc_people);
        vehlatlng = converter.convert();

        // Every draw broadcasts the current vehicle and device positions with the status string.
        carinfoIntent.putExtra("naviVehLatLng", vehlatlng);
        carinfoIntent.putExtra("naviPeoLatLng", peolatLng);
        carinfoIntent.putExtra("naviVehState", data.optString("p"));


        sendBroadcast(carinfoIntent);
        // Once a reference point exists, a move of more than 1000 m sends the update broadcast and
        // moves the reference forward, so the next trigger needs another 1000 m from here.
        if (naviVehLatLng != null) {

            distance = AMapUtils.calculateLineDistance(naviVehLatLng, vehlatlng);
            if (distance > 1000) {
                intent.putExtra("naviVehLatLng", vehlatlng);
                intent.putExtra("naviPeoLatLng", peolatLng);
                sendBroadcast(intent);

                naviVehLatLng = vehlatlng;
            }
        }
    }

    /**
     * Started in initPopuWidget and reposted every 10 s until onDestroy removes it. Each pass
     * redraws vehID from mapVehicle whenever a plate is set.
     */
    Runnable updataInfoWindowRunnable = new Runnable() {
        @Override
        public void run() {
            /***弹出infowindow且有cloudplate时*/
            if (!TextUtils.isEmpty(cloudPlate)) {
                switchMarker(vehID, false);
            }
            handler.postDelayed(updataInfoWindowRunnable, 10 * 1000);
        }
    };

    /**
     * 根据单车查询的数据显示车辆位置
     *
     * @param jo
     */
    private void switchAlarmMarker(JSONObject jo) {
        // Draws a vehicle from a single-vehicle record and switches to that mode, so the info
        // window and menu actions then read dynamicData.
        isRealTimeData = false;
        double lon = jo.optDouble("i");
        double lat = jo.optDouble("j");

        // The id, group and plate are taken from this record, so later actions target the
        // looked-up vehicle.
        vehID = String.valueOf(jo.optLong("a"));
        vehGroupID = String.valueOf(jo.optInt("e"));
        cloudPlate = String.valueOf(jo.optString("c"));
        //有关联车辆时显示关联按钮
        if(jo.optInt("car")==0){
            ivCorrelation.setVisibility(View.INVISIBLE);
        }else{
            ivCorrelation.setVisibility(View.VISIBLE);
        }

        // Same skip rule as switchMarker: a zero coordinate with "p" 0 removes the old marker and
        // draws nothing.
        if ((lon == 0 || lat == 0) && jo.optInt("p") == 0) {
            if (marker != null) {
                marker.remove();
            }
            if (isPause) {
                ToastUtil.showShort(jo.optString("c") + "\n无位置信息");
            }
            return;
        }
        LatLng latLng = new LatLng(lat, lon);
        converter.coord(latLng);
        if (marker != null) {
            marker.remove();
        }
        options = new MarkerOptions();
        options.anchor(0.5f, 0.5f);
        isShowInfoWindow = true;
        if(isFirstShowMarker) aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(converter.convert(),15));
        else aMap.animateCamera(CameraUpdateFactory.changeLatLng(converter.convert()));
        isFirstShowMarker = false;
        marker = aMap.addMarker(options);
        // "p" is compared as a string here, so the value "1" picks the online icon just as the
        // integer 1 does in switchMarker.
        if (jo.optString("p").equals("1")) {
            marker.setIcon(carOnline);
        } else if (jo.optString("p").equals("2")) {
            marker.setIcon(carParking);
        } else if (jo.optString("p").equals("4")) {
            marker.setIcon(carAlarm);
        } else {
            marker.setIcon(carOffline);
        }

        vehlatlng = converter.convert();
        marker.setPosition(vehlatlng);
        marker.setTitle(jo.optString("c"));
        int angle = jo.optInt("m");
        marker.setRotateAngle(360 - angle);
        marker.showInfoWindow();

        ivLocation.setImageResource(R.mipmap.lc_people);

        carinfoIntent.putExtra("naviVehLatLng", vehlatlng);
        carinfoIntent.putExtra("naviPeoLatLng", peolatLng);
        carinfoIntent.putExtra("naviVehState", jo.optString("p"));


        sendBroadcast(carinfoIntent);
        if (naviVehLatLng != null) {

            distance = AMapUtils.calculateLineDistance(naviVehLatLng, vehlatlng);
            if (distance > 1000) {
                intent.putExtra("naviVehLatLng", vehlatlng);
                intent.putExtra("naviPeoLatLng", peolatLng);
                sendBroadcast(intent);

                naviVehLatLng = vehlatlng;
            }
        }
    }

    /**
     * True until the first marker is drawn; switchMarker and switchAlarmMarker both read and clear
     * it.
     */
    private boolean isFirstShowMarker = true;

    /**
     * 缩放bitmap成更小的bitmap
     *
     * @param bd
     * @return
     */
    private Bitmap fitMarker(BitmapDrawable bd) {

        // Scales the icon so its width becomes one twentieth of the screen width, using the same
        // factor for height to keep its shape; for example a 108 px icon on a 1080 px screen is
        // scaled by 0.5 to 54 px.
        Bitmap bitmap = bd.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 设置想要的大小
        float perWidth = displayPx[0];
        int newWidth = (int) (perWidth / 20);
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = scaleWidth;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);


        return newBitmap;
    }


    /**
     * 单车的车辆信息
     *
     * @param vehid
     * @param isRealTimeData 是否是实时数据
     * @return
     */
    private String getVehicleInfo(String vehid, boolean isRealTimeData) {
        // Builds the info-window text line by line from the record's fields: plate, speed,
        // direction, signal, optional fix time, battery and alarms, then status. It ends with the
        // address placeholder.
        JSONObject object;
        if (isRealTimeData) {
            object = mapVehicle.get(vehid);
        } else {
            object = dynamicData;
        }
        String info = "车牌：" + object.optString("c");
        info += "\n" + "速度：" + object.optString("k") + "km/h";
        String angle = CommonUtil.getAngleDecribe(object.optString("m"));
        info += "\n" + "方向：" + angle;
        info += "\n" + "信号：" + object.optString("h");
        // The fix-time line appears whenever "PT" occurs anywhere in the serialized record, and
        // its value is parsed as milliseconds.
        if (object.toString().contains("PT")) {
            String time = UtilDate.changeMsecToTime(Long.valueOf(object.optString("PT")));
            info += "\n" + "定位：" + time;
        }
        //电量信息
        if(object.has("o")){
            // A battery line is added only for a non-empty "o", shown with a percent sign.
            String state = object.optString("o");
            if (state.length() > 0) {
                info += "\n" + "电量：" + state + "%";
            }
        }
        if (object.has("l") && !TextUtils.isEmpty(object.optString("l"))) {
            // Commas in the alarm list become spaces, and the text is wrapped at 14 characters per
            // line.
            String alarm = object.optString("l").replace(",", " ");
            info += "\n" + "报警：" + new CommonUtil().lengthDivision(14, alarm);
        }

        if (object.optInt("p") == 1 || object.optInt("p") == 2) {  //在线或停靠时
            // For "p" 1 or 2 the full-width colon in "g" becomes a comma; for "p" 4 only the part
            // after that colon is kept, so "报警：超速" becomes "状态：报警,超速".
            info += "\n" + "状态：" + object.optString("g").replace("：", ",");

        } else if (object.optInt("p") == 4) {
            info += "\n" + "状态：报警," + object.optString("g").split("：")[1];
        } else {  //计算离线时间
            // Offline time is now minus login time plus "g". For example, g 3,600,000 and 60,000
            // ms since login pass 3,660,000 ms to getBreakOffTime.
            long sysTime = System.currentTimeMillis() - Resource.LOGIN_SYSTEM_TIME + object.optLong("g", 0);
            String iotwoString = CommonUtil.getBreakOffTime(sysTime);
            info += "\n" + "状态：离线," + iotwoString;
        }
        // The placeholder is replaced by the geocoder callback set up in getInfoWindow.
        info += "\n" + "地址：正在获取...";
        return info;
    }

    @SuppressLint("WrongConstant")
    private void initPopuWidget() {

        /***地图pop、popupwindow*/
        //地图切换
        View map_view = LinearLayout.inflate(context, R.layout.layout_cloud_map_control, null);
        // The map-control popup ignores focus and is closed by outside taps or by popuDismiss.
        mapControlWindow = new PopupWindow(map_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mapControlWindow.setOutsideTouchable(true);
        mapControlWindow.setFocusable(false);
        mapControlWindow.setContentView(map_view);
        mapControlWindow.setBackgroundDrawable(null);
        ivMapType = (ImageView) map_view.findViewById(R.id.layout_cloudmonitor_imageview_maptype);
        ivTraffic = (ImageView) map_view.findViewById(R.id.layout_cloudmonitor_imageview_traffic);
        ivStreet = (ImageView) map_view.findViewById(R.id.layout_cloudmonitor_img_street);
        // This mutates ivMapControl's own LayoutParams and shares that same object with the three
        // popup icons, so all four views use one size object.
        LinearLayout.LayoutParams layoutParams_mapType_iv = (LinearLayout.LayoutParams) ivMapControl.getLayoutParams();
        layoutParams_mapType_iv.width = displayPx[0] / 7;
        layoutParams_mapType_iv.height = displayPx[0] / 7;
        ivMapType.setLayoutParams(layoutParams_mapType_iv);
        ivMapType.setOnClickListener(this);
        ivTraffic.setLayoutParams(layoutParams_mapType_iv);
        ivTraffic.setOnClickListener(this);
        ivStreet.setLayoutParams(layoutParams_mapType_iv);
        ivStreet.setOnClickListener(this);

        /*****搜索列表选择弹窗*****/
        View selectview = LinearLayout.inflate(context, R.layout.window_select, null);
        // 创建弹出框
        selectwindow = new PopupWindow(selectview, displayPx[0], displayPx[1] / 5 * 2);
        selectwindow.setOutsideTouchable(true);
        selectwindow.setFocusable(false);
        selectwindow.setContentView(selectview);
        Drawable bg = context.getResources().getDrawable(R.mipmap.bg_trans);
        selectwindow.setBackgroundDrawable(bg);
        lvSelect = (ListView) selectview.findViewById(R.id.window_select_listview_select);
        tvSelect = (TextView) selectview.findViewById(R.id.window_select_textview_select_noresult);
        /** 车辆列表*/

        View emuview = LinearLayout.inflate(context, R.layout.window_cloud_emu, null);
        // The vehicle list takes 74% of the screen height and ignores outside taps, so it closes
        // only through popuDismiss or when a group loads.
        emuwindow = new PopupWindow(emuview, LayoutParams.MATCH_PARENT,
                (int) ((double) displayPx[1] * 0.74));
        emuwindow.setOutsideTouchable(false);
        emuwindow.setFocusable(false);
        emuwindow.setContentView(emuview);
        Drawable bgEmu = context.getResources().getDrawable(R.color.white);
        emuwindow.setBackgroundDrawable(bgEmu);
        //设置窗口不会覆盖键盘
        emuwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        emuwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        tvCloudEmuback = (TextView) emuview.findViewById(R.id.window_cloud_emuback);
        topLinear = (LinearLayout) emuview.findViewById(R.id.window_cloud_emutoplinear);
        tabAll = (TextView) emuview.findViewById(R.id.window_cloud_emutab_all);
        tabOnline = (TextView) emuview.findViewById(R.id.window_cloud_emutab_online);
        tabOffline = (TextView) emuview.findViewById(R.id.window_cloud_emutab_offline);
        lvCloudEmu = (ListView) emuview.findViewById(R.id.window_cloud_emulist);
        tvTabs = (new TextView[]{tabAll, tabOnline, tabOffline});
        tabAll.setOnClickListener(this);
        tabOnline.setOnClickListener(this);
        tabOffline.setOnClickListener(this);


        //底部报警记录
        View alarm_view = LinearLayout.inflate(context, R.layout.window_cloud_alarm, null);
        // Measuring with unspecified specs gives the view a measured size before it is first
        // shown.
        alarm_view.measure(0, 0);
        alarmwindow = new PopupWindow(alarm_view,
                displayPx[0], (int) (displayPx[1] * 0.35));
        alarmwindow.setOutsideTouchable(false);
        alarmwindow.setFocusable(false);
        alarmwindow.setContentView(alarm_view);
        Drawable bgAlarm = context.getResources().getDrawable(R.color.white);
        alarmwindow.setBackgroundDrawable(bgAlarm);
        lvCloudAlarm = (ListView) alarm_view.findViewById(R.id.window_cloud_alarmlist);
        tvAlarmnum = (TextView) alarm_view.findViewById(R.id.window_cloud_alarmnum);
        // Tapping the alarm header closes the alarm popup.
        tvAlarmnum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alarmwindow != null && alarmwindow.isShowing()) {
                    alarmwindow.dismiss();
                }
            }
        });
        /*底部报警*/
        lvCloudAlarm.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Stores the first visible row so reopening the alarm list can scroll back to it.
                alarmListSelection = firstVisibleItem;

            }
        });
        //关联车辆
        View correlationview = LinearLayout.inflate(context, R.layout.window_cloud_alarm, null);
        // The correlation popup reuses the alarm layout, so its header and list ids are the alarm
        // ones.
        correlationview.measure(0, 0);
        correlationWindow = new PopupWindow(correlationview,
                displayPx[0], (int) (displayPx[1] * 0.35));
        correlationWindow.setOutsideTouchable(true);
        correlationWindow.setBackgroundDrawable(new BitmapDrawable());
        correlationWindow.setFocusable(false);
        correlationWindow.setContentView(correlationview);

        Drawable bgCorrelation = context.getResources().getDrawable(R.color.white);
        correlationWindow.setBackgroundDrawable(bgCorrelation);
        lvCloudCorrelation = (ListView) correlationview.findViewById(R.id.window_cloud_alarmlist);
        tvCorrelationNum = (TextView) correlationview.findViewById(R.id.window_cloud_alarmnum);
        tvCorrelationNum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (correlationWindow != null && correlationWindow.isShowing()) {
                    correlationWindow.dismiss();
                }
            }
        });
        /*底部关联*/
        lvCloudCorrelation.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Stores the correlation list's first visible row so a reload can restore the
                // scroll position.
                correlationListSelection = firstVisibleItem;

            }
        });
        //数据上报
        View report_view = LinearLayout.inflate(context, R.layout.layout_cloud_datareport, null);
        // Measured in advance so onClick can read getMeasuredHeight when placing the popup above
        // the bar before it has ever been shown.
        report_view.measure(0, 0);
        datareport = new PopupWindow(report_view, (int) (displayPx[0] * 0.4), LayoutParams.WRAP_CONTENT);
        datareport.setOutsideTouchable(false);
        datareport.setFocusable(false);
        datareport.setContentView(report_view);
        Drawable bgReport = context.getResources()
                .getDrawable(R.drawable.datareport);
        datareport.setBackgroundDrawable(bgReport);
        tvlowpower = (TextView) report_view.findViewById(R.id.datareport_lowpower);
        tvhistoryalarm = (TextView) report_view.findViewById(R.id.datareport_alarm);
        tvlowpower.setOnClickListener(this);
        tvhistoryalarm.setOnClickListener(this);

        // 控制中心
        View control_view = LinearLayout.inflate(context, R.layout.layout_cloud_controlcenter, null);
        // The control center is measured the same way; its height feeds the 1.075 offset in
        // onClick.
        control_view.measure(0, 0);
        controlcenter = new PopupWindow(control_view, (int) (displayPx[0] * 0.4), LayoutParams.WRAP_CONTENT);
        controlcenter.setOutsideTouchable(false);
        controlcenter.setFocusable(false);
        controlcenter.setContentView(control_view);
        Drawable bg_control = context.getResources()
                .getDrawable(R.drawable.datareport);
        controlcenter.setBackgroundDrawable(bg_control);
        tvbreak_off = (TextView) control_view.findViewById(R.id.control_tvbreak_off);
        tvrecovery = (TextView) control_view.findViewById(R.id.control_tvrecovery);
        tva5mreturn = (TextView) control_view.findViewById(R.id.control_a5m_return);
        tvAcarSetting = (TextView) control_view.findViewById(R.id.control_acar_setting);
        tva5return = (TextView) control_view.findViewById(R.id.control_tva5return);
        tvkmreturn = (TextView) control_view.findViewById(R.id.control_tvkmreturn);
        tvtimingreturn = (TextView) control_view.findViewById(R.id.control_tvtimingreturn);
        tvpush = (TextView) control_view.findViewById(R.id.control_tvpush);
        tvchange_info = (TextView) control_view.findViewById(R.id.change_info);
        tva5return.setOnClickListener(this);
        tvkmreturn.setOnClickListener(this);
        tva5mreturn.setOnClickListener(this);
        tvAcarSetting.setOnClickListener(this);
        tvbreak_off.setOnClickListener(this);
        tvrecovery.setOnClickListener(this);
        tvpush.setOnClickListener(this);
        tvchange_info.setOnClickListener(this);
        tvtimingreturn.setOnClickListener(this);

        // Starts the 10 s redraw loop; the first run executes on the next main-loop pass.
        handler.post(updataInfoWindowRunnable);
    }

    /**
     * 设置下方选中
     *
     * @param selected
     */
    private void setTabSelector(int selected) {
        // The selected tab gets the theme background with white text; the others get a transparent
        // background with theme-colored text. All three selected branches apply the same color.
        for (int i = 0; i < tvTabs.length; i++) {
            if (i == selected) {
                if (i == 0) {
                    tvTabs[i].setBackgroundResource(R.color.thememain);
                } else if (i == tvTabs.length - 1) {
                    tvTabs[i].setBackgroundResource(R.color.thememain);
                } else {
                    tvTabs[i]
                            .setBackgroundResource(R.color.thememain);
                }
                tvTabs[i].setTextColor(context.getResources().getColor(
                        R.color.white));
            } else {
                tvTabs[i].setBackgroundResource(R.color.trans);
                tvTabs[i].setTextColor(context.getResources().getColor(
                        R.color.thememain));
            }

        }
    }

    /**
     * Compares strings by Chinese collation keys; when either argument is null it returns 1,
     * whatever the order of the arguments.
     */
    public class order implements Comparator<String> {
        Collator collator = Collator.getInstance(Locale.CHINESE);

        @Override
        public int compare(String lhs, String rhs) {
            if (lhs != null && rhs != null) {

                return collator.getCollationKey(lhs).compareTo(
                        collator.getCollationKey(rhs));
            }
            return 1;
        }
    }


    /**
     * 模糊查询列表
     */
    CloudSearchResult vSearchResult = new CloudSearchResult() {

        // Builds the result list: first the groups from arrayEmu whose "vehGroupName" contains the
        // typed text, then the rows returned by the service. An empty result shows the no-result
        // text at content height.
        @Override
        public void Content(final int result, final JSONArray arrayList) {
            JSONArray newData = new JSONArray();
            String etText = etSearch.getText().toString();
            for (int i = 0; i < CloudMonitorActivity.arrayEmu.length(); i++) {
                if (CloudMonitorActivity.arrayEmu.optJSONObject(i).optString("vehGroupName").contains(etText)) {
                    newData.put(CloudMonitorActivity.arrayEmu.optJSONObject(i));
                }
            }
            if (arrayList != null && arrayList.length() > 0) {
                for (int i = 0; i < arrayList.length(); i++) {
                    newData.put(arrayList.optJSONObject(i));
                }
            }

            if (newData != null && newData.length() > 0) {
                // With results the popup is 40% of the screen height, matching its initial
                // two-fifths size.
                selectwindow.setHeight((int) (displayPx[1] * 0.4));
                lvSelect.setVisibility(View.VISIBLE);
                tvSelect.setVisibility(View.GONE);
                selectAdapter = new SearchListAdapter(context, newData, mapOnline, seachClick);
                lvSelect.setAdapter(selectAdapter);
            } else {
                selectwindow.setHeight(LayoutParams.WRAP_CONTENT);
                tvSelect.setVisibility(View.VISIBLE);
                lvSelect.setVisibility(View.GONE);
            }

            // The popup drops below the search bar each time results arrive, even if it is already
            // open.
            selectwindow.showAsDropDown(layoutSearch);

        }
    };

    /**
     * Always closes the search, map-control, data-report and control popups; the vehicle, alarm
     * and correlation lists close only when isDismiss is true.
     */
    private void popuDismiss(boolean isDismiss) {
        if (selectwindow != null && selectwindow.isShowing()) {
            selectwindow.dismiss();
        }
        if (mapControlWindow != null && mapControlWindow.isShowing()) {
            mapControlWindow.dismiss();
        }
        if (emuwindow != null && emuwindow.isShowing() &&isDismiss) emuwindow.dismiss();
        if (alarmwindow != null && alarmwindow.isShowing() && isDismiss) {
            alarmwindow.dismiss();
        }
        if (correlationWindow != null && correlationWindow.isShowing() && isDismiss) {
            correlationWindow.dismiss();
        }
        if (datareport != null && datareport.isShowing()) {
            datareport.dismiss();

        }
        if (controlcenter != null && controlcenter.isShowing()) {
            controlcenter.dismiss();

        }

    }

    /**
     * 搜索列表点击
     */
    SearchClick seachClick = new SearchClick() {

        @Override
        public void content(int index, String str, String id) {
            // Index 1 is a group pick: the next vehicle result is treated as a load, so
            // vCloudResult jumps to that group's first vehicle.
            if (index == 1) {
                isLoad = true;
                pagerIndex = 0;
                groupId = id;
                tvtitle.setText(str);
                ToastUtil.showShort("请求车辆数据中...");
                isClickSearchGroup = true;//后台请求车辆信息前 标志位 快速切换多个车组时，请求数据出错
                evCloudService.setVehListener(vCloudResult, id);
            } else if (index == 2) {
                // 单车切换车辆
                if (index == 2) {
                    CommonUtil.hiddenKeyboard(context, false, etSearch);
                    popuDismiss(true);
                }
                // Index 2 is a single vehicle, with str holding its status code; status 5 stops
                // with a renewal toast before any lookup.
                singleVehId = id;
                //5表示服务到期
                if (Integer.valueOf(str) == 5) {
                    ToastUtil.showShort("该车服务已到期，请您及时续费");
                    return;
                }

                // One immediate lookup draws the vehicle, and then polling starts unless it is
                // already running.
                getVehDetail(id, false);
                if(scheduledThreadPool==null){
                    geTheartBeatState();
                }
            }
        }
    };

    private void requestCorrelation() {
        // Requests vehicles related to correlationVehId and shows them in the correlation popup
        // above the bottom bar.
        Map<String,String> map = new HashMap<String,String>();
        map.put("vehicleId",correlationVehId);
        CloudRequest.sendRecordRequest(this,"http/CarVehicle/GetRealTimeByVehListState.json",map,new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    JSONArray array = json.optJSONArray("obj");
                    disMissProgressBar();
                    popuDismiss(true);
                    // The count reads 0 when the response has no "obj" array; the adapter is still
                    // built with that array.
                    if (array != null && array.length() != 0) {

                        tvCorrelationNum.setText("关联车辆" + "(" + array.length() + ")" + "辆");
                    } else {

                        tvCorrelationNum.setText("关联车辆" + "(" + 0 + ")" + "辆");
                    }

                    correlationAdapter = new CorrelationAdapter(context, array, alarmClick);
                    lvCloudCorrelation.setAdapter(correlationAdapter);
                    lvCloudCorrelation.setSelection(correlationListSelection);
                    int[] location = new int[2];
                    buttom_linear.getLocationOnScreen(location);

                    correlationWindow.showAtLocation(buttom_linear, Gravity.NO_GRAVITY, 0, (int) (location[1] - displayPx[1] * 0.351));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },null);
    }
    /*********************A5M一键设置设置**********************************/

    private void requestA5mTime() {
       // Fills the A5M dialog from the server: the spinner position comes from "mode" and the time
       // from "time", with the cursor moved to the end.
       Map<String,String>  map = new HashMap<>();
        map.put("vehicleId",a5mVehId);
        TrackingRequest.sendRecordRequest(this,TrackingApiConfig.TRACKING_HTTP_URL,"http/Monitor/QueryA5MSetInfo.json",map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (mEtTime != null && json.optString("flag").equals("1")) {
                        JSONObject jo = json.optJSONObject("obj");
                        mSpType.setSelection(jo.optInt("mode"));
                        mEtTime.setText(jo.optString("time"));
                        mEtTime.setSelection(mEtTime.getText().length());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, null);
    }

    private void requestKmTime() {
       // Fills the interval field from "obj" when the flag is "1" and the dialog's time field
       // exists.
       Map<String,String>  map = new HashMap<>();
        map.put("vehicleId",kmVehId);
        TrackingRequest.sendRecordRequest(this,TrackingApiConfig.TRACKING_HTTP_URL,"http/Monitor/QueryIntervalTime.json",map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    if(etTime!=null&&json.optString("flag").equals("1")){

                        etTime.setText(json.optString("obj"));
                        etTime.setSelection(etTime.getText().length());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },null);
    }

    private void requestAcarTime(){
        // Reads the ACAR settings: "btIsOn" "0" shows the open icon and sets the toggle on, and
        // any other value shows it off; the count and interval fields are filled as text.
        Map<String,String> map = new HashMap<>();
        map.put("vehicleId",acarVehId);
        TrackingRequest.sendRecordRequest(this,TrackingApiConfig.TRACKING_HTTP_URL,"http/Monitor/QueryAcarSetInfo.json",map,new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jo = new JSONObject(s);
                    if(jo.optString("flag").equals("1")){
                        JSONObject data = (JSONObject)jo.opt("obj");
                        if(data.has("btIsOn")){
                            if(Integer.valueOf(data.optString("btIsOn"))==0){
                                ivOpenAcar.setImageResource(R.mipmap.ic_open);
                                isAcarOpen = true;
                            }else{
                                ivOpenAcar.setImageResource(R.mipmap.ic_close);
                                isAcarOpen = false;
                            }
                            etAcarTimes.setText(""+data.optString("alarmCount"));
                            etAcarTimes.setSelection(etAcarTimes.getText().length());
                            etAcarNextTime.setText(""+data.optString("alarmInterval"));
                            etAcarNextTime.setSelection(etAcarNextTime.getText().length());
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },null);
    }

    private void showAcarPopupWindow() {
        // Builds a new ACAR dialog on every call and stores it in VerifyPwd, so the cancel and
        // confirm handlers close this instance.
        views = LinearLayout.inflate(this, R.layout.dialog_acar_edit, null);
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil.getScreenWidth(this) * 0.8), LayoutParams.WRAP_CONTENT);
        ivOpenAcar = (ImageView) views.findViewById(R.id.dialog_acar_open_iv);
        etAcarTimes = (EditText) views.findViewById(R.id.dialog_acar_times_et);
        etAcarNextTime = (EditText) views.findViewById(R.id.dialog_acar_next_time_et);
        tvCancle = (TextView) views.findViewById(R.id.dialog_acar_edit_cancel_tv);
        tvConfirm = (TextView) views.findViewById(R.id.dialog_acar_edit_certain_tv);
        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        //设置窗口不会覆盖键盘
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, 0);

        ivOpenAcar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isAcarOpen){
                    ivOpenAcar.setImageResource(R.mipmap.ic_open);
                    // The toggle's tag mirrors isAcarOpen as a string, but the confirm handler
                    // reads only the boolean.
                    ivOpenAcar.setTag("true");
                    isAcarOpen = true;
                }else{
                    ivOpenAcar.setImageResource(R.mipmap.ic_close);
                    ivOpenAcar.setTag("false");
                    isAcarOpen = false;
                }
            }
        });
        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VerifyPwd.dismiss();
                CommonUtil.forceHideKeybord(CloudMonitorActivity.this);

            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                 // The count and interval are required only when enabling; disabling sends without
                 // them.
                 if(isAcarOpen){
                     if(TextUtils.isEmpty(etAcarTimes.getText().toString())){
                         ToastUtil.showShort("请输入报警次数");
                         return;
                     }
                     if(TextUtils.isEmpty(etAcarNextTime.getText().toString())){
                         ToastUtil.showShort("请输入间隔时间");
                         return;
                     }
                 }
                Map<String,String> map = new HashMap<>();
                map.put("vehicleId",acarVehId);
                map.put("commandType","ACARSET");
                // Enabling sends "0,count,interval", for example "0,3,60"; disabling sends "1, ,
                // ".
                String msg = isAcarOpen?"0,"+etAcarTimes.getText().toString().trim()+","+etAcarNextTime.getText().toString().trim():"1, , ";
                map.put("commandMsg",msg);
                TrackingRequest.sendRecordRequest(context, TrackingApiConfig.TRACKING_HTTP_URL, "app/App/CommandDown.json", map, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optString("flag").equals("1")) {
                                ToastUtil.showShort("下发指令成功");
                                VerifyPwd.dismiss();

                                CommonUtil.forceHideKeybord(CloudMonitorActivity.this);

                            }else{
                                ToastUtil.showShort("下发指令失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String content) {
                        Log.i("TAG", content);
                        ToastUtil.showShort("下发指令失败");
                    }
                });

            }
        });


    }

    private void showA5MPopupWindow(){
        // Builds a new A5M dialog each time; its cancel and confirm handlers close this instance.
        mVA5m = LinearLayout.inflate(this,R.layout.dialog_a5m_setting,null);
        mPwA5m = new PopupWindow(mVA5m, (int) (CommonUtil.getScreenWidth(this) * 0.8), LayoutParams.WRAP_CONTENT);
        mSpType = (Spinner) mVA5m.findViewById(R.id.dialog_a5m_type_sp);
        mEtTime = (EditText) mVA5m.findViewById(R.id.dialog_a5m_return_time_et);
        tvCancle = (TextView) mVA5m.findViewById(R.id.dialog_a5m_edit_cancel_tv);
        tvConfirm = (TextView) mVA5m.findViewById(R.id.dialog_a5m_edit_certain_tv);
        mPwA5m.setOutsideTouchable(true);
        mPwA5m.setFocusable(true);
        mPwA5m.setContentView(mVA5m);
        //设置窗口不会覆盖键盘
        mPwA5m.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        mPwA5m.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPwA5m.showAtLocation(mVA5m, Gravity.CENTER, 0, 0);

        mEtTime.setVisibility(View.VISIBLE);
        // Tapping the field makes it focusable and asks CommonUtil to show the keyboard for it.
        mEtTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtTime.setFocusable(true);
                mEtTime.setFocusableInTouchMode(true);
                mEtTime.requestFocus();
                CommonUtil.hiddenKeyboard(CloudMonitorActivity.this, true, mEtTime);
            }
        });
        tvCancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mPwA5m.dismiss();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (TextUtils.isEmpty(mEtTime.getText().toString())) {
                    ToastUtil.showShort("请输入回传时间");
                    return;
                } else {
                    if (!TextUtils.isEmpty(mEtTime.getText().toString())) {
                        int num = Integer.valueOf(mEtTime.getText().toString());
                        // Only 1 to 255 is accepted; for example 300 or 0 is rejected with a
                        // toast.
                        if (num > 255 || num < 1) {
                            ToastUtil.showShort("请输入合法时间");
                            return;
                        }
                    }
                }

                Map<String, String> map = new HashMap<>();
                // A spinner item of "非运单模式" sends mode "0", and anything else sends "1"; the
                // message is "time|mode", for example "30|1".
                String state = mSpType.getSelectedItem().equals("非运单模式") ? "0" : "1";
                map.put("commandMsg", mEtTime.getText().toString() + "|" + state);
                map.put("commandType","A5MSET");
                map.put("vehicleId",a5mVehId);
                TrackingRequest.sendRecordRequest(CloudMonitorActivity.this, TrackingApiConfig.TRACKING_HTTP_URL, "app/App/CommandDown.json", map, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optString("flag").equals("1")) {
                                ToastUtil.showShort("命令下发成功");
                                mPwA5m.dismiss();
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                            } else {
                                ToastUtil.showShort(json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String content) {
                        ToastUtil.showShort(content);
                    }
                });

            }
        });
        // Toggling the soft keyboard when the dialog opens flips its current visibility.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

    }

    private void showA5E5PopupWindow() {

        // Reuses the common edit layout: the password field is hidden and the time field is
        // limited to 5 characters, so at most 99999 s can be typed.
        views = LinearLayout.inflate(
                this, R.layout.dialog_common_edit, null);
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil
                .getScreenWidth(this) * 0.8),
                LayoutParams.WRAP_CONTENT);
        etPwd = (EditText) views.findViewById(R.id.dialog_common_edit_pwd);
        etTime = (EditText) views.findViewById(R.id.dialog_common_edit_time);
        tvContent = (TextView) views.findViewById(R.id.dialog_common_edit_content_tv);
        tvCancle = (TextView) views.findViewById(R.id.dialog_common_edit_cancel_tv);
        tvConfirm = (TextView) views
                .findViewById(R.id.dialog_common_edit_certain_tv);
        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        //设置窗口不会覆盖键盘
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, 0);
        tvContent.setText("请输入定时回传时间(单位：s)");
        etPwd.setVisibility(View.GONE);
        etTime.setVisibility(View.VISIBLE);
        etTime.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        etTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                etTime.setFocusable(true);
                etTime.setFocusableInTouchMode(true);
                etTime.requestFocus();
                CommonUtil.hiddenKeyboard(CloudMonitorActivity.this, true, etTime);

            }
        });
        tvCancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                VerifyPwd.dismiss();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (TextUtils.isEmpty(etTime.getText().toString())) {
                    ToastUtil.showShort("请输入定时回传时间");
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                // The trimmed text is sent as a FIXEDBACK command to the id captured when the menu
                // entry was tapped.
                map.put("commandMsg", etTime.getText().toString().trim());
                map.put("commandType", "FIXEDBACK");
                map.put("vehicleId", a5e5VehId);
                TrackingRequest.sendRecordRequest(CloudMonitorActivity.this, TrackingApiConfig.TRACKING_HTTP_URL, "app/App/CommandDown.json", map, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.optString("flag").equals("1")) {
                                ToastUtil.showShort("命令下发成功");
                                VerifyPwd.dismiss();
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                            } else {
                                ToastUtil.showShort(json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String errorMsg) {
                        ToastUtil.showShort(errorMsg);
                    }
                });


            }
        });

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }
    //km里程
    private void showKmPopupWindow() {
        // Reuses the common edit layout for the report interval; the value is sent as an INTERVAL
        // command in the form "value|", for example "30|".
        views = LinearLayout.inflate(
                this, R.layout.dialog_common_edit, null);
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil
                .getScreenWidth(this) * 0.8),
                LayoutParams.WRAP_CONTENT);
        etPwd = (EditText) views.findViewById(R.id.dialog_common_edit_pwd);
        etTime = (EditText) views.findViewById(R.id.dialog_common_edit_time);
        tvContent = (TextView) views.findViewById(R.id.dialog_common_edit_content_tv);
        tvCancle = (TextView) views.findViewById(R.id.dialog_common_edit_cancel_tv);
        tvConfirm = (TextView) views
                .findViewById(R.id.dialog_common_edit_certain_tv);
        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        //设置窗口不会覆盖键盘
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, 0);
        tvContent.setText("请输入回传间隔(单位：s)");
        etPwd.setVisibility(View.GONE);
        etTime.setVisibility(View.VISIBLE);
        etTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                etTime.setFocusable(true);
                etTime.setFocusableInTouchMode(true);
                etTime.requestFocus();
                CommonUtil.hiddenKeyboard(CloudMonitorActivity.this, true, etTime);

            }
        });
        tvCancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                VerifyPwd.dismiss();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (TextUtils.isEmpty(etTime.getText().toString())) {
                    ToastUtil.showShort("请输入回传时间");
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("commandMsg", etTime.getText().toString() + "|");
                map.put("commandType", "INTERVAL");
                map.put("vehicleId", kmVehId);
                TrackingRequest.sendRecordRequest(CloudMonitorActivity.this, TrackingApiConfig.TRACKING_HTTP_URL, "app/App/CommandDown.json", map, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jo = new JSONObject(s);
                            if (jo.optString("flag").equals("1")) {
                                ToastUtil.showShort("命令下发成功");
                                VerifyPwd.dismiss();
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                            } else {
                                ToastUtil.showShort(jo.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String content) {
                        ToastUtil.showShort(content);
                    }
                });

            }
        });

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }

    //断油电/恢复油电 密码验证
    private void showPopupWindow(final boolean isoe) {
        // Password dialog for oil cut or restore; isoe is passed unchanged to getOilElectricity.
        views = LinearLayout.inflate(
                this, R.layout.dialog_common_edit, null);
        VerifyPwd = new PopupWindow(views, (int) (CommonUtil
                .getScreenWidth(this) * 0.8),
                LayoutParams.WRAP_CONTENT);
        etPwd = (EditText) views.findViewById(R.id.dialog_common_edit_pwd);
        etTime = (EditText) views.findViewById(R.id.dialog_common_edit_time);
        tvCancle = (TextView) views.findViewById(R.id.dialog_common_edit_cancel_tv);
        tvConfirm = (TextView) views
                .findViewById(R.id.dialog_common_edit_certain_tv);
        VerifyPwd.setOutsideTouchable(true);
        VerifyPwd.setFocusable(true);
        VerifyPwd.setContentView(views);
        //设置窗口不会覆盖键盘
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        VerifyPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, 0);
        etTime.setVisibility(View.GONE);
        etPwd.setVisibility(View.VISIBLE);
        etPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                etPwd.setFocusable(true);
                etPwd.setFocusableInTouchMode(true);
                etPwd.requestFocus();
                CommonUtil.hiddenKeyboard(CloudMonitorActivity.this, true, etPwd);

            }
        });
        tvCancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                VerifyPwd.dismiss();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                    ToastUtil.showShort("请输入密码");
                    return;
                }
                // The dialog closes before the password check, so a wrong password means opening
                // the entry again.
                if (VerifyPwd.isShowing()) {
                    VerifyPwd.dismiss();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                }
                // The typed text, trimmed, must equal the stored "cloudPassword" preference;
                // autoLogin rewrites that preference on each successful login.
                String password = (String) CommonUtil.getPreference("cloudPassword", String.class);
                if (!etPwd.getText().toString().trim().equals(password)) {
                    ToastUtil.showShort("密码错误！");
                    return;
                }
                getOilElectricity(isoe);
            }
        });

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }

    //下发断油电或恢复油电指令 true为恢复
    private void getOilElectricity(boolean isRecovery) {
        // Sends ONOIL when isRecovery is true and OFFOIL otherwise, with an empty message, to
        // OEVehId. The server's "msg" is shown whichever flag comes back.
        Map<String, String> map = new HashMap<>();
        map.put("commandMsg", "");
        if (isRecovery) {
            map.put("commandType", "ONOIL");
        } else {
            map.put("commandType", "OFFOIL");
        }
        map.put("vehicleId", OEVehId);
        CloudRequest.sendRecordRequest(this, "app/App/commandDown.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("flag") == 1) {
                        ToastUtil.showShort(json.optString("msg"));
                    } else {
                        ToastUtil.showShort(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMsg) {
                ToastUtil.showShort(errorMsg);
            }
        });
    }


    /**
     * 报警及关联车辆列表点击
     */
    AlarmClick alarmClick = new AlarmClick() {

        @Override
        public void content(int index, String str) {
            if(index == 2){  //关联单车
                CommonUtil.hiddenKeyboard(context, false, etSearch);
                popuDismiss(true);
            }
            singleVehId = str;
            getVehDetail(singleVehId, false);
            if(scheduledThreadPool==null){
                geTheartBeatState();
            }



        }
    };

    /**
     * 报警请求后报警列表数据
     **/
    AlarmResult alarm = new AlarmResult() {

        @Override
        public void content(int index, JSONArray array) {
            // Index 0 replaces the alarm list; other indexes append to it, or adopt the array when
            // nothing is held yet.
            if (index == 0) {
                alarmArr = array;
            } else {
                if (alarmArr != null) {
                    for (int i = 0; i < array.length(); i++) {
                        alarmArr.put(array.optJSONObject(i));
                    }
                } else {
                    alarmArr = array;
                }
            }
            // The visible list is rebuilt only when the alarm popup is open; otherwise the new
            // rows show on the next open.
            if (alarmArr != null && alarmwindow != null && alarmwindow.isShowing()) {
                tvAlarmnum.setText("报警信息" + "(" + alarmArr.length() + ")" + "条");
                alarmAdapter = new AlarmAdapter(context, alarmArr, alarmClick);
                lvCloudAlarm.setAdapter(alarmAdapter);
                lvCloudAlarm.setSelection(alarmListSelection);
            }
            // The alarm prompt is shown once any alarm is held; this class never hides it again.
            if (alarmArr != null && alarmArr.length() > 0) {
                ivalarmprompt.setVisibility(View.VISIBLE);
            }
        }
    };

    //单车信息请求接口 根据车编号
    private void getVehDetail(final String singleVehId, final boolean isRealData) {
        // Looks up one vehicle; a "1" flag stores the record in dynamicData, and it is drawn only
        // when isRealData is false. Polls pass isRealTimeData, so in real-time mode the record is
        // refreshed without being drawn.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("vehicleId", singleVehId);
        CloudRequest.sendRecordRequest(context, "app/App/QueryVehicleInfo.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jo = new JSONObject(s);
                    if (jo.optString("flag").equals("1")) {
                        JSONObject jsonObj = jo.optJSONObject("obj");
                        dynamicData = jsonObj;
                        if (!isRealData) {
                            switchAlarmMarker(jsonObj);
                        }

                    } else if (jo.optString("flag").equals("0")) {
                        ToastUtil.showShort(jo.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMsg) {
                LogUtil.e(errorMsg);
                ToastUtil.showShort(errorMsg);
            }
        });
    }

    /**
     * Counts failed auto-login attempts; after the sixth error the user is sent to the login
     * screen.
     */
    int times = 0;

    private void autoLogin() {

        // Logs in with the stored account and password preferences.
        Map<String, String> map = new HashMap<String, String>();
        map.put("user", (String) CommonUtil.getPreference("cloudAccount", String.class));
        map.put("psw", (String) CommonUtil.getPreference("cloudPassword", String.class));
        if (!TextUtils.isEmpty("")) {
            map.put("appType", "");
        }
        CloudRequest.sendRecordRequest(CloudMonitorActivity.this, "login/AppLogin/login.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    // On success it stores the returned name, password, user id and account type,
                    // then binds the service and registers for push, starting the data flow that
                    // emuResult and the other callbacks feed.
                    if (json.optString("flag").equals("1")) {
                        JSONObject jsonObj = json.optJSONObject("obj");
                        CommonUtil.setPreferences("cloudAccount", jsonObj.optString("name"));
                        CommonUtil.setPreferences("cloudPassword", jsonObj.optString("password"));
                        Resource.cloudEVUid = jsonObj.optInt("userId");
                        Resource.accountType = jsonObj.optInt("accountType");
                        CommonUtil.setPreferences("cloudPassword", jsonObj.optString("password"));
                        // getVehicleInfo measures offline time from this moment.
                        Resource.LOGIN_SYSTEM_TIME = System.currentTimeMillis();
                        Intent intentCloudEV = new Intent(context, EmuVehCloudService.class);
                        isBindEmuVehService = context.bindService(intentCloudEV, vehicleConnection, Service.BIND_AUTO_CREATE);
                        getRegisterJpush();
                    } else {
                        // A refused login shows the server message and returns to the login
                        // screen.
                        ToastUtil.showShort(json.optString("msg"));
                        startActivity(new Intent(context, CloudLoginActivity.class));
                        showBackwardAnim();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMsg) {
                // Each network error retries immediately: errors one to five call autoLogin again,
                // and the sixth gives up.
                times++;
                if (times > 5) {
                    ToastUtil.showShort(errorMsg);
                    startActivity(new Intent(context, CloudLoginActivity.class));
                    showBackwardAnim();
                    finish();
                } else {
                    autoLogin();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Case 0 is the low-power screen: a non-empty "FromVehid" becomes the single vehicle,
        // which is looked up and polled.
        switch (requestCode) {
            case 0:
                Bundle bundle = data.getExtras();
                String vehID = bundle.getString("FromVehid");
                if (!TextUtils.isEmpty(vehID)) {
                    singleVehId = vehID;
                    getVehDetail(singleVehId, false);
                    if(scheduledThreadPool==null){
                        geTheartBeatState();
                    }
                }
                break;
            case 1001:
                // Case 1001 reloads the last vehicle's group through the service only when the
                // info screen set the flag, and then clears it.
                if (isChangeInfo) {
                    evCloudService.setVehListener(vCloudResult, vehGroupID); //修改界面数据，刷新列表数据
                    isChangeInfo = false;
                }
                break;
        }
    }

    /**
     * Chooses the vehicle JSON for the current mode, broadcasts it and reposts itself every 10 s.
     * If no record is found on a pass, it stops without reposting.
     */
    private Runnable enclosureRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRealTimeData){
                if(mapVehicle!=null) {
                    if (mapVehicle != null) {
                        vehData = mapVehicle.get(vehID);
                    }
                }
            }
            else {
                if (dynamicData != null) {
                    vehData = dynamicData;
                }

            }
            if(vehData !=null){
                enclosureIntent.putExtra("vehicleInfo",vehData.toString());
                sendBroadcast(enclosureIntent);
                handler.postDelayed(enclosureRunnable, 10 * 1000);
            }
        }
    };

    /**
     * 返回键弹出退出提示
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes every popup and toggles the exit dialog: the first press shows it,
        // and the next closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popuDismiss(true);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow = CommonUtil.showDialogWithSure(this, "温馨提示", "确定退出程序吗?",
                        "切换账号", "确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 跳转到登录界面
                                Intent intent = new Intent();
                                intent.setClass(context, CloudLoginActivity.class);
                                startActivity(intent);
                                showBackwardAnim();
                                if (CloudPathActivity.listNotes != null
                                        && CloudPathActivity.listNotes.size() > 0) {
                                    CloudPathActivity.listNotes
                                            .clear();
                                }
                                ((Activity) context).finish();
                                // Both exit choices also finish the vehicle-selection screen if it
                                // is still held.
                                if(CloudSelectVehicleActivity.activity!=null){
                                    CloudSelectVehicleActivity.activity.finish();
                                }
                                popupWindow.dismiss();
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((Activity) context).finish();
                                stopService(new Intent(context, DataService.class));
                                stopService(new Intent(context, VehicleService.class));
                                if(CloudSelectVehicleActivity.activity!=null){
                                    CloudSelectVehicleActivity.activity.finish();
                                }
                                popupWindow.dismiss();

                            }
                        });
                popupWindow.showAtLocation(linearLayout, Gravity.CENTER,0,0);
            }
            // Returns false without calling super for the back key, so this method does not run
            // the default back handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates a pool of five threads on first use and schedules getVehDetail for singleVehId,
     * first after 1 s and then CycleSend seconds after each run ends.
     */
    private void geTheartBeatState() {
        if (scheduledThreadPool == null) {
            scheduledThreadPool = Executors.newScheduledThreadPool(5);
        } else {
            scheduledThreadPool.shutdown();
        }
        scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                getVehDetail(singleVehId,isRealTimeData);

            }
        }, 1, CycleSend, TimeUnit.SECONDS);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destroy to the map, then closes popups and stops the polling pool and the
        // location client.
        mapView.onDestroy();
        popuDismiss(true);
        if(scheduledThreadPool!=null){
            scheduledThreadPool.shutdown();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        // Unbinds only if binding succeeded, and then stops the service as well.
        if (isBindEmuVehService) {
            context.unbindService(vehicleConnection);
        }
        stopService(new Intent(context, EmuVehCloudService.class));
        // The static fields outlive the activity, so they are cleared here and the next instance
        // starts with no vehicle data.
        context = null;
        arrayEmu = null;
        vehData = null;
        dynamicData=null;
        arrayVehicle = new JSONArray();
        // Both repeating runnables are removed, so no redraw or fence broadcast runs after
        // destroy.
        handler.removeCallbacks(enclosureRunnable);
        handler.removeCallbacks(updataInfoWindowRunnable);
        mapVehicle=null;
    }

    /**
     * Binding connects the service to this screen: on connect, the emuResult, online and alarm
     * callbacks are registered, and their answers start filling the screen. A disconnect clears
     * evCloudService, so search and reload calls are skipped until it binds again.
     */
    private ServiceConnection vehicleConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            evCloudService = null;
            LogUtil.v("----绑定服务已断开");

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            evCloudService = ((EmuVehCloudService.EmuVehCloudBinder) service).getService();
            evCloudService.setRespondListener(emuResult, online, alarm);
            LogUtil.v("----服务已绑定");
        }
    };
}
