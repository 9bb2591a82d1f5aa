/*
 * Shows one month of vehicle expense records from the server as a pie chart of category shares, a
 * total and a list sorted newest first, and lets the user add an expense for the current month
 * through a bottom popup. The selected year and month are kept both in year_month and in the two
 * header TextViews, and requestRecord reads the month back from the label text, so every month
 * change must update the labels before it requests. A successful response rebuilds recordList, the
 * parallel chart arrays values, names and colors, and totalCharge, then installs a new adapter. A
 * successful add calls requestRecord again so the list and chart include the new entry.
 */
package com.aldetia.personal.homepage;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.util.UtilDate;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.galravio.widget.PieChartView;
import com.aldetia.api.CloudRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description: 随车记录 界面
 */
@ContentView(R.layout.activity_carrecord_cloud)
public class CloudCarRecordActivity extends BaseActivity {
    @ViewInject(R.id.activity_carrecord_text_year_cloud)
    TextView mTvYear;                               //年 控件
    @ViewInject(R.id.activity_carrecord_text_month_cloud)
    TextView mTvMonth;                              //月 控件
    @ViewInject(R.id.activity_carrecord_chart_cloud)
    LinearLayout mLlChart;                                         //图表
    @ViewInject(R.id.activity_car_record_lv_cloud)
    ListView mLvRecord;                                                     //随车记录列表
    @ViewInject(R.id.activity_car_record_no_result_tv_cloud)
    TextView mTvNoRecord;                                               //无随车记录 提示信息
    @ViewInject(R.id.activity_car_record_border_v_cloud)
    View mVDevider;                                         //分割线
    @ViewInject(R.id.activity_car_record_total_charge_tv_cloud)
    TextView mTvTotalCharge;                                          //总支出
    /**
     * Root layout passed to the immersive status bar helper in onCreate.
     */
    @ViewInject(R.id.activity_carrecord_linear_cloud)
    LinearLayout linear;

    private RadioGroup mRgRecordType;                           //随车记录的类型
    private EditText mEtMoney;                      // 金额
    private TextView mTvType;                      // 类别
    private EditText mEtRemarks;                    // 备注
    private Button mBtSure;
    private Button mBtCancle;
    /**
     * Screen width, used as the popup width so the add dialog spans the screen.
     */
    private int width;
    /**
     * Sum of the integer money fields across every Detail entry of the last response; reset to 0
     * at the start of each requestRecord so switching months does not accumulate.
     */
    private int totalCharge = 0;            // 消费总额
    private PopupWindow mPwAddRecord;                                   //添加随车记录的弹窗
    private ImageView mIvProgress;                                      //进度条
    /**
     * Shared by the adapter and reassigned on every getView call, so it only holds the row
     * currently being bound.
     */
    private ViewHolder viewHolder;
    /**
     * One map per expense with keys Type, Money, Time and Remark; RecordAdapter reads it directly,
     * so any change must be followed by notifyDataSetChanged or a new adapter.
     */
    private List<Map<String, String>> recordList = new ArrayList<>();
    /**
     * Parallel arrays indexed by category position in the response; values[i] is the percentage
     * number, for example a Ratio of "25%" becomes 25.0.
     */
    private double[] values = null;
    private String[] names = null;
    private int[] colors = null;
    private GraphicalView graphicalView;

    /**
     * Slice colors are taken by category index, so the first category gets the first color, the
     * second the second, and so on.
     */
    private int[] colorFactory = new int[]{Color.parseColor("#56abe4"), Color.parseColor("#c6f2bd"),
            Color.parseColor("#fefe41"), Color.parseColor("#a7bbc8"), Color.parseColor("#febbff"),
            Color.parseColor("#4EEE94"), Color.parseColor("#8F8F8F"), Color.parseColor("#FF3030"),
            Color.parseColor("#76EE00"), Color.parseColor("#F4A460")};
    /**
     * Holds [year, month] as strings; the month starts in two-digit form such as "05" from the
     * date format but becomes "6" after a step, and Integer.parseInt reads both forms the same.
     */
    private String[] year_month;

