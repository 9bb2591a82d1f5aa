/*
 * Shows up to four live video channels of one vehicle in four square cells, each half the screen
 * width. The user picks channels from eight rows and can switch vehicles through a search popup. A
 * row click in onCheck takes the first free cell, records the cell-to-row pairing in list, starts
 * a 40-second timeout timer and asks the server to open that channel with cmdType 1. An "open ok:"
 * reply starts a 30-second VideoTimer, whose constructor adds the stream address to urlList, and
 * starts two repeating runnables on handler: a 10-second heartbeat (cmdType 3) and a one-second
 * stall check that reloads or closes streams that stop advancing. Closing a row, a failed open, a
 * timeout and a long stall each send a cmdType 2 request for that channel. Tapping a cell toggles
 * it between fullscreen and the grid, and the four fullscreen flags change how row clicks behave.
 */
package com.galravio.personal.monitor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.util.UtilDate;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 四通道视频
 */
@ContentView(R.layout.activity_video)
public class VideosActivity extends BaseActivity implements MediaPlayer.OnErrorListener {


    @ViewInject(R.id.activity_video_linear)
    LinearLayout linear;
    /**
     * 视频以及父布局
     */
    @ViewInject(R.id.activity_video_all_video_views_rl)
    RelativeLayout mRlAllVideo;
    @ViewInject(R.id.first_video_view_rl)
    RelativeLayout mRlFirst;
    @ViewInject(R.id.second_video_view_rl)
    RelativeLayout mRlSecond;
    @ViewInject(R.id.third_video_view_rl)
    RelativeLayout mRlThird;
    @ViewInject(R.id.fourth_video_view_rl)
    RelativeLayout mRlFourth;
    @ViewInject(R.id.first_video_view)
    VideoView mVvFirst;
    @ViewInject(R.id.second_video_view)
    VideoView mVvSecond;
    @ViewInject(R.id.third_video_view)
    VideoView mVvThird;
    @ViewInject(R.id.fourth_video_view)
    VideoView mVvFourth;
    @ViewInject(R.id.first_progressBar)
    ProgressBar mPbFirst;
    @ViewInject(R.id.second_progressBar)
    ProgressBar mPbSecond;
    @ViewInject(R.id.third_progressBar)
    ProgressBar mPbThird;
    @ViewInject(R.id.fourth_progressBar)
    ProgressBar mPbFourth;
    /**
     * Divider views, hidden whenever a cell goes fullscreen and shown again when the grid is
     * restored.
     */
    @ViewInject(R.id.vertical_border_view)
    View mVVerBorder;
    @ViewInject(R.id.horizontal_border_view)
    View mVHorBorder;


    /**
     * 视频选择CheckBox
     */
    @ViewInject(R.id.activity_videos_first_line_cb)
    CheckBox mCbFirst;
    @ViewInject(R.id.activity_videos_second_line_cb)
    CheckBox mCbSecond;
    @ViewInject(R.id.activity_videos_third_line_cb)
    CheckBox mCbThird;
    @ViewInject(R.id.activity_videos_fourth_line_cb)
    CheckBox mCbFouth;
    @ViewInject(R.id.activity_videos_fifth_line_cb)
    CheckBox mCbFifth;
    @ViewInject(R.id.activity_videos_sixth_line_cb)
    CheckBox mCbSixth;
    @ViewInject(R.id.activity_videos_seventh_line_cb)
    CheckBox mCbSeventh;
    @ViewInject(R.id.activity_videos_eighth_line_cb)
    CheckBox mCbEighth;

    @ViewInject(R.id.activity_videos_first_line_ll)
    LinearLayout mLlFirst;
    @ViewInject(R.id.activity_videos_second_line_ll)
    LinearLayout mLlSecond;
    @ViewInject(R.id.activity_videos_third_line_ll)
    LinearLayout mLlThird;
    @ViewInject(R.id.activity_videos_fourth_line_ll)
    LinearLayout mLlFourth;
    @ViewInject(R.id.activity_videos_fifth_line_ll)
    LinearLayout mLlFifth;
    @ViewInject(R.id.activity_videos_sixth_line_ll)
    LinearLayout mLlSixth;
    @ViewInject(R.id.activity_videos_seventh_line_ll)
    LinearLayout mLlSeventh;
    @ViewInject(R.id.activity_videos_eighth_line_ll)
    LinearLayout mLlEighth;
    /**
     * Search bar, hidden in init unless the isCompanyLogin preference is true; it is also the
     * anchor the result popup drops down from.
     */
    @ViewInject(R.id.activity_video_search_ll)
    LinearLayout mLlSearch;
    @ViewInject(R.id.activity_video_search_et)
    AutoCompleteTextView mActvSearch;

    @ViewInject(R.id.activity_video_search_iv)
    ImageView mIvSearch;
    @ViewInject(R.id.activity_video_search_delete_iv)
    ImageView mIvSearchDel;
    /**
     * Title text, replaced with the new plate when another vehicle is picked from the popup.
     */
    @ViewInject(R.id.activity_base_title1_tv)
    TextView mTvTitle;
    /**
     * Ids of the eight row layouts, in the same order as checkBoxes and checkBoxLayouts, so the
     * loop index in onCheck selects the matching checkbox and row.
     */
    private int[] checkBoxIDs;

    /**
     * 用于点击隐藏布局的控件数组
     */
    private VideoView[] videoViews;
    /**
     * Indexed like videoViews, progressBars and videoTimers; this slot index 0..3 is the value
     * stored under "VideoView" in list.
     */
    private RelativeLayout[] videoLayouts;
    private LinearLayout[] checkBoxLayouts;
    private ProgressBar[] progressBars;
    private CheckBox[] checkBoxes;

    /**
     * Rows shown in the popup: the search icon copies all of CompanyMonitorActivity.videosList,
     * and the text watcher copies only the entries that match.
     */
    private List<Map<String, String>> carPlateList = new ArrayList<>();//弹出式菜单中列表车牌

    private PopupWindow mPwCarResult;

    /**
     * Rebuilt each time the popup is opened; while it stays open, only notifyDataSetChanged is
     * called.
     */
    private BaseAdapter adapter;

    private int screenWidth;
    /**
     * Side length of one grid cell; init derives it from the screen width.
     */
    private int halfWidth;

    /**
     * Shared by all four cell listeners, so the 500 ms debounce also blocks a quick tap on a
     * different cell.
     */
    private long lastClickTime;// 上次点击时间
    /**
     * Holds a view id as a long; while a cell is fullscreen, onCheck compares it with the clicked
     * row's id.
     */
    private long lastClickCheckbox;


    /**
     * One map per occupied cell, with "VideoView" set to the slot 0..3 and "CheckBox" set to the
     * row 0..7; onCheck refuses to open a channel once it holds four entries, and free slots are
     * found by scanning it.
     */
    private List<Map<String, Integer>> list = new ArrayList<>();//保存视频与checkbox对应关系的集合
    /**
     * Replaced with a new HashMap before each add, so the entries in list are separate objects.
     */
    private Map<String, Integer> map = new HashMap<>();//保存视频与checkbox对应关系的临时集合

