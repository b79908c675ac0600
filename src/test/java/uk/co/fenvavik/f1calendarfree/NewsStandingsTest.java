/*
 * Tests the news and standings tabs. News strings are built by item() relative to the current
 * second. Source, summary and browser settings and the default locale decide which items are shown
 * and how a tap opens them. Opening the tab clears the badge and remembers the newest time. A
 * pull-to-refresh is driven through the refresh listener against a local feed. A standings string
 * with two birthday placeholders checks row order, the info boxes that expand on tap, ages and
 * arrows.
 */
package uk.co.fenvavik.f1calendarfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.fenvavik.f1calendarfree.TestData.setting;
import static uk.co.fenvavik.f1calendarfree.TestData.store;
import static uk.co.fenvavik.f1calendarfree.TestData.stored;
import static uk.co.fenvavik.f1calendarfree.TestData.texts;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NewsStandingsTest {

    private MainActivity main;
    /**
     * Epoch seconds taken when the test object is created; every item age is an offset from it.
     */
    private final long now = System.currentTimeMillis() / 1000L;

    @Before
    public void noCustomTabsBrowser() {
        // Binding to a Custom Tabs browser is made to fail, yet the first test still expects the
        // session extra on the opened intent.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    private static String item(long time, String title, String source) {
        // Fields are joined by "^^^": time, title, a link made from the title with hyphens, a
        // summary, "x" and the source name.
        return time + "^^^" + title + "^^^https://news.example/" + title.replace(' ', '-') + "^^^Summary of " + title + "^^^x^^^" + source;
    }

    /**
     * A fresh activity is built each time, and the looper is drained so the tab's fragment is
     * attached before its list is read.
     */
    private ViewGroup open(int tab) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(tab == R.id.navigation_news ? R.id.news_all : R.id.standings_table);
    }

    /**
     * Ages are 90 s, 30 s, 26 h 30 s, 60 s, 24 h 400 s and 200 s. The fourth item's source is off
     * by default, and the sixth is a language-specific edition.
     */
    private final String NEWS = String.join("_*_", item(now - 90, "Older BBC", "BBC"), item(now - 30, "Newest Crash", "Crash.Net"),
            item(now - 26 * 3600 - 30, "Day old Race", "The Race"), item(now - 60, "Sky story", "Sky Sports"),
            item(now - 24 * 3600 - 400, "English Motorsport", "Motorsport.com"), item(now - 200, "Spanish Motorsport", "esMotorsport.com"));

    @Test
    public void newsListsChosenSourcesNewestFirstAndATapOpensTheLink() {
        store("co1_news", NEWS);
        store("co1_badgenumber", "4");
        ViewGroup list = open(R.id.navigation_news);
        // Newest first. 90 s prints as "1m ago" (whole minutes). 24 h 400 s stays in hours as "24h
        // 6m ago", while 26 h 30 s becomes "1d 2h ago". The seconds-only age depends on run time,
        // so it is normalised.
        assertEquals("|Newest Crash|Summary of Newest Crash|Crash.Net| \u2022 Ns ago|Older BBC|Summary of Older BBC|BBC| \u2022 1m ago"
                + "|English Motorsport|Summary of English Motorsport|Motorsport.com| \u2022 24h 6m ago"
                + "|Day old Race|Summary of Day old Race|The Race| \u2022 1d 2h ago", texts(list).replaceFirst("\\d+s ago", "Ns ago"));
        // Opening the list clears the badge, saves a count of "0" and stores the newest shown time
        // as the last read one.
        assertNull(((BottomNavigationView) main.findViewById(R.id.navigation)).getBadge(R.id.navigation_news));
        assertEquals("0", stored("co1_badgenumber"));
        assertEquals(String.valueOf(now - 30), stored("co1_news_latest"));

        // Items sit at even child indices, so index 2 is the second item.
        list.getChildAt(2).performClick();
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://news.example/Older-BBC", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void sourceSettingsAndLanguagePickTheItems() {
        store("co1_news", NEWS);
        // These settings turn one default source off and an optional one on, hide the summaries
        // ("h") and open links without a Custom Tabs session.
        setting("crash", false);
        setting("sky", true);
        setting("newsoption", "h");
        setting("openoption", true);
        // Under a Spanish locale the language-specific edition is shown, labelled with the plain
        // source name, and the English one is left out.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            ViewGroup list = open(R.id.navigation_news);
            String shown = texts(list);
            assertFalse(shown, shown.contains("Crash") || shown.contains("English Motorsport") || shown.contains("Summary"));
            assertTrue(shown, shown.contains("|Sky story|Sky Sports|") && shown.contains("|Spanish Motorsport|Motorsport.com|"));
            list.getChildAt(0).performClick();
            assertFalse(shadowOf(main).getNextStartedActivity().hasExtra("android.support.customtabs.extra.SESSION"));
        } finally {
            // The default locale is global, so it is restored even when an assert fails.
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void noItemFromAChosenSourceLeavesTheListEmptyAndLeavingUnbindsTheBrowser() {
        store("co1_news", item(now - 60, "Sky story", "Sky Sports"));
        // The only item comes from a source that is off by default, so the list has no children.
        assertEquals(0, open(R.id.navigation_news).getChildCount());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_calendar);
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the news tab must leave no service connection bound.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void titlesNewerThanTheLastSeenAreHighlighted() {
        store("co1_news", NEWS);
        // With the last read time at 100 s ago, the items 30 s and 90 s old are highlighted and
        // the day-old one is not.
        store("co1_news_latest", String.valueOf(now - 100));
        ViewGroup list = open(R.id.navigation_news);
        assertEquals(1, highlights(list, 0));
        assertEquals(1, highlights(list, 2));
        assertEquals(0, highlights(list, 4));
    }

    private static int highlights(ViewGroup list, int index) {
        // The title is the item's first child; plain text has no spans, so it counts as zero
        // highlights.
        CharSequence title = ((TextView) ((LinearLayout) list.getChildAt(index)).getChildAt(0)).getText();
        return title instanceof Spanned ? ((Spanned) title).getSpans(0, title.length(), BackgroundColorSpan.class).length : 0;
    }

    @Test
    public void pullToRefreshRereadsTheFeed() throws Exception {
        store("co1_news", NEWS);
        ViewGroup list = open(R.id.navigation_news);
        // News is the fifth section and standings the seventh; the rest are placeholders the test
        // does not check, except that standings is stored.
        String feed = "0_^_w_^_m_^_c_^_" + item(now - 5, "Fresh from the feed", "BBC") + "_^_r_^_s_^_t_#_end";
        try (TestData.Feed server = new TestData.Feed(feed)) {
            SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefresh);
            // A real swipe is not simulated, so the private listener is read by reflection and
            // called directly.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Refreshing is set first so that waitFor can see it turn false when the refresh has
            // finished.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            TestData.waitFor(() -> !swipe.isRefreshing());
        }
        // After the refresh the list holds only the feed's item; its age in seconds is normalised.
        assertEquals("|Fresh from the feed|Summary of Fresh from the feed|BBC| \u2022 5s ago", texts(list).replaceAll("\\d+s ago", "5s ago"));
        assertEquals("s", stored("co1_standings"));
    }

    /**
     * The two %s fields are birthdays that the standings test fills in so the computed ages are
     * predictable.
     */
    private static final String STANDINGS = "x**21 March 2027**1**-_*_"
            + "Alex Morgan^1^%s^2nd^120^12^30^9^x-2019^0^British^gb^Redline Racing^Bristol^1E3A8A**"
            + "Luca Bianchi^16^%s^1st^150^20^45^18^x-2018^1^Italian^it^Azzurra F1^Monza^C62828**"
            + "Tom Fischer^4^13/11/1999^8th^90^1^5^1^x-2020^0^German^de^Nordic GP^Cologne^rev_*_"
            + "1---16---1---0---51**2---1---16---0---50**3---4---4---0---33_*_"
            + "1^Redline Racing^Bristol, UK^Alex Morgan_Kenji Sato^2^gb^Redline Racing F1 Team^Jane Doe^1E3A8A^Redline_*_1---1---1---0---70";

    @Test
    public void standingsShowBothTablesAndRowsExpand() {
        // Someone born exactly 30 years ago today is 30; born 30 years ago tomorrow, they are
        // still 29.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        String today30 = new SimpleDateFormat("dd/MM/yyyy").format(birthday.getTime());
        // Adding a day after subtracting the years gives the birthday that is one day short of the
        // 30th.
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow30 = new SimpleDateFormat("dd/MM/yyyy").format(birthday.getTime());
        store("co1_standings", String.format(STANDINGS, today30, tomorrow30));
        TableLayout table = (TableLayout) open(R.id.navigation_standings);

        assertEquals("Updated 21 March 2027", ((TextView) main.findViewById(R.id.updated)).getText().toString());
        // Rows: header, then a row and its info box per entry.
        assertEquals("|Driver standings", texts(table.getChildAt(0)));
        // Rows are ordered by the points in the second table (51, 50, 33), with each name split
        // into first name and surname.
        assertEquals("|1|Luca| Bianchi|51", texts(table.getChildAt(1)));
        assertEquals("|3|Tom| Fischer|33", texts(table.getChildAt(5)));
        assertEquals(Typeface.BOLD, ((TextView) ((ViewGroup) ((ViewGroup) table.getChildAt(5)).getChildAt(3)).getChildAt(1)).getTypeface().getStyle());
        // Each of the three drivers takes a row plus a hidden info box, so the constructor header
        // comes at index 7.
        assertEquals("|Constructor standings", texts(table.getChildAt(7)));
        assertEquals("|1|Redline Racing|70", texts(table.getChildAt(8)));

        // The info box sits right after its row; tapping the row toggles it between GONE and
        // VISIBLE.
        View box = table.getChildAt(2);
        assertEquals(View.GONE, box.getVisibility());
        table.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(texts(box), texts(box).contains("|Born: " + tomorrow30 + " (age 29)|"));
        // Non-breaking spaces keep each label on the same line as its number.
        assertTrue(texts(box), texts(box).contains("|Starts:\u00A0150 Wins:\u00A020\u00A0Podiums:\u00A045\u00A0Poles:\u00A018|Debut: 2018|"));
        assertTrue(texts(table.getChildAt(4)), texts(table.getChildAt(4)).contains("|Born: " + today30 + " (age 30)|"));
        table.getChildAt(1).performClick();
        assertEquals(View.GONE, box.getVisibility());
        // The constructor's driver list, joined by "_" in the data, is shown one name per line.
        assertTrue(texts(table.getChildAt(9)).contains("|Drivers: |Alex Morgan\nKenji Sato"));

        // Each row's trend arrow is found through the image in its third cell.
        assertEquals(R.drawable.ic_arrow_up, arrow(table.getChildAt(1)));
        assertEquals(R.drawable.ic_arrow_down, arrow(table.getChildAt(3)));
        assertEquals(R.drawable.ic_arrow_none, arrow(table.getChildAt(5)));
    }

    private static int arrow(View row) {
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) row).getChildAt(2)).getChildAt(0);
        // Robolectric's shadow gives the resource id the drawable was loaded from, so the arrow is
        // compared by resource.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
