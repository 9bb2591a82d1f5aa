/*
 * Shows one vehicle on an AMap map and lets the user query, set or delete a circular fence around
 * it on a tracking server. onCreate runs initBitmap, initWeight, initData and then registers a
 * position receiver; initWeight must come before initData, because it creates the map and
 * coordinate converter and reads the vehicle JSON that initData parses. The slider, query and
 * set/delete handlers and the server callbacks all share the circle overlay, the radius, the
 * slider position and the isEnclosure flag. A broadcast carrying new vehicle JSON replaces the
 * marker and updates the position that later set requests send.
 */
package com.aldetia.company.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.api.TrackingRequest;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置车辆限制行驶范围
 */
@ContentView(R.layout.activity_cloud_enclosure)
public class CloudEnclosureActivity extends BaseActivity {
    private MapView mapView;
    private AMap aMap;
    private String data;
    /**
     * The vehicle's map marker; drawMarker creates a new one on each call, so the receiver removes
     * the old one first.
     */
    private Marker mkVehicle;
    private BitmapDescriptor carParking;
    private BitmapDescriptor carOffline;
    private BitmapDescriptor carAlarm;
    private BitmapDescriptor carOnline;
    /**
     * vehLatLng is the vehicle position after GPS-to-map conversion; latLng is the fence centre,
     * converted the same way when it comes from the server.
     */
    private LatLng vehLatLng, latLng;
    private int vehicleId;
    private int groupId;
    /**
     * Fence radius in metres taken from the slider; 200 is the value at slider position 0.
     */
    private int radius = 200;//固定半径存储
    private JSONObject object, rltoObject;
    /**
     * True while the server is known to hold a fence; while it is set the slider snaps back
     * instead of changing the radius.
     */
    private boolean isEnclosure = false;//是否设置了电子围栏
    /**
     * Holds the screen width and height in pixels, filled by fitMarker and used to size the marker
     * icons.
     */
    private int[] result = new int[2];//用于地图marker的缩放
    /**
     * Raw, unconverted vehicle coordinates; these, not the converted vehLatLng, are what
     * setOrDeleteEnclosure sends to the server.
     */
    private double lon, lat;//车辆实时经纬度
    CoordinateConverter addressConverter;
    /**
     * The single fence overlay on the map; it is created lazily and then reused, hidden or
     * replaced by the handlers and callbacks below.
     */
    private Circle circle;

    @ViewInject(R.id.activity_cloud_enclosure_linear)
    LinearLayout linear;
    /**
     * 查询围栏
     * 删除围栏
     * 设置围栏
     */
    @ViewInject(R.id.activity_cloud_enclosure_query_tv)
    TextView tvquery;
    @ViewInject(R.id.activity_cloud_enclosure_delete_tv)
    TextView tvdelete;
    @ViewInject(R.id.activity_cloud_enclosure_set_tv)
    TextView tvset;
    /**
     * One handler for all three buttons: query reloads the fence, set sends the current slider
     * radius, delete sends radius 0.
     */
    @Event({R.id.activity_cloud_enclosure_query_tv, R.id.activity_cloud_enclosure_delete_tv, R.id.activity_cloud_enclosure_set_tv})
    private void touchSettingEnclosure(View view) {
        switch (view.getId()) {
            case R.id.activity_cloud_enclosure_query_tv:
                getEnclosure();
                break;
            case R.id.activity_cloud_enclosure_delete_tv:
                // The circle shrinks to 0 at once, before the server answers; the delete callback
                // then hides it and recentres it on the vehicle.
                setOrDeleteEnclosure(0);
                if (circle != null) {
                    circle.setRadius(0);
                }
                break;
            case R.id.activity_cloud_enclosure_set_tv:
                // The fence is sent centred on the vehicle's last known raw position, with the
                // radius last chosen on the slider (200 if it was never moved).
                setOrDeleteEnclosure(radius);
                break;
        }
    }

    @ViewInject(R.id.activity_cloud_enclosure_progress_sb)//拖动条
            SeekBar sbprogress;
    @ViewInject(R.id.activity_cloud_enclosure_tvsbnumber)//主题内容显示
            TextView tvsbnumber;

