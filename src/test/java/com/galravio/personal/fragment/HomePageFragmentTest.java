/*
 * Checks the personal home page inside MainActivity under Robolectric: the weather, the news
 * pager, the service and knowledge tiles, and the insurance, parking and expense tiles. Most tests
 * log in through galravioMain with a plate and password, tap a view by id, and then read which
 * activity was started, and with what extras, through started(). One test hosts a NewsFragment in
 * a bare FragmentActivity to check that its story survives recreation. The tests share no state;
 * each builds its own main activity.
 */
package com.galravio.personal.fragment;

import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.galravioMain;
import static com.galravio.application.Screens.started;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.main.MainActivity;
import com.galravio.personal.homepage.AccidentActivity;
import com.galravio.personal.homepage.AroundServiceActivity;
import com.galravio.personal.homepage.CarKnowledgeActivity;
import com.galravio.personal.homepage.CarRecordActivity;
import com.galravio.personal.homepage.EmergencyActivity;
import com.galravio.personal.homepage.InsureActvity;
import com.galravio.personal.homepage.NewsDetailActvity;
import com.galravio.personal.homepage.NewsFragment;
import com.galravio.personal.homepage.ParkingTimeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    @Test
    public void theWeatherOfTheCityIsShown() throws Exception {
        MainActivity main = galravioMain("粤B10001", "123456");
        // The pattern wants two whole numbers, each followed by a degree sign and separated by a
        // slash with optional spaces, such as "12°/20°" or "12° / 20°". It is polled because the
        // weather is filled in after the screen is up.
        until(() -> text(main, R.id.homepage_temperature_tv).matches("\\d+° */ *\\d+°"));
        assertEquals("适宜出行", text(main, R.id.homepage_is_fit_drive_tv));
    }

    @Test
    public void theNewsPagesOpenTheStoryTapped() throws Exception {
        MainActivity main = galravioMain("粤B10001", "123456");
        ViewPager pages = (ViewPager) main.findViewById(R.id.homepage_news_fragment_vp);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the feed is asked 100 ms after the start
        // the invite's advertisement, then the three stories of the feed
        until(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 4);
        // Index 1 skips the advertisement at 0. getView() is only non-null if getItem hands back
        // the pager's already attached fragment rather than a fresh one.
        View story = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView();
        assertEquals("雨天行车注意保持车距", ((TextView) story.findViewById(R.id.homepage_fragment_news_tv)).getText().toString());
        click(story.findViewById(R.id.homepage_fragment_news_iv));
        Intent opened = started(NewsDetailActvity.class);
        // Api's news/api builds each docurl as its base plus "news/doc/" plus the feed index, so
        // the first story gives news/doc/0. The assertion therefore needs TRACKING_HTTP_URL to
        // equal the base the server answers with.
        assertEquals(TrackingApiConfig.TRACKING_HTTP_URL + "news/doc/0", opened.getStringExtra("link"));
    }

    /**
     * The support FragmentManager re-creates a restored fragment through its no-argument
     * constructor, so the story passed to the constructor must reach the new instance some other
     * way, for example through arguments or saved state.
     */
    @Test
    public void aNewsPageKeepsItsStoryWhenTheHostRecreatesIt() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        Map<String, String> story = new HashMap<>();
        story.put("title", "雨天行车注意保持车距");
        // commitNow adds the fragment synchronously, so it is in place under the tag "story"
        // before recreate() saves the host's state.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsFragment(story), "story").commitNow();
        host.recreate();
        // After recreate(), host.get() is a new activity; the fragment found under the tag is the
        // restored instance, not the one added above.
        Fragment again = host.get().getSupportFragmentManager().findFragmentByTag("story");
        assertEquals("雨天行车注意保持车距", ((TextView) again.getView().findViewById(R.id.homepage_fragment_news_tv)).getText().toString());
    }

    /**
     * The second row of tiles starts GONE and is shown by the "more" text; the tiles in it could
     * not be clicked before that.
     */
    @Test
    public void eachServiceTileSearchesItsKindNearby() throws Exception {
        MainActivity main = galravioMain("粤B10001", "123456");
        View secondRow = main.findViewById(R.id.homepage_fragment_poi_service_second_ll);
        assertEquals(View.GONE, secondRow.getVisibility());
        click(main.findViewById(R.id.activity_homepage_more_tv));
        assertEquals(View.VISIBLE, secondRow.getVisibility());
        int[] tiles = {R.id.homepage_4sshop_ll, R.id.homepage_repair_ll, R.id.homepage_gasstation_ll, R.id.homepage_parking_ll,
                R.id.homepage_carwash_ll, R.id.homepage_autoparts_ll, R.id.homepage_drive_ll};
        String[] kinds = {"4S店服务", "维修服务", "加油站", "停车场", "洗车服务", "汽配服务", "代驾服务"};
        // tiles and kinds are paired by index, and both hold seven entries; each click must start
        // AroundServiceActivity with the matching type extra.
        for (int i = 0; i < tiles.length; i++) {
            click(main.findViewById(tiles[i]));
            assertEquals(kinds[i], started(AroundServiceActivity.class).getStringExtra("type"));
        }
    }

    @Test
    public void eachKnowledgeTileOpensItsOwnScreen() throws Exception {
        MainActivity main = galravioMain("粤B10001", "123456");
        click(main.findViewById(R.id.activity_homepage_linear_emergency));
        started(EmergencyActivity.class);
        click(main.findViewById(R.id.activity_homepage_linear_accident));
        started(AccidentActivity.class);
        click(main.findViewById(R.id.activity_homepage_linear_guide));
        Intent guide = started(CarKnowledgeActivity.class);
        // The -1 default makes a missing extra fail the check. Index 0 and 1 tell the guide and
        // fuel pages of the same CarKnowledgeActivity apart.
        assertEquals(0, guide.getIntExtra("index", -1));
        click(main.findViewById(R.id.activity_homepage_linear_fuel));
        Intent fuel = started(CarKnowledgeActivity.class);
        assertEquals("省油宝典", fuel.getStringExtra("title"));
        assertEquals(1, fuel.getIntExtra("index", -1));
    }

    @Test
    public void insuranceParkingAndExpensesOpenTheirScreens() throws Exception {
        MainActivity main = galravioMain("粤B10001", "123456");
        int[] tiles = {R.id.homepage_insure_iv, R.id.homepage_meter_iv, R.id.homepage_record_iv};
        List<Class<? extends Activity>> screens = Arrays.asList(InsureActvity.class, ParkingTimeActivity.class, CarRecordActivity.class);
        // tiles and screens are paired by index, three each.
        for (int i = 0; i < tiles.length; i++) {
            click(main.findViewById(tiles[i]));
            started(screens.get(i));
        }
        // the restriction query is not open yet
        click(main.findViewById(R.id.homepage_query_iv));
        // Runs the main looper's pending tasks, so a toast shown through a posted task is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前功能暂未开放", ShadowToast.getTextOfLatestToast());
        // Robolectric hands out started intents one at a time from a queue, so null here means the
        // query tile queued nothing beyond what was already taken.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if the
     * layout has no such view.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
