/*
 * Shows a vehicle on an AMap map with a circular geofence around it, and lets the user view, set,
 * reset or cancel that fence. Vehicle data arrives as JSON, first in the launching intent and
 * later through a local broadcast. drawMarker places the vehicle, and getEnclosure asks the server
 * whether a fence exists, then draws either the saved circle or a default one centred on the
 * vehicle. The click handler, the seek bar listener and the network callbacks share isEnclosure,
 * circle, radius and mProgress, which keep the slider, the radius label and the circle in step.
 * Cancelling a fence first runs a TCP exchange, and only a positive reply leads to the HTTP
 * delete.
 */
package com.galravio.personal.monitor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.api.TrackingRequest;
import com.galravio.api.TrackingRequest.ErrorResponseListener;
import com.galravio.api.TrackingRequest.SuccessResponseListener;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.net.FormaterBytes;
import com.galravio.company.net.MakePackage;
import com.galravio.company.net.SocketResult;
import com.galravio.company.net.SocketTCP;
import com.galravio.main.BaseActivity;
import com.galravio.main.MainActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 电子围栏
 */
@ContentView(R.layout.activity_cloud_enclosure)
public class EnclosureActivity extends BaseActivity {

	/**
	 * The error popup is rebuilt on every getPopupWindow call and kept in this field so onDestroy
	 * can dismiss it.
	 */
	private PopupWindow mSetfence;
	private TextView ppwTitle, ppwContent, ppwBack, ppwAgain;
	private View views;

	@ViewInject(R.id.activity_enclosure_linear)
	LinearLayout linear;

	@ViewInject(R.id.activity_enclosure_tvquery)
	TextView tvquery;

	@ViewInject(R.id.activity_enclosure_tvdelete)
	TextView tvdelete;

	@ViewInject(R.id.activity_enclosure_tvsetting)
	TextView tvsetting;

	@ViewInject(R.id.activity_enclosure_tvsbnumber)
	TextView tvsbnumber;

	@ViewInject(R.id.activity_enclosure_tvreset)
	TextView tvreset;

	@ViewInject(R.id.activity_enclosure_sbprogress)
	SeekBar sbprogress;

	/**
	 * These icons are scaled once in initBitmap, which must run before the first drawMarker call.
	 */
	private BitmapDescriptor carParking, carOnline, carOffline, carAlarm;

	/**
	 * object holds the latest vehicle JSON, and its "F" value is sent as the uid in every request.
	 * rltoObject holds the last fence reply and is read by tvsbnumberRl.
	 */
	private JSONObject rltoObject, object;
	private String data;

	private MapView mapView;
	private AMap aMap;
	private Circle circle;
	/**
	 * The radius is in meters and follows the slider as progress*18+200, so progress 10 gives 380
	 * m; setEnclosure sends this value.
	 */
	private int radius = 200; // 半径
	private Marker mkVehicle;// 车辆的marker
	private LatLng vehLatLng, latLng;// 车辆经纬度、围栏中心经纬度

	/**
	 * fitMarker overwrites these two slots with the screen width and height each time it runs.
	 */
	private int[] result = new int[2];

	private SocketTCP socketTCP;
	/**
	 * mProgress is the slider position restored while a fence is fixed. isEnclosure is true once
	 * the server holds a fence; it locks the slider and stops the receiver from moving the circle.
	 */
	private int mProgress = 0;
	private boolean isEnclosure = false;

