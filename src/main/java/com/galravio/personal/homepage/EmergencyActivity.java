/*
 * Shows three self-help entries and opens CarWikiDetailActivity for the one tapped. The xUtils
 * @Event annotation routes clicks on the three linear layouts to touchInsurance. touchInsurance
 * puts a "type" key and a title into the intent according to the clicked view id. It then starts
 * the detail screen and plays showForwardAnim.
 */
package com.galravio.personal.homepage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description : 应急自助页面
 */
@ContentView(R.layout.activity_emergency)
public class EmergencyActivity extends BaseActivity{

    @ViewInject(R.id.activity_emergency_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_emergency_linear_when)
    LinearLayout when;
    @ViewInject(R.id.activity_emergency_linear_electric)
    LinearLayout electric;
    @ViewInject(R.id.activity_emergency_linear_inspect)
    LinearLayout inspect;

    /**
     * Only these three ids are registered, so each click reaching the method matches one case of
     * the switch.
     */
    @Event({R.id.activity_emergency_linear_when,R.id.activity_emergency_linear_inspect,R.id.activity_emergency_linear_electric})
    private void touchInsurance(View v){
        Intent intent = new Intent(EmergencyActivity.this,CarWikiDetailActivity.class);

        // The type string tells the detail screen which entry to load, and the title is passed
        // alongside for display.
        switch (v.getId()){
            case R.id.activity_emergency_linear_when:
                intent.putExtra("type","huantai");
                intent.putExtra("title","换胎");
                break;
            case R.id.activity_emergency_linear_inspect:
                intent.putExtra("type","jianchajiyou");
                intent.putExtra("title","检查机油位");
                break;
            case R.id.activity_emergency_linear_electric:
                intent.putExtra("type","dadian");
                intent.putExtra("title","搭电");
                break;
        }
        // Started after the switch so every case shares the same launch and animation.
        startActivity(intent);
        showForwardAnim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        // The title is set after the status-bar step, in the same order as the other homepage
        // screens.
        super.init(true,"应急自助","",null);
    }
}
