/*
 * Checks the home tab of the personal main screen against a server started once for the class.
 * Screens.personalMain opens the screen through stored auto-login preferences rather than through
 * the login screen. The tests cover the weather line and its stored copy, the news carousel
 * turning, opening a story and surviving recreation, and tiles and rows that each start their own
 * screen with the expected extras. assertOpens clicks and then calls Screens.started, which
 * removes the next started intent, so successive calls in one test check successive starts.
 */
package com.aldetia.personal.fragment;

import static com.galravio.application.Screens.click;
import static com.galravio.application.Screens.personalMain;
import static com.galravio.application.Screens.personalMainScreen;
import static com.galravio.application.Screens.started;
import static com.galravio.application.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.aldetia.personal.homepage.CloudCarRecordActivity;
import com.aldetia.personal.main.CloudMainActivity;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.personal.homepage.AccidentActivity;
import com.galravio.personal.homepage.AroundServiceActivity;
import com.galravio.personal.homepage.CarKnowledgeActivity;
import com.galravio.personal.homepage.EmergencyActivity;
import com.galravio.personal.homepage.IllegalQueryActivity;
import com.galravio.personal.homepage.InsureActvity;
import com.galravio.personal.homepage.NewsDetailActvity;
import com.galravio.personal.homepage.ParkingTimeActivity;
import com.galravio.util.CommonUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import server.TrackingServer;

/** The home tab, as the personal main screen shows it first. */
@RunWith(RobolectricTestRunner.class)
public class CloudHomePageFragmentTest {

    @BeforeClass
    public static void startServer() {
        // One start serves every test; each test builds its own main screen.
        TrackingServer.start();
    }

    @Test
    public void showsTheForecastOfTheLocatedCityAndKeepsIt() throws Exception {
        // Stores the plate and password with auto-login, then builds CloudMainActivity with the
        // pCloudAutoLogin extra.
        CloudMainActivity main = personalMain("粤B20008", "888888");
        TextView temperature = main.findViewById(R.id.homepage_temperature_tv_cloud);
        // The pattern accepts text such as "18°/26°", two numbers of whole degrees. The wait ends
        // once the forecast has arrived.
        until(() -> temperature.getText().toString().matches("\\d+°/\\d+°"));
        assertEquals("适宜出行", ((TextView) main.findViewById(R.id.homepage_is_fit_drive_tv_cloud)).getText().toString());
        // The same text is expected to be kept under the preference "temperature".
        assertEquals(temperature.getText().toString(), CommonUtil.getPreference("temperature", String.class));
    }

    @Test
    public void newsCarouselTurnsAndOpensTheTappedNews() throws Exception {
        CloudMainActivity main = personalMain("粤B20008", "888888");
        ViewPager news = main.findViewById(R.id.homepage_news_fragment_vp_cloud);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the news are asked for 100 ms in
        // the face page and the server's three news
        until(() -> news.getAdapter() != null && news.getAdapter().getCount() == 4);
        // Idling three seconds lets the carousel turn once, from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, news.getCurrentItem());
        // The ViewPager's child at index 1 is read as the page now showing.
        View page = news.getChildAt(1);
        until(() -> "雨天行车注意保持车距".equals(((TextView) page.findViewById(R.id.homepage_fragment_news_tv)).getText().toString()));
        click(page.findViewById(R.id.homepage_fragment_news_iv));
        Intent detail = started(NewsDetailActvity.class);
        // The link is NEWS_URL with "news/api" replaced by "news/doc/0". For example, a base
        // ending "/news/api" becomes one ending "/news/doc/0".
        assertEquals(TrackingApiConfig.NEWS_URL.replace("news/api", "news/doc/0"), detail.getStringExtra("link"));
    }

