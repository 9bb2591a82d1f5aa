/*
 * Shows one monitored vehicle and the phone's own position on an AMap map, and passes the vehicle
 * data on to other screens. The vehicle record arrives as a JSONObject from HTdataService, which
 * is bound in onResume and delivers it to dataResult. dataResult stores it in vehData, redraws the
 * vehicle marker through drawMarker and broadcasts positions to the navigation and fence screens.
 * The phone position comes from an AMapLocationClient that is created in onResume and released in
 * onPause. The click handler, the info window and the broadcasts all read the shared vehData,
 * vehlatlng and peolatLng fields, and the mIvVP tag records whether the view is centred on the
 * vehicle or the person.
 */
package com.galravio.personal.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.monitor.CoderResult;
import com.galravio.company.monitor.GeoCoder;
import com.galravio.company.monitor.PathActivity;
import com.galravio.company.monitor.StreetActivity;
import com.galravio.company.net.DataResult;
import com.galravio.main.BaseActivity;
import com.galravio.main.BaseFragment;
import com.galravio.main.MainActivity;
import com.galravio.navi.NaviOverviewActivity;
import com.galravio.personal.monitor.ControlActivity;
import com.galravio.personal.monitor.EnclosureActivity;
import com.galravio.personal.service.HTdataService;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_monitor)
public class MonitorFragment extends BaseFragment implements
		AMapLocationListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
		AMap.OnCameraChangeListener {

	/**
	 * Obtained from mapView in init; every map call below assumes onViewCreated has already run.
	 */
	private AMap aMap;

	private TextureMapView mapView;

	private UiSettings uiSettings;

	// 当前车的经纬度
	private LatLng vehlatlng;
	// 上一次当前车的经纬度
	private LatLng lastVehLatLng;
	/**
	 * Coordinates of the previous vehicle fix, kept so that lastVehLatLng can lag one update
	 * behind vehlatlng.
	 */
	private Double lastLat;
	private Double lastLng;

	// 人的经纬度
	private LatLng peolatLng;

	@ViewInject(R.id.activity_monitor_img_satellite)
	ImageView mIvSatellite;// 卫星地图

	@ViewInject(R.id.activity_monitor_img_traffic)
	ImageView mIvTraffic;// 路况

	@ViewInject(R.id.activity_monitor_img_vp)
	ImageView mIvVP;// 人车，

	// 底部的那个LinearLayout
	@ViewInject(R.id.activity_monitor_linear)
	LinearLayout buttom_linear;

	@ViewInject(R.id.activity_monitor_linear_history)
	LinearLayout history;// 历史轨迹

	@ViewInject(R.id.activity_monitor_linear_navigation)
	LinearLayout navigation;// 导航

	@ViewInject(R.id.activity_monitor_linear_street)
	LinearLayout street;

	@ViewInject(R.id.activity_monitor_ivsetfence)
	ImageView ivSetfence;

	/**
	 * Scaled once in initBitmap and picked in drawMarker from the status bits of the "G" value.
	 */
	private BitmapDescriptor carOnline; // ：在线图标
	private BitmapDescriptor carOffline; // 离线
	private BitmapDescriptor carAlarm; // 报警
	private BitmapDescriptor carParking; // 停车

	// 人的位置
	private BitmapDescriptor peoPostion;

	/**
	 * Created anew on every onResume and destroyed on onPause, so a fresh location session runs
	 * each time the fragment is visible.
	 */
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;

	// 人的位置图标
	private Marker mkPeople;
	// 车的位置图标
	private Marker mkVehicle;

	// 地图缩放等级
	private float zoom = 12f;

	/**
	 * Scratch array that fitMarker fills with the screen width and height in pixels.
	 */
	int[] result = new int[2];

	/**
	 * Set when the fence screen is opened and cleared on onResume; while set, dataResult
	 * rebroadcasts every vehicle update to that screen.
	 */
	private boolean isEnclosure = false;
	private JSONObject vehData;// 车辆数据

	/**
	 * xUtils binds clicks on each listed view id to this method; the switch then dispatches on the
	 * id of the clicked view.
	 */
	@Event({ R.id.activity_monitor_img_satellite,
			R.id.activity_monitor_img_traffic, R.id.activity_monitor_img_vp,
			R.id.activity_monitor_ivsetfence, R.id.activity_monitor_linear_history,
			R.id.activity_monitor_setting_linear,
			R.id.activity_monitor_linear_street,
			R.id.activity_monitor_linear_navigation })
	private void touchMonitor(View view) {
		switch (view.getId()) {

		// 卫星地图切换
		case R.id.activity_monitor_img_satellite:
			// Toggles between only the normal and satellite types; any other map type is left
			// unchanged.
			if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				ToastUtil.showShort("正在切换为普通地图");
			} else if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				ToastUtil.showShort("正在切换为卫星地图");
			}
			break;

		case R.id.activity_monitor_img_traffic:
			if (aMap.isTrafficEnabled()) {
				mIvTraffic.setImageResource(R.mipmap.ic_traffic_4);
				aMap.setTrafficEnabled(false);
				ToastUtil.showShort("正在关闭路况");
			} else {
				mIvTraffic.setImageResource(R.mipmap.ic_traffic_3);
				aMap.setTrafficEnabled(true);
				ToastUtil.showShort("正在打开路况");
			}
			break;

		case R.id.activity_monitor_img_vp:
			// The tag holds either "车的位置" or "人的位置" and names the target the camera is currently
			// on; it stays null until drawMarker first sets it.
			Object tag = mIvVP.getTag();
			if (tag != null) {
				if (tag.equals("车的位置")) {
					if (peolatLng != null) {

						// clear removes every marker, the vehicle marker included, so only the
						// person marker is shown after the switch; mkVehicle still refers to the
						// removed marker.
						aMap.clear();
						MarkerOptions options = new MarkerOptions();
						options.anchor(0.5f, 0.5f);
						mkPeople = aMap.addMarker(options);
						mkPeople.setIcon(peoPostion);
						mkPeople.setPeriod(25);
						mkPeople.setPosition(peolatLng);
						mIvVP.setImageResource(R.mipmap.ic_vehicle);
						aMap.animateCamera(CameraUpdateFactory
								.newLatLngZoom(peolatLng, zoom));
						mIvVP.setTag("人的位置");
					} else {
						ToastUtil.showShort("正在获取当前位置");
					}
				} else if (tag.equals("人的位置")) {
					// Switching back to the vehicle clears the map and builds a new vehicle
					// marker, because the old one was removed by the earlier clear.
					if (vehData != null && vehData.length() > 0) {
						aMap.clear();
						// 创建车的图标，并绑定数据
						drawMarker(vehData, true);
					} else {
						ToastUtil.showShort("正在获取数据");
					}
				}
			}
			break;
		case R.id.activity_monitor_ivsetfence:
			// Clearing the static navigation position makes dataResult skip the distance broadcast
			// and take the enclosure branch instead.
			naviVehLatLng = null;// 置空
			isEnclosure = true;// 是否进入了电子围栏

			if (null != vehData) {// 表示已经获取了车辆信息
				Intent enclosureIntent = new Intent(MainActivity.instance,
						EnclosureActivity.class);
				// Concatenating with an empty string passes the JSON record as text, since an
				// Intent extra cannot carry a JSONObject directly.
				enclosureIntent.putExtra("vehicleInfo", vehData + "");
				this.startActivity(enclosureIntent);
				showForwardAnim();
			} else {
				ToastUtil.showShort("数据加载中，请稍后重试");
			}

			break;

		// 历史轨迹
		case R.id.activity_monitor_linear_history:
			if (vehData != null) {
				// The vehicle type is saved to preferences before PathActivity opens, and the "F"
				// value is sent as both vehicleid and uid.
				CommonUtil.setPreferences("personalType",
						vehData.optString("type"));
				Intent intent = new Intent(this.getActivity(),
						PathActivity.class);
				intent.putExtra("vehicleid", vehData.optString("F"));
				intent.putExtra("plate", vehData.optString("vehName"));
				intent.putExtra("uid", vehData.optString("F"));
				intent.putExtra("token", Resource.Token);
				startActivity(intent);
				showForwardAnim();
			}
			break;

		// 监控设置
		case R.id.activity_monitor_setting_linear:
			if (vehData != null) {
				Intent intent = new Intent(this.getActivity(),
						ControlActivity.class);
				// The type extra falls back from "type" to "D" and then to an empty string, so
				// ControlActivity always receives a value.
				if (vehData.has("type")) {
					intent.putExtra("type", vehData.optString("type"));
				} else if (vehData.has("D")) {
					intent.putExtra("type", vehData.optString("D"));
				} else {
					intent.putExtra("type", "");
				}
				intent.putExtra("CarPlate", vehData.optString("vehName"));// 车牌号
				intent.putExtra("SIM", vehData.optString("DeviceNo"));// 设备号
				intent.putExtra("DevType", vehData.optString("type"));// 设备号类型
				intent.putExtra("CameraNum", vehData.optString("CameraNo"));// 摄像头SIM卡号
				intent.putExtra("title", "控制");
				startActivity(intent);
				showForwardAnim();
			}
			break;

		case R.id.activity_monitor_linear_street:
			if (vehData != null) {
				Intent intent = new Intent(this.getActivity(),
						StreetActivity.class);
				intent.putExtra("plate", vehData.optString("vehName"));
				intent.putExtra("lon", vehData.optString("B"));
				intent.putExtra("lat", vehData.optString("C"));
				startActivity(intent);
				showForwardAnim();
			}
			break;

		case R.id.activity_monitor_linear_navigation:
			// Both positions must be known. vehlatlng is only set once vehicle data has arrived,
			// and peolatLng only after a location fix with positive coordinates.
			if (peolatLng != null && vehlatlng != null) {
				Intent naviOverViewIntent = new Intent(getActivity(),
						NaviOverviewActivity.class);
				naviOverViewIntent.putExtra("peoLatLng", peolatLng);
				naviOverViewIntent.putExtra("vehLatlng", vehlatlng);
				naviOverViewIntent.putExtra("naviVehState",
						vehData.optString("G"));
				naviOverViewIntent.putExtra("lastVehLatLng", lastVehLatLng);
				startActivity(naviOverViewIntent);
				showForwardAnim();
			} else {
				ToastUtil.showShort("正在获取数据");
			}
			break;

		default:
			break;
		}
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mapView = (TextureMapView) view
				.findViewById(R.id.activity_monitor_mapview);

		mapView.onCreate(savedInstanceState);

		// 初始化用来加载到地图上面那些地图标记的位图
		initBitmap();

		// 进行地图的初始化
		init();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {

		// The progress bar stays visible until dataResult delivers its first response, whether
		// that response succeeds or fails.
		MainActivity.showMainProgressBar();

		// 获取地图对象
		aMap = mapView.getMap();
		uiSettings = aMap.getUiSettings();
		uiSettings.setScaleControlsEnabled(true);
		uiSettings.setTiltGesturesEnabled(true);
		// Rotation gestures are turned off while tilt stays on, so the rotation that drawMarker
		// gives the car icon is measured against a north-up map.
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnCameraChangeListener(this);
	}

	/**
	 * 初始化『定位』的一些配置
	 */
	private void initLocations() {

		locationClient = new AMapLocationClient(MainActivity.instance
				.getApplicationContext());
		// 初始化AMapLocationClientOption对象
		locationOption = new AMapLocationClientOption();
		// High-accuracy mode lets the client use both GPS and network sources. No interval is set,
		// so the client keeps its default behaviour.
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

		locationClient.setLocationListener(this);
		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();// 启动定位客户端

	}

	// 定位回调，更新人的经纬度
	public void onLocationChanged(AMapLocation aLocation) {

		if (aLocation == null) {
			return;
		}

		// 获取纬度
		double dLat = aLocation.getLatitude();
		// 获取经度
		double dLon = aLocation.getLongitude();

		// 纬度、经度都大于0
		if (!(dLat <= 0 || dLon <= 0)) {

			peolatLng = new LatLng(dLat, dLon);
		}

	}

	/**
	 * 调整地图上的Marker图标的大小
	 */
	private Bitmap fitMarker(BitmapDrawable db) {

		DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕分辨率宽高
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		result[0] = dm.widthPixels;
		result[1] = dm.heightPixels;

		Bitmap BitmapOrg = db.getBitmap();
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		// The target width is one twentieth of the screen width, rounded down by integer division.
		// For example, a 1080-pixel-wide screen gives 54, so a 108-pixel icon is scaled by 0.5.
		// Height uses the same factor, so the aspect ratio is kept.
		float scaleWidth = (float) (result[0] / 20) / width;
		float scaleHeight = scaleWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);
	}

	/**
	 * 初始化Bitmap（后面的)
	 */
	private void initBitmap() {
		// 停车
		carParking = BitmapDescriptorFactory
				.fromBitmap(fitMarker((BitmapDrawable) getResources()
						.getDrawable(R.mipmap.ic_carpark)));
		// 在线
		carOnline = BitmapDescriptorFactory
				.fromBitmap(fitMarker((BitmapDrawable) getResources()
						.getDrawable(R.mipmap.ic_caronline)));
		// 下线
		carOffline = BitmapDescriptorFactory
				.fromBitmap(fitMarker((BitmapDrawable) getResources()
						.getDrawable(R.mipmap.ic_caroffline)));
		carAlarm = BitmapDescriptorFactory
				.fromBitmap(fitMarker((BitmapDrawable) getResources()
						.getDrawable(R.mipmap.ic_caralarm)));
		// The person icon is loaded at its resource size without going through fitMarker.
		peoPostion = BitmapDescriptorFactory
				.fromResource(R.mipmap.ic_lc_people);
	}

	@Override
	public void onResume() {

		// TextureMapView needs the host lifecycle forwarded to it; onPause, onSaveInstanceState
		// and onDestroy below do the same.
		mapView.onResume();
		isEnclosure = false;// 重置
		// 初始化定位信息
		initLocations();

		Intent intent = new Intent(MainActivity.instance, HTdataService.class);

		// BIND_AUTO_CREATE starts the service if needed. The returned flag is what onDestroy and
		// dataResult check before unbinding.
		isBindHTService = getActivity().bindService(intent, vehicleConnection,
				Context.BIND_AUTO_CREATE);

		super.onResume();
	}

	@Override
	public void onPause() {

		mapView.onPause();
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 创建车的Marker
	 */
	private void drawMarker(JSONObject object, boolean isAdd) {

		// A null or empty record skips the whole update, including the icon and position changes.
		if (object != null && object.length() > 0) {

			// With isAdd true a new marker is created. With false the existing mkVehicle is moved,
			// so callers pass false only after a marker already exists.
			if (isAdd) {
				MarkerOptions options = new MarkerOptions();
				options.anchor(0.5f, 0.5f);
				mkVehicle = aMap.addMarker(options);
				mkVehicle.setPeriod(25);
			}

			// 根据Json中的经纬度构造一个经纬度对象
			Double dLng = object.optDouble("B");
			// optDouble returns NaN for missing keys, and that value would go straight into the
			// LatLng built below.
			Double dLat = object.optDouble("C");
			// 当前车的方向
			int angle = object.optInt("E");
			// 当前车的状态
			int state = object.optInt("G");

			vehlatlng = new LatLng(dLat, dLng);

			// The marker title is set to the raw "E" value, which is the same field that supplies
			// the heading angle.
			mkVehicle.setTitle(object.optString("E"));

			// The status packs three 4-bit fields. For example, 0x111 gives alarm 1, online 1 and
			// use 1, which shows carAlarm. 0x011 shows carOnline, 0x010 shows carParking, and
			// 0x001 shows carOffline because the online nibble is 0.
			int Alarmstate = (state & 0xF00) >> 8; // 获取报警信息
			int s = (state & 0xF0) >> 4; // 在线状态
			int use = (state & 0xF); // 通断状态

			if (s == 1) {
				// 在线
				if (use == 1) {
					if (Alarmstate == 1) {
						mkVehicle.setIcon(carAlarm);
					} else {
						mkVehicle.setIcon(carOnline);
					}
				} else {
					if (Alarmstate == 1) {
						mkVehicle.setIcon(carAlarm);
					} else {
						mkVehicle.setIcon(carParking);
					}
				}
			} else {
				mkVehicle.setIcon(carOffline);
			}

			// The heading is inverted to suit the marker's rotation direction. For example, an
			// angle of 90 becomes a rotation of 270.
			mkVehicle.setRotateAngle(360 - angle);
			mkVehicle.setPosition(vehlatlng);

		}

		// These calls run even when object is null or empty. They rely on mkVehicle and vehlatlng
		// left over from an earlier call, and are skipped while either is still null.
		if (mkVehicle == null || vehlatlng == null) {
			return;
		}
		mkVehicle.showInfoWindow();
		mIvVP.setImageResource(R.mipmap.ic_peo);
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehlatlng, zoom));
		mIvVP.setTag("车的位置");
	}

	@Override
	public void onDestroy() {
		// Unbinding happens only if the bind succeeded and the service actually connected, because
		// hTdataService is cleared on disconnect.
		if (isBindHTService && hTdataService != null) {
			getActivity().unbindService(vehicleConnection);
			getActivity().stopService(
					new Intent(getActivity(), HTdataService.class));
		}
		mapView.onDestroy();
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;

		}
		BaseActivity.disMissProgressBar();
		super.onDestroy();
	}

	/**
	 * 监听Marker图标的点击事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false when the window is opened lets the map apply its default click handling.
		// Returning true after hiding the window consumes the click.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
			return false;
		}
		return true;
	}

	/**
	 * 地图上点击添加覆盖物的时候，用于更新覆盖物的内容
	 */
	@Override
	public View getInfoContents(Marker markerstartKilometres) {
		// Returns a freshly inflated layout without filling any of its fields; all the displayed
		// text is built in getInfoWindow.
		View infoWindow = getActivity().getLayoutInflater().inflate(
				R.layout.marker_infowindow, null);
		return infoWindow;
	}

	/**
	 * 地图上点击添加覆盖物的时候，用于更新覆盖物的内容
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// The window content comes from vehData, not from the clicked marker, so every marker
		// shows the current vehicle's details.
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.marker_infowindow, null);
		String str = "";

		TextView mbtVehInfo = (TextView) view
				.findViewById(R.id.marker_infowindow_info);
		TextView mbtVehInfoAlarm = (TextView) view
				.findViewById(R.id.marker_infowindow_alarm);
		TextView location = (TextView) view
				.findViewById(R.id.marker_infowindow_location);
		final TextView markerAddress = (TextView) view
				.findViewById(R.id.marker_infowindow_addess);

		// 车牌
		str += "车牌:" + vehData.optString("vehName") + "\n";
		// 时间
		str += "时间:" + vehData.optString("A") + "\n";
		// 速度
		str += "速度:" + vehData.optString("D") + "\n";
		// 方向
		str += "方向:" + CommonUtil.getAngleDecribe(vehData.optString("E"));

		// The battery line is added only when "K" is non-empty.
		if (null != vehData.optString("K") && vehData.optString("K").length() > 0) {

			str += "\n电量:" + vehData.optString("K");

		}
		if (vehData.has("I")) {
			// The alarm text is split on its first "[" and the next ",". For example, "X[123,..."
			// becomes "X:" followed by CommonUtil.getTime("123").
			String json = vehData.optString("I");
			if (!TextUtils.isEmpty(json)) {
				String alarmName = json.substring(0, json.indexOf("["))
						+ ":"
						+ CommonUtil.getTime(json.substring(
								json.indexOf("[") + 1, json.indexOf(",")));
				str += "\n" + alarmName;
			}

		}

		mbtVehInfo.setText(str);
		String type = vehData.optString("J");

		// The location source label is shown for codes 1, 4 and 5 and hidden for 2 and 3. Any
		// other code leaves the view as the layout defines it.
		if (type.equals("1")) {
			location.setVisibility(View.VISIBLE);
			location.setText("GPS");

		} else if (type.equals("2")) {
			location.setVisibility(View.GONE);
		} else if (type.equals("3")) {
			location.setVisibility(View.GONE);
		} else if (type.equals("4")) {
			location.setVisibility(View.VISIBLE);
			location.setText("LBS");
		} else if (type.equals("5")) {
			location.setVisibility(View.VISIBLE);
			location.setText("Wifi");
		}

		// 报警
		String alarm = vehData.optString("H");
		// The alarm row is shown only when "H" is longer than two characters and is otherwise
		// removed from the layout.
		if (null != alarm && alarm.length() > 2) {

			mbtVehInfoAlarm.setText("报警:"
					+ new CommonUtil().lengthDivision(11, alarm));
		} else {
			mbtVehInfoAlarm.setVisibility(View.GONE);
		}

		markerAddress.setText("地址:正在加载中...");

		// The address is filled in asynchronously. The callback writes into the captured TextView
		// after this view has already been returned, and replaces the loading text with either the
		// address or a failure message.
		if (vehlatlng != null) {
			new GeoCoder(MainActivity.instance, vehlatlng,
					new CoderResult() {

						@Override
						public void address(String address, String changedLocation) {
							if (address == null) {
								markerAddress.setText("地址:加载失败...");
							} else {
								markerAddress.setText("地址:"
										+ new CommonUtil().lengthDivision(12,
												address));
							}

						}
					});

		}

		return view;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		String s = cameraPosition.toString();
		// The zoom level is read from the text form of the camera position. The code skips the
		// four letters "zoom" plus one separator character and parses up to ",tilt", so later
		// camera moves and marker redraws keep the user's zoom.
		zoom = Float.parseFloat(s.substring(s.indexOf("zoom") + 5,
				s.indexOf(",tilt")));

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
	}

	/**
	 * Same action string as intent2. The fence screen receives the updated vehicle record under it
	 * while isEnclosure is set.
	 */
	public static final String ENCLOSURE_ACTION = "com.galravio.enclosure_broadcast_action";

	private Intent intent2 = new Intent("com.galravio.enclosure_broadcast_action");
	/**
	 * Receives every HTdataService response. Code 3 means a connection error and only hides the
	 * progress bar. Code 1 means there is no position, which ends the service. Any other code is
	 * treated as vehicle data and drawn.
	 */
	DataResult dataResult = new DataResult() {

		@Override
		public void content(int stateCode, JSONObject jsonObj) {

			if (stateCode == 3) {// 连接出错
				MainActivity.disMissMainProgressBar();
				return;
			}
			MainActivity.disMissMainProgressBar();
			vehData = jsonObj;
			if (stateCode != 1) {

				buttom_linear.setVisibility(View.VISIBLE);
				Object mon_Tag = mIvVP.getTag();
				// The first response creates the marker. Later responses move it while the vehicle
				// is in view, or refresh the person marker while the person is in view.
				if (mon_Tag == null && mkVehicle == null) {
					drawMarker(vehData, true);
				} else if (mon_Tag.equals("车的位置")) {
					drawMarker(vehData, false);
				} else if (mon_Tag.equals("人的位置") && mkPeople != null) {
					mkPeople.setPosition(peolatLng);
				}
				if (jsonObj != null && jsonObj.length() > 0) {

					Double dLng = vehData.optDouble("B");
					Double dLat = vehData.optDouble("C");

					vehlatlng = new LatLng(dLat, dLng);

					// On the first fix lastVehLatLng equals the current position; after that it
					// holds the previous fix. For example, fixes P1 and then P2 give P1 and then
					// P1.
					if (lastVehLatLng == null) {
						lastVehLatLng = new LatLng(dLat, dLng);
					} else {
						lastVehLatLng = new LatLng(lastLat, lastLng);
					}
					// Saved after lastVehLatLng is built, so the next update can use these values
					// as the previous position.
					lastLat = dLat;
					lastLng = dLng;
					// 车辆信息
					carinfoIntent.putExtra("naviVehLatLng", vehlatlng);
					carinfoIntent.putExtra("naviPeoLatLng", peolatLng);
					carinfoIntent.putExtra("naviVehState",
							vehData.optString("G"));

					// Restricting the broadcast to this app's package keeps the car info update
					// inside the app.
					carinfoIntent.setPackage(getActivity().getPackageName());
					getActivity().sendBroadcast(carinfoIntent);

					/*
					 * 这是导航界面的启动位置，发送导航信息
					 */
					if (naviVehLatLng != null) {

						// calculateLineDistance returns metres. Updates reach the navigation
						// screen only after the car has moved more than 1000 m from naviVehLatLng.
						distance = AMapUtils.calculateLineDistance(
								naviVehLatLng, vehlatlng);

						// 如果进入了导航，而且车的位置移动超过了1公里，发送最新的位置信息
						if (distance > 1000) {
							intent.putExtra("naviVehLatLng", vehlatlng);
							intent.putExtra("naviPeoLatLng", peolatLng);
							getActivity().sendBroadcast(intent);
						}

					} else if (isEnclosure) {
						// Forwards each new record as text so that an open fence screen can redraw
						// the vehicle.
						intent2.putExtra("vehicleInfo", jsonObj + "");
						getActivity().sendBroadcast(intent2);
					}
				}
			} else {
				// The "C" value of the reply is shown with a no-position notice. The service is
				// then unbound and stopped, and hTdataService is nulled so that onDestroy does not
				// unbind it a second time.
				ToastUtil.showShort(vehData.optString("C") + "\n无位置信息");
				if (isBindHTService && hTdataService != null) {

					MainActivity.instance.unbindService(vehicleConnection);
					MainActivity.instance.stopService(new Intent(
							getActivity(), HTdataService.class));
					hTdataService = null;

				}
			}
		}
	};

	// 车辆信息广播
	private Intent carinfoIntent = new Intent("com.galravio.update_carinfo_broadcast_action");

	// 导航界面使用变量，用于判断广播是否执行
	public static LatLng naviVehLatLng = null;// 导航界面的车辆位置
	/**
	 * Set only between onServiceConnected and onServiceDisconnected, which is why the unbind
	 * checks test it for null.
	 */
	private HTdataService hTdataService;
	private boolean isBindHTService;

	private ServiceConnection vehicleConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			hTdataService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Registering dataResult on connection is the only way vehicle data reaches this
			// fragment.
			hTdataService = ((HTdataService.HTDataBinder) service).getService();
			hTdataService.setRespondListener(dataResult);
		}

	};

	// 人的手机号码
	public static String personalSIM;

	// 判断车辆距离的广播
	Float distance = 0f;

	/**
	 * Carries the moved vehicle position and the current person position to the navigation screen
	 * when dataResult finds a move of more than 1 km.
	 */
	private Intent intent = new Intent("com.galravio.update_diatance_broadcast_action");

	@Override
	public void onDetach() {
		// Hides the activity progress bar on detach as well, so it does not outlive the fragment.
		BaseActivity.disMissProgressBar();
		LogUtil.e("mon_detach");
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		// Also hides the progress bar when the view is torn down, which runs before onDestroy.
		BaseActivity.disMissProgressBar();
		LogUtil.e("mon_destroy");
		super.onDestroyView();
	}

}
