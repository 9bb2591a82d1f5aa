/*
 * Registers this device for push alarms with the server. getRegister sends the id, a credential
 * pair, the device id, a hex alarm mask and the platform to "AppRegister.json". On "OK" it stores
 * push flags and sets a push alias based on the last login type; on "FAIL" it shows the server
 * message. getMask builds the mask from a stored JSON array of {id, state} entries, and returnMask
 * and binaryString2hexString turn the 128 states into hex. Static fields hold the context and the
 * parsed array between calls.
 */
package com.galravio.personal.setting;

import android.content.Context;
import android.text.TextUtils;

import com.galravio.api.TrackingRequest;
import com.galravio.util.CommonUtil;
import com.galravio.util.IllegalQueryInfo;
import com.galravio.util.JpushUtil;
import com.galravio.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushRegister {
	/**
	 * The callback reads this static context when it sets the alias.
	 */
	public static Context context1;
	private static JSONArray jsonarray;
	private static String alarmState;
	public static void getRegister( Context context, String id,String userName,String psd) {
		PushRegister.context1 = context;
		jsonarray=null;
		alarmState="";
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", id);
		// The userName argument becomes the parameter key, with psd as its value.
		param.put(userName, psd);
		param.put("imei", CommonUtil.getDeviceID(context));
		param.put("mask", getMask());
		param.put("platform", "android");
		TrackingRequest.sendRequest2(context, "AppRegister.json", param,
				new TrackingRequest.SuccessResponseListener() {

					@Override
					public void onResponse(String res) {
						JSONObject obj = null;
						try {

							obj = new JSONObject(res);
							if (null == obj) {
								return;
							}
							if (obj.has("ret")) {

								if (obj.optString("ret").equals("OK")) {
									CommonUtil.setPreferences("isPushState",
											true);
									CommonUtil.setPreferences(
											"firstPushSetting", true);
				      				// Alias "1" marks a personal login and "2" any other.
				      				if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal",Boolean.class)) {
										JpushUtil.setAlias(PushRegister.context1,"1");
									} else {
										JpushUtil.setAlias(PushRegister.context1,"2");
									}

								} else if (obj.optString("ret").equals("FAIL")) {
									if (obj.has("msg") && !TextUtils.isEmpty(obj.optString("msg"))) {
										ToastUtil.showShort(obj.optString("msg"));
									}else{
										ToastUtil.showShort("开启推送功能失败");
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				}, new TrackingRequest.ErrorResponseListener() {

					// Request errors are ignored, and no message is shown.
					@Override
					public void onErrorResponse(String str) {

					}
				});
	}

	/**
	 * An empty stored state is replaced by the default list, which is also saved. The list is
	 * parsed into jsonarray, and each entry's state is written at index id of a 128-slot array, so
	 * ids must lie in 0 to 127.
	 */
	public static String getMask() {
		if(TextUtils.isEmpty(""+CommonUtil.getPreference("pushalarmState", String.class))){
			alarmState = IllegalQueryInfo.BYCLALARM;
			CommonUtil.setPreferences("pushalarmState",alarmState);
		}else{
			alarmState =(String) CommonUtil.getPreference("pushalarmState", String.class);
		}
		try {
			jsonarray = new JSONArray(alarmState);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int[] mask = new int[128];
		JSONObject jsonobject;
		for (int i = 0; i < jsonarray.length(); i++) {
			jsonobject = jsonarray.optJSONObject(i);
			mask[jsonobject.optInt("id")] = jsonobject.optInt("state");
		}

		String strMask = returnMask(mask, 8, "");
		return strMask;
	}

	// 递归函数
	public static String returnMask(int[] mask, int end, String strMask) {
		if (end > mask.length) {
			return strMask;
		}
		String temp = "";
		for (int i = end - 1; i >= end - 8; i--) {
			temp += mask[i];
		}
		return returnMask(mask, end + 8, strMask + binaryString2hexString(temp));
	}

	// 二进制转16进制
	public static String binaryString2hexString(String bString) {
		if (bString == null || bString.equals("") || bString.length() % 8 != 0)
			return null;
		StringBuffer tmp = new StringBuffer();
		int iTmp = 0;
		for (int i = 0; i < bString.length(); i += 4) {
			iTmp = 0;
			for (int j = 0; j < 4; j++) {
				iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
			}
			tmp.append(Integer.toHexString(iTmp));
		}
		return tmp.toString();
	}
}