    /**
     * Last slider position that was accepted, used to snap the slider back while a fence exists.
     */
    private int mProgress = 0;

    /**
     * The status-bar setup needs the view injected into linear, and the title set here is later
     * replaced with the vehicle name by drawMarker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "围栏设置", "", null);

        initBitmap();
        initWeight(savedInstanceState);
        initData();
        registerPositionChangeReceiver();
    }

    public void initWeight(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.activity_cloud_enclosure_map);
        mapView.onCreate(savedInstanceState);
        // The map and the converter must exist before initData, because drawMarker and
        // getEnclosure use both of them.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        addressConverter = new CoordinateConverter(this);
        // Every coordinate passed through this converter is treated as GPS input and converted
        // into the map's own coordinate system before drawing.
        addressConverter.from(CoordinateConverter.CoordType.GPS);
        sbprogress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With a fence on the server, a drag is undone; without one, the slider only takes
                // effect once the circle exists.
                if (isEnclosure) {//如果设置了围栏不能拖动
                    ToastUtil.showShort("围栏已设置");
                    sbprogress.setProgress(mProgress);
                } else if (circle != null) {
                    mProgress = progress;
                    // Slider position maps linearly to metres: position 5 gives 5 × 48 + 200 = 440
                    // m. getEnclosure uses the inverse of this formula.
                    radius = (progress * 48) + 200;
                    tvsbnumber.setText("围栏半径为:" + radius + "m");
                    circle.setRadius(radius);
                    circle.setVisible(true);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Vehicle JSON string from the launching intent; initData parses it.
        data = getIntent().getStringExtra("vehicleInfo");
    }


    //数据初始化
    private void initData() {
        // getInt and getDouble throw when a key is missing or not numeric; the catch then skips
        // both the marker and the fence query.
        try {
            object = new JSONObject(data);
            vehicleId = object.getInt("a");
            groupId = object.getInt("e");
            lon = object.getDouble("i");
            lat = object.getDouble("j");
            if (object != null && object.has("i") && object.has("j")) {
                drawMarker(object);
                getEnclosure();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化位图 假如不设置的话位图轨道显示车辆点便会显示水滴状
    private void initBitmap() {
        // Each status icon is scaled to one fifteenth of the screen width once here, and
        // drawMarker then picks between the four by status.
        carParking = BitmapDescriptorFactory
                .fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_carpark)));

        carOnline = BitmapDescriptorFactory
                .fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caronline)));

        carOffline = BitmapDescriptorFactory
                .fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caroffline)));

        carAlarm = BitmapDescriptorFactory
                .fromBitmap(fitMarker(
                        (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caralarm)));
    }

    /**
     * 根据原始机车no的比例按照手机分辨率缩放
     * 缩放代码可以进行抽取
     *
     * @param original 原始待缩放图片
     * @return 缩放后的图片
     */
    private Bitmap fitMarker(BitmapDrawable original) {
        Bitmap bm;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        result[0] = dm.widthPixels;
        result[1] = dm.heightPixels;
        bm = original.getBitmap();
        int width = bm.getWidth();
        int height = bm.getHeight();
        // The target width uses integer division: 1080 px / 15 = 72, so a 144 px wide icon gets
        // scale 0.5. The same factor is applied to both axes, so the aspect ratio is kept.
        float scaleWidth = ((float) (result[0] / 15)) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap resizeBMP = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return resizeBMP;
    }

