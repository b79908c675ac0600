/*
 * Tests the home screen under UTC. The screen reads a calendar written by TestData, or a feed
 * served by TestData.Feed and downloaded when the screen starts. Times are built relative to NOW,
 * so the chosen round, whether a session is upcoming or running, the circuit box, twelve-hour
 * times and the news badge all follow from the offsets in each test. Each helper call builds a
 * fresh MainActivity, so stored values written earlier in a test are read again.
 */
package uk.co.fenvavik.f1calendarfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.fenvavik.f1calendarfree.TestData.DAY;
import static uk.co.fenvavik.f1calendarfree.TestData.HOUR;
import static uk.co.fenvavik.f1calendarfree.TestData.NOW;
import static uk.co.fenvavik.f1calendarfree.TestData.calendar;
import static uk.co.fenvavik.f1calendarfree.TestData.round;
import static uk.co.fenvavik.f1calendarfree.TestData.store;
import static uk.co.fenvavik.f1calendarfree.TestData.stored;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void utc() {
        // Session times are epoch seconds; a fixed UTC zone makes the printed clock times
        // independent of the machine running the test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void startRefreshStoresEverySectionAndRedrawsHome() throws Exception {
        // Feed sections are joined by "_^_" and closed by "_#_end". The asserts below tie them in
        // order to weather, the message, the calendar, news, results, standings and tyres; the
        // leading "0" is not checked.
        String cal = calendar(round(1, "japan", NOW + 3 * DAY), round(2, "china", NOW + 30 * DAY));
        String feed = "0_^_mel*24*0*55*4*27*18*x*x*sun^^5*sun*26*17^^6*cloud*23*16^^4*rain*20*15||sha*1*0*1*1*1*1*x*x*sun^^5*sun*1*1^^6*sun*1*1^^4*sun*1*1"
                + "_^_0^^^0^^^0^^^0^^^0^^^x*9.0*Hello from the feed_^_" + cal + "_^_" + NOW + "^^^T^^^L^^^S^^^x^^^BBC"
                + "_^_results_^_standings_^_tyres_#_end";
        try (TestData.Feed server = new TestData.Feed(feed)) {
            MainActivity main = home();
            // The tyres key is the last section, so it is used as the sign that the downloaded
            // feed has been handled.
            TestData.waitFor(() -> stored("co1_tyres") != null);
            assertEquals(" Japanese Grand Prix ", text(main, R.id.pp1));
            assertEquals("Hello from the feed", text(main, R.id.message1));
            assertEquals(View.VISIBLE, main.findViewById(R.id.messageUpdateBox).getVisibility());
            // The temperature 24 in the first weather block is shown with the Celsius unit.
            assertEquals("24°C", text(main, R.id.weather_temp0));
        }
        assertEquals("results", stored("co1_results"));
        assertEquals("standings", stored("co1_standings"));
        assertTrue(stored("co1_weather2").startsWith("mel*24"));
        assertTrue(stored("co1_news").endsWith("BBC"));
        assertTrue(stored("co1_calendar").startsWith("x---1**1^^^au^^^japan"));
    }

    @Test
    public void unreachableOrMalformedFeedLeavesDataAndScreenAsTheyWere() throws Exception {
        // A body with no section separators must be rejected without storing anything.
        try (TestData.Feed server = new TestData.Feed("no sections here")) {
            MainActivity main = home();
            // The first wait makes sure the request really reached the server before the screen is
            // checked.
            TestData.waitFor(() -> !server.requests.isEmpty());
            // A condition that never holds makes waitFor run its full wait, giving any late
            // processing time to finish.
            TestData.waitFor(() -> false);
            assertNull(stored("co1_calendar"));
            assertEquals(" Australian Grand Prix ", text(main, R.id.pp1));
        }
        // The server is closed by now, so this second start hits an unreachable feed.
        MainActivity main = home();
        TestData.waitFor(() -> false);
        assertNull(stored("co1_weather2"));
        assertEquals("UPCOMING SESSION", text(main, R.id.pp0));
    }

    @Test
    public void nextRoundIsTheFirstWhoseRaceHasNotEndedAndItsNextSessionIsShown() {
        // Practice 1 starts two days before the race, here NOW - 2 h; at one hour long it ended at
        // NOW - 1 h, leaving Practice 2 next.
        long r2race = NOW + 2 * DAY - 2 * HOUR;
        store("co1_calendar", calendar(round(1, "australia", NOW - 5 * DAY), round(2, "japan", r2race), round(3, "china", NOW + 9 * DAY)));
        MainActivity main = home();
        // Round 1's race was five days ago, so round 2 is the first race not yet over.
        assertEquals("R2", text(main, R.id.pp1a));
        assertEquals("UPCOMING SESSION", text(main, R.id.pp0));
        // Practice 1 (two days before the race) is over: Practice 2 is next.
        assertEquals("Practice 2", text(main, R.id.pp2));
        // The progress corner only appears while a session is running.
        assertEquals(View.GONE, main.findViewById(R.id.progressCorner).getVisibility());
        // The circuit box: track length in km and miles, the other name hidden when "-".
        main.findViewById(R.id.info_button_wrap).performClick();
        // The info button opens the circuit box that holds the track details.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tableinfo3).getVisibility());
        // Length is printed in km and converted to miles with three decimals: 5.278 / 1.609344 ≈
        // 3.280.
        assertEquals("5.278 km \u2022 3.280 mi", text(main, R.id.hc_track));
        assertEquals("14 (5 left, 9 right)", text(main, R.id.hc_laps));
        assertEquals("Suzuka Circuit", text(main, R.id.hc_aka2));
        main.findViewById(R.id.maplink).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent queries the circuit name together with its place id.
        assertTrue(map.getDataString().contains("query=Suzuka Circuit&query_place_id=ChIJ-suzuka"));
        ((RadioButton) main.findViewById(R.id.radio_tt)).setChecked(true);
        // Checking the track-time button hides the local-time table and shows the track-time one.
        assertEquals(View.GONE, main.findViewById(R.id.tabletimes1).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabletimes2).getVisibility());
    }

    @Test
    public void aSessionUnderWayIsShownAsCurrent() {
        // Practice 1 began 20 minutes ago and runs an hour, so it is still under way: the label
        // switches to CURRENT SESSION and the progress corner shows.
        long race = NOW + 2 * DAY - 20 * 60;
        store("co1_calendar", calendar(round(1, "australia", race), round(2, "japan", NOW + 9 * DAY)));
        MainActivity main = home();
        assertEquals("CURRENT SESSION", text(main, R.id.pp0));
        assertEquals("Practice 1", text(main, R.id.pp2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressCorner).getVisibility());
        // Australia's alternative name is "-", so that line is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.hc_aka2).getVisibility());
    }

    @Test
    public void afterTheLastRaceTheNextSeasonIsShown() {
        // The last entry is still 60 days ahead, yet it is expected to be shown as R1 of an
        // upcoming season, not as round 3.
        store("co1_calendar", calendar(round(1, "australia", NOW - 20 * DAY), round(2, "china", NOW - 6 * DAY), round(3, "japan", NOW + 60 * DAY)));
        MainActivity main = home();
        assertEquals("UPCOMING SEASON", text(main, R.id.pp0));
        assertEquals("R1", text(main, R.id.pp1a));
        assertEquals(" Japanese Grand Prix ", text(main, R.id.pp1));
    }

    @Test
    public void twelveHourFormatShowsAmAndPm() {
        TestData.setting("timeformat", "12_hour");
        // NOW / DAY drops the time of day, so the race lands at 15:00 UTC three days after today's
        // midnight.
        long race = (NOW / DAY + 3) * DAY + 15 * HOUR;
        store("co1_calendar", calendar(round(1, "australia", race), round(2, "japan", race + 9 * DAY)));
        MainActivity main = home();
        TableLayout local = main.findViewById(R.id.tabletimes1);
        TableLayout track = main.findViewById(R.id.tabletimes2);
        // Session rows use ids 1 to 5, and row 5 holds the race; both the local-time and the
        // track-time table print it as 3:00 PM.
        assertEquals("3:00 PM", ((TextView) local.findViewById(5).findViewById(R.id.session2)).getText().toString());
        assertEquals("3:00 PM", ((TextView) track.findViewById(5).findViewById(R.id.session2)).getText().toString());
        // Practice 1 runs 15:00-16:00 two days before: AM/PM is kept on the end time only.
        assertEquals("3:00 - 4:00 PM", ((TextView) local.findViewById(1).findViewById(R.id.session2)).getText().toString());
    }

    @Test
    public void newsBadgeCountsItemsNewerThanTheLastRead() {
        // Items are 60, 120, 180 and 9000 seconds old, with the last read one at 5000 seconds ago.
        // The 9000 s item is older and the third item's source is off by default, leaving 2 to
        // count.
        store("co1_news", (NOW - 60) + "^^^a^^^l^^^s^^^x^^^BBC_*_" + (NOW - 120) + "^^^b^^^l^^^s^^^x^^^Crash.Net_*_"
                + (NOW - 180) + "^^^c^^^l^^^s^^^x^^^Sky Sports_*_" + (NOW - 9000) + "^^^d^^^l^^^s^^^x^^^BBC");
        store("co1_news_latest", String.valueOf(NOW - 5000));
        MainActivity main = home();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // Sky Sports is off until chosen, and the item older than the last read one is not counted.
        assertEquals(2, navigation.getBadge(R.id.navigation_news).getNumber());
        // The count is also saved, so other screens can read it back.
        assertEquals("2", stored("co1_badgenumber"));

        // A stored "0" gives no badge at all, even though every item is newer than it.
        store("co1_news_latest", "0");
        main = home();
        navigation = main.findViewById(R.id.navigation);
        assertNull(navigation.getBadge(R.id.navigation_news));
    }
}
