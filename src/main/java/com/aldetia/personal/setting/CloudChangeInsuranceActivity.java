/*
 * Shows and edits one vehicle's insurance and maintenance record. onCreate reads the vehicle id
 * and the company and insurance-type catalogues from the intent extras. changeInfo turns those
 * catalogues into id-to-name maps and name lists. requestInsuranceInfo loads the saved record and
 * fills the form, mapping stored ids to names, and initPopWindow builds three bottom sheets whose
 * multi-choice layouts write comma-joined names into their text views. Saving runs the other way:
 * clickSave maps the shown names back to ids and posts two JSON objects plus the vehicle id, so
 * the shared maps company and type must be filled before either loading or saving.
 */
package com.aldetia.personal.setting;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.bean.InsuranceCompany;
import com.galravio.bean.InsuranceInfo;
import com.galravio.bean.InsuranceType;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.DateTimePickDialogUtil;
import com.galravio.util.ToastUtil;
import com.galravio.util.UtilDate;
import com.aldetia.api.CloudRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.ihidea.multilinechooselib.MultiLineChooseLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 保险保养
 */
@ContentView(R.layout.activity_cloud_change_insurance)
public class CloudChangeInsuranceActivity extends BaseActivity {

    @ViewInject(R.id.activity_cloud_change_insuranceCompany_sp)
    MaterialSpinner mSpInsuranceCompany;//保险公司

    @ViewInject(R.id.activity_cloud_change_insuranceNum_tv)
    EditText mTvInsuranceNum;//保单号

    @ViewInject(R.id.activity_cloud_change_insuranceType_tv)
    TextView mTvInsuranceType;//保险类型

    @ViewInject(R.id.activity_cloud_change_nextCompany_sp)
    MaterialSpinner mSpNextCompany;//续保公司

    @ViewInject(R.id.activity_cloud_change_nextInsuranceType_tv)
    TextView mTvNextInsuranceType;//续保险种

    @ViewInject(R.id.activity_cloud_change_registerDate_tv)
    TextView mTvRegisterDate;//登记日期

    @ViewInject(R.id.activity_cloud_change_remark_tv)
    EditText mTvRemark;//保险备注

    @ViewInject(R.id.activity_cloud_change_remark2_et)
    EditText mTvRemark2;//保养备注

    @ViewInject(R.id.activity_cloud_change_remindSetting_tv)
    EditText mTvRemindSetting;//保险提醒设置

    @ViewInject(R.id.activity_cloud_change_totalMoney_tv)
    EditText mTvTotalMoney;//保险总金额

    @ViewInject(R.id.activity_cloud_change_nexttDate_tv)
    TextView mTvNextData;//提醒日期

    @ViewInject(R.id.activity_cloud_change_nextMileage_tv)
    EditText mTvNextMileage;//提醒里程

    @ViewInject(R.id.activity_cloud_change_firstMileage_tv)
    EditText mTvFirstMileage;//到期里程

    @ViewInject(R.id.activity_cloud_change_firstInterval_et)
    EditText mTvFirstInterval;//到期间隔

    @ViewInject(R.id.activity_cloud_change_firstDate_tv)
    TextView mTvFirstDate;//到期日期

    @ViewInject(R.id.activity_cloud_change_serviceContent_tv)
    TextView mTvServiceContent;//服务内容

    @ViewInject(R.id.activity_cloud_change_serviceInterval_tv)
    EditText mTvServiceInterval;//服务时间间隔

    @ViewInject(R.id.activity_cloud_change_serviceNum_et)
    EditText mTvServiceNum;//服务里程

    @ViewInject(R.id.activity_change_insurance_cloud_ll)
    LinearLayout buttom_linear;//父布局


    /**
     * Each sheet is built once in initPopWindow and reused; onClick only shows it.
     */
    private PopupWindow mInsuranceTypePopWindow;//保险类型
    private PopupWindow mNextInsuranceTypePopWindow;//续险类型
    private PopupWindow mServiceContentPopWindow;//服务内容

    /**
     * Multi-choice layouts inside the three sheets; the load handler marks saved choices in them
     * through selectItems.
     */
    MultiLineChooseLayout mClChooseLayout;
    MultiLineChooseLayout mNextClChooseLayout;
    MultiLineChooseLayout mServiceContentLayout;