    /**
     * 获取围栏
     */
    public void getEnclosure() {
        // The progress bar is dismissed in both the success and the error callbacks.
        showProgressBar();
        Map<String, String> map = new HashMap<>();
        map.put("vehicleId", String.valueOf(vehicleId));
        map.put("groupId", String.valueOf(groupId));
        TrackingRequest.sendRecordRequest(this, TrackingApiConfig.TRACKING_HTTP_URL, "http/SafetyZone/GetVehicleCircle.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();
                // A reply without the text "obj" means the vehicle has no fence.
                if (!response.contains("obj")) {
                    if (circle == null) {
                        isEnclosure = false;
                        tvsbnumber.setText("当前车辆暂未设置围栏");
                        // The circle is only created once the vehicle position is known. It starts
                        // hidden at the current slider radius and appears when the slider is first
                        // moved.
                        if (vehLatLng != null) {
                            circle = aMap.addCircle(new CircleOptions()
                                    .center(vehLatLng)
                                    .radius(radius)
                                    .strokeColor(Color.argb(50, 1, 1, 1))
                                    .fillColor(Color.argb(50, 1, 1, 1))
                                    .strokeWidth(5));
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehLatLng, 15));
                            circle.setVisible(false);
                        }
                    } else {
                        tvsbnumber.setText("当前车辆暂未设置围栏");
                        circle.setVisible(false);
                    }
                    ToastUtil.showShort("当前车辆暂未设置围栏");
                } else {
                    try {
                        JSONObject jbjson = new JSONObject(response);
                        rltoObject = jbjson.getJSONObject("obj");
                        // If the "obj" object lacks any of radii, lon or lat, nothing changes on
                        // the map and isEnclosure stays as it was.
                        if (rltoObject != null && rltoObject.has("radii")
                                && rltoObject.has("lon") && rltoObject.has("lat")) {
                            // isEnclosure is set before setProgress below runs, so the slider
                            // listener treats that change as a blocked drag and leaves radius
                            // untouched.
                            isEnclosure = true;//设置了围栏
                            // An existing circle is moved to the fence center and its radius is
                            // updated, and the camera moves to the fence center.
                            latLng = new LatLng(rltoObject.optDouble("lat"), rltoObject.optDouble("lon"));//取到围栏圆心
                            //转换
                            addressConverter.coord(latLng);
                            // The server stores the fence centre in GPS coordinates, so it is
                            // converted like the vehicle position before drawing.
                            latLng = addressConverter.convert();
                            if (circle == null) {
                                circle = aMap.addCircle(new CircleOptions()
                                        .center(latLng)
                                        .radius(rltoObject.optInt("radii"))
                                        .strokeColor(Color.argb(50, 1, 1, 1))
                                        .fillColor(Color.argb(50, 1, 1, 1))
                                        .strokeWidth(5));
                            } else {
                                circle.setCenter(latLng);
                                circle.setRadius(rltoObject.optInt("radii"));
                            }
                            // Inverse of the slider formula, using integer division: radius 440
                            // gives (440 − 200) / 48 = 5, and radius 450 also gives 5 because the
                            // remainder is dropped.
                            mProgress = (rltoObject.optInt("radii") - 200) / 48;
                            tvsbnumber.setText("围栏半径:" + rltoObject.optInt("radii") + "m");
                            sbprogress.setProgress(mProgress);
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                            circle.setVisible(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                disMissProgressBar();
                ToastUtil.showShort("获取围栏信息失败");
            }
        });
    }

