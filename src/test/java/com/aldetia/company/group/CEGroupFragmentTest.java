/*
 * Checks with Robolectric how company groups are shown. A CEGroupFragment given its group and
 * vehicle JSON before being attached must show the same top-level rows as one given the JSON after
 * its view exists. A CEListAdapter must put the selected mark only on the row whose group id was
 * chosen. The helpers read the rendered rows back: names() collects each row's plate text, and
 * mark() gives the resource the row's mark image was created from.
 */
package com.aldetia.company.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetia.adapter.CEListAdapter;
import com.galravio.cloud_lgcl.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CEGroupFragmentTest {

    /** Groups and vehicles as the cloud platform names them ("vehGroupID", "e"). */
    private static final String GROUPS = "[{\"vehGroupID\":11,\"vehGroupName\":\"示范物流\",\"fVehGroupID\":-1},"
            + "{\"vehGroupID\":12,\"vehGroupName\":\"城区车队\",\"fVehGroupID\":11}]";
    /**
     * The one vehicle belongs to group 12. The tests expect the top row 示范物流 to read (0/0) and the
     * total label to read 1.
     */
    private static final String VEHICLES = "[{\"a\":\"20001\",\"c\":\"粤B10001\",\"e\":\"12\",\"p\":1}]";

    @Test
    public void listsTheTopGroupsWhetherTheDataComesBeforeOrAfterTheView() throws Exception {
        // One host activity serves both fragments. It is fully set up so that fragments can be
        // committed into android.R.id.content at once.
        FragmentActivity monitor = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CEGroupFragment before = new CEGroupFragment();
        // Here setList runs before the fragment has a view. commitNow then creates the view
        // synchronously, so the data handed in earlier must be applied when the view is built.
        before.setList(monitor, new JSONArray(GROUPS), new JSONArray(VEHICLES), null);
        monitor.getSupportFragmentManager().beginTransaction().add(android.R.id.content, before).commitNow();
        // Only the group whose fVehGroupID is -1 is expected as a row; group 12 names 11 as its
        // parent.
        assertEquals("[示范物流(0/0)]", names(before).toString());

        CEGroupFragment after = new CEGroupFragment();
        monitor.getSupportFragmentManager().beginTransaction().add(android.R.id.content, after).commitNow();
        // Here setList runs on a fragment whose view already exists, so the list must update in
        // place.
        after.setList(monitor, new JSONArray(GROUPS), new JSONArray(VEHICLES), null);
        assertEquals("[示范物流(0/0)]", names(after).toString());
        assertEquals("车辆总数:1", ((TextView) after.getView().findViewById(R.id.vehiclenum)).getText().toString());
    }

    @Test
    public void onlyTheChosenGroupShowsTheSelectedMark() throws Exception {
        FragmentActivity monitor = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView list = new ListView(monitor);
        // The last argument "12" is the chosen group id. Row 0 is group 11 and row 1 is group 12,
        // so only position 1 should get ic_selected.
        CEListAdapter groups = new CEListAdapter(monitor, new JSONArray(GROUPS), new HashMap<String, String>(), null, "12");
        assertEquals(R.mipmap.ic_unselected, mark(groups.getView(0, null, list)));
        assertEquals(R.mipmap.ic_selected, mark(groups.getView(1, null, list)));
    }

    private static int mark(android.view.View row) {
        // getCreatedFromResId gives the mipmap id the drawable was made from, which is how the two
        // mark images are told apart.
        return shadowOf(((ImageView) row.findViewById(R.id.layout_cloud_emu_cb)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> names(CEGroupFragment groups) {
        ListView list = (ListView) groups.getView().findViewById(R.id.fragment_group_listview);
        // populateItems makes the ListView lay out its adapter's rows. Without it the list has no
        // children under Robolectric, and the loop below would read nothing.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.layout_cloud_emu_plate)).getText().toString());
        }
        return names;
    }
}
