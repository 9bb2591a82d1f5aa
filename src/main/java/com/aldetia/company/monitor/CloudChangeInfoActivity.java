/*
 * Shows one vehicle's record, fetched from the server by vehicleId, and sends the edited values
 * back. onCreate reads vehicleId, carPlate and loginTypeIsCompany from the intent extras and sets
 * up the title bar. init then wires the right-hand title button to clickSave and calls
 * requestInfo. The requestInfo callback fills the views and keeps iccID, groupId and ipAddress,
 * which clickSave later sends back together with the text of every view. The save callback updates
 * the static carPlate, Resource.cloudCph or CloudMonitorActivity.isChangeInfo. The touch handling
 * hides the soft keyboard when a press lands outside the focused EditText.
 */
package com.aldetia.company.monitor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.DateTimePickDialogUtil;
import com.galravio.util.ToastUtil;
import com.galravio.util.UtilDate;
import com.aldetia.api.CloudRequest;
import com.aldetia.company.main.CloudMonitorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * [卡车云]修改资料
 */
@ContentView(R.layout.activity_cloud_change_info)
public class CloudChangeInfoActivity extends BaseActivity {

    @ViewInject(R.id.activity_cloud_change_info_car_plate_et)
    EditText mEtCarPlate;//车牌号
    @ViewInject(R.id.activity_cloud_change_info_device_type_tv)
    TextView mTvDeviceType;//终端类型
    @ViewInject(R.id.activity_cloud_change_info_car_group_tv)
    TextView mTvCarGroup;//车组
    @ViewInject(R.id.activity_cloud_change_info_sim_tv)
    TextView mTvSIM;//SIM卡号
    @ViewInject(R.id.activity_cloud_change_info_device_id_tv)
    TextView mTvDeviceID;//终端号
    @ViewInject(R.id.activity_cloud_change_info_install_time_tv)
    TextView mTvInstallTime;//安装日期
    @ViewInject(R.id.activity_cloud_change_info_car_owner_et)
    EditText mEtOwner;//车主名称
    @ViewInject(R.id.activity_cloud_change_info_car_type_et)
    EditText mEtCarType;//车辆型号
    @ViewInject(R.id.activity_cloud_change_info_engine_no_et)
    EditText mEtEngineNo;//发动机号
    @ViewInject(R.id.activity_cloud_change_info_vin_no_et)
    EditText mEtVinNo;//车架号
    @ViewInject(R.id.activity_cloud_change_info_certificate_no_et)
    EditText mEtCertificateID;//驾驶证号
    @ViewInject(R.id.activity_cloud_change_info_address_et)
    EditText mEtAddress;//车主住址
    @ViewInject(R.id.activity_cloud_change_info_password_et)
    EditText mEtPassword;//服务密码
    @ViewInject(R.id.activity_cloud_change_info_installer_et)
    EditText mEtInstaller;//安装人
    @ViewInject(R.id.activity_cloud_change_info_install_address_et)
    EditText mEtInstallAddress;//安装地点
    @ViewInject(R.id.activity_cloud_change_info_phone_no_et)
    EditText mEtPhoneNo;//联系电话
    @ViewInject(R.id.activity_cloud_change_info_other_et)
    EditText mEtOther;//其他说明
    @ViewInject(R.id.activity_cloud_change_info_car_group_ll)
    LinearLayout mLlCarGroup;
    @ViewInject(R.id.activity_cloud_change_info_device_type_ll)
    LinearLayout mLlDeviceType;
    /**
     * Comes from the "vehicleId" extra and is sent both when the record is fetched and when it is
     * saved.
     */
    private String vehicleId;//用于加载该车辆的资料
    /**
     * Static, so the value is held per class, not per screen. It is the title passed in, and after
     * a company save it is replaced by the new trimmed plate.
     */
    public static String carPlate;//车的车牌号
    /**
     * Not shown on screen; filled from the fetched record and sent back unchanged on save. Until a
     * fetch fills it, it is null, and JSONObject.put with a null value leaves the key out of the
     * payload.
     */
    private String iccID;
    /**
     * Handled like iccID: filled by the fetch, echoed back on save, and absent from the payload
     * while null.
     */
    private String groupId;
    private String ipAddress;
    private boolean loginTypeIsCompany;
    private PopupWindow popupWindow;

