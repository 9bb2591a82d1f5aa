/*
 * Lets the user enter three vehicle details and keeps them in preferences under car_number,
 * engine_number and class_number. init fills the fields from the saved values when the screen
 * opens, and the save button stores them only when check finds none of the three empty.
 */
package com.galravio.personal.setting;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.widget.ImmersedStatusbarUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_write_car_info)
public class WriteCarInfoActivity extends BaseActivity {

    @ViewInject(R.id.write_car_info_car_number_et)
    EditText mEtCarNumber;

    @ViewInject(R.id.write_car_info_engine_number_et)
    EditText mEtEngineNumber;

    @ViewInject(R.id.write_car_info_class_number_et)
    EditText mEtClassNumber;

    @ViewInject(R.id.activity_carinfo_linear)
    LinearLayout linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "完善车辆资料", null, null);
        init();
    }

    @Event(R.id.write_car_info_save_btn)
    private void save(View v) {
        // Nothing is saved unless all three fields pass; on failure check runs again for the
        // message, giving the same text because the fields have not changed.
        if (check() == null) {
            CommonUtil.setPreferences("car_number", mEtCarNumber.getText().toString());
            CommonUtil.setPreferences("engine_number", mEtEngineNumber.getText().toString());
            CommonUtil.setPreferences("class_number", mEtClassNumber.getText().toString());
            ToastUtil.showShort("保存车辆资料成功");
        } else {
            ToastUtil.showShort(check());
        }
    }

    private void init() {
        mEtCarNumber.setText((String) CommonUtil.getPreference("car_number", String.class));
        mEtEngineNumber.setText((String) CommonUtil.getPreference("engine_number", String.class));
        mEtClassNumber.setText((String) CommonUtil.getPreference("class_number", String.class));
    }

    private String check() {
        // Each later line overwrites msg, so the car number prompt has top priority, then engine,
        // then class: with all three empty the car number prompt is shown, with only engine and
        // class empty the engine prompt.
        String msg = TextUtils.isEmpty(mEtClassNumber.getText().toString()) ? "请输入车架号" : null;
        msg = TextUtils.isEmpty(mEtEngineNumber.getText().toString()) ? "请输入发动机号" : msg;
        msg = TextUtils.isEmpty(mEtCarNumber.getText().toString()) ? "请输入车牌号" : msg;
        return msg;
    }
}
