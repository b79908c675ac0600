/*
 * Runs the whole start-up path under Robolectric. The splash screen's outgoing intent is used to
 * build the main screen. The home screen's first bundled round is checked, then each
 * bottom-navigation tab is selected in turn and the fragment left in the container is compared
 * with the expected class.
 */
package uk.co.fenvavik.f1calendarfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenAndEveryTabShowsTheBundledSeason() {
        // Bind attempts for the Custom Tabs service action are made to fail, so no browser
        // connection is set up while tabs are switched.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Pops the intent the splash screen passed to startActivity; the main screen is then built
        // from that same intent, not a fresh one.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Nothing is stored, so the home screen falls back to the bundled season; its round name
        // is padded with a space on each side.
        assertEquals("R1", ((TextView) main.findViewById(R.id.pp1a)).getText().toString());
        assertEquals(" Australian Grand Prix ", ((TextView) main.findViewById(R.id.pp1)).getText().toString());
        // More than five rows means the session times were actually filled in, not just the table
        // header.
        assertTrue(((TableLayout) main.findViewById(R.id.tabletimes1)).getChildCount() > 5);

        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        int[] tabs = {R.id.navigation_calendar, R.id.navigation_news, R.id.navigation_standings, R.id.navigation_settings};
        Class<?>[] screens = {Nav_CalendarFragment.class, Nav_NewsFragment.class, Nav_StandingsFragment.class, SettingsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            // Fragment commits run asynchronously on the main looper, so it is drained before the
            // container is read.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[i], shown.getClass());
            // Only the calendar tab's content is checked; its round name has a leading space but,
            // unlike the home screen, no trailing one.
            if (i == 0) {
                TableLayout calendar = main.findViewById(R.id.calendar_table);
                TextView first = calendar.getChildAt(0).findViewById(R.id.cText2);
                assertEquals(" Australian Grand Prix", first.getText().toString());
            }
        }
    }
}
