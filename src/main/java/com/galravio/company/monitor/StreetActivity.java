/*
 * Shows a street-view panorama for a coordinate passed in the Intent, with the vehicle plate and a
 * reverse-geocoded address above it. init reads the lat, lon and plate extras, points the panorama
 * there and registers this activity for the panorama's change, load-finished and camera callbacks.
 * It then loads the two panel animations and starts the address lookup. The callbacks share
 * streetViewPanoramaState and the control panel's visibility: a change or camera move fades the
 * panel in, and a successful load marks the panorama finished and fades it out, while a failed
 * load shows a placeholder image instead.
 */
package com.galravio.company.monitor;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanorama;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanoramaCamera;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanoramaView;

public class StreetActivity extends BaseActivity implements StreetViewPanorama.OnStreetViewPanoramaChangeListener,
        StreetViewPanorama.OnStreetViewPanoramaFinishListner,
        StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener, View.OnClickListener {

    private StreetViewPanoramaView mPanoramaView;
    private StreetViewPanorama mPanorama;
    private RelativeLayout mControlPanel;

    /**
     * True only between a successful load and the next panorama change. The appear animation's end
     * listener reads it.
     */
    private boolean streetViewPanoramaState = false;
    private ImageView back;
    private TextView vehplate;
    private TextView vehaddress;
    private String lon;
    private String lat;
    private LatLng addresslatlng;
    private ImageView nostreet;
    private Animation controlAppear;
    private Animation controlVanish;
    private RelativeLayout relative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street);
        init();

    }

    private void init() {

        relative = (RelativeLayout) findViewById(R.id.activity_street_relative);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 在setContentView 后调用
            ImmersedStatusbarUtils.initAfterSetContentView(this, relative);
        }

        vehplate = (TextView) findViewById(R.id.activity_street_vehicle_plate);
        vehaddress = (TextView) findViewById(R.id.activity_street_vehicle_address);
        mPanoramaView = (StreetViewPanoramaView) findViewById(R.id.panorama_view);
        mPanorama = mPanoramaView.getStreetViewPanorama();
        lon = getIntent().getStringExtra("lon");
        lat = getIntent().getStringExtra("lat");
        // Both extras must be present and numeric text, otherwise parseDouble throws and the
        // screen is not set up.
        addresslatlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        vehplate.setText("车牌:" + getIntent().getStringExtra("plate"));
        // Placeholder text until the GeoCoder callback supplies the short address.
        vehaddress.setText("地址:加载中...");
        mPanorama.setPosition(Double.parseDouble(lat), Double.parseDouble(lon));

        mPanorama.setOnStreetViewPanoramaChangeListener(this);
        mPanorama.setOnStreetViewPanoramaFinishListener(this);
        mPanorama.setOnStreetViewPanoramaCameraChangeListener(this);
        mControlPanel = (RelativeLayout) findViewById(R.id.layout_orientation_panel);
        mControlPanel.setAnimationCacheEnabled(true);
        // Keeps the panel's drawing cache during animations, so the repeated fade in and fade out
        // can reuse it.
        mControlPanel.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        back = (ImageView) findViewById(R.id.activity_street_textview_back);
        back.setOnClickListener(StreetActivity.this);

        nostreet = (ImageView) findViewById(R.id.activity_street_img_bg);

        // 默认设置，实际中可以用API实现这些功能开关
        mPanorama.setPanningGesturesEnabled(true);// 设置拖动手势是否可用
        mPanorama.setIndoorGuidanceEnabled(false);// 设置室内导航是否可用
        mPanorama.setStreetGalleryEnabled(false);// 设置StreetGallery是否可用
        mPanorama.setScenceNameEnabled(false);// 设置场景名是否可用
        mPanorama.setIndoorLinkPoiEnabled(false);// 设置室内link Poi是否可用
        mPanorama.setUserNavigationEnabled(true);// 设置用户引导是否可用
        mPanorama.setZoomGesturesEnabled(true);// 设置缩放手势是否可用
        mPanorama.setStreetNamesEnabled(true);// 设置街道指示虚拟标识是否可用

        // The animations must exist before any panorama callback starts one of them.
        setAnimation();
        getAddress();

    }

    public void getAddress() {

        // The callback receives a short and a detailed address; only the short one is shown.
        new GeoCoder(this, addresslatlng, new CoderResult() {

            @Override
            public void address(String shortAdd, String addressDetail) {
                vehaddress.setText("地址:" + shortAdd);
            }
        });
    }

    private void setAnimation() {
        controlAppear = AnimationUtils.loadAnimation(this, R.anim.control_appear);
        controlAppear.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mControlPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // If loading already finished while the panel was fading in, the vanish animation is
            // attached to the panel.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 街景加载完成后隐藏操作面板
                if (isStreetViewPanoramaFinish()) {
                    mControlPanel.setAnimation(controlVanish);

                }
            }
        });

        controlVanish = AnimationUtils.loadAnimation(this, R.anim.control_vanish);
        controlVanish.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The panel is hidden only when the fade-out ends. The callbacks use its GONE state to
            // decide whether to fade it in again.
            @Override
            public void onAnimationEnd(Animation animation) {
                mControlPanel.setVisibility(View.GONE);
            }
        });
    }

    private void setStreetViewPanoramaState(boolean finish) {
        streetViewPanoramaState = finish;
    }

    private boolean isStreetViewPanoramaFinish() {
        return streetViewPanoramaState;
    }

    @Override
    public void OnStreetViewPanoramaFinish(boolean success) {
        Log.i("change", "panorama finish");
        // A successful load records the finished state and fades the panel out. A failure leaves
        // the panel as it is and shows the no-street-view image.
        if (success) {
            setStreetViewPanoramaState(true);
            mControlPanel.startAnimation(controlVanish);
        } else {
            nostreet.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onStreetViewPanoramaChange(String arg0) {
        // A new panorama counts as not loaded yet, and the panel fades in only if it is currently
        // hidden.
        setStreetViewPanoramaState(false);
        if (mControlPanel.getVisibility() == View.GONE) {
            mControlPanel.startAnimation(controlAppear);
        } else {
            return;
        }
    }

    @Override
    public void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera arg0) {
        // The panel and its animations are view objects, so the work is posted to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // A hidden panel fades in. A visible one has its vanish animation restarted from
                // the beginning.
                if (mControlPanel.getVisibility() == View.GONE) {
                    mControlPanel.startAnimation(controlAppear);
                } else {
                    controlVanish.reset();
                    controlVanish.start();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_street_textview_back:
                finish();
                showBackwardAnim();
                break;

            default:
                break;
        }
    }
}
