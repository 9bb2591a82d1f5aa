/*
 * Shows the personal settings menu: each row opens its settings activity with a title extra, and
 * the exit row goes back to the login screen and finishes the host activity. One click handler
 * covers every row; it fills a single Intent by view id and then starts it with the forward
 * transition.
 */
package com.galravio.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.company.main.DetailInfoActivity;
import com.galravio.main.BaseActivity;
import com.galravio.main.BaseFragment;
import com.galravio.main.LoginActivity;
import com.galravio.personal.setting.AboutActivity;
import com.galravio.personal.setting.AccountActivity;
import com.galravio.personal.setting.ChangePassowordActivity;
import com.galravio.personal.setting.FeedbackActivity;
import com.galravio.personal.setting.PushSettingActivity;
import com.galravio.personal.setting.WriteCarInfoActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_setting)
public class SettingFragment extends BaseFragment {

    @ViewInject(R.id.activity_setting_linear_push)
    LinearLayout linear_push;
    @ViewInject(R.id.activity_setting_text_vehicle)
    TextView username;

    /**
     * Every listed row shares this handler; the switch only picks the target class and extras, and
     * the start call after it runs for all of them.
     */
    @Event({R.id.activity_setting_linear_obout,R.id.activity_setting_linear_account,
            R.id.activity_setting_linear_modifypwd,R.id.activity_setting_linear_edition,
            R.id.activity_setting_linear_feedback,R.id.activity_setting_linear_push,
            R.id.activity_setting_linear_write_car_info,R.id.activity_setting_exit_ll})
    private void touchSetting(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.activity_setting_linear_account:
                intent.setClass(getActivity(), DetailInfoActivity.class);
                // The loginTcp extra joins the constant 2 and the vehicle id, e.g. VehID 1234
                // gives "2,1234"; vehicleid passes the same id as a string.
                intent.putExtra("loginTcp", "2," + Resource.VehID);
                intent.putExtra("vehicleid", Resource.VehID + "");
                intent.putExtra("plate", Resource.Cph);
                break;
            case R.id.activity_setting_linear_modifypwd:
                intent.setClass(getActivity(), ChangePassowordActivity.class);
                intent.putExtra("title","修改密码");
                break;
            case R.id.activity_setting_linear_feedback:
                intent.setClass(getActivity(), FeedbackActivity.class);
                intent.putExtra("title","用户反馈");
                break;
            case R.id.activity_setting_linear_obout:
                intent.setClass(getActivity(), AboutActivity.class);
                intent.putExtra("title","关于");
                break;
            case R.id.activity_setting_linear_edition:
                intent.setClass(getActivity(), AccountActivity.class);
                intent.putExtra("title","版本信息");
                break;
            case R.id.activity_setting_linear_push:
                intent.setClass(getActivity(), PushSettingActivity.class);
                intent.putExtra("title","消息中心");
                break;
            case R.id.activity_setting_linear_write_car_info:
                intent.setClass(getActivity(), WriteCarInfoActivity.class);
                break;
            // Exit finishes the current activity before the shared start call below opens
            // LoginActivity.
            case R.id.activity_setting_exit_ll:
                intent.setClass(getActivity(), LoginActivity.class);
                showBackwardAnim();
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the plate number stored in Resource.Cph at login.
        username.setText(Resource.Cph);

    }

    @Override
    public void onDestroy() {
        // Hides the shared progress bar through BaseActivity's static method so it does not
        // outlive this fragment.
        BaseActivity.disMissProgressBar();
        super.onDestroy();
    }
}
