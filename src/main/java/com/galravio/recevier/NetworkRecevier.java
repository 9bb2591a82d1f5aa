/*
 * On every broadcast it receives, starts JPush's PushService so the push service runs again.
 */
package com.galravio.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.PushService;

/**
 * 收到广播时重新启动推送服务
 */
public class NetworkRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i=new Intent(context, PushService.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(i);
    }
}