    @Test
    public void newsPagesKeepTheirStoriesWhenTheSystemRecreatesTheScreen() throws Exception {
        ActivityController<CloudMainActivity> screen = personalMainScreen("粤B20008", "888888");
        // Lets the delayed news request go out before waiting for the four pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        until(() -> news(screen.get()) != null && news(screen.get()).getCount() == 4);
        // the host makes the news pages anew from what it kept, before the screen puts up a new home tab
        screen.recreate();
        // Waits again, because the recreated screen builds its pager anew.
        until(() -> news(screen.get()) != null && news(screen.get()).getCount() == 4);
        // The fragment at item 1 is read back after recreation and must still carry its story
        // text.
        View story = news(screen.get()).getItem(1).getView();
        assertEquals("雨天行车注意保持车距", ((TextView) story.findViewById(R.id.homepage_fragment_news_tv)).getText().toString());
    }

    private static FragmentPagerAdapter news(CloudMainActivity main) {
        // Returns null until the pager has an adapter, which is why the waits check for null
        // first.
        return (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.homepage_news_fragment_vp_cloud)).getAdapter();
    }

    @Test
    public void tilesOpenTheirServices() throws Exception {
        CloudMainActivity main = personalMain("粤B20008", "888888");
        assertOpens(main, R.id.homepage_meter_iv_cloud, ParkingTimeActivity.class);
        assertOpens(main, R.id.homepage_query_iv_cloud, IllegalQueryActivity.class);
        assertOpens(main, R.id.homepage_record_iv_cloud, CloudCarRecordActivity.class);
        assertOpens(main, R.id.homepage_insure_iv_cloud, InsureActvity.class);
    }

    @Test
    public void nearbyServiceRowsSearchTheirKind() throws Exception {
        CloudMainActivity main = personalMain("粤B20008", "888888");
        View more = main.findViewById(R.id.homepage_fragment_poi_service_second_ll_cloud);
        // The more button must reveal the second row of nearby services.
        click(main.findViewById(R.id.homepage_fragment_poi_service_more_iv_cloud));
        assertEquals(View.VISIBLE, more.getVisibility());
        int[] rows = {R.id.homepage_gasstation_ll_cloud, R.id.homepage_repair_ll_cloud, R.id.homepage_carwash_ll_cloud,
                R.id.homepage_parking_ll_cloud, R.id.homepage_4sshop_ll_cloud, R.id.homepage_drive_ll_cloud, R.id.homepage_autoparts_ll_cloud};
        // Kinds match rows by index; for example, rows[3] (parking) must pass "停车场" as the "type"
        // extra.
        String[] kinds = {"加油站", "维修服务", "洗车服务", "停车场", "4S店服务", "代驾服务", "汽配服务"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(kinds[i], assertOpens(main, rows[i], AroundServiceActivity.class).getStringExtra("type"));
        }
    }

    @Test
    public void knowledgeAccidentAndEmergencyOpen() throws Exception {
        CloudMainActivity main = personalMain("粤B20008", "888888");
        Intent guide = assertOpens(main, R.id.activity_homepage_linear_guide_cloud, CarKnowledgeActivity.class);
        assertEquals("保养指南", guide.getStringExtra("title"));
        // The default of -1 makes the check fail when the index extra is missing.
        assertEquals(0, guide.getIntExtra("index", -1));
        Intent fuel = assertOpens(main, R.id.activity_homepage_linear_fuel_cloud, CarKnowledgeActivity.class);
        assertEquals("省油宝典", fuel.getStringExtra("title"));
        assertEquals(1, fuel.getIntExtra("index", -1));
        assertOpens(main, R.id.activity_homepage_linear_accident_cloud, AccidentActivity.class);
        assertOpens(main, R.id.activity_homepage_linear_emergency_cloud, EmergencyActivity.class);
    }

    /**
     * Clicks the view and checks that the next started activity is the given screen, returning its
     * intent for checking extras.
     */
    private static Intent assertOpens(CloudMainActivity main, int view, Class<?> screen) throws InterruptedException {
        click(main.findViewById(view));
        return started(screen);
    }
}
