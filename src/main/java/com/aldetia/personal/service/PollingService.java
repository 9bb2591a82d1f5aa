/*
 * Runs an Android service that polls a cloud endpoint every four seconds for the status of an
 * audio or image command, showing a toast for each status code in the reply. onCreate sets isStart
 * and starts a PollingThread; each thread sends one request, sleeps, then starts a successor.
 * Request values come from static Resource fields. Final status codes and request errors call
 * stopSelf, and onDestroy clears isStart so the next thread exits without polling.
 */
package com.aldetia.personal.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.util.ToastUtil;
import com.aldetia.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PollingService extends Service {

	public static final String ACTION = "com.ryantang.service.PollingService";

	/**
	 * Shared between the main thread and every polling thread; each thread reads it once, at the
	 * start of run.
	 */
	private boolean isStart = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 创建service
	 */
	@Override
	public void onCreate() {
		isStart = true;
		new PollingThread().start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	public void putPollAudiImg() {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("nowTime", Resource.nowTime + "");
		maps.put("multiType", Resource.multiType);
		maps.put("vehicleId", Resource.cloudVehID + "");
		maps.put("pollType", Resource.pollType);
		CloudRequest.sendRecordRequest(this, "app/App/PollCmdAudiImg.json",
				maps, new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							// Codes 1, 2, 4 and 6 let polling continue, while 3, 5, 7 and 8 stop
							// the service; any other value is ignored and polling continues.
							if (jsonObj.optString("obj").equals("1")) {
								ToastUtil.showLong("命令已下发，设备正在执行");
							} else if (jsonObj.optString("obj").equals("2")) {
								ToastUtil.showLong("设备收到命令，正在上传数据...");
								// Changes the pollType sent in every later request of this and
								// future polls.
								Resource.pollType = "2";
							} else if (jsonObj.optString("obj").equals("3")) {
								ToastUtil.showLong("音频文件创建成功");
								stopSelf();
							} else if (jsonObj.optString("obj").equals("4")) {
								ToastUtil.showLong("设备收到命令，正在上传数据...");
							} else if (jsonObj.optString("obj").equals("5")) {
								ToastUtil.showLong("图片文件创建成功");
								stopSelf();
							} else if (jsonObj.optString("obj").equals("6")) {
								ToastUtil.showLong("设备收到命令，正在上传数据...");
							} else if (jsonObj.optString("obj").equals("7")) {
								ToastUtil.showLong("上传数据失败");
								stopSelf();
							} else if (jsonObj.optString("obj").equals("8")) {
								ToastUtil.showLong("文件创建失败");
								stopSelf();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String result) {
						ToastUtil.showShort("指令发送失败");
						stopSelf();
					}
				});
	}

	class PollingThread extends Thread {

		@Override
		public void run() {
			// A thread already past this check still sends its request and starts a successor,
			// which then finds the flag false and ends the chain.
			if (isStart) {
				try {
					putPollAudiImg();
					sleep(4000);
					new PollingThread().start();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isStart = false;
		this.stopSelf();
		System.out.println("Service:onDestroy");
	}
}
