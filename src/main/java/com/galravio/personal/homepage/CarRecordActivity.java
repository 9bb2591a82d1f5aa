/*
 * Shows one month of vehicle expense records and lets the user move between months or add an
 * entry. The selected month lives in two places: the year_month array and the year and month text
 * views. requestRecord reads the month back from the text views, posts it to the "tally" service,
 * and rebuilds the list, the total and the pie chart from the JSON reply. The add popup is built
 * once in init, its confirm button checks the input, and addRecord sends the entry and reloads the
 * month on success. init must run before requestRecord or any click, because both use the views
 * and the popup it creates.
 */
package com.galravio.personal.homepage;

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
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.util.UtilDate;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.galravio.widget.PieChartView;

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
 * 类描述 随车记录 用于添加记账内容等
 */
@ContentView(R.layout.activity_carrecord)
public class CarRecordActivity extends BaseActivity {

	@ViewInject(R.id.activity_carrecord_linear)
	LinearLayout linear;
	@ViewInject(R.id.activity_carrecord_text_month)
	TextView mTvMonth;
	@ViewInject(R.id.activity_carrecord_text_year)
	TextView mTvYear;
	@ViewInject(R.id.activity_car_record_lv)
	ListView mLvRecord;
	@ViewInject(R.id.activity_car_record_no_result_tv)
	TextView mTvNoRecord;
	@ViewInject(R.id.activity_car_record_total_charge_tv)
	TextView mTvTotalCharge;
	@ViewInject(R.id.activity_carrecord_chart)
	LinearLayout mLlChart;
	@ViewInject(R.id.activity_car_record_border_v)
	View mVDevider;
	private PopupWindow mPwAddRecord;
	private EditText mEtMoney;
	private TextView mTvType;
	private EditText mEtRemarks;
	private RadioGroup mRgRecordType;
	private Button mBtSure;
	private Button mBtCancle;
	private int width;
	/**
	 * Holds the selected year and month as strings, e.g. {"2016","03"} after init. After an arrow
	 * step the month is rebuilt with String.valueOf, so it has no leading zero, e.g. "3".
	 */
	private String[] year_month;
	private GraphicalView graphicalView;
	/**
	 * Sum of every Detail "Money" value in the last reply, as whole yuan. requestRecord resets it
	 * before each request so months do not add up.
	 */
	private int totalCharge = 0;
	/**
	 * One map per expense row, with keys Type, Money, Time and Remark. The reply handler fills it,
	 * RecordComparator sorts it and RecordAdapter reads it, so it must be filled before the
	 * adapter is set.
	 */
	private List<Map<String,String>> recordList = new ArrayList<>();
	/**
	 * values, names and colors are parallel arrays with one slot per type object in the reply, and
	 * they are passed together to PieChartView.
	 */
	private double[] values = null;// 值数据源
	private String[] names = null;// 名称数据源
	private int[] colors = null;// 颜色数据源
	/**
	 * Ten chart colours, picked by the index of the type object in the reply.
	 */
	private int[] colorFactory = { Color.parseColor("#56abe4"), Color.parseColor("#c6f2bd"), Color.parseColor("#fefe41"), Color.parseColor("#a7bbc8"),Color.parseColor("#febbff"),
            Color.parseColor("#4EEE94"), Color.parseColor("#8F8F8F"),Color.parseColor("#FF3030"), Color.parseColor("#76EE00"),Color.parseColor("#F4A460")};
	/**
	 * Shared holder that getView overwrites on each call.
	 */
	private ViewHolder viewHolder;
	private ImageView mIvProgress;