    /**
     * 切换随车记录的月份 / 打开添加随车记录的弹窗
     */
    @Event(value = {R.id.activity_carrecord_img_plus_cloud, R.id.activity_carrecord_img_reduce_cloud,
            R.id.activity_record_img_add_cloud})
    private void touchCarRecord(View view) {
        switch (view.getId()) {
            case R.id.activity_carrecord_img_plus_cloud:
                if (year_month != null && year_month.length > 0) {
                    // Month 12 rolls over to 1 and the year is incremented, rewriting both labels;
                    // otherwise only the month label changes, for example "05" becomes "6" shown
                    // as 6月.
                    if (year_month[1].equals("12")) {
                        year_month[1] = "1";
                        year_month[0] = "" + (Integer.parseInt(year_month[0]) + 1);
                        mTvYear.setText(year_month[0] + "年");
                        mTvMonth.setText(year_month[1] + "月");
                    } else {
                        year_month[1] = "" + (Integer.parseInt(year_month[1]) + 1);
                        mTvMonth.setText(year_month[1] + "月");
                    }
                }
                // requestRecord parses the labels, so it must run after the setText calls above.
                requestRecord();
                break;
            case R.id.activity_carrecord_img_reduce_cloud:
                // Lower bound: when the labels show 1月 of the year literal checked here, the
                // handler returns with no change and no request.
                if (mTvMonth.getText().toString().equals("1月") & mTvYear.getText().toString().endsWith("2016年")) {
                    return;
                } else {
                    if (year_month != null && year_month.length > 0) {
                        // Month 1 rolls back to 12 with the year decremented; any other month
                        // simply drops by one.
                        if (Integer.parseInt(year_month[1]) == 1) {
                            year_month[1] = "12";
                            year_month[0] = "" + (Integer.parseInt(year_month[0]) - 1);
                            mTvYear.setText(year_month[0] + "年");
                            mTvMonth.setText(year_month[1] + "月");
                        } else {
                            year_month[1] = "" + (Integer.parseInt(year_month[1]) - 1);
                            mTvMonth.setText(year_month[1] + "月");
                        }
                    }

                }
                requestRecord();
                break;
            case R.id.activity_record_img_add_cloud:
                // Builds a year-plus-two-digit-month key from the labels, for example 3月 gives 3,
                // padded to "03", appended to the year label with 年 removed.
                int month = Integer.valueOf(mTvMonth.getText().toString().replace("月", "").trim());
                String time1;
                if (month < 10) {
                    time1 = "0" + month;
                } else {
                    time1 = String.valueOf(month);
                }
                String time = mTvYear.getText().toString() + time1;
                time = time.replace("年", "");
                // The add popup opens only when that key equals UtilDate.getDate() with its last
                // two characters removed; otherwise a toast refuses the add.
                if (time.equals(UtilDate.getDate().substring(0, UtilDate.getDate().length() - 2))) {
                    // Clears money, type label and radio selection so a previous entry does not
                    // carry over; the remark field is left as it was.
                    mEtMoney.setText("");
                    mTvType.setText("");
                    mRgRecordType.clearCheck();
                    // The same button toggles the popup; showing it dims the window to 0.2 alpha,
                    // and the dismiss listener restores 1.0.
                    if (mPwAddRecord.isShowing()) {
                        mPwAddRecord.dismiss();
                    } else {
                        mPwAddRecord.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                        setBackgroundAlpha(0.2f);
                    }
                } else {
                    ToastUtil.showShort("当前月份不能添加账单");
                }
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The immersive status bar is applied only on API 19 and later, using the injected root
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        super.init(true, "随车记录", "", null);
        // init must run before requestRecord because requestRecord parses the year and month
        // labels that init fills.
        init();
        requestRecord();
    }

    /**
     * 初始化信息
     */
    @SuppressLint("SimpleDateFormat")
    private void init() {
        // Formats today as yyyy-MM and splits on "-" into year_month; the month label goes through
        // parseInt to drop a leading zero, so "05" is shown as 5月.
        final String regex = "yyyy-MM";
        SimpleDateFormat dateFormat = new SimpleDateFormat(regex);       // 日期处理工具类
        String date = dateFormat.format(new Date());
        year_month = date.split("-");
        mTvYear.setText(year_month[0] + "年");
        mTvMonth.setText(Integer.parseInt(year_month[1]) + "月");

        // The popup layout is inflated once and reused for every add; its views are found in this
        // tree, not in the activity layout.
        View dialog = LinearLayout.inflate(this, R.layout.record_dialog, null);
        width = CommonUtil.getScreenWidth(this);    // 屏幕的宽度
        mRgRecordType = (RadioGroup) dialog.findViewById(R.id.activity_car_record_type_rg);

        // A checked button copies its category label into mTvType, which addRecord sends as the
        // type; clearCheck reports id -1, which matches no case and leaves the label unchanged, so
        // the add button clears the label separately.
        mRgRecordType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.activity_car_record_safety_rb:
                        mTvType.setText("保险");
                        break;
                    case R.id.activity_car_record_oil_rb:
                        mTvType.setText("加油");
                        break;
                    case R.id.activity_car_record_repair_rb:
                        mTvType.setText("维修");
                        break;
                    case R.id.activity_car_record_shopping_rb:
                        mTvType.setText("购物");
                        break;
                    case R.id.activity_car_record_other_rb:
                        mTvType.setText("其他");
                        break;
                }
            }
        });
        mEtMoney = (EditText) dialog.findViewById(R.id.record_dialog_edit_money);
        mTvType = (TextView) dialog.findViewById(R.id.record_dialog_edit_type);
        mEtRemarks = (EditText) dialog.findViewById(R.id.record_dialog_edit_remarks);
        mBtSure = (Button) dialog.findViewById(R.id.record_dialog_btn_determine);
        mBtCancle = (Button) dialog.findViewById(R.id.record_dialog_btn_cancel);
        mIvProgress = (ImageView) dialog.findViewById(R.id.activity_car_record_loading_iv);
        // Full screen width and content height; adjust-resize makes the soft keyboard shrink the
        // popup instead of covering its fields, and focusable lets the EditTexts receive keyboard
        // input.
        mPwAddRecord = new PopupWindow(dialog, width, WindowManager.LayoutParams.WRAP_CONTENT);
        mPwAddRecord.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置点击其他位置，当前View消失
        mPwAddRecord.setOutsideTouchable(true);
        mPwAddRecord.setFocusable(true);
        // Runs on every dismissal path, whether outside tap, cancel or after an add response,
        // hiding the keyboard and restoring full window opacity.
        mPwAddRecord.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CommonUtil.hiddenKeyboard(CloudCarRecordActivity.this, false, mEtMoney);
                CommonUtil.hiddenKeyboard(CloudCarRecordActivity.this, false, mEtRemarks);
                setBackgroundAlpha(1.0f);
            }
        });
        mPwAddRecord.setContentView(dialog);
        mPwAddRecord.setAnimationStyle(R.style.popwin_anim_style);
        mBtSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Money is checked first, then a chosen type; the remark is optional. On success
                // the button is disabled until addRecord's callbacks re-enable it, blocking repeat
                // submissions while the request is in flight.
                if (TextUtils.isEmpty(mEtMoney.getText().toString())) {
                    ToastUtil.showShort("请输入金额");
                } else if (mRgRecordType.getCheckedRadioButtonId() == -1) {
                    ToastUtil.showShort("请选择类型");
                } else {
                    addRecord();
                    mBtSure.setEnabled(false);
                    CommonUtil.hiddenKeyboard(CloudCarRecordActivity.this, false, mEtMoney);
                    CommonUtil.hiddenKeyboard(CloudCarRecordActivity.this, false, mEtRemarks);
                }
            }
        });
        // Cancel closes the popup without sending anything.
        mBtCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.hiddenKeyboard(CloudCarRecordActivity.this, false, mEtMoney);
                CommonUtil.hiddenKeyboard(CloudCarRecordActivity.this, false, mEtRemarks);
                mPwAddRecord.dismiss();
                setBackgroundAlpha(1.0f);
            }
        });
    }


    /**
     * 加载动画
     */
    private void showAddProgressBar() {
        // Loads the loading animation with a linear interpolator so it runs at constant speed,
        // then shows the popup's progress image.
        Animation operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.cloud_progressbar_loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        mIvProgress.setVisibility(View.VISIBLE);
        mIvProgress.setAnimation(operatingAnim);
        mIvProgress.animate();
    }

    /**
     * 去除动画
     */
    private void disMissAddProgressBar() {
        // The animation is cleared before hiding so it does not keep running on an invisible view.
        mIvProgress.clearAnimation();
        mIvProgress.setVisibility(View.GONE);
    }

    /**
     * 添加随车记录
     */
    private void addRecord() {
        // Sends the vehicle id from Resource.cloudVehID plus the three popup fields as typed
        // strings; the money text is not parsed here.
        showAddProgressBar();    // 显示进度条
        Map<String, String> params = new HashMap<>();
        params.put("vid", String.valueOf(Resource.cloudVehID));
        params.put("money", mEtMoney.getText().toString());
        params.put("type", mTvType.getText().toString());
        params.put("remark", mEtRemarks.getText().toString());
        CloudRequest.sendRecordRequest(this, "app/AppSingle/addTrackRecord.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissAddProgressBar();   // 去除加载动画
                try {
                    // Flag 1 means the record was added: toast, re-enable the button and reload
                    // the current month; any other flag shows the server's msg. In both cases the
                    // popup is then dismissed.
                    if (new JSONObject(response).optInt("flag") == 1) {
                        setBackgroundAlpha(1.0f);
                        ToastUtil.showShort("添加成功");
                        mBtSure.setEnabled(true);
                        requestRecord();
                    } else {
                        ToastUtil.showShort(new JSONObject(response).optString("msg"));
                        mBtSure.setEnabled(true);
                    }
                    mPwAddRecord.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String msg) {
                // On a network error the popup stays open with its fields filled so the user can
                // retry, and the button is re-enabled.
                disMissAddProgressBar();    // 去除加载动画
                ToastUtil.showShort(msg);
                mBtSure.setEnabled(true);
            }
        });

    }

    /**
     * 请求账单列表信息
     */
    private void requestRecord() {
        totalCharge = 0;
        showProgressBar();  // 显示进度条
        Map<String, String> params = new HashMap<>();
        params.put("vid", String.valueOf(Resource.cloudVehID));
        // Builds the time parameter as year-dash-two-digit month, for example 3月 gives "03" after
        // the year label with 年 removed.
        int month = Integer.valueOf(mTvMonth.getText().toString().replace("月", ""));
        String time;
        if (month < 10) {
            time = "0" + month;
        } else {
            time = String.valueOf(month);
        }
        params.put("time", mTvYear.getText().toString().replace("年", "") + "-" + time);
        CloudRequest.sendRecordRequest(this, "app/AppSingle/getTrackRecord.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // The shared list is cleared and the current adapter told at once, so the ListView
                // never reads a size that no longer matches the list.
                recordList.clear();
                if (mLvRecord.getAdapter() instanceof BaseAdapter) {
                    ((BaseAdapter) mLvRecord.getAdapter()).notifyDataSetChanged();
                }
                disMissProgressBar();   // 去除进度条
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("flag") == 1) {
                        // Expected shape: obj is an array of categories, each with Type, Ratio (a
                        // percent string) and a Detail array of entries with type, money,
                        // insertTime and an optional remark.
                        JSONArray objarr = object.optJSONArray("obj");
                        values = new double[objarr.length()];
                        names = new String[objarr.length()];
                        colors = new int[objarr.length()];
                        for (int i = 0; i < objarr.length(); i++) {
                            JSONObject jsonobj = (JSONObject) objarr.get(i);
                            values[i] = Double.valueOf(jsonobj.getString("Ratio").replace("%", "").trim());  // 消费类型所占比例
                            // Chart label joins type and ratio, for example 加油 and 25% give 加油25%.
                            names[i] = (jsonobj.getString("Type") + jsonobj.getString("Ratio")).trim(); // 消费类型 加比例
                            colors[i] = colorFactory[i];  //颜色
                            JSONArray objarray = jsonobj.getJSONArray("Detail");
                            for (int j = 0; j < objarray.length(); j++) {
                                JSONObject obj = (JSONObject) objarray.get(j);
                                // Money is read as an int for the total but stored as a string for
                                // display; entries from all categories are flattened into one
                                // list.
                                totalCharge = totalCharge + obj.getInt("money");
                                Map<String, String> tempRecord = new HashMap<>();
                                tempRecord.put("Type", obj.getString("type"));      //消费类型
                                tempRecord.put("Money", obj.getString("money"));    //消费金额
                                tempRecord.put("Time", obj.getString("insertTime"));        //消费时间
                                if (obj.has("remark")) {     //备注
                                    tempRecord.put("Remark", obj.getString("remark"));
                                } else {
                                    tempRecord.put("Remark", "");
                                }
                                recordList.add(tempRecord);
                            }
                        }
                        // A non-empty list shows list, chart and total, sorts newest first and
                        // sets a new adapter; an empty obj array or categories with no details
                        // show only the no-record text.
                        if (recordList.size() > 0) {
                            mTvNoRecord.setVisibility(View.GONE);
                            mLvRecord.setVisibility(View.VISIBLE);
                            mVDevider.setVisibility(View.VISIBLE);
                            initChart();
                            Collections.sort(recordList, new RecordComparator());
                            mTvTotalCharge.setVisibility(View.VISIBLE);
                            mTvTotalCharge.setText("总支出：" + totalCharge + "元");
                            mLvRecord.setAdapter(new RecordAdapter());
                        } else {
                            mTvTotalCharge.setVisibility(View.GONE);
                            mTvNoRecord.setVisibility(View.VISIBLE);
                            mVDevider.setVisibility(View.GONE);
                            mLvRecord.setVisibility(View.GONE);
                            mLlChart.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.showShort(object.optString("msg"));
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing required key lands here and switches the screen
                    // to the no-record state.
                    e.printStackTrace();
                    mTvTotalCharge.setVisibility(View.GONE);
                    mTvNoRecord.setVisibility(View.VISIBLE);
                    mVDevider.setVisibility(View.GONE);
                    mLvRecord.setVisibility(View.GONE);
                    mLlChart.setVisibility(View.GONE);
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String msg) {
                // A network failure hides the chart and list and shows the no-record text.
                ToastUtil.showShort(msg);
                disMissProgressBar();   // 去除进度条
                mLlChart.setVisibility(View.GONE);
                mTvNoRecord.setVisibility(View.VISIBLE);
                mVDevider.setVisibility(View.GONE);
                mLvRecord.setVisibility(View.GONE);
            }
        });

    }


    /**
     * 初始化  图表
     */
    private void initChart() {
        // The chart is rebuilt from values, names and colors each time; removeAllViews keeps only
        // the newest one, and its height is 30% of the screen, for example 1920 px gives 576.
        mLlChart.setVisibility(View.VISIBLE);
        graphicalView = PieChartView.setPieChart(getBaseContext(), values, names, colors);
        mLlChart.removeAllViews();
        mLlChart.addView(graphicalView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (CommonUtil.getScreenHeight(this) * 0.3)));
    }


    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window; 0.2 dims it behind the popup and 1.0
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Holds a row's views and is stored as the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView mIvIcon;
        TextView mTvType;
        TextView mTvMoney;
        TextView mTvTime;
        TextView mTvRemark;
    }

    /**
     * A new instance is created for each successful load and reads recordList live.
     */
    class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recordList.size();
        }

        @Override
        public Object getItem(int position) {
            return recordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // For a recycled row this fresh holder is replaced by the tagged one, so only newly
            // inflated rows use it.
            viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(CloudCarRecordActivity.this).inflate(R.layout.item_car_record_list, null);
                viewHolder.mIvIcon = (ImageView) convertView.findViewById(R.id.car_record_type_icon_iv);
                viewHolder.mTvType = (TextView) convertView.findViewById(R.id.car_record_type_tv);
                viewHolder.mTvMoney = (TextView) convertView.findViewById(R.id.car_record_money_tv);
                viewHolder.mTvRemark = (TextView) convertView.findViewById(R.id.car_record_remark_tv);
                viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.car_record_time_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The icon is chosen by exact match on the five category labels the popup offers; any
            // other type gets the fallback icon.
            String type = recordList.get(position).get("Type");
            if (type.equals("加油")) {
                viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_oil_icon);
            } else if (type.equals("保险")) {
                viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_safe_icon);
            } else if (type.equals("购物")) {
                viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_shopping_icon);
            } else if (type.equals("维修")) {
                viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_repair_icon);
            } else if (type.equals("其他")) {
                viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_other_icon);

            } else {
                viewHolder.mIvIcon.setBackgroundResource(R.mipmap.a);
            }
            viewHolder.mTvType.setText(type);
            viewHolder.mTvMoney.setText("¥" + recordList.get(position).get("Money"));
            viewHolder.mTvTime.setText(recordList.get(position).get("Time"));
            String remark;
            // An empty remark shows a placeholder; requestRecord stores "" when the response has
            // no remark.
            if (TextUtils.isEmpty(recordList.get(position).get("Remark"))) {
                remark = "未添加备注内容";
            } else {
                remark = recordList.get(position).get("Remark");
            }
            viewHolder.mTvRemark.setText(remark);
            return convertView;
        }
    }

    /**
     * 自定义对按时间排序的类
     */
    class RecordComparator implements Comparator<Map<String, String>> {

        @Override
        public int compare(Map<String, String> lhs, Map<String, String> rhs) {
            // Arguments are swapped for descending order; the comparison is on strings, so the
            // order is chronological only when all times share one fixed-width format.
            return rhs.get("Time").compareTo(lhs.get("Time"));
        }
    }

}
