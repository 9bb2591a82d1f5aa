/*
 * Shows one vehicle's details, fetched through DetailService. onCreate builds the views, reads
 * loginTcp, vehicleid and plate from the intent, and binds the service. On connect, the service is
 * handed the detailResult callback together with the vehicle id and loginTcp. A successful result
 * is a JSON array of string arrays whose entries look like "label=value", and it fills four
 * TextView groups in order: vehicle, location, state and alarm. A failure before any data arrives
 * opens a modal dialog that offers to leave or retry; onDestroy unbinds and stops the service.
 */
package com.galravio.company.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.DetailResult;
import com.galravio.company.service.DetailService;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.common.util.LogUtil;

//官方车辆详情页面
public class DetailInfoActivity extends BaseActivity implements View.OnClickListener {

    private DetailService detailService;
    private ImageView detail_textview_back, isLoading;
    private TextView detail_plate, detail_vehicle_number, detail_vehicle_type,
            detail_vehicle_terminal, detail_vehicle_name, detail_termainl_number,
            detail_location_time, detail_location_lon, detail_location_lat,
            detail_location_speed, detail_location_direction, detail_location_mileage,
            detail_location_altitude, detail_location_drivingstate, detail_state_acc,
            detail_state_location, detail_state_function, detail_state_vehicle,
            detail_state_locationtype, detail_state_vehicleload, detail_state__ele,
            detail_state_vehicleoil, detail_state_vehiclecircuit, detail_alarm_info;
    /**
     * Result of bindService, so onDestroy unbinds only after a successful bind.
     */
    private boolean isBindDetailService;
    private TextView[] textVehicle, textLocation, textState, textAlarm;
    private Context context;
    private String loginTcp, vehicleid, plate, ele;
    private int[] displayPx;
    /**
     * Index j of the response's outer array fills group j, so the order of the groups must follow
     * the response.
     */
    private List<TextView[]> group;
    /**
     * Last parsed response; once set, later failures no longer open the error dialog.
     */
    JSONArray jsonArray;
    private TextView prompt_goback, prompt_request, prompt, prompt_content;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        this.context = DetailInfoActivity.this;
        setContentView(R.layout.activity_detail);

