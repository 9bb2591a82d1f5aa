/*
 * Wraps the xUtils HTTP client for the platform's plain GET calls. Each public method only joins a
 * base address from TrackingApiConfig, read at call time, with a path and hands it to request.
 * request checks the network, turns the map into query parameters and passes the answer text, or a
 * fixed error text, to the listeners.
 */
package com.galravio.api;

import android.content.Context;

import com.galravio.application.TrackingApiConfig;
import com.galravio.util.CommonUtil;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * Requests to the personal/company platform, on CloudRequest's model: a GET with the map as the
 * query string, answered on the main thread. Listeners and the map may be null.
 */
public class TrackingRequest {

    public interface SuccessResponseListener {
        void onResponse(String response);
    }

    public interface ErrorResponseListener {
        void onErrorResponse(String msg);
    }

    public interface SuccessResponsByteListener {
        void onResponseByte(byte[] response);
    }

    /** An action of the platform API, such as "validate" or "Vehicle". */
    public static void sendRequest(Context context, String action, Map<String, String> mapParams,
                                   SuccessResponseListener successListener, ErrorResponseListener errorListener) {
        // With the default base, action "validate" becomes BASE + "common/validate". After an
        // invite lookup the invite's "web" value replaces that base, so it has to end with "/".
        request(context, TrackingApiConfig.TRACKING_COMMON_URL + action, mapParams, successListener, errorListener);
    }

    /** A path under an explicit base address. */
    public static void sendRecordRequest(Context context, String baseUrl, String path, Map<String, String> mapParams,
                                         SuccessResponseListener successListener, ErrorResponseListener errorListener) {
        // baseUrl and path are joined exactly as given, so one of them has to supply the "/"
        // between them.
        request(context, baseUrl + path, mapParams, successListener, errorListener);
    }

    /** A call of the push registration service. */
    public static void sendRequest2(Context context, String action, Map<String, String> mapParams,
                                    SuccessResponseListener successListener, ErrorResponseListener errorListener) {
        // Action "x" is sent to TRACKING_HTTP_URL + "http/Push/x".
        request(context, TrackingApiConfig.TRACKING_HTTP_URL + "http/Push/" + action, mapParams, successListener, errorListener);
    }

    /** Looks up the addresses that an invite code stands for. */
    public static void sendInviteRequest(Context context, Map<String, String> mapParams,
                                         SuccessResponseListener successListener, ErrorResponseListener errorListener) {
        // The code travels as a query parameter; BaseActivity.requestInvite puts it under the key
        // "Invite".
        request(context, TrackingApiConfig.TRACKING_INVITE_URL, mapParams, successListener, errorListener);
    }

    private static void request(Context context, String url, Map<String, String> mapParams,
                                final SuccessResponseListener successListener, final ErrorResponseListener errorListener) {
        // Without a connection nothing is sent, and the error listener hears at once, on the
        // caller's thread rather than through the HTTP callback.
        if (!CommonUtil.isNetworkConnected(context)) {
            if (errorListener != null) {
                errorListener.onErrorResponse("网络异常，请确认您的网络是否正常");
            }
            return;
        }
        RequestParams params = new RequestParams(url);
        // A null map sends the bare address; otherwise each entry becomes one query parameter.
        if (mapParams != null) {
            for (Map.Entry<String, String> item : mapParams.entrySet()) {
                params.addQueryStringParameter(item.getKey(), item.getValue());
            }
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (successListener != null) {
                    successListener.onResponse(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure is logged and then reported with the same timeout text, whatever
                // its cause, so listeners cannot tell causes apart.
                LogUtil.e(ex.toString());
                if (errorListener != null) {
                    errorListener.onErrorResponse("网络连接超时，请重试！");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (errorListener != null) {
                    // A cancelled request reports the exception's own text instead of a fixed
                    // message.
                    errorListener.onErrorResponse(cex.toString());
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
