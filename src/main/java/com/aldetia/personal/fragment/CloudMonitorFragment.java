/*
 * Drives a single-vehicle live map screen. A scheduled pool fetches the vehicle's JSON record
 * every few seconds, stores it in vehData and redraws the vehicle marker through switchMarker. A
 * location client keeps the phone's own position in peolatLng for the person marker and for
 * navigation. Toolbar taps open popups and dialogs that send device commands through
 * putCommandDown, or start other screens that receive fields of vehData. Broadcasts carry the
 * vehicle position and the latest record to other screens, and the lifecycle methods forward to
 * the map view and stop the polling and broadcast loops.
 */
package com.aldetia.personal.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.blankj.utilcode.util.RegexUtils;
import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.AlarmClick;
import com.galravio.company.monitor.CoderResult;
import com.galravio.company.monitor.GeoCoder;
import com.galravio.company.monitor.StreetActivity;
import com.galravio.main.BaseActivity;
import com.galravio.main.BaseFragment;
import com.galravio.navi.NaviOverviewActivity;
import com.galravio.util.CommonPopupWindow;
import com.galravio.util.CommonUtil;
import com.galravio.util.RxDialogEditSureCancel;
import com.galravio.util.ToastUtil;
import com.galravio.util.UtilDate;
import com.galravio.widget.RxDialogSureCancel;
import com.aldetia.adapter.CorrelationAdapter;
import com.aldetia.api.CloudRequest;
import com.aldetia.company.main.CloudBaseStationActivity;
import com.aldetia.company.main.CloudEnclosureActivity;
import com.aldetia.company.main.CloudPathActivity;
import com.aldetia.personal.main.CloudMainActivity;
import com.aldetia.personal.monitor.CloudControlActivity;
import com.aldetia.personal.monitor.CloudPhotoFileActivity;
import com.aldetia.personal.monitor.CloudVoiceFileActivity;
import com.aldetia.personal.service.PollingService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_monitor_cloud)
public class CloudMonitorFragment extends BaseFragment implements AMapLocationListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {
    /**
     * Action of the broadcast that enclosureRunnable sends every 10 seconds with the latest
     * vehicle record after the enclosure screen is opened.
     */
    public static final String ENCLOSURE_ACTION = "com.galravio.enclosure_broadcast_action";
    private TextureMapView mapView;

    /**
     * Broadcast intent reused for each send, so its extras are overwritten each time; switchMarker
     * sends it only after the vehicle has moved more than 1000 m from naviVehLatLng.
     */
    private Intent intent = new Intent("com.galravio.update_diatance_broadcast_action");
    /**
     * Sent on every successful marker refresh with the vehicle position, the phone position and
     * the vehicle state code.
     */
    private Intent carinfoIntent = new Intent("com.galravio.update_carinfo_broadcast_action");
    private Intent enclosureIntent = new Intent(ENCLOSURE_ACTION);

    /**
     * Created on the main thread and used only for the delayed enclosureRunnable loop.
     */
    private Handler handler = new Handler();
    private UiSettings uiSettings;
    private AMap aMap;
    /**
     * Rebuilt by switchMarker for each vehicle marker it adds.
     */
    private MarkerOptions options = null;

    @ViewInject(R.id.activity_monitor_imageview_correlation)
    ImageView ivCorrelation;
    @ViewInject(R.id.activity_monitor_linear_cloud)
    LinearLayout buttom_linear;
    @ViewInject(R.id.activity_monitor_ivsetfence_cloud)
    ImageView ivSetfence;
    @ViewInject(R.id.activity_monitor_call_roll_cloud)
    ImageView mIvCallRoll;//点名
    @ViewInject(R.id.activity_monitor_take_photo_cloud)
    ImageView mIvTakePhoto;//拍照
    @ViewInject(R.id.activity_monitor_play_tape_cloud)
    ImageView mIvPalyTape;//铃声
    @ViewInject(R.id.activity_monitor_img_satellite_cloud)
    ImageView mIvSatellite;//卫星图
    @ViewInject(R.id.activity_monitor_img_traffic_cloud)
    ImageView mIvTraffic;//路况
    @ViewInject(R.id.activity_monitor_img_vp_cloud)
    ImageView mIvVP;//我的位置
    @ViewInject(R.id.activity_monitor_linear_history_cloud)
    LinearLayout history;//历史轨迹
    @ViewInject(R.id.activity_monitor_linear_street_cloud)
    LinearLayout street;//周边街景
    @ViewInject(R.id.activity_monitor_linear_navigation_cloud)
    LinearLayout navigation;//导航

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Latest vehicle record from the server, with one-letter keys: i and j are longitude and
     * latitude, c the plate, p the state code, m the heading. Null until the first successful
     * fetch, and set back to null in onDestroyView.
     */
    private JSONObject vehData;
    /**
     * The phone's last accepted location; stays null until onLocationChanged receives positive
     * coordinates.
     */
    private LatLng peolatLng;
    /**
     * The vehicle position after conversion to map coordinates. It keeps its old value when a
     * record arrives with no position.
     */
    private LatLng vehlatlng;
    /**
     * Marker for the phone position, added only when the view toggles to the person.
     */
    private Marker mkPeople;
    /**
     * The one vehicle marker; switchMarker removes the old marker before it adds a new one.
     */
    private Marker mkVehicle;
    /**
     * Each car icon is scaled by fitMarker to one twentieth of the screen width; peoPostion keeps
     * the resource's own size.
     */
    private BitmapDescriptor carParking, carOnline, carOffline, carAlarm, peoPostion;
    /**
     * Delay in seconds between the end of one vehicle fetch run and the start of the next.
     */
    private int CycleSend = 10;
    /**
     * Tracks the current camera zoom, so recentring on the vehicle or person keeps the zoom level
     * the user chose; starts at 12.
     */
    private float zoom = 12;
    /**
     * Screen size without the status bar, used as width at index 0 and height at index 1 to size
     * and place the related-vehicles window.
     */
    private int[] displayPx;

    //关联车辆
    private ListView lvCloudCorrelation;
    /**
     * Related-vehicles list window, built once in init and shown again on each successful
     * requestCorrelation response.
     */
    private PopupWindow correlationWindow;
    private TextView tvCorrelationNum;
    /**
     * Id sent in the related-vehicles request, taken from key a of vehData when the icon is
     * tapped.
     */
    private String correlationVehId;
    /**
     * First visible row of the related-vehicles list, restored when the list is refilled so
     * reopening keeps the scroll place.
     */
    private int correlationListSelection = 0;

