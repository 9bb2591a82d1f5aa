/*
 * Shows a map with a marker at the person's position and one at the vehicle's, both passed as
 * LatLng extras. The two are joined by a straight line, the camera is fitted to both, and the
 * straight-line distance is written under the map. The MapView is fed every lifecycle call of the
 * activity, as the AMap SDK requires.
 */
package com.galravio.navi;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 导航：地图上画出从人（起点）到车（终点）的路线和全程距离。
 */
@ContentView(R.layout.activity_gps_navi)
public class GPSNaviActivity extends BaseActivity {

    @ViewInject(R.id.activity_gps_navi_mv)
    MapView mapView;

    @ViewInject(R.id.activity_gps_navi_distance_tv)
    TextView mTvDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(true, "导航", null, null);
        // The MapView must get onCreate before getMap or any drawing on it.
        mapView.onCreate(savedInstanceState);
        LatLng peoLatLng = (LatLng) getIntent().getExtras().get("peoLatLng");
        LatLng vehLatLng = (LatLng) getIntent().getExtras().get("vehLatlng");
        AMap aMap = mapView.getMap();
        aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_blue_1)).position(peoLatLng));
        aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_caronline)).position(vehLatLng));
        aMap.addPolyline(new PolylineOptions().add(peoLatLng).add(vehLatLng).color(Color.rgb(18, 182, 247)));
        // Fits both points into view with 150 pixels of padding on each side.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(peoLatLng)
                .include(vehLatLng).build(), 150));
        // Straight-line distance in metres, not the distance along roads.
        float distance = AMapUtils.calculateLineDistance(peoLatLng, vehLatLng);
        // 1000米以内显示米（一位小数），以上显示公里（两位小数）
        String str = distance <= 1000 ? Math.round(distance * 10) / 10f + "米"
                : Math.round(distance / 1000 * 100) / 100f + "公里";
        // Example: 856.37 m prints as 856.4米; 2345.6 m gives round(234.56) = 235, printed as
        // 2.35公里; exactly 1000 m still prints in metres.
        mTvDistance.setText("起点：我的位置  终点：车辆位置  全程约" + str);
    }

    /**
     * Forwarded so the map resumes, pauses, saves its state and frees its resources together with
     * the activity.
     */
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
        super.onDestroy();
        mapView.onDestroy();
    }
}
