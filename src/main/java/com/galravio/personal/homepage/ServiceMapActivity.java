/*
 * Shows one chosen location on an AMap map. onCreate sets the title bar from the "title" extra and
 * passes creation on to the MapView. initOverview then centres the camera on the "selectLatLng"
 * extra and places a marker there. Each lifecycle callback forwards to the matching MapView method
 * so the map can create, resume, pause and release its rendering along with the activity.
 */
package com.galravio.personal.homepage;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_service_map)
public class ServiceMapActivity extends BaseActivity {

    private AMap aMap;

    private LatLng latLng;

    @ViewInject(R.id.service_map_linear)
    LinearLayout linear;

    @ViewInject(R.id.activity_service_map_mv)
    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.init(true, getIntent().getExtras().getString("title"), null, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }

        // The saved state must reach the MapView before initOverview calls getMap, so this call
        // has to stay ahead of initOverview.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        initOverview();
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
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    /**
     * 将地图定位到所选位置并添加标记
     */
    private void initOverview() {

        // The map is fetched from the view only once and reused after that.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // The caller must put a LatLng under this key, because the cast and the marker below both
        // depend on it.
        latLng = (LatLng) getIntent().getExtras().get("selectLatLng");

        // Zoom is 17 and tilt is 0, and the map's current bearing is kept, so only the target and
        // zoom change.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 17, 0,
                aMap.getCameraPosition().bearing)));

        // The marker icon is decoded from a mipmap resource into a bitmap and placed at the same
        // point the camera targets.
        aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                getResources(), R.mipmap.ic_blue_1))).position(latLng));

    }
}