    //弹出窗口
    CommonPopupWindow popupWindowVoice, popupWindowCall, popupWindowPhoto;

    //定义布局
    RelativeLayout palyVoiceRelativeLayout;//播放铃声
    RelativeLayout fileListRelativeLayout;//录音回放列表

    RelativeLayout callRollRelativeLayout;//点名下发
    RelativeLayout callBackRelativeLayout;//电话回拨

    RelativeLayout takePhotoRelativeLayout;//拍照
    RelativeLayout photoFileListRelativeLayout;//拍照回放列表

    /**
     * Metres between naviVehLatLng and the new vehicle position, computed in switchMarker.
     */
    Float distance = 0f;


    /**
     * Static, so it is shared by every instance. The navigation tap sets it as the reference point
     * and the enclosure tap clears it; while it is null, no distance broadcast is sent.
     */
    public static LatLng naviVehLatLng;

    private CorrelationAdapter correlationAdapter;
    /**
     * Converts raw GPS points from the vehicle record into map coordinates before they are drawn.
     */
    CoordinateConverter converter;
    CoordinateConverter addressConverter;
    private PopupWindow palyVoiceWindow;
    /**
     * Scratch array that fitMarker fills with screen width and height.
     */
    int[] result = new int[2];

    /**
     * Command type values sent as commandType; putCommandDown compares them against the same
     * literal strings.
     */
    public static final String PHOTO_GRAPH = "PHOTOGRAPH";
    public static final String AUDIO_BACK = "AUDIOBACK";
    public static final String NAMED = "NAMED";
    public static final String PHONE_LISTEN = "PHONELISTEN";

