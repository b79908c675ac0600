/*
 * Checks both settings screens by building them under Robolectric and calling their preferences'
 * click and change listeners. One is the bottom-navigation settings fragment with its news-source
 * screen; the other is the older preference activities. Values are seeded through TestData.setting
 * before a screen is built. Results are read back from preferences files, started intents, toasts
 * and whether entries are enabled. Some tests change the default locale, and it is put back after
 * each one.
 */
package uk.co.fenvavik.f1calendarfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.fenvavik.f1calendarfree.TestData.setting;
import static uk.co.fenvavik.f1calendarfree.TestData.store;
import static uk.co.fenvavik.f1calendarfree.TestData.stored;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Locale.setDefault changes the whole JVM, so it is reset to the US after each test to keep
     * later tests from seeing another test's locale.
     */
    @After
    public void resetLocale() {
        Locale.setDefault(Locale.US);
    }

    /**
     * Selecting the item only queues the fragment change; idling the main looper commits it, so
     * the container holds the settings fragment.
     */
    private static SettingsFragment settingsTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void settingsTabEntriesWork() {
        // A UK default locale makes the consent entry appear; with the US locale it is absent.
        Locale.setDefault(Locale.UK);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment settings = settingsTab(main);
        PreferenceCategory about = settings.findPreference("bottombit");
        assertEquals("aboutapp", about.getPreference(0).getKey());
        assertEquals("2027 season \u2022 Version 1.0", about.getPreference(0).getSummary().toString());
        assertNotNull(settings.findPreference("modifyconsent"));
        // The consent entry's click listener returns true, meaning it handled the click.
        assertTrue(settings.findPreference("modifyconsent").getOnPreferenceClickListener().onPreferenceClick(settings.findPreference("modifyconsent")));
        // Showing the settings has stored the offset default "0" in the default preferences.
        assertEquals("0", TestData.setting("alarmoffset"));
        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel("default"));

        // The calendar is stored so the clear-cache entry has something to remove.
        store("co1_calendar", "data");
        settings.findPreference("clearcache").performClick();
        assertNull(stored("co1_calendar"));
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());

        // The alarm options entry opens the system settings page for the "default" notification
        // channel, not a screen of the app.
        settings.findPreference("alarmoptions").performClick();
        Intent channel = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("default", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        settings.findPreference("newssources").performClick();
        assertEquals(SettingsActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentEntryOnlyForEeaLocales() {
        Locale.setDefault(Locale.US);
        assertNull(settingsTab(Robolectric.buildActivity(MainActivity.class).setup().get()).findPreference("modifyconsent"));
    }

    @Test
    public void newsSourcesKeepTheLastOneOn() {
        SettingsActivity2 screen = Robolectric.buildActivity(SettingsActivity2.class).setup().get();
        SettingsActivity2.SettingsFragment2 sources = (SettingsActivity2.SettingsFragment2) screen.getSupportFragmentManager().findFragmentById(R.id.settings2);
        SwitchPreference sky = sources.findPreference("sky");
        assertFalse(sky.isChecked());
        // These five sources start switched on, so each click turns one off. With sky already off,
        // only two sources stay on.
        for (String key : new String[]{"crash", "f1i", "motorsport", "pitpass", "moweek"}) {
            ((SwitchPreference) sources.findPreference(key)).performClick();
        }
        SwitchPreference bbc = sources.findPreference("bbc");
        SwitchPreference therace = sources.findPreference("therace");
        assertTrue(bbc.isEnabled());
        // Switching off the second-last source locks the last one.
        therace.performClick();
        assertFalse(therace.isChecked());
        assertFalse(bbc.isEnabled());
        therace.performClick();
        assertTrue(bbc.isEnabled());

        // At start with one source on, that one is locked.
        setting("therace", false);
        screen = Robolectric.buildActivity(SettingsActivity2.class).setup().get();
        sources = (SettingsActivity2.SettingsFragment2) screen.getSupportFragmentManager().findFragmentById(R.id.settings2);
        assertFalse(sources.findPreference("bbc").isEnabled());
        // A source that is off stays enabled, so it can be turned back on.
        assertTrue(sources.findPreference("crash").isEnabled());
        // The action bar's home button finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void olderSettingsScreenWorks() {
        // With "12_hour" stored, the time-format entry's summary shows the readable label rather
        // than the stored value.
        setting("listtime", "12_hour");
        SetPreference screen = Robolectric.buildActivity(SetPreference.class).setup().get();
        assertEquals("Settings", screen.getSupportActionBar().getTitle().toString());
        // These two keys are not on this screen at all.
        assertNull(screen.findPreference("checkbox2"));
        assertNull(screen.findPreference("about11"));
        android.preference.PreferenceCategory extras = (android.preference.PreferenceCategory) screen.findPreference("extras");
        assertEquals("Upgrade to ad-free version", extras.getPreference(1).getTitle().toString());
        assertEquals("12-hour", screen.findPreference("listtime").getSummary().toString());
        assertEquals("Celsius", screen.findPreference("listtemp").getSummary().toString());
        assertEquals("0 minutes before session start", screen.findPreference("checkalarm2").getSummary().toString());

        // A value in the "newsk" file lets the test see what the clear entry did.
        screen.getSharedPreferences("newsk", 0).edit().putString("story", "x").commit();
        android.preference.Preference clear = screen.findPreference("clear");
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        assertNull(screen.getSharedPreferences("newsk", 0).getString("story", null));
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());

        // The about menu item toggles the about entries: the first click adds them and the second
        // removes them again.
        shadowOf(screen).clickMenuItem(R.id.about);
        assertEquals("2027 season \u2022 Developer: Alex Carter\nVersion 1.0", screen.findPreference("aboutapp").getSummary().toString());
        assertNotNull(screen.findPreference("aboutapp3"));
        shadowOf(screen).clickMenuItem(R.id.about);
        assertNull(screen.findPreference("aboutapp"));
    }

    @Test
    public void olderNewsSourcesKeepTheLastOneTicked() {
        for (String key : new String[]{"f2_crash", "f11_f1i", "f4_motor", "f5_pit", "f6_sky", "f7_auto", "f9_espn"}) {
            setting(key, false);
        }
        // With these seven unticked, the source that stays ticked is still free to change.
        SetPreference2 screen = Robolectric.buildActivity(SetPreference2.class).setup().get();
        assertTrue(screen.findPreference("f1_bbc").isEnabled());
        android.preference.CheckBoxPreference flag = (android.preference.CheckBoxPreference) screen.findPreference("f10_chflag");
        // Calling the change listener directly does not store the new value, but it still locks
        // the other entry.
        flag.getOnPreferenceChangeListener().onPreferenceChange(flag, false);
        assertFalse(screen.findPreference("f1_bbc").isEnabled());

        // This time the value is stored, so the rebuilt screen finds one source ticked at start
        // and locks it.
        setting("f10_chflag", false);
        screen = Robolectric.buildActivity(SetPreference2.class).setup().get();
        assertFalse(screen.findPreference("f1_bbc").isEnabled());
        assertTrue(screen.findPreference("f2_crash").isEnabled());
        assertEquals("News sources", screen.getSupportActionBar().getTitle().toString());
    }
}
