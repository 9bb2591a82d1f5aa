/*
 * Lists places of one category around the device and offers a map view or navigation for a chosen
 * one. onCreate reads the category from the "type" extra, shows a progress bar and starts a
 * one-shot AMap location request that is re-posted every three seconds until a good fix arrives.
 * The first good fix stores the position and city and runs an AMap POI search for up to 20 places
 * within 5000 m. The result callback fills the list through AroundAdapter, which measures each
 * place's distance from the stored fix. Tapping a row saves the place's name and coordinates in
 * fields that the action dialog's buttons later pass on.
 */
package com.galravio.personal.homepage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.navi.NaviOverviewActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 周边服务-列表页面
 */
@ContentView(R.layout.activity_homepage_around_service)
public class AroundServiceActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, AMapLocationListener {

    /**
     * Holds one row's child views in the row's tag, so getView looks them up only when it inflates
     * a new row.
     */
    static class ViewHolder {
        ImageView mIvIcon;
        TextView mTvName;
        TextView mTvAddress;
        TextView mTvTel;
        TextView mTvDistance;
    }


    /**
     * title and selectLatLng hold the last tapped place; the dialog's listeners read them when a
     * button is pressed, not when the dialog is built.
     */
    private String title = null;
    /**
     * Holds the dialog from the last tap; the cancel button closes it through this field.
     */
    private Dialog mDialog = null;
    private LatLng selectLatLng = null;
    @ViewInject(R.id.homepage_around_service_linear)
    LinearLayout linear;

    @ViewInject(R.id.activity_home_around_service_lv)
    ListView mLvService;

    /**
     * Stays null until the first matching search result; the 15-second timer treats null as no
     * result yet.
     */
    private ArrayList<PoiItem> listResult = null;

    // 定义变量
    private LatLonPoint latLon;
    /**
     * Category text from the intent, used as the search keyword, as the page title and, by how it
     * ends, to pick the row icon.
     */
    private String keyWord;
    /**
     * Set to 0 before each search and never advanced, so only the first page is requested.
     */
    private int currentPage = 0;
    /**
     * True until the first good fix; later fixes update latLon and city but start no new search.
     */
    private boolean isFirstLocationed = true;

    // 定义高德地图变量
    private PoiSearch.Query query;
    private PoiSearch poiSearch;

    /**
     * Replaced on each retry: the old client is destroyed first, and onDestroy releases the last
     * one.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Retry task: it builds a fresh one-shot client, starts it and re-posts itself for three
     * seconds later, so requests repeat until onLocationChanged removes it.
     */
    private Runnable runnable;

    /**
     * handler drives the location retries and timeOutHandler drives the single warning; both are
     * created with the activity, so they post to the main thread's looper.
     */
    private Handler handler = new Handler();
    private Handler timeOutHandler = new Handler();

    /**
     * Set from the last good fix and passed to the POI query as its city.
     */
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取显示的POI类别
        keyWord = getIntent().getExtras().getString("type");
        // The intent must carry extras with a "type" string; keyWord serves as both the search
        // keyword and the page title.
        super.init(true, keyWord, null, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }

        // The bar stays up until a matching result arrives or a row is drawn; see onPoiSearched
        // and getView.
        showProgressBar();
        initLocation();

        // Click positions index listResult directly; it is the same list the adapter was given, so
        // positions line up with rows.
        mLvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                title = listResult.get(position).getTitle();

                // The coordinates are copied into a map LatLng so they can go into an intent as a
                // Parcelable extra.
                selectLatLng = new LatLng(listResult.get(position).getLatLonPoint().getLatitude(), listResult.get(position).getLatLonPoint().getLongitude());