	// 点击事件
	@Event({ R.id.activity_carrecord_img_reduce,
			R.id.activity_carrecord_img_plus,R.id.activity_record_img_add })
	private void touchCarRecord(View v) {
		// Each arrow updates year_month and the text views first, then requestRecord takes the
		// month from the text views.
		switch (v.getId()) {
		case R.id.activity_carrecord_img_reduce:
			// January 2016 is the lowest month; going back from it returns before any request is
			// made.
			if (mTvMonth.getText().toString().equals("1月")&mTvYear.getText().toString().endsWith("2016年")) {
				return;
			}
			if (year_month != null && year_month.length > 0) {
				// Going back from January wraps into the year before, e.g. 2017/1 becomes 2016/12
				// and both labels are redrawn.
				if(year_month[1].equals("1")){
					year_month[1] = "12";
					year_month[0] = String.valueOf(Integer
							.parseInt(year_month[0]) - 1);
					mTvYear.setText(year_month[0] + "年");
					mTvMonth.setText(year_month[1] + "月");
				}else{
					year_month[1] = String.valueOf(Integer
							.parseInt(year_month[1]) - 1);
					mTvMonth.setText(year_month[1] + "月");
				}
			}
			requestRecord();
			
			break;
		case R.id.activity_carrecord_img_plus:
			if (year_month != null && year_month.length > 0) {
				if (year_month != null && year_month.length > 0) {
					// Going forward from December wraps into the next year, e.g. 2016/12 becomes
					// 2017/1.
					if(year_month[1].equals("12")){
						year_month[1] = "1";
						year_month[0] = String.valueOf(Integer
								.parseInt(year_month[0]) + 1);
						mTvYear.setText(year_month[0] + "年");
						mTvMonth.setText(year_month[1] + "月");
					}else{
						year_month[1] = String.valueOf(Integer
								.parseInt(year_month[1]) + 1);
						mTvMonth.setText(year_month[1] + "月");
					}
				}
			}
			requestRecord();
			break;
		case R.id.activity_record_img_add://添加记录
			
			// Builds a yyyyMM key from the labels, e.g. "2016年" and "3月" become "201603".
			int monthNum = Integer.valueOf(mTvMonth.getText().toString().replace("月", "").trim());
			String mouth = null;
			if(monthNum < 10){
				mouth = "0"+monthNum;
			}else{
				mouth = String.valueOf(monthNum);
			}
			String selectedYM = mTvYear.getText().toString()+mouth;
			selectedYM = selectedYM.replace("年", "");
			// The current key is UtilDate.getDate() with its last two characters removed. The
			// popup opens only when this key equals the selected one.
			String currentYM = UtilDate.getDate().substring(0, UtilDate.getDate().length()-2);
			
			if(selectedYM.equals(currentYM)){ //选择的年月与当前年月相同
				// Clears the amount, the type label and the radio choice so each new entry starts
				// empty.
				mEtMoney.setText("");
				mTvType.setText("");
				mRgRecordType.clearCheck();
				// A second tap on the add icon closes the popup while it is open.
				if (mPwAddRecord.isShowing()) {
					mPwAddRecord.dismiss();
				} else {
					// 显示弹出框，设置显示的位置
					mPwAddRecord.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					// Dims the window behind the popup; the dismiss listener set in init restores
					// full alpha.
					setBackgroundAlpha(0.2f); // 设置屏幕透明度
				}
			}else{
				ToastUtil.showShort("当前月份不能添加账单");
			}
		
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The immersive status bar is applied only from API level 19.
		if (Build.VERSION.SDK_INT >= 19) {
			ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
		}
		super.init(true, "随车记录", "", null);
		init();
		requestRecord();
	}

	@SuppressLint("SimpleDateFormat")
	private void init() {
		// input time format
		SimpleDateFormat format_ym = new SimpleDateFormat("yyyy-MM");
		String date_y_m = format_ym.format(new Date());
		year_month = date_y_m.split("-");
		mTvYear.setText(year_month[0] + "年");
		mTvMonth.setText(Integer.parseInt(year_month[1]) + "月");

		// The popup layout is inflated once, and its child views are kept in fields for reuse on
		// every showing.
		View mPwView = LinearLayout.inflate(this, R.layout.record_dialog, null);// 弹框
		width = CommonUtil.getScreenWidth(this);
		mRgRecordType = (RadioGroup) mPwView.findViewById(R.id.activity_car_record_type_rg);
		// The chosen radio button writes its label into mTvType, and addRecord sends that label as
		// "type".
		mRgRecordType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.activity_car_record_oil_rb:
					mTvType.setText("加油");
					break;
				case R.id.activity_car_record_safety_rb:
					mTvType.setText("保险");
					break;
				case R.id.activity_car_record_shopping_rb:
					mTvType.setText("购物");
					break;
				case R.id.activity_car_record_repair_rb:
					mTvType.setText("维修");
					break;
				case R.id.activity_car_record_other_rb:
					mTvType.setText("其他");
					break;
				}

			}
		});

		mEtMoney = (EditText) mPwView.findViewById(R.id.record_dialog_edit_money);//金额输入
		mTvType = (TextView) mPwView.findViewById(R.id.record_dialog_edit_type);//类型
		mEtRemarks = (EditText) mPwView.findViewById(R.id.record_dialog_edit_remarks);//备注输入
		mBtSure = (Button) mPwView.findViewById(R.id.record_dialog_btn_determine);//确定
		mBtCancle = (Button) mPwView.findViewById(R.id.record_dialog_btn_cancel);//取消
		mIvProgress = (ImageView)mPwView.findViewById(R.id.activity_car_record_loading_iv);

		// 创建一个PopuWidow对象
		mPwAddRecord = new PopupWindow(mPwView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Resize mode and focusability let the text fields take keyboard input inside the popup.
		mPwAddRecord.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPwAddRecord.setOutsideTouchable(true);
		mPwAddRecord.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});
		mPwAddRecord.setFocusable(true);
		mPwAddRecord.setContentView(mPwView);// 设置显示的界面
		// 设置弹出框的显示的动画
		mPwAddRecord.setAnimationStyle(R.style.popwin_anim_style);

		mBtSure.setOnClickListener(new View.OnClickListener() {// 确定

							@Override
							public void onClick(View v) {

								// Amount is checked first, then type; the first missing field
								// shows a toast and stops the send.
								if (TextUtils.isEmpty(mEtMoney.getText().toString())) {
									ToastUtil.showShort("请输入金额");
									return;
								}
								if (mRgRecordType.getCheckedRadioButtonId() == -1) {
									ToastUtil.showShort("请选择类型");
									return;
								}
								addRecord();
								// Disabled until a reply comes back; both callbacks in addRecord
								// enable it again, so a second tap cannot send a duplicate while
								// waiting.
								mBtSure.setEnabled(false);

							}
						});
		mBtCancle.setOnClickListener(new View.OnClickListener() {// 取消

							@Override
							public void onClick(View v) {
								mPwAddRecord.dismiss();
								setBackgroundAlpha(1f);
							}
						});

	}

	/**
	 * Spins the loading icon inside the popup at constant speed while an entry is being sent.
	 */
	private void showAddProgressBar(){
		Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.cloud_progressbar_loading);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(linearInterpolator);
		mIvProgress.setVisibility(View.VISIBLE);
		mIvProgress.setAnimation(rotateAnimation);
		mIvProgress.animate();
	}

	private void disMissAddProgressBar(){
		mIvProgress.clearAnimation();
		mIvProgress.setVisibility(View.GONE);
	}
	
	// add record
	private void addRecord(){
		showAddProgressBar();
		Map<String, String> map = new HashMap<>();
		map.put("uid", String.valueOf(Resource.VehID));
		map.put("token", Resource.Token);
		map.put("money", mEtMoney.getText().toString());
		map.put("type", mTvType.getText().toString());
		map.put("remark", mEtRemarks.getText().toString());
		String date = UtilDate.getDateFormatter();
		map.put("time", date);
		TrackingRequest.sendRequest(this, "tally", map, new TrackingRequest.SuccessResponseListener() {
			@Override
			public void onResponse(String response) {
				disMissAddProgressBar();
				// Success is judged only by the reply text containing "true". Otherwise the popup
				// stays open with its input kept, and the button is enabled again.
				if (response.contains("true")) {
					mPwAddRecord.dismiss();
					setBackgroundAlpha(1f);
					ToastUtil.showShort("添加成功");
					mBtSure.setEnabled(true);
					requestRecord();
				} else {
					mBtSure.setEnabled(true);
				}

			}
		}, new TrackingRequest.ErrorResponseListener() {
			@Override
			public void onErrorResponse(String error) {
				disMissAddProgressBar();
				ToastUtil.showShort(error);
				mBtSure.setEnabled(true);
			}
		});
	}
	
	//request
	private void requestRecord(){
		totalCharge = 0;//每次选择月份时都需要把总金额初始化为0
		showProgressBar();
		String url = TrackingApiConfig.TRACKING_COMMON_URL;
		Map<String, String> map = new HashMap<>();
		map.put("uid", String.valueOf(Resource.VehID));
		map.put("token", Resource.Token);
		// Pads the month to two digits for the request, e.g. "2016年" and "3月" give "2016-03".
		int monNum = Integer.valueOf(mTvMonth.getText().toString().replace("月", ""));
		String month = null;
		if(monNum < 10){
			month = "0" + monNum;
		}else{
			month = String.valueOf(monNum);
		}
		String time = mTvYear.getText().toString().replace("年", "")
				+ "-" + month;
		map.put("Date", time);
		TrackingRequest.sendRecordRequest(this, url, "tally", map, new TrackingRequest.SuccessResponseListener() {
			
			@Override
			public void onResponse(String response) {
				// Cleared before parsing so rows from the month shown before cannot mix into this
				// one.
				recordList.clear();
				disMissProgressBar();
				try {
					// The reply is read as a JSON array of type objects. Each object has a "Ratio"
					// such as "25%", a "Type", and a "Detail" array of expense rows.
					JSONArray jay = new JSONArray(response);
					values = new double[jay.length()];
					names = new String[jay.length()];
					colors = new int[jay.length()];
					for(int i=0;i<jay.length();i++){
						JSONObject jobj = (JSONObject)jay.get(i);
						String rTemp = jobj.getString("Ratio");
						// Strips the percent sign for the chart value, e.g. "25.5%" becomes 25.5.
						String r = rTemp.replace("%", "").trim();
						values[i] = Double.valueOf(r);//饼状图数据
						String typeTemp = jobj.getString("Type");
						// The slice label is the type joined to its ratio text, e.g. the type
						// followed by "25%".
						String resultTemp = typeTemp+jobj.getString("Ratio");
						String result = resultTemp.trim();
						names[i] = result;//显示类型与比例
						colors[i] = colorFactory[i];//显示的颜色
						JSONArray tray = jobj.getJSONArray("Detail");
						for(int j=0;j<tray.length();j++){
							JSONObject tobj = (JSONObject)tray.get(j);
							// Money is read as an int for the total, but stored as its string for
							// display.
							int moneyTemp = tobj.getInt("Money");
							totalCharge = totalCharge+moneyTemp;
							Map<String, String> tempMap = new HashMap<>();
							tempMap.put("Type", tobj.getString("Type"));//类型
							tempMap.put("Money", tobj.getString("Money"));//金额
							tempMap.put("Time", tobj.getString("Time"));//时间
							tempMap.put("Remark", tobj.getString("Remark"));//备注
							recordList.add(tempMap);
						}
					}
					// The chart, total and list are shown only when at least one Detail row
					// exists. Type objects with empty Detail arrays count as an empty month.
					if(recordList.size()>0){
						mTvNoRecord.setVisibility(View.GONE);
						mLvRecord.setVisibility(View.VISIBLE);
						mVDevider.setVisibility(View.VISIBLE);
						initChart();
						//按时间排序
						Collections.sort(recordList, new RecordComparator());
						mTvTotalCharge.setVisibility(View.VISIBLE);
						mTvTotalCharge.setText("总支出："+totalCharge+"元");
						mLvRecord.setAdapter(new RecordAdapter());
					}else{
						mTvTotalCharge.setVisibility(View.GONE);
						mTvNoRecord.setVisibility(View.VISIBLE);
						mVDevider.setVisibility(View.GONE);
						mLvRecord.setVisibility(View.GONE);
						mLlChart.setVisibility(View.GONE);
					}
					
				} catch (JSONException e) {
					// If parsing fails, the month is shown as empty. The chart arrays and the
					// total may be partly filled.
					e.printStackTrace();
					recordList.clear();
					mLvRecord.setAdapter(new RecordAdapter());
					mTvTotalCharge.setVisibility(View.GONE);
					mTvNoRecord.setVisibility(View.VISIBLE);
					mVDevider.setVisibility(View.GONE);
					mLvRecord.setVisibility(View.GONE);
					mLlChart.setVisibility(View.GONE);
				}
				
				
			}
		}, new TrackingRequest.ErrorResponseListener() {
			// On a request error, a toast shows the message and the chart and list are hidden; the
			// total label is left as it was.
			@Override
			public void onErrorResponse(String error) {
				ToastUtil.showShort(error);
				disMissProgressBar();
				mLlChart.setVisibility(View.GONE);
				mTvNoRecord.setVisibility(View.VISIBLE);
				mVDevider.setVisibility(View.GONE);
				mLvRecord.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Replaces any earlier chart view with a new pie chart built from the parallel arrays. Its
	 * height is 30% of the screen height.
	 */
	private void initChart(){
		mLlChart.setVisibility(View.VISIBLE);
		graphicalView = PieChartView.setPieChart(getBaseContext(), values, names, colors);
		mLlChart.removeAllViews();
		mLlChart.addView(graphicalView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(CommonUtil.getScreenHeight(this)*0.3)));
		
	}
	
	// 设置添加屏幕的背景透明度
	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	//记录排序
	class RecordComparator implements Comparator<Map<String, String>>{
		@Override
		public int compare(Map<String, String> lhs,
				Map<String, String> rhs) {
			 return rhs.get("Time").compareTo(lhs.get("Time"));
		}
	}
	
	/**
	 * Lists recordList through the item_car_record_list layout. A new instance is set after each
	 * load, so it always reads the current list.
	 */
	class RecordAdapter extends BaseAdapter{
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
			// A fresh holder is filled for new rows; for recycled rows it is replaced by the one
			// stored in the view's tag.
			viewHolder = new ViewHolder();
			if(convertView == null){
				convertView = LayoutInflater.from(CarRecordActivity.this).inflate(R.layout.item_car_record_list, null);
				viewHolder.mIvIcon = (ImageView)convertView.findViewById(R.id.car_record_type_icon_iv);
				viewHolder.mTvType = (TextView)convertView.findViewById(R.id.car_record_type_tv);
				viewHolder.mTvMoney = (TextView)convertView.findViewById(R.id.car_record_money_tv);
				viewHolder.mTvRemark = (TextView)convertView.findViewById(R.id.car_record_remark_tv);
				viewHolder.mTvTime = (TextView)convertView.findViewById(R.id.car_record_time_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
				
			}
			String type =recordList.get(position).get("Type");
			// The icon is picked by matching the type label against the five labels the add popup
			// can send.
			if(type.equals("加油")){
				viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_oil_icon);
			}else if(type.equals("保险")){
				viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_safe_icon);
			}else if(type.equals("购物")){
				viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_shopping_icon);
			}else if(type.equals("维修")){
				viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_repair_icon);
			}else if(type.equals("其他")){
				viewHolder.mIvIcon.setBackgroundResource(R.mipmap.activity_car_record_other_icon);
			}else{
				viewHolder.mIvIcon.setBackgroundResource(R.mipmap.a);
			}
			viewHolder.mTvType.setText(type);
			viewHolder.mTvMoney.setText("¥"+recordList.get(position).get("Money"));
			viewHolder.mTvTime.setText(recordList.get(position).get("Time"));
			// An empty or missing remark shows a placeholder text in its place.
			String remark = TextUtils.isEmpty(recordList.get(position).get("Remark"))
					? "未添加备注内容" 
					: recordList.get(position).get("Remark");
			viewHolder.mTvRemark.setText(remark);
			return convertView;
		}
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder{
		ImageView mIvIcon;
		TextView mTvType;
		TextView mTvMoney;
		TextView mTvRemark;
		TextView mTvTime;
	}
}
