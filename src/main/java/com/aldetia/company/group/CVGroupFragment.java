/*
 * Lists vehicles filtered by pageType. setList keeps every row for 0, rows whose p is 1 or 2 for
 * 1, and rows whose p is 0 or 3 for 2, and labels the list with a matching prefix and the count.
 * setList may run before or after the view is built. initData binds the cached result when the
 * data came first, and setList rebinds when an adapter already exists.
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
import com.galravio.company.net.SelectReslut;
import com.galravio.util.CommonUtil;
import com.aldetia.adapter.CListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class CVGroupFragment extends Fragment {

    private View viewParent;
    private TextView vehiclenum;
    private ListView listView;
    private Context context;
    /**
     * Selects the filter and label prefix, and must be set before setList, which reads it for
     * every row.
     */
    public int pageType;
    private int[] displayPx;

    private CListAdapter adapter;
    private int listViewPosition = 0;
    private SelectReslut selectReslut;

    /**
     * Rows that passed the pageType filter. It is set in the same call as context, so a non-null
     * context means it is non-null too.
     */
    private JSONArray arrayFilter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewParent = inflater.inflate(R.layout.fragment_group_ev, container, false);
        LogUtil.v("onCreateView");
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
        // Uses the context stored by setList; with 1800 as the second entry, the label is 100 px
        // tall and the text is 40 px.
        displayPx = commonUtil.getDisplayPxWithoutStateBar(context);

        vehiclenum = (TextView) viewParent.findViewById(R.id.vehiclenum);
        vehiclenum.setHeight(displayPx[1] / 18);
        vehiclenum.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 3);
        listView = (ListView) viewParent.findViewById(R.id.fragment_group_listview);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Remembers the first visible row so that setList can restore it after rebinding.
                listViewPosition = firstVisibleItem;
            }
        });
    }

    /**
     * 绑定数据，刷新UI
     */
    private void initData() {
        // A context is present only if setList ran first, which also guarantees that arrayFilter
        // is ready to bind.
        if (context != null) {
            adapter = new CListAdapter(context, arrayFilter, selectReslut);
            String vehiclenumStr = null;
            if (pageType == 0) {
                vehiclenumStr = "车辆总数:";
            } else if (pageType == 1) {
                vehiclenumStr = "在线车辆:";
            } else if (pageType == 2) {
                vehiclenumStr = "离线车辆:";
            }
            // For example, pageType 1 with three online rows gives "在线车辆:3辆".
            vehiclenum.setText(vehiclenumStr + arrayFilter.length() + "辆");
            listView.setAdapter(adapter);
        }
    }

    public void setList(Context context, JSONArray arrayJ, SelectReslut selectReslt) {
        this.selectReslut = selectReslt;
        this.context = context;
        arrayFilter = new JSONArray();
        for (int i = 0; i < arrayJ.length(); i++) {
            JSONObject obj = arrayJ.optJSONObject(i);
            if (pageType == 0) {
                //总数
                arrayFilter.put(obj);
            } else if (pageType == 1) {
                //在线
                if (obj.optInt("p") == 1 || obj.optInt("p") == 2) {
                    arrayFilter.put(obj);
                }
            } else if (pageType == 2) {
                //离线
                if (obj.optInt("p") == 0 || obj.optInt("p") == 3) {
                    arrayFilter.put(obj);
                }
            }
        }


        //更新数据
        String vehiclenumStr = null;
        if (pageType == 0) {
            vehiclenumStr = "车辆总数:";
        } else if (pageType == 1) {
            vehiclenumStr = "在线车辆:";
        } else if (pageType == 2) {
            vehiclenumStr = "离线车辆:";
        }
        // The adapter exists only once initData has run with data. Before that, the view and label
        // may not exist, so only the filtered rows are kept for initData.
        if (adapter != null) {
            vehiclenum.setText(vehiclenumStr + arrayFilter.length() + "辆");
            adapter = new CListAdapter(context, arrayFilter, selectReslut);
            listView.setAdapter(adapter);
            listView.setSelection(listViewPosition);
        }
    }
}