    /**
     * Screen size from CommonUtil; the first entry sets each sheet's width and 35% of the second
     * sets its height.
     */
    private int[] displayPx;

    /**
     * Names in catalogue order; companysList feeds both spinners, and a name's position in
     * typeList or servicecontentList is the index selectItems selects in a layout.
     */
    private List<String> companysList=new ArrayList<>();
    private List<String> typeList=new ArrayList<>();
    private List<String> servicecontentList=new ArrayList<>();

    /**
     * Last selection read from each layout on a tap; clickSave reads the text views, not these
     * lists.
     */
    List<String> ChooseInsuranceTypeResult =new ArrayList<>();
    List<String> ChooseNextInsuranceTypeResult =new ArrayList<>();
    List<String> ChooseServiceContentResult =new ArrayList<>();

    private InsuranceCompany insuranceCompany; //保险公司
    private InsuranceType insuranceType; //保险类型
    private InsuranceInfo insuranceInfo;

    private Gson gson=new Gson();

    /**
     * Catalogue id, as a string, to display name; loading maps ids to names with get, saving maps
     * names back with CommonUtil.getKeyByValue.
     */
    private Map<String,String> company;
    private Map<String,String> type;

    /**
     * Read from the intent extras and sent with both the load and the save request.
     */
    private String vehicleId;

