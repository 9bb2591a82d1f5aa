/*
 * Drives the app's home screen: a news carousel, a weather summary, and tiles that open other
 * activities. On view creation, init sizes the views and restores cached weather and news from
 * preferences. It then binds the carousel, starts auto-rotation, schedules a news request and asks
 * for one location fix. The single Handler keeps the work in order. The network callback stores
 * the body in newsResult, and MSG_RECEIVE_NEWS parses, caches and rebinds it. MSG_UPDATE_IMAGE
 * turns the page and queues itself again, and swipes report back through MSG_PAGE_CHANGED. A
 * location fix sets the static cityname, which the forecast query uses; the forecast callback
 * writes both the views and the preferences that init reads on the next start.
 */
package com.galravio.personal.fragment;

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
import com.galravio.main.MainActivity;
import com.galravio.personal.homepage.AccidentActivity;
import com.galravio.personal.homepage.AroundServiceActivity;
import com.galravio.personal.homepage.CarKnowledgeActivity;
import com.galravio.personal.homepage.CarRecordActivity;
import com.galravio.personal.homepage.EmergencyActivity;
import com.galravio.personal.homepage.InsureActvity;
import com.galravio.personal.homepage.NewsAdapter;
import com.galravio.personal.homepage.NewsFragment;
import com.galravio.personal.homepage.ParkingTimeActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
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

@ContentView(R.layout.fragment_homepage)
public class HomePageFragment extends BaseFragment implements WeatherSearch.OnWeatherSearchListener, AMapLocationListener {

