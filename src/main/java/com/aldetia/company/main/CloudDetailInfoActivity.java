/*
 * Shows one vehicle's detail record. onCreate makes the status and navigation bars translucent on
 * KitKat and later, binds every view in initView and starts the loading spinner. It then shows the
 * plate passed in the intent and requests the details by vehicleid. The request callback stops the
 * spinner and, when flag is "1", copies the single-letter fields of obj into the text views, using
 * "- -" where a value is empty or not meaningful and hiding rows this screen does not fill. A
 * failed request toasts its error text, the back button finishes the activity, and promptDialog
 * builds a two-button prompt sized from displayPx.
 */
package com.aldetia.company.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.aldetia.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView detail_plate;
    private TextView detail_vehicle_number;
    private TextView detail_vehicle_type;
    private TextView detail_vehicle_terminal;
    private TextView detail_termainl_number;
    private TextView detail_service_pwd;
    private TextView detail_sim_number;
    private TextView detail_location_time;
    private TextView detail_location_lon;
    private TextView detail_location_lat;
    private TextView detail_location_speed;
    private TextView detail_location_direction;
    private TextView detail_location_mileage;
    private TextView detail_location_altitude;
    private TextView detail_location_drivingstate;
    private TextView detail_state_acc;
    private TextView detail_state_location;
    private TextView detail_state_function;
    private TextView detail_state_vehicle;
    private TextView detail_state_locationtype;
    private TextView detail_state_vehicleload;
    private TextView detail_state_vehicleoil;
    private TextView detail_state_vehiclecircuit;
    private TextView detail_state__ele;
    private TextView detail_vehicle_name;
    private TextView detail_vehicle_terminal_name;
    private TextView detail_service_pwd_left;
    private TextView detail_sim_number_left;
    /**
     * Set to this in onCreate before initView, which uses it for the display size and spinner
     * animation; the detail request also receives it.
     */
    private Context context;
    /**
     * Filled in initView; only promptDialog reads index 1, to size the dialog and its text.
     */
    private int[] displayPx;
    private TextView prompt_goback;
    private TextView prompt_request;
    private TextView prompt;
    private TextView prompt_content;
    private TextView detail_vehicle_group_name;
    private TextView detail_alarm_info;
    /**
     * Read from the intent extra vehicleid and sent as the id parameter.
     */
    private String vehicleid;
    private String plate;
    private ImageView detail_textview_back;
    /**
     * Spinner shown from initView until either request callback clears its animation and hides it.
     */
    private ImageView isLoading;
    private TextView tvtype;
    /**
     * Holds the whole response first, then is replaced by the inner obj, so after a successful
     * load it refers to the vehicle record.
     */
    JSONObject object;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // context must be set before initView and getDetailInfo use it.
        this.context = this;
        setContentView(R.layout.activity_detail);
        // Views exist only after setContentView, so initView must follow it and precede any
        // setText.
        initView();
        vehicleid = getIntent().getStringExtra("vehicleid");
        plate = getIntent().getStringExtra("plate");
        // The plate from the intent is shown at once, before the detail request answers.
        detail_plate.setText(plate);
        getDetailInfo(vehicleid);

    }

    /**
     * 根据车辆id获取车辆详细信息
     *
     * @param vehicleId
     */
    private void getDetailInfo(String vehicleId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", vehicleId);
        CloudRequest.sendRecordRequest(context, "app/App/getVehDetail.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // The spinner is stopped first, so it disappears whatever the response holds.
                isLoading.clearAnimation();
                isLoading.setVisibility(View.GONE);
                try {
                    object = new JSONObject(response);
                    // flag 为 1 表示成功, obj 里面放对象, msg 为提示信息
                    String sta = object.optString("flag");
                    // optString returns an empty string for a missing flag, so anything but "1"
                    // takes the else branch and toasts msg.
                    if (sta.equals("1")) {
                        // obj is read as a string and parsed again; if it is missing, the parse
                        // throws, the exception is only printed and the views keep their layout
                        // text.
                        object = new JSONObject(object.optString("obj"));
                        detail_vehicle_number.setText(object
                                .optString("a"));
                        // Vehicle type and its label are always hidden here, even when initView
                        // made them visible.
                        tvtype.setVisibility(View.GONE);
                        detail_vehicle_type.setVisibility(View.GONE);
                        detail_vehicle_terminal.setText(object.optString("b"));
                        detail_vehicle_name.setText(object.optString("c"));
                        detail_termainl_number.setText(object.optString("d"));
                        // x, and below it u and v, fall back to "- -" when empty.
                        if (!TextUtils.isEmpty(object.optString("x"))) {
                            detail_service_pwd.setText(object.optString("x"));
                        } else {
                            detail_service_pwd.setText("- -");
                        }
                        detail_sim_number.setText(object.optString("w"));
                        detail_location_time.setText(object.optString("e"));
                        detail_location_lon.setText(object.optString("f"));
                        detail_location_lat.setText(object.optString("g"));
                        // Speed gets a km/h suffix, and direction i is turned into text by
                        // CommonUtil.getAngleDecribe.
                        detail_location_speed.setText(object.optString("h") + "km/h");
                        detail_location_direction.setText(CommonUtil.getAngleDecribe(object.optString("i")));
                        // Mileage shows "- -" only when b contains KM and j is exactly "0.0km".
                        // Any other j, or any b without KM, is shown as received.
                        if (object.optString("b").contains("KM") && object.optString("j").equals("0.0km")) {
                            detail_location_mileage.setText("- -");
                        } else {
                            detail_location_mileage.setText(object.optString("j"));
                        }
                        detail_location_altitude.setVisibility(View.GONE);
                        detail_location_drivingstate.setVisibility(View.GONE);
                        detail_state_acc.setText(object.optString("m"));
                        String loc = object.optString("n");
                        // 智驾云的详细信息显示定位地址需要不同的处理，下面是处理方式
                        if (TrackingApplication.getApplication().getString(R.string.app_name).equals("智驾云") || TrackingApplication.getApplication().getString(R.string.app_name).equals("智驾通17")) {
                            if (loc.contains("不定位")) {
                                detail_state_location.setText("- -");
                            } else {
                                detail_state_location.setText(object.optString("n"));
                            }
                        } else {
                            detail_state_location.setText(object.optString("n"));
                        }
                        detail_state_function.setVisibility(View.GONE);
                        detail_state_vehicle.setVisibility(View.GONE);
                        detail_state_locationtype.setVisibility(View.GONE);
                        detail_state_vehicleload.setVisibility(View.GONE);
                        detail_state_vehicleoil.setVisibility(View.GONE);
                        detail_state_vehiclecircuit.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(object.optString("u"))) {
                            detail_state__ele.setText("- -");
                        } else {
                            // u is shown as a percentage, for example "85" becomes "85%".
                            detail_state__ele.setText(object.optString("u") + "%");
                        }
                        if (TextUtils.isEmpty(object.optString("v"))) {
                            detail_alarm_info.setText("- -");
                        } else {
                            detail_alarm_info.setText(object.optString("v"));
                        }
                    } else {
                        // The server's msg text is toasted when flag is not "1".
                        ToastUtil.showShort(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; the spinner is already hidden, so the screen
                    // keeps its layout defaults.
                    e.printStackTrace();
                }
            }

        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                System.out.println(error);
                // The error path also stops the spinner, then prints and toasts the error text.
                isLoading.clearAnimation();
                isLoading.setVisibility(View.GONE);
                ToastUtil.showShort(error);
            }
        });
    }

    private void initView() {
        // Display size is taken without the status bar; only promptDialog reads it.
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
        isLoading = (ImageView) findViewById(R.id.activity_detail_img_loading);
        // The rotation animation attached here is cleared by the request callbacks.
        isLoading.setAnimation(CommonUtil.getRotateAnimation(context));
        isLoading.animate();
        detail_textview_back = (ImageView) findViewById(R.id.detail_textview_back);
        detail_textview_back.setOnClickListener(this);

        detail_plate = (TextView) findViewById(R.id.detail_plate);

        detail_vehicle_number = (TextView) findViewById(R.id.detail_vehicle_number);

        detail_vehicle_type = (TextView) findViewById(R.id.detail_vehicle_type);

        detail_vehicle_terminal = (TextView) findViewById(R.id.detail_vehicle_terminal);

        detail_vehicle_terminal_name = (TextView) findViewById(R.id.detail_vehicle_terminal_name);

        detail_vehicle_group_name = (TextView) findViewById(R.id.detail_vehicle_group_name);

        detail_vehicle_name = (TextView) findViewById(R.id.detail_vehicle_name);

        detail_termainl_number = (TextView) findViewById(R.id.detail_termainl_number);

        detail_service_pwd_left = (TextView) findViewById(R.id.detail_service_pwd_left);

        detail_sim_number_left = (TextView) findViewById(R.id.detail_sim_number_left);

        detail_service_pwd = (TextView) findViewById(R.id.detail_service_pwd);
        detail_sim_number = (TextView) findViewById(R.id.detail_sim_number);
        // Password and SIM rows and their labels are made visible in every case.
        detail_service_pwd_left.setVisibility(View.VISIBLE);
        detail_sim_number_left.setVisibility(View.VISIBLE);
        detail_service_pwd.setVisibility(View.VISIBLE);
        detail_sim_number.setVisibility(View.VISIBLE);
        detail_location_time = (TextView) findViewById(R.id.detail_location_time);
        detail_location_lon = (TextView) findViewById(R.id.detail_location_lon);
        detail_location_lat = (TextView) findViewById(R.id.detail_location_lat);
        detail_location_speed = (TextView) findViewById(R.id.detail_location_speed);
        detail_location_direction = (TextView) findViewById(R.id.detail_location_direction);
        detail_location_mileage = (TextView) findViewById(R.id.detail_location_mileage);
        detail_location_altitude = (TextView) findViewById(R.id.detail_location_altitude);
        detail_location_drivingstate = (TextView) findViewById(R.id.detail_location_drivingstate);
        detail_state_acc = (TextView) findViewById(R.id.detail_state_acc);
        detail_state_location = (TextView) findViewById(R.id.detail_state_location);
        detail_state_function = (TextView) findViewById(R.id.detail_state_function);
        detail_state_vehicle = (TextView) findViewById(R.id.detail_state_vehicle);
        detail_state_locationtype = (TextView) findViewById(R.id.detail_state_locationtype);
        detail_state_vehicleload = (TextView) findViewById(R.id.detail_state_vehicleload);
        detail_state_vehicleoil = (TextView) findViewById(R.id.detail_state_vehicleoil);
        detail_state_vehiclecircuit = (TextView) findViewById(R.id.detail_state_vehiclecircuit);
        detail_state__ele = (TextView) findViewById(R.id.detail_state_location_ele);
        detail_alarm_info = (TextView) findViewById(R.id.detail_alarm_info);
        tvtype = (TextView) findViewById(R.id.detail_vehicle_tvtype);

        // The preference is cast to Boolean. When the app name contains the checked text and the
        // last login was personal, the vehicle type, terminal, group and name rows are hidden;
        // otherwise they are shown.
        if (getString(R.string.app_name).contains("智驾") && (Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
            detail_vehicle_type.setVisibility(View.GONE);
            detail_vehicle_type.setVisibility(View.GONE);
            detail_vehicle_terminal.setVisibility(View.GONE);
            detail_vehicle_terminal_name.setVisibility(View.GONE);
            detail_vehicle_group_name.setVisibility(View.GONE);
            detail_vehicle_name.setVisibility(View.GONE);
        } else {
            detail_vehicle_type.setVisibility(View.VISIBLE);
            detail_vehicle_type.setVisibility(View.VISIBLE);
            detail_vehicle_terminal.setVisibility(View.VISIBLE);
            detail_vehicle_terminal_name.setVisibility(View.VISIBLE);
            detail_vehicle_group_name.setVisibility(View.VISIBLE);
            detail_vehicle_name.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener, in initView.
        switch (v.getId()) {
            case R.id.detail_textview_back:
                this.finish();
                // The backward animation from BaseActivity is triggered right after finish.
                showBackwardAnim();
                break;

            default:
                break;
        }
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    private void promptDialog() {
        // Builds a dialog that cannot be cancelled; its go-back button dismisses it and finishes
        // the activity.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_prompt, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        // Setting the window's content after show replaces the view set through setView, so the
        // prompt views are looked up through window.
        window.setContentView(R.layout.layout_prompt);
        // Size comes from displayPx[1]; for example, 1920 gives a width of 800 and a height of
        // 384.
        window.setLayout((int) (displayPx[1] / 2.4), displayPx[1] / 5);
        View dividingLine = (View) window.findViewById(R.id.line);
        LinearLayout.LayoutParams dividingLineParams = new LinearLayout.LayoutParams(
                (int) (displayPx[1] / 2.4), 1);
        // The divider is 1 pixel high and exactly as wide as the dialog.
        dividingLine.setLayoutParams(dividingLineParams);
        dividingLine.setBackgroundColor(getResources().getColor(R.color.c_11));
        prompt_goback = (TextView) window.findViewById(R.id.prompt_goback);
        prompt_request = (TextView) window.findViewById(R.id.prompt_request);
        prompt = (TextView) window.findViewById(R.id.prompt);
        prompt_content = (TextView) window.findViewById(R.id.prompt_content);

        // Text sizes are in pixels from displayPx[1] with integer division. For 1920, the buttons
        // get 1920/18/2 = 53, the title 1920/12/2 = 80 and the content 1920/20/2 = 48.
        prompt_goback.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 18
                / 2);
        prompt_request.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                displayPx[1] / 18 / 2);
        prompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 12 / 2);
        prompt_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                displayPx[1] / 20 / 2);

        prompt_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity finishes, so it does not outlive the
                // activity.
                dialog.dismiss();
                finish();
            }
        });
    }
}