    /**
     * 设置或删除围栏
     *
     * @param radius 围栏半径，为0时删除围栏
     */
    public void setOrDeleteEnclosure(final int radius) {
        showProgressBar();
        Map<String, String> map = new HashMap<>();
        map.put("vehicleId", String.valueOf(vehicleId));
        map.put("groupId", String.valueOf(groupId));
        // The server treats radii 0 as a delete request; lat and lon are the raw GPS values from
        // the intent or the latest broadcast.
        map.put("radii", String.valueOf(radius));
        map.put("lat", String.valueOf(lat));
        map.put("lon", String.valueOf(lon));
        TrackingRequest.sendRecordRequest(this, TrackingApiConfig.TRACKING_HTTP_URL, "http/SafetyZone/SetVehicleCircle.json",
                map, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        disMissProgressBar();
                        // This parameter shadows the radius field; its value was captured when the
                        // request was sent.
                        if (radius != 0) {
                            // Success is detected only by the server's success text appearing
                            // somewhere in the reply.
                            if (response.contains("操作成功")) {
                                isEnclosure = true;
                                latLng = vehLatLng;
                                // On a successful set the old circle is removed from the map and a
                                // new one is drawn at the vehicle, with the radius that was sent.
                                if (circle != null) {
                                    circle.remove();
                                }
                                circle = aMap.addCircle(new CircleOptions()
                                        .center(vehLatLng)
                                        .radius(radius)
                                        .strokeColor(Color.argb(50, 1, 1, 1))
                                        .fillColor(Color.argb(50, 1, 1, 1))
                                        .strokeWidth(5));
                                tvsbnumber.setText("围栏半径:" + radius + "m");
                                ToastUtil.showShort("设置围栏成功");
                            } else {
                                ToastUtil.showShort("设置围栏失败");
                            }
                        } else {
                            // After a successful delete the circle is hidden and moved back onto
                            // the vehicle, ready for a new radius from the slider.
                            if (response.contains("操作成功")) {
                                isEnclosure = false;
                                if (circle != null) {
                                    circle.setVisible(false);
                                }
                                ToastUtil.showShort("删除围栏成功");
                                if (circle != null) {
                                    circle.setCenter(vehLatLng);
                                }
                            } else {
                                ToastUtil.showShort("删除围栏失败");
                            }
                        }
                    }
                }, new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        disMissProgressBar();
                        ToastUtil.showShort(error);
                    }
                });
    }

    /**
     * @param object 画轨迹的marker
     */
    private void drawMarker(JSONObject object) {
        // With an empty object no marker is added, but the camera call below still uses whatever
        // vehLatLng already holds.
        if (object != null && object.length() > 0) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.anchor(0.5f, 0.5f);
            // A new marker is added on every call; callers must remove the previous one, as the
            // receiver does, or markers pile up.
            mkVehicle = aMap.addMarker(markerOptions);
            mkVehicle.setPeriod(25);

            Double _LON = object.optDouble("i");//实时获取车辆经纬度
            Double _LAT = object.optDouble("j");
            int _Direct = object.optInt("m");
            int move = object.optInt("p");
            //偏移
            vehLatLng = new LatLng(_LAT, _LON);
            addressConverter.coord(vehLatLng);
            vehLatLng = addressConverter.convert();
            mkVehicle.setTitle(object.optString("c"));
            // The activity title is replaced with the vehicle name from key "c".
            super.init(true, object.optString("c"), null, null);
            // Status key "p" picks the icon: 4 is alarm, 2 is parking, 1 is online, and any other
            // value, including a missing key (0), is offline.
            if (move == 4) {
                mkVehicle.setIcon(carAlarm);
            } else if (move == 2) {
                mkVehicle.setIcon(carParking);
            } else if (move == 1) {
                mkVehicle.setIcon(carOnline);
            } else {
                mkVehicle.setIcon(carOffline);
            }
            // The heading from key "m" is applied as 360 minus its value, so a heading of 90 sets
            // a rotate angle of 270.
            mkVehicle.setRotateAngle(360 - _Direct);

            mkVehicle.setPosition(vehLatLng);
        }
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(vehLatLng));
    }

    //广播接收者 实时获取车辆经纬度
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The action string matches the IntentFilter built in registerPositionChangeReceiver.
            if (intent.getAction().equals("com.galravio.enclosure_broadcast_action")) {
                // The new JSON replaces data and object, but vehicleId and groupId are not parsed
                // again.
                data = (String) intent.getExtras().get("vehicleInfo");
                try {
                    object = new JSONObject(data);
                    if (object != null) {
                        if (object.has("i") && object.has("j")) {
                            vehLatLng = new LatLng(object.optDouble("j"),
                                    object.optDouble("i"));
                            addressConverter.coord(vehLatLng);
                            vehLatLng = addressConverter.convert();
                            // The raw values are kept here so that a later set request sends the
                            // newest position.
                            lon = object.getDouble("i");
                            lat = object.getDouble("j");
                            // The marker is only rebuilt if initData already drew one; drawMarker
                            // then converts the position again and moves the camera.
                            if (mkVehicle != null) {
                                mkVehicle.remove();
                                drawMarker(object);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void registerPositionChangeReceiver() {
        IntentFilter filter = new IntentFilter("com.galravio.enclosure_broadcast_action");
        // From API 33 onward the receiver is registered as not exported, so broadcasts sent by
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Unregistering pairs with the registration made in onCreate; the map view is destroyed
        // before the superclass runs its own teardown.
        unregisterReceiver(receiver);
        mapView.onDestroy();
        super.onDestroy();
    }

}
