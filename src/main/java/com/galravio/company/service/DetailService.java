/*
 * Fetches one detail reply over a short-lived TCP connection and hands it to a DetailResult
 * listener. A bound client calls setDetailListener with the listener, a vehicle id and a login
 * string, which opens the socket; on login the service sends a type 3 package carrying the id, and
 * the first data callback closes the socket and passes the parsed text on with code 0. Connect
 * failures and disconnects report code 1 with an empty string while isSend holds.
 */
package com.galravio.company.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galravio.application.TrackingApiConfig;
import com.galravio.company.interfas.DetailResult;
import com.galravio.company.net.MakePackage;
import com.galravio.company.net.SocketResult;
import com.galravio.company.net.SocketTCP;

import org.xutils.common.util.LogUtil;

/**
 * @Description: 车辆详细信息服务器
 */
public class DetailService extends Service {
    private String vehicleid;
    private DetailBinder binder = new DetailBinder();
    private DetailResult detailResult;
    private SocketTCP socketTCP;
    private String loginTcp;
    /**
     * Gates failure reports; onDestroy clears it only when a socket exists.
     */
    private boolean isSend = true;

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
    }

    private void initData() {
        socketTCP = new SocketTCP(TrackingApiConfig.TRACKING_COMMON_CENTER, dataResult, loginTcp);
    }

    SocketResult dataResult = new SocketResult() {

        @Override
        public void content(int method, byte[] btDate) {
            switch (method) {
                case 3: // 收到数据
                    // The connection is closed as soon as a reply arrives, so one reply ends each
                    // request.
                    socketTCP.closeSocket();
                    String result = new MakePackage().parseBytes(btDate);
                    if (null != detailResult)
                        detailResult.content(0, result);
                    break;
                case 1: // 连接失败
                    if (null != detailResult && isSend)
                        detailResult.content(1, "");
                    break;
                case 4: // 断开连接
                    if (null != detailResult && isSend)
                        detailResult.content(1, "");
                    break;
                case 0: // 登录成功
                    byte[] sendDetail = new MakePackage().generalPackage(3, vehicleid);
                    socketTCP.sendPkg(sendDetail);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (socketTCP != null) {
            socketTCP.closeSocket();
            isSend = false;
        }
        LogUtil.d("--->DateilService");
    }

    public class DetailBinder extends Binder {
        public DetailService getService() {
            return DetailService.this;
        }
    }

    /**
     * The fields are stored before initData because the socket is built with loginTcp and the
     * login callback reads vehicleid.
     */
    public void setDetailListener(DetailResult detailResult, String vehicleid, String loginTcp) {
        this.detailResult = detailResult;
        this.vehicleid = vehicleid;
        this.loginTcp = loginTcp;
        initData();
    }

}
