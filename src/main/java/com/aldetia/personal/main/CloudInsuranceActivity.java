/*
 * Shows a vehicle's insurance and maintenance record. onCreate reads the vehicle id and two lookup
 * lists, companies and insurance types, from the intent extras. changeInfo turns those lists into
 * id-to-name maps, and requestInsuranceInfo then fetches the record and fills the text views. The
 * maps must exist before the response arrives, because company and type ids in the record are
 * shown through them. The progress bar shown for the request is hidden on success and also by the
 * shared error listener.
 */
package com.aldetia.personal.main;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.bean.InsuranceCompany;
import com.galravio.bean.InsuranceInfo;
import com.galravio.bean.InsuranceType;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.aldetia.api.CloudRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 保险保养Activity
 */
@ContentView(R.layout.activity_cloud_insurance)
public class CloudInsuranceActivity extends BaseActivity {
    @ViewInject(R.id.activity_cloud_insuranceCompany_tv)
    TextView mTvInsuranceCompany;
    @ViewInject(R.id.activity_cloud_insuranceNum_tv)
    TextView mTvInsuranceNum;
    @ViewInject(R.id.activity_cloud_insuranceType_tv)
    TextView mTvInsuranceType;
    @ViewInject(R.id.activity_cloud_nextCompany_tv)
    TextView mTvNextCompany;
    @ViewInject(R.id.activity_cloud_nextInsuranceType_tv)
    TextView mTvNextInsuranceType;
    @ViewInject(R.id.activity_cloud_registerDate_tv)
    TextView mTvRegisterDate;
    @ViewInject(R.id.activity_cloud_totalMoney_tv)
    TextView mTvTotalMoney;
    @ViewInject(R.id.activity_cloud_remindSetting_tv)
    TextView mTvRemindSetting;
    @ViewInject(R.id.activity_cloud_remark_tv)
    TextView mTvRemark;

    @ViewInject(R.id.activity_cloud_firstDate_tv)
    TextView mTvFirstDate;
    @ViewInject(R.id.activity_cloud_nextDate_tv)
    TextView mTvNextData;
    @ViewInject(R.id.activity_cloud_firstInterval_et)
    TextView mTvFirstInterval;
    @ViewInject(R.id.activity_cloud_serviceInterval_tv)
    TextView mTvServiceInterval;
    @ViewInject(R.id.activity_cloud_firstMileage_tv)
    TextView mTvFirstMileage;
    @ViewInject(R.id.activity_cloud_nextMileage_tv)
    TextView mTvNextMileage;
    @ViewInject(R.id.activity_cloud_serviceContent_tv)
    TextView mTvServiceContent;
    @ViewInject(R.id.activity_cloud_serviceNum_et)
    TextView mTvServiceNum;
    @ViewInject(R.id.activity_cloud_remark2_et)
    TextView mTvRemark2;

    private String vehicleId;
    /**
     * Keys are company ids as strings and values are company names, built by changeInfo.
     */
    private Map<String, String> company;
    /**
     * Keys are insurance type ids as strings and values are type names, used by getInsuranceType.
     */
    private Map<String, String> type;
    private InsuranceCompany insuranceCompany;
    private InsuranceType insuranceType;
    private InsuranceInfo insuranceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 19 on, the status and navigation bars are made translucent.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        Bundle bundle = getIntent().getExtras();
        vehicleId = bundle.getString("vehicleId");
        insuranceCompany = (InsuranceCompany) bundle.getSerializable("insuranceCompany");
        insuranceType = (InsuranceType) bundle.getSerializable("insuranceType");

