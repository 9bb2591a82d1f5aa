/*
 * Checks TreeUtils.filterNodeList as a toggle on a flat list of shown nodes. Expanding a node
 * inserts its children right after it. Collapsing removes every descendant shown below it and
 * resets their expand state. It runs on plain JUnit, with no Robolectric.
 */
package com.galravio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galravio.bean.Node;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TreeUtilsTest {

    @Test
    public void expandingShowsChildrenAndCollapsingHidesAllDescendants() {
        Node fleet = new Node(null, "车队", 1, -1, 3, 0);
        Node east = new Node(fleet, "东区", 2, 1, 2, 1);
        Node west = new Node(fleet, "西区", 3, 1, 1, 1);
        Node depot = new Node(east, "东区车场", 4, 2, 1, 1);
        Node other = new Node(null, "外协", 5, -1, 0, 0);
        List<Node> shown = new ArrayList<>(Arrays.asList(fleet, other));

        TreeUtils.filterNodeList(shown, fleet);
        // Expanding fleet puts east and west right after it and before the unrelated root node.
        assertEquals(Arrays.asList(fleet, east, west, other), shown);
        TreeUtils.filterNodeList(shown, east);
        // Depot goes right after east, ahead of west, so each child follows its parent.
        assertEquals(Arrays.asList(fleet, east, depot, west, other), shown);
        // The deep level comes from the chain of parents, not from the sixth argument (1). Traced:
        // fleet 0, east 1, depot 2.
        assertEquals(2, depot.getDeepLevel());

        TreeUtils.filterNodeList(shown, fleet);
        // One collapse of fleet removes east, depot and west, even though east was still expanded.
        assertEquals(Arrays.asList(fleet, other), shown);
        assertFalse(east.isExpand());
    }
}
