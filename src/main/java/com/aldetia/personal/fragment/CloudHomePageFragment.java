/*
 * Drives a home screen that shows a news carousel, a weather summary and tiles that open other
 * screens. init sizes the views, restores the cached weather and news from preferences, and starts
 * two refresh chains. In the news chain, requestNewsRunnable fetches news and hands the response
 * to the Handler through newsResult. The Handler parses it, caches it under "newsList" and
 * rebuilds the pager with bindNews, while MSG_UPDATE_IMAGE advances the carousel every three
 * seconds. In the weather chain, a one-shot location fix sets cityname, which feeds a forecast
 * search whose callback renders and caches the result. onDestroy empties the Handler queue.
 */
package com.aldetia.personal.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.weather.LocalDayWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.galravio.api.TrackingRequest;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.main.BaseFragment;
import com.galravio.personal.homepage.AccidentActivity;
import com.galravio.personal.homepage.AroundServiceActivity;
import com.galravio.personal.homepage.CarKnowledgeActivity;
import com.galravio.personal.homepage.EmergencyActivity;
import com.galravio.personal.homepage.IllegalQueryActivity;
import com.galravio.personal.homepage.InsureActvity;
import com.galravio.personal.homepage.NewsAdapter;
import com.galravio.personal.homepage.ParkingTimeActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.aldetia.personal.homepage.CloudCarRecordActivity;
import com.aldetia.personal.homepage.CloudNewsFragment;
import com.aldetia.personal.main.CloudMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_homepage_cloud)
public class CloudHomePageFragment extends BaseFragment implements WeatherSearch.OnWeatherSearchListener,
        AMapLocationListener {

    @ViewInject(R.id.homepage_weather_icon_iv_cloud)
    ImageView mIvWeather;
    @ViewInject(R.id.homepage_temperature_tv_cloud)
    TextView mTvTemperature;
    @ViewInject(R.id.homepage_is_fit_drive_tv_cloud)
    TextView mTvIsFitDrive;
    @ViewInject(R.id.homepage_news_fragment_vp_cloud)
    ViewPager mVpNews;

    @ViewInject(R.id.homepage_query_iv_cloud)
    ImageView mIvQuery;
    @ViewInject(R.id.homepage_meter_iv_cloud)
    ImageView mIvMeter;
    @ViewInject(R.id.homepage_insure_iv_cloud)
    ImageView mIvInsure;
    @ViewInject(R.id.homepage_record_iv_cloud)
    ImageView mIvRecord;

    // 周边服务item
    @ViewInject(R.id.homepage_fragment_poi_service_second_ll_cloud)
    LinearLayout mLlPoi;


    @ViewInject(R.id.activity_homepage_sos_ll_cloud)
    public static LinearLayout mLlSos;

    /**
     * Parent of the dot images; setCurrentDot reads its children by index, so it needs at least as
     * many children as dots.length.
     */
    @ViewInject(R.id.homepage_news_fragment_dot_ll_cloud)
    LinearLayout mLlDot;
    @ViewInject(R.id.homepage_news_fragment_news_dot_01_iv_cloud)
    ImageView mIvDot1;
    @ViewInject(R.id.homepage_news_fragment_news_dot_02_iv_cloud)
    ImageView mIvDot2;
    @ViewInject(R.id.homepage_news_fragment_news_dot_03_iv_cloud)
    ImageView mIvDot3;
    @ViewInject(R.id.homepage_news_fragment_news_dot_04_iv_cloud)
    ImageView mIvDot4;
    @ViewInject(R.id.homepage_news_fragment_news_dot_05_iv_cloud)
    ImageView mIvDot5;

    // 汽车百科item
    @ViewInject(R.id.activity_homepage_linear_guide_cloud)
    LinearLayout mLinGuide;
    @ViewInject(R.id.activity_homepage_linear_fuel_cloud)
    LinearLayout mLinFuel;
    @ViewInject(R.id.activity_homepage_linear_accident_cloud)
    LinearLayout mLinAccident;
    @ViewInject(R.id.activity_homepage_linear_emergency_cloud)
    LinearLayout mLinEmergency;

    /**
     * Entries for the pager, each a map with the keys title, link and imageUrl; the Handler clears
     * it and refills it when a news response arrives.
     */
    List<Map<String, String>> newsList = new ArrayList<Map<String, String>>();
    /**
     * init points this at the same list object as newsList rather than a copy, so it reflects
     * every later change made to newsList.
     */
    List<Map<String, String>> tempNewsList = new ArrayList<Map<String, String>>();
    /**
     * MSG_RECEIVE_NEWS, MSG_UPDATE_IMAGE and MSG_PAGE_CHANGED are the what codes handled by the
     * Handler; MSG_DELAY is the carousel interval in milliseconds.
     */
    private static final int MSG_RECEIVE_NEWS = 0;
    private static final int MSG_UPDATE_IMAGE = 1;
    private static final int MSG_PAGE_CHANGED = 2;
    private static final long MSG_DELAY = 3000;
    /**
     * Grows by one on each carousel tick and is never wrapped itself; only the derived page
     * position wraps, so 7 with five dots gives page 2.
     */
    private int currentItem = 0;

    /**
     * setCurrentDot refills it from mLlDot on every call, and bindNews replaces it with one slot
     * per pager page; its length is also the carousel's wrap length.
     */
    ImageView[] dots = new ImageView[5];
    private WeatherSearch mweathersearch;//天气查询
    private WeatherSearchQuery mquery;
    private LocalWeatherForecast weatherforecast;
    private List<LocalDayWeatherForecast> forecastlist = null;


    /**
     * The city used for the forecast query; onLocationChanged overwrites it with the located city.
     * Being static, it is shared by every instance.
     */
    public static String cityname = "北京市";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        // The pager takes the full screen width and 60% of it as height; for example, a 1080 px
        // wide screen gives 648 px.
        RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) mVpNews.getLayoutParams();
        lay.width = CommonUtil.getScreenWidth(getActivity());
        lay.height = (int) (CommonUtil.getScreenWidth(getActivity()) * 0.6);
        mVpNews.setLayoutParams(lay);

        // Weather saved by an earlier forecast callback is shown at once; the label, text and icon
        // id are all read only when a cached temperature string exists.
        if (!TextUtils.isEmpty(CommonUtil.getPreference("temperature", String.class).toString())) {
            mTvTemperature.setText(CommonUtil.getPreference("temperature", String.class).toString());
            mTvIsFitDrive.setText(CommonUtil.getPreference("isFitDrive", String.class).toString());
            mIvWeather.setBackgroundResource((Integer) CommonUtil.getPreference("weatherDrawable", Integer.class));
        }

        // Each tile gets its own LayoutParams object, but all four are sized from the bounds of
        // the same query image.
        mIvQuery.setLayoutParams(calcuteImage());
        mIvMeter.setLayoutParams(calcuteImage());
        mIvRecord.setLayoutParams(calcuteImage());
        mIvInsure.setLayoutParams(calcuteImage());

        // 请求新闻信息
        handler.postDelayed(requestNewsRunnable, 100);
        // The news request was just posted with a 100 ms delay, so it runs after init returns; the
        // first dot is highlighted against the initial five-slot dots array.
        setCurrentDot(0);
        String newsStringList = null;
        JSONArray js = new JSONArray();
        try {
            newsStringList = (String) CommonUtil.getPreference("newsList", String.class);
            // A missing or empty cache leaves js as an empty array, so the loop is skipped and
            // bindNews shows only the fixed first page.
            if (!TextUtils.isEmpty(newsStringList)) {
                js = new JSONArray(newsStringList);
            }

            for (int i = 0; i < js.length(); i++) {
                JSONObject obj = js.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("title", obj.getString("title"));
                map.put("link", obj.getString("link"));
                map.put("imageUrl", obj.getString("imageUrl"));
                newsList.add(map);
            }
            tempNewsList = newsList;
            // bindNews and the carousel start both come after the parse, so a JSONException in the
            // cached data skips both.
            bindNews();

            handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Starts the location request, which in turn triggers the weather search.
        initLoaction();


    }

    /**
     * Disables every dot and then enables the one at position. position must be below dots.length,
     * and mLlDot must hold that many children.
     */
    private void setCurrentDot(int position) {
        for (int i = 0; i < dots.length; i++) {
            dots[i] = (ImageView) mLlDot.getChildAt(i);
            dots[i].setEnabled(false);
        }
        dots[position].setEnabled(true);
    }


    /**
     * Builds LayoutParams that scale the query image's intrinsic size to half the screen width
     * minus 40 px. With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight.
     * Example: screen 1080 and image 400x300 give (1080-40)/2 = 520 by integer division, a scale
     * of 1.3, and a 520x390 result. The options set after the decode do not affect it.
     */
    private android.widget.LinearLayout.LayoutParams calcuteImage() {
        int screenWidth = CommonUtil.getScreenWidth(CloudMainActivity.instance);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getResources(), R.mipmap.homepage_query, options);
        int sampleSize = 1;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        int width = options.outWidth;
        int height = options.outHeight;

        // 缩放的比例：做2个边距40
        float scaleWidth = (float) ((screenWidth - 40) / 2) / width;
        float scaleHeight = scaleWidth;

        // Copying mIvQuery's current params keeps its margins on the new LinearLayout params, and
        // only the width and height are replaced.
        final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(mIvQuery.getLayoutParams());
        android.widget.LinearLayout.LayoutParams linearLayoutParams = new android.widget.LinearLayout.LayoutParams(lp);
        linearLayoutParams.width = (int) (width * scaleWidth);
        linearLayoutParams.height = (int) (height * scaleHeight);
        return linearLayoutParams;
    }

    /**
     * Hands the raw response from the network callback to the Handler, which parses it on the
     * Handler's thread.
     */
    private String newsResult;
    /**
     * Requests the first page of 20 news items of type "travel". On success it stores the response
     * and signals MSG_RECEIVE_NEWS; errors are only logged, so the cached news stays on screen. It
     * reschedules itself every 25 minutes whatever the outcome, until onDestroy removes it.
     */
    Runnable requestNewsRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String, String> newsParam = new HashMap<String, String>();
            newsParam.put("type", "travel");
            newsParam.put("page", "1");
            newsParam.put("limit", "20");
            TrackingRequest.sendRecordRequest(getActivity(), TrackingApiConfig.NEWS_URL, "",
                    newsParam, new TrackingRequest.SuccessResponseListener() {

                        @Override
                        public void onResponse(String responseString) {
                            // 获得结果
                            newsResult = responseString;
                            handler.sendEmptyMessage(MSG_RECEIVE_NEWS);
                        }
                    }, new TrackingRequest.ErrorResponseListener() {

                        @Override
                        public void onErrorResponse(String errString) {
                            LogUtil.e(errString);
                        }
                    });
            //然后定时25分钟后，再去抓取新闻
            handler.postDelayed(requestNewsRunnable, 25 * 60 * 1000);
        }
    };

    /**
     * Built with a Callback and no Looper, so it runs on the thread that constructs the fragment.
     * Returning true marks every message as handled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECEIVE_NEWS:
                    // newsList is cleared before parsing, so a parse error partway through leaves
                    // only the items read before it, and the same partial set goes into the cache.
                    newsList.clear();
                    JSONArray js = new JSONArray();
                    if (!TextUtils.isEmpty(newsResult)) {
                        try {
                            JSONObject jObject = new JSONObject(newsResult);
                            JSONArray array = jObject.getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                Map<String, String> map = new HashMap<>();
                                JSONObject obj = (JSONObject) array.get(i);
                                map.put("title", obj.getString("title"));
                                // The server's docurl and imgurl become link and imageUrl, which
                                // are the same keys init reads back from the cache, so fresh and
                                // cached news share one shape.
                                map.put("link", obj.getString("docurl"));
                                map.put("imageUrl", obj.getString("imgurl"));
                                newsList.add(map);

                                JSONObject obj1 = new JSONObject();
                                obj1.put("title", obj.getString("title"));
                                obj1.put("link", obj.getString("docurl"));
                                obj1.put("imageUrl", obj.getString("imgurl"));
                                js.put(obj1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Caching and rebinding happen only while CloudMainActivity.instance is
                        // set; otherwise the parsed list stays in newsList without being shown.
                        if (CloudMainActivity.instance != null) {
                            // 存储新闻信息
                            CommonUtil.setPreferences("newsList", js.toString());
                            bindNews();
                            // 如果缓存的新闻列表为空，则开始播放轮播图
                            if (tempNewsList == null || tempNewsList.size() == 0) {
                                handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                            }
                        }
                    }
                    break;

                case MSG_UPDATE_IMAGE:
                    // Example with five dots: currentItem goes from 4 to 5, and 5 % 5 = 0, so the
                    // pager jumps back to page 0 without animation; other steps scroll with
                    // animation. Each tick posts the next one, so every MSG_UPDATE_IMAGE sent
                    // starts a chain that runs until the queue is cleared.
                    currentItem++;
                    int position = currentItem;
                    if (position >= dots.length) {
                        position %= dots.length;
                    }
                    if (position == 0) {
                        mVpNews.setCurrentItem(position, false);
                    } else {
                        mVpNews.setCurrentItem(position);
                    }
                    setCurrentDot(position);
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // arg1 carries the page the user swiped to, so the next tick continues from
                    // there.
                    currentItem = msg.arg1;
                    break;
            }
            return true;
        }
    });


    /**
     * Shows one dot for the fixed page plus one per news item, up to five. For example, a list of
     * 2 hides dots 4 and 5, leaving 3 visible. Only the branch for four or more items sets dots
     * visible again, so a dot hidden by a short list stays hidden until such a list arrives. An
     * empty list hides all five.
     */
    private void setDotVisible(List<Map<String, String>> list) {
        if (list.size() == 0) {
            mIvDot1.setVisibility(View.INVISIBLE);
            mIvDot2.setVisibility(View.INVISIBLE);
            mIvDot3.setVisibility(View.INVISIBLE);
            mIvDot4.setVisibility(View.INVISIBLE);
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (list.size() == 1) {
            mIvDot3.setVisibility(View.INVISIBLE);
            mIvDot4.setVisibility(View.INVISIBLE);
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (list.size() == 2) {
            mIvDot4.setVisibility(View.INVISIBLE);
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (list.size() == 3) {
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (list.size() >= 4) {
            mIvDot1.setVisibility(View.VISIBLE);
            mIvDot2.setVisibility(View.VISIBLE);
            mIvDot3.setVisibility(View.VISIBLE);
            mIvDot4.setVisibility(View.VISIBLE);
            mIvDot5.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Rebuilds the pager from newsList. An item is skipped when its title text appears anywhere in
     * the string form of the items already kept, which also matches text inside an earlier title
     * or link. The pages are one fixed image page followed by at most the first four kept items.
     * dots is sized to that page count, which caps it at five. Each call sets a new adapter,
     * replacing the previous pages.
     */
    private void bindNews() {
        List<Map<String, String>> newsList1 = new ArrayList<Map<String, String>>();
        for (Map<String, String> item : newsList) {
            if (!newsList1.toString().contains(item.get("title"))) {
                newsList1.add(item);
            }
        }
        if (newsList1.size() > 4) {
            dots = new ImageView[5];
        } else {
            dots = new ImageView[newsList1.size() + 1];
        }
        List<BaseFragment> fragList = new ArrayList<BaseFragment>();
        fragList.add(new CloudNewsFragment(R.mipmap.ic_face_lgcl));
        for (int i = 0; i < newsList1.size(); i++) {
            if (i < 4) {
                fragList.add(new CloudNewsFragment(newsList1.get(i)));
            }
        }

        setDotVisible(newsList1);

        NewsAdapter newsAdapter = new NewsAdapter(getChildFragmentManager(), fragList);
        mVpNews.setAdapter(newsAdapter);

        // Swipes both reset the carousel counter through the Handler and update the dot at once.
        mVpNews.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                handler.sendMessage(Message.obtain(handler, MSG_PAGE_CHANGED, position, 0));
                setCurrentDot(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }


    @Event({R.id.homepage_meter_iv_cloud, R.id.homepage_query_iv_cloud, R.id.homepage_record_iv_cloud,
            R.id.homepage_insure_iv_cloud})
    private void touchVehicleLife(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.homepage_meter_iv_cloud:
                intent.setClass(CloudMainActivity.instance, ParkingTimeActivity.class);
                startActivity(intent);
                showForwardAnim();
                break;
            case R.id.homepage_query_iv_cloud:
                // For the two app names checked here, the query tile only shows a toast and opens
                // nothing.
                if (getResources().getString(R.string.app_name).trim().equals("智驾云")
                        || getResources().getString(R.string.app_name).trim().equals("智驾通17")) {
                    ToastUtil.showShort("该功能暂未开放");
                } else {
                    intent.setClass(CloudMainActivity.instance, IllegalQueryActivity.class);
                    startActivity(intent);
                    showForwardAnim();
                }
                break;
            case R.id.homepage_record_iv_cloud:
                intent.setClass(CloudMainActivity.instance, CloudCarRecordActivity.class);
                startActivity(intent);
                showForwardAnim();
                break;
            case R.id.homepage_insure_iv_cloud:
                intent.setClass(CloudMainActivity.instance, InsureActvity.class);
                startActivity(intent);
                showForwardAnim();
                break;

            default:
                break;
        }
    }

    @Event({R.id.homepage_gasstation_ll_cloud, R.id.homepage_repair_ll_cloud, R.id.homepage_carwash_ll_cloud,
            R.id.homepage_parking_ll_cloud, R.id.homepage_4sshop_ll_cloud, R.id.homepage_drive_ll_cloud,
            R.id.homepage_autoparts_ll_cloud})
    private void touchAroundService(View view) {
        Intent intent = new Intent(CloudMainActivity.instance, AroundServiceActivity.class);
        switch (view.getId()) {
            case R.id.homepage_gasstation_ll_cloud: // 加油站
                intent.putExtra("type", "加油站");
                break;
            case R.id.homepage_repair_ll_cloud: // 汽车维修
                intent.putExtra("type", "维修服务");
                break;
            case R.id.homepage_carwash_ll_cloud: // 汽车洗车
                intent.putExtra("type", "洗车服务");
                break;
            case R.id.homepage_parking_ll_cloud: // 停车场
                intent.putExtra("type", "停车场");
                break;
            case R.id.homepage_4sshop_ll_cloud: // 4s店服务
                intent.putExtra("type", "4S店服务");
                break;
            case R.id.homepage_drive_ll_cloud: // 代驾服务
                intent.putExtra("type", "代驾服务");
                break;
            case R.id.homepage_autoparts_ll_cloud: // 汽车配件
                intent.putExtra("type", "汽配服务");
                break;
            default:
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    @Event({R.id.activity_homepage_linear_guide_cloud, R.id.activity_homepage_linear_fuel_cloud,
            R.id.activity_homepage_linear_accident_cloud, R.id.activity_homepage_linear_emergency_cloud})
    private void touchEncyclopedias(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.activity_homepage_linear_guide_cloud: // 保养指南
                intent.setClass(getActivity(), CarKnowledgeActivity.class);
                intent.putExtra("title", "保养指南");
                intent.putExtra("index", 0);
                break;
            case R.id.activity_homepage_linear_fuel_cloud: // 省油宝典
                intent.setClass(getActivity(), CarKnowledgeActivity.class);
                intent.putExtra("title", "省油宝典");
                intent.putExtra("index", 1);
                break;
            case R.id.activity_homepage_linear_accident_cloud: // 事故处理
                intent.setClass(getActivity(), AccidentActivity.class);
                break;
            case R.id.activity_homepage_linear_emergency_cloud: // 紧急救援
                intent.setClass(getActivity(), EmergencyActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    @Event({R.id.homepage_fragment_poi_service_more_iv_cloud})
    private void touchMore(View view) {
        if (mLlPoi.getVisibility() == View.VISIBLE) {
            mLlPoi.setVisibility(View.GONE);
        } else if (mLlPoi.getVisibility() == View.GONE) {
            mLlPoi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs a forecast-type query for cityname. The result arrives asynchronously in
     * onWeatherForecastSearched because this fragment is the listener.
     */
    private void searchforcastsweather() {
        mquery = new WeatherSearchQuery(cityname, WeatherSearchQuery.WEATHER_TYPE_FORECAST);//检索参数为城市和天气类型，实时天气为1、天气预报为2
        mweathersearch = new WeatherSearch(CloudMainActivity.instance);
        mweathersearch.setOnWeatherSearchListener(this);
        mweathersearch.setQuery(mquery);
        mweathersearch.searchWeatherAsyn(); //异步搜索
    }

    //声明AMapLocationClient类对象，定位发起端
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象，定位参数
    private AMapLocationClientOption locationOption = null;

    /**
     * Each call builds a new client and requests a single high-accuracy fix, which is delivered to
     * onLocationChanged.
     */
    private void initLoaction() {
        //初始化定位
        locationClient = new AMapLocationClient(CloudMainActivity.instance
                .getApplicationContext());
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位监听
        locationClient.setLocationListener(this);
        //只定位一次
        locationOption.setOnceLocation(true);

        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * Only forecast queries are issued, so this live-weather callback has nothing to do.
     */
    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult arg0, int rCode) {

    }

    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int rCode) {
        // Any rCode other than 1000 is dropped with no toast; the toast further down fires only
        // when code 1000 arrives with an empty forecast.
        if (rCode == 1000) {
            if (localWeatherForecastResult != null && localWeatherForecastResult.getForecastResult() != null
                    && localWeatherForecastResult.getForecastResult().getWeatherForecast() != null
                    && localWeatherForecastResult.getForecastResult().getWeatherForecast().size() > 0) {

                weatherforecast = localWeatherForecastResult.getForecastResult();
                forecastlist = weatherforecast.getWeatherForecast();
                // Only the first day of the forecast list is used.
                LocalDayWeatherForecast weatherforcastmsg = forecastlist.get(0);
                // Each side is padded to three characters: day "25" and night "18" give "25°/18°",
                // while day "5" gives "5° /18°".
                String temperature = String.format("%-3s/%3s", weatherforcastmsg.getDayTemp() + "°", weatherforcastmsg.getNightTemp() + "°");
                // The day and night descriptions are joined, so rain or snow in either half marks
                // the day as unsuitable for travel.
                String situation = weatherforcastmsg.getDayWeather() + weatherforcastmsg.getNightWeather();
                String isFitDrive;
                if (situation.contains("雨") || situation.contains("雪")) {
                    isFitDrive = "不适宜出行";
                } else {
                    isFitDrive = "适宜出行";
                }
                // The icon is chosen from the day description alone, with the cloudy icon as the
                // fallback. Its resource id is cached under "weatherDrawable", which init reads
                // back as an Integer.
                String weather = weatherforcastmsg.getDayWeather();
                if (weather.equals("晴")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_sunny);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_sunny);
                } else if (weather.contains("雨")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_rain);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_rain);
                } else if (weather.equals("雷阵雨")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_storm_rain);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_storm_rain);
                } else {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_cloudy);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_cloudy);
                }

                // When the day temperature is empty, only the night value is shown and cached, for
                // example "18°".
                if (!TextUtils.isEmpty(weatherforcastmsg.getDayTemp())) {
                    CommonUtil.setPreferences("temperature", temperature);
                    CommonUtil.setPreferences("isFitDrive", isFitDrive);

                    mTvTemperature.setText(temperature);
                    mTvIsFitDrive.setText(isFitDrive);
                } else {
                    CommonUtil.setPreferences("temperature", weatherforcastmsg.getNightTemp() + "°");
                    CommonUtil.setPreferences("isFitDrive", isFitDrive);

                    mTvTemperature.setText(weatherforcastmsg.getNightTemp() + "°");
                    mTvIsFitDrive.setText(isFitDrive);
                }
            } else {
                ToastUtil.showShort("未查询到天气数据");
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A located result sets the city and starts the weather search; a null result retries by
        // starting a fresh location client.
        if (amapLocation != null) {
            cityname = amapLocation.getCity();
            searchforcastsweather();
        } else {
            initLoaction();
        }

    }

    @Override
    public void onDestroy() {
        // Closes any progress bar shown through BaseActivity before the fragment goes away.
        BaseActivity.disMissProgressBar();
        // The news runnable and all queued messages, including the carousel, are removed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
