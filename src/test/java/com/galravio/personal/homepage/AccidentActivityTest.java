/*
 * Checks the accident screen: a tile opens a wiki article with its title and text, and the contact
 * tile opens the insurers' screen.
 */
package com.galravio.personal.homepage;

import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.started;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galravio.cloud_lgcl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccidentActivityTest {

    @Test
    public void aTileOpensItsArticleAndContactOpensTheInsurers() throws Exception {
        Activity accident = Robolectric.buildActivity(AccidentActivity.class).setup().get();

        click(accident.findViewById(R.id.activity_accident_linear_mvtm));
        Intent wiki = started(CarWikiDetailActivity.class);
        Activity detail = Robolectric.buildActivity(CarWikiDetailActivity.class, wiki).setup().get();
        assertEquals("驾考须知", ((TextView) detail.findViewById(R.id.activity_base_title1_tv)).getText().toString());
        // The content is compared with the string resource itself, so editing the article text
        // does not break the test.
        assertEquals(detail.getString(R.string.wiki_jiakaoxuzhi),
                ((TextView) detail.findViewById(R.id.activity_car_wiki_detail_content_tv)).getText().toString());

        click(accident.findViewById(R.id.activity_accident_linear_ic));
        started(ContactInsuranceActvity.class);
    }
}
