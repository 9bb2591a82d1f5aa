/*
 * Exercises IllegalQueryActivity against TrackingServer, which is started once for the whole
 * class. A query by plate, engine number and frame number must list one violation with its detail,
 * points and place. A second instance of the screen must come back with the same plate and the
 * list already visible. A plate of only spaces must bring a prompt toast. text reads a TextView's
 * text inside any parent view.
 */
package com.galravio.personal.homepage;

import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.toast;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class IllegalQueryActivityTest {

    @BeforeClass
    public static void startServer() {
        TrackingServer.start();
    }

    /** Opened by the home page's violation tile (no extras); the next visit shows the last query again. */
    @Test
    public void queriesByPlateEngineAndFrameAndListsTheViolations() throws Exception {
        IllegalQueryActivity query = Robolectric.buildActivity(IllegalQueryActivity.class).setup().get();
        ((EditText) query.findViewById(R.id.activity_illegalquery_car_head)).setText("粤B10001");
        ((EditText) query.findViewById(R.id.activity_illegalquery_enginenumber)).setText("E1000001");
        ((EditText) query.findViewById(R.id.activity_illegalquery_framenumber)).setText("LFV2A21K0000001");
        click(query.findViewById(R.id.illegal_query_btn));
        ListView list = query.findViewById(R.id.activity_illegal_query_ll);
        // The list becoming visible is the signal used that the reply has been shown; the adapter
        // is read only after that.
        until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so its fields can be read without
        // the ListView being laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("机动车违反禁令标志指示", text(row, R.id.item_illegal_query_detail_tv));
        assertEquals("3分", text(row, R.id.item_illegal_query_value_tv));
        assertEquals("深南大道科技园路段", text(row, R.id.item_illegal_query_address_tv));

        // A new instance built with no extras must restore the earlier plate and result, so the
        // query state outlives the first activity.
        IllegalQueryActivity again = Robolectric.buildActivity(IllegalQueryActivity.class).setup().get();
        assertEquals("粤B10001", text(again.findViewById(android.R.id.content), R.id.activity_illegalquery_car_head));
        assertEquals(View.VISIBLE, again.findViewById(R.id.activity_illegal_query_ll).getVisibility());
    }

    @Test
    public void aPlateOfSpacesIsAskedForAgain() throws Exception {
        IllegalQueryActivity query = Robolectric.buildActivity(IllegalQueryActivity.class).setup().get();
        ((EditText) query.findViewById(R.id.activity_illegalquery_car_head)).setText("   ");
        click(query.findViewById(R.id.illegal_query_btn));
        // The expected prompt shows that a plate of three spaces is handled the same way as an
        // empty one.
        toast("请输入车牌号");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
