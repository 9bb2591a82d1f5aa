/*
 * Shows a drill-down list of vehicle groups. setList caches the group and vehicle arrays and finds
 * the top-level parent IDs by following each group's fVehGroupID chain. It then lists the groups
 * that sit under the current parent. Drilling in through emuID pushes the current parent onto
 * series and redraws with the chosen group, and tapping the label pops series and redraws. The
 * label shows a back prompt while series is non-empty; otherwise it shows the vehicle total, or it
 * is hidden when there are no vehicles.
 */
package com.aldetia.company.group;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;
import com.galravio.company.interfas.EmuID;
import com.galravio.company.net.SelectReslut;
import com.galravio.util.CommonUtil;
import com.aldetia.adapter.CEListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class CEGroupFragment extends Fragment {

    private View viewParent;
    private TextView vehiclenum;
    private ListView listView;
    private Context context;
    public int pageType;
    private int[] displayPx;

    private CEListAdapter adapter;
    private int listViewPosition = 0;
    private SelectReslut selectReslut;

    /**
     * Vehicle array from the last setList, kept so that drill-down and back can rebuild rows; its
     * length is also the total shown on the label.
     */
    private JSONArray cacheVehicle;

    /**
     * Group array from the last setList; each row is matched by vehGroupID and fVehGroupID.
     */
    private JSONArray cacheEmu;

    /**
     * Comma-separated parent IDs whose children are listed: the set of root IDs at the top level,
     * or a single group ID after drilling in.
     */
    private String rootGroupsFid = null;
    private String[] Fid = null;
    private JSONArray arrayemu;

    /**
     * Stack of earlier rootGroupsFid values. Its top is restored on back, and a non-empty stack
     * means the view is below the top level.
     */
    private List<String> series = new ArrayList<>();

    EmuID emuID = new EmuID() {
        @Override
        public void state(String fVehGroupID) {
            // Pushes the current level before replacing it, so the label click can return here;
            // the redraw then lists the chosen group's children and its vehicles.
            series.add(rootGroupsFid);
            rootGroupsFid = fVehGroupID;
            setList(context, cacheEmu, cacheVehicle, selectReslut);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewParent = inflater.inflate(R.layout.fragment_group_ev, container, false);
        LogUtil.i("onCreateView");
        initWidget(viewParent);
        initData();
        return viewParent;
    }

    /**
     * 初始化UI
     */
    private void initWidget(View viewParent) {
        // 获取分辨率
        CommonUtil commonUtil = new CommonUtil();
        // Sizes below use the second entry: with 1800, the label is 1800/18 = 100 px tall and the
        // text is 1800/15/3 = 40 px, using integer division.
        displayPx = commonUtil.getDisplayPxWithoutStateBar(getActivity());

        vehiclenum = (TextView) viewParent.findViewById(R.id.vehiclenum);
        vehiclenum.setHeight(displayPx[1] / 18);
        vehiclenum.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);

        // Chooses the label from the state cached by any setList that ran before the view was
        // built.
        if (series != null && series.size() > 0){
            vehiclenum.setText("返回上一级");
        } else {
            if (cacheVehicle != null && cacheVehicle.length() > 0) {
                vehiclenum.setText("车辆总数:" + cacheVehicle.length());
            } else {
                vehiclenum.setVisibility(View.GONE);
            }
        }

        listView = (ListView) viewParent.findViewById(R.id.fragment_group_listview);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Remembers the first visible row so that setList can scroll the rebuilt list back
                // to the same place.
                listViewPosition = firstVisibleItem;
            }
        });
        //返回上一级
        vehiclenum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(series.size()>0) {
                    // Pops the stack top back into rootGroupsFid, so the next setList lists that
                    // level's children again.
                    rootGroupsFid = series.get(series.size()-1);
                    series.remove(series.size()-1);
                    //上一级
                    setList(context, cacheEmu, cacheVehicle, selectReslut);
                    // Back at the top level the label stops offering a return and shows the total,
                    // or is hidden when there are no vehicles.
                    if (series != null && series.size() == 0){
                        if (cacheVehicle != null && cacheVehicle.length() > 0) {
                            vehiclenum.setText("车辆总数:" + cacheVehicle.length());
                        } else {
                            vehiclenum.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (cacheVehicle != null && cacheVehicle.length() > 0) {
                        vehiclenum.setText("车辆总数:" + cacheVehicle.length());
                    } else {
                        vehiclenum.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void initData() {
        if (context != null) {
            // Runs only when setList came before the view, since setList is what sets context;
            // arrayemu then already holds the rows it computed.
            adapter = new CEListAdapter(context, arrayemu, new HashMap<String, String>(), null, null);
            listView.setAdapter(adapter);
        }
    }

    /**
     * setList caches its arguments so that drill-down and back can redraw without new data. The
     * root IDs are computed only once, while rootGroupsFid is null. arrayJParent must not be null,
     * and rootGroupsFid stays null, and no rows are kept, if arrayJParent is empty.
     */
    public void setList(Context context, JSONArray arrayJParent, JSONArray arrayJ, SelectReslut selectReslt) {
        this.selectReslut = selectReslt;
        this.cacheVehicle = arrayJ;
        this.cacheEmu = arrayJParent;
        this.context = context;

        // Root IDs are found only on the first call. After drill-down rootGroupsFid is never null
        // again, so later calls reuse the current level. For example, with A under R and B under
        // A, the map is {A→R, B→A}; walking from B's parent A reaches R, which has no entry, so
        // rootGroupsFid becomes "R".
        if (rootGroupsFid == null){
            Map<String,String> fids = new HashMap<>();
            for (int i = 0; i < arrayJParent.length(); i++) {
                JSONObject object = arrayJParent.optJSONObject(i);
                fids.put(object.optString("vehGroupID"),object.optString("fVehGroupID"));
            }
            for (int i =0,P = fids.size();i<P;i++){
                JSONObject jsonObject = arrayJParent.optJSONObject(i);
                getRootGroup(fids, jsonObject.optString("fVehGroupID"));
            }
        }
        // With no root found, Fid is empty and no group rows match.
        Fid = rootGroupsFid == null ? new String[0] : rootGroupsFid.split(",");
        arrayemu = new JSONArray();
        // Keeps each group whose parent is one of the current IDs, added at most once thanks to
        // the break. In the example above this keeps A, the child of R.
        for (int i = 0; i < arrayJParent.length(); i++) {
            JSONObject object = arrayJParent.optJSONObject(i);
            for (int j = 0; j < Fid.length; j++) {
                if (object.optString("fVehGroupID").equals(Fid[j])){
                    arrayemu.put(object);
                    break;
                }
            }
        }

        //当series不为null的时候，判断里面是否包含给定的fid的车辆
        if(series != null && series.size()>0 && !rootGroupsFid.contains(",")){
            for (int i = 0; i < arrayJ.length(); i++) {
                JSONObject jsonObject = arrayJ.optJSONObject(i);
                if (jsonObject.optString("e").equals(rootGroupsFid)){
                    arrayemu.put(jsonObject);
                }
            }
        }

        // Runs once the view exists, so the rows and the label follow data that arrives after it was built.
        if (listView != null) {
            adapter = new CEListAdapter(context, arrayemu, new HashMap<String, String>(), null, null);
            listView.setAdapter(adapter);
            // Restores the scroll position recorded by the scroll listener.
            listView.setSelection(listViewPosition);
            vehiclenum.setVisibility(View.VISIBLE);
            if(series != null && series.size()>0){
                vehiclenum.setText("返回上一级");
            } else {
                if (cacheVehicle != null && cacheVehicle.length() > 0) {
                    vehiclenum.setText("车辆总数:" + cacheVehicle.length());
                } else {
                    vehiclenum.setVisibility(View.GONE);
                }
            }
        }
    }

    //筛选根分组id
    private void getRootGroup(Map<String,String> hashMap, String fid){
        // Follows parent links until it reaches an ID that is not itself a listed group; that ID
        // is a root.
        if (hashMap.get(fid) != null){
            getRootGroup(hashMap, hashMap.get(fid));
        } else {
            if (rootGroupsFid == null){
                rootGroupsFid = fid;
            } else if (!("," + rootGroupsFid + ",").contains("," + fid + ",")){
                rootGroupsFid += ","+fid;
            }
        }
    }
}
