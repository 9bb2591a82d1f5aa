/*
 * Shows a drill-down tree of vehicle groups in a list, built from a flat JSON array of groups,
 * where each group has a VehGroupID and a parent FVehGroupID, plus a JSON array of vehicles.
 * setList stores the data and works out the comma-joined root group ids once. It then fills
 * arrayemu with the groups whose parent is among the current ids and, below the top level, with
 * the vehicles whose "E" field equals the current group. Picking a group through the EmuID
 * callback pushes the current id onto the series stack and reruns setList, and tapping the header
 * label pops the stack. setList may run before or after onCreateView, and either path ends with an
 * adapter on the list.
 */
package com.galravio.company.group;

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
import com.galravio.company.adapter.EmuListAdapter;
import com.galravio.company.interfas.EmuID;
import com.galravio.company.net.SelectReslut;
import com.galravio.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

//公司车辆分组
public class EmuGroupFragment extends Fragment {

    private View viewParent;

    public int pageType;
    /**
     * First visible row, kept current by the scroll listener and reapplied after each adapter
     * rebuild so the list does not jump back to the top.
     */
    private int listViewPosition = 0;
    private int[] displayPx;

    private ListView listView;
    private TextView vehiclenum;

    private JSONArray cacheVehicle;
    private JSONArray cacheEmu;
    private JSONArray arrayemu;
    private EmuListAdapter adapter;
    private Context context;
    private SelectReslut selectReslut;
    /**
     * Ids whose children are listed: null until the first setList, a comma-joined list of roots at
     * the top level, and a single id after drilling into a group.
     */
    private String rootGroupsFid = null;
    private String[] Fid = null;
    /**
     * Stack of earlier rootGroupsFid values; a non-empty stack means the user is below the top
     * level and the header acts as a back button.
     */
    private List<String> series = new ArrayList<String>();
    /**
     * The current id is pushed before it is replaced, so popping the stack later restores exactly
     * the level that was left.
     */
    EmuID emuID = new EmuID() {

        @Override
        public void state(String fid) {
            series.add(rootGroupsFid);
            rootGroupsFid = fid;
            setList(context, cacheEmu, cacheVehicle, selectReslut);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewParent = inflater.inflate(
                R.layout.fragment_group_ev, container, false);
        LogUtil.i("onCreateView");
        initWidget(viewParent);
        initData();
        return viewParent;
    }

    private void initWidget(final View view) {
        displayPx = new CommonUtil().getDisplayPxWithoutStateBar(getActivity());

        vehiclenum = (TextView) view.findViewById(R.id.vehiclenum);
        // Sizes come from the screen height H: the label is H/18 tall with H/15/3 px text, so H =
        // 1800 gives 100 px and 40 px.
        vehiclenum.setHeight(displayPx[1] / 18);
        vehiclenum.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);

        // The label shows the back text below the top level, the vehicle count at the top, and is
        // hidden when there are no vehicles.
        if (series != null && series.size() > 0) {
            vehiclenum.setText("返回上一级");
        } else if (cacheVehicle != null && cacheVehicle.length() > 0) {
            vehiclenum.setText("车辆总数:" + cacheVehicle.length());
        } else {
            vehiclenum.setVisibility(View.GONE);
        }

        listView = (ListView) view.findViewById(R.id.fragment_group_listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                listViewPosition = firstVisibleItem;
            }
        });
        vehiclenum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going back restores the previous id and rebuilds the list from the cached
                // arrays; with an empty stack it only resets the label.
                if (series.size() > 0) {
                    rootGroupsFid = series.get(series.size() - 1);
                    series.remove(series.size() - 1);
                    setList(context, cacheEmu, cacheVehicle, selectReslut);
                    if (null != series && series.size() == 0) {
                        if (null != cacheVehicle && cacheVehicle.length() > 0) {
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

    /**
     * context is only set by setList, so if setList has not run before the view is created, no
     * adapter is made here. setList then makes the adapter, because its refresh runs once the
     * view exists.
     */
    private void initData() {
        if (context != null) {
            adapter = new EmuListAdapter(context, arrayemu, selectReslut, emuID);
            listView.setAdapter(adapter);
        }
    }

    public void setList(Context context, JSONArray cacheEmu,
                        JSONArray cacheVehicle, SelectReslut resltResult) {

        this.selectReslut = resltResult;
        this.cacheVehicle = cacheVehicle;
        this.cacheEmu = cacheEmu;
        this.context = context;
        // Roots are computed only while rootGroupsFid is null, so later calls keep the current
        // level. Example: A→R, B→A, C→S gives the map {A:R, B:A, C:S}; walking up from R and from
        // S yields "R,S".
        if (rootGroupsFid == null) {
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < this.cacheEmu.length(); i++) {
                JSONObject obj = this.cacheEmu.optJSONObject(i);
                map.put(obj.optString("VehGroupID"), obj.optString("FVehGroupID"));
            }
            for (int i = 0; i < map.size(); i++) {
                getRootGroup(map, this.cacheEmu.optJSONObject(i).optString("FVehGroupID"));
            }
        }
        // A null id gives an empty Fid, so no group is listed.
        Fid = rootGroupsFid == null ? new String[0] : rootGroupsFid.split(",");
        arrayemu = new JSONArray();
        // A group is kept once if its parent matches any current id; the break stops it from being
        // added again.
        for (int i = 0; i < this.cacheEmu.length(); i++) {
            JSONObject obj = this.cacheEmu.optJSONObject(i);
            for (int j = 0; j < Fid.length; j++) {
                if (obj.optString("FVehGroupID").equals(Fid[j])) {
                    arrayemu.put(obj);
                    break;
                }
            }

        }
        if (series != null && series.size() > 0) {
            // Vehicles are appended only when one group is current, not for the comma-joined root
            // list.
            if (!rootGroupsFid.contains(",")) {
                for (int i = 0; i < this.cacheVehicle.length(); i++) {
                    JSONObject obj = this.cacheVehicle.optJSONObject(i);
                    if (obj.optString("E").equals(rootGroupsFid)) {
                        arrayemu.put(obj);
                    }
                }
            }
        }

        // Before the view exists only the data is stored; initData builds the adapter from
        // arrayemu later.
        if (listView != null) {
            adapter = new EmuListAdapter(context, arrayemu, resltResult, emuID);
            listView.setAdapter(adapter);
            listView.setSelection(listViewPosition);
            // Made visible first because an earlier call may have hidden the label.
            vehiclenum.setVisibility(View.VISIBLE);
            if (series != null && series.size() > 0) {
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

    /**
     * Follows parent links until an id has no parent, then appends it to rootGroupsFid. There is
     * no cycle guard, so a parent loop in the data recurses without end. The contains check
     * compares whole comma-separated ids, so "1" is still added when "12" is present.
     */
    private void getRootGroup(Map<String, String> map, String fid) {
        String parentFid = map.get(fid);
        if (parentFid != null) {
            getRootGroup(map, parentFid);
        } else {
            if (rootGroupsFid == null)
                rootGroupsFid = fid;
            else {
                if (!("," + rootGroupsFid + ",").contains("," + fid + ",")) {
                    rootGroupsFid = rootGroupsFid + "," + fid;
                }
            }
        }
    }
}
