/*
 * Checks the home-screen widget under Robolectric. A widget is created for HelloWidgetProvider,
 * broadcasts are sent to the provider, and the flag image and scheduled alarms show what it did.
 * One test swaps the resources the provider reads for two made-up grand prix entries, so the test
 * can set by time which race counts as next. The circuit page fragment is checked by the
 * background drawable it picks for its argument.
 */
package uk.co.fenvavik.f1calendarfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * A fresh widget is created for each test, since JUnit makes a new instance of the class for
     * every test.
     */
    private final int widget = widgets.createWidget(HelloWidgetProvider.class, R.layout.hellowidget_layout);

    private int flag() {
        ImageView image = widgets.getViewFor(widget).findViewById(R.id.tester2);
        // The drawable's source resource id tells which flag is shown.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void broadcast(String action) {
        // An explicit component sends the broadcast to the provider alone; idling the main looper
        // delivers it.
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, HelloWidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateShowsTheNextGrandPrixFlagAndSchedulesTheHourlyUpdate() {
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        assertEquals(R.drawable.f_au, flag());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The update schedules a repeating alarm with an hourly interval.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        Intent hourly = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(HelloWidgetProvider.UPDATE_TIME_FILTER, hourly.getAction());
        assertEquals(HelloWidgetProvider.class.getName(), hourly.getComponent().getClassName());

        View root = widgets.getViewFor(widget);
        root.findViewById(R.id.widget_layout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Disabling the widget is expected to cancel the hourly alarm.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** The bundled grand prix list replaced by two of the test's, as the resources the widget reads. */
    private void receiveWith(long firstRace, long secondRace) {
        // The anonymous Resources shares the real assets, display metrics and configuration, and
        // overrides only the three lookups the provider makes for the grand prix list.
        Resources real = app.getResources();
        String[][] gps = {gp("cn", firstRace), gp("jp", secondRace)};
        Resources season = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                // The provider gets the names from R.array.gps and looks each one up with
                // getIdentifier, which gives 0 or 1. It then asks for that array: ids 0 and 1
                // return the built entries, and every other id goes to the real resources.
                return id == R.array.gps ? new String[]{"test_cn", "test_jp"} : id < 2 ? gps[id] : real.getStringArray(id);
            }

            @Override
            public String getString(int id) {
                // The grand prix count is given as "2", to match the two entries.
                return id == R.string.nogps ? "2" : real.getString(id);
            }

            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return name.startsWith("test_") ? (name.endsWith("cn") ? 0 : 1) : real.getIdentifier(name, type, pkg);
            }
        };
        // onReceive is called directly with a context whose resources are the replaced ones, so
        // nothing else in the app sees them.
        new HelloWidgetProvider().onReceive(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return season;
            }
        }, new Intent(HelloWidgetProvider.UPDATE_TIME_FILTER));
    }

    private static String[] gp(String code, long raceStart) {
        // The array has 32 fields, filled with "-" by default; field 2 is the flag code and field
        // 31 is set to "5".
        String[] items = new String[32];
        java.util.Arrays.fill(items, "-");
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(raceStart * 1000L);
        items[2] = code;
        // Fields 8 to 12 hold five sessions, all at the race start: fp1 to fp4 and then rac,
        // numbered 1 to 5, each 120 minutes long, with the month zero-based.
        for (int i = 8; i <= 12; i++) {
            items[i] = c.get(Calendar.YEAR) + "," + c.get(Calendar.MONTH) + "," + c.get(Calendar.DAY_OF_MONTH) + "," + c.get(Calendar.HOUR_OF_DAY)
                    + "," + c.get(Calendar.MINUTE) + "," + (i == 12 ? "rac" : "fp" + (i - 7)) + "," + (i - 7) + ",120";
        }
        items[31] = "5";
        return items;
    }

    @Test
    public void aRaceStillRunningCountsAsUpcomingAndAllPastShowsNoFlag() {
        long now = System.currentTimeMillis() / 1000L;
        // The second race started 1800 seconds ago, inside its 120 minutes (7200 seconds), so it
        // still counts as upcoming and its flag shows.
        receiveWith(now - 86400, now - 1800);
        assertEquals(R.drawable.f_jp, flag());
        // 7300 seconds is past the 7200-second length, so both races are over and the no-flag
        // drawable shows.
        receiveWith(now - 86400, now - 7300);
        assertEquals(R.drawable.f_xx, flag());
    }

    @Test
    public void circuitPageShowsTheFullCircuitOrTheSmallMap() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The "F1" argument gives the full circuit drawable and "F2" the small map, both with 2
        // after the comma.
        String[] messages = {"F1,2", "F2,2"};
        int[] backgrounds = {R.drawable.circuit_jp, R.drawable.map_jp};
        for (int i = 0; i < 2; i++) {
            MyFragment page = MyFragment.newInstance(messages[i]);
            // commitNow runs the transaction at once, so the page's view exists for the check.
            host.getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commitNow();
            assertEquals(backgrounds[i], shadowOf(page.getView().getBackground()).getCreatedFromResId());
        }
    }
}
