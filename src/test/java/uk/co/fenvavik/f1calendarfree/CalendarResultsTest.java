/*
 * Tests the calendar tab and the Results screen it opens. TestData's store helper writes a season
 * and its results into storage. Each helper call builds a fresh MainActivity, so it reads whatever
 * the test stored just before. A row tap's intent is captured and replayed into Results, and the
 * tests flatten the resulting tables to "|"-joined text to compare order, formatting, penalty
 * marks, spacing, TBC times and the second table.
 */
package uk.co.fenvavik.f1calendarfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.fenvavik.f1calendarfree.TestData.DAY;
import static uk.co.fenvavik.f1calendarfree.TestData.NOW;
import static uk.co.fenvavik.f1calendarfree.TestData.calendar;
import static uk.co.fenvavik.f1calendarfree.TestData.round;
import static uk.co.fenvavik.f1calendarfree.TestData.store;
import static uk.co.fenvavik.f1calendarfree.TestData.texts;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarResultsTest {

    /**
     * Three rounds of stored results: round 1 drives the qualifying, race, fastest-lap, penalty
     * and gap checks, round 2 the status-message check.
     */
    private static final String RESULTS = "0_*_1^Alex Morgan^Redline Racing**16^Luca Bianchi^Azzurra F1**7^Kenji Sato^Redline Racing_*_0_^"
            + "p^^^1^^^2,5^^^1:19.950__1^1^0^1:18.501^0__16^2^0^1:18.620^0__7^3^6^1:19.010^p**0^^^0^^^0^^^0**"
            + "0^^^1^^^1,2^^^16^1:20.235^44__16^1^1:25:10.123^25__1^2^+2.345s^18__7^3^DNF^0**x^^^Race one^^^0^^^Record set today^^^30^^^0_^"
            + "0^^^2^^^Qualifying moved to Sunday^^^0**0^^^0^^^0^^^0**0^^^0^^^0^^^0**x^^^Race two^^^0^^^0^^^0^^^0_^"
            + "0^^^0^^^0^^^0**0^^^0^^^0^^^0**0^^^0^^^0^^^0**x^^^Race three^^^0^^^0^^^0^^^0";

    /**
     * Selecting the tab and draining the looper is needed because the fragment transaction is not
     * applied until the looper runs.
     */
    private static TableLayout calendarTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_calendar);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.calendar_table);
    }

    /** Taps the calendar row of a round and starts Results with the intent the tap sends. */
    private static Results tapRound(int round) {
        TableLayout table = calendarTab();
        // Calendar rows use their round number as view id, which is how a round is found and
        // tapped.
        table.findViewById(round).performClick();
        // The table's context is the MainActivity, so the Results intent is read from that
        // activity's started-activity queue.
        Intent intent = shadowOf((android.app.Activity) table.getContext()).getNextStartedActivity();
        assertEquals(Results.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Results.class, intent).setup().get();
    }

    private void storeSeason() {
        // Round 1 lies in the past, so it ends up last and shaded. Round 3 uses the longer
        // overload with its own code and explicit session times and is the round the TBC test
        // taps. Round 5 reuses the first circuit.
        store("co1_calendar", calendar(round(1, "australia", NOW - 3 * DAY), round(2, "japan", NOW + 4 * DAY),
                round(3, "au", "china", "1", "sq", NOW + 10 * DAY, NOW + 10 * DAY + 3600, NOW + 11 * DAY, NOW + 11 * DAY + 3600, NOW + 12 * DAY),
                round(4, "bahrain", NOW + 30 * DAY), round(5, "australia", NOW + 90 * DAY)));
        store("co1_results", RESULTS);
    }

    @Test
    public void calendarListsRoundsFromTheNextOneThenThePastOnesShaded() {
        storeSeason();
        TableLayout table = calendarTab();
        String shown = texts(table);
        // Compares positions in the flattened text: rounds from the next one onwards come first in
        // order, and the finished round 1 only after them.
        assertTrue(shown, shown.indexOf("R2") < shown.indexOf("R3") && shown.indexOf("R3") < shown.indexOf("R4") && shown.indexOf("R4") < shown.indexOf("R1"));
        int shade = ContextCompat.getColor(table.getContext(), R.color.background_standings);
        // Past rows get a plain colour background; upcoming rows keep a non-colour background,
        // which is why only the type is checked for round 2.
        assertEquals(shade, ((ColorDrawable) table.findViewById(1).getBackground()).getColor());
        assertFalse(table.findViewById(2).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void bundledSeasonShowsDateRangesWithinAndAcrossMonths() {
        // Without storeSeason the bundled calendar is used. A range inside one month prints only
        // the day numbers before the full month name, while a range spanning two months prints
        // both short month names.
        String shown = texts(calendarTab());
        assertTrue(shown, shown.contains("|R1| Australian Grand Prix|Melbourne \u2022 05 - 07 March"));
        assertTrue(shown, shown.contains("|R4| Bahrain Grand Prix|Sakhir \u2022 30 Apr - 02 May"));
    }

    @Test
    public void tappingARoundShowsItsStoredResults() {
        storeSeason();
        Results results = tapRound(1);
        String table = texts(results.findViewById(R.id.table_qualifying1));
        assertTrue(table, table.contains("|Race one|Race (30/58 Laps)|Start: "));
        assertTrue(table, table.contains("| 1| 2 |Luca Bianchi|Azzurra F1|1:25:10.123 25| 2| 1 |Alex Morgan|Redline Racing|+2.345s 18"));
        assertTrue(table, table.contains("|Fastest Lap: 44, Luca Bianchi 1:20.235"));
        assertTrue(table, table.contains("|Qualifying|| 1|   |Alex Morgan|Redline Racing|   1:18.501| 2|   |Luca Bianchi"));
        // substring(1) drops the "|" that texts puts before every text view.
        assertEquals("Record set today", texts(results.findViewById(R.id.ahc_record)).substring(1));
        assertEquals("First Grand Prix: 1996", texts(results.findViewById(R.id.ahc_winner)).substring(1));
        assertEquals("Albert Park Circuit", texts(results.findViewById(R.id.ahc_name)).substring(1));
        // No second table for this circuit ("-"): its radio button is disabled.
        assertFalse(results.findViewById(R.id.radio_p).isEnabled());

        // The circuit's map link must carry its place id in the view intent's data.
        results.findViewById(R.id.amaplink).performClick();
        assertTrue(shadowOf(results).getNextStartedActivity().getDataString().contains("query_place_id=ChIJ-albertpark"));
        // The toolbar's home button finishes the Results screen.
        shadowOf(results).clickMenuItem(android.R.id.home);
        assertTrue(results.isFinishing());
    }

    @Test
    public void penaltyIsMarkedAndGapsSeparateTheGroups() {
        storeSeason();
        Results results = tapRound(1);
        ViewGroup table = results.findViewById(R.id.table_qualifying1);
        // The rows are found by their flattened text rather than by index, because gap padding and
        // section headers shift the indices.
        View kenji = null, luca = null;
        for (int i = 0; i < table.getChildCount(); i++) {
            String row = texts(table.getChildAt(i));
            if (row.startsWith("| 3|")) {
                kenji = table.getChildAt(i);
            }
            // Position 2 appears in both the race and the qualifying block, so the qualifying time
            // is used to pick the qualifying row.
            if (row.startsWith("| 2|") && row.contains("1:18.620")) {
                luca = table.getChildAt(i);
            }
        }
        // A penalty shows as a "*" after the grid value, with a matching "* Penalty" note beside
        // the Q1 107% time.
        assertEquals("| 3| 6*|Kenji Sato|Redline Racing|   1:19.010", texts(kenji));
        assertTrue(texts(table).contains("|* Penalty|Q1 107% Time: 1:19.950"));
        // Gaps "2,5": a space after position 2, none after position 1.
        assertTrue(kenji.getPaddingTop() > 0);
        assertEquals(0, luca.getPaddingTop());
    }

    @Test
    public void statusTwoShowsTheMessageAndMissingResultsSaySo() {
        storeSeason();
        Results results = tapRound(2);
        String table = texts(results.findViewById(R.id.table_qualifying1));
        // A status of 2 replaces the results with a not-available line and prints the stored
        // message under the qualifying heading.
        assertTrue(table, table.contains("|Results not available yet|Qualifying||Qualifying moved to Sunday"));
        // This circuit has a second table: its button works and shows it.
        assertTrue(results.findViewById(R.id.radio_p).isEnabled());
        // Clicking the second radio button makes the second table visible; this only works when
        // the circuit has one.
        results.findViewById(R.id.radio_p).performClick();
        assertEquals(View.VISIBLE, results.findViewById(R.id.table_qualifying2).getVisibility());
        String second = texts(results.findViewById(R.id.table_qualifying2));
        // None of this text is in RESULTS, so the second table is filled from data the app holds
        // for the circuit itself.
        assertTrue(second, second.startsWith("|2026 Japanese Grand Prix|Race| 1| 1 |Alex Morgan|Redline Racing|1:32:58.710 25"));
    }

    @Test
    public void timesToBeConfirmedShowTbc() {
        storeSeason();
        Results results = tapRound(3);
        String table = texts(results.findViewById(R.id.table_qualifying1));
        // Round 3's session times come out as TBC instead of a clock time, and its sprint is
        // labelled with a lap count.
        assertTrue(table, table.contains("|Start: TBC"));
        assertTrue(table, table.contains("|Sprint (19 Laps)|"));
    }
}
