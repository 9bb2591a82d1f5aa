/*
 * Walks the fence screen for one vehicle: set a radius, save it, reopen and find it kept, toggle
 * between vehicle and fence view, cancel the fence and reset the slider. The radius label follows
 * the SeekBar. Progress 10 reads 380 m, which is 180 m above the 200 m shown before any move.
 */
package com.galravio.personal.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galravio.application.Screens;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnclosureActivityTest {

    @Test
    public void setsCancelsAndResetsTheFence() throws Exception {
        MainActivity main = Screens.monitor("粤B10001", "123456");
        Screens.click(main.findViewById(R.id.activity_monitor_ivsetfence));
        Intent intent = shadowOf(main).getNextStartedActivity();

        EnclosureActivity fence = Robolectric.buildActivity(EnclosureActivity.class, intent).setup().get();
        TextView radius = (TextView) fence.findViewById(R.id.activity_enclosure_tvsbnumber);
        // A loaded value uses the 围栏半径: wording, and a slider move switches to 围栏半径为:. The two
        // texts tell a stored value from a user change.
        Screens.until(() -> radius.getText().toString().equals("围栏半径:200m"));
        ((SeekBar) fence.findViewById(R.id.activity_enclosure_sbprogress)).setProgress(10);
        assertEquals("围栏半径为:380m", radius.getText().toString());
        Screens.click(fence.findViewById(R.id.activity_enclosure_tvsetting));
        // After saving, the delete button shows and the setting button hides.
        Screens.until(() -> fence.findViewById(R.id.activity_enclosure_tvdelete).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fence.findViewById(R.id.activity_enclosure_tvsetting).getVisibility());

        // opened again, the screen shows the fence the server keeps
        EnclosureActivity again = Robolectric.buildActivity(EnclosureActivity.class, intent).setup().get();
        // The reopened screen reads 380 m only if the saved fence is returned to it.
        TextView radiusAgain = (TextView) again.findViewById(R.id.activity_enclosure_tvsbnumber);
        Screens.until(() -> radiusAgain.getText().toString().equals("围栏半径:380m"));
        TextView view = (TextView) again.findViewById(R.id.activity_enclosure_tvquery);
        // Each tap on the query button swaps its label between 查看车辆 and 查看围栏.
        Screens.click(view);
        assertEquals("查看车辆", view.getText().toString());
        Screens.click(view);
        assertEquals("查看围栏", view.getText().toString());

        // cancelled at the centre first (TCP), then on the server (HTTP)
        Screens.click(again.findViewById(R.id.activity_enclosure_tvdelete));
        // Cancelling the fence brings the setting button back.
        Screens.toast("取消围栏成功");
        assertEquals(View.VISIBLE, again.findViewById(R.id.activity_enclosure_tvsetting).getVisibility());
        // Reset returns the slider to progress 0 and the label to 200 m, in the changed-value
        // wording.
        Screens.click(again.findViewById(R.id.activity_enclosure_tvreset));
        assertEquals("围栏半径为:200m", radiusAgain.getText().toString());
        assertEquals(0, ((SeekBar) again.findViewById(R.id.activity_enclosure_sbprogress)).getProgress());
        Screens.close();
    }
}
