/*
 * Shows the data-plan renewal screen with a fixed title; tapping the charge view opens
 * TrackingApiConfig.CHARGE_URL in whatever app handles web links.
 */
package com.aldetia.personal.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 流量续费页面
 */

@ContentView(R.layout.activity_setting_charge)
public class CloudChargeActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(true, "流量续费", null, null);
    }

    @Event({R.id.charge_view})
    private void onClickViewImage(View v) {
        // open the pay bill url
        Intent intent = new Intent();
        // An implicit VIEW intent with the URL as its data lets the system choose the app that
        // opens the renewal page.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(TrackingApiConfig.CHARGE_URL);
        intent.setData(content_url);
        startActivity(intent);
        showForwardAnim();
    }

}