    /**
     * Terminal, group, SIM and device number are read-only on this screen. Tapping them only shows
     * the toast, but their current text is still sent in the save payload.
     */
    @Event({R.id.activity_cloud_change_info_car_group_tv, R.id.activity_cloud_change_info_device_id_tv
            , R.id.activity_cloud_change_info_sim_tv, R.id.activity_cloud_change_info_device_type_tv})
    private void onClick(View view) {
        ToastUtil.showShort("此项信息手机不支持修改");
    }

    @Event(R.id.activity_cloud_change_info_install_time_tv)
    private void onClickDate(View view) {
        // The picker writes the chosen date straight into mTvInstallTime, and clickSave sends that
        // text as installDate.
        DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this,
                UtilDate.getDateFormatterNoSepWithChineses());
        dateTimePicKDialog.dateTimePicKDialog(mTvInstallTime);
    }

    /**
     * 这个界面用于显示并修改该车辆的资料
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 透明导航栏
        }
        String className;
        Bundle bundle = getIntent().getExtras();
        vehicleId = bundle.getString("vehicleId");
        carPlate = bundle.getString("carPlate");
        loginTypeIsCompany = bundle.getBoolean("loginTypeIsCompany");
        // Only the named process with a non-company login passes null as the right-hand label.
        // Every other combination passes "保存".
        if (CommonUtil.getAppProcessName(CloudChangeInfoActivity.this).equals("com.galravio.cloud_wljf")) {
            //物流集团定制的客户端,普通用户不显示保存按钮,公司客户显示保存按钮
            if (!loginTypeIsCompany) {
                className = null;
                super.init(true, carPlate, className, null);
            } else {
                className = "保存";
                super.init(true, carPlate, className, null);
            }
        } else {
            className = "保存";
            super.init(true, carPlate, className, null);
        }
        // Runs after super.init, because init uses the title-bar views mTvRight and mTvRight2.
        init();
    }

    /**
     * Holds terminal type names. init appends them each time it runs, and clickDeviceType takes a
     * list of this kind.
     */
    ArrayList<String> typeList = new ArrayList<>();

    private void init() {
        typeList.add("A5B");
        typeList.add("A5C");
        typeList.add("A5C-3");
        typeList.add("A5C-5");
        typeList.add("A5C-8");
        typeList.add("A5D");
        typeList.add("A5E");
        typeList.add("A5H");
        typeList.add("M6");
        typeList.add("M11");
        typeList.add("GPRS-部标");
        typeList.add("mini");
        typeList.add("Acar");
        typeList.add("Bcar");
        typeList.add("KM-01");
        typeList.add("KM-02");
        typeList.add("Otrack");
        typeList.add("GT02D");
        typeList.add("K9");
        typeList.add("K10");
        typeList.add("K11");
        typeList.add("K10A");
        typeList.add("TQ");
        typeList.add("FS-A8S");
        typeList.add("智能锁");

        // Only mTvRight is used here, and its click runs the save.
        mTvRight2.setVisibility(View.GONE);
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSave();
            }
        });
        /**
         * 智驾客户端的个人账户不显示车组和终端类型
         */
        if (getString(R.string.app_name).contains("智驾")) {
            // The stored preference is cast to boolean. The same flag also acts as one of the two
            // ways past the permission check in clickSave.
            if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
                mLlCarGroup.setVisibility(View.GONE);
                mLlDeviceType.setVisibility(View.GONE);
            } else {
                mLlCarGroup.setVisibility(View.VISIBLE);
                mLlDeviceType.setVisibility(View.VISIBLE);
            }
        } else {
            mLlCarGroup.setVisibility(View.VISIBLE);
            mLlDeviceType.setVisibility(View.VISIBLE);
        }
        // The fetch starts only after the section visibility is set, so its callback fills views
        // that are already laid out.
        requestInfo();
    }

    private void clickSave() {
        // A save goes ahead only when Resource.accountType is 3 or the stored personal-login flag
        // is true. For example, accountType 2 with the flag false shows the toast and sends
        // nothing.
        if (Resource.accountType == 3 || (boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
        } else {
            ToastUtil.showShort("当前账号为监控客户,无修改资料等权限");
            return;
        }
        //1.先判断车牌号是否为空
        if (TextUtils.isEmpty(mEtCarPlate.getText().toString().trim())) {
            ToastUtil.showShort("车牌号不能为空");
            return;
        } else {
            if (mEtCarPlate.getText().toString().trim().length() < 2) {
                ToastUtil.showShort("车牌号长度不能少于俩位");
                return;
            }
        }
        // The progress bar shown here is hidden by either successListener or errorListener.
        showProgressBar();
        JSONObject obj = new JSONObject();
        // The keys mix the hidden values from the fetch with the text of every view. lastPower is
        // always sent as empty, and createTime and updateTime both come from
        // UtilDate.getDateFormatter().
        try {
            obj.put("vehicleId", vehicleId);
            obj.put("groupId", groupId);
            obj.put("ipAddress", ipAddress);
            obj.put("lastPower", "");
            obj.put("createTime", UtilDate.getDateFormatter());
            obj.put("updateTime", UtilDate.getDateFormatter());
            obj.put("iccid", iccID);
            obj.put("plate", mEtCarPlate.getText().toString());
            obj.put("terminalType", mTvDeviceType.getText().toString());
            obj.put("groupName", mTvCarGroup.getText().toString());
            obj.put("sim", mTvSIM.getText().toString());
            obj.put("terminalNo", mTvDeviceID.getText().toString());
            obj.put("installDate", mTvInstallTime.getText().toString());
            obj.put("owner", mEtOwner.getText().toString());
            obj.put("brand", mEtCarType.getText().toString());
            obj.put("engineNo", mEtEngineNo.getText().toString());
            obj.put("frameNo", mEtVinNo.getText().toString());
            obj.put("license", mEtCertificateID.getText().toString());
            obj.put("address", mEtAddress.getText().toString());
            obj.put("serviceCode", mEtPassword.getText().toString());
            obj.put("installPerson", mEtInstaller.getText().toString());
            obj.put("installPlace", mEtInstallAddress.getText().toString());
            obj.put("phone", mEtPhoneNo.getText().toString());
            obj.put("remark", mEtOther.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        // The whole record travels as one form parameter holding the JSON text.
        params.put("jsonData", obj.toString());
        // 公司客户与个人用户使用不同的修改接口
        if (loginTypeIsCompany) {
            // The company endpoint sits under App, and the personal one under AppSingle. Both
            // share the same success and error listeners.
            CloudRequest.sendRecordRequest(this, "app/App/UpdateVehicleBaseInfo.json"
                    , params, successListener, errorListener);
        } else {
            CloudRequest.sendRecordRequest(this, "app/AppSingle/UpdateVehicleBaseInfo.json"
                    , params, successListener, errorListener);
        }
    }

    /**
     * 请求该车的资料
     */
    private void requestInfo() {
        // The fetch always uses the company App path, whatever the login type.
        showProgressBar();
        Map<String, String> params = new HashMap<>();
        params.put("vehicleId", vehicleId);
        CloudRequest.sendRecordRequest(this, "app/App/GetVehicleInfo.json"
                , params, new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String json) {
                        disMissProgressBar();
                        // An empty response leaves every view as it was; the progress bar has
                        // already been dismissed.
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject root;
                            try {
                                root = new JSONObject(json);
                                // A missing, null or non-object "obj" throws a JSONException that
                                // skips all the fields below.
                                JSONObject object = root.getJSONObject("obj");
                                // Each test is a substring search over the whole serialized
                                // object, not a key lookup. Once a test passes, getString must
                                // find that exact key, and a JSONException there stops every later
                                // field from being filled.
                                if (object.toString().contains("iccid"))
                                    iccID = object.getString("iccid");
                                if (object.toString().contains("groupId"))
                                    groupId = object.getString("groupId");
                                if (object.toString().contains("ipAddress"))
                                    ipAddress = object.getString("ipAddress");
                                // From here on, values go into the views. The three above go only
                                // into the fields that clickSave sends back.
                                if (object.toString().contains("plate"))
                                    mEtCarPlate.setText(object.getString("plate"));
                                if (object.toString().contains("terminalType"))
                                    mTvDeviceType.setText(object.getString("terminalType"));
                                if (object.toString().contains("groupName"))
                                    mTvCarGroup.setText(object.getString("groupName"));
                                if (object.toString().contains("sim"))
                                    mTvSIM.setText(object.getString("sim"));
                                if (object.toString().contains("terminalNo"))
                                    mTvDeviceID.setText(object.getString("terminalNo"));
                                if (object.toString().contains("installDate"))
                                    mTvInstallTime.setText(object.getString("installDate"));
                                if (object.toString().contains("owner"))
                                    mEtOwner.setText(object.getString("owner"));
                                if (object.toString().contains("brand"))
                                    mEtCarType.setText(object.getString("brand"));
                                if (object.toString().contains("engineNo"))
                                    mEtEngineNo.setText(object.getString("engineNo"));
                                if (object.toString().contains("frameNo"))
                                    mEtVinNo.setText(object.getString("frameNo"));
                                if (object.toString().contains("license"))
                                    mEtCertificateID.setText(object.getString("license"));
                                if (object.toString().contains("address"))
                                    mEtAddress.setText(object.getString("address"));
                                if (object.toString().contains("serviceCode"))
                                    mEtPassword.setText(object.getString("serviceCode"));
                                if (object.toString().contains("installPerson"))
                                    mEtInstaller.setText(object.getString("installPerson"));
                                if (object.toString().contains("installPlace"))
                                    mEtInstallAddress.setText(object.getString("installPlace"));
                                if (object.toString().contains("phone"))
                                    mEtPhoneNo.setText(object.getString("phone"));
                                if (object.toString().contains("remark"))
                                    mEtOther.setText(object.getString("remark"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, errorListener);
    }


    /**
     * Shows list in a drop-down under layout, as wide as layout's measured width and two-thirds of
     * Resource.ScreenWidth tall; for example, a width of 1080 gives 720 px. Each call replaces the
     * popupWindow field.
     */
    private void clickDeviceType(final ArrayList<String> list, LinearLayout layout, final TextView textView) {
        View viewDeviceType = LayoutInflater.from(this).inflate(R.layout.popup_window_select_device_type, null);
        popupWindow = new PopupWindow(viewDeviceType, layout.getMeasuredWidth(), Resource.ScreenWidth * 2 / 3);
        ListView listView = (ListView) viewDeviceType.findViewById(R.id.popup_window_select_device_type_lv);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new row is inflated on each call, without reusing convertView. Tapping a row
                // copies its text into textView and closes the popup held in the field.
                View view = LayoutInflater.from(CloudChangeInfoActivity.this).inflate(R.layout.item_select_device_type, null);
                ((TextView) view.findViewById(R.id.item_select_device_type_tv)).setText(list.get(position));
                // 给每一项设置点击事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textView.setText(list.get(position));
                        popupWindow.dismiss();
                    }
                });
                return view;
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });
        // 存放透明背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 允许点击外部区域
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(layout);
    }

    // 请求修改资料的数据回调监听
    TrackingRequest.SuccessResponseListener successListener = new TrackingRequest.SuccessResponseListener() {
        @Override
        public void onResponse(String result) {
            disMissProgressBar();
            // Success is detected by a substring of the raw response. Any other reply only hides
            // the progress bar, with no message.
            if (result.contains("修改成功")) {
                ToastUtil.showLong("修改资料成功");
                if (loginTypeIsCompany) {
                    //如果是公司类型的账号，用修改后的车牌作为车的名字
                    carPlate = mEtCarPlate.getText().toString().trim();
                    //标记资料已修改
                    CloudMonitorActivity.isChangeInfo = true;
                } else {
                    //如果是普通类型的账号，判断车牌是否与之前的不一致
                    if (carPlate.equals(mEtCarPlate.getText().toString().trim())) {
                    } else {
                        //车牌改变，则更新
                        Resource.cloudCph = mEtCarPlate.getText().toString().trim();
                    }
                }
            }
        }
    };
    // 请求数据失败的监听
    TrackingRequest.ErrorResponseListener errorListener = new TrackingRequest.ErrorResponseListener() {
        // Shared by requestInfo and clickSave. It shows the error text and then hides the progress
        // bar.
        @Override
        public void onErrorResponse(String error) {
            ToastUtil.showShort(error);
            disMissProgressBar();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {// 获取触摸事件
        // The keyboard is checked only on ACTION_DOWN and before normal dispatch, so the touched
        // view still receives the full event afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();// 获取当前焦点控件
            if (isShouldHideInput(v, ev)) { // 判断输入法是否需要隐藏
                hideSoftInput(v.getWindowToken());// 隐藏输入法
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For a company login, back sets result 1002 and finishes without the default back
        // handling. For other logins, back falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && loginTypeIsCompany) {
            setResult(1002);
            finish();
            showBackwardAnim();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断当前输入法是否需求隐藏
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the view's window-relative bounds with the touch point using strict
        // inequalities, so a touch exactly on an edge counts as outside. For example, a field at
        // top 200 and 100 px high keeps the keyboard for y=250 and hides it for y=350.
        if (v != null && (v instanceof EditText)) {// 判断v是否是个EditText
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置 考虑Y轴上的偏移
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // 如果不是EditText 不做隐藏操作
        return false;
    }

    /**
     * 当前输入法需要隐藏
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // getWindowToken can be null for a detached view. HIDE_NOT_ALWAYS leaves a keyboard that
        // was shown explicitly on screen.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