    /**
     * Slot whose reply is being handled; the "open ok:" branch may overwrite it with the slot
     * parsed from the stream address.
     */
    private int currentVideoIndex;//当前正在播放视频的下标

    /**
     * Entries hold "index" (the slot as a string) and "url". The VideoTimer constructor adds them,
     * the stall check reads them, and they are removed when a slot is closed or gives up.
     */
    private List<Map<String, String>> urlList = new ArrayList<>();//保存视频序号以及地址
    private Map<String, String> urlMap = new HashMap<>();//保存视频序号以及地址临时集合
    /**
     * Playback position in milliseconds of each slot at the previous stall-check tick.
     */
    private int[] lastPosition = new int[]{0, 0, 0, 0};//记录上次播放位置
    /**
     * Rebuilt from list before each slot is tested in onCheck.
     */
    private List<Integer> checkVideoPath = new ArrayList<>();//保存已选择的视频播放序号
    private String requestError = "加载失败 , 请稍后重试";//加载失败提示语
    private String timeoutError = "请求超时 , 请稍后重试";//请求超时失败提示语
    /**
     * The checkbox branch of each cell listener clears the other three flags. Both timer classes
     * skip their failure handling while any of the flags is set.
     */
    private boolean isFirstFullscreen = false;//第一个视频是否全屏显示
    private boolean isSecondFullscreen = false;//第二个视频是否全屏显示
    private boolean isThirdFullscreen = false;//第三个视频是否全屏显示
    private boolean isFourthFullsereen = false;//第四个视频是否全屏显示

    /**
     * Every TimeOutTimer and VideoTimer started is appended here, so a vehicle switch and
     * onDestroy can cancel all of them.
     */
    private List<CountDownTimer> requestTimers = new ArrayList<>();//请求视频地址计时器
    /**
     * A single map object that is cleared and refilled for each new timeout timer.
     */
    private Map<String, Object> timeOutMap = new HashMap<>();
    /**
     * Cleared before each add, so it holds at most the latest timeout timer. Only that timer can
     * be found and cancelled by its slot.
     */
    private List<Map<String, Object>> timeOutTimers = new ArrayList<>();//请求超时计时器
    private VideoTimer firstVideoTimer;
    private VideoTimer secondVideoTimer;
    private VideoTimer thirdVideoTimer;
    private VideoTimer fourthVideoTimer;
    /**
     * Built in init from four fields that are still null at that point. An entry stays null until
     * an "open ok:" reply stores that slot's timer, which is why onCheck checks for null before
     * cancelling.
     */
    private VideoTimer[] videoTimers;//获取视频定时器

    /**
     * 10,000 ms between heartbeat requests.
     */
    private long SEND_HEART_TIME = 10 * 1000;//发送心跳包的间隔
    /**
     * Set to true on each row click and to false on a vehicle switch and in onDestroy. The cmdType
     * 1 reply handler returns early when it is false, which drops replies that arrive after the
     * vehicle changed.
     */
    private boolean isCheckAndClick = true;//是否点击
    /**
     * Placeholder defaults; onCreate overwrites them from the intent extras, and picking another
     * vehicle overwrites them again.
     */
    private String plate = "示A 00000";//车牌
    private String simID = "10000000000";
    private String devType = "GPRS-evo";
    /**
     * Number of channels the vehicle has. With 4, rows 5 to 8 get the unavailable background and
     * clicking them only shows a toast.
     */
    private int videoNumbers = 0;

    /**
     * Sent with every request and regenerated when another vehicle is picked.
     */
    private String sessionID = UtilDate.getTime();

    /**
     * One-shot flags per slot. onCheck sets one before performClick on a cell so that the cell's
     * listener goes straight to fullscreen for that slot; the listener then clears the flag.
     */
    private boolean[] isClickCheckBox = new boolean[]{false, false, false, false};

    /**
     * A single holder instance shared by the popup adapter.
     */
    ViewHolder holder = new ViewHolder();

