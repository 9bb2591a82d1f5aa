/*
 * Runs the fleet monitoring map: it binds VehicleService and DataService, indexes the vehicle list
 * they return by field "A" and the real-time records by field "F" (treated as the same id), and
 * draws one selected vehicle at a time as a rotated, status-coloured marker with an info window. A
 * completion callback merges status into the list and splits it into all, online, offline and
 * alarm groups that feed the search popup, tab pager and left/right cycling buttons. With
 * auto-login the screen first fetches server addresses and logs in, binding the services only
 * afterwards. Static fields expose loaded data to other screens and are cleared in onDestroy.
 */
package com.galravio.company.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.adapter.FragmentAdapter;
import com.galravio.company.adapter.ListAdapter;
import com.galravio.company.group.EmuGroupFragment;
import com.galravio.company.group.GroupFragment;
import com.galravio.company.interfas.DataResult;
import com.galravio.company.interfas.EmuResult;
import com.galravio.company.interfas.VehicleResult;
import com.galravio.company.monitor.AlarmRecordActivity;
import com.galravio.company.monitor.CoderResult;
import com.galravio.company.monitor.GeoCoder;
import com.galravio.company.monitor.LowpowerActivity;
import com.galravio.company.monitor.PathActivity;
import com.galravio.company.monitor.StreetActivity;
import com.galravio.company.net.SelectReslut;
import com.galravio.company.service.DataService;
import com.galravio.company.service.VehicleService;
import com.galravio.main.BaseActivity;
import com.galravio.main.LoginActivity;
import com.galravio.navi.NaviOverviewActivity;
import com.galravio.personal.monitor.ControlActivity;
import com.galravio.personal.monitor.VideosActivity;
import com.galravio.personal.setting.PushRegister;
import com.galravio.util.CommonUtil;
import com.galravio.util.JpushUtil;
import com.galravio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 监控页面
 * 
 */

