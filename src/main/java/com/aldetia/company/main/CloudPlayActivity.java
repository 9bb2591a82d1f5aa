/*
 * Plays back a recorded vehicle track on an AMap map. The track is a JSON array of points taken
 * from CloudPathActivity.listNotes at the intent's index. A background thread converts each GPS
 * point into map coordinates and gathers the min/max bounds. The handler then draws the markers,
 * line and info bar on the UI thread. Playback is a self-reposting runnable that sends message 0
 * every TimeCycle milliseconds; each message advances playIndex by one point, moves the vehicle
 * marker and refreshes the texts. The play button's tag ("Stop", "Play" or "Pause") is the
 * playback state that the speed buttons and the play toggle read.
 */
package com.aldetia.company.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.monitor.CoderResult;
import com.galravio.company.monitor.GeoCoder;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPlayActivity extends BaseActivity implements View.OnClickListener,AMap.OnMarkerClickListener{
	private final Context context ;
	private LinearLayout linear;
	
	/**
	 * Handler message codes. Play_Doing is 0, which is the code the runnable sends with
	 * sendEmptyMessage(0); Play_Finish has no case of its own and so reaches the default branch.
	 */
	private final int Play_Doing = 0;
	private final int Play_Finish = 3;
	private final int Play_Init = 4;
	private final int INIT_PATH_DATA_DONE = 5;
	private ImageView tvBack;
	private ImageView ivMapType;
	
	private boolean isPlayed = false;
	/**
	 * Seeds only the first speed label; once playback runs, the label is computed from TimeCycle
	 * instead.
	 */
	private int playMultiple = 2;//播放倍数
	/**
	 * Delay between playback steps. The speed buttons keep it between 125 and 2000 ms, and the
	 * label shows 2000/TimeCycle, so 1000 reads as 2x and 125 as 16x.
	 */
	private int TimeCycle = 1000;//播放间隔时间
	private TextView tvSkMultiple;
	private TextView tvSkProgreass;
	private int[] displayPx;
	private LinearLayout layoutBottom;
	private TextView tvInfoTime;
	private TextView tvInfoVelocity;
	private TextView tvInfoMile;
	private TextView tvInfoState;
	private MapView mapView;
	private AMap aMap;
	private UiSettings uiSettings;
	private BitmapDescriptor carParking;
	private BitmapDescriptor iconParking;
	private BitmapDescriptor iconStart;
	private BitmapDescriptor iconEnd;
	private BitmapDescriptor carOnline;
	private ImageView ivSlow;
	private ImageView ivPlay;
	private ImageView ivFast;
	/**
	 * Index into arrayPath of the next point to play. It survives a pause and returns to 0 only
	 * after the last point has been shown.
	 */
	private int playIndex;
	private PolylineOptions polylineOptions;
	private String vehtype = null;
	private TextView tvTitle;
	private Map<String, String> mapPlay;
	private JSONArray arrayPath;
	private Marker markerVehicle;
	CoordinateConverter converter;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Holds {minLat, minLon, maxLat, maxLon}. The background thread in initPath fills it, and
	 * loadPath reads it afterwards.
	 */
	private double[] locaitonBounds;
	private ProgressDialog progressDialog;
	public CloudPlayActivity() {
		this.context = this;
		// The runnable reposts itself after every send, so it keeps running until removeCallbacks
		// is called. Each restart removes it first so that only one chain is pending; two chains
		// would step twice per cycle.
		runnable = new Runnable() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				handler.postDelayed(this, TimeCycle);
			}
		};
		// A Handler built without a Looper binds to the thread that creates the activity, so
		// messages sent from initPath's worker thread are handled on the UI thread.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Play_Doing:
					playPath();
					break;
				case Play_Init:
					initPath(true);
					break;
				case INIT_PATH_DATA_DONE://完成轨迹数据更新视图，并取消进度条
					loadPath();
					if(progressDialog!=null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					break;
				default:
					break;
				}
			}
		};
	}
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		// initWidget must run before initBitmap, because fitMarker needs displayPx. The Play_Init
		// message that initData sends is queued, so initPath runs only after onCreate returns, by
		// which time aMap has been set.
		initWidget();
		initBitmap();
		initData(savedInstanceState);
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
		// Stopping the chain and tagging "Pause" lets the play button resume from the current
		// playIndex.
		handler.removeCallbacks(runnable);
		ivPlay.setImageResource(R.mipmap.ic_play_play);
		ivPlay.setTag("Pause");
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_play_textview_back:
			((Activity) context).finish();
			showBackwardAnim();
			break;
		case R.id.activity_play_imageview_fast:
			// Speeds up only while playing. From 1000 the delay halves to 500, 250 and then 125,
			// where the >=250 check stops it. Reposting the runnable applies the new delay at
			// once.
			if (ivPlay.getTag().equals("Play")&&TimeCycle>=250) {
				TimeCycle=TimeCycle/2;
				handler.removeCallbacks(runnable);
				handler.post(runnable);
			}
			break;
		case R.id.activity_play_imageview_play:
			Object tag = ivPlay.getTag(); 
			// "Stop" or "Pause" starts the chain; "Play" pauses it.
			if (tag.equals("Stop")||tag.equals("Pause")) {
				
				handler.removeCallbacks(runnable);
				handler.post(runnable);
				ivPlay.setImageResource(R.mipmap.ic_play_pause);
				ivPlay.setTag("Play");
			} else{
				handler.removeCallbacks(runnable);
				ivPlay.setImageResource(R.mipmap.ic_play_play);
				ivPlay.setTag("Pause");
			}
			if(marker!=null){
				marker.destroy();
			}
			break;
		case R.id.activity_play_imageview_slow:
			// Slows down only while playing. From 125 the delay doubles up to 2000, since 1000
			// still passes the <=1000 check.
			if (ivPlay.getTag().equals("Play")&&TimeCycle<=1000) {
				TimeCycle=TimeCycle*2;
				handler.removeCallbacks(runnable);
				handler.post(runnable);
			}
			
			break;
		case R.id.activity_play_imageview_maptype:
			// Switches only between satellite and normal; any other map type is left as it is.
			if(aMap.getMapType()==AMap.MAP_TYPE_SATELLITE){
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				ToastUtil.showShort("正在切换为普通地图");
			}else if(aMap.getMapType()==AMap.MAP_TYPE_NORMAL){
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				ToastUtil.showShort("正在切换为卫星地图");
			}
			break;
		default:
			break;
		}
	}

	private void initWidget() {
		linear = (LinearLayout) findViewById(R.id.activity_play_linear);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ImmersedStatusbarUtils.initAfterSetContentView(CloudPlayActivity.this, linear);
		}
		tvBack = (ImageView) findViewById(R.id.activity_play_textview_back);
		tvTitle= (TextView) findViewById(R.id.activity_play_textview_title);
		mapView = (MapView) findViewById(R.id.activity_play_mapview);
		
		tvInfoTime = (TextView) findViewById(R.id.activity_play_textview_info_time);
		tvInfoVelocity = (TextView) findViewById(R.id.activity_play_textview_info_velocity);
		tvInfoMile= (TextView) findViewById(R.id.activity_play_textview_info_mile);
		tvInfoState= (TextView) findViewById(R.id.activity_play_textview_info_state);
		
		tvSkProgreass= (TextView) findViewById(R.id.activity_play_textview_seekbar_progress);
		tvSkMultiple= (TextView) findViewById(R.id.activity_play_textview_seekbar_multiple);
		layoutBottom= (LinearLayout) findViewById(R.id.activity_play_layout_bottom);
		ivSlow= (ImageView) findViewById(R.id.activity_play_imageview_slow);
		ivPlay= (ImageView) findViewById(R.id.activity_play_imageview_play);
		ivMapType = (ImageView) findViewById(R.id.activity_play_imageview_maptype);
		ivPlay.setTag("Stop");
		ivFast= (ImageView) findViewById(R.id.activity_play_imageview_fast);
		converter  = new CoordinateConverter(this); 
		// CoordType.GPS 待转换坐标类型
		converter.from(CoordinateConverter.CoordType.GPS);
		// displayPx[0] is used as the width and displayPx[1] as the height, by fitMarker and by
		// the bottom bar sizing.
		displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
		
	}
	
	private void initData(Bundle savedInstanceState) {
		try {
			
			Intent intent = getIntent();
			vehtype = intent.getStringExtra("vehtype");
			// An exception from this lookup, such as a bad index, is caught. mapPlay then stays
			// null, so the toast below is shown and no Play_Init is sent.
			int index = intent.getIntExtra("index", 0);
			mapPlay = CloudPathActivity.listNotes.get(index);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		if (mapPlay==null||mapPlay.size()==0) {
			
			ToastUtil.showShort("没有轨迹信息");
		}else {
			try {
				String strPath= mapPlay.get("path");
				// Each element is later read by single-letter keys: a/o for latitude/longitude, s
				// for speed, g for mileage, t for time, d for heading, and i/e/x for state flags.
				arrayPath= CommonUtil.changeJSONArray(new JSONArray(strPath));//数据处理
				handler.sendEmptyMessage(Play_Init);
			} catch (Exception e) {
				Log.e("initData", "Exception", e);
			}
		}
		if (mapPlay!=null) {
			tvTitle.setText(mapPlay.get("plate"));
		}
		
		tvBack.setOnClickListener(this);
		//处理底部人进度等信息展示区域大小
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutBottom.getLayoutParams();
		// The bar takes a fifteenth of the screen height, e.g. 1800 px gives 120 px.
		layoutParams.height= displayPx[1]/15;
		layoutBottom.setLayoutParams(layoutParams);
		
		// The MapView needs onCreate before getMap, and it also needs the lifecycle calls
		// forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		aMap = mapView.getMap();
		uiSettings = aMap.getUiSettings();//实例UiSettings类对象
		uiSettings.setScaleControlsEnabled(true);//控制比例尺控件是否显示
		uiSettings.setTiltGesturesEnabled(true);//设置地图是否可以倾斜
		uiSettings.setRotateGesturesEnabled(false);//地图旋转手势
		uiSettings.setZoomControlsEnabled(false);
		
		ivSlow.setOnClickListener(this);
		ivPlay.setOnClickListener(this);
		ivFast.setOnClickListener(this);
		ivMapType.setOnClickListener(this);
		aMap.setOnMarkerClickListener(this);
	
	}
	private void initBitmap(){
		iconStart = BitmapDescriptorFactory.fromResource(R.mipmap.ic_mk_start);
		iconEnd = BitmapDescriptorFactory.fromResource(R.mipmap.ic_mk_end);
		iconParking = BitmapDescriptorFactory.fromResource(R.mipmap.ic_play_path_parking);
		iconspot = BitmapDescriptorFactory.fromResource(R.mipmap.ic_blue_3);
		// Only the two vehicle icons are scaled through fitMarker; the other icons keep their
		// resource size.
		carParking = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_carpark)));
		carOnline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caronline)));
	}

	private BitmapDescriptor iconspot;
	
	private Bitmap fitMarker(BitmapDrawable bd_marker) {
		 // 获取bitmap大小
        Bitmap bitmap = bd_marker.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 设置想要的大小
        int newWidth = displayPx[0]/20;//这里看情况而定
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                width, height, matrix, true);
        return newBitmap;
	}
	/**
	 * 初始化轨迹，方便后面核心轨迹播放
	 */
	private void initPath(boolean isShowDialog) {
		// The caller in the handler always passes true.
		if (isShowDialog) {
			progressDialog= CommonUtil.showProgressDialog(CloudPlayActivity.this, "正在绘制轨迹，请稍候...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A slot that holds zero or less counts as unset and takes the current value.
					// For points (30.5,120.2) and (30.3,120.4) the result is
					// {30.3,120.2,30.5,120.4}. The bounds use the raw values read from the array,
					// while the line holds converted points.
					locaitonBounds = new double[4];
					polylineOptions = new PolylineOptions();
					for (int i = 0; i < arrayPath.length(); i++) {
						JSONObject object = arrayPath.optJSONObject(i);
						double latitude = object.optDouble("a");
						double longitude = object.optDouble("o");
						if (locaitonBounds[0]<=0) {
							locaitonBounds[0] = latitude;
						}else if (locaitonBounds[0]>latitude) {
							locaitonBounds[0] = latitude;
						}
						if (locaitonBounds[1]<=0) {
							locaitonBounds[1] = longitude;
						}else if (locaitonBounds[1]> longitude) {
							locaitonBounds[1] = longitude;
						}
						if (locaitonBounds[2]<=0) {
							locaitonBounds[2] = latitude;
						}else if (locaitonBounds[2]< latitude) {
							locaitonBounds[2] = latitude;
						}
						if (locaitonBounds[3]<=0) {
							locaitonBounds[3] = longitude;
						}else if (locaitonBounds[3]< longitude) {
							locaitonBounds[3] = longitude;
						}
						// The converter keeps the last coordinate given to coord(), so every
						// convert() must follow its own coord() call.
						converter.coord(new LatLng(latitude, longitude));
						polylineOptions.add(converter.convert());
						// INIT_PATH_DATA_DONE is sent after the last point, or after the loop
						// when the array is empty, so the progress dialog is always closed.
						if (i==arrayPath.length()-1) {
							handler.sendEmptyMessage(INIT_PATH_DATA_DONE);//初始化轨迹完成
						}
					}
					if (arrayPath.length()==0) {
						handler.sendEmptyMessage(INIT_PATH_DATA_DONE);
					}
				}
			}).start();
			
		}
		
	}
	
	/**
	 * 加载轨迹到地图界面上	
	 */
	private void loadPath() {
		 // Each array element adds exactly one point, so point i matches arrayPath element i.
		 List<LatLng> points =	polylineOptions.getPoints();
		 if (points!=null&&points.size()>0) {
			 // The start and end markers need at least two points. Each marker's zIndex is set to
			 // its array index, which setMarkerOption reads back to find that point's data.
			 if(points.size()>=2){
				 MarkerOptions options = new MarkerOptions();
				 options.anchor(0.5f, 1f);
				 options.position(points.get(0));
				 options.icon(iconStart);
				 options.zIndex(0);
				 aMap.addMarker(options);
					
				 options = new MarkerOptions();
				 options.anchor(0.5f, 1f);
				 options.position(points.get(points.size()-1));
				 options.icon(iconEnd);
				 options.zIndex(points.size()-1);
				 aMap.addMarker(options);
			 }
			 // A vehtype containing "A5" but not "A5E" gets a dot marker on every interior point
			 // and no line, so three points give one dot at index 1. Any other vehtype gets the
			 // line plus parking markers.
			 if(vehtype.contains("A5")&&!vehtype.contains("A5E")){
				 if (points.size()>2) {
					 MarkerOptions options = new MarkerOptions();
					 for (int i = 1; i < points.size()-1; i++) {
						 options = new MarkerOptions();
						 options.anchor(0.5f, 1f);
						 options.position(points.get(i));
						 options.icon(iconspot);
						 options.zIndex(i);
						 aMap.addMarker(options);
					 }
					
				 }
			 } else{
				 aMap.addPolyline(polylineOptions.color(Color.rgb(18, 182, 247)));
				 JSONObject object = new JSONObject();
				 for (int i = 0; i < arrayPath.length(); i++) {
				 	try {
				 		object = arrayPath.getJSONObject(i);
				 		// A marker is added for each point whose x is not 1; an x of 1 is the
				 		// value that playPath shows as driving.
				 		if (object.optInt("x")!=1) {
				 			LatLng latLng = new LatLng(Double.valueOf(object.optString("a"))
				 					, Double.valueOf(object.optString("o")));
				 			converter.coord(latLng);
				 			MarkerOptions options = new MarkerOptions();
				 			options.anchor(0.5f, 1f);
				 			options.icon(iconParking);
				 			options.zIndex(i);
				 			options.position(converter.convert());
				 			aMap.addMarker(options);
				 		}
				 	} catch (JSONException e) {
				 		e.printStackTrace();
				 	}
				 }
			 }
			
			LatLng southwest = new LatLng(locaitonBounds[0], locaitonBounds[1]);//南西
			LatLng northeast = new LatLng(locaitonBounds[2], locaitonBounds[3]);//北东
			LatLngBounds bounds = new LatLngBounds(southwest, northeast);//最小矩形
			int[] displayPx = CommonUtil.getDisplayPx(context);
			// Fits the bounds into the full display size with 50 px of padding.
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, displayPx[0], displayPx[1], 50));
			// When the minimum equals the maximum, as with a single distinct position, the camera
			// is centred on that point over 500 ms.
			if(locaitonBounds[0]>0&&locaitonBounds[1]>0&&
					locaitonBounds[0]==locaitonBounds[2]&&locaitonBounds[1]==locaitonBounds[3]){
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(southwest), 500, null);
			}
		 }
		tvInfoTime.setText("时间:--");
		// The text takes a third of the bar height, e.g. 1800/15/3 = 40 px.
		tvInfoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1]/15/3);
		tvInfoVelocity.setText("速度:--");
		tvInfoVelocity.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1]/15/3);
		tvInfoMile.setText("里程:--");
		tvInfoMile.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1]/15/3);
		tvInfoState.setText("状态:--");
		tvInfoState.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1]/15/3);
		tvSkProgreass.setText("播放进度:"+ (arrayPath.length()==0 ? 0 : playIndex*100/arrayPath.length())+"%");
		tvSkProgreass.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1]/15/3);
		tvSkMultiple.setText("播放速度:"+playMultiple+"倍");
		tvSkMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1]/15/3);
	}
	private String location = "";
	private String acc;
	private void playPath() {
		// If no path has been loaded, playback stops at once and the button goes back to "Stop".
		if (polylineOptions==null||arrayPath==null) {
			handler.removeCallbacks(runnable);
			ivPlay.setImageResource(R.mipmap.ic_play_play);
			ivPlay.setTag("Stop");
			return;
		}
		// isPlayed makes the first step add the line to the map; later steps and later runs skip
		// it.
		if (!isPlayed) {
			aMap.addPolyline(polylineOptions.color(Color.rgb(18, 182, 247)));
		}
		isPlayed = true;
		// At the end the chain is removed and playIndex is reset, so the next press of Play starts
		// again from the first point.
		if (playIndex>=arrayPath.length()) {
			handler.removeCallbacks(runnable);
			handler.sendEmptyMessage(Play_Finish);
			playIndex=0;
			ivPlay.setImageResource(R.mipmap.ic_play_play);
			tvSkProgreass.setText("播放进度:"+100+"%");
			ivPlay.setTag("Stop");
		} else{
			JSONObject object = arrayPath.optJSONObject(playIndex);
			// Integer division is used, e.g. with 8 points and playIndex 3 this gives 4*100/8 =
			// 50%.
			tvSkProgreass.setText("播放进度:"+(playIndex+1)*100/arrayPath.length()+"%");
			tvSkMultiple.setText("播放倍数:"+2000/TimeCycle+"倍");
			tvInfoTime.setText("时间:"+ object.optString("t"));
			tvInfoVelocity.setText("速度:"+ object.optString("s")+"km/h");
			tvInfoMile.setText("里程:"+object.optString("g")+"km");
			
			String located =object.optString("i").equals("1")?"已定位":"";
			String accState =object.optString("e").equals("0")?"ACC开":"ACC关";
			// An x of "1" maps to driving, "2" to parked, and anything else to offline.
			String state =object.optString("x").equals("1")?"行驶":(object.optString("x").equals("2")?"停车":"离线");
			tvInfoState.setText("状态:"+located+"\t"+accState+"\t"+ state);
			int headto = object.optInt("d");
			float velocity = (float) object.optDouble("s");
			double latitude = object.optDouble("a");
			double longitude = object.optDouble("o");
			LatLng latLng = new LatLng(latitude, longitude);
			converter.coord(latLng);
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(converter.convert()));
			// The vehicle marker is created on the first step and reused afterwards. It is moved
			// to the converted point on the next line.
			if (markerVehicle==null) {
				markerVehicle = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f));
			}
			markerVehicle.setPosition(converter.convert());
			// The heading d is applied as 360 - d, e.g. d = 90 gives 270.
			markerVehicle.setRotateAngle(360 - headto);
			// A speed above zero uses the moving icon; zero or a missing value uses the parked
			// icon.
			if (velocity > 0) {
				markerVehicle.setIcon(carOnline);
			} else {
				markerVehicle.setIcon(carParking);
			}
			playIndex++;
		}
	}
	private String currentInfo;
	private MarkerOptions pointOptions;
	Marker marker;
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Tapping a marker whose window is open closes it, except for the vehicle marker, and
		// returning true consumes the tap. Otherwise the window is filled with a placeholder
		// address and shown, and false lets the map run its default handling too.
		if (marker.isInfoWindowShown()) {
			if (!marker.equals(markerVehicle)) {
				marker.hideInfoWindow();
			}
			return true;
		}
		setMarkerOption(marker,"地址:正在获取...");
		marker.showInfoWindow();
		return false;
	}
	private void setMarkerOption(final Marker marker, String str) {
		final MarkerOptions options = marker.getOptions();
		pointOptions =options;
		// The marker's zIndex is used as the index into arrayPath, which is the invariant set in
		// loadPath.
		JSONObject object = arrayPath.optJSONObject((int)pointOptions.getZIndex());
		
		if (object.optString("i").equals("1")) {
			location="已定位"+"\t";
		}
		if (object.optString("e").equals("0")) {
			acc="ACC开";
		}else {
			acc="ACC关";
		}
		double latitude = object.optDouble("a");
		double longitude = object.optDouble("o");
		final LatLng latLng = new LatLng(latitude, longitude);
		converter.coord(latLng);
		final String info="速度:"+ object.optString("s")+"km/h"
				+"\n里程:"+object.optString("g")+"km"
				+"\n时间:"+object.optString("t").replace("~~", "~\r\n\t\t\t")
				+"\n"+str;
		final String title="状态:"+location+acc;
		// Geocoding is requested only for the placeholder text, which is the text onMarkerClick
		// passes.
		if(str.equals("地址:正在获取...")){
			// The geocode result replaces the placeholder inside this marker's own copy of the
			// info text, so a later tap on another marker does not change it.
			new GeoCoder(context, latLng, new CoderResult() {
				@Override
				public void address(String msg, String msgDetail) {
					String address;
					// A null result shows the failure text in place of an address.
					if (msg==null) {
						address = "地址:获取地址失败...";
					} else {
						address = "地址:"+new CommonUtil().lengthDivision(12, msg);
					}
					String replace=info.replace("地址:正在获取...", address);
					options.title(title);
					options.snippet(replace);
					marker.setMarkerOptions(options);
					marker.showInfoWindow();
				}
			});
		}
		
		// The placeholder info is shown right away; the geocoder callback later replaces the
		// snippet on the same marker.
		currentInfo=info;
		pointOptions.title("状态:"+location+"\t"+acc);
		pointOptions.snippet(currentInfo);
		marker.setMarkerOptions(pointOptions);
		
	}
}
