/*
 * Builds the vehicle group tree from the bottom up. Each Node keeps its parent and a live list of
 * children, and passing a parent to the constructor is the only way a child gets linked. Depth is
 * computed by walking up the tree, while expand and selected are plain flags that start false.
 */
package com.galravio.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A vehicle group in the group tree; a node created with a parent adds itself to the parent's
 * children.
 */
public class Node {
    private final Node parent;
    private final String groupName;
    private final int groupID;
    private final int fGroupID;
    private final int subVehicleCount;
    private final int vehicleCount;
    private final List<Node> childList = new ArrayList<>();
    private boolean expand;
    private boolean selected;

    public Node(Node parent, String groupName, int groupID, int fGroupID, int subVehicleCount, int vehicleCount) {
        this.parent = parent;
        this.groupName = groupName;
        this.groupID = groupID;
        this.fGroupID = fGroupID;
        this.subVehicleCount = subVehicleCount;
        this.vehicleCount = vehicleCount;
        // Children appear in the order they were built, and building the same group twice links it
        // twice.
        if (parent != null) {
            parent.childList.add(this);
        }
    }

    /** 0 for a root group, one more for each level below it. */
    public int getDeepLevel() {
        // Walks up to the root on every call: a grandchild of a root gets 0 + 1 + 1 = 2.
        return parent == null ? 0 : parent.getDeepLevel() + 1;
    }

    public int getChildCount() {
        return childList.size();
    }

    public List<Node> getChildList() {
        // The list itself is returned, so a caller's changes to it change the tree.
        return childList;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupID() {
        return groupID;
    }

    public int getSubVehicleCount() {
        return subVehicleCount;
    }

    public int getVehicleCount() {
        return vehicleCount;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
