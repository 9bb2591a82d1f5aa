/*
 * Drives the personal user's settings screen. One click handler maps each row to an activity and
 * its extras, using the vehicle id and cloudCph stored in Resource at login; the phone row instead
 * opens a confirmation popup that can place a call. When the view is created, the charge and phone
 * rows are shown only for one app name, and two insurance-list requests are sent. Their parsed
 * results are kept in fields and handed to the insurance editor when that row is clicked. onResume
 * refreshes the displayed name from Resource each time the screen returns.
 */
package com.aldetia.personal.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.bean.InsuranceCompany;
import com.galravio.bean.InsuranceType;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.main.BaseFragment;
import com.galravio.personal.setting.AboutActivity;
import com.galravio.personal.setting.AccountActivity;
import com.galravio.personal.setting.FeedbackActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.aldetia.api.CloudRequest;
import com.aldetia.company.main.CloudDetailInfoActivity;
import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.company.monitor.CloudChangeInfoActivity;
import com.aldetia.personal.setting.CloudChangeInsuranceActivity;
import com.aldetia.personal.setting.CloudChangePassowordActivity;
import com.aldetia.personal.setting.CloudChargeActivity;
import com.aldetia.personal.setting.CloudPushSettingActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 其他
 */
@ContentView(R.layout.fragment_setting_cloud)
public class CloudSettingFragment extends BaseFragment {

    @ViewInject(R.id.activity_setting_text_vehicle_cloud)
    TextView username;

    /**
     * Holds the phone-call popup so that the popup's own button listener can dismiss it.
     */
    PopupWindow popupWindow;

    @ViewInject(R.id.activity_setting_linear_push_cloud)
    LinearLayout linear_push;

    @ViewInject(R.id.activity_setting_linear_insurance_cloud)
    LinearLayout mLlInsurance;

    @ViewInject(R.id.activity_setting_linear_charge_cloud)
    LinearLayout mLlCharge;

    @ViewInject(R.id.activity_setting_linear_phone_cloud)
    LinearLayout mLlPhone;

    @ViewInject(R.id.activity_setting_linear_charge_cloud_border_v)
    View mVChargeBooder;

    @ViewInject(R.id.activity_setting_linear_phone_cloud_border_v)
    View mVPhoneBooder;

    /**
     * Both fields stay null until the matching request from onViewCreated succeeds, and each is
     * overwritten on every later success.
     */
    private InsuranceType insuranceType;  //保险类型
    private InsuranceCompany insuranceCompany; //保险公司