    /**
     * One click handler for every toolbar view, dispatched on the view id. Most actions that use
     * the vehicle need a successful fetch first, and the screens that are started get fields of
     * vehData.
     */
    @Event({R.id.activity_monitor_call_roll_cloud, R.id.activity_monitor_imageview_correlation, R.id.activity_monitor_img_satellite_cloud,
            R.id.activity_monitor_img_traffic_cloud, R.id.activity_monitor_img_vp_cloud, R.id.activity_monitor_ivsetfence_cloud,
            R.id.activity_monitor_linear_history_cloud, R.id.activity_monitor_linear_navigation_cloud, R.id.activity_monitor_linear_street_cloud
            , R.id.activity_monitor_personal_base_station, R.id.activity_monitor_play_tape_cloud, R.id.activity_monitor_setting_linear_cloud, R.id.activity_monitor_take_photo_cloud})
    private void touchMonitor(View v) {
        switch (v.getId()) {
            // Roll call: a popup offers a confirmed roll-call command and a phone call-back
            // command with a number.
            case R.id.activity_monitor_call_roll_cloud:
                //点名
                popupWindowCall = new CommonPopupWindow.Builder(getActivity())
                        .setView(R.layout.layout_personal_monitor_cloud_call)
                        .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                            @Override
                            public void getChildView(View view, int layoutResId) {
                                // The child views are looked up each time the popup is built,
                                // since each tap creates a new popup.
                                callRollRelativeLayout = (RelativeLayout) view.findViewById(R.id.layout_cloudmonitor_relativelayout_callroll);
                                callRollRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final RxDialogSureCancel rxDialogSureCancel = new RxDialogSureCancel(getActivity());
                                        rxDialogSureCancel.setTitle("点名下发指令");
                                        rxDialogSureCancel.setContent("请确定是否点名!");
                                        rxDialogSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Nothing is sent until a vehicle fetch has
                                                // succeeded.
                                                if (vehData == null) {
                                                    return;
                                                }
                                                // Only state codes 1, 2 and 4 send the command.
                                                // Codes 0, 3 and 5 show toasts for never online,
                                                // offline and expired; any other code shows nothing,
                                                // and the dialog still closes.
                                                if ("1".equals(vehData.optString("p")) || "2".equals(vehData.optString("p")) || "4".equals(vehData.optString("p"))) {
                                                    putCommandDown("", NAMED, Resource.cloudVehID + "", "");
                                                } else if ("0".equals(vehData.optString("p"))) {
                                                    ToastUtil.showShort("设备从未上线");
                                                } else if ("3".equals(vehData.optString("p"))) {
                                                    ToastUtil.showShort("设备已离线");
                                                } else if ("5".equals(vehData.optString("p"))) {
                                                    ToastUtil.showShort("设备已过期");
                                                }
                                                // The dialog closes after the state check in every
                                                // case, but the popup stays open on this path.
                                                rxDialogSureCancel.cancel();
                                            }
                                        });
                                        rxDialogSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                rxDialogSureCancel.cancel();
                                                popupWindowCall.dismiss();
                                            }
                                        });
                                        rxDialogSureCancel.show();
                                    }
                                });
                                callBackRelativeLayout = (RelativeLayout) view.findViewById(R.id.layout_cloudmonitor_relativelayout_callback);
                                callBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final RxDialogEditSureCancel rxDialogEditSureCancel = new RxDialogEditSureCancel(getActivity(), R.style.cartdialog);
                                        rxDialogEditSureCancel.setTitle("电话回拨");
                                        rxDialogEditSureCancel.getEditText().setHint("请输入正确的手机号码");
                                        // Limits input to 11 characters before the number check is
                                        // run.
                                        rxDialogEditSureCancel.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                                        rxDialogEditSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The trimmed text must pass
                                                // RegexUtils.isMobileSimple; otherwise the dialog
                                                // stays open and a toast asks for a valid number.
                                                if (RegexUtils.isMobileSimple(rxDialogEditSureCancel.getEditText().getText().toString().trim()) && !rxDialogEditSureCancel.getEditText().getText().toString().trim().isEmpty()) {
                                                    // As on the roll-call path, nothing is sent until a
                                                    // vehicle fetch has succeeded.
                                                    if (vehData == null) {
                                                        return;
                                                    }
                                                    if ("1".equals(vehData.optString("p")) || "2".equals(vehData.optString("p")) || "4".equals(vehData.optString("p"))) {
                                                        putCommandDown(rxDialogEditSureCancel.getEditText().getText().toString(), PHONE_LISTEN, Resource.cloudVehID + "", "");
                                                    } else if ("0".equals(vehData.optString("p"))) {
                                                        ToastUtil.showShort("设备从未上线");
                                                    } else if ("3".equals(vehData.optString("p"))) {
                                                        ToastUtil.showShort("设备已离线");
                                                    } else if ("5".equals(vehData.optString("p"))) {
                                                        ToastUtil.showShort("设备已过期");
                                                    }
                                                    rxDialogEditSureCancel.cancel();
                                                    // Toggling the soft keyboard here closes the
                                                    // keyboard opened for the edit field.
                                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                    popupWindowCall.dismiss();
                                                } else {
                                                    ToastUtil.showShort("请输入正确的手机号码");
                                                }
                                            }
                                        });
                                        rxDialogEditSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(rxDialogEditSureCancel.getEditText().getWindowToken(), 0);
                                                rxDialogEditSureCancel.cancel();
                                                popupWindowCall.dismiss();
                                            }
                                        });
                                        rxDialogEditSureCancel.show();
                                    }
                                });
                            }
                        })
                        .setOutsideTouchable(true)
                        .create();
                // Places the popup to the left of the icon: the x offset is minus the popup width.
                // The y offset lifts it by the icon height less CommonUtil.dip2px of 7.5, so for a
                // 48 px icon and a 15 px result the popup top sits 33 px above the icon's bottom.
                popupWindowCall.showAsDropDown(mIvCallRoll, -popupWindowCall.getWidth(), -(mIvCallRoll.getHeight() - CommonUtil.dip2px(getActivity(), 7.5f)));
                break;
            case R.id.activity_monitor_imageview_correlation:
                // The related-vehicles request is keyed by this vehicle's id, key a.
                correlationVehId = vehData.optString("a");
                requestCorrelation();
                break;
            case R.id.activity_monitor_img_satellite_cloud:
                // Only swaps between normal and satellite; any other map type is left unchanged.
                if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ToastUtil.showShort("正在切换为普通地图");
                } else if ((aMap.getMapType() == AMap.MAP_TYPE_NORMAL)) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ToastUtil.showShort("正在切换为卫星地图");
                }
                break;
            case R.id.activity_monitor_img_traffic_cloud:
                if (aMap.isTrafficEnabled()) {
                    // The icon is swapped together with the traffic layer, so it shows the new
                    // state.
                    mIvTraffic.setImageResource(R.mipmap.ic_traffic_4);
                    aMap.setTrafficEnabled(false);
                    ToastUtil.showShort("正在关闭路况");
                } else {
                    mIvTraffic.setImageResource(R.mipmap.ic_traffic_3);
                    aMap.setTrafficEnabled(true);
                    ToastUtil.showShort("正在打开路况");
                }
                break;
            case R.id.activity_monitor_img_vp_cloud:
                // The tag records which position is on screen: switchMarker sets "车的位置" (vehicle)
                // and this handler sets "人的位置" (person). When the view carries neither tag, the
                // tap does nothing.
                Object o = mIvVP.getTag();
                if (o != null) {
                    if (o.equals("车的位置")) {
                        if (peolatLng != null) {
                            // Clearing the map removes the vehicle marker, so only the person
                            // marker is left.
                            aMap.clear();
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.anchor(0.5f, 0.5f);
                            mkPeople = aMap.addMarker(markerOptions);
                            mkPeople.setIcon(peoPostion);
                            // Gives the person marker a frame period of 25.
                            mkPeople.setPeriod(25);
                            mkPeople.setPosition(peolatLng);
                            mIvVP.setImageResource(R.mipmap.ic_vehicle);
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(peolatLng, zoom));
                            mIvVP.setTag("人的位置");
                        } else {
                            ToastUtil.showShort("正在获取当前位置");
                        }
                    } else if (o.equals("人的位置")) {
                        // Switching back redraws the vehicle from the last record; an empty or
                        // missing record only shows a loading toast.
                        if (vehData == null || vehData.length() <= 0) {
                            ToastUtil.showShort("正在获取数据");
                        } else {
                            aMap.clear();
                            switchMarker();
                        }
                    }
                }
                break;
            case R.id.activity_monitor_ivsetfence_cloud:
                //电子围栏
                naviVehLatLng = null;
                if (vehData != null) {
                    Intent intent = new Intent(getActivity(), CloudEnclosureActivity.class);
                    intent.putExtra("vehicleInfo", vehData + "");
                    startActivity(intent);
                    showForwardAnim();
                    // Removing first keeps repeated taps from starting parallel loops. The first
                    // broadcast goes out 10 seconds later and then repeats every 10 seconds.
                    handler.removeCallbacks(enclosureRunnable);
                    handler.postDelayed(enclosureRunnable, 10000L);
                } else {
                    ToastUtil.showShort("数据加载中，请稍后重试");
                }
                break;
            case R.id.activity_monitor_linear_history_cloud:
                // History screen receives id a, plate c and type d, with isCompany set to false
                // for this personal view.
                Intent intent1 = new Intent(getActivity(), CloudPathActivity.class);
                if (vehData != null) {
                    intent1.putExtra("vehId", vehData.optString("a"));
                    intent1.putExtra("plate", vehData.optString("c"));
                    intent1.putExtra("vehtype", vehData.optString("d"));
                    intent1.putExtra("isCompany", false);
                    startActivity(intent1);
                } else {
                    ToastUtil.showShort("请先选择车组获取车辆数据");
                    return;
                }
                break;
            case R.id.activity_monitor_linear_navigation_cloud:
                // Needs both the phone and vehicle positions. The vehicle position becomes the
                // reference point for the later distance broadcasts in switchMarker.
                if (peolatLng != null && vehlatlng != null) {
                    naviVehLatLng = vehlatlng;
                    Intent vintent3 = new Intent(getActivity(), NaviOverviewActivity.class);
                    vintent3.putExtra("peoLatLng", peolatLng);
                    vintent3.putExtra("vehLatlng", vehlatlng);
                    vintent3.putExtra("naviVehState", vehData.optString("p"));
                    startActivity(vintent3);
                    showForwardAnim();
                } else {
                    ToastUtil.showShort("正在获取数据");
                    return;
                }
                break;
            case R.id.activity_monitor_linear_street_cloud:
                // Street view gets the plate and the converted vehicle coordinates as strings;
                // without data the tap is silently ignored.
                if (vehData != null && vehlatlng != null) {
                    Intent openStreet = new Intent(getActivity(), StreetActivity.class);
                    openStreet.putExtra("plate", vehData.optString("c"));
                    openStreet.putExtra("lon", vehlatlng.longitude + "");
                    openStreet.putExtra("lat", vehlatlng.latitude + "");
                    startActivity(openStreet);
                    showForwardAnim();
                }
                break;
            case R.id.activity_monitor_personal_base_station:
                if (vehData != null) {
                    // Opened only when the record has key r; otherwise a toast says the vehicle
                    // has no base-station position data.
                    if (vehData.has("r")) {
                        Intent intent2 = new Intent(getActivity(), CloudBaseStationActivity.class);
                        intent2.putExtra("vehicleInfo", vehData.toString());
                        startActivity(intent2);
                        showForwardAnim();
                    } else {
                        ToastUtil.showShort("该车没有基站位置数据");
                    }

                } else {
                    ToastUtil.showShort("数据加载中，请稍后重试");
                }

                break;
            case R.id.activity_monitor_play_tape_cloud:
                //录音
                popupWindowVoice = new CommonPopupWindow.Builder(getActivity())
                        .setView(R.layout.layout_personal_monitor_cloud_vioce)
                        .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                            @Override
                            public void getChildView(View view, int layoutResId) {
                                // Audio popup: one row sends a recording command with a duration,
                                // the other opens the recording file list.
                                palyVoiceRelativeLayout = (RelativeLayout) view.findViewById(R.id.layout_cloudmonitor_relativelayout_palyvoice);
                                palyVoiceRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final RxDialogEditSureCancel rxDialogEditSureCancel = new RxDialogEditSureCancel(getActivity(), R.style.cartdialog);
                                        rxDialogEditSureCancel.setTitle("音频指令下发");
                                        rxDialogEditSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // An empty field shows a "duration cannot be empty"
                                                // toast and keeps the dialog open.
                                                if (!rxDialogEditSureCancel.getEditText().getText().toString().isEmpty() && !"".equals(rxDialogEditSureCancel.getEditText().getText().toString())) {
                                                    // The duration must be 1 to 300 seconds; non-numeric
                                                    // or overflowing text is treated as out of range.
                                                    if (parseDuration(rxDialogEditSureCancel.getEditText().getText().toString()) > 0 && parseDuration(rxDialogEditSureCancel.getEditText().getText().toString()) <= 300) {
                                                        if (vehData == null) {
                                                            return;
                                                        }
                                                        if ("1".equals(vehData.optString("p")) || "2".equals(vehData.optString("p")) || "4".equals(vehData.optString("p"))) {
                                                            // The entered seconds become the middle field of the
                                                            // command text built in putCommandDown, e.g. 30
                                                            // gives "1,30,0,0".
                                                            putCommandDown(rxDialogEditSureCancel.getEditText().getText().toString(), AUDIO_BACK, Resource.cloudVehID + "", "");
                                                        } else if ("0".equals(vehData.optString("p"))) {
                                                            ToastUtil.showShort("设备从未上线");
                                                        } else if ("3".equals(vehData.optString("p"))) {
                                                            ToastUtil.showShort("设备已离线");
                                                        } else if ("5".equals(vehData.optString("p"))) {
                                                            ToastUtil.showShort("设备已过期");
                                                        }
                                                        rxDialogEditSureCancel.cancel();
                                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                        popupWindowVoice.dismiss();
                                                    } else {
                                                        ToastUtil.showShort("请输入1-300秒");
                                                    }
                                                } else {
                                                    ToastUtil.showShort("时长不能为空");
                                                }
                                            }
                                        });
                                        // Cancel hides the keyboard through the edit field's
                                        // window token before closing both the dialog and the
                                        // popup.
                                        rxDialogEditSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(rxDialogEditSureCancel.getEditText().getWindowToken(), 0);
                                                rxDialogEditSureCancel.cancel();
                                                popupWindowVoice.dismiss();
                                            }
                                        });
                                        rxDialogEditSureCancel.show();
                                    }
                                });
                                // Opens the recording playback list and closes the popup.
                                fileListRelativeLayout = (RelativeLayout) view.findViewById(R.id.layout_cloudmonitor_relativelayout_filelist);
                                fileListRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), CloudVoiceFileActivity.class);
                                        startActivity(intent);
                                        popupWindowVoice.dismiss();
                                    }
                                });
                            }
                        })
                        .setOutsideTouchable(true)
                        .create();
                popupWindowVoice.showAsDropDown(mIvPalyTape, -popupWindowVoice.getWidth(), -(mIvPalyTape.getHeight() - CommonUtil.dip2px(getActivity(), 7.5f)));
                break;
            case R.id.activity_monitor_setting_linear_cloud:
                //数据为空时不允许操作
                if (vehData != null) {
                    Intent intent4 = new Intent(getActivity(), CloudControlActivity.class);
                    intent4.putExtra("carType", vehData.optString("d"));
                    intent4.putExtra("vehid", vehData.optString("a"));
                    intent4.putExtra("title", "控制");
                    intent4.putExtra("carPlate", vehData.optString("c"));
                    startActivity(intent4);
                    showForwardAnim();
                }
                break;
            case R.id.activity_monitor_take_photo_cloud:
                //拍照
                popupWindowPhoto = new CommonPopupWindow.Builder(getActivity())
                        .setView(R.layout.layout_personal_monitor_cloud_photo)
                        .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                            @Override
                            public void getChildView(View view, int layoutResId) {
                                // Photo popup: one row sends a confirmed photo command, the other
                                // opens the photo file list.
                                takePhotoRelativeLayout = (RelativeLayout) view.findViewById(R.id.layout_cloudmonitor_relativelayout_takephoto);
                                takePhotoRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final RxDialogSureCancel rxDialogSureCancel = new RxDialogSureCancel(getActivity());
                                        rxDialogSureCancel.setTitle("图片下发指令");
                                        rxDialogSureCancel.setContent("请确定是否开始拍照!");
                                        rxDialogSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (vehData == null) {
                                                    return;
                                                }
                                                if ("1".equals(vehData.optString("p")) || "2".equals(vehData.optString("p")) || "4".equals(vehData.optString("p"))) {
                                                    // The last argument becomes the shootId parameter;
                                                    // photo commands send it in place of commandMsg.
                                                    putCommandDown("", PHOTO_GRAPH, Resource.cloudVehID + "", "1");
                                                } else if ("0".equals(vehData.optString("p"))) {
                                                    ToastUtil.showShort("设备从未上线");
                                                } else if ("3".equals(vehData.optString("p"))) {
                                                    ToastUtil.showShort("设备已离线");
                                                } else if ("5".equals(vehData.optString("p"))) {
                                                    ToastUtil.showShort("设备已过期");
                                                }
                                                rxDialogSureCancel.cancel();
                                            }
                                        });
                                        rxDialogSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                rxDialogSureCancel.cancel();
                                                popupWindowPhoto.dismiss();
                                            }
                                        });
                                        rxDialogSureCancel.show();

                                    }
                                });
                                photoFileListRelativeLayout = (RelativeLayout) view.findViewById(R.id.layout_cloudmonitor_relativelayout_photofile);
                                photoFileListRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), CloudPhotoFileActivity.class);
                                        startActivity(intent);
                                        popupWindowPhoto.dismiss();
                                    }
                                });
                            }
                        })
                        .setOutsideTouchable(true)
                        .create();
                // Same placement rule as the roll-call popup, anchored to the photo icon.
                popupWindowPhoto.showAsDropDown(mIvTakePhoto, -popupWindowPhoto.getWidth(), -(mIvTakePhoto.getHeight() - CommonUtil.dip2px(getActivity(), 7.5f)));
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The map view must get onCreate before init calls getMap on it.
        mapView = (TextureMapView) v.findViewById(R.id.activity_monitor_mapview_cloud);
        mapView.onCreate(savedInstanceState);
        // Icons are built before init, because init starts the polling whose first run, one second
        // later, leads to switchMarker using them.
        initBitmap();
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(getActivity());

        // Shown until the first vehicle response or error arrives in getVehDetail.
        CloudMainActivity.showMainProgressBar();
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        // Rotation gestures are off, so the map stays north-up while marker headings are set from
        // the record.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
        converter = new CoordinateConverter(getActivity());
        // The converter is set once to take GPS input; switchMarker then feeds each new point with
        // coord and reads the result with convert.
        converter.from(CoordinateConverter.CoordType.GPS);

        addressConverter = new CoordinateConverter(getActivity());
        addressConverter.from(CoordinateConverter.CoordType.GPS);

        // Starts the periodic vehicle fetch.
        geTheartBeatState();

        // Command buttons are made visible only for some device types: GH01 gets photo, OTRACK5
        // gets audio, and X6 and A5E-5 get audio and roll call.
        if (!Resource.cloudCarType.isEmpty() && Resource.cloudCarType.equals("GH01")) {
            mIvTakePhoto.setVisibility(View.VISIBLE);
        }else if(!Resource.cloudCarType.isEmpty() && Resource.cloudCarType.equals("OTRACK5")){
            mIvPalyTape.setVisibility(View.VISIBLE);
        }else if(!Resource.cloudCarType.isEmpty() && Resource.cloudCarType.equals("X6")){
            mIvPalyTape.setVisibility(View.VISIBLE);
            mIvCallRoll.setVisibility(View.VISIBLE);
        }else if(!Resource.cloudCarType.isEmpty() && Resource.cloudCarType.equals("A5E-5")){
            mIvPalyTape.setVisibility(View.VISIBLE);
            mIvCallRoll.setVisibility(View.VISIBLE);
        }

        //关联车辆
        View correlationView = LinearLayout.inflate(getActivity(), R.layout.window_cloud_alarm, null);
        correlationView.measure(0, 0);
        // The window spans the full width and 35% of the usable height, e.g. 700 px on a 2000 px
        // screen.
        correlationWindow = new PopupWindow(correlationView, displayPx[0], (int) (displayPx[1] * 0.35));
        correlationWindow.setOutsideTouchable(true);
        correlationWindow.setBackgroundDrawable(new BitmapDrawable());
        // Not focusable, so the map and toolbar behind it still take touches while the list is
        // shown.
        correlationWindow.setFocusable(false);
        correlationWindow.setContentView(correlationView);
        // This call replaces the earlier empty background, so the window ends with a white
        // background.
        correlationWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.white));
        lvCloudCorrelation = (ListView) correlationView.findViewById(R.id.window_cloud_alarmlist);
        tvCorrelationNum = (TextView) correlationView.findViewById(R.id.window_cloud_alarmnum);
        // The count header doubles as the close control for the list window.
        tvCorrelationNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (correlationWindow != null && correlationWindow.isShowing()) {
                    correlationWindow.dismiss();
                }
            }
        });
        lvCloudCorrelation.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Remembers the first visible row after each scroll, so the next refill can
                // restore it.
                correlationListSelection = firstVisibleItem;
            }
        });
    }

    /**
     * 初始化定位
     */
    private void initLocations() {
        // The application context is given to the location client, so the client is not tied to
        // the activity.
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // This fragment's onLocationChanged receives every fix.
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 定位监听
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Fixes only update peolatLng; the person marker moves only when the view toggle redraws
        // it.
        if (location == null) {
            return;
        }
        double lan = location.getLatitude();
        double lon = location.getLongitude();
        // Any latitude or longitude of zero or below is dropped, so a 0,0 result never replaces
        // the last accepted position.
        if (lan <= 0 || lon <= 0) {
            return;
        }
        peolatLng = new LatLng(lan, lon);
    }

    /**
     * 按屏幕宽度的1/20等比缩放标记图标
     */
    private Bitmap fitMarker(BitmapDrawable bm) {
        // The screen size is read on each call, so icons scale to the current display.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        result[0] = dm.widthPixels;
        result[1] = dm.heightPixels;

        Bitmap BitmapOrg = bm.getBitmap();
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        // Target icon width is one twentieth of the screen width, e.g. 54 px on a 1080 px screen.
        int newWidth = result[0] / 20;

        float scaleWidth = ((float) newWidth) / width;
        Matrix matrix = new Matrix();
        // The same factor is used on both axes to keep the aspect ratio: a 108×120 icon with
        // factor 0.5 becomes 54×60.
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
                height, matrix, true);
        return resizedBitmap;
    }

    /**
     * Builds the five marker icons once; each toggle and refresh reuses them.
     */
    private void initBitmap() {
        //初始化图标
        carParking = BitmapDescriptorFactory
                .fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_carpark)));
        carOnline = BitmapDescriptorFactory
                .fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caronline)));
        carOffline = BitmapDescriptorFactory
                .fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caroffline)));
        carAlarm = BitmapDescriptorFactory
                .fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caralarm)));

        // The person icon is not scaled by fitMarker.
        peoPostion = BitmapDescriptorFactory.fromResource(R.mipmap.ic_lc_people);
    }

    @Override
    public void onResume() {
        // The map view is resumed before the location client is first created.
        mapView.onResume();
        // A location client is created on the first resume and kept until onDestroy destroys it.
        if (locationClient == null) {
            initLocations();
        }
        super.onResume();
    }

    /**
     * Returns the parsed integer, or -1 for text that is not a valid int, so the 1-300 check
     * rejects it.
     */
    private int parseDuration(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onPause() {
        // Forwards pause to the map view, which needs the fragment's lifecycle calls.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets the map view store its state in the same bundle that onViewCreated later passes to
        // its onCreate.
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Redraws the vehicle from vehData: it converts the position, recentres the camera, replaces
     * the marker, sets icon and heading by state, shows the info window and sends position
     * broadcasts. It is called after every successful fetch and from the view toggle.
     */
    private void switchMarker() {
        // The related-vehicles icon shows only when key car is nonzero.
        if (vehData.optInt("car") == 0) {
            ivCorrelation.setVisibility(View.GONE);
        } else {
            ivCorrelation.setVisibility(View.VISIBLE);
        }
        if (vehData != null) {
            double lon = vehData.optDouble("i");
            double lat = vehData.optDouble("j");
            // A zero longitude or latitude means no position. The old marker is removed, a toast
            // shows the plate and "no position info", and vehlatlng keeps its last value.
            if (lon == 0 || lat == 0) {
                if (mkVehicle != null) {
                    mkVehicle.remove();
                }
                ToastUtil.showShort(vehData.optString("c") + "\n" + "无位置信息");

                return;
            }
            LatLng latLng = new LatLng(lat, lon);
            // coord takes the raw point; convert then returns it in map coordinates and is read
            // twice below for the same point.
            converter.coord(latLng);
            if (mkVehicle != null) {
                mkVehicle.remove();
            }
            options = new MarkerOptions();
            options.anchor(0.5f, 0.5f);
            options.visible(true);

            vehlatlng = converter.convert();
            // Each refresh recentres on the vehicle at the user's current zoom.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehlatlng, zoom));
            mkVehicle = aMap.addMarker(options);
            // Sent on every refresh, so other screens get the current vehicle position, phone
            // position and state code.
            carinfoIntent.putExtra("naviVehLatLng", vehlatlng);
            carinfoIntent.putExtra("naviPeoLatLng", peolatLng);
            carinfoIntent.putExtra("naviVehState", vehData.optString("p"));
            // Setting the package limits delivery to receivers in this application.
            carinfoIntent.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(carinfoIntent);
            if (naviVehLatLng != null) {
                distance = AMapUtils.calculateLineDistance(naviVehLatLng, vehlatlng);//距离 >1000 才发
                // Only moves over 1000 m are reported, and the reference point is then advanced. A
                // 1500 m move sends and resets it; an 800 m move sends nothing and keeps the old
                // reference, so small moves add up until one passes 1000 m.
                if (distance > 1000) {
                    intent.putExtra("naviVehLatLng", vehlatlng);
                    intent.putExtra("naviPeoLatLng", peolatLng);
                    getActivity().sendBroadcast(intent);
                    naviVehLatLng = vehlatlng;
                }
            }

            // Icon by state code: 1, 2 and 4 have their own icons, and every other code, including
            // 0, 3 and 5, gets the offline icon.
            if (vehData.optInt("p") == 1) {
                mkVehicle.setIcon(carOnline);
            } else if (vehData.optInt("p") == 2) {
                mkVehicle.setIcon(carParking);
            } else if (vehData.optInt("p") == 4) {
                mkVehicle.setIcon(carAlarm);
            } else {
                mkVehicle.setIcon(carOffline);
            }
            mkVehicle.setPosition(converter.convert());
            mkVehicle.setTitle(vehData.optString("c"));
            int degree = vehData.optInt("m");
            // The heading m is passed as 360 minus m, e.g. m = 90 gives 270.
            mkVehicle.setRotateAngle(360 - degree);
            // Showing the info window makes the map call getInfoWindow, which builds the text from
            // the current vehData.
            mkVehicle.showInfoWindow();
            mIvVP.setImageResource(R.mipmap.ic_peo);
            // Marks the vehicle as on screen, so the next tap on the position toggle switches to
            // the person.
            mIvVP.setTag("车的位置");
        }
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        // Destroying the client and nulling both fields lets a later resume build a fresh client.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        // Hides any progress bar still showing when the fragment is destroyed.
        BaseActivity.disMissProgressBar();
        super.onDestroy();
    }

    /*****************
     * 创建信息窗体************
     ***************************/

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A tap on a marker whose window is open closes it and consumes the event; otherwise the
        // window is opened and false leaves the event to the map's default handling.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            return true;
        }
        marker.showInfoWindow();
        return false;
    }

    /**
     * Builds the same layout as getInfoWindow but leaves it unfilled.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return getActivity().getLayoutInflater().inflate(R.layout.marker_infowindow, null);
    }

    /**
     * Builds the window text on each call from the latest record as one growing string: plate,
     * speed, direction, signal, then optional fix time and battery, then a state line. The address
     * is filled in later when reverse geocoding returns.
     */
    @Override
    public View getInfoWindow(final Marker marker) {
        View infoWindow = getActivity().getLayoutInflater().inflate(R.layout.marker_infowindow, null);

        // 把信息展示给控件
        TextView tvInfo = (TextView) infoWindow.findViewById(R.id.marker_infowindow_info);
        TextView tvAlarm = (TextView) infoWindow.findViewById(R.id.marker_infowindow_alarm);
        TextView tvLocationInfo = (TextView) infoWindow.findViewById(R.id.marker_infowindow_location);
        final TextView markerAddress = (TextView) infoWindow.findViewById(R.id.marker_infowindow_addess);  //地址

        // 拼接展示给控件信息

        String plate = "车牌:" + vehData.optString("c");
        // Speed k is shown in km/h, and direction comes from CommonUtil.getAngleDecribe applied to
        // heading m.
        String speed = plate + "\n" + "速度:" + vehData.optString("k") + "km/h";
        String direction = speed + "\n" + "方向:" + CommonUtil.getAngleDecribe(vehData.optString("m"));
        String singnal = direction + "\n" + "信号:" + vehData.optString("h");
        //定位时间
        if (vehData.toString().contains("PT")) {
            // Checks the whole JSON text for "PT", and only then converts the PT milliseconds to a
            // time string.
            singnal = singnal + "\n定位:" + UtilDate.changeMsecToTime(Long.valueOf(vehData.optString("PT")));
        }
        //电量
        if (vehData.optString("o") != null && vehData.optString("o").length() > 0) {
            singnal = singnal + "\n电量:" + vehData.optString("o") + "%";
        }
        // The state line depends on code p.
        String state;
        // Codes 1 and 2 show text g with each full-width colon replaced by a comma.
        if (vehData.optInt("p") == 1 || vehData.optInt("p") == 2) {
            state = singnal + "\n状态:" + vehData.optString("g").replace("：", ",");
        } else {
            if (vehData.optInt("p") == 4) {
                // Code 4 shows only the part of g after the first full-width colon, e.g. "A：B"
                // gives "报警,B".
                state = singnal + "\n状态:报警," + vehData.optString("g").split("：")[1];
            } else {
                // Every other code reads g as a number and passes it to
                // CommonUtil.getBreakOffTime, with 0 when g is absent or not numeric.
                state = singnal + "\n状态:离线," + CommonUtil.getBreakOffTime(vehData.optLong("g", 0));
            }
        }
        tvInfo.setText(state);
        //设置不定位时隐藏不定位选项判定
        String locationType = vehData.optString("n");
        // Location type n: 1 satellite, 2 Wifi, 3 multi-station, 4 single-station; any other value
        // hides the label.
        if (locationType.equals("0")) {
            // For n = 0 the "no fix" label is hidden for two specific app names and shown for
            // every other app name.
            String vehicleType = getString(R.string.app_name);
            if (vehicleType.equals("智驾云") || vehicleType.equals("智驾通17")) {
                tvLocationInfo.setVisibility(View.GONE);
            } else {
                tvLocationInfo.setVisibility(View.VISIBLE);
                tvLocationInfo.setText("不定位");
            }
        } else if (locationType.equals("1")) {
            tvLocationInfo.setVisibility(View.VISIBLE);
            tvLocationInfo.setText("卫星");
        } else if (locationType.equals("2")) {
            tvLocationInfo.setVisibility(View.VISIBLE);
            tvLocationInfo.setText("Wifi");
        } else if (locationType.equals("3")) {
            tvLocationInfo.setVisibility(View.VISIBLE);
            tvLocationInfo.setText("多基站");
        } else if (locationType.equals("4")) {
            tvLocationInfo.setVisibility(View.VISIBLE);
            tvLocationInfo.setText("单基站");

        } else {
            tvLocationInfo.setVisibility(View.GONE);
        }

        //设置报警
        if (vehData.has("l") && !TextUtils.isEmpty(vehData.optString("l"))) {
            // Commas in alarm text l become spaces before CommonUtil.lengthDivision is applied
            // with 14; with no alarm the label is hidden.
            String alarm = vehData.optString("l").replace(",", " ");
            String alarmDetail = "报警:" + new CommonUtil().lengthDivision(14, alarm);
            tvAlarm.setText(alarmDetail);
        } else {
            tvAlarm.setVisibility(View.GONE);
        }

        //地址
        markerAddress.setText("地址:正在加载中...");
        // Reverse geocoding only starts when a vehicle position exists; otherwise the loading text
        // stays.
        if (vehlatlng != null) {
            new GeoCoder(getActivity(), vehlatlng, new CoderResult() {
                @Override
                public void address(String result, String triposetc) {
                    // A null result from the geocoder shows a load-failed message in place of an
                    // address.
                    if (result == null) {
                        markerAddress.setText("地址:加载失败...");
                        return;
                    }
                    // The address is passed through CommonUtil.lengthDivision with 12 before it is
                    // shown.
                    String details = "地址:" + new CommonUtil().lengthDivision(12, result);
                    markerAddress.setText(details);
                }
            });
        }


        return infoWindow;
    }


    /**
     * Keeps zoom in step with the camera, so later recentres keep the user's zoom.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Reads zoom from the camera's text form: the number starts five characters after "zoom"
        // and ends before ",tilt". For text containing "zoom=13.09,tilt=0.0" this yields 13.09.
        String lcaPosition = cameraPosition.toString();
        //13.090907448219702
        zoom = Float.parseFloat(lcaPosition.substring(lcaPosition.indexOf("zoom") + 5, lcaPosition.indexOf(",tilt")));
    }

    // 定时刷新车辆详情
    private ScheduledExecutorService scheduledThreadPool = null;

    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {

    }

    /**
     * Repeats every 10 seconds while vehData exists. Once onDestroyView nulls vehData and removes
     * the callback, a run already queued sends nothing and does not post again.
     */
    private Runnable enclosureRunnable = new Runnable() {
        @Override
        public void run() {
            if (vehData != null) {
                enclosureIntent.putExtra("vehicleInfo", vehData.toString());
                getActivity().sendBroadcast(enclosureIntent);
                // The runnable reschedules itself, so it keeps going until the callbacks are
                // removed or vehData is null.
                handler.postDelayed(enclosureRunnable, 10000L);
            }
        }
    };

    @Override
    public void onDetach() {
        // Hides the progress bar again on detach.
        BaseActivity.disMissProgressBar();
        LogUtil.e("mon_detach");
        super.onDetach();
    }

    /**
     * Starts the periodic vehicle fetch: first run after 1 second, then CycleSend seconds after
     * each run returns.
     */
    private void geTheartBeatState() {
        // A pool left from an earlier call is shut down first, so only one polling schedule runs
        // at a time.
        if (scheduledThreadPool == null) {
            scheduledThreadPool = Executors.newScheduledThreadPool(5);
        } else {
            scheduledThreadPool.shutdown();
            scheduledThreadPool = Executors.newScheduledThreadPool(5);
        }
        // Runs go on a pool thread; the fetch only starts the request, and updates happen in the
        // response callback.
        scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                getVehDetail();
            }
        }, 1, CycleSend, TimeUnit.SECONDS);
    }


    /**
     * 获取车辆详情
     *
     */
    private void getVehDetail() {
        // Fetches the main vehicle, Resource.cloudVehID. On flag "1" it replaces vehData, stores
        // the plate in Resource.cloudCph and redraws the marker. A failed parse or any other flag
        // leaves vehData unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("vehicleId", Resource.cloudVehID + "");
        CloudRequest.sendRecordRequest(getActivity(), "app/App/QueryVehicleInfo.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String message) {
                // Both success and error close the main progress bar that init showed, so the
                // first reply of either kind ends the loading state.
                CloudMainActivity.disMissMainProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.optString("flag").equals("1")) {
                        vehData = jsonObject.optJSONObject("obj");
                        Resource.cloudCph = vehData.optString("c");
                        // The redraw also sends the position broadcasts in switchMarker.
                        switchMarker();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMessage) {
                CloudMainActivity.disMissMainProgressBar();

            }
        });
    }

    /**
     * 获取车辆详情
     *
     */
    private void getVehDetail(String vehId) {
        // Shows the vehicle chosen in the related list. Unlike the main fetch, it does not update
        // Resource.cloudCph, and the next periodic fetch of Resource.cloudVehID replaces vehData
        // again.
        Map<String, String> params = new HashMap<>();
        params.put("vehicleId", vehId);
        CloudRequest.sendRecordRequest(getActivity(), "app/App/QueryVehicleInfo.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String message) {
                CloudMainActivity.disMissMainProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.optString("flag").equals("1")) {
                        // Replaces vehData, so later commands and screens use this vehicle's
                        // record until the next periodic fetch.
                        vehData = jsonObject.optJSONObject("obj");
                        switchMarker();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMessage) {
                CloudMainActivity.disMissMainProgressBar();

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Shutting down the pool cancels the periodic fetch, so no new requests start after the
        // view is gone.
        if (scheduledThreadPool != null) {
            scheduledThreadPool.shutdown();
        }
        BaseActivity.disMissProgressBar();
        // Stops the enclosure broadcast loop.
        handler.removeCallbacks(enclosureRunnable);
        LogUtil.e("mon_destroy");
        // Nulling the record also stops a queued enclosureRunnable, and the command handlers
        // return early until new data arrives.
        vehData = null;
        super.onDestroyView();
    }


    /**
     * Builds command parameters by type and posts them to the command endpoint. Audio and photo
     * commands then start PollingService to wait for the file; roll call and phone listen only
     * show a success toast.
     */
    public void putCommandDown(final String commandMsg, final String commandType, final String vehicleId, String shootId) {
        Map<String, String> params = new HashMap<>();
        if (commandType.equals("AUDIOBACK")) {
            // Audio command text is "1,<seconds>,0,0", e.g. 30 seconds gives "1,30,0,0".
            params.put("commandMsg", "1," + commandMsg + ",0,0");
        } else if (commandType.equals("PHOTOGRAPH")) {
            // Photo commands send shootId and no commandMsg.
            params.put("shootId", shootId);
        } else if (commandType.equals("NAMED")) {
            // Roll call sends an empty commandMsg.
            params.put("commandMsg", "");
        } else if (commandType.equals("PHONELISTEN")) {
            params.put("commandMsg", commandMsg);
        }
        // The send time is stored in Resource.nowTime and also sent, so both sides share the same
        // timestamp for this command.
        Resource.nowTime = System.currentTimeMillis();
        params.put("nowTime", Resource.nowTime + "");
        params.put("commandType", commandType);
        params.put("vehicleId", vehicleId);
        // The error listener shows a send-failed toast; nothing is retried.
        CloudRequest.sendRecordRequest(getActivity(), "app/App/CommandDown.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String message) {
                // The polling service is told which media to expect: "1" for audio and "2" for
                // photo.
                if (commandType.equals("AUDIOBACK")) {
                    Resource.multiType = "1";
                } else if (commandType.equals("PHOTOGRAPH")) {
                    Resource.multiType = "2";
                } else if (commandType.equals("NAMED") || commandType.equals("PHONELISTEN")) {
                    ToastUtil.showShort("下发指令成功");
                    return;
                }
                // Any type that does not return above, including types not listed, sets pollType
                // "1" and starts PollingService.
                Resource.pollType = "1";
                Intent intent = new Intent(getActivity(), PollingService.class);
                getActivity().startService(intent);
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMessage) {
                ToastUtil.showShort("指令发送失败");
            }
        });
    }

    /**
     * 请求关联车辆
     */
    private void requestCorrelation() {
        // Requests the vehicles related to correlationVehId with appState "1", fills the list and
        // shows the window above the bottom bar; no error listener is given, so failures show
        // nothing.
        HashMap<String, String> params = new HashMap<>();
        params.put("vehicleId", correlationVehId);
        params.put("appState", "1");
        CloudRequest.sendRecordRequest(getActivity(), "http/CarVehicle/GetRealTimeByVehListState.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String message) {
                try {
                    JSONObject obj = new JSONObject(message);
                    JSONArray array = obj.optJSONArray("obj");
                    // A missing or empty array shows a count of 0, and the array is still passed
                    // to the adapter.
                    if (array == null || array.length() == 0) {
                        tvCorrelationNum.setText("关联车辆(0)辆");
                    } else {
                        tvCorrelationNum.setText("关联车辆(" + array.length() + ")辆");
                    }
                    // Each tap on a list row goes through alarmClick, which loads that vehicle.
                    correlationAdapter = new CorrelationAdapter(getActivity(), array, alarmClick);
                    lvCloudCorrelation.setAdapter(correlationAdapter);
                    lvCloudCorrelation.setSelection(correlationListSelection);

                    int[] location = new int[2];
                    buttom_linear.getLocationOnScreen(location);
                    // Places the window 35.1% of the usable height above the bar's top edge. With
                    // a 2000 px height it is 700 px tall and drawn 702 px up, so its bottom sits 2
                    // px above the bar.
                    correlationWindow.showAtLocation(buttom_linear, Gravity.NO_GRAVITY, 0, (int) (location[1] - (displayPx[1] * 0.351)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, null);
    }

    AlarmClick alarmClick = new AlarmClick() {
        @Override
        public void content(int position, String vehId) {
            // A row tap fetches and draws that vehicle's record.
            getVehDetail(vehId);
        }
    };
}