                // The dialog's buttons use the title and selectLatLng just set above.
                mDialog = showDialog();

            }
        });
    }

    /**
     * 查询周边信息
     */
    protected void doSearchQuery() {
        currentPage = 0;
        // 搜索条件(参数)
        query = new PoiSearch.Query(keyWord, "", city);
        // 每页显示20条数据
        query.setPageSize(20);
        query.setPageNum(currentPage);// 设置查第一页

        // latLon is set just before the only call, in onLocationChanged, so this guard holds
        // there.
        if (latLon != null) {
            // A new search object is made per query, with this activity as the listener for
            // onPoiSearched.
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // 设置以当前位置为中心搜索 5000米范围内的数据
            poiSearch.setBound(new PoiSearch.SearchBound(latLon, 5000, true));
            poiSearch.searchPOIAsyn();// 搜索
        }
    }

    /**
     * 单个POI搜索回调
     */
    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {

    }

    /**
     * 异步搜索page接口回调
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only rCode 1000 is handled; any other code leaves the list and the progress bar as they
        // are.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // The result is compared with the latest query so a result from an older search is
                // not shown; on a mismatch the no-results toast appears instead.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    listResult = result.getPois();
                    // A new adapter per result; the progress bar is dismissed once the result
                    // arrives, so an empty list does not leave it showing.
                    mLvService.setAdapter(new AroundAdapter(listResult));
                    disMissProgressBar();
                } else {
                    ToastUtil.showLong("当前区域暂无搜索结果");
                }
            }
        }
    }

    /**
     * 启动定位，并设置超时提示
     */
    private void initLocation() {

        runnable = new Runnable() {
            @Override
            public void run() {
                // The previous client is destroyed before a new one is made, so each retry leaves
                // one client running.
                if (locationClient != null) {
                    locationClient.onDestroy();
                }
                locationClient = new AMapLocationClient(getApplicationContext());
                locationOption = new AMapLocationClientOption();
                // 设置定位模式为高精度模式
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // 设置定位监听
                locationClient.setLocationListener(AroundServiceActivity.this);
                // 只返回一次
                locationOption.setOnceLocation(true);
                // 设置定位参数
                locationClient.setLocationOption(locationOption);
                // 启动定位
                locationClient.startLocation();
                // If no good fix arrives within three seconds, a fresh request starts; a fix with
                // a nonzero error code does not remove this, so retries go on.
                handler.postDelayed(runnable, 3 * 1000);
            }
        };
        // With zero delay, the first request starts on the next pass of the main loop, not inside
        // onCreate.
        handler.postDelayed(runnable, 0 * 1000);

        // Runs once, 15 s after initLocation, and shows the warning whenever listResult is still
        // null at that point, whatever the cause.
        Runnable timeOutRunnable = new Runnable() {
            public void run() {
                if (listResult == null) {
                    ToastUtil.showLong("网络连接缓慢，请重试");
                }
            }
        };
        // Each call of initLocation posts its own timer, so a restart from onLocationChanged adds
        // another warning check.
        timeOutHandler.postDelayed(timeOutRunnable, 15 * 1000);
    }

    /**
     * 获取定位信息
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error fix returns before removeCallbacks, so the retry loop keeps running.
            if (amapLocation.getErrorCode() != 0) {
                return;
            }
            // 转换经纬度
            latLon = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
            // The city name feeds the query built in doSearchQuery.
            city = amapLocation.getCity();

            if (isFirstLocationed) {
                doSearchQuery();
            }
            // Cleared after the first search so later callbacks from the loop do not search again.
            isFirstLocationed = false;

            // Stops the retry loop once a good fix is in.
            handler.removeCallbacks(runnable);

        } else {
            // A null location restarts the setup: a new retry task and another 15-second timer.
            initLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending retries and releases the last location client along with its options.
        handler.removeCallbacks(runnable);
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }

    }

    /**
     * Adapter over one search's POIs; each row shows the name, address, phone numbers and
     * straight-line distance from latLon.
     */
    class AroundAdapter extends BaseAdapter {
        private ArrayList<PoiItem> list = null;

        public AroundAdapter(ArrayList<PoiItem> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made on each call; for a recycled row it is replaced by the one
            // stored in the tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_service_list, null);
                holder.mIvIcon = (ImageView) convertView.findViewById(R.id.around_service_iv);
                holder.mTvName = (TextView) convertView.findViewById(R.id.around_service_name_tv);
                holder.mTvAddress = (TextView) convertView.findViewById(R.id.around_service_address_tv);
                holder.mTvTel = (TextView) convertView.findViewById(R.id.around_service_tel_tv);
                holder.mTvDistance = (TextView) convertView.findViewById(R.id.around_service_distance_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The icon is chosen by how the category ends; a keyword that matches none keeps
            // whatever background the row already has, from XML or from a reused row.
            if (keyWord.endsWith("加油站")) {
                holder.mIvIcon.setBackgroundResource(R.mipmap.homepage_gasstation);
            } else if (keyWord.endsWith("停车场")) {
                holder.mIvIcon.setBackgroundResource(R.mipmap.homepage_parking);
            } else if (keyWord.endsWith("代驾服务")) {
                holder.mIvIcon.setBackgroundResource(R.mipmap.homepage_drive);
            } else if (keyWord.endsWith("4S店服务")) {
                holder.mIvIcon.setBackgroundResource(R.mipmap.homepage_4sshop);
            } else if (keyWord.endsWith("汽配服务")) {
                holder.mIvIcon.setBackgroundResource(R.mipmap.homepage_autoparts);
            } else if (keyWord.endsWith("维修服务")) {
                holder.mIvIcon.setBackgroundResource(R.mipmap.homepage_repair);
            } else if (keyWord.endsWith("洗车服务")) {
                holder.mIvIcon.setBackgroundResource(R.mipmap.homepage_carwash);
            }

            holder.mTvName.setText(list.get(position).getTitle());
            holder.mTvAddress.setText(list.get(position).getSnippet());
            if (!TextUtils.isEmpty(list.get(position).getTel())) {
                // Several numbers separated by ';' appear one per line, e.g. "a;b" becomes two
                // lines.
                holder.mTvTel.setText(list.get(position).getTel().replace(";", "\n"));
                holder.mTvTel.setVisibility(View.VISIBLE);
            } else {
                // The row is hidden here and shown again when a reused row gets an item with a phone.
                holder.mTvTel.setVisibility(View.GONE);
            }

            // Straight-line distance in meters from the stored fix; latLon is set before any
            // search runs, so it is non-null here.
            float dis = AMapUtils.calculateLineDistance(new LatLng(latLon.getLatitude(), latLon.getLongitude()),
                    new LatLng(list.get(position).getLatLonPoint().getLatitude(), list.get(position).getLatLonPoint()
                            .getLongitude()));
            // Converts meters to km rounded to two decimals: 1234.5 m gives 1.2345, times 100 is
            // 123.45, which rounds to 123, and dividing by 100f shows 1.23km.
            holder.mTvDistance.setText(Math.round((float) (dis / 1000) * 100) / 100f + "km");

            // Called on every row draw; it also ends the progress bar after results arrive.
            disMissProgressBar();
            return convertView;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // A null observer is ignored, because the base class would throw on it.
            if (null != observer) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }

    /**
     * Builds and shows the action dialog for the selected place, sized to 90% of the screen width.
     */
    @SuppressWarnings("deprecation")
    private Dialog showDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_around_service, null);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        TextView overviewMapTv = (TextView) window.findViewById(R.id.dialog_overview_map_tv);
        TextView navigationTv = (TextView) window.findViewById(R.id.dialog_map_nvai_tv);
        TextView cancelTv = (TextView) window.findViewById(R.id.dialog_cancle_tv);

        overviewMapTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the stored place name and coordinates to the map page.
                Intent intent = new Intent(AroundServiceActivity.this, ServiceMapActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("selectLatLng", selectLatLng);
                startActivity(intent);
                showForwardAnim();
                // The dialog closes only after the map page has been launched.
                dialog.cancel();

            }
        });

        navigationTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation needs a network connection first and then GPS; if either check fails,
                // a toast appears and the dialog stays open.
                if (!CommonUtil.isNetworkConnected(AroundServiceActivity.this)) {
                    ToastUtil.showShort("网络异常，请确认您的网络是否正常");
                } else {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        ToastUtil.showLong("请开启GPS功能");
                        // Opens the system location settings so GPS can be turned on; the dialog
                        // stays up so the user can try again afterwards.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        showForwardAnim();
                    } else {
                        Intent intent = new Intent(AroundServiceActivity.this, NaviOverviewActivity.class);
                        // The start is the device fix and the destination is the tapped place;
                        // latLon is non-null here because rows exist only after a fix.
                        intent.putExtra("peoLatLng", new LatLng(latLon.getLatitude(), latLon.getLongitude()));
                        intent.putExtra("vehLatlng", selectLatLng);
                        // NaviOverviewActivity parses this vehicle state; a place stands still, so it shows as parked.
                        intent.putExtra("naviVehState", "2");
                        startActivity(intent);
                        showForwardAnim();
                        dialog.cancel();
                    }
                }

            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        // 设置弹框的宽度
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        int width = dm.widthPixels;

        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog is 90% of the display width, e.g. 1080 px gives 972 px, while its height
        // wraps the content.
        params.width = (int) (width * 0.9);
        window.setAttributes(params);
        // Shown before returning, so the caller keeps an already visible dialog in mDialog.
        dialog.show();
        return dialog;
    }
}
