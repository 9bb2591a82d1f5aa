/*
 * Shows a vehicle's base-station positions on an AMap map. onCreate binds the map, builds two
 * scaled marker icons and reads the vehicleInfo JSON from the intent. Its r value is reformatted
 * and sent in two chained requests to the same LbsMulti endpoint. The first request (MoreLBSShow)
 * places a normal marker for every nonzero point, and only its success starts the second
 * (MoreLBS), which places one last-point marker and centres the camera on it. aMap,
 * addressConverter and both icons are set up before any request is sent and are shared by both
 * callbacks, while every lifecycle call is forwarded to mapView.
 */
package com.aldetia.company.main;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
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
import org.xutils.view.annotation.ViewInject;

/**
 * 基站信息页面
 */
@ContentView(R.layout.activity_cloud_base_station)
public class CloudBaseStationActivity extends BaseActivity {

    // AMap类用来操作底图相关属性
    private AMap aMap;
    /**
     * Every lifecycle override below forwards to this view, so it must be assigned in initWidget
     * during onCreate.
     */
    private MapView mapView;
    @ViewInject(R.id.activity_cloud_base_station_linear)
    LinearLayout linear;
    /**
     * Icon for every point placed by the first request; lastBitmap marks the single point from the
     * second. Both are built once in initData, before any request can answer.
     */
    private BitmapDescriptor normalBitmap;
    private BitmapDescriptor lastBitmap;
    /**
     * Reformatted r value from the intent; the first request sends it, and its success callback
     * reads it again to start the second, so both requests carry the same data.
     */
    private String returnLbsData;
    /**
     * Shared by both callbacks; set once to convert from GPS coordinates, then reused for each
     * point as coord followed by convert.
     */
    CoordinateConverter addressConverter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Status-bar styling is applied only from KitKat upward; older devices skip it.
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        // Placeholder title; initData calls init again with the vehicle's c value, so this title
        // stays only if parsing fails before that call.
        super.init(true, "基站", null, null);
        // initWidget must run before initData, because the request callbacks started there add
        // markers through aMap.
        initWidget(savedInstanceState);
        initData();
    }

    /**
     * 初始化控件
     *
     * @param savedInstanceState
     */
    private void initWidget(Bundle savedInstanceState) {
        mapView = (MapView) this.findViewById(R.id.activity_cloud_base_station_map);
        // MapView needs onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 地址转换
        addressConverter = new CoordinateConverter(this);
        addressConverter.from(CoordinateConverter.CoordType.GPS);
        // 基站普通点图标和最后一个点图标
        normalBitmap = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_cloud_base_station_lbs_normal)));
        lastBitmap = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_cloud_base_station_lbs_last)));
        // 获取上个页面传递过来的数据
        String vehicleInfo = getIntent().getExtras().getString("vehicleInfo");
        try {
            JSONObject object = new JSONObject(vehicleInfo);
            super.init(true, object.getString("c"), null, null);
            if (object.has("r")) {
                String lbsData = object.getString("r");
                // Drops everything up to and including the first ';', then turns the remaining ';'
                // into '@' and every '|' into ';'. For example, "x;a|b;c" becomes "a|b;c", then
                // "a|b@c", then "a;b@c". Swapping the two replaces would turn the new ';' into
                // '@'.
                returnLbsData = lbsData.substring(lbsData.indexOf(";") + 1).replace(";", "@").replace("|", ";");
                requestLbsMultiMore(returnLbsData);
            } else {
                // Without r, no request is sent and the map stays empty.
                ToastUtil.showShort("该车没有基站位置数据");
            }
        } catch (JSONException e) {
            // A parse error is only printed; no marker is drawn and no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * 设置marker图标大小
     *
     * @param drawable
     */
    private Bitmap fitMarker(BitmapDrawable drawable) {
        // Scales the bitmap uniformly so its width becomes one twentieth of the screen width,
        // keeping the aspect ratio. For example, a 1080-pixel screen gives newWidth 54, so a
        // 108x120 icon gets scale 0.5 and becomes 54x60.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // 获取手机屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // 设置图标的宽度为屏幕宽度的二十分之一
        Bitmap bitmap = drawable.getBitmap();
        // 图片宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 设置目标在屏幕宽度
        int newWidth = displayMetrics.widthPixels / 20;
        // 计算与原图片的倍数
        float scale = (float) newWidth / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Filter true smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 请求多组基站数据（用于绘制轨迹前面的点）
     *
     * @param lbsData
     */
    private void requestLbsMultiMore(String lbsData) {
        // The progress bar is hidden again in both the success and the error callback.
        showProgressBar();
        Map<String, String> params = new HashMap<String, String>();
        params.put("MoreLBSShow", lbsData);
        TrackingRequest.sendRecordRequest(this, TrackingApiConfig.TRACKING_LBS_URL, "LbsMulti/v1.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.i("TAG", response);
                disMissProgressBar();
                // The first two characters are dropped before splitting. The rest is a
                // ':'-separated list of comma pairs, with index 0 read as longitude and index 1 as
                // latitude.
                String[] result = response.substring(2).split(":");
                for (int i = 0; i < result.length; i++) {
                    String[] latAndLong = result[i].split(",");
                    // 经度或纬度为0的时候，则不进行加点
                    if (Double.valueOf(latAndLong[0]) != 0.0 && Double.valueOf(latAndLong[1]) != 0.0) {
                        // 增加标注点
                        MarkerOptions markerOptions = new MarkerOptions();
                        // Anchor 0.5,0.5 centres the icon on the point.
                        markerOptions.anchor(0.5f, 0.5f);
                        // The marker is added empty and gets its position and icon only after
                        // conversion.
                        Marker carMaker = aMap.addMarker(markerOptions);
                        LatLng destLatLng = new LatLng(Double.valueOf(latAndLong[1]), Double.valueOf(latAndLong[0]));
                        // 设置坐标转换
                        addressConverter.coord(destLatLng);
                        // The converter is shared, so each coord call must be followed by its own
                        // convert before the next point is set.
                        LatLng sourceLatLng = addressConverter.convert();
                        carMaker.setPosition(sourceLatLng);
                        carMaker.setIcon(normalBitmap);
                    }
                }
                // 请求最后位置点
                requestLbsMulti(returnLbsData);
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                Log.i("TAG", error);
                disMissProgressBar();
                ToastUtil.showShort("加载基站数据出错");
            }
        });
    }

    /**
     * 根据lbs数据请求最后位置点
     *
     * @param lbsData
     */
    private void requestLbsMulti(String lbsData) {
        showProgressBar();
        Map<String, String> params = new HashMap<String, String>();
        params.put("MoreLBS", lbsData);
        TrackingRequest.sendRecordRequest(this, TrackingApiConfig.TRACKING_LBS_URL, "LbsMulti/v1.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.i("TAG", response);
                disMissProgressBar();
                // Unlike the first response, no prefix is stripped here.
                String[] result = response.split(":");
                for (int i = 0; i < result.length; i++) {
                    String[] latAndLong = result[i].split(",");
                    // 经度或纬度为0的时候，则不进行加点
                    if (Double.valueOf(latAndLong[0]) != 0.0 && Double.valueOf(latAndLong[1]) != 0.0) {
                        // 增加标注点
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.anchor(0.5f, 0.5f);
                        Marker carMaker = aMap.addMarker(markerOptions);
                        LatLng destLatLng = new LatLng(Double.valueOf(latAndLong[1]), Double.valueOf(latAndLong[0]));
                        // 设置坐标转换
                        addressConverter.coord(destLatLng);
                        LatLng sourceLatLng = addressConverter.convert();
                        carMaker.setPosition(sourceLatLng);
                        carMaker.setIcon(lastBitmap);
                        // 以最新位置作为中心点
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(sourceLatLng, 15));
                        // Only the first pair with nonzero longitude and latitude is drawn and
                        // zoomed to at level 15; the break ignores all later pairs.
                        break;
                    }
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                // On failure no last point is drawn, but markers from the first request stay on
                // the map.
                disMissProgressBar();
                ToastUtil.showShort("加载最后位置点出错");
                Log.i("TAG", error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before the activity's own teardown.
        mapView.onDestroy();
        super.onDestroy();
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
        // Saves the map state into the bundle that onCreate later passes back to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
