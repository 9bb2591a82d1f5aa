/*
 * Sends GET requests to the tracking server and passes results to success or error listeners.
 * sendRecordRequest and sendRequestByte check connectivity, prefix
 * TrackingApiConfig.TRACKING_HTTP_URL to the path and add the map entries as query parameters.
 * They then start an asynchronous xUtils request for a String or a byte-array body. The String
 * path keeps one static cookie value across calls: each success copies it from the xUtils cookie
 * store, and later requests send it back as a Cookie header. get is a separate blocking fetch of a
 * gzip-encoded vehicle-info URL.
 */
package com.aldetia.api;

import android.content.Context;
import android.util.Log;

import com.galravio.api.TrackingRequest;
import com.galravio.application.TrackingApiConfig;
import com.galravio.util.CommonUtil;

import java.net.HttpCookie;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class CloudRequest {
    /**
     * Empty until the first successful String request, then shared by all later ones; it holds a
     * bare cookie value with no name= part.
     */
    static String result_cookies = "";

    public static void sendRecordRequest(Context context, String requestUrl, Map<String, String> mapParams,
                                         final TrackingRequest.SuccessResponseListener successListener,
                                         final TrackingRequest.ErrorResponseListener errorListener) {
        boolean isNetwork = CommonUtil.isNetworkConnected(context);
        // Without a connection, the error listener gets a network message at once and no request
        // is made.
        if (isNetwork) {
            requestUrl = TrackingApiConfig.TRACKING_HTTP_URL + requestUrl;
            RequestParams params = new RequestParams(requestUrl);
            // A null map sends the bare URL; otherwise each entry becomes one query parameter, so
            // {id=5} gives ?id=5.
            if (mapParams != null) {
                // 参数
                Iterator<Map.Entry<String, String>> iterator = mapParams
                        .entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> item = iterator.next();
                    params.addQueryStringParameter(item.getKey(), item.getValue());
                }
            }
            coreRequest(params, successListener, errorListener);
        } else {
            errorListener.onErrorResponse("网络异常，请确认您的网络是否正常");
        }
    }

    private static void coreRequest(RequestParams params, final TrackingRequest.SuccessResponseListener successListener,
                                    final TrackingRequest.ErrorResponseListener errorListener) {
        // The Cookie header and the 30-second connect timeout are both applied only once a cookie
        // value has been saved, so the first request runs on xUtils defaults.
        if (!result_cookies.isEmpty()) {
            params.addHeader("Cookie", result_cookies);
            params.setConnectTimeout(30 * 1000);
        }
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                DbCookieStore dhCookieStore = DbCookieStore.INSTANCE;
                List<HttpCookie> cookies = dhCookieStore.getCookies();
                // Each cookie with a non-null name overwrites the saved value, so the last one in
                // the store wins: cookies A then B leave B's value.
                for (int i = 0; i < cookies.size(); i++) {
                    HttpCookie temp = cookies.get(i);
                    String str = temp.getName();
                    if (str != null) {
                        result_cookies = temp.getValue();
                    }
                }
                successListener.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure, not only a timeout, reaches the listener as the same timeout
                // message; the exception itself only goes to the log.
                errorListener.onErrorResponse("网络连接超时，请重试！");
                LogUtil.e(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                errorListener.onErrorResponse(cex.toString());
            }

            @Override
            public void onFinished() {
                System.out.println();
            }
        });
    }

    public static String get() {
        // 创建HttpGet
        System.out.println("--开始--->");
        String ret = "";
        // Blocks the calling thread until the whole body is read, and Android rejects network
        // calls like this one on the main thread.
        HttpGet get = new HttpGet(TrackingApiConfig.TRACKING_VEHINFO_URL);
        HttpClient client = new DefaultHttpClient();
        get.addHeader("accept-encoding", "gzip");
        ByteArrayBuffer bab = new ByteArrayBuffer(8192);
        try {
            HttpResponse response = client.execute(get);
            HttpEntity httpEntity = response.getEntity();
            // The body is always read through GZIPInputStream, so a response that is not
            // gzip-encoded throws, is logged, and yields an empty string.
            GZIPInputStream gzip = new GZIPInputStream(httpEntity.getContent());
            byte[] dataBuff = new byte[4096];
            int dataRead = 0;
            while ((dataRead = gzip.read(dataBuff)) != -1) {
                bab.append(dataBuff, 0, dataRead);
            }
            // The bytes are decoded as UTF-8 only after the stream is fully buffered; an exception
            // before this point leaves ret empty.
            ret = new String(bab.toByteArray(), "utf-8");
            System.out.println("--结束--->");
        } catch (Exception e) {
            Log.i("ERR", e.toString());
        }
        return ret;
    }

    public static void sendRequestByte(Context context, String requestUrl, Map<String, String> mapParams,
                                       final TrackingRequest.SuccessResponsByteListener successListener,
                                       final TrackingRequest.ErrorResponseListener errorListener) {
        boolean isNetwork = CommonUtil.isNetworkConnected(context);
        if (isNetwork) {
            requestUrl = TrackingApiConfig.TRACKING_HTTP_URL + requestUrl;
            RequestParams params = new RequestParams(requestUrl);
            if (mapParams != null) {
                // 参数
                Iterator<Map.Entry<String, String>> iterator = mapParams
                        .entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> item = iterator.next();
                    params.addQueryStringParameter(item.getKey(), item.getValue());
                }
            }
            coreRequestByte(params, successListener, errorListener);
        } else {
            errorListener.onErrorResponse("网络异常，请确认您的网络是否正常");
        }
    }

    private static void coreRequestByte(RequestParams params, final TrackingRequest.SuccessResponsByteListener successListener,
                                        final TrackingRequest.ErrorResponseListener errorListener) {
        // Unlike coreRequest, this sends no Cookie header and does not read the cookie store.
        x.http().get(params, new Callback.CommonCallback<byte[]>() {

            @Override
            public void onSuccess(byte[] result) {
                // An empty array goes to the listener just as a non-empty one does.
                if (result.length > 0) {
                    successListener.onResponseByte(result);
                } else {
                    successListener.onResponseByte(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                errorListener.onErrorResponse("网络连接超时，请重试！");
                LogUtil.e(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                errorListener.onErrorResponse(cex.toString());
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