    @Event({R.id.activity_setting_exit_ll_cloud,
            R.id.activity_setting_linear_account_cloud,
            R.id.activity_setting_linear_modifypwd_cloud,
            R.id.activity_setting_linear_push_cloud,
            R.id.activity_setting_linear_insurance_cloud,
            R.id.activity_setting_linear_obout_cloud,
            R.id.activity_setting_linear_edition_cloud,
            R.id.activity_setting_linear_feedback_cloud,
            R.id.activity_setting_linear_write_car_info_cloud,
            R.id.activity_setting_linear_charge_cloud,
            R.id.activity_setting_linear_phone_cloud
    })
    private void touchSetting(View v) {
        // One Intent serves every case: each case sets the target class and extras, and the
        // startActivity at the end launches it. The phone case returns early instead.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Exit finishes the hosting activity, then still reaches the shared startActivity,
            // which opens CloudLoginActivity.
            case R.id.activity_setting_exit_ll_cloud:
                //退出
                intent.setClass(getActivity(), CloudLoginActivity.class);
                if (getActivity() != null) {
                    getActivity().finish();
                }

                break;
            case R.id.activity_setting_linear_account_cloud:
                //账户管理
                intent.setClass(getActivity(),
                        CloudDetailInfoActivity.class);
                // The id becomes a string by concatenation: a cloudVehID of 42 is sent as "42"
                // under the key vehicleid.
                intent.putExtra("vehicleid", Resource.cloudVehID + "");
                intent.putExtra("plate", Resource.cloudCph);
                break;
            case R.id.activity_setting_linear_modifypwd_cloud:
                //修改密码
                intent.setClass(getActivity(),
                        CloudChangePassowordActivity.class);
                intent.putExtra("title", "修改密码");
                break;
            case R.id.activity_setting_linear_push_cloud:
                //消息中心
                intent.setClass(getActivity(),
                        CloudPushSettingActivity.class);
                intent.putExtra("title", "消息中心");
                break;
            case R.id.activity_setting_linear_obout_cloud:
                //关于
                intent.setClass(getActivity(),
                        AboutActivity.class);
                intent.putExtra("title", "关于");
                break;
            case R.id.activity_setting_linear_feedback_cloud:
                //用户意见反馈
                intent.setClass(getActivity(), FeedbackActivity.class);
                intent.putExtra("title", "用户反馈");
                break;
            case R.id.activity_setting_linear_edition_cloud:
                //版本信息
                intent.setClass(getActivity(), AccountActivity.class);
                intent.putExtra("title", "版本信息");
                break;
            case R.id.activity_setting_linear_write_car_info_cloud:
                //完善车辆信息
                intent.setClass(getActivity(), CloudChangeInfoActivity.class);
                intent.putExtra("vehicleId", Resource.cloudVehID + "");
                // The personal path passes loginTypeIsCompany as false and puts an explicit null
                // under fatherGroupList.
                intent.putStringArrayListExtra("fatherGroupList", null);
                intent.putExtra("loginTypeIsCompany", false);
                intent.putExtra("carPlate", Resource.cloudCph);
                break;
            case R.id.activity_setting_linear_insurance_cloud:
                //车辆保险信息
                intent.setClass(getActivity(), CloudChangeInsuranceActivity.class);
                // The insurance beans travel as Serializable extras in a Bundle; either one is
                // null if its request has not succeeded yet.
                Bundle bundle = new Bundle();
                bundle.putSerializable("insuranceCompany", insuranceCompany);
                bundle.putSerializable("insuranceType", insuranceType);
                intent.putExtra("vehicleId", Resource.cloudVehID + "");
                intent.putExtras(bundle);
                break;
            case R.id.activity_setting_linear_charge_cloud:
                //流量续费
                intent.setClass(getActivity(), CloudChargeActivity.class);
                intent.putExtra("title", "流量续费");
                break;
            case R.id.activity_setting_linear_phone_cloud:
                //拨打电话
                popupWindow = CommonUtil.showDialogWithCustomSure
                        (getActivity(),
                                "温馨提示",
                                "联系电话：400-000-0000",
                                "拨打",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The call is placed only when CommonUtil reports the SIM
                                        // state string SIM_OK. ACTION_CALL dials directly, which
                                        // Android permits only when the call-phone permission is
                                        // granted.
                                        if (new CommonUtil().getSimState(getActivity()).equals("SIM_OK")) {
                                            Intent intent = new Intent(Intent.ACTION_CALL,
                                                    Uri.parse("tel:4000000000"));
                                            startActivity(intent);
                                        } else {
                                            ToastUtil.showShort("手机未检测到SIM卡");
                                        }
                                        // The popup closes on both outcomes.
                                        popupWindow.dismiss();
                                    }
                                },
                                true);
                // linear_push serves only as the anchor that supplies the window; Gravity.CENTER
                // with zero offsets centres the popup in that window.
                popupWindow.showAtLocation(linear_push, Gravity.CENTER, 0, 0);
                // Returning here skips the shared startActivity, since the intent has no target in
                // this case.
                return;
        }

        startActivity(intent);
        showForwardAnim();
    }

    /**
     * Shared by both insurance requests. A failure only shows the error text as a toast and leaves
     * the insurance fields as they were.
     */
    TrackingRequest.ErrorResponseListener errorListener = new TrackingRequest.ErrorResponseListener() {
        @Override
        public void onErrorResponse(String errorCode) {
            ToastUtil.showShort(errorCode);
        }
    };


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The charge and phone rows and their border views are visible only when the app name
        // resource equals one specific string; any other name hides all four.
        if (getResources().getString(R.string.app_name).equals("车安宝") ) {
            mVChargeBooder.setVisibility(View.VISIBLE);
            mVPhoneBooder.setVisibility(View.VISIBLE);
            mLlCharge.setVisibility(View.VISIBLE);
            mLlPhone.setVisibility(View.VISIBLE);
        } else {
            mVChargeBooder.setVisibility(View.GONE);
            mVPhoneBooder.setVisibility(View.GONE);
            mLlCharge.setVisibility(View.GONE);
            mLlPhone.setVisibility(View.GONE);
        }

        // 1: 保险公司, 3: 保险类型
        requestInsuranceCompany(1);
        requestInsuranceCompany(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so the text follows the current Resource.cloudCph, which login
        // sets.
        username.setText(Resource.cloudCph);
    }

    @Override
    public void onDestroy() {
        // Dismisses BaseActivity's static progress bar before the fragment is torn down.
        BaseActivity.disMissProgressBar();
        super.onDestroy();
    }

    /**
     * 请求网络数据
     *
     * @param type
     */
    private void requestInsuranceCompany(final int type) {

        // type is final so the success listener can route the result: 1 fills insuranceCompany, 3
        // fills insuranceType, and any other value is parsed but dropped. The two calls from
        // onViewCreated may finish in either order, since each writes only its own field.
        Map<String, String> map = new HashMap<>();
        map.put("type", "" + type);
        String url = "http/ClientCd149/GetInsuranceList.json";
        CloudRequest.sendRecordRequest
                (getActivity(), url, map,
                        new TrackingRequest.SuccessResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                Gson gson = new Gson();
                                try {
                                    // The response is parsed twice: first as a JSONObject to read
                                    // flag, then whole by Gson into the bean. A flag other than
                                    // "1" leaves the field unchanged, and malformed JSON is only
                                    // printed.
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.optString("flag").equals("1")) {
                                        //请求成功
                                        if (type == 1) {
                                            insuranceCompany = gson.fromJson(response, InsuranceCompany.class);
                                        } else if (type == 3) {
                                            insuranceType = gson.fromJson(response, InsuranceType.class);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        },
                        errorListener
                );
    }

}