    @Event(value = {R.id.activity_cloud_change_registerDate_tv,R.id.activity_cloud_change_insuranceType_tv,
            R.id.activity_cloud_change_nextInsuranceType_tv,R.id.activity_cloud_change_nexttDate_tv,R.id.activity_cloud_change_firstDate_tv,
            R.id.activity_cloud_change_serviceContent_tv})
    private void onClick(View view) {
        // Date fields open a picker aimed at the tapped text view; the type and service fields
        // open their bottom sheet.
        switch (view.getId()) {

            case R.id.activity_cloud_change_registerDate_tv://登记日期
                // The picker is built with UtilDate.getDateFormatterNoSepWithChineses and given
                // mTvRegisterDate as its target; the reminder and due date cases follow the same
                // pattern.
                DateTimePickDialogUtil dataRegis = new DateTimePickDialogUtil(this,UtilDate.getDateFormatterNoSepWithChineses());
                dataRegis.dateTimePicKDialog(mTvRegisterDate);
                break;

            case R.id.activity_cloud_change_insuranceType_tv://保险类型
                // An open sheet is dismissed first and then shown again at the bottom centre of
                // buttom_linear, so a second tap reopens it rather than closing it.
                if (mInsuranceTypePopWindow != null && mInsuranceTypePopWindow.isShowing()) {
                    mInsuranceTypePopWindow.dismiss();
                }
                int[] location = new int[2];
                buttom_linear.getLocationOnScreen(location);
                mInsuranceTypePopWindow.showAtLocation(buttom_linear, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.activity_cloud_change_nextInsuranceType_tv://续保类型
                if (mNextInsuranceTypePopWindow != null && mNextInsuranceTypePopWindow.isShowing()) {
                    mNextInsuranceTypePopWindow.dismiss();
                }
                int[] location2 = new int[2];
                buttom_linear.getLocationOnScreen(location2);
                mNextInsuranceTypePopWindow.showAtLocation(buttom_linear, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.activity_cloud_change_nexttDate_tv://提醒日期
                DateTimePickDialogUtil dataRemind = new DateTimePickDialogUtil(this,UtilDate.getDateFormatterNoSepWithChineses());
                dataRemind.dateTimePicKDialog(mTvNextData);
                break;
            case R.id.activity_cloud_change_firstDate_tv://到期日期
                DateTimePickDialogUtil dataArrive = new DateTimePickDialogUtil(this,UtilDate.getDateFormatterNoSepWithChineses());
                dataArrive.dateTimePicKDialog(mTvFirstDate);
                break;
            case R.id.activity_cloud_change_serviceContent_tv://服务内容
                if (mServiceContentPopWindow != null && mServiceContentPopWindow.isShowing()) {
                    mServiceContentPopWindow.dismiss();
                }
                int[] location3 = new int[2];
                buttom_linear.getLocationOnScreen(location3);
                mServiceContentPopWindow.showAtLocation(buttom_linear, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both translucent window flags exist from KITKAT (API 19) on, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Sets the title bar's text and its save label; the right text view is then wired to
        // clickSave and mTvRight2 is hidden.
        super.init(true, "保险保养", "保存",null);

        // The extras must carry vehicleId and both serialized catalogues, since changeInfo reads
        // the catalogues right away.
        Bundle bundle=getIntent().getExtras();
        vehicleId=bundle.getString("vehicleId");

        insuranceCompany=(InsuranceCompany)bundle.getSerializable("insuranceCompany");
        insuranceType=(InsuranceType)bundle.getSerializable("insuranceType");


        mTvRight2.setVisibility(View.GONE);

        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSave();
            }
        });

        // Order matters: changeInfo fills company, type and the name lists that the load handler,
        // the save and the sheets all use.
        changeInfo();
        requestInsuranceInfo();
        initPopWindow();


    }

    private void initPopWindow() {
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(this);
        View   v = LinearLayout.inflate(this, R.layout.window_cloud_insurance_type, null);
        v.measure(0, 0);
        // With displayPx {1080, 1920} the sheet is 1080 wide and (int)(1920*0.35)=672 tall.
        mInsuranceTypePopWindow = new PopupWindow(v, displayPx[0], (int) (displayPx[1] * 0.35));
        // Outside taps may dismiss the sheet; PopupWindow needs a background drawable for that,
        // and the white drawable set below replaces this empty one.
        mInsuranceTypePopWindow.setOutsideTouchable(true);
        mInsuranceTypePopWindow.setBackgroundDrawable(new BitmapDrawable());
        // Not focusable, so the sheet does not take input focus from the activity's fields.
        mInsuranceTypePopWindow.setFocusable(false);
        mInsuranceTypePopWindow.setContentView(v);
        mInsuranceTypePopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        // Each inflated copy of the same layout has its own chooser, so the three sheets keep
        // separate selections.
        mClChooseLayout = (MultiLineChooseLayout) v.findViewById(R.id.window_cloud_chooseLayout);
        mClChooseLayout.setList(typeList);
        mClChooseLayout.setOnItemClickListener(new MultiLineChooseLayout.onItemClickListener() {
            @Override
            public void onItemClick(int index, String str) {
                // The text is rebuilt from every selected item: ["A","B"] gives "A,B," and the
                // substring drops the last comma to leave "A,B"; with nothing selected the field
                // is cleared.
                ChooseInsuranceTypeResult = mClChooseLayout.getAllItemSelectedTextWithListArray();
                if (ChooseInsuranceTypeResult != null && ChooseInsuranceTypeResult.size() > 0) {
                    String strInsuranceType="";
                    for (int i = 0; i < ChooseInsuranceTypeResult.size(); i++) {
                        strInsuranceType += ChooseInsuranceTypeResult.get(i)+",";
                    }
                    mTvInsuranceType.setText(strInsuranceType.substring(0,strInsuranceType.length()-1));
                } else {
                    mTvInsuranceType.setText("");
                }
            }
        });

        View   v2 = LinearLayout.inflate(this, R.layout.window_cloud_insurance_type, null);
        v2.measure(0, 0);
        mNextInsuranceTypePopWindow = new PopupWindow(v2, displayPx[0], (int) (displayPx[1] * 0.35));
        mNextInsuranceTypePopWindow.setOutsideTouchable(true);
        mNextInsuranceTypePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mNextInsuranceTypePopWindow.setFocusable(false);
        mNextInsuranceTypePopWindow.setContentView(v2);
        mNextInsuranceTypePopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        mNextClChooseLayout = (MultiLineChooseLayout) v2.findViewById(R.id.window_cloud_chooseLayout);
        // Renewal types offer the same typeList as the current insurance types.
        mNextClChooseLayout.setList(typeList);
        mNextClChooseLayout.setOnItemClickListener(new MultiLineChooseLayout.onItemClickListener() {
            @Override
            public void onItemClick(int index, String str) {
                ChooseNextInsuranceTypeResult = mNextClChooseLayout.getAllItemSelectedTextWithListArray();
                if (ChooseNextInsuranceTypeResult != null && ChooseNextInsuranceTypeResult.size() > 0) {
                    String strNextInsuranceType="";
                    for (int i = 0; i < ChooseNextInsuranceTypeResult.size(); i++) {
                        strNextInsuranceType += ChooseNextInsuranceTypeResult.get(i)+",";
                    }
                    mTvNextInsuranceType.setText(strNextInsuranceType.substring(0,strNextInsuranceType.length()-1));
                } else {
                    mTvNextInsuranceType.setText("");
                }
            }
        });


        View  v3 = LinearLayout.inflate(this, R.layout.window_cloud_insurance_type, null);
        v3.measure(0, 0);
        mServiceContentPopWindow = new PopupWindow(v3, displayPx[0], (int) (displayPx[1] * 0.35));
        mServiceContentPopWindow.setOutsideTouchable(true);
        mServiceContentPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mServiceContentPopWindow.setFocusable(false);
        mServiceContentPopWindow.setContentView(v3);
        mServiceContentPopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        mServiceContentLayout = (MultiLineChooseLayout) v3.findViewById(R.id.window_cloud_chooseLayout);
        // Service content uses the fixed list from changeInfo rather than a catalogue.
        mServiceContentLayout.setList(servicecontentList);
        mServiceContentLayout.setOnItemClickListener(new MultiLineChooseLayout.onItemClickListener() {
            @Override
            public void onItemClick(int index, String str) {
                ChooseServiceContentResult = mServiceContentLayout.getAllItemSelectedTextWithListArray();
                if (ChooseServiceContentResult != null && ChooseServiceContentResult.size() > 0) {
                    String strServiceContentType="";
                    for (int i = 0; i < ChooseServiceContentResult.size(); i++) {
                        strServiceContentType += ChooseServiceContentResult.get(i)+",";
                    }
                    mTvServiceContent.setText(strServiceContentType.substring(0,strServiceContentType.length()-1));
                } else {
                    mTvServiceContent.setText("");
                }
            }
        });
    }

    private void changeInfo(){
        company=new HashMap<>();
        type=new HashMap<>();
        // Ids become string keys by prefixing ""; a repeated id keeps the later name in the map,
        // while the name list still gets both names.
        for (int i = 0; i < insuranceCompany.getObj().size(); i++) {
            company.put(""+insuranceCompany.getObj().get(i).getId(),insuranceCompany.getObj().get(i).getName());

            companysList.add(insuranceCompany.getObj().get(i).getName());
        }
        for (int i = 0; i < insuranceType.getObj().size(); i++) {
            type.put(""+insuranceType.getObj().get(i).getId(),insuranceType.getObj().get(i).getName());

            typeList.add(insuranceType.getObj().get(i).getName());
        }

        // Both spinners show the same company list.
        mSpInsuranceCompany.setItems(companysList);
        mSpNextCompany.setItems(companysList);

        // Service content is a fixed list of eleven items, stored and sent as names rather than
        // ids.
        servicecontentList.add("机油保养");
        servicecontentList.add("刹车保养");
        servicecontentList.add("发动机进气系统保养");
        servicecontentList.add("燃油管路保养");
        servicecontentList.add("发动机外围附件保养");
        servicecontentList.add("门边铰链保养");
        servicecontentList.add("检查底盘");
        servicecontentList.add("检查方向系统");
        servicecontentList.add("检查照明系统");
        servicecontentList.add("检查空调系统");
        servicecontentList.add("检查车内照明和仪表系统");

    }


    private void clickSave(){
        // The progress bar is hidden again by successListener or errorListener.
        showProgressBar();

        JSONObject insuranceJson =new JSONObject();
        JSONObject maintainJson =new JSONObject();
        try {
            // The spinner's shown name is turned back into its company id through
            // CommonUtil.getKeyByValue on the company map.
            insuranceJson.put("insuranceCompany", CommonUtil.getKeyByValue(company,mSpInsuranceCompany.getText().toString()));
            insuranceJson.put("insuranceNum",mTvInsuranceNum.getText().toString());
            // Insurance types go out as a JsonArray of ids built from the comma-joined names in
            // the text view.
            insuranceJson.put("insuranceType",getInsuranceTypeIndex(mTvInsuranceType.getText().toString()));
            insuranceJson.put("nextCompany",CommonUtil.getKeyByValue(company,mSpNextCompany.getText().toString()));
            insuranceJson.put("nextInsuranceType",getInsuranceTypeIndex(mTvNextInsuranceType.getText().toString()));
            insuranceJson.put("registerDate",mTvRegisterDate.getText().toString());
            insuranceJson.put("remark",mTvRemark.getText().toString());
            insuranceJson.put("remindSetting",mTvRemindSetting.getText().toString());
            insuranceJson.put("totalMoney",mTvTotalMoney.getText().toString());

            // Maintenance values are sent as the text typed or picked, with service content as
            // comma-joined names.
            maintainJson.put("nextDate",mTvNextData.getText().toString());
            maintainJson.put("firstDate",mTvFirstDate.getText().toString());
            maintainJson.put("firstInterval",mTvFirstInterval.getText().toString());
            maintainJson.put("firstMileage",mTvFirstMileage.getText().toString());
            maintainJson.put("nextMileage",mTvNextMileage.getText().toString());
            maintainJson.put("remark",mTvRemark2.getText().toString());
            maintainJson.put("serviceContent",mTvServiceContent.getText().toString());
            maintainJson.put("serviceInterval",mTvServiceInterval.getText().toString());
            maintainJson.put("serviceNum",mTvServiceNum.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

       Map<String ,String> param=new HashMap<>();
        param.put("insuranceJson",insuranceJson.toString());
        param.put("maintainJson",maintainJson.toString());
        param.put("vehicleId",vehicleId);
        // Posts to the add-or-update endpoint; the reply goes to the shared listeners below.
        CloudRequest.sendRecordRequest(CloudChangeInsuranceActivity.this,"http/ClientCd149/AddOrUpdateInsuranceAndMaintain.json",param,successListener,errorListener);

    }
    /**
     * Shared by the load and the save request: shows the error text and hides the progress bar.
     */
    TrackingRequest.ErrorResponseListener errorListener = new TrackingRequest.ErrorResponseListener() {

        @Override
        public void onErrorResponse(String error) {
            ToastUtil.showShort(error);
            disMissProgressBar();
        }
    };

    TrackingRequest.SuccessResponseListener successListener = new TrackingRequest.SuccessResponseListener() {

        @Override
        public void onResponse(String response) {
            disMissProgressBar();
            // Success is a substring test, so any body containing "flag" shows the message,
            // {"flag":"0"} included.
            if(response.contains("flag")){
                ToastUtil.showLong("修改资料成功");
            }
        }
    };

    /**
     * 请求保险保养信息
     */

    private void requestInsuranceInfo(){
        // Hidden again in the success handler or in errorListener.
        showProgressBar();
        Map<String ,String > param=new HashMap<>();
        param.put("vehicleId",vehicleId);
        CloudRequest.sendRecordRequest(CloudChangeInsuranceActivity.this,"http/ClientCd149/GetInsuranceAndMaintain.json",param,new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();
                JSONObject object= null;
                try {
                    object = new JSONObject(response);
                    String flage=object.optString("flag");
                    // Only flag "1" fills the form; any other value leaves the fields as they are,
                    // with the progress bar already hidden.
                    if(flage.equals("1")){
                        // Gson parses the whole body into InsuranceInfo; company.get returns null
                        // for a company id the catalogue lacks.
                        insuranceInfo= gson.fromJson(response,InsuranceInfo.class);
                        mSpInsuranceCompany.setText(company.get(insuranceInfo.getObj().getInsurance().getInsuranceCompany()));//保险公司
                        mTvInsuranceNum.setText(insuranceInfo.getObj().getInsurance().getInsuranceNum());//保单号
                        // getInsuranceType turns the stored id list into comma-joined type names.
                        mTvInsuranceType.setText(getInsuranceType(insuranceInfo.getObj().getInsurance().getInsuranceType()));//保险类型
                        mSpNextCompany.setText(company.get(insuranceInfo.getObj().getInsurance().getNextCompany()));//续保公司
                        mTvNextInsuranceType.setText(getInsuranceType(insuranceInfo.getObj().getInsurance().getNextInsuranceType()));//续保险种
                        mTvRegisterDate.setText(insuranceInfo.getObj().getInsurance().getRegisterDate());//登记日期
                        mTvRemark.setText(insuranceInfo.getObj().getInsurance().getRemark());//保险备注
                        // Concatenating "" hands setText a String whatever type getRemindSetting
                        // returns.
                        mTvRemindSetting.setText(insuranceInfo.getObj().getInsurance().getRemindSetting()+"");//保险提醒设置
                        mTvTotalMoney.setText(insuranceInfo.getObj().getInsurance().getTotalMoney());//保险总金额

                        mTvFirstDate.setText(insuranceInfo.getObj().getMaintain().getFirstDate());//到期日期
                        mTvNextData.setText(insuranceInfo.getObj().getMaintain().getNextDate());//提醒日期
                        mTvFirstInterval.setText(insuranceInfo.getObj().getMaintain().getFirstInterval());//到期间隔
                        mTvFirstMileage.setText(insuranceInfo.getObj().getMaintain().getFirstMileage());//到期里程
                        mTvNextMileage.setText(insuranceInfo.getObj().getMaintain().getNextMileage());//提醒里程
                        mTvRemark2.setText(insuranceInfo.getObj().getMaintain().getRemark());//保养备注
                        mTvServiceContent.setText(insuranceInfo.getObj().getMaintain().getServiceContent());//服务内容
                        mTvServiceInterval.setText(insuranceInfo.getObj().getMaintain().getServiceInterval());//服务时间间隔
                        mTvServiceNum.setText(insuranceInfo.getObj().getMaintain().getServiceNum());//服务里程
                        // The sheets start from the loaded choices, so a tap adds to them or takes one away.
                        selectItems(mClChooseLayout, typeList, mTvInsuranceType.getText().toString());
                        // The renewal sheet is matched against the same typeList as the current
                        // types.
                        selectItems(mNextClChooseLayout, typeList, mTvNextInsuranceType.getText().toString());
                        selectItems(mServiceContentLayout, servicecontentList, mTvServiceContent.getText().toString());


                    }


                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged; the form stays as it was.
                    e.printStackTrace();
                }


            }
        },errorListener);
    }

    private String getInsuranceType(String insuranceType){
        // Null, empty and "[]" all mean no type and give an empty string.
        if(insuranceType==null||"".equals(insuranceType)||"[]".equals(insuranceType)){
            return "";
        }else{
            // Splitting "[1,3]" on commas gives "[1" and "3]"; each piece passes through
            // CommonUtil.getNum before the lookup in type, and a key absent from type appends the
            // text "null".
            String type_val[]=insuranceType.split(",");
            String type_txt="";
            for (int i = 0; i < type_val.length; i++) {
                type_txt=type_txt+type.get(CommonUtil.getNum(type_val[i]))+",";
            }
            // Drops the trailing comma: "A,B," becomes "A,B".
            return  type_txt.substring(0,type_txt.length()-1);
        }
    }

    /**
     * Marks each of the comma-joined names that list offers as chosen in the sheet's layout.
     */
    private void selectItems(MultiLineChooseLayout layout, List<String> list, String names) {
        // An empty string splits to one empty name, which matches nothing unless the list holds an
        // empty entry; a repeated name only selects its first position.
        for (String name : names.split(",")) {
            int index = list.indexOf(name);
            if (index >= 0) {
                layout.setIndexItemSelected(index);
            }
        }
    }

    /**
     * Reverse of getInsuranceType for saving: empty or null text gives an empty array; otherwise
     * there is one element per comma-separated name, each the key CommonUtil.getKeyByValue finds
     * for it in type.
     */
    private JsonArray getInsuranceTypeIndex(String typeName){
        JsonArray index=new JsonArray();
        if(typeName==null||"".equals(typeName)){
            return index;
        }else{
            String type_val[]=typeName.split(",");
            for (int i = 0; i <type_val.length ; i++) {
                index.add(CommonUtil.getKeyByValue(type,type_val[i]));
            }
            return index;
        }

    }


}