    /**
     * The search icon lists every vehicle in the popup. The delete icon empties the field, and the
     * text watcher then reacts to the empty text by listing every entry again and resetting the
     * icons.
     */
    @Event(value = {R.id.activity_video_search_iv, R.id.activity_video_search_delete_iv})
    private void search(View v) {
        switch (v.getId()) {
            case R.id.activity_video_search_iv:
                //显示pop框
                carPlateList.clear();
                carPlateList.addAll(CompanyMonitorActivity.videosList);
                showPopupWindow();
                break;
            case R.id.activity_video_search_delete_iv:
                mActvSearch.setText("");
                mIvSearch.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Handles a click on one of the eight channel rows. An unchecked row claims a free cell and
     * requests its stream. A checked row either closes its cell or, while a cell is fullscreen,
     * moves fullscreen to that row's cell.
     */
    @Event(value = {R.id.activity_videos_first_line_ll, R.id.activity_videos_second_line_ll, R
            .id.activity_videos_third_line_ll, R.id.activity_videos_fourth_line_ll,
            R.id.activity_videos_fifth_line_ll, R.id.activity_videos_sixth_line_ll, R
            .id.activity_videos_seventh_line_ll, R.id.activity_videos_eighth_line_ll})
    private void onCheck(View v) {
        //全屏时再次点击同一路,不做操作
        if (isFirstFullscreen || isSecondFullscreen || isThirdFullscreen || isFourthFullsereen) {
            // While a cell is fullscreen, a repeat click on the row remembered in
            // lastClickCheckbox is ignored; assigning the id again keeps it for the next
            // comparison.
            if (v.getId() == lastClickCheckbox) {
                lastClickCheckbox = v.getId();
                return;
            }
        }
        // Lets replies to the request about to be sent through the guard in the reply handler.
        isCheckAndClick = true;//重置点击
        for (int i = 0; i < checkBoxIDs.length; i++) {
            if (checkBoxIDs[i] == v.getId()) {//判断传过来的是哪一路video
                if (!checkBoxes[i].isChecked()) {
                    // Channel numbers are 1-based, so row index 0 is channel 1. Example: with
                    // videoNumbers 4, row index 4 gives channel 5, which is greater than 4, so the
                    // click only shows a toast.
                    int currentCheckBox = i + 1;


                    if (currentCheckBox > videoNumbers) {
                        ToastUtil.showShort("当前线路无视频资源");
                        return;
                    }
                    // list can never hold more than four cells, because this check refuses a fifth
                    // channel.
                    if (list.size() >= 4) {
                        ToastUtil.showShort("超过最大播放上限");
                        return;
                    }

                    // Takes the first slot not named in list. Example: with slots 0 and 2 in use,
                    // j = 0 is skipped and j = 1 is chosen; the inner break then stops the search.
                    for (int j = 0; j < videoViews.length; j++) {
                        checkVideoPath.clear();
                        //有某路视频已被选中,当前路视频不再播放
                        for (int k = 0; k < list.size(); k++) {
                            checkVideoPath.add(list.get(k).get("VideoView"));
                        }
                        if (!checkVideoPath.contains(j)) {
                            map = new HashMap<>();
                            currentVideoIndex = j;
                            // The spinner also tells the stall check, VideoTimer and TimeOutTimer
                            // that the slot is still loading.
                            progressBars[j].setVisibility(View.VISIBLE);//先显示 正在加载提醒
                            checkBoxes[i].setChecked(true);//被视频的checkbox选择
                            map.put("VideoView", j);
                            map.put("CheckBox", i);
                            list.add(map);//保存到list
                            //为当前视频添加请求超时计时器
                            for (int k = 0; k < timeOutTimers.size(); k++) {
                                if (Integer.valueOf(timeOutTimers.get(k).get("VideoView").toString()) == j) {
                                    ((CountDownTimer) timeOutTimers.get(k).get("Timer")).cancel();
                                }
                            }

                            // Fires after 40 s. It is kept in requestTimers for bulk cancellation
                            // and as the only entry of timeOutTimers.
                            TimeOutTimer timeOutTimer = new TimeOutTimer(j, i);
                            timeOutTimer.start();
                            requestTimers.add(timeOutTimer);
                            timeOutTimers.clear();
                            timeOutMap.clear();
                            timeOutMap.put("VideoView", j);
                            timeOutMap.put("Timer", timeOutTimer);
                            timeOutTimers.add(timeOutMap);
                            // Resets the stall timestamp so that a stall measured on the slot's
                            // previous stream does not carry over.
                            lastPasuseTime[j] = 0;
                            // Asks the server to open the channel with cmdType 1; the reply
                            // arrives in the listener below.
                            requestVideo(currentCheckBox, 1, new TrackingRequest.SuccessResponseListener() {
                                @Override
                                public void onResponse(String result) {
                                    try {
                                        //判断有没有重新请求数据
                                        if (!isCheckAndClick) {
                                            return;
                                        }
                                        if (result.contains("open fail")) {
                                            // isDestroyed exists only from API 17, so the toast is
                                            // guarded by it only on newer levels and shown
                                            // unconditionally on older ones.
                                            if (Build.VERSION.SDK_INT > 17) {
                                                if (!isDestroyed()) {
                                                    if (result.contains("device 3G not online")) {
                                                        ToastUtil.showShort("正在打开3G链路，请稍后重试 ");
                                                    } else {
                                                        ToastUtil.showShort("加载视频地址失败 ");
                                                    }
                                                }
                                            } else {
                                                if (result.contains("device 3G not online")) {
                                                    ToastUtil.showShort("正在打开3G链路，请稍后重试 ");
                                                } else {
                                                    ToastUtil.showShort("加载视频地址失败 ");
                                                }
                                            }
                                            //获取失败的checkbox，恢复为未被选中
                                            int view = 0, check = 0;
                                            // Reads the last character of the reply as a digit and
                                            // looks for a pairing whose CheckBox index equals it.
                                            // If nothing matches, view and check stay 0, meaning
                                            // slot 0 and row 0.
                                            for (int i = 0; i < list.size(); i++) {
                                                // Both sides are Integer objects; for single digits
                                                // the comparison matches by value, because
                                                // Integer.valueOf returns cached instances for small
                                                // numbers.
                                                if (list.get(i).get("CheckBox") == Integer.valueOf(result.substring(result
                                                        .length() - 1, result.length()))) {
                                                    view = list.get(i).get("VideoView");
                                                    check = list.get(i).get("CheckBox");
                                                }
                                            }
                                            // Nothing is undone if the slot is already playing,
                                            // has stopped loading, or is hidden, for example
                                            // because another cell is fullscreen.
                                            if ((videoViews[view].isPlaying()) || progressBars[view].getVisibility() != View.VISIBLE || videoViews[view].getVisibility() != View.VISIBLE) {
                                                return;
                                            }
                                            // Queued message: handler sends cmdType 2 for channel
                                            // check + 1.
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = check + 1;
                                            handler.sendMessage(msg);
                                            videoViews[view].stopPlayback();
                                            progressBars[view].setVisibility(View.GONE);
                                            checkBoxes[check].setChecked(false);
                                            // Removes only the first pairing for this slot.
                                            for (int i = 0; i < list.size(); i++) {
                                                if (list.get(i).get("VideoView") == view) {
                                                    list.remove(i);
                                                    break;
                                                }
                                            }
                                            return;
                                        } else if (result.contains("open ok:")) {
                                            //解析
                                            String url = result.replace("open ok:", "");
                                            if (Build.VERSION.SDK_INT > 17) {
                                                if (!isDestroyed()) {
                                                    ToastUtil.showShort("请求视频成功 , 正在加载");
                                                }
                                            } else {
                                                ToastUtil.showShort("请求视频成功 , 正在加载");
                                            }

                                            for (int i = 0; i < list.size(); i++) {
                                                // Takes the single character six places from the end
                                                // of the address and matches it against the stored
                                                // CheckBox index. If nothing matches,
                                                // currentVideoIndex keeps the value it last held.
                                                if (list.get(i).get("CheckBox") == Integer.valueOf(url.subSequence
                                                        (url.length() - 6, url.length() - 5).toString())) {
                                                    currentVideoIndex = list.get(i).get("VideoView");
                                                }
                                            }
                                            // Retries the stream for 30 s; the constructor also
                                            // adds the address to urlList, which brings the slot
                                            // under the stall check.
                                            VideoTimer videoCountTimer = new VideoTimer(30 * 1000, currentVideoIndex, result
                                                    .replace("open ok:", ""));
                                            videoCountTimer.start();
                                            requestTimers.add(videoCountTimer);

                                            // Stored per slot so that closing the row in onCheck
                                            // can cancel this timer.
                                            videoTimers[currentVideoIndex] = videoCountTimer;

                                            //开启handler,发送心跳包
                                            handler.removeCallbacks(videoHeartRunnable);
                                            // Removing the callback first keeps a single pending
                                            // copy when several channels open, and each successful
                                            // open pushes the next heartbeat 10 s away.
                                            handler.postDelayed(videoHeartRunnable, SEND_HEART_TIME);
                                            //开启卡顿检测
                                            handler.removeCallbacks(videoLagRunnable);
                                            // Restarts the once-per-second stall check, again with
                                            // a single pending copy.
                                            handler.postDelayed(videoLagRunnable, 1000);

                                        }
                                    } catch (Exception e) {
                                        // A malformed reply, for example a non-digit where a
                                        // channel number is parsed, ends up here: it is printed
                                        // and otherwise ignored.
                                        e.printStackTrace();
                                    }
                                }
                            }, errorListener);
                            break;
                        }
                    }
                    // Stops scanning rows once the clicked row has been handled.
                    break;
                } else {//再次被点击取消选择,移除当前视频
                    for (int j = 0; j < list.size(); j++) {//查找已被选中的checkbox
                        // Finds the cell this row occupies; a checked row with no pairing in list
                        // falls through without changes.
                        if (i == list.get(j).get("CheckBox")) {
                            int index = list.get(j).get("VideoView");
                            //全屏时点击已选中的线路,切换到该视频全屏
                            if (isFirstFullscreen || isSecondFullscreen || isThirdFullscreen || isFourthFullsereen) {
                                // While any cell is fullscreen, clicking a checked row moves
                                // fullscreen to its cell instead of closing it. Only that slot's
                                // one-shot flag is set, and the cell click takes the listener's
                                // checkbox branch.
                                for (int k = 0; k < 4; k++) {
                                    isClickCheckBox[k] = false;
                                }
                                isClickCheckBox[index] = true;
                                videoLayouts[index].performClick();
                                lastClickCheckbox = v.getId();
                                return;
                            }
                            // Close path: clear the spinner and checkbox, drop the pairing, stop
                            // the retry timer and the stream.
                            progressBars[index].setVisibility(View.GONE);
                            checkBoxes[i].setChecked(false);
                            list.remove(j);
                            //取消该视频的地址计时器
                            if (videoTimers[index] != null) {
                                videoTimers[index].cancel();
                            }
                            //移除视频
                            videoViews[index].stopPlayback();
                            videoViews[index].setVideoURI(Uri.parse(""));
                            // Removing the slot's address from urlList takes it out of the stall
                            // check.
                            for (int k = 0; k < urlList.size(); k++) {
                                if (Integer.valueOf(urlList.get(k).get("index")) == index) {
                                    urlList.remove(k);
                                }
                            }

                            videoViews[index].setVideoURI(Uri.parse(""));
                            videoViews[index].setVisibility(View.INVISIBLE);
                            videoViews[index].setVisibility(View.VISIBLE);

                            //发送该线路的 cmdType 2 请求
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = i + 1;
                            // dispatchMessage runs handleMessage immediately on this thread, so
                            // the cmdType 2 request is built from the current simID and sessionID.
                            // The vehicle switch relies on this by closing rows before changing
                            // those fields.
                            handler.dispatchMessage(msg);
                            Log.i("TAG", "关闭---" + urlList.toString() + "-----list:" + list
                                        .toString());
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Takes the vehicle's plate, SIM, device type and camera count from the launching intent,
     * which must carry extras. An empty CameraNum leaves videoNumbers at 0; a non-numeric one
     * throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plate = getIntent().getExtras().getString("CarPlate");
        simID = getIntent().getExtras().getString("SIM");
        devType = getIntent().getExtras().getString("DevType");
        if(!TextUtils.isEmpty(getIntent().getExtras().getString
                ("CameraNum"))){
            videoNumbers = Integer.valueOf(getIntent().getExtras().getString
                ("CameraNum"));
        }

        // The immersive status-bar helper is applied only on KitKat and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, plate, null, null);
        init();
    }


    //初始化
    private void init() {
        // Wires up the search box, the result popup, the index-aligned view arrays and the four
        // cell click listeners.
        screenWidth = CommonUtil.getScreenWidth(this);
        // Example: a 1080 px wide screen gives cells of 1080 / 2 - 8 = 532 px.
        halfWidth = screenWidth / 2 - 8;//设置视频宽度
        // The preference value is cast to boolean, so it must come back as a non-null Boolean.
        if (!(boolean) CommonUtil.getPreference("isCompanyLogin", Boolean.class)) {
            mLlSearch.setVisibility(View.GONE);
        }
        mActvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //实时显示获取到的车牌
                carPlateList.clear();
                // An entry matches when its trimmed plate, SIM or device number contains the typed
                // text. Empty text matches every entry. Each entry needs all three keys, otherwise
                // trim throws.
                for (int i = 0; i < CompanyMonitorActivity.videosList.size(); i++) {
                    Map<String, String> map = CompanyMonitorActivity.videosList.get(i);
                    //根据车牌、sim卡号或设备号查找
                    if (map.get("CarPlate").trim().contains(s) || map.get("SimID").trim().contains(s) || map.get("DeviceNO").trim().contains(s))
                        carPlateList.add(map);
                }
                // The popup opens or refreshes on every edit, including when the text is cleared.
                showPopupWindow();
                if (TextUtils.isEmpty(s)) {
                    mIvSearch.setVisibility(View.VISIBLE);
                    mIvSearchDel.setVisibility(View.GONE);
                } else {
                    mIvSearch.setVisibility(View.GONE);
                    mIvSearchDel.setVisibility(View.VISIBLE);
                }
            }
        });
        // The popup shows a list of matching vehicles and is sized to its content.
        View v = LayoutInflater.from(this).inflate(R.layout.search_video_result, null);
        mPwCarResult = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        mPwCarResult.setOutsideTouchable(true);
        // Giving the popup a background drawable lets touches outside it dismiss it.
        mPwCarResult.setBackgroundDrawable(new BitmapDrawable());
        mPwCarResult.setOutsideTouchable(true);
        mPwCarResult.setContentView(v);
        // The list inside the popup; showPopupWindow sets its adapter.
        listView = (ListView) v.findViewById(R.id.search_video_ll);
        //设置四个视频的指定页
        videoViews = new VideoView[]{mVvFirst, mVvSecond, mVvThird, mVvFourth};
        for (int i = 0; i < videoViews.length; i++) {
            videoViews[i].requestFocus();
            videoViews[i].setClickable(true);
            // Routes playback errors to onError, which suppresses the default error handling.
            videoViews[i].setOnErrorListener(this);
        }
        // All of these arrays are used by index: slots 0..3 for the cells, rows 0..7 for the
        // channels.
        videoLayouts = new RelativeLayout[]{mRlFirst, mRlSecond, mRlThird, mRlFourth};
        checkBoxLayouts = new LinearLayout[]{mLlFirst, mLlSecond, mLlThird, mLlFourth, mLlFifth, mLlSixth,
                mLlSeventh, mLlEighth};
        progressBars = new ProgressBar[]{mPbFirst, mPbSecond, mPbThird, mPbFourth};
        checkBoxIDs = new int[]{R.id.activity_videos_first_line_ll, R.id.activity_videos_second_line_ll,
                R
                        .id.activity_videos_third_line_ll, R.id.activity_videos_fourth_line_ll,
                R
                        .id.activity_videos_fifth_line_ll, R.id.activity_videos_sixth_line_ll, R
                        .id.activity_videos_seventh_line_ll, R.id.activity_videos_eighth_line_ll};
        checkBoxes = new CheckBox[]{mCbFirst, mCbSecond, mCbThird, mCbFouth, mCbFifth, mCbSixth,
                mCbSeventh, mCbEighth};
        // The fields copied here are still null, so every entry starts out empty.
        videoTimers = new VideoTimer[]{firstVideoTimer, secondVideoTimer, thirdVideoTimer, fourthVideoTimer};//记录视频获取地址计时器

        // The container is a square with the full screen width as its side; each cell is a square
        // of halfWidth.
        setWidthHeight(mRlAllVideo, screenWidth, screenWidth);
        setWidthHeight(mRlFirst, halfWidth, halfWidth);
        setWidthHeight(mRlSecond, halfWidth, halfWidth);
        setWidthHeight(mRlThird, halfWidth, halfWidth);
        setWidthHeight(mRlFourth, halfWidth, halfWidth);

        // Marks rows from index videoNumbers up as unavailable. Example: with 2 cameras, rows 3 to
        // 8 get the unavailable shape.
        for (int i = videoNumbers; i < 8; i++) {
            checkBoxLayouts[i].setBackgroundResource(R.drawable.bg_video_checked_shape);
        }

        //放大第一个视频
        mRlFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click within 500 ms of the previous cell click is dropped, and the timestamp
                // is still refreshed, so a steady burst of taps stays ignored until a 500 ms
                // pause.
                if ((System.currentTimeMillis() - lastClickTime) < 500) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                //如果点击了checkbox
                if (isClickCheckBox[0]) {
                    // One-shot branch reached from onCheck: every cell is hidden, then only this
                    // cell and its spinner are shown at full size, playback starts, and this cell
                    // becomes the only fullscreen one.
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.GONE);
                        videoViews[i].setVisibility(View.GONE);
                        progressBars[i].setVisibility(View.GONE);
                    }
                    mVHorBorder.setVisibility(View.GONE);
                    mVVerBorder.setVisibility(View.GONE);
                    mPbFirst.setVisibility(View.VISIBLE);
                    mRlFirst.setVisibility(View.VISIBLE);
                    mVvFirst.setVisibility(View.VISIBLE);
                    setWidthHeight(mRlFirst, screenWidth, screenWidth);
                    mVvFirst.start();
                    isClickCheckBox[0] = false;
                    isFirstFullscreen = true;
                    isSecondFullscreen = false;
                    isThirdFullscreen = false;
                    isFourthFullsereen = false;
                    return;
                }

                // The toggle into fullscreen changes only this cell's flag, since the other cells
                // are hidden while it is enlarged.
                if (!isFirstFullscreen) {//如果第一个没被放大 放大第一个隐藏其他
                    mRlSecond.setVisibility(View.GONE);
                    mRlThird.setVisibility(View.GONE);
                    mRlFourth.setVisibility(View.GONE);
                    mVvSecond.setVisibility(View.GONE);
                    mVvThird.setVisibility(View.GONE);
                    mVvFourth.setVisibility(View.GONE);
                    setWidthHeight(mRlFirst, screenWidth, screenWidth);
                    mVHorBorder.setVisibility(View.GONE);
                    mVVerBorder.setVisibility(View.GONE);
                    isFirstFullscreen = true;
                } else {
                    // Leaving fullscreen restores all four cells, shows the spinner for every
                    // occupied slot, hides this cell's spinner if it is playing, and restarts the
                    // other three cells.
                    mVHorBorder.setVisibility(View.VISIBLE);
                    mVVerBorder.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.VISIBLE);
                        videoViews[i].setVisibility(View.VISIBLE);
                        setWidthHeight(videoLayouts[i], halfWidth, halfWidth);
                    }
                    //判断正在加载的progressbar显示
                    for (int j = 0; j < list.size(); j++) {
                        progressBars[list.get(j).get("VideoView")].setVisibility(View.VISIBLE);
                    }
                    //如果第一个视频正在播放 , 隐藏加载
                    if (mVvFirst.isPlaying()) {
                        mPbFirst.setVisibility(View.GONE);
                    }
                    mVvSecond.start();
                    mVvThird.start();
                    mVvFourth.start();
                    isFirstFullscreen = false;
                    // Clears the remembered row, so the fullscreen guard in onCheck has nothing to
                    // match.
                    lastClickCheckbox = 0;
                }
            }
        });

        //放大第二个视频
        mRlSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - lastClickTime) < 500) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                //如果点击了checkbox
                if (isClickCheckBox[1]) {
                    // Same one-shot fullscreen path as the first cell, for slot 1.
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.GONE);
                        videoViews[i].setVisibility(View.GONE);
                        progressBars[i].setVisibility(View.GONE);
                    }
                    mVHorBorder.setVisibility(View.GONE);
                    mVVerBorder.setVisibility(View.GONE);
                    mPbSecond.setVisibility(View.VISIBLE);
                    mRlSecond.setVisibility(View.VISIBLE);
                    mVvSecond.setVisibility(View.VISIBLE);
                    setWidthHeight(mRlSecond, screenWidth, screenWidth);
                    mVvSecond.start();
                    isClickCheckBox[1] = false;
                    isFirstFullscreen = false;
                    isSecondFullscreen = true;
                    isThirdFullscreen = false;
                    isFourthFullsereen = false;
                    return;
                }

                // Toggles slot 1 between fullscreen and the grid, in the same way as the first
                // cell.
                if (!isSecondFullscreen) {
                    mRlFirst.setVisibility(View.GONE);
                    mRlThird.setVisibility(View.GONE);
                    mRlFourth.setVisibility(View.GONE);
                    mVvFirst.setVisibility(View.GONE);
                    mVvThird.setVisibility(View.GONE);
                    mVvFourth.setVisibility(View.GONE);
                    setWidthHeight(mRlSecond, screenWidth, screenWidth);
                    mVHorBorder.setVisibility(View.GONE);
                    mVVerBorder.setVisibility(View.GONE);
                    isSecondFullscreen = true;
                } else {
                    mVHorBorder.setVisibility(View.VISIBLE);
                    mVVerBorder.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.VISIBLE);
                        videoViews[i].setVisibility(View.VISIBLE);
                        setWidthHeight(videoLayouts[i], halfWidth, halfWidth);
                    }
                    //判断正在加载的progressbar显示
                    for (int j = 0; j < list.size(); j++) {
                        progressBars[list.get(j).get("VideoView")].setVisibility(View.VISIBLE);
                    }
                    if (mVvSecond.isPlaying()) {
                        mPbSecond.setVisibility(View.GONE);
                    }
                    mVvFirst.start();
                    mVvThird.start();
                    mVvFourth.start();
                    isSecondFullscreen = false;
                    // Stores this cell's own view id; onCheck compares lastClickCheckbox only with
                    // row ids.
                    lastClickCheckbox = v.getId();
                }
            }
        });

        //放大第三个视频
        mRlThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - lastClickTime) < 500) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                //如果点击了checkbox
                if (isClickCheckBox[2]) {
                    // One-shot fullscreen path for slot 2.
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.GONE);
                        videoViews[i].setVisibility(View.GONE);
                        progressBars[i].setVisibility(View.GONE);
                    }
                    mVHorBorder.setVisibility(View.GONE);
                    mVVerBorder.setVisibility(View.GONE);
                    mPbThird.setVisibility(View.VISIBLE);
                    mRlThird.setVisibility(View.VISIBLE);
                    mVvThird.setVisibility(View.VISIBLE);
                    setWidthHeight(mRlThird, screenWidth, screenWidth);
                    mVvThird.start();
                    isClickCheckBox[2] = false;
                    isFirstFullscreen = false;
                    isSecondFullscreen = false;
                    isThirdFullscreen = true;
                    isFourthFullsereen = false;
                    return;
                }

                // Toggles slot 2 between fullscreen and the grid.
                if (!isThirdFullscreen) {
                    mRlFirst.setVisibility(View.GONE);
                    mRlSecond.setVisibility(View.GONE);
                    mRlFourth.setVisibility(View.GONE);
                    mVvFirst.setVisibility(View.GONE);
                    mVvSecond.setVisibility(View.GONE);
                    mVvFourth.setVisibility(View.GONE);
                    setWidthHeight(mRlThird, screenWidth, screenWidth);
                    mVHorBorder.setVisibility(View.GONE);
                    mVVerBorder.setVisibility(View.GONE);
                    isThirdFullscreen = true;
                } else {
                    mVHorBorder.setVisibility(View.VISIBLE);
                    mVVerBorder.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.VISIBLE);
                        videoViews[i].setVisibility(View.VISIBLE);
                        setWidthHeight(videoLayouts[i], halfWidth, halfWidth);
                    }
                    //判断正在加载的progressbar显示
                    for (int j = 0; j < list.size(); j++) {
                        progressBars[list.get(j).get("VideoView")].setVisibility(View.VISIBLE);
                    }
                    if (mVvThird.isPlaying()) {
                        mPbThird.setVisibility(View.GONE);
                    }
                    mVvFirst.start();
                    mVvSecond.start();
                    mVvFourth.start();
                    isThirdFullscreen = false;
                    // Stores this cell's view id as lastClickCheckbox.
                    lastClickCheckbox = v.getId();
                }
            }
        });

        //放大第四个视频
        mRlFourth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - lastClickTime) < 500) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                //如果点击了checkbox
                if (isClickCheckBox[3]) {
                    // One-shot fullscreen path for slot 3.
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.GONE);
                        videoViews[i].setVisibility(View.GONE);
                        progressBars[i].setVisibility(View.GONE);
                    }
                    mVHorBorder.setVisibility(View.GONE);
                    mVVerBorder.setVisibility(View.GONE);
                    mPbFourth.setVisibility(View.VISIBLE);
                    mRlFourth.setVisibility(View.VISIBLE);
                    mVvFourth.setVisibility(View.VISIBLE);
                    setWidthHeight(mRlFourth, screenWidth, screenWidth);
                    mVvFourth.start();
                    isClickCheckBox[3] = false;
                    isFirstFullscreen = false;
                    isSecondFullscreen = false;
                    isThirdFullscreen = false;
                    isFourthFullsereen = true;
                    return;
                }
                // Toggles slot 3 between fullscreen and the grid.
                if (!isFourthFullsereen) {
                    mRlFirst.setVisibility(View.GONE);
                    mRlSecond.setVisibility(View.GONE);
                    mRlThird.setVisibility(View.GONE);
                    mVvFirst.setVisibility(View.GONE);
                    mVvSecond.setVisibility(View.GONE);
                    mVvThird.setVisibility(View.GONE);
                    setWidthHeight(mRlFourth, screenWidth, screenWidth);
                    mVHorBorder.setVisibility(View.GONE);
                    mVVerBorder.setVisibility(View.GONE);
                    isFourthFullsereen = true;
                } else {
                    mVHorBorder.setVisibility(View.VISIBLE);
                    mVVerBorder.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 4; i++) {
                        videoLayouts[i].setVisibility(View.VISIBLE);
                        videoViews[i].setVisibility(View.VISIBLE);
                        setWidthHeight(videoLayouts[i], halfWidth, halfWidth);
                    }
                    //判断正在加载的progressbar显示
                    for (int j = 0; j < list.size(); j++) {
                        progressBars[list.get(j).get("VideoView")].setVisibility(View.VISIBLE);
                    }
                    if (mVvFourth.isPlaying()) {
                        mPbFourth.setVisibility(View.GONE);
                    }

                    mVvFirst.start();
                    mVvSecond.start();
                    mVvThird.start();
                    isFourthFullsereen = false;
                    // Stores this cell's view id as lastClickCheckbox.
                    lastClickCheckbox = v.getId();
                }
            }
        });

    }

    /**
     * The result list inside the popup; it is assigned in init.
     */
    private ListView listView;

    //显示列表
    private void showPopupWindow() {
        // When the popup is hidden, it is shown and given a fresh adapter over carPlateList; when
        // it is already showing, the current adapter is only told that the data changed.
        if (!mPwCarResult.isShowing()) {
            // The horizontal offset is the screen width minus 20 px, measured from the anchor's
            // left edge.
            mPwCarResult.showAsDropDown(mLlSearch, CommonUtil.getScreenWidth(this) - 20, 0);

            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return carPlateList.size();
                }

                @Override
                public Object getItem(int position) {
                    return carPlateList.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // A new row is tagged with the shared holder instance, and the three views are
                    // looked up again on every call, so the holder only ever carries the most
                    // recent row's views.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(VideosActivity.this).inflate(R.layout.video_list_view, null);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.carPlate = (TextView) convertView.findViewById(R.id.video_list_car_plate_tv);
                    holder.carOnLine = (ImageView) convertView.findViewById(R.id.video_list_car_state_online_iv);
                    holder.carOffLine = (ImageView) convertView.findViewById(R.id.video_list_car_state_offline_iv);
                    // Status is looked up by CarID as a comma-separated string whose second field
                    // "1" means online. The same check repeats once per mapStatus entry; if
                    // mapStatus is empty, the icons keep what the row already showed.
                    for (int i = 0; i < CompanyMonitorActivity.mapStatus.size(); i++) {
                        if(CompanyMonitorActivity.mapStatus.containsKey(carPlateList.get(position).get("CarID"))){
                            if (CompanyMonitorActivity.mapStatus.get(carPlateList.get(position).get("CarID")).split
                                    (",")[1].equals("1")) {
                                holder.carOnLine.setVisibility(View.VISIBLE);
                                holder.carOffLine.setVisibility(View.GONE);
                            } else {
                                holder.carOnLine.setVisibility(View.GONE);
                                holder.carOffLine.setVisibility(View.VISIBLE);
                            }
                        }else {
                            holder.carOnLine.setVisibility(View.GONE);
                            holder.carOffLine.setVisibility(View.VISIBLE);
                        }

                    }
                    holder.carPlate.setText(carPlateList.get(position).get("CarPlate"));
                    // Picking a vehicle leaves fullscreen, closes every open row, switches the
                    // request fields and the title, and cancels all timers.
                    holder.carPlate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The offline toasts are only warnings: execution continues and the
                            // switch still happens.
                            if(CompanyMonitorActivity.mapStatus.containsKey(carPlateList.get(position).get("CarID"))
                                    && CompanyMonitorActivity.mapStatus.get(carPlateList.get(position).get("CarID")).split
                                    (",")[1].equals("0")){
                                ToastUtil.showShort("车辆离线，无法播放视频");
                            }else if(!CompanyMonitorActivity.mapStatus.containsKey(carPlateList.get(position).get("CarID"))){
                                ToastUtil.showShort("车辆离线，无法播放视频");
                            }
                            //退出全屏，再关闭点击过的视频
                            boolean[] fullscreen = {isFirstFullscreen, isSecondFullscreen, isThirdFullscreen, isFourthFullsereen};
                            // Setting lastClickTime to 0 lets the cell click pass the debounce,
                            // and clearing the one-shot flag sends it down the restore branch, so
                            // the grid returns before rows are closed.
                            for (int k = 0; k < 4; k++) {
                                if (fullscreen[k]) {
                                    lastClickTime = 0;
                                    isClickCheckBox[k] = false;
                                    videoLayouts[k].performClick();
                                }
                            }
                            //切换其他车牌，关闭点击过的视频
                            for (int j = 0; j < 8; j++) {
                                // Each checked row is closed through onCheck, which sends cmdType
                                // 2 while simID and sessionID still belong to the old vehicle. The
                                // 300 ms sleep blocks the UI thread between closes.
                                if (checkBoxes[j].isChecked()) {
                                    checkBoxLayouts[j].performClick();
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // From here on, every request uses the picked vehicle's SIM, device
                            // type and a new session id.
                            simID = carPlateList.get(position).get("SimID");
                            sessionID = UtilDate.getTime();
                            devType = carPlateList.get(position).get("DeviceType");
                            plate = carPlateList.get(position).get("CarPlate");
                            // A missing or empty CameraNum counts as no cameras.
                            String cameraNum = carPlateList.get(position).get("CameraNum");
                            videoNumbers = TextUtils.isEmpty(cameraNum) ? 0 : Integer.valueOf(cameraNum);
                            mTvTitle.setText(plate);
                            mPwCarResult.dismiss();

                            // Clears every row's background, then marks the rows beyond the new
                            // camera count as unavailable.
                            for (int j = 0; j < 8; j++) {
                                checkBoxLayouts[j].setBackgroundResource(R.color.white);
                            }
                            for (int j = videoNumbers; j < 8; j++) {
                                checkBoxLayouts[j].setBackgroundResource(R.drawable.bg_video_checked_shape);
                            }
                            //关闭请求视频的计时器
                            for (int j = 0; j < requestTimers.size(); j++) {
                                // Cancels every timer collected in requestTimers, including ones
                                // that have already finished.
                                CountDownTimer timer = requestTimers.get(j);
                                if (timer != null) {
                                    timer.cancel();
                                }
                            }
                            // Replies to cmdType 1 requests still in flight for the old vehicle
                            // are now dropped, until the next row click sets the flag to true
                            // again.
                            isCheckAndClick = false;
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mActvSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    });
                    return convertView;
                }
            };
            // Binds the freshly built adapter to the popup list.
            listView.setAdapter(adapter);
        } else if (mPwCarResult.isShowing()) {
            // Refreshes the visible list after carPlateList has been refilled.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置控件的宽高
     *
     * @param view   控件
     * @param width  宽度
     * @param height 高度
     */
    private void setWidthHeight(View view, int width, int height) {
        // Relies on the view already having layout params, as views from the inflated layout do.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * 发送请求获取视频
     *
     * @param devChn           通道
     * @param cmdType          指令
     * @param responseListener 成功回调
     * @param errorListener    失败回调
     */
    private void requestVideo(int devChn, int cmdType, TrackingRequest.SuccessResponseListener
            responseListener, TrackingRequest.ErrorResponseListener errorListener) {
        // Sends the request with the current simID, sessionID and devType. In this class cmdType 1
        // opens a row's channel, 2 is sent on closing, failure and timeout, and 3 is the
        // heartbeat, which uses devChn 15.
        String url = TrackingApiConfig.TRACKING_COMMON_VIDEO;
        Map<String, String> mapString = new HashMap<>();
        mapString.put("simID", simID);
        mapString.put("sessionID", sessionID);
        mapString.put("devType", devType);
        mapString.put("devChn", String.valueOf(devChn));
        mapString.put("cmdType", String.valueOf(cmdType));
        TrackingRequest.sendRecordRequest(this, url, "", mapString, responseListener,
                errorListener);
    }

    //收到消息后对该线路发送 cmdType 2 请求
    private Handler handler = new Handler(new Handler.Callback() {
        // The handler is created with the activity instance, on the main thread, so it runs on the
        // main looper. Message 1 carries a 1-based channel in obj, which is turned back into an
        // int through its string form.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                requestVideo(Integer.valueOf(msg.obj + ""), 2, listener, errorListener);
            }
            return false;
        }
    });

    //发送心跳包,10s一次
    private Runnable videoHeartRunnable = new Runnable() {
        @Override
        public void run() {
            // A heartbeat is sent only while some cell is occupied, but the runnable reposts
            // itself every 10 s regardless, until onDestroy removes it.
            if (list.size() > 0) {
                requestVideo(15, 3, listener, errorListener);
            }
            handler.postDelayed(videoHeartRunnable, SEND_HEART_TIME);
        }
    };

    //心跳包成功回调
    private TrackingRequest.SuccessResponseListener listener = new TrackingRequest
            .SuccessResponseListener() {
        @Override
        public void onResponse(String result) {
            // Heartbeat and cmdType 2 replies are only printed.
            System.out.println(result);
        }
    };
    //心跳包失败回调
    private TrackingRequest.ErrorResponseListener errorListener = new TrackingRequest
            .ErrorResponseListener() {
        @Override
        public void onErrorResponse(String error) {
            System.out.println(error);
        }
    };

    /**
     * 播放视频
     *
     * @param videoView 播放视频
     * @param path      地址
     */
    private void playVideos(VideoView videoView, String path) {
        // Loads the address into the view and starts playback; any exception is printed and the
        // view is left as it is.
        try {
            videoView.setVideoURI(Uri.parse(path));
            videoView.start();
            videoView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //播放视频卡顿
    private long[] lastPasuseTime = new long[]{0, 0, 0, 0};
    /**
     * Once per second, compares each streaming slot's position with the previous tick. A slot
     * stuck at the same position shows its spinner, is reloaded at 10, 20 and 30 seconds into the
     * stall, and is closed after more than 45 seconds.
     */
    private Runnable videoLagRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < urlList.size(); i++) {
                // The slot number is stored as a string in urlList.
                int currentVideo = Integer.valueOf(urlList.get(i).get("index"));
                int duration = videoViews[currentVideo].getCurrentPosition();
                Log.i("TAG", "lastPosition[currentVideo]" + lastPosition[currentVideo] + "---duration:" + duration);
                //如果上一秒和这一秒的位置相同
                if (lastPosition[currentVideo] == duration) {
                    // A stalled slot shows its spinner again, even if it had been playing.
                    progressBars[currentVideo].setVisibility(View.VISIBLE);
                    //第一次记录时间
                    if (lastPasuseTime[currentVideo] == 0) {
                        // The first tick of a stall only records when the stall started.
                        lastPasuseTime[currentVideo] = System.currentTimeMillis();

                    } else {//如果不是第一次，计算时间差
                        // Whole seconds since the stall began. Example: started at 100,000 ms,
                        // checked at 110,400 ms, gives 10 and triggers a reload.
                        long timeDiff = (System.currentTimeMillis() - lastPasuseTime[currentVideo]) / 1000;
                        // Division truncates to whole seconds, so a reload happens on the tick
                        // where the count reads exactly 10, 20 or 30.
                        if (timeDiff == 30 || timeDiff == 20 || timeDiff == 10) {
                            playVideos(videoViews[currentVideo], urlList.get(i).get("url"));
                        }
                        // More than 45 s at one position closes the row through onCheck. If a cell
                        // is fullscreen at that moment, onCheck moves fullscreen to that cell
                        // instead.
                        if (timeDiff > 45) {//如果超过45s还是同一个位置，移除
                            //先取消选择状态
                            for (int j = 0; j < list.size(); j++) {
                                if (list.get(j).get("VideoView") == currentVideo) {
                                    checkBoxLayouts[list.get(j).get("CheckBox")].performClick();
                                    if (Build.VERSION.SDK_INT > 17) {
                                        if (!isDestroyed()) {
                                            ToastUtil.showShort(timeoutError);
                                        }
                                    } else {
                                        ToastUtil.showShort(timeoutError);
                                    }
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            Log.i("TAG", "卡顿---" + urlList.toString() + "-----list:" + list.toString());
                            // Clearing the timestamp makes a new stall measurement start on the
                            // next tick.
                            lastPasuseTime[currentVideo] = 0;
                        }
                    }
                } else {
                    // The position moved, so the stall timer is cleared and the spinner hidden.
                    lastPasuseTime[currentVideo] = 0;
                    progressBars[currentVideo].setVisibility(View.GONE);
                }
                // Saved so that the next tick can compare against it.
                lastPosition[currentVideo] = duration;
            }
            // Reposts itself until onDestroy removes the callback.
            handler.postDelayed(videoLagRunnable, 1000);
        }
    };


    /**
     * 播放视频出错回调
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so VideoView shows no error dialog and calls
        // no completion listener.
        return true;//屏蔽错误弹窗
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag, removing both runnables and cancelling every timer keeps late
        // replies, runnables and timers from touching this screen after it is destroyed.
        super.onDestroy();
        // The heartbeat and the stall check stop with the screen.
        isCheckAndClick = false;
        handler.removeCallbacks(videoHeartRunnable);
        handler.removeCallbacks(videoLagRunnable);
        for (int j = 0; j < requestTimers.size(); j++) {
            CountDownTimer timer = requestTimers.get(j);
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * 视频播放失败的类
     */
    class VideoTimer extends CountDownTimer {

        /**
         * The slot this timer retries and the stream address it replays.
         */
        private int index;
        private String url;

        public VideoTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Also records the address in urlList under the slot, which is what brings the slot under
         * the stall check.
         */
        public VideoTimer(long millisInFuture, int index, String url) {
            super(millisInFuture, 1000);
            this.index = index;
            this.url = url;
            urlMap = new HashMap<>();
            urlMap.put("index", String.valueOf(index));
            urlMap.put("url", String.valueOf(url));
            urlList.add(urlMap);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Ticks once per second for 30 s. When the remaining whole seconds equal 30, 25,
                // 20, 15 or 10 and the slot is not playing, the stream is replayed.
                if ((millisUntilFinished / 1000 == 30) || (millisUntilFinished / 1000 == 25) ||
                        (millisUntilFinished / 1000 == 20) || (millisUntilFinished / 1000 == 15) ||
                        (millisUntilFinished / 1000 == 10)) {
                    if (!videoViews[index].isPlaying()) {
                        playVideos(videoViews[index], url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            try {
                // Gives up only if the slot never advanced past position 0, is still loading, and
                // no cell is fullscreen.
                if (videoViews[index].getCurrentPosition() == 0 && progressBars[index].getVisibility() ==
                        View.VISIBLE && !isFirstFullscreen &&
                        !isSecondFullscreen && !isThirdFullscreen && !isFourthFullsereen) {
                    // Unchecks the slot's row, drops the pairing and the slot's urlList entries,
                    // shows the load-failure toast, and clears the view.
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).get("VideoView") == index) {
                            checkBoxes[list.get(j).get("CheckBox")].setChecked(false);
                            list.remove(j);//移除视频
                            for (int i = 0; i < urlList.size(); i++) {
                                if (Integer.valueOf(urlList.get(i).get("index")) == index) {
                                    urlList.remove(i);
                                }
                            }
                            if (Build.VERSION.SDK_INT > 17) {
                                if (!isDestroyed()) {
                                    ToastUtil.showShort(requestError);
                                }
                            } else {
                                ToastUtil.showShort(requestError);
                            }
                            progressBars[index].setVisibility(View.GONE);//隐藏正在加载
                            videoViews[index].setVideoURI(Uri.parse(""));//隐藏当前视频
                            // Only the latest timeout timer is held in timeOutTimers, so a timer
                            // for this slot is cancelled only if it is that one.
                            for (int i = 0; i < timeOutTimers.size(); i++) {
                                if (Integer.valueOf(timeOutTimers.get(i).get("VideoView").toString()) == index) {
                                    ((CountDownTimer) timeOutTimers.get(i).get("Timer")).cancel();
                                }
                            }
                        }
                    }
                    Log.i("TAG", "失败---" + urlList.toString() + "-----list:" + list.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //请求超时计时器
    class TimeOutTimer extends CountDownTimer {
        /**
         * Slot and 0-based row of the request being timed.
         */
        private int currentVideo;
        private int currentCheck;

        public TimeOutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs 40 s with a 1 s interval; onTick does nothing, so only onFinish matters.
         */
        public TimeOutTimer(int index, int i) {
            super(40 * 1000, 1000);
            this.currentVideo = index;
            this.currentCheck = i;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            try {
                // Acts only if the slot is still at position 0, loading, visible, and no cell is
                // fullscreen.
                if (videoViews[currentVideo].getCurrentPosition() == 0 && progressBars[currentVideo]
                        .getVisibility() == View.VISIBLE && videoViews[currentVideo].getVisibility() ==
                        View.VISIBLE && !isFirstFullscreen && !isSecondFullscreen && !isThirdFullscreen
                        && !isFourthFullsereen) {
                    // Queues a cmdType 2 request for the row's channel, shows the timeout toast,
                    // then closes the row through onCheck, which issues its own cmdType 2
                    // immediately.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).get("VideoView") == currentVideo) {
                            //发送该线路的 cmdType 2 请求
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = currentCheck + 1;
                            handler.sendMessage(msg);

                            if (Build.VERSION.SDK_INT > 17) {
                                if (!isDestroyed()) {
                                    ToastUtil.showShort(timeoutError);
                                }
                            } else {
                                ToastUtil.showShort(timeoutError);
                            }

                            // With no cell fullscreen, this row click takes onCheck's close path
                            // for the slot.
                            checkBoxLayouts[list.get(i).get("CheckBox")].performClick();
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                    Log.i("TAG", "超时---" + urlList.toString() + "-----list:" + list.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //弹窗防止复用控件
    class ViewHolder {
        /**
         * Views of one popup row: the plate text and the online and offline icons, of which
         * getView shows one and hides the other.
         */
        private TextView carPlate;
        private ImageView carOnLine;
        private ImageView carOffLine;
    }
}
