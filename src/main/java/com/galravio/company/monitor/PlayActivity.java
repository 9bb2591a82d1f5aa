/*
 * Replays a recorded vehicle track on an AMap map: a JSON array of points is drawn once as a route
 * line or as point markers, then a vehicle marker steps through the points on a timer while the
 * bottom bar shows each point's time, speed, mileage and state. onCreate must run initWidget
 * before initBitmap, because the icon scaling reads the screen size stored there. initData posts
 * the route drawing as a message, so it runs after the map object has been obtained. A
 * self-reposting Runnable sends a Play_Doing message every TimeCycle milliseconds, and the handler
 * turns each message into one playPath step that advances playIndex. The play button's tag string
 * ("Stop", "Play", "Pause") is the playback state that the click handlers and onPause read and
 * write.
 */
package com.galravio.company.monitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout linear;
    private MapView mapView;
    private LinearLayout layoutBottom;
    private UiSettings uiSettings;
    private AMap aMap;
    private JSONArray arrayPath;
    private BitmapDescriptor iconStart;
    private BitmapDescriptor iconEnd;
    private BitmapDescriptor iconspot;
    private Context context;
    /**
     * Only used for the initial speed label, where 2 matches the 2000 / TimeCycle formula that
     * playPath uses with the default TimeCycle of 1000.
     */
    private int playMultiple = 2;// 播速度默认为2倍速
    /**
     * Milliseconds between playback steps. The slow and fast buttons keep it within 125 to 2000,
     * and a smaller value means faster playback.
     */
    private int TimeCycle = 1000;
    private final int Play_Doing = 0;
    private final int Play_Finish = 3;
    private final int Play_Init = 4;
    /**
     * The selected track record: "path" holds the JSON array of points and "plate" holds the title
     * text.
     */
    private Map<String, String> mapPlay;
    private int[] displayPx;
    private ImageView tvBack;
    private TextView tvTitle;
    private TextView tvInfoTime;
    private TextView tvInfoVelocity;
    private TextView tvInfoMile;
    private TextView tvInfoState;
    private TextView tvSkProgreass;
    private TextView tvSkMultiple;
    private ImageView ivSlow;
    private ImageView ivPlay;
    private ImageView ivFast;
    private ImageView ivMapType;
    /**
     * Created lazily on the first located point that playPath reaches, then moved and re-iconed on
     * every later step.
     */
    private Marker markerVehicle;
    private BitmapDescriptor carParking;
    /**
     * Index into arrayPath of the next point to play. playPath resets it to 0 once the end is
     * passed, so the next play starts over.
     */
    private int playIndex;
    private BitmapDescriptor carOnline;

    private PolylineOptions polylineOptions;
    /**
     * Bounding box of the located points as {min latitude, min longitude, max latitude, max
     * longitude}. A value of 0 or below counts as not yet set.
     */
    private double[] locaitonBounds;

    /**
     * Runs on the main thread's looper, so playPath and initPath can touch views and the map
     * directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Play_Doing:
                    playPath();

                    break;
                // Sent by playPath at the end of the track; the handler does nothing with it.
                case Play_Finish:
                    break;
                case Play_Init:
                    initPath(true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Each run triggers one step and then re-posts itself. Stopping playback therefore needs
     * removeCallbacks, which onPause, the pause button and the end of the track all call.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(Play_Doing);
            // The delay is read at each run, so a TimeCycle change also applies to a loop that is
            // already running.
            handler.postDelayed(this, TimeCycle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        initWidget();
        initBitmap();
        initData(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView.onResume (),实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView.onPause (),实现地图生命周期管理
        mapView.onPause();
        // Stops the step loop while the activity is hidden and shows the button as paused, so
        // returning needs a tap to resume.
        handler.removeCallbacks(runnable);
        ivPlay.setImageResource(R.mipmap.ic_play_play);
        ivPlay.setTag("Pause");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState
        // (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_play_textview_back:
                ((Activity) context).finish();
                showBackwardAnim();
                break;
            case R.id.activity_play_imageview_slow:
                // Slowing only applies while playing and doubles the period up to 2000 ms: 250
                // becomes 500, then 1000, then 2000. At 2000 the condition fails and the speed
                // stays.
                if (ivPlay.getTag().equals("Play") && TimeCycle <= 1000) {
                    TimeCycle = TimeCycle * 2;
                    handler.removeCallbacks(runnable);
                    // Removing before posting keeps a single loop running, and posting immediately
                    // takes a step at once at the new rate.
                    handler.post(runnable);
                }

                break;
            case R.id.activity_play_imageview_play:
                // "Stop" (initial or after the end) and "Pause" both start the loop again from the
                // current playIndex. Any other tag means playing, so the tap pauses.
                Object tag = ivPlay.getTag();
                if (tag.equals("Stop") || tag.equals("Pause")) {
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                    ivPlay.setImageResource(R.mipmap.ic_play_pause);
                    ivPlay.setTag("Play");
                } else {
                    handler.removeCallbacks(runnable);
                    ivPlay.setImageResource(R.mipmap.ic_play_play);
                    ivPlay.setTag("Pause");

                }
                break;
            case R.id.activity_play_imageview_fast:
                // Speeding up halves the period down to 125 ms, so the speed label (2000 /
                // TimeCycle) runs 1, 2, 4, 8, 16 across the allowed range.
                if (ivPlay.getTag().equals("Play") && TimeCycle >= 250) {
                    TimeCycle = TimeCycle / 2;
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                }
                break;
            case R.id.activity_play_imageview_maptype:
                // Toggles only between satellite and normal; any other map type is left unchanged.
                if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {

                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ToastUtil.showShort("正在切换为普通地图");

                } else if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {

                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ToastUtil.showShort("正在切换为卫星地图");
                }
                break;
            default:
                break;
        }

    }

    private void initWidget() {

        linear = (LinearLayout) this.findViewById(R.id.activity_play_linear);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 在setContentView 后调用
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }

        tvBack = (ImageView) findViewById(R.id.activity_play_textview_back);
        tvTitle = (TextView) findViewById(R.id.activity_play_textview_title);
        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.activity_play_mapview);
        tvInfoTime = (TextView) findViewById(R.id.activity_play_textview_info_time);
        tvInfoVelocity = (TextView) findViewById(R.id.activity_play_textview_info_velocity);
        tvInfoMile = (TextView) findViewById(R.id.activity_play_textview_info_mile);
        tvInfoState = (TextView) findViewById(R.id.activity_play_textview_info_state);
        tvSkProgreass = (TextView) findViewById(R.id.activity_play_textview_seekbar_progress);
        tvSkMultiple = (TextView) findViewById(R.id.activity_play_textview_seekbar_multiple);
        layoutBottom = (LinearLayout) findViewById(R.id.activity_play_layout_bottom);
        ivSlow = (ImageView) findViewById(R.id.activity_play_imageview_slow);
        ivPlay = (ImageView) findViewById(R.id.activity_play_imageview_play);
        ivMapType = (ImageView) findViewById(R.id.activity_play_imageview_maptype);
        // Initial playback state that the play button's click handler checks.
        ivPlay.setTag("Stop");
        ivFast = (ImageView) findViewById(R.id.activity_play_imageview_fast);
        context = PlayActivity.this;
        // Screen size without the status bar. initBitmap's icon scaling, the bottom bar height and
        // the label text size all read it, so it must be set first.
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);

    }

    private void initData(Bundle bundle) {
        int index = getIntent().getIntExtra("index", 0);
        // The "index" extra selects the record, defaulting to the first one.
        mapPlay = PathActivity.listNotes.get(index);
        if (mapPlay != null && mapPlay.size() != 0) {
            try {
                arrayPath = new JSONArray(mapPlay.get("path"));
                // Drawing is deferred through the handler. The message is handled after this
                // method finishes, by which point aMap has been assigned below.
                handler.sendEmptyMessage(Play_Init);
            } catch (Exception e) {
                Log.e("initData", "Exception", e);
            }
        } else {
            ToastUtil.showShort("没有轨迹信息");
        }

        tvTitle.setText(mapPlay.get("plate"));
        tvBack.setOnClickListener(PlayActivity.this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutBottom.getLayoutParams();
        // The bottom bar is one fifteenth of the usable screen height, for example 120 px on an
        // 1800 px screen. initPath sizes the label text to a third of this.
        params.height = displayPx[1] / 15;
        layoutBottom.setLayoutParams(params);
        // The MapView must receive onCreate before getMap; its resume, pause, save and destroy
        // calls follow the activity's lifecycle methods above.
        mapView.onCreate(bundle);
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        ivSlow.setOnClickListener(PlayActivity.this);
        ivPlay.setOnClickListener(PlayActivity.this);
        ivFast.setOnClickListener(PlayActivity.this);
        ivMapType.setOnClickListener(PlayActivity.this);
    }

    private void initBitmap() {
        iconStart = BitmapDescriptorFactory.fromResource(R.mipmap.ic_mk_start);
        iconEnd = BitmapDescriptorFactory.fromResource(R.mipmap.ic_mk_end);
        // 里程转折点
        iconspot = BitmapDescriptorFactory.fromResource(R.mipmap.ic_blue_1);

        // 设置小车图标(停泊)
        Drawable drawableCarParking = getResources().getDrawable(R.mipmap.ic_carpark);
        // Both car icons are scaled by fitMarker before becoming marker descriptors. iconStart,
        // iconEnd and iconspot are used at their resource size.
        carParking = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) drawableCarParking));
        // 设置小车图标（在线）
        Drawable drawableCarOnline = getResources().getDrawable(R.mipmap.ic_caronline);
        carOnline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) drawableCarOnline));
    }

    /**
     * Scales the bitmap uniformly so its width becomes one twentieth of the screen width, keeping
     * the aspect ratio.
     */
    private Bitmap fitMarker(BitmapDrawable drawable) {

        Bitmap bitmap = drawable.getBitmap();
        int width = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The integer division runs first. For example, a 1080 px wide screen gives 54 px, and a
        // 108 px wide icon then scales by 0.5.
        float scaleX = displayPx[0] / 20 / (float) width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleX);
        Bitmap mapBmp = Bitmap.createBitmap(bitmap, 0, 0, width, h, matrix, true);

        return mapBmp;

    }

    /**
     * Returns false when any space-separated token of the Component string is exactly "未定位".
     * initPath and playPath use this to leave such points out.
     */
    private boolean component(String component) {
        // 过滤掉未定位的轨迹点
        String[] split = component.split(" ");

        for (int i = 0; i < split.length; i++) {

            if (split[i].equals("未定位")) {

                return false;
            }
        }
        return true;
    }

    /**
     * 轨迹播放
     *
     * @param isDoing 为true时先绘制轨迹路线和起止点
     */
    private void initPath(boolean isDoing) {
        if (isDoing) {
            // A fresh box of zeros, so the first located point sets all four bounds.
            locaitonBounds = new double[4];

            polylineOptions = new PolylineOptions();
            String component;
            JSONObject objectPath;
            for (int i = 0; i < arrayPath.length(); i++) {
                objectPath = arrayPath.optJSONObject(i);
                component = objectPath.optString("Component");
                if (component(component)) {
                    double latitude = objectPath.optDouble("Latitude");
                    double longitude = objectPath.optDouble("Longitude");

                    // Each bound takes the first point's value while still unset, then only moves
                    // outward. A point at latitude 30.1 after 30.5 lowers the minimum to 30.1 and
                    // leaves the maximum at 30.5.
                    if (locaitonBounds[0] <= 0) {
                        locaitonBounds[0] = latitude;
                    } else if (locaitonBounds[0] > latitude) {
                        locaitonBounds[0] = latitude;
                    }
                    if (locaitonBounds[1] <= 0) {
                        locaitonBounds[1] = longitude;
                    } else if (locaitonBounds[1] > longitude) {
                        locaitonBounds[1] = longitude;
                    }
                    if (locaitonBounds[2] <= 0) {
                        locaitonBounds[2] = latitude;
                    } else if (locaitonBounds[2] < latitude) {
                        locaitonBounds[2] = latitude;
                    }
                    if (locaitonBounds[3] <= 0) {
                        locaitonBounds[3] = longitude;
                    } else if (locaitonBounds[3] < longitude) {
                        locaitonBounds[3] = longitude;
                    }
                    // Only located points enter the line, so it can hold fewer points than
                    // arrayPath.
                    polylineOptions.add(new LatLng(latitude, longitude));
                }

            }
            List<LatLng> points = polylineOptions.getPoints();
            if (points != null && points.size() > 0) {
                // 添加起始点的图标
                if (points.size() >= 2) {

                    MarkerOptions markerOption = new MarkerOptions();// 初始化MarkerOptions对象
                    markerOption.anchor(0.5f, 1.0f);
                    markerOption.position(points.get(0));
                    markerOption.icon(iconStart);
                    aMap.addMarker(markerOption);
                    MarkerOptions markerOption1 = new MarkerOptions();
                    markerOption1.anchor(0.5f, 1.0f);
                    markerOption1.position(points.get(points.size() - 1));
                    markerOption1.icon(iconEnd);
                    aMap.addMarker(markerOption1);
                }

                try {
                    // The device type comes from the company's type map, keyed by the first
                    // point's Id, for company logins, and from the stored personal type otherwise.
                    boolean b = (boolean) CommonUtil.getPreference("isCompanyLogin", Boolean.class);
                    String type = null;
                    if (b) {
                        String carId = arrayPath.getJSONObject(0).getString("Id");
                        type = CompanyMonitorActivity.mapType.get(carId);
                    } else {
                        type = (String) CommonUtil.getPreference("personalType", String.class);
                    }
                    // Any exception here, including a type that was not found, skips both the
                    // point markers and the route line, but the camera below still fits the track.
                    if (type.equals("A5B") || type.equals("A5C") || type.equals("A5D")) {// 这些终端只标记中间点，不画线
                        if (points.size() > 2) {
                            MarkerOptions markerOption5 = new MarkerOptions();
                            // The first and last points are skipped because they already carry the
                            // start and end markers.
                            for (int i = 1; i < points.size() - 1; i++) {
                                markerOption5 = new MarkerOptions();
                                markerOption5.anchor(0.5f, 1.0f);
                                markerOption5.position(points.get(i));
                                markerOption5.icon(iconspot);
                                aMap.addMarker(markerOption5);
                            }
                        }
                    } else {// 其他终端
                        aMap.addPolyline(polylineOptions.color(Color.rgb(18, 182, 247)));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Corners of the located points' box: southwest (min, min) and northeast (max,
                // max).
                LatLng latLng1 = new LatLng(locaitonBounds[0], locaitonBounds[1]);
                LatLng latLng2 = new LatLng(locaitonBounds[2], locaitonBounds[3]);
                LatLngBounds latLngBoundsMap = new LatLngBounds(latLng1, latLng2);
                int[] px = CommonUtil.getDisplayPx(context);
                // Fits the whole track into a viewport of the screen's pixel size with 21 px of
                // padding.
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsMap, px[0], px[1], 21));

            }
        }

        tvInfoTime.setText("时间:--");
        // Text height is a third of the bottom bar height (screen height / 15 / 3), for example 40
        // px on an 1800 px screen.
        tvInfoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        tvInfoVelocity.setText("速度:--");
        tvInfoVelocity.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        tvInfoMile.setText("里程:--");
        tvInfoMile.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        tvInfoState.setText("状态:--");
        tvInfoState.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        // Guards against dividing by zero for an empty track. With playIndex 0 it shows 0%.
        tvSkProgreass.setText("播放进度:" + (arrayPath.length() == 0 ? 0 : playIndex * 100 / arrayPath.length()) + "%");
        tvSkProgreass.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        tvSkMultiple.setText("播放速度:" + playMultiple + "倍");
        tvSkMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
    }

    /**
     * 轨迹动画
     */
    private void playPath() {
        // Also ends playback when no track was loaded. The state resets to "Stop" at index 0, so
        // the next tap replays from the start.
        if (arrayPath == null || playIndex >= arrayPath.length()) {
            handler.removeCallbacks(runnable);
            handler.sendEmptyMessage(Play_Finish);
            playIndex = 0;
            ivPlay.setImageResource(R.mipmap.ic_play_play);
            tvSkProgreass.setText("播放进度:100%");
            ivPlay.setTag("Stop");
        } else {
            JSONObject objectPath = arrayPath.optJSONObject(playIndex);

            // Unlocated points are skipped without waiting a tick. Sending Play_Doing again makes
            // the next point's step run right away.
            if (!component(objectPath.optString("Component"))) {
                playIndex++;
                handler.sendEmptyMessage(Play_Doing);
            } else {

                // Progress counts the point being shown: index 4 of 10 points gives 5 * 100 / 10 =
                // 50%.
                tvSkProgreass.setText("播放进度:" + (playIndex + 1) * 100 / arrayPath.length() + "%");
                // Speed is relative to 2000 ms per step: a TimeCycle of 500 shows 4.
                tvSkMultiple.setText("播放倍数:" + 2000 / TimeCycle + "倍");
                tvInfoTime.setText("时间:" + objectPath.optString("Time"));
                tvInfoVelocity.setText("速度:" + objectPath.optString("Velocity") + "km/h");
                tvInfoMile.setText("里程:" + objectPath.optString("RunMile") + "km");
                tvInfoState.setText("状态:" + objectPath.optString("Component"));
                final int angle = objectPath.optInt("Angle");
                final float velocity = (float) objectPath.optDouble("Velocity");

                final double locationLatitude = objectPath.optDouble("Latitude");
                final double locationLongitude = objectPath.optDouble("Longitude");

                LatLng latLng = new LatLng(locationLatitude, locationLongitude);
                // The camera recentres on every step so the vehicle stays in view.
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
                if (markerVehicle == null) {

                    markerVehicle = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f));
                }

                markerVehicle.setPosition(latLng);
                // The marker is rotated to 360 minus the point's Angle; for example, an Angle of
                // 90 gives 270.
                markerVehicle.setRotateAngle(360 - angle);
                // A positive Velocity shows the moving car icon. Zero, or a missing value that
                // parses as NaN, shows the parked icon.
                if (velocity > 0) {
                    markerVehicle.setIcon(carOnline);
                } else {
                    markerVehicle.setIcon(carParking);
                }
                playIndex++;

            }
        }

    }

}
