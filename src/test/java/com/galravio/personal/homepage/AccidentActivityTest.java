package com.galravio.personal.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
        Intent wiki = shadowOf(accident).getNextStartedActivity();
        assertEquals(CarWikiDetailActivity.class.getName(), wiki.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(CarWikiDetailActivity.class, wiki).setup().get();
        assertEquals("驾考须知", ((TextView) detail.findViewById(R.id.activity_base_title1_tv)).getText().toString());
        assertEquals(detail.getString(R.string.wiki_jiakaoxuzhi),
                ((TextView) detail.findViewById(R.id.activity_car_wiki_detail_content_tv)).getText().toString());

        click(accident.findViewById(R.id.activity_accident_linear_ic));
        assertEquals(ContactInsuranceActvity.class.getName(),
                shadowOf(accident).getNextStartedActivity().getComponent().getClassName());
    }

    /** xUtils drops a click that follows the last one within 300 ms. */
    private static void click(View view) throws InterruptedException {
        Thread.sleep(350);
        view.performClick();
    }
}
