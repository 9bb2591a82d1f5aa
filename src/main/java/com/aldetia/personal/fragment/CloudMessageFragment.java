/*
 * Shows the message-reminder screen: four rows that all open the same alert activity, each passing
 * a different title extra to say which kind of alert to show. The xUtils annotations inflate the
 * layout, bind the rows and route their clicks to one handler.
 */
package com.aldetia.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.main.BaseFragment;
import com.aldetia.personal.message.CloudMessageAlertActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息提醒
 */

@ContentView(R.layout.fragment_message_cloud)
public class CloudMessageFragment extends BaseFragment {

    @ViewInject(R.id.activity_message_linear_antidemolition_cloud)
    LinearLayout mLinAntidemolition;

    @ViewInject(R.id.activity_message_linear_lowvoltage_cloud)
    LinearLayout mLinLowvoltage;

    @ViewInject(R.id.activity_message_linear_ignition_cloud)
    LinearLayout mLinIgnition;

    @ViewInject(R.id.activity_message_linear_speeding_cloud)
    LinearLayout mLinSpeeding;

    /**
     * All four rows share this handler. The switch on the clicked view's id only chooses the title
     * extra; the target activity is the same for every row.
     */
    @Event({R.id.activity_message_linear_antidemolition_cloud,
            R.id.activity_message_linear_lowvoltage_cloud,
            R.id.activity_message_linear_ignition_cloud,
            R.id.activity_message_linear_speeding_cloud})
    private void touchMsgAlert(View view){

        Intent intent = new Intent(getActivity(),CloudMessageAlertActivity.class);
        switch (view.getId()) {
            case R.id.activity_message_linear_antidemolition_cloud:
                intent.putExtra("title","防拆除提醒");
                break;
            case R.id.activity_message_linear_lowvoltage_cloud:
                intent.putExtra("title","低电压提醒");
                break;
            case R.id.activity_message_linear_ignition_cloud:
                intent.putExtra("title","点火提醒");
                break;
            case R.id.activity_message_linear_speeding_cloud:
                intent.putExtra("title","超速提醒");
                break;
        }
        // showForwardAnim from BaseFragment runs right after startActivity, so it applies to the
        // screen just opened.
        startActivity(intent);
        showForwardAnim();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Closes the progress bar held statically by BaseActivity before the fragment is torn
        // down, so a bar shown from this screen does not outlive it.
        BaseActivity.disMissProgressBar();
        super.onDestroy();
    }
}