    //资讯存放集合
    List<Map<String, String>> newsList = new ArrayList<>();
    /**
     * init assigns newsList itself to this field; MSG_RECEIVE_NEWS starts rotation only when it is
     * null or empty.
     */
    List<Map<String, String>> tempNewsList = new ArrayList<>();//缓存资讯
    private static final int MSG_RECEIVE_NEWS = 0;    //正常获取资讯图片成功标志
    private static final int MSG_UPDATE_IMAGE = 1;  //自动轮图标志
    /**
     * Milliseconds between automatic page turns; also the first delay after init or after fresh
     * news is bound.
     */
    private static final long MSG_DELAY = 3000;    //间隔时间
    private static final int MSG_PAGE_CHANGED = 2;  //手动轮图标志
    /**
     * Grows by one on each auto tick and is only wrapped when used as a page index; a manual swipe
     * overwrites it with the swiped position.
     */
    private int currentItem = 0;//从资讯FragMent开始
    /**
     * Raw response body passed from the network callback to the MSG_RECEIVE_NEWS branch of the
     * handler.
     */
    private String newsResult;
    /**
     * Reallocated by bindNews to one slot per carousel page (at most 5); setCurrentDot fills it
     * from mLlDot's children, and its length is the wrap point for auto-rotation.
     */
    ImageView[] dots = new ImageView[5];// 底部dot小圆点
    //定义天气查询对象
    private WeatherSearchQuery mquery;
    private WeatherSearch mweathersearch;
    /**
     * Static, so a city found by one instance is the starting value for the next; replaced by each
     * location fix before the forecast query is built.
     */
    public static String cityname = "北京市";
    private LocalWeatherForecast weatherforecast;
    private List<LocalDayWeatherForecast> forecastlist = null;
    /**
     * A new client is created on every initLoaction call, including the retry after a null
     * location.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    //声明布局控件变量
    @ViewInject(R.id.activity_homepage_sos_ll)
    LinearLayout mLlSos;   //sos布局
    @ViewInject(R.id.activity_homepage_linear_emergency)
            LinearLayout mLinEmergency;
    @ViewInject(R.id.activity_homepage_linear_guide)
            LinearLayout mLinGuide;
    @ViewInject(R.id.activity_homepage_linear_accident)
            LinearLayout mLinAccident;
    @ViewInject(R.id.activity_homepage_linear_fuel)
            LinearLayout mLinFuel;
    @ViewInject(R.id.homepage_query_iv)        //限行时间段查询
            ImageView mIvQuery;
    @ViewInject(R.id.homepage_meter_iv)        //停车计费
            ImageView mIvMeter;
    @ViewInject(R.id.homepage_record_iv)        //行车记录
            ImageView mIvRecord;
    @ViewInject(R.id.homepage_insure_iv)        //车险理赔
            ImageView mIvInsure;
    @ViewInject(R.id.homepage_news_fragment_vp)
    ViewPager mVpNews;  //底部资讯Viewpager
    @ViewInject(R.id.homepage_news_fragment_news_dot_01_iv)
    ImageView mIvDot1; //底部左小圆点1
    @ViewInject(R.id.homepage_news_fragment_news_dot_02_iv)
    ImageView mIvDot2; //底部左小圆点2
    @ViewInject(R.id.homepage_news_fragment_news_dot_03_iv)
    ImageView mIvDot3; //底部右小圆点1
    @ViewInject(R.id.homepage_news_fragment_news_dot_04_iv)
    ImageView mIvDot4; //底部右小圆点2
    @ViewInject(R.id.homepage_news_fragment_news_dot_05_iv)
    ImageView mIvDot5; //底部右小圆点2
    @ViewInject(R.id.homepage_is_fit_drive_tv)    //天气-是否适合出行
            TextView mTvIsFitDrive;
    @ViewInject(R.id.homepage_weather_icon_iv) //天气图标
            ImageView mIvWeather;
    @ViewInject(R.id.homepage_temperature_tv)
    TextView mTvTemperature;    //温度
    @ViewInject(R.id.homepage_news_fragment_dot_ll)
    LinearLayout mLlDot;    //底部小圆点布局

    //加载周边服务部分布局和事件
    @ViewInject(R.id.homepage_fragment_poi_service_second_ll)
    LinearLayout mLlPoi;

    @Event({R.id.homepage_4sshop_ll,
            R.id.homepage_repair_ll,
            R.id.homepage_gasstation_ll,
            R.id.homepage_parking_ll,
            R.id.homepage_carwash_ll,
            R.id.homepage_autoparts_ll,
            R.id.homepage_drive_ll})
    private void touchAroundService(View view) {
        // Each of the seven tiles opens the same activity; only the "type" extra tells it which
        // service category to show.
        Intent intent = new Intent(MainActivity.instance, AroundServiceActivity.class);
        switch (view.getId()) {
            case R.id.homepage_4sshop_ll:
                intent.putExtra("type", "4S店服务");
                break;
            case R.id.homepage_repair_ll:
                intent.putExtra("type", "维修服务");
                break;
            case R.id.homepage_gasstation_ll:
                intent.putExtra("type", "加油站");
                break;
            case R.id.homepage_parking_ll:
                intent.putExtra("type", "停车场");
                break;
            case R.id.homepage_carwash_ll:
                intent.putExtra("type", "洗车服务");
                break;
            case R.id.homepage_autoparts_ll:
                intent.putExtra("type", "汽配服务");
                break;
            case R.id.homepage_drive_ll:
                intent.putExtra("type", "代驾服务");
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }


    //事件-点击"更多",展开周边服务控件
    @Event(R.id.activity_homepage_more_tv)
    private void touchMore(View view) {
        // Toggles between VISIBLE and GONE; a view in the INVISIBLE state is left unchanged.
        if (mLlPoi.getVisibility() == View.VISIBLE) {
            mLlPoi.setVisibility(View.GONE);
        } else if (mLlPoi.getVisibility() == View.GONE) {
            mLlPoi.setVisibility(View.VISIBLE);
        }
    }

    //事件-Encyclopedias
    @Event({R.id.activity_homepage_linear_emergency,
            R.id.activity_homepage_linear_accident,
            R.id.activity_homepage_linear_guide,
            R.id.activity_homepage_linear_fuel})
    private void touchEncyclopedias(View view) {
        // Guide and fuel both open CarKnowledgeActivity and differ only by their title and index
        // extras (0 for the guide, 1 for fuel).
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.activity_homepage_linear_accident:
                intent.setClass(getActivity(), AccidentActivity.class);
                break;
            case R.id.activity_homepage_linear_fuel:
                intent.setClass(getActivity(), CarKnowledgeActivity.class);
                intent.putExtra("title", "省油宝典");
                intent.putExtra("index", 1);
                break;
            case R.id.activity_homepage_linear_guide:
                intent.setClass(getActivity(), CarKnowledgeActivity.class);
                intent.putExtra("title", "保养指南");
                intent.putExtra("index", 0);
                break;
            case R.id.activity_homepage_linear_emergency:
                intent.setClass(getActivity(), EmergencyActivity.class);
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    /**
     * 行车记录、停车计费
     */
    @Event({R.id.homepage_insure_iv,
            R.id.homepage_query_iv,
            R.id.homepage_meter_iv,
            R.id.homepage_record_iv})
    private void touchVehicleLife(View view) {
        // The insure, meter and record tiles each set a target activity; the query tile leaves the
        // method early.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.homepage_insure_iv:
                intent.setClass(MainActivity.instance, InsureActvity.class);
                break;
            case R.id.homepage_query_iv:
                // Returning here skips startActivity, so the empty intent is never launched.
                ToastUtil.showShort("当前功能暂未开放");
                //功能未开放，不跳转
                return;
            case R.id.homepage_meter_iv:
                intent.setClass(MainActivity.instance, ParkingTimeActivity.class);
                break;
            case R.id.homepage_record_iv:
                intent.setClass(MainActivity.instance, CarRecordActivity.class);
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here because it needs the injected views and the fragment's activity.
        init();
    }

