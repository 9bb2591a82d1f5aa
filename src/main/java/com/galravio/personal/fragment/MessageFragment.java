/*
 * Shows five vehicle alert categories; tapping one opens MessageAlertActivity with a "title" extra
 * naming that category, which is the only thing that tells the alert screen which category to
 * display.
 */
package com.galravio.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.main.BaseFragment;
import com.galravio.personal.message.MessageAlertActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils annotations inflate this layout, bind the five rows and register touchMsgAlert as
 * their click handler.
 */
@ContentView(R.layout.fragment_message)
public class MessageFragment extends BaseFragment {
    @ViewInject(R.id.activity_message_linear_antidemolition)
    LinearLayout mLinAntidemolition;    //防拆除提醒
    @ViewInject(R.id.activity_message_linear_lowvoltage)    //低电压提醒
            LinearLayout mLinLowvoltage;
    @ViewInject(R.id.activity_message_linear_ignition)    //点火提醒
            LinearLayout mLinIgnition;
    @ViewInject(R.id.activity_message_linear_speeding)    //超速提醒
            LinearLayout mLinSpeeding;
    @ViewInject(R.id.activity_message_linear_offline)    //离线提醒
            LinearLayout mLinOffline;

    /**
     * 提醒项点击事件
     */
    @Event({R.id.activity_message_linear_antidemolition,
            R.id.activity_message_linear_lowvoltage,
            R.id.activity_message_linear_ignition,
            R.id.activity_message_linear_speeding,
            R.id.activity_message_linear_offline})
    private void touchMsgAlert(View view) {
        // The target activity is the same for every row; only the extra differs.
        Intent intent = new Intent(getActivity(), MessageAlertActivity.class);
        switch (view.getId()) {
            case R.id.activity_message_linear_antidemolition:
                intent.putExtra("title", "防拆除提醒");
                break;
            case R.id.activity_message_linear_lowvoltage:
                intent.putExtra("title", "低电压提醒");
                break;
            case R.id.activity_message_linear_ignition:
                intent.putExtra("title", "点火提醒");
                break;
            case R.id.activity_message_linear_speeding:
                intent.putExtra("title", "超速提醒");
                break;
            case R.id.activity_message_linear_offline:
                intent.putExtra("title", "离线提醒");
                break;
            // An id outside the five rows still starts the activity, without a title extra.
            default:
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Dismisses any shared progress dialog before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        //销毁请求dialog
        BaseActivity.disMissProgressBar();
        super.onDestroy();
    }
}
