/*
 * Merges vehicle details fetched over HTTP with realtime data received over a TCP socket, and
 * hands the merged JSON object to a DataResult listener. The HTTP request starts in onCreate, but
 * the socket opens only when a bound client calls setRespondListener. Once connected, the service
 * sends a query and starts a heartbeat; each realtime reply is merged in combinArray and queues
 * the next query delayedSend ms later. Connection or receive failures reconnect after 10 seconds
 * through the create runnable, and every socket action goes through the handler's message codes.
 * Fuel cut and restore settings from ControlActivity arrive in onSet and become handler messages 4
 * and 5.
 */
package com.galravio.personal.service;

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
import com.galravio.application.TrackingApiConfig;
import com.galravio.company.net.DataResult;
import com.galravio.company.net.MakePackage;
import com.galravio.company.net.SocketResult;
import com.galravio.company.net.SocketTCP;
import com.galravio.personal.monitor.ControlActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 组合实时数据服务
 *
 */
@SuppressLint("NewApi")
public class HTdataService extends Service implements ControlActivity.OnSettingChangedListener {
	/**
	 * Set in onDestroy so that onNetWork stops scheduling reconnects.
	 */
	private boolean isClose = false;
	private Context context;
	private DataResult dataResult;
	private SocketTCP socketTCP;
	private JSONArray arrayData;
	/**
	 * Stays true until the vehicle request answers with "IsOver".
	 */
	private boolean isData = true;
	/**
	 * Seconds between heartbeats, used as the fixed delay in geTheartBeatState.
	 */
	private int CycleSend = 30;// 发送时间
	/**
	 * Milliseconds after a realtime reply before the next query (message 2) is sent.
	 */
	private int delayedSend = 30000;// 响应时间
	private ScheduledExecutorService scheduledThreadPool = null;
	private HTDataBinder binder = new HTDataBinder();
	private JSONObject vehData = new JSONObject();
	/**
	 * Set when a realtime reply is empty before any data arrived, so combinArray reports the
	 * vehicle data alone with code 1.
	 */
	private boolean isnull = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registers this service for fuel-control settings, which onSet turns into handler
		// messages.
		ControlActivity ca = new ControlActivity();
		ca.setOnSettingChangedListener(HTdataService.this);
		isClose = false;
		context = HTdataService.this;
		getVehicle();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/**
	 * Requests the vehicle record with uid and token. On success it stores vehData and merges at
	 * once if realtime data already holds elements; otherwise the merge waits for the next socket
	 * reply.
	 */
	private void getVehicle() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Resource.VehID + "");
		params.put("token", Resource.Token + "");
		params.put("getForApp", "");
		TrackingRequest.sendRequest(context, "Vehicle", params, new TrackingRequest.SuccessResponseListener() {

			@Override
			public void onResponse(String result) {
				// An "IsOver" response (the service has ended) clears isData, so combinArray
				// forwards the realtime data alone, without the vehicle fields.
				if (result.contains("IsOver")) {
					isData = false;
					combinArray();
				} else {
					try {
						vehData = new JSONObject(result);
						if (arrayData != null) {
							if (arrayData.length() > 0) {
								LogUtil.i("---------http数据-----");
								combinArray();
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

			}
		}, new TrackingRequest.ErrorResponseListener() {

			@Override
			public void onErrorResponse(String error) {
				ToastUtil.showShort(error);
			}
		});
	}

	/**
	 * Builds a new SocketTCP on each call; the outcome arrives as a state code in socketResult.
	 */
	private void initData() {
		socketTCP = new SocketTCP(TrackingApiConfig.TRACKING_COMMON_CENTER, socketResult, "2," + Resource.VehID);
	}

	/**
	 * State codes: 0 connected, 1 connect failed, 3 packet received, 4 receive failed. For
	 * received packets, bytes 5 and 6 choose the handling: F1 02 is parsed as a JSON array of
	 * realtime data, F1 00 is only logged, and F1 04 is shown as a toast.
	 */
	SocketResult socketResult = new SocketResult() {
		@Override
		public void content(int state, byte[] data) {
			switch (state) {
			case 0:// 创建成功
				// Drops any pending query and sends one at once; the heartbeat pool is created
				// only once, so later reconnects keep the existing one.
				handler.removeCallbacks(runnable);
				handler.sendEmptyMessage(2);
				if (scheduledThreadPool == null) {
					geTheartBeatState();// 开启定时到执行发送数据
				}
				break;
			case 1:// 创建失败
				LogUtil.i("------创建失败->");
				socketTCP.closeSocket();
				onNetWork();
				break;
			case 3:// 接收成功---通用
				LogUtil.i("接收成功---->" + data);
				if ((data[5] & 0xFF) == 0xF1 && (data[6] & 0xFF) == 0x02) {
					try {
						MakePackage mp = new MakePackage();
						String dataTcp = mp.parseBytes(data);
						if (dataTcp != null && dataTcp.toString().length() > 0) {
							arrayData = new JSONArray(dataTcp);
							LogUtil.i("---------实时数据-----");
							combinArray();
							// Polling is driven by replies: each non-empty realtime reply queues
							// exactly one further query.
							handler.postDelayed(runnable, delayedSend);
						} else {
							if (arrayData == null) {
								isnull = true;
								combinArray();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if ((data[5] & 0xFF) == 0xF1 && (data[6] & 0xFF) == 0x00) {
					LogUtil.i(data + "");
				}
				if ((data[5] & 0xFF) == 0xF1 && (data[6] & 0xFF) == 0x04) {
					MakePackage mp = new MakePackage();
					String dataTcp = mp.parseBytes(data);
					System.out.println(dataTcp);
					// The toast shows the text after the last comma, e.g. "a,b,msg" gives "msg";
					// with no comma, index is -1 and the whole string is shown.
					int index = dataTcp.lastIndexOf(",");
					String errResult = dataTcp.substring(index + 1);
					ToastUtil.showShort(errResult);
				}
				break;
			case 4:// 收取失败
				LogUtil.i("------接受数据失败->");
				socketTCP.closeSocket();
				onNetWork();
				break;
			default:
				break;
			}
		}
	};

	Runnable runnable = new Runnable() {
		public void run() {
			handler.sendEmptyMessage(2);
		}
	};
	/**
	 * Posted with a 10-second delay by onNetWork to rebuild the socket through message 1.
	 */
	Runnable create = new Runnable() {
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			byte[] buff1 = null;
			switch (msg.what) {
			case 1:
				initData();
				break;
			case 2:// 查询请求
				buff1 = new MakePackage().generalPackage(2, "2," + Resource.VehID);
				socketTCP.sendPkg(buff1);
				break;
			case 3:// 心跳
				buff1 = new MakePackage().generalPackage(0, "");
				socketTCP.sendPkg(buff1);
				break;
			case 4:// 熄火
				buff1 = new MakePackage().generalPackage(4, Resource.VehID + "" + "," + "1" + ",");
				socketTCP.sendPkg(buff1);
				break;
			case 5:// 点火
				buff1 = new MakePackage().generalPackage(4, Resource.VehID + "" + "," + "2" + ",");
				socketTCP.sendPkg(buff1);
				break;
			}
		};
	};

	/**
	 * 网络状态判断
	 */
	private void onNetWork() {
		if (isClose == true) {
			return;
		}
		if (!CommonUtil.isNetworkConnected(context)) {// 网络不可用
			ToastUtil.showShort("网络不可用,请检查...");
			if (dataResult != null) {
				// While offline, the listener gets code 3 with the last vehicle data.
				dataResult.content(3, vehData);
			}
			// Both branches retry after 10 seconds; only the toast and listener call differ.
			handler.postDelayed(create, 10 * 1000);// 10秒钟后重试
		} else {
			handler.postDelayed(create, 10 * 1000);// 10秒钟后重试
		}
	}

	/**
	 * 心跳状态
	 */
	private void geTheartBeatState() {
		// The first heartbeat goes out 1 second after scheduling, then CycleSend seconds after
		// each previous run ends.
		if (scheduledThreadPool == null) {// 判断定时器是否为空
			scheduledThreadPool = Executors.newScheduledThreadPool(5);// 开启定时去到访问服务器
		} else {
			scheduledThreadPool.shutdown();// 关闭定时器
		}
		scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(3);// 发送心跳
			}
		}, 1, CycleSend, TimeUnit.SECONDS);
	}

	/**
	 * 融合数据
	 */
	private void combinArray() {
		// With isData false, the first realtime object is sent alone with code 0. Otherwise, once
		// both sources are non-empty, the vehicle keys C, H, D, B, F and G are written onto the
		// first realtime element, which is sent with code 0.
		if (isData == false) {
			if (dataResult != null && arrayData != null && arrayData.length() > 0) {
				dataResult.content(0, arrayData.optJSONObject(0));
			}
		} else {
			if (arrayData == null && vehData != null && isnull) {
				dataResult.content(1, vehData);
			} else {
				if (vehData != null && arrayData != null) {
					if (vehData.length() > 0 && arrayData.length() > 0) {
						JSONObject object2 = arrayData.optJSONObject(0);
						try {
							object2.put("vehName", vehData.optString("C"));
							object2.put("BZ", vehData.optString("H"));
							object2.put("type", vehData.optString("D"));
							object2.put("SIM", vehData.optString("B"));//卡号
							object2.put("DeviceNo", vehData.optString("F"));//设备号
							object2.put("CameraNo", vehData.optString("G"));//视频号
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (dataResult != null) {
							dataResult.content(0, object2);
						}
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Set first so that failure callbacks arriving during teardown do not schedule another
		// reconnect.
		isClose = true;
		handler.removeCallbacks(create);
		handler.removeCallbacks(runnable);
		if (scheduledThreadPool != null) {
			scheduledThreadPool.shutdown();
		}
		if (socketTCP != null) {
			socketTCP.closeSocket();
		}
		super.onDestroy();
	}

	/**
	 * Closes any open socket and cancels a pending reconnect before opening a fresh one, so each
	 * call restarts the connection for the new listener.
	 */
	public void setRespondListener(DataResult dataResult) {
		this.dataResult = dataResult;
		if (socketTCP != null) {
			socketTCP.closeSocket();
			handler.removeCallbacks(create);
		}
		initData();
	}

	public class HTDataBinder extends Binder {
		public HTdataService getService() {
			return HTdataService.this;
		}
	}

	/**
	 * Values other than 1 and 2 are ignored.
	 */
	@Override
	public void onSet(int set) {
		switch (set) {
		case 1:// 断油电
			handler.sendEmptyMessage(4);
			break;
		case 2:// 供油电
			handler.sendEmptyMessage(5);
			break;
		}
	}
}