    /**
     * Steps run in this order: layout sizes, cached weather, tile sizes, a news request 100 ms
     * later, selection of the first dot, cached news with rotation start, then location.
     */
    private void init() {
        //默认隐藏周边服务第二行
        mLlPoi.setVisibility(View.GONE);

        //调整资讯ViewPager尺寸
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVpNews.getLayoutParams();
        // The carousel spans the screen width at 60% of it in height; a 1080 px wide screen gives
        // 1080 x 648.
        params.width = CommonUtil.getScreenWidth(getActivity());
        params.height = (int) (CommonUtil.getScreenWidth(getActivity()) * 0.6);
        mVpNews.setLayoutParams(params);

        // The cached weather is restored only when a temperature was saved; the icon id is read as
        // an Integer, as onWeatherForecastSearched stores it.
        if (!TextUtils.isEmpty(CommonUtil.getPreference("temperature", String.class).toString())) {
            mTvTemperature.setText(CommonUtil.getPreference("temperature", String.class).toString());
            mTvIsFitDrive.setText(CommonUtil.getPreference("isFitDrive", String.class).toString());
            mIvWeather.setBackgroundResource((Integer) CommonUtil.getPreference("weatherDrawable", Integer.class));
        }

        //调整“服务”布局控件
        mIvQuery.setLayoutParams(calcuteImage());
        // calcuteImage is called once per tile, so each view gets its own params object.
        mIvMeter.setLayoutParams(calcuteImage());
        mIvRecord.setLayoutParams(calcuteImage());
        mIvInsure.setLayoutParams(calcuteImage());

        //通过网络获取资讯信息
        handler.postDelayed(requestNewsRunnable, 100);

        //底部资讯第一个圆点选中
        setCurrentDot(0);
        try {
            //加载资讯缓存,数据存入newList
            String newListSp = (String) CommonUtil.getPreference("newsList", String.class);
            // With nothing cached the array stays empty, the loop is skipped and bindNews still
            // runs with an empty list.
            JSONArray array = new JSONArray();
            if (!TextUtils.isEmpty(newListSp)) {
                array = new JSONArray(newListSp);
            }

            // Cached entries use the title, link and imageUrl keys that MSG_RECEIVE_NEWS writes; a
            // missing key throws JSONException, which skips bindNews and the rotation start but
            // not location.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("title", jsonObject.getString("title"));
                map.put("link", jsonObject.getString("link"));
                map.put("imageUrl", jsonObject.getString("imageUrl"));
                newsList.add(map);
            }
            // Both fields now refer to one list object.
            tempNewsList = newsList;

            //绑定资讯信息
            bindNews();
            //资讯轮图开启
            handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed outside the try so a bad cache does not stop the location and weather lookup.
        initLoaction();
    }

    /**
     * 底部资讯小圆点更新
     */
    private void setCurrentDot(int i) {
        // The children are read again on every call because bindNews may have replaced the array;
        // mLlDot needs at least dots.length children, and i must be below dots.length.
        for (int index = 0; index < dots.length; index++) {
            dots[index] = (ImageView) mLlDot.getChildAt(index);
            dots[index].setEnabled(false);// 都设为未选中
        }
        dots[i].setEnabled(true);// 设置为选中状态
    }

