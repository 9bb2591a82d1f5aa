/*
 * Shows the car and the person on an AMap map, with the distance between them and the car's
 * geocoded address, and can hand both points to GPSNaviActivity. onCreate reads both positions and
 * a state code from the launching intent, draws one marker for each and fits the camera around
 * them once the map has loaded. A broadcast receiver later moves the markers, changes the car icon
 * and refits the camera. The positions and state live in static fields, so whenever the receiver
 * or a button reads them it sees the latest values.
 */
package com.galravio.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.monitor.CoderResult;
import com.galravio.company.monitor.GeoCoder;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_navi_overview)
public class NaviOverviewActivity extends BaseActivity implements AMap.OnMapLoadedListener {

    /**
     * Root layout that ImmersedStatusbarUtils receives when the status bar is made transparent in
     * onCreate.
     */
    @ViewInject(R.id.activity_navi_overview_both_ll)
    LinearLayout mLlBoth;

    @ViewInject(R.id.activity_navi_overview_address_tv)
    TextView mTvAddress;

    @ViewInject(R.id.activity_navi_overview_distance_tv)
    TextView mTvDistance;

    private AMap aMap;
    @ViewInject(R.id.activity_navi_overview_mv)
    MapView mapView;
    /**
     * Latest box that holds both points; it is rebuilt by each zoomMap call.
     */
    private LatLngBounds bounds;
    /**
     * Created once in initOverview; the receiver only repositions them, so it needs initOverview
     * to have run first.
     */
    private Marker carMarker, peoMarker;
    /**
     * Static, so these values outlive this activity instance and are shared with anything else
     * that reads NaviOverviewActivity.carLatLng or peoLatLng.
     */
    public static LatLng carLatLng, peoLatLng;//车、人的位置坐标
    /**
     * Numeric state code kept as a string; getVehColor parses it with Integer.parseInt.
     */
    public static String vehState;//车的状态
    /**
     * Car marker icon resource, chosen by getVehColor; if no state branch matches, the previous
     * icon stays.
     */
    private int typeID = R.mipmap.ic_car_online;
    /**
     * Padding in pixels passed to newLatLngBounds by zoomMap, set from the distance by
     * calcuteSize.
     */
    private int size;
    @ViewInject(R.id.activity_navi_overview_img_traffic)
    ImageView mIvTraffic;

    @ViewInject(R.id.activity_navi_overview_img_vp)
    ImageView mIvVP;

    /**
     * Removed before the markers move on each broadcast update.
     */
    private Polyline mVirtureRoad;
    PolylineOptions polylineOptions = new PolylineOptions();