public class CompanyMonitorActivity extends BaseActivity implements
		View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter,
		AMap.OnMapClickListener, AMap.OnMarkerClickListener {

	/**
	 * Set to this instance by the constructor and nulled in onDestroy; the dialogs, popups,
	 * inflaters and service bindings below all go through it, so it is only valid while this
	 * screen lives.
	 */
	public static Context context = null;
	/**
	 * Id of the vehicle last passed to switchMarker(String), written before any lookup, so it
	 * holds even when that vehicle has no position.
	 */
	public static String CarID;

	private ImageView ivStreet;
	private ImageView ivExit;
	private ImageView ivLoading;
	// 地图
	private MapView mapView;
	private LinearLayout layoutLeft;
	// 显示位置按钮
	private ImageView ivLocation;
	// 搜索框
	private LinearLayout layoutSearch;
	private EditText etSearch;
	private ImageView ivClose;
	private LinearLayout layoutRight;
	private ImageView ivSearch;
	// 卫星图等按钮
	private ImageView ivMapType;
	private ImageView ivTraffic;
	private LinearLayout linear_video;
	// 视频监控view
	private View view_video_border;
	private LinearLayout linear_alarmrecord, linear_lowpower, linear_control;
	// 视频监控
	public static List<Map<String, String>> videosList = new ArrayList<Map<String, String>>();
	// 切换显示车辆视图
	private ImageView ivSwitchLeft;
	private ImageView ivSwitchRight;
	// 获取视频信息
	Map<String, JSONObject> VehInfo;

	private ImageView ivpushspot;
	// 获得的全部车列表
	public static JSONArray arrayEmu;

	// 地图视图
	private AMap aMap;
	private UiSettings uiSettings;
	// 获取到的机构及车辆信息
	private JSONArray arrayVehicle;
	// fragment获取的显示封装类型的数据
	public static JSONArray arrayFragment;
	// 按分组(全部车辆，在线，离线，报警)划分的车辆数据
	private JSONArray[] arrayFragments;
	// 标记当前的车牌
	private String currentPlate;
	// 弹出的view
	private PopupWindow window;
	// 弹出view的上部分tab
	private LinearLayout layoutTab;
	/**
	 * Screen size without the status bar as [width, height] in pixels; every popup, button and
	 * marker size below is an integer fraction of it, so initWidget must fill it before initBitmap
	 * or initData run.
	 */
	private int[] displayPx;
	// 四个滚动的分组(全部车辆，在线，离线，报警)
	private TextView tvAll;
	private TextView tvOnline;
	private TextView tvOffline;
	private TextView tvAlarm;
	// 切换页面，将布局放到一个ViewPager里
	private ViewPager viewPager;
	// fragment list 和adapter
	private List<Fragment> listFragments;
	private FragmentAdapter adapter;
	// fragment对象
	private EmuGroupFragment allFragment;
	/**
	 * Tab pages 1 to 3; page 0 is allFragment, which also receives the emu list.
	 */
	private GroupFragment onlineFragment, offlineFragment, alarmFragment;
	// 每个分组当前显示车辆的下标
	private int[] switchIndex;
	// tab的数组
	private TextView[] tvTabs;
	// 弹出选择框
	private PopupWindow selectwindow;
	private ListView lvSelect;
	private TextView tvSelect;
	// 存放选择的车辆信息
	private JSONArray arraySelect;
	private ListAdapter selectAdapter;
	/**
	 * Counts login attempts across both the error-code and the network-error paths of login(), so
	 * mixed failures add up toward the same limits.
	 */
	private int times = 0;
	// 数据是否已返回
	private boolean dataReturn = false;
	/**
	 * Starts true and becomes false only when the vehicle list comes back empty, which switches
	 * the search button's toast from the waiting message to the no-vehicles message.
	 */
	private boolean noData = true;
	/**
	 * 用此标记是否已显示ListView
	 */
	private boolean initial = false;
	/**
	 * pagerIndex--控制tvTab的状态
	 */
	public boolean isShowing = false;
	/**
	 * Index of the visible tab page (0 all, 1 online, 2 offline, 3 alarm); it selects which group
	 * in arrayFragments the left/right buttons cycle through. isShowing is set by show and show2
	 * and reset when the group popup is dismissed.
	 */
	public int pagerIndex = 0;

	boolean isVehicleMarker = false;
	boolean isShowInfoWindow = false;
	MarkerOptions options = null;
	/**
	 * Marker of the currently drawn vehicle; it stays null until the first vehicle is drawn, which
	 * the first completed data pass uses to decide whether to draw one.
	 */
	Marker marker = null;
	Marker people = null;
	// 页面是否在前台
	private boolean isPause = true;
	// 等待emu车辆list
	private boolean emuData = false;

	// 车辆标记图标
	private BitmapDescriptor carParking;
	private BitmapDescriptor carOnline;
	private BitmapDescriptor carOffline;
	private BitmapDescriptor carAlarm;
	// 小人的图标
	private BitmapDescriptor peoplePostion;
	// 小人的标记
	private Marker mkPeople;
	// 当前人的位置
	private LatLng peolatLng;
	// 高德地图获取当前位置的类
	private AMapLocationClient locationClient = null;
	// 高德地图获取当前位置的配置文件
	private AMapLocationClientOption locationOption = null;

	/**
	 * Tracks the same lifecycle as isPause: true while resumed, false while paused; static so
	 * other classes can read it.
	 */
	public static boolean isNoicePause = true;
	// 车辆状态-0
	public static Map<String, String> mapStatus;
	/**
	 * Guards the one-time registration of dataResult on the data service.
	 */
	private boolean isRequestData;
	// 判断是否从推送服务跳转过来
	private boolean fromNotice = false;
	// 通知的车牌
	private String noticePlate = "";
	// 判断是否启动绑定服务
	private boolean isBindLoginService;
	/**
	 * Results of bindService, kept so onDestroy only unbinds connections that were actually
	 * requested.
	 */
	private boolean isBindVehicleService;
	private boolean isBindDataService;
	// 车辆设备类型
	public static Map<String, String> mapType;
	/**
	 * mapPlate maps vehicle id to plate text and mapVehid the reverse; mapAlarm maps id to the raw
	 * "H" alarm list (only when not "[]") and mapStateTime id to the raw "I" field. All are
	 * created lazily by the result callbacks.
	 */
	Map<String, String> mapPlate, mapAlarm, mapVehid, mapStateTime;
	/**
	 * Latest real-time record per vehicle id, keyed by field "F"; a newer batch replaces the entry
	 * for the same id.
	 */
	Map<String, JSONObject> realData;
	/**
	 * Vehicle id to "plate*status*charge" for eligible devices at or below 30 percent charge;
	 * filled in dataResult and read elsewhere through the static field.
	 */
	public static Map<String, String> mapLowpower;
	// 组织机构码
	String rootGroupsFid;

	/**
	 * Publishes the instance through the static context as soon as it is constructed, before
	 * onCreate runs.
	 */
	public CompanyMonitorActivity() {
		context = this;
	}

	/**
	 * Order matters: initWidget fills displayPx, which fitMarker inside initBitmap and the sizing
	 * in initData both need. The launching intent must carry extras with "isNoticeClick" and
	 * "plate", because getExtras() is dereferenced directly. requestInvite acts only with
	 * auto-login and getRegisterJpush only without it, so exactly one of the two paths does work.
	 */
	@SuppressLint("InlinedApi")
	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent bars are requested only from API 19, where these window flags exist.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_monitor_ev);
		initWidget();
		// When the screen is opened from a push notification, the plate is kept until the first
		// completed data pass, which then centres on that vehicle through getPushNotice.
		fromNotice = getIntent().getExtras().getBoolean("isNoticeClick");
		noticePlate = getIntent().getExtras().getString("plate");
		initBitmap();
		initData(savedInstanceState);
		requestInvite("CD22");
		getRegisterJpush();
	}

	/**
	 * Looks up the views and starts the loading spinner, which stays visible until the first
	 * vehicle or data result hides it.
	 */
	private void initWidget() {
		 ivStreet = (ImageView) findViewById(R.id.activity_monitor_img_street);
		ivExit = (ImageView) findViewById(R.id.activity_monitor_imageview_setting);
		ivLoading = (ImageView) findViewById(R.id.activity_monitor_imageview_loading);
		ivLoading.setVisibility(View.GONE);
		ivLoading.setAnimation(new CommonUtil().getRotateAnimation(context));
		ivLoading.animate();
		ivLoading.setVisibility(View.VISIBLE);

		mapView = (MapView) findViewById(R.id.activity_monitor_mapview);
		layoutLeft = (LinearLayout) findViewById(R.id.activity_monitor_layout_left);
		ivLocation = (ImageView) findViewById(R.id.activity_monitor_imageview_location);
		layoutSearch = (LinearLayout) findViewById(R.id.activity_monitor_layout_search);
		etSearch = (EditText) findViewById(R.id.activity_monitor_edittext_search);
		ivClose = (ImageView) findViewById(R.id.activity_monitor_imageview_close);
		layoutRight = (LinearLayout) findViewById(R.id.activity_monitor_layout_right);
		ivSearch = (ImageView) findViewById(R.id.activity_monitor_imageview_search);
		ivMapType = (ImageView) findViewById(R.id.activity_monitor_imageview_maptype);
		ivTraffic = (ImageView) findViewById(R.id.activity_monitor_imageview_traffic);
		ivSwitchLeft = (ImageView) findViewById(R.id.activity_monitor_imageview_left);
		ivSwitchRight = (ImageView) findViewById(R.id.activity_monitor_imageview_right);
		linear_control = (LinearLayout) findViewById(R.id.activity_monitor_linear_control);
		linear_lowpower = (LinearLayout) findViewById(R.id.activity_monitor_linear_lowpower);
		linear_alarmrecord = (LinearLayout) findViewById(R.id.activity_monitor_linear_alarmrecord);
		view_video_border = (View) findViewById(R.id.activity_monitor_video_border_v);
		linear_video = (LinearLayout) findViewById(R.id.activity_monitor_linear_video);
		ivpushspot = (ImageView) findViewById(R.id.activity_monitor_ivpushspot);
		// Only the four bottom actions get listeners here; the map controls are wired in initData.
		linear_control.setOnClickListener(this);
		linear_lowpower.setOnClickListener(this);
		linear_alarmrecord.setOnClickListener(this);
		linear_video.setOnClickListener(this);
		displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);

	}

	/**
	 * Attaches the map to the saved state and registers this activity for map clicks, marker
	 * clicks and info windows. It sizes the side panels as fractions of the screen width, wires
	 * the search box, and binds the services when auto-login is off.
	 */
	private void initData(Bundle savedInstanceState) {
		// One cycling position per tab group, all starting at 0.
		switchIndex = new int[4];
		ivExit.setOnClickListener(this);
		// MapView needs onCreate with the saved state before getMap returns a usable map.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnMapClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerClickListener(this);
		uiSettings = aMap.getUiSettings();
		uiSettings.setScaleControlsEnabled(true);
		uiSettings.setTiltGesturesEnabled(true);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setZoomControlsEnabled(false);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutLeft
				.getLayoutParams();
		// Side panels take a fifth of the width and their buttons a sixth; on a 1080-pixel-wide
		// screen that is 216 and 180 pixels.
		layoutParams.width = displayPx[0] / 5;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		layoutLeft.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams layoutLocation = (LinearLayout.LayoutParams) ivLocation
				.getLayoutParams();
		layoutLocation.width = displayPx[0] / 6;
		layoutLocation.height = displayPx[0] / 6;
		ivLocation.setLayoutParams(layoutLocation);
		ivLocation.setOnClickListener(this);

		RelativeLayout.LayoutParams layoutParamsSearch = (RelativeLayout.LayoutParams) layoutSearch
				.getLayoutParams();
		// The search bar is 80% wide and an eighth of the width high; the division runs first, so
		// 1080 / 10 * 8 = 864.
		layoutParamsSearch.width = displayPx[0] / 10 * 8;
		layoutParamsSearch.height = displayPx[0] / 8;
		layoutSearch.setLayoutParams(layoutParamsSearch);
		layoutSearch.setOnClickListener(this);
		ivSwitchLeft.setOnClickListener(this);
		ivSwitchRight.setOnClickListener(this);
		etSearch.setOnClickListener(this);
		// The idle text size is height / 8 / 6 pixels, e.g. 1920 / 8 / 6 = 40; it grows to height
		// / 8 / 5 (48) while text is present.
		etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 8 / 6);
		etSearch.addTextChangedListener(new TextWatcher() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
									  int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
										  int arg3) {

			}

			// Every edit rebuilds arraySelect from scratch by substring match, so deleting
			// characters widens the result again.
			@Override
			public void afterTextChanged(Editable s) {
				String string = etSearch.getText().toString();
				if (string.length() > 0) {
					etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							displayPx[1] / 8 / 5);
					arraySelect = new JSONArray();
					if (arrayFragment != null) {
						// Matches the text against fields "C", "F" and "B" of each merged vehicle
						// record, case-sensitive; while arrayFragment is still null the result is
						// empty and the popup shows its no-result text.
						for (int i = 0; i < arrayFragment.length(); i++) {
							JSONObject jsonObject = arrayFragment
									.optJSONObject(i);
							String strName = jsonObject.optString("C");
							String id = jsonObject.optString("F");
							String name = jsonObject.optString("B");
							if (strName.contains(string)
									|| id.contains(string)
									|| name.contains(string)) {
								arraySelect.put(jsonObject);
							}
						}
					}

					// Closes the group popup before showing the result popup; selectShow then sets
					// the result popup's height and shows it again.
					popuDismiss();
					// The result popup is created on first use; initPopuSelct builds lvSelect and
					// tvSelect, which selectShow needs.
					if (selectwindow == null) {
						initPopuSelct();
					} else {
						selectwindow.showAsDropDown(layoutSearch);
					}
					selectShow(arraySelect);
				} else {
					// Empty text restores the full lists in the group fragments, closes whichever
					// popup is open and hides the keyboard.
					etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							displayPx[1] / 8 / 6);
					show(arrayEmu, arrayFragment);
					popuDismiss();
					CommonUtil.hiddenKeyboard(context, false, etSearch);
				}
			}
		});
		ivClose.setOnClickListener(this);

		RelativeLayout.LayoutParams layoutRight = (RelativeLayout.LayoutParams) this.layoutRight
				.getLayoutParams();
		layoutRight.width = displayPx[0] / 5;
		layoutRight.height = LayoutParams.WRAP_CONTENT;
		this.layoutRight.setLayoutParams(layoutRight);
		ivSearch.setOnClickListener(this);
		LinearLayout.LayoutParams mapType = (LinearLayout.LayoutParams) ivMapType
				.getLayoutParams();
		mapType.width = displayPx[0] / 6;
		mapType.height = displayPx[0] / 6;
		ivMapType.setLayoutParams(mapType);
		ivMapType.setOnClickListener(this);
		LinearLayout.LayoutParams traffic = (LinearLayout.LayoutParams) ivTraffic
				.getLayoutParams();
		traffic.width = displayPx[0] / 6;
		traffic.height = displayPx[0] / 6;
		ivTraffic.setLayoutParams(traffic);
		ivTraffic.setOnClickListener(this);

		LinearLayout.LayoutParams streetParams = (LinearLayout.LayoutParams) ivStreet
				.getLayoutParams();
		streetParams.width = displayPx[0] / 6;
		streetParams.height = displayPx[0] / 6;
		ivStreet.setLayoutParams(streetParams);
		ivStreet.setOnClickListener(this);
		// 非自动登录时直接绑定服务获取车辆消息
		boolean isAutoLogin = (Boolean) CommonUtil.getPreference("cAutoLogin",
				Boolean.class);
		// Without auto-login the user has just signed in, so the services are bound now; with
		// auto-login they are bound only after login() succeeds.
		if (!isAutoLogin) {
			Intent intent2 = new Intent(context, VehicleService.class);
			isBindVehicleService = context.bindService(intent2,
					vehicleConnection, BIND_AUTO_CREATE);
			Intent intent = new Intent(context, DataService.class);
			isBindDataService = context.bindService(intent, dataConnection,
					BIND_AUTO_CREATE);

		}
	}

	// 推送服务使用
	private void getRegisterJpush() {
		// Only the non-auto-login path registers here; the auto-login path registers inside
		// login() once Uid is known. Registration runs unconditionally until first push setup is
		// recorded, and afterwards only when the stored push switch is on; Resource.EVUid must
		// already be set.
		boolean isAutoLogin = (Boolean) CommonUtil.getPreference("cAutoLogin",
				Boolean.class);
		if (isAutoLogin) {
			return;
		}
		boolean isFirstSetting = (Boolean) CommonUtil.getPreference(
				"firstPushSetting", Boolean.class);
		if (isFirstSetting) {
			boolean isPushState = (Boolean) CommonUtil.getPreference(
					"isPushState", Boolean.class);
			if (isPushState) {
				PushRegister.getRegister(this,
						JpushUtil.getAlias(this, "2"), "userId",
						Resource.EVUid);
			}
		} else {
			PushRegister.getRegister(this,
					JpushUtil.getAlias(this, "2"), "userId",
					Resource.EVUid);
		}
	}

	/**
	 * Builds the four status marker icons scaled by fitMarker. When the app name resource equals
	 * one specific title, all four states share a single car image, so status is then not visible
	 * from the icon.
	 */
	private void initBitmap() {
		String title = getResources().getString(R.string.app_name).trim();
		if (title.equals("丰乾管家")) {
			Bitmap bmp_parking = fitMarker((BitmapDrawable) getResources()
					.getDrawable(R.mipmap.ic_fqw_car));
			carParking = BitmapDescriptorFactory.fromBitmap(bmp_parking);
			carOnline = BitmapDescriptorFactory.fromBitmap(bmp_parking);
			carOffline = BitmapDescriptorFactory.fromBitmap(bmp_parking);
			carAlarm = BitmapDescriptorFactory.fromBitmap(bmp_parking);
		} else {
			Bitmap bmp_parking = fitMarker((BitmapDrawable) getResources()
					.getDrawable(R.mipmap.ic_carpark));
			Bitmap bmp_online = fitMarker((BitmapDrawable) getResources()
					.getDrawable(R.mipmap.ic_caronline));
			Bitmap bmp_offline = fitMarker((BitmapDrawable) getResources()
					.getDrawable(R.mipmap.ic_caroffline));
			Bitmap bmp_alarm = fitMarker((BitmapDrawable) getResources()
					.getDrawable(R.mipmap.ic_caralarm));
			carParking = BitmapDescriptorFactory.fromBitmap(bmp_parking);
			carOnline = BitmapDescriptorFactory.fromBitmap(bmp_online);
			carOffline = BitmapDescriptorFactory.fromBitmap(bmp_offline);
			carAlarm = BitmapDescriptorFactory.fromBitmap(bmp_alarm);
		}
		// The person icon is used at its resource size, without fitMarker scaling.
		peoplePostion = BitmapDescriptorFactory
				.fromResource(R.mipmap.ic_lc_people);
	}

	/**
	 * Back never leaves directly: it shows the same exit dialog as the settings button and returns
	 * false. "切换账号" opens LoginActivity, clears PathActivity.listNotes and finishes; "确定" finishes
	 * and stops both services.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog alterDialog = new AlertDialog.Builder(context)
					.setTitle("提示").setMessage("确定退出程序吗?")
					.setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent mIntent = new Intent();
							mIntent.setClass(context, LoginActivity.class);
							startActivity(mIntent);
							// The list is cleared only when it exists and is non-empty.
							if(PathActivity.listNotes!=null&&PathActivity.listNotes.size()>0){
								PathActivity.listNotes.clear();
							}
							((Activity) context).finish();
						}
					})
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Activity) context).finish();
							CompanyMonitorActivity.this
									.stopService(new Intent(
											CompanyMonitorActivity.context,
											DataService.class));
							CompanyMonitorActivity.this
									.stopService(new Intent(
											CompanyMonitorActivity.context,
											VehicleService.class));
						}
					}).create();
			alterDialog.show();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Also restarts location on every resume, so peolatLng is refreshed after returning from
	 * another screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isNoicePause = true;
		isPause = true;
		mapView.onResume();

		initLocations();
	}

	@Override
	protected void onPause() {
		super.onPause();

		isNoicePause = false;
		isPause = false;
		mapView.onPause();
	}

	/**
	 * Destroys any previous client before building a new one, so repeated onResume calls keep a
	 * single location listener; fixes arrive in onLocationChanged in high-accuracy mode.
	 */
	private void initLocations() {
		if (locationClient != null) {
			locationClient.onDestroy();
		}
		locationClient = new AMapLocationClient(this);
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationListener(this);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Unbinds only the connections whose bindService returned true, then stops both services, and
	 * nulls the static fields so other screens see no leftover data from this session.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
		if (isBindDataService) {
			context.unbindService(dataConnection);
		}
		if (isBindVehicleService) {
			context.unbindService(vehicleConnection);
		}

		stopService(new Intent(context, DataService.class));
		stopService(new Intent(context, VehicleService.class));
		LogUtil.i("-Monitor--onDestroy");
		context = null;
		mapLowpower = null;
		mapType = null;
		arrayEmu = null;
		mapStatus = null;
		arrayVehicle = null;
		arrayFragment = null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// Dispatches clicks for this screen's buttons, the group tabs inside the popup and the
		// buttons inside the marker info window, all of which register this activity as their
		// listener.
		switch (view.getId()) {
		case R.id.activity_monitor_imageview_setting:
			new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出程序吗?")
					.setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent mIntent = new Intent();
							mIntent.setClass(context, LoginActivity.class);
							startActivity(mIntent);
							if(PathActivity.listNotes!=null&&PathActivity.listNotes.size()>0){
								PathActivity.listNotes.clear();
							}
							((Activity) context).finish();
						}
					})
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Activity) context).finish();
							CompanyMonitorActivity.this
									.stopService(new Intent(
											CompanyMonitorActivity.context,
											DataService.class));
							CompanyMonitorActivity.this
									.stopService(new Intent(
											CompanyMonitorActivity.context,
											VehicleService.class));
						}
					}).create().show();

			break;
		case R.id.activity_monitor_imageview_location:
			// 根据获取的标记，确定是切换小人位置还是车辆位置
			Object tag = ivLocation.getTag();
			LatLng latLng = null;
			// The button's tag works as a small state machine: null means no data yet; "Veh" means
			// the person is shown and the next press returns to the vehicle; "Peo" means the
			// vehicle is shown and the next press shows the person.
			if (tag == null) {
				ToastUtil.showShort("正在获取数据,请稍后");
			} else if (tag.equals("Veh")) {
				// Switching back redraws the vehicle through switchMarker, which also resets the
				// button icon to the person image.
				if (realData.get(currentPlate) != null) {
					switchMarker(currentPlate, false);
					ivLocation.setTag("Peo");
				} else {
					ToastUtil.showShort(mapPlate.get(currentPlate) + "\n无位置信息");
				}
			} else if (tag.equals("Peo")) {
				if (peolatLng != null) {
					// Clearing the map removes the vehicle marker, so only the person marker
					// remains.
					aMap.clear();
					latLng = peolatLng;
					ivLocation.setImageResource(R.mipmap.lc_car);
					ToastUtil.showShort("正在切换人的位置");
					options = new MarkerOptions();
					options.anchor(0.5f, 0.5f);
					mkPeople = aMap.addMarker(options);
					mkPeople.setIcon(peoplePostion);
					mkPeople.setPosition(latLng);
					ivLocation.setTag("Veh");
				} else {
					ToastUtil.showShort("正在获取您的位置");
				}

			}
			if (latLng != null) {
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng),
						500, null);
			}

			break;
		case R.id.activity_monitor_imageview_search:
			// The search panel opens only after both the merged vehicle data and the emu list have
			// arrived.
			if (dataReturn && emuData) {
				layoutSearch.setVisibility(View.VISIBLE);
				ivSearch.setVisibility(View.INVISIBLE);
				// With text already entered, the previous result list is shown again instead of
				// the group tabs.
				if (etSearch.getText().toString().trim().length() > 0) {
					popuDismiss();
					if (selectwindow == null) {
						initPopuSelct();
					} else {
						selectwindow.showAsDropDown(layoutSearch);
					}
					selectShow(arraySelect);
				} else {
					popuDismiss();
					// The group popup and its fragments are built on first open; later opens reuse
					// them.
					if (window == null) {
						initPopuWidget();
						initPopuData();
					} else {
						window.showAsDropDown(layoutSearch);
					}
					show(arrayEmu, arrayFragment);
				}
			} else {
				if (!noData) {
					ToastUtil.showShort("该账号没有车辆");
				} else {
					ToastUtil.showShort("正在获取数据,请稍后");
				}
			}
			break;
		case R.id.activity_monitor_imageview_close:
			layoutSearch.setVisibility(View.GONE);
			ivSearch.setVisibility(View.VISIBLE);
			popuDismiss();
			break;
		case R.id.activity_monitor_imageview_maptype:
			// Toggles only between normal and satellite; any other map type is left unchanged.
			if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				ToastUtil.showShort("正在切换为普通地图");
			} else if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				ToastUtil.showShort("正在切换为卫星地图");
			}
			break;
		case R.id.activity_monitor_imageview_traffic:
			if (aMap.isTrafficEnabled()) {
				aMap.setTrafficEnabled(false);
				ivTraffic.setImageResource(R.mipmap.ic_traffic_0);
				ToastUtil.showShort("正在关闭路况");
			} else {
				aMap.setTrafficEnabled(true);
				ivTraffic.setImageResource(R.mipmap.ic_traffic_1);
				ToastUtil.showShort("正在打开路况");
			}
			break;
		case R.id.activity_monitor_edittext_search:
			window.dismiss();
			etSearch.setFocusable(true);
			etSearch.setFocusableInTouchMode(true);
			etSearch.requestFocus();
			break;
		// A tab click selects its page and centres the group's first vehicle.
		case R.id.window_vehicle_textview_tab_all:
			setTabSelector(0);
			switchType(0);
			break;
		case R.id.window_vehicle_textview_tab_online:
			setTabSelector(1);
			switchType(1);
			break;
		case R.id.window_vehicle_textview_tab_offline:
			setTabSelector(2);
			switchType(2);
			break;
		case R.id.window_vehicle_textview_tab_alarm:
			setTabSelector(3);
			switchType(3);
			break;
		// Left and right step backwards and forwards through the current tab's group.
		case R.id.activity_monitor_imageview_left:
			switchMarker(-1);
			break;
		case R.id.activity_monitor_imageview_right:
			switchMarker(1);
			break;
		case R.id.layout_marker_textview_lead:
			// Starts navigation from the user's last fix to the current vehicle; realData "C" is
			// read as latitude and "B" as longitude, and "G" is passed on as the state.
			if (peolatLng == null) {
				ToastUtil.showShort("未获取到当前位置信息");
				return;
			}
			double latPeo = peolatLng.latitude;
			double lonPeo = peolatLng.longitude;
			LatLng latlngPeo = new LatLng(latPeo, lonPeo);
			double latVeh = Double.parseDouble(""
					+ realData.get(currentPlate).opt("C"));
			double lonVeh = Double.parseDouble(""
					+ realData.get(currentPlate).opt("B"));
			LatLng latlngVeh = new LatLng(latVeh, lonVeh);
			Intent intentNavi = new Intent(this, NaviOverviewActivity.class);
			intentNavi.putExtra("peoLatLng", latlngPeo);
			intentNavi.putExtra("vehLatlng", latlngVeh);
			intentNavi.putExtra("naviVehState",
					realData.get(currentPlate).optString("G"));
			startActivity(intentNavi);
			showForwardAnim();
			break;
		case R.id.activity_monitor_linear_control:
			// Opens the control screen only when data has arrived and the current vehicle has a
			// device type, which is passed along.
			if (dataReturn && mapType.get(currentPlate) != null) {
				Intent intent = new Intent(this, ControlActivity.class);
				intent.putExtra("type", mapType.get(currentPlate));
				intent.putExtra("title", "控制中心");
				startActivity(intent);
				showForwardAnim();
			}
			break;
		case R.id.activity_monitor_linear_alarmrecord:
			if (dataReturn && emuData) {
				// Opening the alarm history also hides the new-alarm dot.
				ivpushspot.setVisibility(View.GONE);
				Intent intentAlarmHistory = new Intent(this,
						AlarmRecordActivity.class);
				intentAlarmHistory.putExtra("vehicle",
						mapPlate.get(currentPlate));
				intentAlarmHistory.putExtra("vehid", currentPlate);
				startActivity(intentAlarmHistory);
				showForwardAnim();
			} else {
				ToastUtil.showShort("正在获取数据,请稍后");
			}
			break;

		case R.id.activity_monitor_linear_lowpower:
			if (dataReturn && emuData) {
				Intent intentlowpower = new Intent(this,
						LowpowerActivity.class);
				startActivity(intentlowpower);
				showForwardAnim();
			} else {
				ToastUtil.showShort("正在获取数据,请稍后");
			}
			break;

		case R.id.layout_marker_textview_path:
			// Path history receives the vehicle id, plate and the session Uid and Token.
			Intent intentPath = new Intent(context, PathActivity.class);
			intentPath.putExtra("vehicleid", currentPlate);
			intentPath.putExtra("plate", mapPlate.get(currentPlate));
			intentPath.putExtra("uid", Resource.EVUid);
			intentPath.putExtra("token", Resource.EVToken);
			startActivity(intentPath);
			break;
		case R.id.layout_marker_textview_detail:
			// The detail screen is given "1," plus the Uid, the vehicle id, the plate, and field
			// "K" as "ele".
			Intent intent = new Intent();
			intent.setClass(context,DetailInfoActivity.class);
		
			intent.putExtra("loginTcp", "1,"+Resource.EVUid);
			intent.putExtra("vehicleid", currentPlate);
			intent.putExtra("plate", mapPlate.get(currentPlate));
			String ele = ""+realData.get(currentPlate).opt("K");
			if (ele!=null&& ele.length()>0){
				intent.putExtra("ele",ele);
			}
			startActivity(intent);
			break;
		case R.id.activity_monitor_linear_video:
			if (dataReturn && emuData) {
				// Uses the vehicle list record for the current id: "C" as plate, "F" as SIM, "D"
				// as device type and "G" as camera count.
				JSONObject jsonVIdeo = VehInfo.get(currentPlate);
					Intent intent1 = new Intent(this, VideosActivity.class);
					intent1.putExtra("CarPlate", jsonVIdeo.optString("C"));
					intent1.putExtra("SIM", jsonVIdeo.optString("F"));
					intent1.putExtra("DevType", jsonVIdeo.optString("D"));
					intent1.putExtra("CameraNum",
							jsonVIdeo.optString("G"));
					startActivity(intent1);
					showForwardAnim();
				
			} else {
				ToastUtil.showShort("正在获取数据,请稍后");
			}
			break;
		case R.id.activity_monitor_img_street:
			if (dataReturn && emuData) {
				JSONObject objectLonLat = realData.get(currentPlate);
				Log.d("TAG", String.valueOf(objectLonLat));
				if (objectLonLat != null && objectLonLat.length() > 0) {
					// Missing "B" or "C" default to 200, outside valid coordinate ranges, and the
					// street view starts only when both differ from it.
					double lontitude = Double.parseDouble(objectLonLat.optString("B", "200"));
					double latitude = Double.parseDouble(objectLonLat.optString("C", "200"));
					if (lontitude != 200.0 && latitude != 200.0) {
						Intent intent1 = new Intent(this,
								StreetActivity.class);
						intent1.putExtra("lon",
								"" + lontitude);
						intent1.putExtra("lat",
								"" + latitude);
						intent1.putExtra("plate",
								mapPlate.get(currentPlate));
						startActivity(intent1);
					}
				} else {
					ToastUtil.showShort("没有位置信息");

				}
			} else {
				ToastUtil.showShort("正在获取数据,请稍后");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only positive latitude and longitude are accepted; a zero or negative fix is dropped and
	 * peolatLng keeps its last value, or stays null, which the navigation and person buttons check
	 * for.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation == null) {
			return;
		}
		double lat1 = amapLocation.getLatitude();
		double lon1 = amapLocation.getLongitude();
		if (lat1 <= 0 || lon1 <= 0) {
			return;
		}
		peolatLng = new LatLng(lat1, lon1);
	}

	/**
	 * Inflates the marker layout without filling in any data or listeners.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		LinearLayout infoContent = new LinearLayout(context);
		View infoWindow = LayoutInflater.from(context).inflate(
				R.layout.layout_marker_ev, infoContent, false);
		return infoWindow;
	}

	/**
	 * Views of the most recently built info window; the geocoder callback writes its address into
	 * tvInfoTitle.
	 */
	private TextView tvInfoTitle, tvInfoLocation, tvLead, tvPath, tvDetail;

	/**
	 * Builds a fresh info window for the current vehicle on every show, regardless of which marker
	 * asked, since switchMarker keeps only one vehicle marker on the map. It wires the navigate,
	 * path and detail buttons to onClick, fills the text from getVehicleInfo with an address
	 * placeholder, and starts a reverse geocode that replaces it later. realData must hold
	 * currentPlate.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		LinearLayout infoContent = new LinearLayout(context);
		View infoWindow = LayoutInflater.from(context).inflate(
				R.layout.layout_marker_ev, infoContent, false);
		tvInfoTitle = (TextView) infoWindow
				.findViewById(R.id.layout_marker_textview_info);
		tvInfoLocation = (TextView) infoWindow
				.findViewById(R.id.layout_marker_textview_location);
		tvLead = (TextView) infoWindow
				.findViewById(R.id.layout_marker_textview_lead);
		tvLead.setOnClickListener(this);
		tvPath = (TextView) infoWindow
				.findViewById(R.id.layout_marker_textview_path);
		tvPath.setOnClickListener(this);
		tvDetail = (TextView) infoWindow
				.findViewById(R.id.layout_marker_textview_detail);
		tvDetail.setOnClickListener(this);
		String vehicleInfo = getVehicleInfo(currentPlate, true);
		tvInfoTitle.setText(vehicleInfo);
		final JSONObject json = realData.get(currentPlate);
		// Field "J" selects the positioning label: 1 shows GPS, 4 LBS, 5 Wifi; 2 and 3 hide it,
		// and other values leave the layout default.
		String locationType = json.optString("J");
		if (locationType.equals("1")) {
			tvInfoLocation.setVisibility(View.VISIBLE);
			tvInfoLocation.setText("GPS");
		} else if (locationType.equals("2")) {
			tvInfoLocation.setVisibility(View.GONE);
		} else if (locationType.equals("3")) {
			tvInfoLocation.setVisibility(View.GONE);
		} else if (locationType.equals("4")) {
			tvInfoLocation.setVisibility(View.VISIBLE);
			tvInfoLocation.setText("LBS");
		} else if (locationType.equals("5")) {
			tvInfoLocation.setVisibility(View.VISIBLE);
			tvInfoLocation.setText("Wifi");
		}
		// Missing coordinates default to 200 before being parsed.
		final double latitude = Double.parseDouble(json
				.optString("C", "200"));
		final double lontitude = Double.parseDouble(json.optString("B", "200"));
		LatLng latLng = new LatLng(latitude, lontitude);
		// latLng is always non-null here, so the geocode always starts.
		if (latLng != null) {
			new GeoCoder(context, latLng, new CoderResult() {
				@Override
				public void address(String detailAddress, String streetName) {
					// The result is applied only while the current vehicle is still the one this
					// window was built for, so a late answer after switching vehicles is dropped.
					// Everything from "地址：" onward is replaced, with the address wrapped at 12
					// characters.
					if (detailAddress != null
							&& json.optString("F").equals(
							currentPlate)) {
						String tvInfo = tvInfoTitle.getText().toString();
						String str = tvInfo.substring(0,
								tvInfo.indexOf("地址："));
						tvInfoTitle.setText(str
								+ "地址："
								+ new CommonUtil().lengthDivision(12,
								detailAddress));
					}
				}
			});
		}
		return infoWindow;
	}

	/**
	 * Toggles the info window: a shown window is hidden and true consumes the click; otherwise the
	 * window is shown and false lets the map's own marker handling continue.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			return true;
		}
		marker.showInfoWindow();
		return false;
	}

	/**
	 * Tapping the map closes the search panel through the close button's handler and hides the
	 * keyboard.
	 */
	@Override
	public void onMapClick(LatLng point) {
		mapView.invalidate();
		ivClose.performClick();
		CommonUtil.hiddenKeyboard(context, false, etSearch);
	}

	/**
	 * Moves the visible tab's cycling position by direction (-1 or 1) with wrap-around; adding
	 * length before the modulo keeps the result non-negative. Example: length 5, position 0,
	 * direction -1 gives (0 - 1 + 5) % 5 = 4, the last vehicle. An empty group gets a per-tab
	 * toast, and before the first completed data pass arrayFragments is null.
	 */
	private void switchMarker(int direction) {
		int index = pagerIndex;
		if (arrayFragments != null && arrayFragments[index] != null) {
			int length = arrayFragments[index].length();

			if (length != 0) {
				switchIndex[index] = switchIndex[index] + direction + length;
				switchIndex[index] = switchIndex[index] % length;
				JSONObject jsonObject = arrayFragments[index]
						.optJSONObject(switchIndex[index]);
				currentPlate = jsonObject.optString("A");
				switchMarker(jsonObject.optString("A"), false);
			} else {
				if (index == 0) {
					ToastUtil.showShort("没有车辆");
				} else if (index == 1) {
					ToastUtil.showShort("没有在线车辆");
				} else if (index == 2) {
					ToastUtil.showShort("没有离线车辆");
				} else if (index == 3) {
					ToastUtil.showLong("没有报警车辆");
				}
			}
		} else {
			ToastUtil.showShort("正在请求数据,请稍后");
		}
	}

	/**
	 * Sets the visible tab's cycling position to the last entry whose "A" equals plate, so
	 * left/right continue from a vehicle chosen in a list; if nothing matches the position is
	 * unchanged.
	 */
	private void switchSubscript(String plate) {
		int index = pagerIndex;
		if (arrayFragments != null && arrayFragments[index] != null) {
			int length = arrayFragments[index].length();

			if (length != 0) {
				for (int i = 0; i < arrayFragments[index].length(); i++) {
					if (arrayFragments[index].optJSONObject(i)
							.optString("A").equals(plate)) {
						switchIndex[index] = i;
					}
				}

			} else {
				if (index == 0) {
					ToastUtil.showShort("没有车辆");
				} else if (index == 1) {
					ToastUtil.showShort("没有在线车辆");
				} else if (index == 2) {
					ToastUtil.showShort("没有离线车辆");
				} else if (index == 3) {
					ToastUtil.showShort("没有报警车辆");
				}
			}
		} else {
			ToastUtil.showShort("正在请求数据,请稍后");
		}
	}

	/**
	 * Rewrites the vehicle objects in place: each loses its old Status, Alarm and Time keys and
	 * gains fresh ones from mapStatus, mapAlarm and mapStateTime by its "A" id. The same array is
	 * returned, so arrayFragment and arrayVehicle become one object. count tracks vehicles that
	 * received a status; once it reaches mapStatus.size() the loop stops, the entry where it stops
	 * has had its keys removed, and later entries are not touched.
	 */
	private JSONArray addStatusAlarm(JSONArray array) {
		int count = 0;
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.optJSONObject(i);
			if (jsonObject.has("Alarm")) {
				jsonObject.remove("Alarm");
			}
			if (jsonObject.has("Status")) {
				jsonObject.remove("Status");
			}
			if (jsonObject.has("Time")) {
				jsonObject.remove("Time");
			}
			if (count == mapStatus.size()) {
				break;
			}
			if (mapStatus != null && mapStatus.size() > 0) {
				String mdn = jsonObject.optString("A");
				String status = mapStatus.get(mdn);
				String alarm = null;
				if (mapAlarm != null) {
					alarm = mapAlarm.get(mdn);
				}
				String time = null;
				if (mapStateTime != null) {
					time = mapStateTime.get(mdn);
				}
				// A vehicle with no status entry ends up without a Status key, which the grouping
				// step in dataResult files as offline.
				if (status != null && status.length() > 0) {
					count++;
					try {
						jsonObject.put("Status", status);
						if (alarm != null) {
							jsonObject.put("Alarm", alarm);
						}
						if (time != null) {
							jsonObject.put("Time", time);
						}
						array.put(i, jsonObject);
					} catch (JSONException e) {
						LogUtil.e("result", e);
					}
				}
			}
		}
		return array;
	}

	/**
	 * Redraws the map around a single vehicle: clears every overlay, adds one marker at the latest
	 * position, picks an icon from status "G", rotates it by heading "E", opens its info window
	 * and broadcasts the position for navigation. currentPlate is taken from the record's "F", so
	 * that field must equal the key. Without a position it only toasts, and only while resumed;
	 * isSearch also closes the search panel.
	 */
	private void switchMarker(String name, boolean isSearch) {
		CarID = name;
		aMap.clear();
		if (realData != null && realData.size() > 0) {
			if (realData.get(name) != null) {
				marker = null;
				// 获取车辆经纬度
				double longitude = realData.get(name).optDouble("B");
				double latitude = realData.get(name).optDouble("C");
				LatLng latLng = new LatLng(latitude, longitude);
				options = new MarkerOptions();
				options.anchor(0.5f, 0.5f);
				currentPlate = realData.get(name).optString("F");
				options.visible(true);

				isShowInfoWindow = true;

				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
				options.visible(true);
				marker = aMap.addMarker(options);
				// broadcast to navi
				carinfoIntent.putExtra("naviVehLatLng", latLng);
				carinfoIntent.putExtra("naviPeoLatLng", peolatLng);
				carinfoIntent.putExtra("naviVehState", realData.get(name).optString("G"));
				// Listeners of the update_carinfo action receive the vehicle position, the user's
				// position (possibly null) and the raw state.
				sendBroadcast(carinfoIntent);

				// 状态码：报警位(0xf00)，在线位(0xf0)，运动位(0xf)
				int status = Integer.parseInt(realData.get(name).optString("G"));
				int sta = (status & 0x0f00) >> 8;
				int onOfflineState = status & 0x000f;
				int powerState = (status & 0x00f0) >> 4;

				if (powerState == 1) {
					if (onOfflineState == 1) {
						if (sta == 1) {
							marker.setIcon(carAlarm);
						} else {
							marker.setIcon(carOnline);
						}
					} else {
						if (sta == 1) {
							marker.setIcon(carAlarm);
						} else {
							marker.setIcon(carParking);
						}
					}
				} else {
					marker.setIcon(carOffline);
				}

				marker.setPosition(latLng);
				marker.setTitle("" + String.valueOf(realData.get(name)));

				// Heading "E" must be an integer string; the marker turns by 360 minus it, e.g.
				// heading 90 sets 270.
				int angle = Integer.parseInt("" + realData.get(name).opt("E"));
				marker.setRotateAngle(360 - angle);
				marker.showInfoWindow();
				ivLocation.setImageResource(R.mipmap.lc_people);
			} else {
				if (isPause) {
					ToastUtil.showShort(mapPlate.get(name) + "\n无位置信息");
				}
			}
		} else {
			if (isPause) {
				ToastUtil.showShort(mapPlate.get(name) + "\n无位置信息");
			}
		}
		if (isSearch) {
			ivClose.performClick();
			popuDismiss();
		}
	}

	/**
	 * One intent reused for every broadcast; switchMarker overwrites its extras on each call.
	 */
	private Intent carinfoIntent = new Intent(
			"com.galravio.update_carinfo_broadcast_action");

	/**
	 * Scales a drawable uniformly so its width becomes a twentieth of the screen width, keeping
	 * the aspect ratio. Example: a 1080-pixel screen gives 54 pixels, so a 108-pixel-wide icon is
	 * scaled by 0.5 in both directions. displayPx must already be set.
	 */
	private Bitmap fitMarker(BitmapDrawable drawable) {
		Bitmap bitmap = drawable.getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = (displayPx[0] / 20);
		float scaleWidth = (float) newWidth / width;
		float scale = scaleWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		bitmap = Bitmap
				.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return bitmap;
	}

	/**
	 * Centres the first vehicle of the chosen group, or toasts that the group is empty.
	 * switchIndex is not reset, so the arrows continue from that group's previous position rather
	 * than from the vehicle shown.
	 */
	private void switchType(int index) {
		String string = null;
		if (index == 0) {
			string = "车辆";
		} else if (index == 1) {
			string = "在线车辆";
		} else if (index == 2) {
			string = "离线车辆";
		} else if (index == 3) {
			string = "报警车辆";
		}
		if (arrayFragments[index].length() == 0) {
			ToastUtil.showLong("没有" + string);
		} else {
			currentPlate = arrayFragments[index].optJSONObject(0).optString(
					"A");
			switchMarker(currentPlate, false);
		}
	}

	/**
	 * Builds the multi-line info text from mapPlate and realData: time "A", speed "D", heading "E"
	 * described by CommonUtil, and charge "K" when present. The alarm list is added only when the
	 * high nibble of "G" is 1, and the status-time line only when "I" is non-empty. With
	 * isLocation the text ends with the address placeholder that getInfoWindow's geocoder callback
	 * later cuts at "地址：".
	 */
	private String getVehicleInfo(String deviceNo, boolean isLocation) {
		int status = Integer.parseInt("" + realData.get(deviceNo).opt("G"));
		int sta = (status & 0x0f00) >> 8;
		CommonUtil commonUtil = new CommonUtil();
		String plate = "车牌：" + mapPlate.get(deviceNo);
		plate += "\n时间：" + realData.get(deviceNo).opt("A");
		plate += "\n速度：" + realData.get(deviceNo).opt("D");
		String direction = "" + realData.get(deviceNo).opt("E");
		direction = commonUtil.getAngleDecribe(direction);
		plate += "\n方向：" + direction;
		// 加入电量
		if (realData.get(deviceNo).has("K")) {
			String ele = "" + realData.get(deviceNo).opt("K");
			if (ele!=null&& ele.length()>0){
				plate += "\n电量：" + realData.get(deviceNo).opt("K");
			}
		}
		// For an alarm vehicle mapAlarm must hold an entry; the brackets are dropped and commas
		// become spaces, e.g. "[a,b]" gives "a b", then wrapped at 14 characters.
		if (sta == 1) {
			String status2 = mapAlarm.get(deviceNo);
			status2 = status2.replace("[", "").replace(",", " ").replace("]", "");
			status2 = commonUtil.lengthDivision(14, status2);
			plate += "\n报警：" + status2;
		}
		if (realData.get(deviceNo).has("I")) {
			String status222 = realData.get(deviceNo).optString("I");// 解析状态时间
			// "I" is read as label[time,...]: the text before "[" becomes the label and the text
			// between "[" and the first "," is formatted by CommonUtil.getTime, e.g. "X[t,y]"
			// shows as "X：" followed by the formatted t.
			if (!TextUtils.isEmpty(status222)) {
				plate += "\n"
						+ status222.substring(0, status222.indexOf("["))
						+ "："
						+ CommonUtil.getTime(status222.substring(status222.indexOf("[") + 1, status222.indexOf(",")));
			}
		}
		if (isLocation) {
			plate += "\n地址：正在获取...";
		}
		return plate;
	}

	/**
	 * 创建内容区view
	 */
	private void initPopuWidget() {
		// Creates and immediately shows the group popup below the search bar, 80% of the width and
		// two thirds of the height. It is not focusable, so the search box keeps keyboard input,
		// and touching outside it closes it.
		View view = LinearLayout.inflate(context, R.layout.window_vehicle_ev,
				null);
		int width = displayPx[0] / 10 * 8;
		int height = displayPx[1] / 3 * 2;
		window = new PopupWindow(view, width, height);
		window.setOutsideTouchable(true);
		window.setFocusable(false);
		window.setContentView(view);
		// Dismissal clears isShowing, which stops later data passes from refreshing the hidden
		// fragments.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isShowing = false;
			}
		});
		window.showAsDropDown(layoutSearch);
		layoutTab = (LinearLayout) view
				.findViewById(R.id.window_vehicle_layout_tab);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutTab
				.getLayoutParams();
		layoutParams.width = displayPx[0] / 10 * 6;
		layoutParams.height = displayPx[1] / 20;
		layoutTab.setLayoutParams(layoutParams);
		tvAll = (TextView) view.findViewById(R.id.window_vehicle_textview_tab_all);
		tvAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);
		tvOnline = (TextView) view
				.findViewById(R.id.window_vehicle_textview_tab_online);
		tvOnline.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);
		tvOffline = (TextView) view
				.findViewById(R.id.window_vehicle_textview_tab_offline);
		tvOffline.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);
		tvAlarm = (TextView) view.findViewById(R.id.window_vehicle_textview_tab_alarm);
		tvAlarm.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);
		tvTabs = new TextView[] { tvAll, tvOnline, tvOffline, tvAlarm };
		viewPager = (ViewPager) view.findViewById(R.id.window_vehicle_viewpager);
		// Swiping changes pagerIndex, so the arrows then cycle through the newly visible group.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTabSelector(position);
				pagerIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Marks that the fragments exist, which dataResult checks before refreshing them.
		initial = true;
	}

	/**
	 * Must run after initPopuWidget, which creates the tab views and viewPager. Builds the four
	 * group fragments with pageType 0 to 3, in the same order as arrayFragments and tvTabs.
	 */
	private void initPopuData() {
		tvAll.setOnClickListener(this);
		tvOnline.setOnClickListener(this);
		tvOffline.setOnClickListener(this);
		tvAlarm.setOnClickListener(this);
		listFragments = new ArrayList<Fragment>();
		allFragment = new EmuGroupFragment();
		allFragment.pageType = 0;
		onlineFragment = new GroupFragment();
		onlineFragment.pageType = 1;
		offlineFragment = new GroupFragment();
		offlineFragment.pageType = 2;
		alarmFragment = new GroupFragment();
		alarmFragment.pageType = 3;
		listFragments.add(allFragment);
		listFragments.add(onlineFragment);
		listFragments.add(offlineFragment);
		listFragments.add(alarmFragment);
		FragmentManager manager = ((FragmentActivity) context)
				.getSupportFragmentManager();
		adapter = new FragmentAdapter(manager, listFragments);
		// Keeping all four pages alive lets show and show2 update every fragment, not only the
		// visible one.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(adapter);
		setTabSelector(pagerIndex);
	}

	/**
	 * Pushes the lists into the four fragments with selectReslut as the tap handler; nothing is
	 * updated while the merged list is empty. Marks the group popup as showing.
	 */
	private void show(JSONArray emuArray, JSONArray array) {
		isShowing = true;
		if (array == null) {
			array = new JSONArray();
		}
		if (emuArray == null) {
			emuArray = new JSONArray();
		}
		if (array != null && array.length() > 0) {
			allFragment.setList(context, emuArray, array, selectReslut);
			onlineFragment.setList(context, array, selectReslut);
			offlineFragment.setList(context, array, selectReslut);
			alarmFragment.setList(context, array, selectReslut);
		}
	}

	/**
	 * Same as show; called from dataResult to refresh fragments already on screen.
	 */
	private void show2(JSONArray emuArray, JSONArray array) {
		isShowing = true;
		if (array == null) {
			array = new JSONArray();
		}
		if (emuArray == null) {
			emuArray = new JSONArray();
		}
		if (array != null && array.length() > 0) {
			allFragment.setList(context, emuArray, array, selectReslut);
			onlineFragment.setList(context, array, selectReslut);
			offlineFragment.setList(context, array, selectReslut);
			alarmFragment.setList(context, array, selectReslut);
		}
	}

	/**
	 * Selects the pager page and highlights its tab in the theme colour with white text, the
	 * others transparent with theme-coloured text. tvTabs must exist, so this works only after the
	 * group popup was built.
	 */
	private void setTabSelector(int index) {
		viewPager.setCurrentItem(index);
		for (int i = 0; i < tvTabs.length; i++) {
			if (i == index) {
				if (i == 0) {
					tvTabs[i].setBackgroundResource(R.color.thememain);
				} else if (i == tvTabs.length - 1) {
					tvTabs[i].setBackgroundResource(R.color.thememain);
				} else {
					tvTabs[i].setBackgroundResource(R.color.thememain);
				}
				tvTabs[i].setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				tvTabs[i].setBackgroundResource(R.color.trans);
				tvTabs[i].setTextColor(context.getResources().getColor(
						R.color.thememain));
			}
		}
	}

	/**
	 * Handles taps in the group fragments and in the result list: id 1 hides the arrows, anything
	 * else shows them. It syncs the cycling position to the chosen vehicle before drawing it with
	 * isSearch set, which closes the search panel.
	 */
	private SelectReslut selectReslut = new SelectReslut() {
		@Override
		public void result(String scrName, int id) {
			if (id == 1) {
				ivSwitchLeft.setVisibility(View.INVISIBLE);
				ivSwitchRight.setVisibility(View.INVISIBLE);
			} else {
				ivSwitchLeft.setVisibility(View.VISIBLE);
				ivSwitchRight.setVisibility(View.VISIBLE);
			}
			currentPlate = scrName;
			switchSubscript(scrName);
			switchMarker(scrName, true);
			CommonUtil.hiddenKeyboard(context, false, etSearch);
		}

		@Override
		public void result(String vehicleid, String string, int id) {
		}
	};

	/**
	 * Passed to the result list adapter; unlike selectReslut it does not update currentPlate or
	 * switchIndex first, and it closes the popup before drawing.
	 */
	private SelectReslut selectPopu = new SelectReslut() {
		@Override
		public void result(String scrName, int id) {
			if (id == 1) {
				ivSwitchLeft.setVisibility(View.INVISIBLE);
				ivSwitchRight.setVisibility(View.INVISIBLE);
			} else {
				ivSwitchLeft.setVisibility(View.VISIBLE);
				ivSwitchRight.setVisibility(View.VISIBLE);
			}
			popuDismiss();
			switchMarker(scrName, true);
			CommonUtil.hiddenKeyboard(context, false, etSearch);
		}

		@Override
		public void result(String vehicleid, String string, int id) {
		}
	};

	/**
	 * Builds the search result popup with the same size and touch rules as the group popup; only
	 * selectShow shows it. A row tap forwards the matching arraySelect entry's "A" id to
	 * selectReslut with id 0, so the arrows become visible.
	 */
	private void initPopuSelct() {
		View view = LinearLayout.inflate(context, R.layout.window_select, null);
		int width = displayPx[0] / 10 * 8;
		int height = displayPx[1] / 3 * 2;
		selectwindow = new PopupWindow(view, width, height);
		selectwindow.setOutsideTouchable(true);
		selectwindow.setFocusable(false);
		selectwindow.setContentView(view);
		selectwindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.mipmap.bg_trans));
		lvSelect = (ListView) view
				.findViewById(R.id.window_select_listview_select);
		lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (selectReslut != null) {
					selectReslut.result(arraySelect.optJSONObject(arg2)
							.optString("A"), 0);
				}
			}
		});
		tvSelect = (TextView) view
				.findViewById(R.id.window_select_textview_select_noresult);
	}

	/**
	 * Fills and shows the result popup. Up to five matches wrap their content; more use a fixed
	 * height of height / 15 * 5 + 21, e.g. 1920 / 15 * 5 + 21 = 661 pixels. An empty result shows
	 * the no-result text instead of the list.
	 */
	private void selectShow(JSONArray array) {
		if (array == null) {
			array = new JSONArray();
		}
		if (array.length() > 0) {
			selectwindow.setHeight(LayoutParams.WRAP_CONTENT);
			arraySelect = array;
			selectAdapter = new ListAdapter(context, arraySelect, selectPopu, 6);
			lvSelect.setAdapter(selectAdapter);
			if (arraySelect.length() <= 5) {
				selectwindow.setHeight(LayoutParams.WRAP_CONTENT);
			} else {
				selectwindow.setHeight(displayPx[1] / 15 * 5 + 21);
			}
			lvSelect.setVisibility(View.VISIBLE);
			tvSelect.setVisibility(View.GONE);
		} else {
			selectwindow.setHeight(LayoutParams.WRAP_CONTENT);
			tvSelect.setVisibility(View.VISIBLE);
			lvSelect.setVisibility(View.GONE);
		}
		selectwindow.showAsDropDown(layoutSearch);
	}

	/**
	 * Closes at most one popup per call, preferring the group popup; if both were open, the result
	 * popup would stay open.
	 */
	private void popuDismiss() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		} else if (selectwindow != null && selectwindow.isShowing()) {
			selectwindow.dismiss();
		}
	}

	// ---------------------------数据请求获取接收-----------------------------------------
	EmuResult emuResult = new EmuResult() {
		// result 0 shows a non-cancelable dialog whose only button returns to login; any other
		// result stores the list in arrayEmu and sets emuData, which the search, video, street,
		// low-power and record buttons wait for.
		@Override
		public void content(int result, JSONArray jsonArray) {
			if (result == 0) {
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("该账号没有车辆")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent mIntent = new Intent();
								mIntent.setClass(context, LoginActivity.class);
								startActivity(mIntent);
								showBackwardAnim();
								((Activity) context).finish();

							}
						}).create();
				dialog.setCancelable(false);
				dialog.show();
			} else {
				arrayEmu = jsonArray;
				emuData = true;
			}

		}
	};

	/**
	 * Receives the vehicle list from VehicleService. An empty list stops both services, hides the
	 * spinner and sets noData false. Otherwise it selects the first vehicle, fills the id, plate,
	 * type and record maps, rebuilds videosList from video-capable device types and registers
	 * dataResult on the data service once.
	 */
	VehicleResult vehicleResult = new VehicleResult() {
		@SuppressLint("DefaultLocale")
		@Override
		public void content(int result, JSONArray array) {
			LogUtil.i("----vehicle-->" + array.length());
			arrayVehicle = array;
			if (arrayVehicle != null && arrayVehicle.length() <= 0) {

				CompanyMonitorActivity.this
						.stopService(new Intent(
								CompanyMonitorActivity.context,
								VehicleService.class));
				CompanyMonitorActivity.this
						.stopService(new Intent(
								CompanyMonitorActivity.context,
								DataService.class));
				ivLoading.clearAnimation();
				ivLoading.setVisibility(View.GONE);
				noData = false;
				ToastUtil.showShort("该账号没有车辆");
			} else {
				if (mapPlate == null) {
					mapPlate = new HashMap<String, String>();
				}
				if (mapVehid == null) {
					mapVehid = new HashMap<String, String>();
				}
				if (mapType == null) {
					mapType = new HashMap<String, String>();
				}
				if (VehInfo == null) {
					VehInfo = new HashMap<String, JSONObject>();
				}
				try {
					// The first vehicle's "A" becomes the default selection for the first
					// completed data pass.
					currentPlate = arrayVehicle.getJSONObject(0).getString("A");
					// videosList is static and shared, so it is cleared before each rebuild to
					// avoid duplicates.
					videosList.clear();
					for (int index = 0; index < arrayVehicle.length(); index++) {
						JSONObject jsonObject = arrayVehicle
								.optJSONObject(index);
						mapPlate.put(jsonObject.optString("A"),
								jsonObject.optString("C"));
						mapVehid.put(jsonObject.optString("C"),
								jsonObject.optString("A"));
						mapType.put(jsonObject.optString("A"),
								jsonObject.optString("D"));
						VehInfo.put(jsonObject.optString("A"), jsonObject);
						String videoType = jsonObject.optString("D").trim();
						// Only these device type strings count as having cameras; "F" is stored
						// both as device number and as SIM id.
						if (videoType.equals("GPRS_EVDO")
								|| videoType.equals("GPRS_EVDO1")
								|| videoType.equals("GPRS_WIFI")
								|| videoType.equals("GPRS_WIFI1")
								|| videoType.equals("GPRS_DVR")
								|| videoType.equals("GPRS_DVR1")
								|| videoType.equals("GPRS_WCDMA")
								|| videoType.equals("GPRS_WCDMA1")) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("CarID", jsonObject.optString("A"));
							map.put("CarPlate", jsonObject.optString("C"));
							map.put("DeviceNO", jsonObject.optString("F"));
							map.put("DeviceType", jsonObject.optString("D"));
							map.put("SimID", jsonObject.optString("F"));
							map.put("CameraNum", jsonObject.optString("G"));
							videosList.add(map);
						}

					}
					// The listener is attached only if DataService is already connected when this
					// list arrives; isRequestData keeps it to one attachment.
					if (dataService != null && !isRequestData) {
						isRequestData = true;
						dataService.setRespondListener(dataResult);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

	private VehicleService vehicleService;
	public static DataService dataService;

	/**
	 * Connecting hands the vehicle and emu callbacks to the service; disconnecting only drops the
	 * reference.
	 */
	private ServiceConnection vehicleConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			vehicleService = null;
			LogUtil.v("----绑定服务已断开");

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			vehicleService = ((VehicleService.VehicleBinder) service)
					.getService();
			vehicleService.setRespondListener(vehicleResult, emuResult);
			LogUtil.v("----服务已绑定");

		}
	};
	/**
	 * Stores the data service in a static field; its listener is attached later by vehicleResult,
	 * not here.
	 */
	private ServiceConnection dataConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			dataService = null;
			LogUtil.v("----MonitorActivity绑定服务已断开");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			dataService = ((DataService.DataBinder) service).getService();
			LogUtil.v("----MonitorActivity服务已绑定");

		}
	};

	/**
	 * result 10 hides the new-alarm dot; result 1 marks the end of a data pass and builds the
	 * groups; any other result is a batch of real-time records that updates the maps. The batch
	 * path must run before result 1 for the groups to carry status.
	 */
	DataResult dataResult = new DataResult() {
		@Override
		public void content(int result, JSONArray array) {
			if (result == 10) {
				ivpushspot.setVisibility(View.GONE);
			}
			if (result == 1) {// 画出leftlayout的车辆信息
				ivLoading.clearAnimation();
				ivLoading.setVisibility(View.GONE);
				// With status known, the current vehicle is redrawn at its new position on the
				// first pass (no tag, no marker) and while the vehicle is shown; while the person
				// is shown only the person marker moves.
				if (mapStatus != null && mapStatus.size() > 0) {
					arrayFragment = addStatusAlarm(arrayVehicle);
					Object tag = ivLocation.getTag();
					if (tag == null && marker == null) {
						ivLocation.setTag("Peo");
						switchMarker(currentPlate, false);
					} else if (tag.equals("Peo")) {
						ivLocation.setTag("Peo");
						switchMarker(currentPlate, false);
					} else if (tag.equals("Veh")) {
						if (mkPeople != null) {
							ivLocation.setTag("Veh");
							mkPeople.setPosition(peolatLng);
						}
					}
				} else {
					// Without any status the raw vehicle list is grouped as it is, so every
					// vehicle lands in offline.
					arrayFragment = arrayVehicle;
				}
				JSONArray allArray = new JSONArray();
				JSONArray onlineArray = new JSONArray();
				JSONArray offlineArray = new JSONArray();
				JSONArray alarmArray = new JSONArray();
				// Status reads "alarm,online,moving" from the batch step; a middle value of 1
				// files the vehicle as online, else offline, and a first value of 1 adds it to
				// alarm as well. Example: "1,1,0" goes to all, online and alarm; a record with no
				// Status goes only to all and offline.
				for (int i = 0; i < arrayFragment.length(); i++) {
					JSONObject object = arrayFragment.optJSONObject(i);
					allArray.put(object);
					if (object.has("Status")) {
						if (object.optString("Status").split(",")[1].equals("1")) {
							onlineArray.put(object);
						} else {
							offlineArray.put(object);
						}
						if (object.has("Status")
								&& object.optString("Status").split(",")[0]
								.equals("1")) {
							alarmArray.put(object);
						}
					} else {
						offlineArray.put(object);
					}
				}
				arrayFragments = new JSONArray[] { allArray, onlineArray,
						offlineArray, alarmArray };
				// Open fragments are refreshed only while the group popup has been built and is
				// showing.
				if (arrayFragment != null && isShowing && initial) {
					show2(arrayEmu, arrayFragment);
				}
				dataReturn = true;
				ivExit.setVisibility(View.VISIBLE);
				// The notification's plate is used once, now that the data it needs has arrived.
				if (fromNotice) {
					getPushNotice(noticePlate);
					fromNotice = false;
				}
			} else {
				if (mapStatus == null) {
					mapStatus = new HashMap<String, String>();
				}
				if (mapAlarm == null) {
					mapAlarm = new HashMap<String, String>();
				}
				if (realData == null) {
					realData = new HashMap<String, JSONObject>();
				}
				if (mapStateTime == null) {
					mapStateTime = new HashMap<String, String>();
				}
				if (mapLowpower == null) {
					mapLowpower = new HashMap<String, String>();
				}
				// Each record is keyed by "F". "G" is split into three nibbles and stored as a
				// string; e.g. G = 0x110 (272) is stored as "1,1,0".
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					realData.put(object.optString("F"), object);
					int statusCode = Integer.parseInt(object.opt("G") + "");
					int sta = (statusCode & 0x0f00) >> 8;
					int oid = (statusCode & 0x00f0) >> 4;
					int moving = statusCode & 0x000f;
					String status = sta + "," + oid + "," + moving;
					mapStatus.put(object.optString("F"), status);
					String alarm = object.optString("H");
					if (!alarm.equals("[]")) {
						mapAlarm.put(object.opt("F") + "", alarm);
					}
					if (object.has("I")) {
						mapStateTime.put(object.opt("F") + "",
								object.opt("I") + "");
					}

					// Low-charge tracking applies only to types containing "A5" or "Acar" but not
					// "A5E", and the type must already be in mapType from the vehicle list. A "K"
					// such as "25%" is read as 25, and values up to 30 are stored as
					// plate*status*K, e.g. "plate*1,1,0*25%".
					if (object.has("K")) {
						if (!TextUtils.isEmpty(object
								.optString("K"))) {
							if ((mapType.get(object.optString("F"))
									.contains("A5") || mapType.get(
									object.optString("F")).contains(
									"Acar"))
									&& !mapType.get(object.optString("F"))
									.contains("A5E")) {

								if (Integer.parseInt(object
										.optString("K")
										.replace("%", "")) <= 30) {
									mapLowpower.put(object.opt("F")
													+ "",
											mapPlate.get(object
													.optString("F"))
													+ "*" + status
													+ "*"
													+ object
													.optString("K"));
								}
							}
						}
					}
				}
			}
		}
	};

	/**
	 * noticePlate is plate text, so it is mapped to the vehicle id through mapVehid; an unknown
	 * plate only shows a loading toast.
	 */
	public void getPushNotice(String noticePlate) {

		if (mapVehid.get(noticePlate) != null) {
			switchMarker(mapVehid.get(noticePlate), false);
		} else {
			ToastUtil.showShort("数据加载中...");
		}
	}

	/**
	 * Runs only with auto-login. Sends the invite code, stores the returned web, center, login and
	 * load addresses in preferences and TrackingApiConfig, then logs in. On a request error it
	 * sends the same request again while a network is reported, with no attempt limit; a JSON
	 * error ends the chain.
	 */
	@Override
	public void requestInvite(final String temp) {
		boolean isAutoLogin = (Boolean) CommonUtil.getPreference("cAutoLogin",
				Boolean.class);
		if (!isAutoLogin) {
			return;
		} else {
			Map<String, String> mParams = new HashMap<>();
			mParams.put("Invite", temp);
			TrackingRequest.sendInviteRequest(CompanyMonitorActivity.this,
					mParams, new TrackingRequest.SuccessResponseListener() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject data = new JSONObject(response);
								CommonUtil.setPreferences("CommonUrl",
										data.getString("web"));
								CommonUtil.setPreferences("CenterAdress",
										data.getString("center"));
								System.out.println("test" + data.getString("center"));
								CommonUtil.setPreferences("AdUrl",
										TrackingApiConfig.TRACKING_IMAGE_URL
												+ data.getString("login"));
								CommonUtil.setPreferences("StartUrl",
										TrackingApiConfig.TRACKING_IMAGE_URL
												+ data.getString("load"));
								TrackingApiConfig.TRACKING_COMMON_URL = data
										.getString("web");
								TrackingApiConfig.TRACKING_COMMON_CENTER = data
										.getString("center");
								requestLogin();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new TrackingRequest.ErrorResponseListener() {
						@Override
						public void onErrorResponse(String errorMsg) {
							if (CommonUtil
									.isNetworkConnected(getApplicationContext())) {
								requestInvite(temp);
							}
						}
					});
		}

	}

	/**
	 * Reloads the common URL from the preference just written and calls login; without auto-login
	 * it does nothing.
	 */
	private void requestLogin() {
		boolean isAutoLogin = (Boolean) CommonUtil.getPreference("cAutoLogin",
				Boolean.class);
		if (!isAutoLogin) {
		} else {
			TrackingApiConfig.TRACKING_COMMON_URL = (String) CommonUtil
					.getPreference("CommonUrl", String.class);
			login();
		}
	}

	/**
	 * Logs in with the stored account and password. A response with ErrorCode 0 retries until
	 * times passes 2, then returns to LoginActivity; other codes stop without a message. Success
	 * stores Uid and Token in Resource, binds both services and registers push. Network errors
	 * retry until times passes 5. Example: three ErrorCode 0 answers raise times to 3 and end on
	 * the login screen.
	 */
	private void login() {
		Map<String, String> mParams = new HashMap<>();
		mParams.put("user",
				(String) CommonUtil.getPreference("cAccount", String.class));
		mParams.put("psw",
				(String) CommonUtil.getPreference("cPassword", String.class));
		TrackingRequest.sendRequest(CompanyMonitorActivity.this, "validate",
				mParams, new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject data = new JSONObject(response);
							if (response.contains("ErrorCode")) {
								int code = data.getInt("ErrorCode");

								if (code == 0) {
									times++;
									if (times > 2) {
										ToastUtil.showShort("自动登录失败，请重新登录");
										Intent mIntent = new Intent(
												CompanyMonitorActivity.this,
												LoginActivity.class);
										CompanyMonitorActivity.this
												.startActivity(mIntent);
										CompanyMonitorActivity.this.finish();
										CompanyMonitorActivity.this
												.showBackwardAnim();
									} else {
										login();
									}
								} else {
									return;
								}
							} else {
								// Uid must be set before the services bind and before the push
								// registration below, which uses it.
								Resource.EVUid = data.optString("Uid");
								Resource.EVToken = data.optString("Token");
								CommonUtil.setPreferences("isCompanyLogin",
										true);
								Resource.EVUid = data.optString("Uid");
								Resource.EVToken = data.optString("Token");
								Intent intent2 = new Intent(context,
										VehicleService.class);
								isBindVehicleService = context
										.bindService(intent2,
												vehicleConnection,
												BIND_AUTO_CREATE);
								Intent intent = new Intent(context,
										DataService.class);
								isBindDataService = context.bindService(
										intent, dataConnection,
										BIND_AUTO_CREATE);
								boolean isFirstSetting = (Boolean) CommonUtil
										.getPreference("firstPushSetting",
												Boolean.class);
								if (isFirstSetting) {
									boolean isPushState = (Boolean) CommonUtil
											.getPreference("isPushState",
													Boolean.class);
									if (isPushState) {
										PushRegister.getRegister(
												CompanyMonitorActivity.this,
												JpushUtil.getAlias(
														CompanyMonitorActivity.this,
														"2"),
												"userId", Resource.EVUid);
									}
								} else {
									PushRegister.getRegister(
											CompanyMonitorActivity.this,
											JpushUtil.getAlias(
													CompanyMonitorActivity.this,
													"2"),
											"userId", Resource.EVUid);
								}
								// getRegisterJpush returns at once under auto-login, so the
								// registration just above is the one that takes effect on this
								// path.
								getRegisterJpush();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String errorMsg) {
						times++;
						if (times > 5) {
							ToastUtil.showShort(errorMsg);
							Intent mIntent = new Intent(
									CompanyMonitorActivity.this,
									LoginActivity.class);
							CompanyMonitorActivity.this.startActivity(mIntent);
							CompanyMonitorActivity.this.finish();
							CompanyMonitorActivity.this.showBackwardAnim();
						} else {
							login();
						}
					}
				});

	}

}
