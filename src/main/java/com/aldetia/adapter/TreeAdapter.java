/*
 * Shows a flat list of tree nodes as rows indented by depth, and turns row clicks into tree
 * updates and a vehicle-group selection. getView binds recycled rows through a ViewHolder and tags
 * the clickable views with the holder and the row position, and the single NodeOnClickListener
 * reads those tags back to find the node. A click on the icon area passes the node to
 * TreeUtils.filterNodeList. A click on the label replays the icon click, clears selection across
 * the service's vehicle tree, selects the node, notifies ClickGroupListener and, if the group has
 * vehicles, requests them by group id.
 */
package com.aldetia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.bean.Node;
import com.galravio.cloud_lgcl.R;
import com.galravio.util.ToastUtil;
import com.galravio.util.TreeUtils;
import com.aldetia.company.main.CloudMonitorActivity;
import com.aldetia.company.monitor.CloudSelectVehicleActivity;
import com.aldetia.company.service.EmuVehCloudService;

import java.util.List;

public class TreeAdapter extends BaseAdapter {

    private List<Node> mDataList;
    private Context context;
    NodeOnClickListener mNodeOnClickListener;
    /**
     * Static, so the listener set through any instance is the one every adapter's label clicks
     * call; it must be set before a label is clicked, because onClick calls it directly.
     */
    private static ClickGroupListener clickGroup;

    public void setOnClickGroupLisetner(ClickGroupListener clickGroup) {
        this.clickGroup = clickGroup;
    }

    /**
     * Leaves the list, context and click listener unset, so getCount and getView need the
     * two-argument constructor.
     */
    public TreeAdapter() {
    }

    public TreeAdapter(Context context, List<Node> dataList) {
        this.context = context;
        this.mDataList = dataList;
        mNodeOnClickListener = new NodeOnClickListener();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Node getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_select_vehicle, null);
            holder.allLineLayout = (LinearLayout) convertView.findViewById(R.id.item_select_vehicle_ll);
            holder.iconLayout = (LinearLayout) convertView.findViewById(R.id.item_select_vehicle_icon_ll);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_select_vehicle_icon_iv);
            holder.label = (TextView) convertView.findViewById(R.id.item_select_vehicle_label_tv);
            convertView.setTag(holder);
            holder.iconLayout.setOnClickListener(mNodeOnClickListener);
            holder.label.setOnClickListener(mNodeOnClickListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Node nodeTree = getItem(position);
        // Left padding grows by 35 px per level: depth 0 gives 10, and depth 2 gives 2*35+10 = 80.
        convertView.setPadding(nodeTree.getDeepLevel() * 35 + 10, 10, 10, 10); // 根据节点的深度设置左边距

        //根据不同的层处理
        if (nodeTree.getChildCount() == 0) {//Vehicle最右层隐藏展开图标
            // INVISIBLE rather than GONE keeps the icon's space, so leaf labels stay aligned with
            // their siblings' labels.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.label.setText(nodeTree.getGroupName() + "（" + nodeTree.getSubVehicleCount() + "台）");
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setText(nodeTree.getGroupName() + "（共:" + nodeTree.getVehicleCount() + "台）");
            if (nodeTree.isExpand()) {
                holder.icon.setImageResource(R.mipmap.expand);
            } else {
                holder.icon.setImageResource(R.mipmap.unexpand);
            }
        }

        // The unselected colors are set first because a recycled row may still carry the highlight
        // of the node it showed before.
        holder.allLineLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        holder.label.setTextColor(context.getResources().getColor(R.color.text));
        if (nodeTree.isSelected()) {
            holder.allLineLayout.setBackgroundColor(context.getResources().getColor(R.color.thememain));
            holder.label.setTextColor(context.getResources().getColor(R.color.white));
        }
        // The tags are rewritten on every bind, so after recycling they point at this row's holder
        // and position; the icon area reaches the position through holder.label.
        holder.iconLayout.setTag(R.id.tag_first, holder);
        holder.label.setTag(R.id.tag_first, holder);
        holder.label.setTag(R.id.tag_second, position);
        return convertView;
    }


    public static class ViewHolder {
        private ImageView icon;
        private TextView label;
        private LinearLayout iconLayout;
        private LinearLayout allLineLayout;
    }

    class NodeOnClickListener implements View.OnClickListener { // 给节点图标增加点击监听的Listener

        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
            int position = (int) holder.label.getTag(R.id.tag_second);
            Node currentNode = getItem(position);
            switch (v.getId()) {
                case R.id.item_select_vehicle_icon_ll:
                    try {
                        TreeUtils.filterNodeList(mDataList, currentNode);
                    } catch (Exception e) {
                    }
                    break;
                case R.id.item_select_vehicle_label_tv:
                    // Replays the icon click, so a label tap also runs the filterNodeList branch
                    // and its refresh before the selection steps below.
                    holder.iconLayout.performClick();
                    CloudMonitorActivity.isClickSearchGroup = false;//用于判断不是点击查询车组
                    // Selection is cleared over EmuVehCloudService.vehicleTreeDataList, recursing
                    // into children, rather than over mDataList.
                    setAllNodeUnselected(EmuVehCloudService.vehicleTreeDataList);
                    currentNode.setSelected(true);
                    clickGroup.onClick(currentNode.getGroupName(), currentNode.getSubVehicleCount());
                    // A group with no vehicles only shows a toast. Otherwise its id goes to the
                    // cloud service as a string (id 12 becomes "12"), together with a callback
                    // from a new CloudSelectVehicleActivity.
                    if (currentNode.getSubVehicleCount() == 0) {
                        ToastUtil.showShort("该车组没有车辆数据");
                    } else {
                        CloudMonitorActivity.evCloudService.setVehListener(new CloudSelectVehicleActivity().getVehCloudResult(), String.valueOf(currentNode.getGroupID()));
                    }
                    break;
            }
            notifyDataSetChanged();
        }
    }

    //递归方法，递归设置所有节点为未选择状态
    public static void setAllNodeUnselected(List<Node> nodes) {
        // Recursion depth equals tree depth; a null child list ends a branch, and an empty one
        // just skips the loop.
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            node.setSelected(false);
            List<Node> childs = node.getChildList();
            if (childs != null) {
                setAllNodeUnselected(childs);
            }
        }
    }

    //选择车组接口
    public interface ClickGroupListener {
        void onClick(String groupName, int vehicleCount);
    }
}