	@Event({ R.id.activity_enclosure_tvdelete,// 取消围栏
			R.id.activity_enclosure_tvquery, // 查看围栏
			R.id.activity_enclosure_tvreset,// 重置
			R.id.activity_enclosure_tvsetting })// 设置围栏
	private void touchSettingEnclosure(View v) {
		// Delete only opens a TCP connection here; the HTTP delete follows in socketResult once
		// the device reply is positive.
		switch (v.getId()) {
		case R.id.activity_enclosure_tvdelete:
			if (object != null && object.has("F")) {
				initData();
			}
			break;
		case R.id.activity_enclosure_tvquery:
			// The label names the target of the next press, and it flips only when that target's
			// coordinates are known.
			if (tvquery.getText().toString().equals("查看车辆")) {
				if (vehLatLng != null) {
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							vehLatLng, 15));
					tvquery.setText("查看围栏");
				}
			} else if (tvquery.getText().toString().equals("查看围栏")) {
				if (latLng != null) {
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,
							15));
					tvquery.setText("查看车辆");
				}
			}
			break;
		case R.id.activity_enclosure_tvreset:
			// Reset is local only: the circle goes back onto the vehicle at 200 m and the set
			// button returns, with no server call. isEnclosure is cleared first so the slider
			// listener accepts the change.
			isEnclosure = false;
			if (circle != null && vehLatLng != null)
				circle.setCenter(vehLatLng);
			latLng = null;
			mProgress = 0;
			if (circle != null) {
				sbprogress.setProgress(mProgress);
				circle.setRadius(200.0);
			}
			tvdelete.setVisibility(View.GONE);
			tvsetting.setVisibility(View.VISIBLE);
			break;
		case R.id.activity_enclosure_tvsetting:
			// The fence is saved around the vehicle's current "B"/"C" coordinates with the current
			// radius, not around the drawn circle's centre.
			if (object != null && object.has("F")) {
				setEnclosure("" + object.optString("F"));
			}
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
		}
		super.init(true, "围栏设置", "", null);
		// The icons must exist before initWeight, because initWeight may call drawMarker straight
		// away.
		initBitmap();
		initWeight(savedInstanceState);
		registerPositionChangeReceiver();
	}

	/**
	 * 初始化控件
	 */
	public void initWeight(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.activity_enclosure_map);
		// MapView must receive onCreate before getMap returns a usable map.
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		sbprogress
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// While a fence exists, any slider move is pushed back to mProgress, so
						// the saved radius cannot be edited.
						if (isEnclosure) {
							ToastUtil.showShort("围栏已设置");
							sbprogress.setProgress(mProgress);
						} else {
							// Slider changes take effect only once a circle has been drawn. For
							// example, progress 50 gives 50*18+200 = 1100 m.
							if (circle != null) {
								mProgress = progress;
								// 每格18米，最小200米
								radius = progress * 18 + 200;
								tvsbnumber.setText("围栏半径为:" + radius + "m");
								circle.setRadius(radius);
							}
						}
					}
				});
		// Any parse or lookup failure, including a missing extra or a missing "F", is printed and
		// leaves the map without a marker.
		data = getIntent().getStringExtra("vehicleInfo");
		try {
			object = new JSONObject(data);
			if (object != null && object.has("B") && object.has("C")) {
				drawMarker(object);
				// 判断是否已经设有电子围栏
				getEnclosure(object.getString("F"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initBitmap() {
		// Each state icon is resized by fitMarker before it is wrapped as a map descriptor.
		carParking = BitmapDescriptorFactory
				.fromBitmap(fitMarker((BitmapDrawable) getResources()
						.getDrawable(R.mipmap.ic_carpark)));
		carOnline = BitmapDescriptorFactory
				.fromBitmap(fitMarker((BitmapDrawable) getResources()
						.getDrawable(R.mipmap.ic_caronline)));
		carOffline = BitmapDescriptorFactory
				.fromBitmap(fitMarker((BitmapDrawable) getResources()
						.getDrawable(R.mipmap.ic_caroffline)));
		carAlarm = BitmapDescriptorFactory
				.fromBitmap(fitMarker((BitmapDrawable) getResources()
						.getDrawable(R.mipmap.ic_caralarm)));
	}

	public void getPopupWindow(String content, final String judge) {
		// A new view and window are created on every call. The window is not focusable, and
		// touches outside it are allowed.
		views = LinearLayout.inflate(this, R.layout.dialog_common, null);
		mSetfence = new PopupWindow(views,
				(int) (CommonUtil.getScreenWidth(MainActivity.instance) * .9),
				LayoutParams.WRAP_CONTENT);
		ppwTitle = (TextView) views.findViewById(R.id.dialog_common_title_tv);
		ppwContent = (TextView) views
				.findViewById(R.id.dialog_common_content_tv);
		ppwBack = (TextView) views.findViewById(R.id.dialog_common_certain_tv);
		ppwAgain = (TextView) views.findViewById(R.id.dialog_common_cancel_tv);
		ppwTitle.setText("网络提示");
		ppwContent.setText(content);
		ppwBack.setText("返回上一级");
		ppwAgain.setText("重试");
		mSetfence.setOutsideTouchable(true);
		mSetfence.setFocusable(false);
		mSetfence.setContentView(views);
		mSetfence.showAtLocation(views, Gravity.CENTER, 0, 0);
		ppwBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				showBackwardAnim();
			}
		});
		ppwAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetfence.dismiss();
				// judge selects which request to repeat, so it must be one of these three strings
				// to retry anything.
				if (judge.equals("Enclosure")) {
					getEnclosure("" + object.optString("F"));
				} else if (judge.equals("TCP")) {
					initData();
				} else if (judge.equals("DeleteEnclosure")) {
					getDeleteEnclosure(object.optString("F"));
				}
			}
		});
	}

	// 调整车辆图标大小
	private Bitmap fitMarker(BitmapDrawable db) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		result[0] = metrics.widthPixels;
		result[1] = metrics.heightPixels;
		Bitmap bitmap = db.getBitmap();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The target width is the screen width / 15 in integer pixels. On a 1080-px-wide screen
		// the target is 72, so a 144-px icon gets scale 0.5, and the height is scaled by the same
		// factor to keep the aspect ratio.
		float fMBitmapWdth = (float) (result[0] / 15);// 图标目标宽度：屏宽的1/15
		float marScale = fMBitmapWdth / w;
		Matrix matrix = new Matrix();
		matrix.postScale(marScale, marScale);
		Bitmap bitmap2 = Bitmap
				.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return bitmap2;
	}

	@SuppressLint("NewApi")
	private void registerPositionChangeReceiver() {
		IntentFilter filter = new IntentFilter(
				"com.galravio.enclosure_broadcast_action");
		// Android 13 and later require an export flag; not exporting limits delivery to broadcasts
		// from inside this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("com.galravio.enclosure_broadcast_action")) {
				// Only the first marker draw happens in initWeight; later positions arrive here
				// and redraw the marker only after a marker already exists.
				data = (String) intent.getExtras().get("vehicleInfo");
				try {
					object = new JSONObject(data);
					if (object != null && object.has("B")
							&& object.has("C")) {
						vehLatLng = new LatLng(object.optDouble("C"), object
								.optDouble("B"));// 经纬度
						if (mkVehicle != null) {
							mkVehicle.remove();
							drawMarker(object);
							// The circle follows the vehicle only while no fence is saved; a saved
							// fence keeps its own centre.
							if (!isEnclosure) {
								if (circle != null)
									circle.remove();
								circle = aMap.addCircle(new CircleOptions()
										.center(vehLatLng)
										.radius(radius)
										.strokeColor(Color.argb(50, 1, 1, 1))
										.fillColor(Color.argb(50, 1, 1, 1))
										.strokeWidth(5));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/** 1、查询该车是否设置围栏 */
	public void getEnclosure(String vehicleId) {
		Map<String, String> map = new HashMap<String, String>();
		// The string response "null" means no fence is stored for this uid; any other response is
		// parsed as the fence JSON.
		map.put("uid", vehicleId);
		map.put("getcircle", "");
		TrackingRequest.sendRequest(this, "Circle", map,
				new SuccessResponseListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onResponse(String response) {
						if (response.equals("null")) {
							// The default circle is added only once. If a circle already exists,
							// this reply changes nothing.
							if (circle == null) {
								isEnclosure = false;
								tvdelete.setVisibility(View.GONE);
								tvsetting.setVisibility(View.VISIBLE);
								tvsbnumber.setText("围栏半径:" + "200m");
								if (vehLatLng != null) {
									circle = aMap.addCircle(new CircleOptions()
											.center(vehLatLng).radius(radius)
											.strokeColor(Color.argb(50, 1, 1, 1))
											.fillColor(Color.argb(50, 1, 1, 1))
											.strokeWidth(5));
									aMap.animateCamera(CameraUpdateFactory
											.newLatLngZoom(vehLatLng, 15));
								}
							}
						} else {
							try {
								rltoObject = new JSONObject(response);
								if (rltoObject != null
										&& rltoObject.has("Radius")
										&& rltoObject.has("Longitude")
										&& rltoObject.has("Latitude")) {
									// A saved fence switches the UI to delete mode and redraws the
									// circle from the server's centre and radius.
									isEnclosure = true;
									tvdelete.setVisibility(View.VISIBLE);
									tvsetting.setVisibility(View.GONE);
									// Any circle already drawn (for example a default one) is
									// replaced, so the saved fence's center and radius are
									// always applied.
									if (circle != null) {
										circle.remove();
										circle = null;
									}
									if (circle == null) {
										latLng = new LatLng(rltoObject
												.optDouble("Latitude"),
												rltoObject.optDouble("Longitude"));
										circle = aMap.addCircle(new CircleOptions()
												.center(latLng)
												.radius(rltoObject
														.optInt("Radius"))
												.strokeColor(Color.argb(50, 1,
														1, 1))
												.fillColor(Color.argb(50, 1, 1,
														1)).strokeWidth(5));
										// The slider position is rebuilt from the radius with
										// integer division: 380 m gives (380-200)/18 = 10, and 390
										// m also gives 10.
										mProgress = (rltoObject
												.optInt("Radius") - 200) / 18;
										tvsbnumberRl();
										sbprogress.setProgress(mProgress);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new ErrorResponseListener() {
					@Override
					public void onErrorResponse(String error) {
						// A failed query offers a retry that repeats getEnclosure.
						getPopupWindow("获取围栏信息失败", "Enclosure");
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void tvsbnumberRl() {
		// This reads rltoObject, so it is only meaningful after a fence reply has been parsed.
		tvsbnumber.setText("围栏半径:" + rltoObject.optInt("Radius") + "m");
	}

	// 2、删除围栏信息
	public void getDeleteEnclosure(String uid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("deleteCircle", "");
		TrackingRequest.sendRequest(this, "Circle", map,
				new SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						// "true" means the fence was deleted; the circle stays drawn and the
						// slider is unlocked. Any other answer keeps delete mode and offers a
						// retry.
						if (response.equals("true")) {
							isEnclosure = false;
							tvdelete.setVisibility(View.GONE);
							tvsetting.setVisibility(View.VISIBLE);
							ToastUtil.showShort("取消围栏成功");
						} else {
							tvsetting.setVisibility(View.GONE);
							tvdelete.setVisibility(View.VISIBLE);
							getPopupWindow("取消围栏失败", "DeleteEnclosure");
						}
					}
				}, new ErrorResponseListener() {
					@Override
					public void onErrorResponse(String error) {
						// A transport error only shows a toast, with no retry popup.
						ToastUtil.showShort(error);
					}
				});
	}

	// 3、设置围栏
	public void setEnclosure(String vehid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", vehid);
		map.put("longitude", object.optString("B"));
		map.put("latitude", object.optString("C"));
		map.put("radius", "" + radius);
		TrackingRequest.sendRequest(this, "Circle", map,
				new SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						// On "true" the fence centre becomes the vehicle position, and isEnclosure
						// locks the slider.
						if (response.equals("true")) {
							isEnclosure = true;
							latLng = vehLatLng;
							tvdelete.setVisibility(View.VISIBLE);
							tvsetting.setVisibility(View.GONE);
							ToastUtil.showShort("设置围栏成功");
						} else {
							ToastUtil.showShort("设置围栏失败");
						}
					}
				}, new ErrorResponseListener() {
					@Override
					public void onErrorResponse(String error) {
						ToastUtil.showShort(error);
					}
				});
	}

	/**
	 * 画marker do:描点
	 * 
	 */
	private void drawMarker(JSONObject object) {
		// Each call adds a new marker, so callers that redraw must remove the previous mkVehicle
		// first.
		if (object != null && object.length() > 0) {
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.anchor(0.5f, 0.5f);
			mkVehicle = aMap.addMarker(markerOption);
			mkVehicle.setPeriod(25);

			Double longt = object.optDouble("B");
			Double lat = object.optDouble("C");
			int bearingt = object.optInt("E");
			int state = object.optInt("G");

			vehLatLng = new LatLng(lat, longt); // 经纬度
			// The title is the "E" value, the same field used as the bearing below.
			mkVehicle.setTitle(object.optString("E"));
			// 车辆状态
			int d0 = (state & 0x0f00) >> 8;// 报警状态
			int d1 = state & 0x000f;// 行驶状态
			int d2 = (state & 0x00f0) >> 4;// 在线状态：1：在线，其他：离线
			if (d2 == 1) {
				if (d1 == 1) {
					if (d0 == 1) {
						mkVehicle.setIcon(carAlarm);
					} else {
						mkVehicle.setIcon(carOnline);
					}
				} else {
					if (d0 == 1) {
						mkVehicle.setIcon(carAlarm);
					} else {
						mkVehicle.setIcon(carParking);
					}
				}
			} else {
				mkVehicle.setIcon(carOffline);
			}
			// The marker is rotated by 360 minus the bearing, so a bearing of 90 gives a rotation
			// angle of 270.
			mkVehicle.setRotateAngle(360 - bearingt);
			mkVehicle.setPosition(vehLatLng);// 描绘点
		}
		// These two lines run even for empty JSON, and then they reuse the previous vehLatLng.
		tvquery.setText("查看围栏");
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehLatLng, 15));
	}

	/** 创建TCP连接 */
	private void initData() {
		// Connection events are delivered to socketResult, which sends the request once the link
		// is up.
		socketTCP = new SocketTCP(TrackingApiConfig.TRACKING_COMMON_CENTER,
				socketResult, "2," + object.optString("F"));
	}

	SocketResult socketResult = new SocketResult() {
		@SuppressLint("NewApi")
		@Override
		public void content(int what, byte[] dataTcp) {
			// The what codes are 0 for connected (send the request), 1 for connect failure, 3 for
			// data received and 4 for receive failure. The socket is closed after a single reply
			// or failure.
			switch (what) {
			case 0:// 连接状态
				byte[] data = new MakePackage().generalPackage(0x05,
							object.optString("F"));
				System.out.println(new FormaterBytes().toHexString(data));
				socketTCP.sendPkg(data);
				break;
			case 1:// 创建失败
				LogUtil.i("------创建失败->");
				socketTCP.closeSocket();
				break;
			case 3:// 数据接收
				socketTCP.closeSocket();
				// Only replies with 0xF1 and 0x05 at bytes 5 and 6 are parsed, 0x05 being the code
				// the request was built with. Other replies are dropped silently.
				if ((dataTcp[5] & 0xff) == 0xF1 && (dataTcp[6] & 0xff) == 0x05) {
					String result = new MakePackage().parseBytes(dataTcp);

					if (!TextUtils.isEmpty(result)) {
						String[] data1 = result.split(",");
						// A first field of "1" goes on to the HTTP delete, and "0" offers a retry
						// of the TCP step; any other value does nothing.
						if (data1[0].equals("0")) {
							getPopupWindow("取消区域报警失败!", "TCP");
						} else if (data1[0].equals("1")) {
							getDeleteEnclosure("" + object.optString("F"));
						}
					}
				}
				break;
			case 4:// 接受失败
				LogUtil.i("------接受数据失败->");
				socketTCP.closeSocket();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs every activity lifecycle call forwarded to it.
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
		mapView.onDestroy();
		// The popup is dismissed and the receiver registered in onCreate is unregistered, so
		// neither outlives the activity.
		if (mSetfence != null && mSetfence.isShowing()) {
			mSetfence.dismiss();
		}
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
