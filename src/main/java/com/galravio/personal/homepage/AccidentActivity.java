/*
 * Shows a menu of accident and traffic-law topics and opens a page for the one tapped. xUtils
 * injects the layout and the row views from the annotations, and routes clicks on all nine rows to
 * a single handler. Eight rows open the same detail activity with a topic key and a title as
 * extras, while the insurance-contact row switches the target class instead. onCreate sets up the
 * immersive status bar on the root layout, then calls the base init with a fixed page title.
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
 * 事故法规(页面)
 *
 */

@ContentView(R.layout.activity_accident)
public class AccidentActivity extends BaseActivity {

    /**
     * Root layout; onCreate passes it to the status-bar helper on API 19 and above.
     */
    @ViewInject(R.id.activity_accident_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_accident_linear_mvtm)//驾考须知
    LinearLayout mvtm;
    @ViewInject(R.id.activity_accident_linear_ic)//联系保险
    LinearLayout ic;
    @ViewInject(R.id.activity_accident_linear_aet)//应急处理
    LinearLayout aet;
    @ViewInject(R.id.activity_accident_linear_rj)//责任判定
    LinearLayout rj;
    @ViewInject(R.id.activity_accident_linear_100ask)//法规100问
    LinearLayout ask100;
    @ViewInject(R.id.activity_accident_linear_aau)//驾驶证
    LinearLayout aau;
    @ViewInject(R.id.activity_accident_linear_ntr)//最新交通法
    LinearLayout ntr;
    @ViewInject(R.id.activity_accident_linear_picc)//车险理赔
    LinearLayout picc;
    @ViewInject(R.id.activity_accident_linear_relatedcase)//相关案例
    LinearLayout relatedcase;

    /**
     * 各条目点击，跳转到对应页面
     */
    @Event({R.id.activity_accident_linear_mvtm, R.id.activity_accident_linear_ic, R.id.activity_accident_linear_aet,
            R.id.activity_accident_linear_relatedcase,R.id.activity_accident_linear_ntr,
            R.id.activity_accident_linear_picc, R.id.activity_accident_linear_rj, R.id.activity_accident_linear_100ask,
            R.id.activity_accident_linear_aau})
    private void touchInsurance(View view) {
        // Built for the detail page by default, so the eight article rows only add extras; the
        // contact row replaces the class with setClass and adds no extras.
        Intent intent = new Intent(this, CarWikiDetailActivity.class);
        // Every id in the @Event list has a case, so each tap either sets both extras or changes
        // the target class before the shared launch below.
        switch (view.getId()) {
            case R.id.activity_accident_linear_mvtm://驾考须知
                // Each article case sets the same pair of extras: a topic key under "type" and the
                // display title under "title".
                intent.putExtra("type", "jiakaoxuzhi");
                intent.putExtra("title", "驾考须知");
                break;
            case R.id.activity_accident_linear_ic://联系保险
                intent.setClass(this, ContactInsuranceActvity.class);
                break;
            case R.id.activity_accident_linear_aet://应急处理
                intent.putExtra("type", "shiguyingji");
                intent.putExtra("title", "应急处理");
                break;
            case R.id.activity_accident_linear_rj://责任判定
                intent.putExtra("type", "zerenpanding");
                intent.putExtra("title", "责任判定");
                break;
            case R.id.activity_accident_linear_100ask://法规100问
                intent.putExtra("type", "fagui100wen");
                intent.putExtra("title", "法规100问");
                break;
            case R.id.activity_accident_linear_aau://驾驶证
                intent.putExtra("type", "jiashizheng");
                intent.putExtra("title", "驾驶证");
                break;
            case R.id.activity_accident_linear_ntr://最新交通法
                intent.putExtra("type", "zuixinjiaotongfa");
                intent.putExtra("title", "最新交通法");
                break;
            case R.id.activity_accident_linear_picc://车险理赔
                intent.putExtra("type", "chexianlipei");
                intent.putExtra("title", "车险理赔");
                break;
            case R.id.activity_accident_linear_relatedcase://相关案例
                intent.putExtra("type", "jianchajiyou");
                intent.putExtra("title", "相关案例");
                break;
        }
        // The launch sits after the switch so all nine cases share one startActivity call and one
        // transition call.
        startActivity(intent);
        showForwardAnim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status-bar helper runs only on KitKat (API 19) and above, the first level with
        // translucent status bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        // The title is fixed here, unlike the other pages in this package, which read it from the
        // intent.
        super.init(true, "事故法规", "", null);
    }
}
