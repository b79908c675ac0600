/*
 * Hosts a preference screen of ten on/off switches and keeps at least one of them on by disabling
 * the last switch still on. onCreate sets up the toolbar and adds the fragment once. The fragment
 * inflates the switches from XML, looks each one up by its key and calls checknews once with id 0
 * to set the starting enabled state. Each switch's change listener then calls checknews with the
 * new value and its own id before that value is stored, so checknews reads the old stored state
 * and uses the id to leave the changing switch alone. The same keys tie findPreference, the stored
 * booleans and the id checks together.
 */
package uk.co.fenvavik.f1calendarfree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

/**
 * Settings screen whose only menu handling is the Up arrow; the switch list itself lives in
 * SettingsFragment2.
 */
public class SettingsActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the toolbar and the container id that the fragment is placed
        // into below.
        setContentView(R.layout.settings_activity2);

        // The toolbar becomes the action bar so it can show the Up arrow, with the title text
        // hidden.
        Toolbar settingsToolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(settingsToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // On recreation the fragment manager restores the existing fragment itself, so adding one
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings2, new SettingsFragment2())
                    .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow reports android.R.id.home; finishing returns to the previous screen, and
        // the call still falls through to super, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment holding the switches; the fields are filled in onCreatePreferences and read again
     * by every later checknews call.
     */
    public static class SettingsFragment2 extends PreferenceFragmentCompat {
        SwitchPreference bbcSwitch;
        SwitchPreference crashSwitch;
        SwitchPreference f1InsideSwitch;
        SwitchPreference motorsportSwitch;
        SwitchPreference pitPassSwitch;
        SwitchPreference skySwitch;
        SwitchPreference autosportSwitch;
        SwitchPreference espnSwitch;
        SwitchPreference newsSwitch;
        SwitchPreference moWeekSwitch;
        SwitchPreference theRaceSwitch;
        SwitchPreference motoGpSwitch;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // Inflation must come first, since findPreference only finds keys in this XML; a
            // missing key gives null, and the listener setup below then throws.
            setPreferencesFromResource(R.xml.preferences2, rootKey);
            bbcSwitch = findPreference("bbc");
            crashSwitch = findPreference("crash");
            f1InsideSwitch = findPreference("f1i");
            motorsportSwitch = findPreference("motorsport");
            pitPassSwitch = findPreference("pitpass");
            skySwitch = findPreference("sky");
            autosportSwitch = findPreference("autosport");
            espnSwitch = findPreference("espn");
            moWeekSwitch = findPreference("moweek");
            theRaceSwitch = findPreference("therace");

            // Id 0 marks the initial pass: no switch is changing and the stored values are
            // current.
            checknews(false, 0);

            // Every listener follows one pattern: pass the new value and this switch's id, then
            // return true so the change is stored. The id given here must match the id tested for
            // the same switch in checknews, or a switch being turned off could end up disabled
            // along with the other one.
            bbcSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue from a SwitchPreference is a Boolean, so the cast unboxes it.
                    checknews((boolean) newValue, 1);
                    return true;
                }

            });

            crashSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    checknews((boolean) newValue, 2);
                    return true;
                }

            });

            f1InsideSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    checknews((boolean) newValue, 3);
                    return true;
                }

            });

            motorsportSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    checknews((boolean) newValue, 4);
                    return true;
                }

            });

            pitPassSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    checknews((boolean) newValue, 5);
                    return true;
                }

            });

            skySwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    checknews((boolean) newValue, 6);
                    return true;
                }

            });

            autosportSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    checknews((boolean) newValue, 7);
                    return true;
                }

            });

            espnSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    checknews((boolean) newValue, 8);
                    return true;
                }

            });

            moWeekSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    checknews((boolean) newValue, 11);
                    return true;
                }

            });

            theRaceSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    checknews((boolean) newValue, 12);
                    return true;
                }

            });

        }


        /**
         * Recomputes which switches may be toggled. action is the value a switch is changing to
         * and id names that switch, or 0 for none. It counts the switches stored as on and enables
         * all ten. Then, when nothing is being turned on and exactly one switch will stay on, it
         * disables that one so it cannot be turned off.
         */
        public void checknews(boolean action, int id) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // A key that was never written counts as on.
            boolean rb = prefs.getBoolean("bbc", true);
            boolean rc = prefs.getBoolean("crash", true);
            boolean ri = prefs.getBoolean("f1i", true);
            boolean rm = prefs.getBoolean("motorsport", true);
            boolean rp = prefs.getBoolean("pitpass", true);
            boolean rs = prefs.getBoolean("sky", true);
            boolean ra = prefs.getBoolean("autosport", true);
            boolean re = prefs.getBoolean("espn", true);
            boolean rme = prefs.getBoolean("moweek", true);
            boolean rth = prefs.getBoolean("therace", true);

            // Ten stored flags give a count from 0 to 10; during a change it still includes the
            // changing switch's old value.
            int sourcesOn = 0;
            if (rb) {
                sourcesOn++;
            }
            if (rc) {
                sourcesOn++;
            }
            if (ri) {
                sourcesOn++;
            }
            if (rm) {
                sourcesOn++;
            }
            if (rp) {
                sourcesOn++;
            }
            if (rs) {
                sourcesOn++;
            }
            if (ra) {
                sourcesOn++;
            }
            if (re) {
                sourcesOn++;
            }
            if (rme) {
                sourcesOn++;
            }
            if (rth) {
                sourcesOn++;
            }

            // Everything is re-enabled first so a switch locked by an earlier call is freed again.
            // Example: with one switch locked, turning another on passes action true, nothing
            // below runs and all stay enabled.
            bbcSwitch.setEnabled(true);
            crashSwitch.setEnabled(true);
            f1InsideSwitch.setEnabled(true);
            motorsportSwitch.setEnabled(true);
            pitPassSwitch.setEnabled(true);
            skySwitch.setEnabled(true);
            autosportSwitch.setEnabled(true);
            espnSwitch.setEnabled(true);
            moWeekSwitch.setEnabled(true);
            theRaceSwitch.setEnabled(true);


            // Turning a switch on can never leave fewer than two on, so only a turn-off or the
            // initial pass can lock one. With zero stored as on, nothing is disabled.
            if (!action) {
                // With id 0 the stored state is final, so one source on means lock it. When a
                // switch is being turned off, stored 2 means 1 will remain, so the other one still
                // on is locked. The id check skips the switch that is changing. Example: bbc and
                // sky on, bbc turned off, sourcesOn is 2, so sky is disabled.
                if (((sourcesOn == 2) && (id != 0)) || ((sourcesOn == 1) && (id == 0))) {
                    // Only switches still stored as on are disabled, and the id test skips the one
                    // being turned off, whose stored value is still true.
                    if ((rb) && (id != 1)) {
                        bbcSwitch.setEnabled(false);
                    }
                    if ((rc) && (id != 2)) {
                        crashSwitch.setEnabled(false);
                    }
                    if ((ri) && (id != 3)) {
                        f1InsideSwitch.setEnabled(false);
                    }
                    if ((rm) && (id != 4)) {
                        motorsportSwitch.setEnabled(false);
                    }
                    if ((rp) && (id != 5)) {
                        pitPassSwitch.setEnabled(false);
                    }
                    if ((rs) && (id != 6)) {
                        skySwitch.setEnabled(false);
                    }
                    if ((ra) && (id != 7)) {
                        autosportSwitch.setEnabled(false);
                    }
                    if ((re) && (id != 8)) {
                        espnSwitch.setEnabled(false);
                    }
                    if ((rme) && (id != 11)) {
                        moWeekSwitch.setEnabled(false);
                    }
                    if ((rth) && (id != 12)) {
                        theRaceSwitch.setEnabled(false);
                    }
                }
            }


        }
    }
}
