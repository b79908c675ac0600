/*
 * Drives session reminders end to end under Robolectric. Each test seeds calendar data and
 * per-session reminder files, builds the main screen and taps timetable rows. It then checks the
 * alarms held by the shadow alarm manager, the reminder files, the row colours and the posted
 * notification. A reminder lives in two places that must agree: a scheduled broadcast to
 * TimeAlarm, and a preferences file named after the session that holds the alarm time in seconds
 * under "timeid". Rebuilding the screen, firing the alarm and changing the offset in either
 * settings screen must each keep these two in step.
 */
package uk.co.fenvavik.f1calendarfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.fenvavik.f1calendarfree.TestData.DAY;
import static uk.co.fenvavik.f1calendarfree.TestData.HOUR;
import static uk.co.fenvavik.f1calendarfree.TestData.NOW;
import static uk.co.fenvavik.f1calendarfree.TestData.calendar;
import static uk.co.fenvavik.f1calendarfree.TestData.round;
import static uk.co.fenvavik.f1calendarfree.TestData.setting;
import static uk.co.fenvavik.f1calendarfree.TestData.store;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * The Robolectric application, used as the context for every preferences file and intent in
     * these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the real alarm manager, so tests can read, fire and count the alarms the app
     * schedules.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /** A race three days ahead, on a whole minute as the calendar data holds it. */
    private final long race = (NOW / 60) * 60 + 3 * DAY;
    /**
     * Matches the first session start that TestData.round gives a race, two days before it.
     */
    private final long practice1 = race - 2 * DAY;

    /**
     * Stores a two-round calendar, with the second race nine days after the first, before building
     * the activity through create, start and resume, so the timetable is laid out from this data.
     */
    private MainActivity home() {
        store("co1_calendar", calendar(round(1, "australia", race), round(2, "japan", race + 9 * DAY)));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each session's reminder file is named "ftimes" plus the session name; mode 0 is private.
     */
    private SharedPreferences reminder(String session) {
        return app.getSharedPreferences("ftimes" + session, 0);
    }

    /**
     * Builds a broadcast to TimeAlarm whose request code is the alarm time in seconds, cast to
     * int. An alarm planted with it has the same request code and intent as one the app sets for
     * that time, so the app can cancel it.
     */
    private PendingIntent alarmIntent(long requestCode) {
        return PendingIntent.getBroadcast(app, (int) requestCode, new Intent(app, TimeAlarm.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The text colour of a row's first session cell is how the row shows whether its reminder is
     * set.
     */
    private static int colour(View row) {
        return ((TextView) row.findViewById(R.id.session1)).getCurrentTextColor();
    }

    /**
     * With a 15-minute offset the alarm lands 900 seconds before Practice 1, given in
     * milliseconds. The same row in the local table and the track table shares one reminder, so
     * tapping either row sets or clears it for both.
     */
    @Test
    public void tapOnAFutureSessionSetsTheReminderAndASecondTapCancelsIt() {
        setting("alarmoffset", "15");
        MainActivity main = home();
        // Rows are looked up by id, which is the session's place in the weekend: 1 is the first
        // practice, 4 is qualifying and 5 the race.
        View row = ((TableLayout) main.findViewById(R.id.tabletimes1)).findViewById(1);
        View trackRow = ((TableLayout) main.findViewById(R.id.tabletimes2)).findViewById(1);
        row.performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals((practice1 - 900) * 1000L, alarm.triggerAtTime);
        assertEquals("F1: Australian Grand Prix: Practice 1", shadowOf(alarm.operation).getSavedIntent().getStringExtra("sessionname"));
        // The reminder file keeps the alarm time as a decimal string of epoch seconds, not
        // milliseconds.
        assertEquals(String.valueOf(practice1 - 900), reminder("Practice 1").getString("timeid", null));
        assertEquals("F1: Australian Grand Prix: Practice 1", reminder("Practice 1").getString("details", null));
        int set = ContextCompat.getColor(main, R.color.colorOptionSet);
        assertEquals(set, colour(row));
        assertEquals(set, colour(trackRow));

        // Tapping the track table's row cancels the reminder set from the local table, which shows
        // that both rows read one state.
        trackRow.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(reminder("Practice 1").getString("timeid", null));
        assertEquals(ContextCompat.getColor(main, R.color.black90), colour(row));
    }

    @Test
    public void firedReminderClearsItsFileAndPostsTheNotification() {
        setting("alarmoffset", "15");
        MainActivity main = home();
        ((TableLayout) main.findViewById(R.id.tabletimes1)).findViewById(4).performClick();
        // Firing only queues the broadcast; idling the main looper delivers it to TimeAlarm before
        // the checks run.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        // Once the alarm is delivered, the reminder file loses its time, so the row would no
        // longer show as set.
        assertNull(reminder("Qualifying").getString("timeid", null));
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("F1 Calendar", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Australian Grand Prix: Qualifying starts in 15 minutes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * The broadcast is sent directly with no offset stored, so the text says the session is
     * starting. The part of the session name before the first colon is dropped from the text.
     */
    @Test
    public void withNoOffsetTheNotificationSaysTheSessionIsStarting() {
        app.sendBroadcast(new Intent(app, TimeAlarm.class).putExtra("sessionname", "F1: Japanese Grand Prix: Race").putExtra("timeid2", "Race"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Japanese Grand Prix: Race session starting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void onRebuildAStoredReminderShowsAsSetAndAStaleOneIsCancelled() {
        setting("alarmoffset", "15");
        // No alarm backs this stored time, yet the row must still show as set, because the colour
        // is read from the file.
        reminder("Practice 1").edit().putString("timeid", String.valueOf(practice1 - 900)).commit();
        // One week before the race is four days in the past, so building the screen must treat
        // this reminder as stale.
        long stale = race - 7 * DAY;
        reminder("Practice 2").edit().putString("timeid", String.valueOf(stale)).putString("details", "old").commit();
        // A real alarm is planted for the stale time so the test can see it removed when the
        // screen clears the stale file.
        app.getSystemService(AlarmManager.class).setExact(AlarmManager.RTC_WAKEUP, stale * 1000L, alarmIntent(stale));

        MainActivity main = home();
        TableLayout local = main.findViewById(R.id.tabletimes1);
        assertEquals(ContextCompat.getColor(main, R.color.colorOptionSet), colour(local.findViewById(1)));
        assertNull(reminder("Practice 2").getString("timeid", null));
        // The list is empty because the stale alarm was cancelled and the Practice 1 reminder was
        // only a file with no alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The row knows its reminder is set: a tap cancels it.
        local.findViewById(1).performClick();
        assertNull(reminder("Practice 1").getString("timeid", null));
    }

    @Test
    public void pastTbcAndWithinTheOffsetRowsAreNotTappable() {
        // With a 60-minute offset, the first practice started four hours ago and is past. The
        // second starts in 30 minutes, so its alarm would fall in the past. The third, 20 hours
        // ahead, stays tappable.
        setting("alarmoffset", "60");
        long soon = (NOW / 60) * 60 + 30 * 60;   // Practice 2 starts in 30 minutes, inside the 60-minute offset
        // Through TestData.round this puts the first three sessions at soon minus 4 hours, soon,
        // and soon plus 20 hours.
        long raceSoon = soon + 2 * DAY - 4 * HOUR;
        store("co1_calendar", calendar(round(1, "australia", raceSoon), round(2, "japan", raceSoon + 9 * DAY)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TableLayout local = main.findViewById(R.id.tabletimes1);
        assertFalse(local.findViewById(1).hasOnClickListeners());
        assertEquals(ContextCompat.getColor(main, R.color.colorDisabled), colour(local.findViewById(1)));
        assertFalse(local.findViewById(2).hasOnClickListeners());
        assertTrue(local.findViewById(3).hasOnClickListeners());

        // A round with its tbc field set to "1": its race row, row 5, shows TBC instead of a time
        // and takes no taps.
        store("co1_calendar", calendar(round(1, "au", "japan", "1", "n", race - 2 * DAY, race - DAY, race - DAY + HOUR, race - HOUR * 3, race),
                round(2, "china", race + 20 * DAY)));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tbc = ((TableLayout) main.findViewById(R.id.tabletimes1)).findViewById(5);
        assertFalse(tbc.hasOnClickListeners());
        assertEquals("TBC", ((TextView) tbc.findViewById(R.id.session2)).getText().toString());
    }

    @Test
    public void changingTheOffsetInSettingsMovesAStoredReminder() {
        setting("alarmoffset", "15");
        // TestData.round puts qualifying at the race minus one day plus four hours; the alarm is
        // 900 seconds (the 15-minute offset) before it.
        long alarmAt = race - DAY + 4 * HOUR - 900;
        reminder("Qualifying").edit().putString("details", "F1: Australian Grand Prix: Qualifying").putString("timeid", String.valueOf(alarmAt))
                .putString("timeid2", "Qualifying").commit();
        app.getSystemService(AlarmManager.class).setExact(AlarmManager.RTC_WAKEUP, alarmAt * 1000L, alarmIntent(alarmAt));
        MainActivity main = home();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        // Idling runs the fragment transaction started by the bottom navigation, so the settings
        // fragment is in the container.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ListPreference offset = settings.findPreference("alarmoffset");

        // callChangeListener returns true when the listener accepts the new value, and it is that
        // listener which moves stored reminders.
        assertTrue(offset.callChangeListener("30"));
        // The old offset is added back and the new one taken off: alarmAt + 900 - 1800, which is
        // 30 minutes before qualifying.
        long moved = alarmAt + 15 * 60 - 30 * 60;
        assertEquals(String.valueOf(moved), reminder("Qualifying").getString("timeid", null));
        // There is only one alarm: the new one has replaced the alarm at the 15-minute time rather
        // than joined it.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(moved * 1000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals("Qualifying", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("timeid2"));
    }

    /**
     * The older screen keeps the offset under "checkalarm2" and each reminder in a file named
     * "times" plus a short session name, with its details under "ex1".
     */
    @Test
    public void changingTheOffsetInTheOlderSettingsMovesAStoredReminder() {
        setting("checkalarm2", "15");
        long alarmAt = practice1 - 900;
        SharedPreferences old = app.getSharedPreferences("timesFP1", 0);
        old.edit().putString("ex1", "F1: Australian Grand Prix: FP1").putString("timeid", String.valueOf(alarmAt)).putString("timeid2", "FP1").commit();
        SetPreference screen = Robolectric.buildActivity(SetPreference.class).setup().get();
        android.preference.ListPreference offset = (android.preference.ListPreference) screen.findPreference("checkalarm2");

        assertTrue(offset.getOnPreferenceChangeListener().onPreferenceChange(offset, "30"));
        // Moving from 15 to 30 minutes takes another 900 seconds off, giving practice1 - 1800.
        assertEquals(String.valueOf(alarmAt - 900), old.getString("timeid", null));
        // No alarm was planted beforehand, so the next alarm is the one the change listener
        // scheduled.
        assertEquals((alarmAt - 900) * 1000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals("30 minutes before session start", offset.getSummary().toString());
    }
}
