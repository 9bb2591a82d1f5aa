/*
 * Keeps a long-lived TCP connection that logs in with the user id, requests a JSON array and
 * forwards it to one DataResult listener, and reconnects after failures. A bound client gets the
 * service through DataBinder and calls setRespondListener, which builds the SocketTCP;
 * socketResult then reacts to its callbacks. Every packet is sent from handler messages, so the
 * heartbeat executor and the delayed runnables only post message codes. Settings changes arrive
 * through onSet and become video start or pause packets.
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
import android.text.TextUtils;

import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.company.interfas.DataResult;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.company.net.FormaterBytes;
import com.galravio.company.net.MakePackage;
import com.galravio.company.net.SocketResult;
import com.galravio.company.net.SocketTCP;
import com.galravio.personal.monitor.ControlActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.util.UtilDate;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.xutils.common.util.LogUtil;

/**
 * @Description: Socket消息推送服务器
 */
public class DataService extends Service implements ControlActivity.OnSettingChangedListener {
    /**
     * Heartbeat period in seconds, passed with TimeUnit.SECONDS; the three fields below are
     * milliseconds for Handler.postDelayed.
     */
    private int CycleSend = 10; // 10秒1次心跳包
    private int delayedSend = 10 * 1000; // 延时10秒
    private int delayedcreate = 10 * 1000; // 延时10秒创建
    private int noNetdelayedcreate = 30 * 1000; // 延时30秒创建
    /**
     * Becomes true on the first login and is never reset, so the heartbeat schedule starts once
     * per service instance however often the socket logs in again.
     */
    private boolean isJudge = false;
    /**
     * Cleared in onDestroy so that a later disconnect callback no longer schedules a reconnect.
     */
    private boolean isCreate = true;
    private boolean isPushSend = true;
    private DataBinder binder = new DataBinder();
    private SocketTCP socketTCP;
    private DataResult dataResult;
    private JSONArray arrayVehicles;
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
        new ControlActivity().setOnSettingChangedListener(this);
        context = this;
    }

    public void initData() {
        System.out.println("----->创建TCP");
        // The login string is "1," plus the user id; socketTCP is replaced here, so the callers
        // close the earlier socket first.
        socketTCP = new SocketTCP(TrackingApiConfig.TRACKING_COMMON_CENTER, socketResult, "1," + Resource.EVUid);
    }

    SocketResult socketResult = new SocketResult() {

        @Override
        public void content(int method, byte[] btDate) {
            switch (method) {
                case 3: // 收到数据
                    // Java bytes are signed, so 0xF1 reads as -15 and masking with 0xFF turns it
                    // back into 241 for the compare; the packet must hold at least seven bytes.
                    if ((btDate[5] & 0xFF) == 0xF1 && (btDate[6] & 0xFF) == 2) {
                        try {
                            String arrayVehicle = new MakePackage().parseBytes(btDate);
                            // A non-empty reply goes to the listener as a JSON array with code 0;
                            // a null or empty reply sends code 1 with an empty array and repeats
                            // the request after delayedSend.
                            if (null != arrayVehicle && arrayVehicle.length() > 0) {
                                arrayVehicles = null;
                                if (null == arrayVehicles) {
                                    arrayVehicles = new JSONArray(arrayVehicle);
                                }
                                if (null != dataResult)
                                    dataResult.content(0, arrayVehicles);
                            } else {
                                arrayVehicles = new JSONArray();
                                handler.postDelayed(runnable, delayedSend);
                                dataResult.content(1, arrayVehicles);
                            }
                        } catch (Exception e) {
                            // A reply that is not a valid JSON array is only printed, so the
                            // listener hears nothing for it.
                            e.printStackTrace();
                        }
                    }
                    if ((btDate[5] & 0xFF) == 0xF1 && (btDate[6] & 0xFF) == 4) {
                        String result = new MakePackage().parseBytes(btDate);
                        // Only the text after the last comma is shown: for "a,b,done" start is 3
                        // and the toast reads "done"; with no comma start is -1 and the whole
                        // string is shown.
                        int start = result.lastIndexOf(",");
                        ToastUtil.showShort(result.substring(start + 1));
                    }
                    break;
                case 1: // 连接失败
                    // The failed socket is closed before onNetWork schedules message 1, which
                    // builds a new one.
                    socketTCP.closeSocket();
                    onNetWork();
                    break;
                case 4: // 断开连接
                    if (isCreate) {
                        socketTCP.closeSocket();
                        onNetWork();
                    }
                    break;
                case 0: // 登录成功
                    // Login cancels a pending retry left by an empty reply and requests data at
                    // once.
                    handler.removeCallbacks(runnable);
                    handler.sendEmptyMessage(2);
                    if (isPushSend) {
                        isPushSend = false;
                    }
                    if (!isJudge) {
                        isJudge = true;
                        geTheartBeatState();
                    }
                    break;
            }
        }
    };

    /**
     * Posted after an empty data reply to repeat the data request; a login removes it.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * Posted by onNetWork to rebuild the socket on the handler's thread; setRespondListener and
     * onDestroy remove pending copies.
     */
    Runnable createTCP = new Runnable() { // 创建TCP

        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 创建TCP
                    isPushSend = true;
                    initData();
                    break;
                case 2: // 发送接受数据心跳包
                    // The data request reuses the same "1,<uid>" string as the login, and its hex
                    // form is logged.
                    byte[] arrayRatio = new MakePackage().generalPackage(2, "1," + Resource.EVUid);
                    LogUtil.v(new FormaterBytes().toHexString(arrayRatio));
                    socketTCP.sendPkg(arrayRatio);
                    break;
                case 3: // 发送心跳包
                    // Heartbeat packet of type 0 with an empty body.
                    byte[] arrayCheck = new MakePackage().generalPackage(0, "");
                    socketTCP.sendPkg(arrayCheck);
                    break;
                case 4:
                    // 实时视频
                    byte[] arrayPlay = new MakePackage().generalPackage(4, CompanyMonitorActivity.CarID + ",1,");
                    socketTCP.sendPkg(arrayPlay);
                    break;
                case 5:
                    // 暂停实时视频
                    byte[] arrayStop = new MakePackage().generalPackage(4, CompanyMonitorActivity.CarID + ",2,");
                    socketTCP.sendPkg(arrayStop);
                    break;
                case 6:
                    // 发送推送时间
                    String time = (String) CommonUtil.getPreference("pushTcpTime", String.class);
                    if (TextUtils.isEmpty(time)) {
                        time = UtilDate.getDateFormatter();
                    }
                    byte[] arrayTime = new MakePackage().generalPackage(6, time);
                    socketTCP.sendPkg(arrayTime);
                    break;
            }
        }
    };

    public void onNetWork() {
        // Each call posts one createTCP: after 30 seconds with a toast when there is no network,
        // otherwise after 10 seconds.
        if (!CommonUtil.isNetworkConnected(context)) {
            ToastUtil.showShort("网络不可用,请检查...");
            handler.postDelayed(createTCP, noNetdelayedcreate);
        } else {
            handler.postDelayed(createTCP, delayedcreate);
        }
    }

    /**
     *
     * @Description: 心跳包状态(发送成功或失败)
     */
    private void geTheartBeatState() {
        // The scheduled task only posts message 3, so the send runs on the handler's thread, first
        // after one second and then 10 seconds after each run ends.
        if (scheduledThreadPool == null) {
            scheduledThreadPool = Executors.newScheduledThreadPool(5);// 创建一个线程池
        } else {
            scheduledThreadPool.shutdown();
        }
        scheduledThreadPool.scheduleWithFixedDelay(new Runnable() { // 循环执行任务

            @Override
            public void run() {
                handler.sendEmptyMessage(3);
            }
        }, 1, CycleSend, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the socket is closed, so a disconnect reported by the close does not start a
        // reconnect.
        isCreate = false;
        if (scheduledThreadPool != null) {
            scheduledThreadPool.shutdownNow();
        }
        if (socketTCP != null)
            socketTCP.closeSocket();
        // Pending reconnect and data-retry posts are dropped so they do not run after the service
        // is destroyed.
        handler.removeCallbacks(createTCP);
        handler.removeCallbacks(runnable);

    }

    /**
     * Returned from onBind so a bound client can call setRespondListener on this instance.
     */
    public class DataBinder extends Binder {
        public DataService getService() {
            return DataService.this;
        }
    }

    /**
     * The listener must be set before the socket is created. Each call closes the previous
     * SocketTCP and creates a new one.
     */
    public void setRespondListener(DataResult dataResult) {
        this.dataResult = dataResult;
        // Removing createTCP keeps a scheduled reconnect from building a second socket after the
        // new one below.
        if (socketTCP != null) {
            socketTCP.closeSocket();
            handler.removeCallbacks(createTCP);
        }
        initData();
    }

    @Override
    public void onSet(int Type) {
        switch (Type) {
            case 1: // 打开视频
                handler.sendEmptyMessage(4);
                break;
            case 2: // 暂停视频
                handler.sendEmptyMessage(5);
                break;

            default:
                break;
        }
    }
}
