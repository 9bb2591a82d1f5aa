/*
 * Expands or collapses a node in the flat list behind a tree display, editing both the list and
 * the nodes' expand flags in place.
 */
package com.galravio.util;

import com.galravio.bean.Node;

import java.util.List;

/**
 * Expands and collapses a group in the list of groups shown.
 */
public class TreeUtils {

    /**
     * Toggles the clicked node: expanding puts its children right after it, collapsing takes out
     * all of its descendants that are shown.
     */
    public static void filterNodeList(List<Node> shown, Node clicked) {
        // clicked must already be in shown, because its children are inserted right after its
        // index.
        int index = shown.indexOf(clicked);
        if (clicked.isExpand()) {
            collapse(shown, clicked);
        } else {
            shown.addAll(index + 1, clicked.getChildList());
            clicked.setExpand(true);
        }
    }

    private static void collapse(List<Node> shown, Node node) {
        for (Node child : node.getChildList()) {
            if (child.isExpand()) {
                // Descendants are removed first so nothing from an expanded subtree stays in the
                // list; their flags are reset too, so they reopen collapsed.
                collapse(shown, child);
            }
            shown.remove(child);
        }
        node.setExpand(false);
    }
}