    @Event({R.id.activity_navi_overview_img_satellite, R.id.activity_navi_overview_img_traffic, R.id.activity_navi_overview_img_vp})
    private void touchBtn(View view) {
        switch (view.getId()) {
            case R.id.activity_navi_overview_img_satellite:
                // Toggles only between satellite and normal; any other map type is left as it is.
                if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ToastUtil.showShort("正在切换为普通地图");
                } else if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ToastUtil.showShort("正在切换为卫星地图");
                }
                break;
            case R.id.activity_navi_overview_img_traffic:
                // The icon shows what the next tap will do, so it is swapped together with the
                // traffic layer.
                if (aMap.isTrafficEnabled()) {
                    mIvTraffic.setImageResource(R.mipmap.ic_traffic_4);
                    aMap.setTrafficEnabled(false);
                    ToastUtil.showShort("正在关闭路况");
                } else {
                    mIvTraffic.setImageResource(R.mipmap.ic_traffic_3);
                    aMap.setTrafficEnabled(true);
                    ToastUtil.showShort("正在打开路况");
                }
                break;
            case R.id.activity_navi_overview_img_vp:
                // The tag holds the point the camera shows next: "车的位置" means the next tap goes to
                // the person, and "人的位置" means it goes back to the car.
                Object tagObject = mIvVP.getTag();
                if (tagObject == null) {
                    return;
                }
                if (tagObject.equals("车的位置")) {
                    if (peoLatLng != null) {
                        // Recenters at zoom 15 with no tilt and keeps the current bearing, so map
                        // rotation is not lost.
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(peoLatLng, 15, 0, aMap.getCameraPosition().bearing)));
                        mIvVP.setTag("人的位置");
                        mIvVP.setImageResource(R.mipmap.ic_vehicle);
                    } else {
                        ToastUtil.showShort("正在获取当前位置");
                    }
                } else if (tagObject.equals("人的位置")) {
                    if (carLatLng != null) {
                        mIvVP.setImageResource(R.mipmap.ic_peo);
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(carLatLng, 15, 0, aMap.getCameraPosition().bearing)));
                        mIvVP.setTag("车的位置");
                    } else {
                        ToastUtil.showShort("正在获取数据");
                    }
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the injected layout views already exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置透明状态栏,这样才能让 ContentView 向上
            ImmersedStatusbarUtils.initAfterSetContentView(this, mLlBoth);
        }
        // Must come before initOverview, because getMap is only used after the MapView has
        // received its own onCreate.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        super.init(true, "实时追车", null, null);
        initOverview();
        // Registered last, because the receiver moves carMarker and peoMarker, which initOverview
        // has just created.
        registerPositionChangeReceiver();
    }

    private void initOverview() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Camera fitting waits for onMapLoaded, since a bounds update needs a map that has been
        // laid out.
        aMap.setOnMapLoadedListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        mIvVP.setTag("车的位置");
        // The extra keys "vehLatlng" and "peoLatLng" match the ones startNavi writes for
        // GPSNaviActivity.
        carLatLng = (LatLng) getIntent().getExtras().get("vehLatlng");
        peoLatLng = (LatLng) getIntent().getExtras().get("peoLatLng");
        vehState = getIntent().getStringExtra("naviVehState");
        getVehColor();
        carMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), typeID))).position(carLatLng));
        peoMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_blue_1))).position(peoLatLng));
        // calculateLineDistance returns metres, which feeds both the label and the padding.
        float distance = AMapUtils.calculateLineDistance(peoLatLng, carLatLng);
        String str1;
        // Up to 1000 m the value is rounded to one decimal in metres, e.g. 845.67 becomes
        // round(8456.7)=8457, then 845.7米; above that it is in kilometres with two decimals, e.g.
        // 1234.5 becomes round(123.45)=123, then 1.23公里.
        if (distance <= 1000) {
            str1 = Math.round(distance * 10) / 10f + "米";
        } else {
            str1 = (Math.round(distance / 1000 * 100)) / 100f + "公里";
        }
        calcuteSize(distance);
        mTvDistance.setText("人车相距约" + str1);
        // GeoCoder resolves the car position asynchronously; the callback fills in the address
        // label when the result comes back.
        new GeoCoder(NaviOverviewActivity.this, carLatLng, new CoderResult() {

            @Override
            public void address(String adress, String region) {
                mTvAddress.setText("地址：" + adress);
            }
        });
    }

    //根据实际情况，计算缩放比
    private void calcuteSize(float distance) {
        // Larger distances mostly get more padding, except that 5–10 km uses 150, below the 350
        // used up to 5 km. At exactly 100000, 500000 or 1000000 m no branch matches, so size keeps
        // its previous value.
        if (distance <= 5000) {
            size = 350;
        } else if (distance > 5000 && distance <= 10000) {
            size = 150;
        } else if (distance > 10000 && distance < 100000) {
            size = 180;
        } else if (distance > 100000 && distance < 500000) {
            size = 200;
        } else if (distance > 500000 && distance < 1000000) {
            size = 250;
        } else if (distance > 1000000) {
            size = 300;
        }

    }

    @Event(R.id.activity_navi_overview_start_navi_tv)
    private void startNavi(View view) {
        // Navigation is offered only when a network is up and the GPS provider is on.
        if (CommonUtil.isNetworkConnected(this)) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // GPS定位服务是否开启
            boolean isTrue = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            if (isTrue == false) {
                // 为获取当前位置，打开GPS模块
                ToastUtil.showLong("请开启GPS功能");
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // NEW_TASK opens the system location settings screen; the user comes back here and
                // taps again afterwards.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                showForwardAnim();
            } else {
                // Either position can still be null if no data has arrived yet.
                if (peoLatLng != null && carLatLng != null) {
                    Intent intent = new Intent(this, GPSNaviActivity.class);
                    intent.putExtra("peoLatLng", peoLatLng);
                    intent.putExtra("vehLatlng", carLatLng);
                    this.startActivity(intent);
                    showForwardAnim();
                } else {
                    ToastUtil.showShort("数据加载中，请稍后重试");
                }
            }
        } else {
            ToastUtil.showShort("网络异常，请确认您的网络是否正常");
        }
    }

    /**
     * Listens for car updates, refreshes the static positions and state, then redraws markers,
     * labels and the camera.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if ("com.galravio.update_carinfo_broadcast_action".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // Every extra is type-checked before the casts below, so a malformed broadcast is
                // ignored rather than throwing a ClassCastException or a NumberFormatException in
                // getVehColor.
                if (extras == null || !(extras.get("naviVehLatLng") instanceof LatLng)
                        || !(extras.get("naviPeoLatLng") instanceof LatLng)
                        || !isStateCode(extras.get("naviVehState"))) {
                    return;
                }
                final LatLng carPos = (LatLng) intent.getExtras().get("naviVehLatLng");
                LatLng peoPos = (LatLng) intent.getExtras().get("naviPeoLatLng");
                String state = (String) intent.getExtras().get("naviVehState");
                carLatLng = carPos;
                peoLatLng = peoPos;
                vehState = state;
                getVehColor();
                float distance = AMapUtils.calculateLineDistance(peoPos, carPos);
                String str1;
                if (distance <= 1000) {
                    str1 = Math.round(distance * 10) / 10f + "米";
                } else {
                    str1 = (Math.round(distance / 1000 * 100)) / 100f + "公里";
                }
                // size is recomputed before zoomMap so the padding matches the new distance.
                calcuteSize(distance);
                mTvDistance.setText("人车相距约" + str1);
                new GeoCoder(context, carPos, new CoderResult() {

                    @Override
                    public void address(String adress, String region) {
                        mTvAddress.setText("地址：" + adress);
                    }
                });
                if (mVirtureRoad != null) {
                    mVirtureRoad.remove();
                }
                peoMarker.setPosition(peoPos);
                carMarker.setPosition(carPos);
                // The icon is rebuilt because getVehColor may have just changed typeID.
                carMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), typeID)));
                zoomMap();
            }
        }
    };

    /**
     * Accepts only a String that Integer.parseInt can read, e.g. "17" passes while "a1" or an
     * Integer object fails; this matches how getVehColor parses vehState.
     */
    private static boolean isStateCode(Object value) {
        if (!(value instanceof String)) {
            return false;
        }
        try {
            Integer.parseInt((String) value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void registerPositionChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.galravio.update_carinfo_broadcast_action");
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView lifecycle calls are forwarded from each matching activity callback, as AMap
        // requires.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Balances the registration made in onCreate.
        unregisterReceiver(receiver);

    }

    @Override
    public void onMapLoaded() {
        zoomMap();
    }

    private void zoomMap() {

        if (peoLatLng.latitude < carLatLng.latitude) {
            bounds = new LatLngBounds.Builder().include(peoLatLng)
                    .include(carLatLng).build();
        } else {
            bounds = new LatLngBounds.Builder().include(peoLatLng)
                    .include(carLatLng).build();
        }
        // Fits both points in view with size pixels of padding around the box.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, size));
    }


    public void getVehColor() {
        // Each branch accepts either a decoded bit-field state or a plain code. For example, "1"
        // decodes to "off" because bits 4–7 are 0, but it still matches the literal "1" and gets
        // the online icon. "17" decodes to "travel".
        if (getVehState(Integer.parseInt(vehState)).equals("travel") || vehState.equals(String.valueOf(1))) {
            typeID = R.mipmap.ic_caronline;
        } else if (getVehState(Integer.parseInt(vehState)).equals("parking") || vehState.equals(String.valueOf(2))) {
            typeID = R.mipmap.ic_carpark;
        } else if (getVehState(Integer.parseInt(vehState)).equals("alarm") || vehState.equals(String.valueOf(4))) {
            typeID = R.mipmap.ic_caralarm;
        } else if (getVehState(Integer.parseInt(vehState)).equals("off") || vehState.equals(String.valueOf(3)) || vehState.equals(String.valueOf(0))) {
            typeID = R.mipmap.ic_caroffline;
        }
    }

    public String getVehState(int status) {
        // Bits 8–11 carry the alarm flag, bits 4–7 the online flag and bits 0–3 the moving flag.
        int status1 = (status & 0xF00) >> 8;
        int states = (status & 0xF0) >> 4;
        // Examples: 0x111 (273) gives alarm, 0x011 (17) gives travel, 0x010 (16) gives parking,
        // and any value whose bits 4–7 are not 1 gives off, whatever its other bits.
        if (states == 1) {
            if ((status & 0xF) == 1) {
                if (status1 == 1) {
                    //报警状态
                    return "alarm";
                } else {
                    //巡航状态
                    return "travel";
                }
            } else {
                if (status1 == 1) {
                    //报警状态
                    return "alarm";
                } else {
                    //停放状态
                    return "parking";
                }
            }
        } else {
            //离线状态
            return "off";
        }
    }
}