        // BaseActivity sets up the title bar, and the two right-hand buttons are then hidden
        // because this screen does not use them.
        super.init(true, "保养保险", null, null);
        mTvRight2.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);
        // The maps are built before the request is sent, so the response handler can resolve
        // names.
        changeInfo();
        requestInsuranceInfo();
    }

    /**
     * Any failed request shows the server's message and hides the progress bar.
     */
    TrackingRequest.ErrorResponseListener errorListener = new TrackingRequest.ErrorResponseListener() {
        @Override
        public void onErrorResponse(String message) {
            ToastUtil.showShort(message);
            disMissProgressBar();
        }
    };

    private void changeInfo() {
        company = new HashMap<>();
        type = new HashMap<>();
        for (int i = 0; i < insuranceCompany.getObj().size(); i++) {
            // Appending an empty string makes the numeric id a string key, matching the string ids
            // read from the response. If an id repeats, the later name replaces the earlier one.
            company.put(insuranceCompany.getObj().get(i).getId() + "", insuranceCompany.getObj().get(i).getName());
        }
        for (int i = 0; i < insuranceType.getObj().size(); i++) {
            type.put(insuranceType.getObj().get(i).getId() + "", insuranceType.getObj().get(i).getName());
        }
    }

    //请求车辆保险及保养信息
    private void requestInsuranceInfo() {
        showProgressBar();
        Map<String, String> params = new HashMap<>();
        params.put("vehicleId", vehicleId);
        CloudRequest.sendRecordRequest(this, "http/ClientCd149/GetInsuranceAndMaintain.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // The bar is hidden before parsing, so it goes away even if the flag is not 1 or
                // the JSON fails to parse.
                disMissProgressBar();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    // The flag is read first with JSONObject, and only a flag of 1 leads to the
                    // full Gson parse. Any other flag leaves the views unchanged and shows no
                    // message.
                    if (obj.optString("flag").equals("1")) {
                        Gson gson = new Gson();
                        insuranceInfo = gson.fromJson(response, InsuranceInfo.class);
                        // Each value is joined with an empty string so that setText always gets a
                        // String, even when the value is null or not a String.
                        mTvInsuranceCompany.setText(company.get(insuranceInfo.getObj().getInsurance().getInsuranceCompany()) + "");
                        mTvInsuranceNum.setText(insuranceInfo.getObj().getInsurance().getInsuranceNum() + "");
                        mTvInsuranceType.setText(getInsuranceType(insuranceInfo.getObj().getInsurance().getInsuranceType()) + "");
                        mTvNextCompany.setText(company.get(insuranceInfo.getObj().getInsurance().getNextCompany()) + "");
                        mTvNextInsuranceType.setText(getInsuranceType(insuranceInfo.getObj().getInsurance().getNextInsuranceType()) + "");
                        mTvRegisterDate.setText(insuranceInfo.getObj().getInsurance().getRegisterDate() + "");
                        mTvRemark.setText(insuranceInfo.getObj().getInsurance().getRemark() + "");
                        mTvRemindSetting.setText(insuranceInfo.getObj().getInsurance().getRemindSetting() + "");
                        mTvTotalMoney.setText(insuranceInfo.getObj().getInsurance().getTotalMoney() + "");

                        mTvFirstDate.setText(insuranceInfo.getObj().getMaintain().getFirstDate() + "");
                        mTvNextData.setText(insuranceInfo.getObj().getMaintain().getNextDate() + "");
                        mTvFirstInterval.setText(insuranceInfo.getObj().getMaintain().getFirstInterval() + "");
                        mTvFirstMileage.setText(insuranceInfo.getObj().getMaintain().getFirstMileage() + "");
                        mTvNextMileage.setText(insuranceInfo.getObj().getMaintain().getNextMileage() + "");
                        mTvRemark2.setText(insuranceInfo.getObj().getMaintain().getRemark() + "");
                        mTvServiceContent.setText(insuranceInfo.getObj().getMaintain().getServiceContent() + "");
                        mTvServiceInterval.setText(insuranceInfo.getObj().getMaintain().getServiceInterval() + "");
                        mTvServiceNum.setText(insuranceInfo.getObj().getMaintain().getServiceNum() + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, errorListener);
    }

    /**
     * Turns a comma-separated list of type ids into a comma-separated list of type names. For
     * example, "2,5" splits into "2" and "5", each goes through CommonUtil.getNum before the
     * lookup in the type map, and the result is those two names joined by a comma. A null value,
     * an empty string or "[]" returns an empty string.
     */
    private String getInsuranceType(String value) {
        String msg = "";
        if (value != null && !"".equals(value) && !"[]".equals(value)) {
            String[] split = value.split(",");
            for (int i = 0; i < split.length; i++) {
                msg += type.get(CommonUtil.getNum(split[i])) + ",";
            }
            // Removes the comma left after the last name.
            return msg.substring(0, msg.length() - 1);
        }
        return msg;
    }
}