    /**
     * 首页服务部分等比例拉伸图片
     */
    private LinearLayout.LayoutParams calcuteImage() {
        // Reads only the size of homepage_query, then scales every tile so two fit side by side in
        // the screen width minus 40 px.
        int width;
        width = CommonUtil.getScreenWidth(MainActivity.instance);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        //设置成true后，decodeResource时不返回bitmap只返回outWidth，outHeight
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled; no bitmap is kept.
        BitmapFactory.decodeResource(getResources(), R.mipmap.homepage_query, opts);
        opts.inSampleSize = 1;
        //设置成了false,表示不以减小内存为目的
        opts.inJustDecodeBounds = false;
        int imgbit_w = opts.outWidth;// 图片的宽
        int imgbit_h = opts.outHeight;// 图片的高
        // The division is on ints before the float conversion. For example, a 1080 px screen gives
        // (1080 - 40) / 2 = 520, and a 300 x 200 image scales by 520/300, giving 520 x 346.
        float new_width = (width - 40) / 2;
        // 计算缩放比例
        float scaleWidth = (new_width / imgbit_w);

        // 设置图片尺寸
        LinearLayout.LayoutParams layouParams =
                new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(mIvQuery.getLayoutParams()));
        // 设置线性布局的尺寸
        layouParams.width = (int) (imgbit_w * scaleWidth);
        // Height uses the same factor as width, so the aspect ratio is kept.
        layouParams.height = (int) (imgbit_h * scaleWidth);
        return layouParams;
    }

    /**
     * 设置底部的小圆点是否显示
     *
     * @param list 底部资讯数据源
     */
    private void setDotVisible(List<Map<String, String>> list) {
        //list 为 newlist的集合
        if (list.size() == 0) {
            // With no news, every dot is hidden. For 1 to 3 items, the dots beyond item count + 1
            // (the ad page plus one per item) are hidden; these branches only hide, so lower dots
            // keep their earlier state.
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
            // The carousel holds at most the ad page plus 4 items, so all five dots are shown.
            mIvDot1.setVisibility(View.VISIBLE);
            mIvDot2.setVisibility(View.VISIBLE);
            mIvDot3.setVisibility(View.VISIBLE);
            mIvDot4.setVisibility(View.VISIBLE);
            mIvDot5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定资讯信息
     */
    private void bindNews() {
        //实例化集合对象
        List<Map<String, String>> distinctNewsList = new ArrayList<>();
        //按标题去重
        for (Map<String, String> map : newsList) {
            // Matches the title against the string form of the list built so far, so a title that
            // appears as text inside an earlier entry is also dropped.
            if (!distinctNewsList.toString().contains(map.get("title"))) {
                distinctNewsList.add(map);
            }
        }

        //如果集合长度大于4，实例化数组长度为5
        if (distinctNewsList.size() > 4) {
            // The dot count is one per page: 5 above four items, otherwise item count + 1 (for
            // example, 3 items give 4 dots).
            dots = new ImageView[5];
        } else {
            //更新底部小圆点数量
            dots = new ImageView[distinctNewsList.size() + 1];
        }

        //添加到FragMent的集合中
        List<BaseFragment> fragmentList = new ArrayList<>();
        // Pages are added only when an AdUrl is stored: the ad first, then up to the first four
        // distinct items. Without it the adapter gets an empty list.
        String AdUrl = (String) CommonUtil.getPreference("AdUrl", String.class);
        if (!TextUtils.isEmpty(AdUrl)) {
            fragmentList.add(new NewsFragment(AdUrl));
            for (int i = 0; i < distinctNewsList.size(); i++) {
                if (i < 4) {      //图片资讯最多限定4个 +1
                    fragmentList.add(new NewsFragment(distinctNewsList.get(i)));
                }
            }
            setDotVisible(distinctNewsList);
        }

        //绑定底部资讯Adapter
        NewsAdapter adapter = new NewsAdapter(getChildFragmentManager(), fragmentList);
        // A new adapter is set on every bind, replacing all earlier pages.
        mVpNews.setAdapter(adapter);
        mVpNews.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Passing the position through the handler keeps currentItem in step with swipes,
                // so auto-rotation continues from the page the user chose.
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

    /**
     * 底部资讯请求Runnable
     */
    Runnable requestNewsRunnable = new Runnable() {
        @Override
        public void run() {
            // Asks for the first 20 items of type "travel".
            Map<String, String> mapNews = new HashMap<>();
            mapNews.put("type", "travel");
            mapNews.put("page", "1");
            mapNews.put("limit", "20");

            // After sending, the runnable reposts itself 1,500,000 ms (25 minutes) later whatever
            // the outcome, so it repeats until onDestroy clears the handler.
            TrackingRequest.sendRecordRequest(getActivity(), TrackingApiConfig.NEWS_URL, "", mapNews,
                    new TrackingRequest.SuccessResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            // The body is only stored here; parsing and view updates happen when
                            // the handler processes MSG_RECEIVE_NEWS.
                            newsResult = response;
                            handler.sendEmptyMessage(MSG_RECEIVE_NEWS);
                        }
                    }, new TrackingRequest.ErrorResponseListener() {
                        @Override
                        public void onErrorResponse(String response) {
                            // Errors are only logged; the list and the carousel stay as they were.
                            LogUtil.e(response);
                        }
                    });
            //每25min执行一次请求
            handler.postDelayed(requestNewsRunnable, 1500000);
        }
    };

    /**
     * 资讯轮图handler
     */
    Handler handler = new Handler(new Handler.Callback() {
        // Built with the Looper of the thread that creates the fragment, so every branch runs on
        // that thread and can touch views.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:  //1
                    // Example with 5 dots: currentItem going from 4 to 5 gives move 0, so the
                    // pager jumps back to the first page without animation.
                    currentItem++;
                    int move = currentItem;
                    if (move >= dots.length) {
                        move %= dots.length;
                    }
                    if (move == 0) {
                        // 首位之间切换时，取消动画
                        mVpNews.setCurrentItem(move, false);
                    } else {
                        mVpNews.setCurrentItem(move);
                    }
                    setCurrentDot(move);
                    // Each tick queues the next tick, so rotation keeps running until onDestroy
                    // removes the messages.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:  //2
                    // 当用户手动滑动时，更新自动轮播索引
                    currentItem = msg.arg1;
                    break;
                case MSG_RECEIVE_NEWS:  //0
                    // The list is cleared before parsing; if newsResult is empty it stays empty
                    // and nothing is rebound.
                    newsList.clear();
                    JSONArray array = new JSONArray();
                    if (!TextUtils.isEmpty(newsResult)) {
                        //解析资讯URL
                        try {
                            // Expects an object with a "list" array whose items hold title, docurl
                            // and imgurl. These are stored under link and imageUrl, the keys the
                            // cache uses. After a JSONException, the items parsed so far are still
                            // cached and bound.
                            JSONObject jsonObject = new JSONObject(newsResult);
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, String> map = new HashMap<>();
                                JSONObject item = (JSONObject) jsonArray.get(i);
                                map.put("title", item.getString("title"));
                                map.put("link", item.getString("docurl"));
                                map.put("imageUrl", item.getString("imgurl"));
                                newsList.add(map);

                                JSONObject cacheItem = new JSONObject();
                                cacheItem.put("title", item.getString("title"));
                                cacheItem.put("link", item.getString("docurl"));
                                cacheItem.put("imageUrl", item.getString("imgurl"));
                                array.put(cacheItem);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Caching and rebinding happen only when one of the two activity instances
                        // is set.
                        if (CloudMainActivity.instance != null || MainActivity.instance != null) {
                            CommonUtil.setPreferences("newsList", array.toString());
                            bindNews();
                            //没有缓存资讯时，在此开启轮图
                            if (tempNewsList == null || tempNewsList.size() == 0) {
                                handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * 初始化天气模块
     */
    private void searchforcastsweather() {
        // The query uses whatever cityname holds at call time; results arrive asynchronously in
        // onWeatherForecastSearched on this fragment.
        mquery = new WeatherSearchQuery(cityname, WeatherSearchQuery.WEATHER_TYPE_FORECAST);//检索参数为城市和天气类型，实况天气为WEATHER_TYPE_LIVE、天气预报为WEATHER_TYPE_FORECAST
        mweathersearch = new WeatherSearch(MainActivity.instance);
        mweathersearch.setOnWeatherSearchListener(HomePageFragment.this);
        mweathersearch.setQuery(mquery);
        mweathersearch.searchWeatherAsyn(); //异步搜索
    }

    /**
     * 天气信息查询回调
     */
    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult forecastResult, int rCode) {
        // Only rCode 1000 is handled; any other code does nothing, and the views keep their cached
        // values.
        if (rCode == 1000) {
            if (forecastResult != null && forecastResult.getForecastResult() != null
                    && forecastResult.getForecastResult().getWeatherForecast() != null
                    && forecastResult.getForecastResult().getWeatherForecast().size() > 0) {
                weatherforecast = forecastResult.getForecastResult();
                //逐天天气情况列表
                forecastlist = weatherforecast.getWeatherForecast();
                // Only the first day of the forecast list is shown.
                LocalDayWeatherForecast dayWeatherforecast = forecastlist.get(0);
                // The day value is padded on the right and the night value on the left to three
                // characters each; "25" and "8" give "25°/ 8°".
                String temperature = String.format("%-3s/%3s", dayWeatherforecast.getDayTemp() + "°", dayWeatherforecast.getNightTemp() + "°");
                String dayWeather = dayWeatherforecast.getDayWeather() + dayWeatherforecast.getNightWeather();
                //判断适宜行车
                String fitDrive = "";
                // Day and night descriptions are joined, so rain or snow at either time chooses
                // the "not fit for travel" text.
                if (dayWeather.contains("雨") || dayWeather.contains("雪")) {
                    fitDrive = "不适宜出行";
                } else {
                    fitDrive = "适宜出行";
                }

                // The icon depends only on the daytime description. The branches are tried in
                // order and the first match wins: an exact sunny match, then any text containing
                // the rain character, else cloudy.
                String thisDayWeather = dayWeatherforecast.getDayWeather();
                if (thisDayWeather.equals("晴")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_sunny);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_sunny);
                } else if (thisDayWeather.contains("雨")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_rain);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_rain);
                } else if (thisDayWeather.equals("雷阵雨")) {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_storm_rain);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_storm_rain);
                } else {
                    mIvWeather.setBackgroundResource(R.mipmap.icon_cloudy);
                    CommonUtil.setPreferences("weatherDrawable", R.mipmap.icon_cloudy);
                }
                // With no daytime temperature, only the night value with a degree sign is shown
                // and cached.
                if (!TextUtils.isEmpty(dayWeatherforecast.getDayTemp())) {
                    CommonUtil.setPreferences("temperature", temperature);
                    CommonUtil.setPreferences("isFitDrive", fitDrive);
                    mTvTemperature.setText(temperature);
                    mTvIsFitDrive.setText(fitDrive);
                } else {
                    CommonUtil.setPreferences("temperature", dayWeatherforecast.getNightTemp() + "°");
                    CommonUtil.setPreferences("isFitDrive", fitDrive);
                    mTvTemperature.setText((dayWeatherforecast.getNightTemp() + "°"));
                    mTvIsFitDrive.setText(fitDrive);
                }
            } else {
                ToastUtil.showShort("未查询到天气数据");
            }
        }
    }

    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int i) {
    }


    /**
     * 初始化定位
     */
    private void initLoaction() {
        //初始化client
        locationClient = new AMapLocationClient(MainActivity.instance.getApplicationContext());
        // High accuracy with once-location set, so each startLocation call delivers a single
        // result to onLocationChanged.
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听
        locationClient.setLocationListener(this);
        locationOption.setOnceLocation(true);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // The city found by the fix drives the forecast query; a null result starts a new
            // location request with a fresh client.
            cityname = amapLocation.getCity();
            searchforcastsweather();
        } else {
            initLoaction();
        }
    }

    /**
     * Clearing the handler stops both the repeating news request and the carousel ticks, so
     * neither fires after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        //销毁请求dialog
        BaseActivity.disMissProgressBar();

        // The news request and all queued carousel messages are removed from the handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
