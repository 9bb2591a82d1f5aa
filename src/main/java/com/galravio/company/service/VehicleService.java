/*
 * Loads group and vehicle arrays over HTTP through TrackingRequest and delivers them to EmuResult
 * and VehicleResult listeners. setRespondListener stores both listeners and posts messages 0 and
 * 1, so the handler starts the group request and then the first vehicle page. Vehicle pages are
 * requested one index at a time and addToVehicleArray appends each array reply to arrayVehicles,
 * until a JSON object reply stops the paging; an object with IsOver hands the collected array to
 * the vehicle listener with code 0.
 */
package com.galravio.company.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.company.interfas.EmuResult;
import com.galravio.company.interfas.VehicleResult;
import com.galravio.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * @Description: 返回车辆数据
 */
public class VehicleService extends Service {
	private VehicleBinder binder = new VehicleBinder();
	private VehicleResult vehicleResult;
	private EmuResult emuResult;
	private JSONArray arrayVehicles;
	private JSONArray arrayEmus;
	private ScheduledExecutorService scheduledThreadPool;
	private Context context;
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	private void getEmuArray() {
		// 获取监控对象信息
		Map<String, String> mapEmus = new HashMap<>();
		mapEmus.put("token", "");
		mapEmus.put("uid", Resource.EVUid);
		// r carries a fresh random value on every request.
		mapEmus.put("r", "" + Math.random());
		TrackingRequest.sendRequest(context, "VehGroup", mapEmus, new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String result) {
						try {
							// An object reply with IsOver gives the group listener code 0 and an
							// empty array, and an object without it is ignored; any other reply is
							// parsed as an array and sent with code 1, and parse failures are only
							// printed.
							if (result.startsWith("{") && result.endsWith("}")) {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.has("IsOver")) {
									JSONArray arrayData = new JSONArray();
									emuResult.content(0, arrayData);
								}
							} else {
								arrayEmus = new JSONArray(result);
								if (null != emuResult)
									emuResult.content(1, arrayEmus);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {

					@Override
					public void onErrorResponse(String error) {
						ToastUtil.showShort(error);
					}
				});
	}

	private void getVehiclesArray(final int index) {
		// Index 0 starts a new fetch and discards any vehicles collected before.
		if (index == 0) {
			arrayVehicles = new JSONArray();
		}
		// 获取监控对象信息
		Map<String, String> mapVehicles = new HashMap<String, String>();
		mapVehicles.put("token", Resource.EVToken);
		mapVehicles.put("uid", Resource.EVUid);
		mapVehicles.put("index", index + "");
		mapVehicles.put("r", "" + Math.random());
		TrackingRequest.sendRequest(context, "Vehicle", mapVehicles, new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String result) {
						// False means the page was an array or could not be parsed, so the next
						// index is requested; each request waits for the previous response, which
						// keeps the pages in order.
						boolean is = addToVehicleArray(result);
						if (!is) {
							getVehiclesArray(index + 1);
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {

					@Override
					public void onErrorResponse(String error) {
						ToastUtil.showShort(error);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 获取监控组
				getEmuArray();

			} else if (msg.what == 1) {
				// 获取车辆
				getVehiclesArray(0);

			}
		};
	};

	private boolean addToVehicleArray(String result) {
		boolean is = false;
		try {
			// Pages are spliced as text: with arrayVehicles [1,2] and reply [3], oldData becomes
			// "[1,2," and appending "3]" gives [1,2,3].
			if (null != arrayVehicles && arrayVehicles.length() != 0) {
				if (result.startsWith("[") && result.endsWith("]")) {
					String oldData = arrayVehicles.toString();
					oldData = oldData.substring(0, oldData.length() - 1) + ",";
					String newData = oldData + result.substring(1, result.length());
					arrayVehicles = new JSONArray(newData);
				} else if (result.startsWith("{") && result.endsWith("}")) {
					// Any object reply sets is and ends the paging, but only one holding IsOver
					// reaches the listener; if parsing throws first, is stays false.
					JSONObject jsonObject = new JSONObject(result);
					is = true;
					if (jsonObject.has("IsOver")) {
						if (null != vehicleResult) {
							vehicleResult.content(0, arrayVehicles);
						}
					}
				}
			} else {
				if (result.startsWith("{") && result.endsWith("}")) {
					JSONObject jsonObject = new JSONObject(result);
					is = true;
					if (jsonObject.has("IsOver")) {
						if (null != vehicleResult) {
							vehicleResult.content(0, arrayVehicles);
						}
					}
				} else {
					// With nothing collected yet, an array reply becomes the first page.
					arrayVehicles = new JSONArray(result);
				}
			}
		} catch (Exception e) {
			LogUtil.i("拼接车辆数组出错",e);
		}
		return is;
	}

	public void setRespondListener(VehicleResult vehicleResult, EmuResult emuResult) {
		this.vehicleResult = vehicleResult;
		this.emuResult = emuResult;
		// Message 0 is sent before message 1, so the group request starts before the first vehicle
		// page.
		handler.sendEmptyMessage(0);
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (scheduledThreadPool != null) {
			scheduledThreadPool.shutdown();
		}
		LogUtil.d("--->VehileService");
	}

	public class VehicleBinder extends Binder {
		public VehicleService getService() {
			return VehicleService.this;
		}
	}
}
