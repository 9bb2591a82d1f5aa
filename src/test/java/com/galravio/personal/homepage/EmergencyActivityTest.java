/*
 * Follows the jump-start tile from EmergencyActivity to CarWikiDetailActivity. The tile's intent
 * carries type dadian. The detail screen built from that same intent must show the 搭电 title and
 * the wiki_dadian string as its body.
 */
package com.galravio.personal.homepage;

import static com.galravio.application.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmergencyActivityTest {

    @Test
    public void jumpStartTileShowsTheJumpStartArticle() throws Exception {
        Activity emergency = Robolectric.buildActivity(EmergencyActivity.class).setup().get();

        click(emergency.findViewById(R.id.activity_emergency_linear_electric));
        Intent wiki = shadowOf(emergency).getNextStartedActivity();
        assertEquals("dadian", wiki.getStringExtra("type"));
        // Building the detail screen from the captured intent gives it exactly the extras the tile
        // set, with no hand-made copy.
        Activity detail = Robolectric.buildActivity(CarWikiDetailActivity.class, wiki).setup().get();
        assertEquals("搭电", ((TextView) detail.findViewById(R.id.activity_base_title1_tv)).getText().toString());
        assertEquals(detail.getString(R.string.wiki_dadian),
                ((TextView) detail.findViewById(R.id.activity_car_wiki_detail_content_tv)).getText().toString());
    }
}