        // Views must exist before the plate text is set and before binding, since the service
        // callback writes into them.
        initView();
        loginTcp = getIntent().getStringExtra("loginTcp");
        vehicleid = getIntent().getStringExtra("vehicleid");
        plate = getIntent().getStringExtra("plate");
        detail_plate.setText(plate);
        getBindService();
    }

    private void getBindService() {
        Intent intent = new Intent(context, DetailService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        isBindDetailService = context.bindService(intent, detailConnection,
                BIND_AUTO_CREATE);
    }

    private void initView() {
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
        isLoading = (ImageView) findViewById(R.id.activity_detail_img_loading);
        // The spinner runs until the first callback arrives, whatever its state.
        isLoading.setAnimation(new CommonUtil().getRotateAnimation(context));
        isLoading.animate();

        detail_textview_back = (ImageView) findViewById(R.id.detail_textview_back);
        detail_textview_back.setOnClickListener(this);
        detail_plate = (TextView) findViewById(R.id.detail_plate);

        detail_vehicle_number = (TextView) findViewById(R.id.detail_vehicle_number);
        detail_vehicle_type = (TextView) findViewById(R.id.detail_vehicle_type);
        detail_vehicle_terminal = (TextView) findViewById(R.id.detail_vehicle_terminal);
        detail_vehicle_name = (TextView) findViewById(R.id.detail_vehicle_name);
        detail_termainl_number = (TextView) findViewById(R.id.detail_termainl_number);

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

        // Entry i of each inner array fills view i, so the groups take 5, 8, 9 and 1 values in the
        // order listed.
        textVehicle = new TextView[]{detail_vehicle_number, detail_vehicle_type,
                detail_vehicle_terminal, detail_vehicle_name,
                detail_termainl_number};
        textLocation = new TextView[]{detail_location_time, detail_location_lon,
                detail_location_lat, detail_location_speed,
                detail_location_direction, detail_location_mileage,
                detail_location_altitude, detail_location_drivingstate};
        textState = new TextView[]{detail_state_acc, detail_state_location,
                detail_state_function, detail_state_vehicle,
                detail_state_locationtype, detail_state_vehicleload,
                detail_state_vehicleoil, detail_state_vehiclecircuit, detail_state__ele};
        textAlarm = new TextView[]{detail_alarm_info};
        group = new ArrayList<TextView[]>();
        group.add(textVehicle);
        group.add(textLocation);
        group.add(textState);
        group.add(textAlarm);
    }

    @SuppressLint("NewApi")
    DetailResult detailResult = new DetailResult() {

        @Override
        public void content(int states, String string) {
            isLoading.clearAnimation();
            isLoading.setVisibility(View.GONE);
            if (states == 0) {
                try {
                    jsonArray = new JSONArray(string);

                    for (int j = 0; j < jsonArray.length(); j++) {

                        JSONArray array = jsonArray.getJSONArray(j);
                        // The last inner array is the alarm list: every value is appended after a
                        // space into the group's first view, so ["x=A","y=B"] shows " A B", and
                        // "--" is shown if no entry holds a value.
                        if (j == jsonArray.length() - 1) {
                            array = jsonArray.getJSONArray(j);
                            String str = "";
                            for (int m = 0; m < array.length(); m++) {

                                String arrayList[] = array.getString(m).split("=");
                                if (arrayList.length > 1) {
                                    str = str + " " + arrayList[1];
                                }
                            }
                            if (str.length() > 0) {
                                group.get(j)[0].setText("" + str);
                            } else {
                                group.get(j)[0].setText("--");
                            }
                        } else {
                            // Other groups read one entry per view. String.split drops trailing
                            // empty strings, so both "speed" and "speed=" give one element and
                            // show "--"; "-1Km" also shows "--".
                            for (int i = 0; i < group.get(j).length; i++) {
                                String[] arrayList = array.getString(i).split("=");

                                if (arrayList.length == 1) {
                                    group.get(j)[i].setText("--");
                                } else if (arrayList[1].equals("-1Km")) {
                                    group.get(j)[i].setText("--");
                                } else {
                                    group.get(j)[i].setText(arrayList[1]);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (states == 1) {
                if (jsonArray == null) {
                    promptDialog();
                }
            }
        }
    };

    private ServiceConnection detailConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            detailService = null;
            LogUtil.v("----DetailService已断开");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            detailService = ((DetailService.DetailBinder) service)
                    .getService();
            // The callback is registered only once the binder is available.
            detailService.setDetailListener(detailResult, vehicleid, loginTcp);
            LogUtil.v("----DetailService已绑定");
        }
    };

    // 界面销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBindDetailService) {
            context.unbindService(detailConnection);
        }
        // Stopped as well as unbound, so a started instance does not outlive the screen.
        stopService(new Intent(context, DetailService.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_textview_back:
                // finish is called before the backward transition animation.
                finish();
                showBackwardAnim();
                break;
        }
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    private void promptDialog() {
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();

        LayoutInflater inflater = getLayoutInflater();// 调用Activity的getLayoutInflater()
        View view = inflater.inflate(R.layout.layout_prompt, null);

        dialog.setView(view);
        // The dialog cannot be cancelled, so the user must leave or retry.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();

        // After show, the window content is replaced with a fresh layout_prompt, and the views
        // below are looked up from the window so the listeners attach to the visible copy.
        window.setContentView(R.layout.layout_prompt);

        // With screen height H = 1800 the dialog is 750 by 360 px.
        window.setLayout((int) (displayPx[1] / 2.4), displayPx[1] / 5);

        View line = window.findViewById(R.id.line);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) (displayPx[1] / 2.4), 1);
        line.setLayoutParams(layoutParams);
        line.setBackgroundColor(getResources().getColor(R.color.c_11));

        prompt_goback = (TextView) window.findViewById(R.id.prompt_goback);
        prompt_request = (TextView) window.findViewById(R.id.prompt_request);
        prompt = (TextView) window.findViewById(R.id.prompt);
        prompt_content = (TextView) window.findViewById(R.id.prompt_content);

        // Buttons use H/36 px text, the title H/24 and the content H/40; H = 1800 gives 50, 75 and
        // 45 px.
        prompt_goback.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 18 / 2);
        prompt_request.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 18 / 2);

        prompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 12 / 2);
        prompt_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);
        prompt_goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        prompt_request.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A retry restarts the spinner and registers the callback with the service again,
                // using the same vehicle id and login value.
                dialog.dismiss();
                //重连
                isLoading.setAnimation(CommonUtil.getRotateAnimation(context));
                isLoading.animate();
                detailService.setDetailListener(detailResult, vehicleid, loginTcp);
            }
        });


    }

}
