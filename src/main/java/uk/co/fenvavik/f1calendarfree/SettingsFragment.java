/*
 * Builds the main settings screen. It adds an about entry in code, keeps a consent entry only for
 * a listed set of locale countries, and sets up a cache-clearing entry, an alarm offset list and a
 * link to the system notification settings. It also makes sure the notification channel exists and
 * asks for the notification permission. Alarms live in private preference files named "ftimes" or
 * "mtimes" plus a session name, each holding details, timeid (the trigger time in epoch seconds,
 * also used as the PendingIntent request code) and timeid2. The offset listener moves every stored
 * alarm, and TimeAlarm clears the same file when its alarm fires.
 */
package uk.co.fenvavik.f1calendarfree;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * aboutapp is the entry built in code; pref is reused for each entry looked up by key.
     */
    Preference aboutapp;
    Preference pref;

    ListPreference prefList2;
    /**
     * The offset in minutes that was selected before the current change, kept as its stored
     * string.
     */
    String previousOffset;

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.preferences, rootKey);
        Resources res = getResources();

        String versionNumber = "-";
        final String year = res.getString(R.string.year);

        // On failure the version stays "-" and the summary still shows.
        try {
            versionNumber = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }


        PreferenceCategory category = (PreferenceCategory) findPreference("bottombit");

        // A negative order places the about entry ahead of the category's other entries; tapping
        // it opens the web link through ACTION_VIEW.
        aboutapp = new Preference(getContext());
        aboutapp.setKey("aboutapp");
        aboutapp.setOrder(-1);
        aboutapp.setIconSpaceReserved(false);
        aboutapp.setTitle(res.getString(R.string.app_name));
        aboutapp.setSummary(year + " season \u2022 Version " + versionNumber);
        aboutapp.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example")));
        category.addPreference(aboutapp);

        pref = findPreference("modifyconsent");
        // The consent entry stays only when checkEEA matches the locale country; its click shows
        // the privacy options form from the UMP SDK and ignores any error the form reports.
        if(!checkEEA()){category.removePreference(pref);}
        else{pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UserMessagingPlatform.showPrivacyOptionsForm(getActivity(), e -> {
                });
                return true;
            }

        });}

        pref = findPreference("clearcache");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Erases every key in the preference file named by the spname string; commit
                // writes synchronously, so the toast appears only after the write.
                SharedPreferences prefs = getContext().getSharedPreferences(res.getString(R.string.spname), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();
                Toast.makeText(getActivity(), "Done!", Toast.LENGTH_SHORT).show();
                return true;
            }

        });


        prefList2 = findPreference("alarmoffset");
        // If nothing is stored yet, the first entry is written as the value, so previousOffset in
        // the listener below is not null. Entry values must be whole minutes as strings.
        prefList2.setDefaultValue(prefList2.getEntryValues()[0]);
        if (prefList2.getValue() == null) {
            prefList2.setValue((String) prefList2.getEntryValues()[0]);
        }


        // Reschedule the stored session alarms using the newly selected offset
        prefList2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The listener runs before the new value is stored, so getValue still returns the
                // old offset here.
                previousOffset = prefList2.getValue();

                // One intent is reused for every session: a PendingIntent is matched by request
                // code and intent target, not by extras, so the cancel below finds the alarm set
                // earlier with the same timeid.
                Intent alarmIntent = new Intent(getActivity(), TimeAlarm.class);
                AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                String[] sessionNames = getResources().getStringArray(R.array.session_names);
                // Indexes 1 to 7 are read, so the session name array needs at least eight entries;
                // index 0 is skipped.
                for (int mm = 1; mm <= 7; mm++) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("ftimes" + sessionNames[mm], Context.MODE_PRIVATE);
                    String sessionname = prefs.getString("details", "");
                    String timeid = prefs.getString("timeid", "q");
                    String timeid2 = prefs.getString("timeid2", "");
                    // A timeid containing "q", including the default for a missing key, means no
                    // alarm is stored for this session.
                    if (!timeid.contains("q")) {
                        int requestCode = Integer.parseInt(timeid);
                        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
                        alarmMgr.cancel(alarmPendingIntent);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("details");
                        editor.remove("timeid");
                        editor.remove("timeid2");
                        editor.commit();

                        int index2 = prefList2.findIndexOfValue(newValue.toString());
                        int offsetminutes = Integer.parseInt(prefList2.getEntryValues()[index2].toString());
                        // The session start is the old trigger plus the old offset, and the new
                        // trigger subtracts the new offset. Example: timeid 1000000 with an old
                        // offset of 10 gives a start of 1000600; a new offset of 30 gives 1000600
                        // - 1800 = 998800.
                        int newrequestCode = (requestCode + (Integer.parseInt(previousOffset) * 60)) - (offsetminutes * 60);

                        SharedPreferences.Editor editor4 = prefs.edit();
                        editor4.putString("details", sessionname);
                        editor4.putString("timeid", "" + newrequestCode);
                        editor4.putString("timeid2", timeid2);
                        editor4.commit();

                        alarmIntent.putExtra("sessionname", sessionname);
                        alarmIntent.putExtra("timeid2", timeid2);
                        // timeid is in seconds, so it is scaled to milliseconds for RTC_WAKEUP;
                        // the new time also serves as the request code that the next reschedule
                        // cancels.
                        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, newrequestCode * 1000L, PendingIntent.getBroadcast(getActivity(), newrequestCode, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT));
                    }
                }

                String[] sessionNames2 = getResources().getStringArray(R.array.session_names_mo);
                // The same rescheduling runs for the second group of sessions, whose files start
                // with "mtimes".
                for (int mp = 1; mp <= 7; mp++) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("mtimes" + sessionNames2[mp], Context.MODE_PRIVATE);
                    String sessionname = prefs.getString("details", "");
                    String timeid = prefs.getString("timeid", "q");
                    String timeid2 = prefs.getString("timeid2", "");
                    if (!timeid.contains("q")) {
                        int requestCode = Integer.parseInt(timeid);
                        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
                        alarmMgr.cancel(alarmPendingIntent);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("details");
                        editor.remove("timeid");
                        editor.remove("timeid2");
                        editor.commit();

                        int index2 = prefList2.findIndexOfValue(newValue.toString());
                        int offsetminutes = Integer.parseInt(prefList2.getEntryValues()[index2].toString());
                        int newrequestCode = (requestCode + (Integer.parseInt(previousOffset) * 60)) - (offsetminutes * 60);

                        SharedPreferences.Editor editor4 = prefs.edit();
                        editor4.putString("details", sessionname);
                        editor4.putString("timeid", "" + newrequestCode);
                        editor4.putString("timeid2", timeid2);
                        editor4.commit();

                        alarmIntent.putExtra("sessionname", sessionname);
                        alarmIntent.putExtra("timeid2", timeid2);
                        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, newrequestCode * 1000L, PendingIntent.getBroadcast(getActivity(), newrequestCode, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT));
                    }
                }
                return true;
            }
        });

        // Creates the "default" channel only if it is absent; TimeAlarm posts to the same id, and
        // the alarmoptions entry opens its settings.
        NotificationManager notificationManager = getActivity().getSystemService(NotificationManager.class);
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel("default");
        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel("default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Asks again each time this screen is built while the permission is denied; the outcome
        // goes to the host activity's permission callback with request code 1.
        if (ContextCompat.checkSelfPermission(MainActivity.context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }

        findPreference("alarmoptions").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "default");
                startActivity(intent);
                return true;
            }

        });


    }

    /**
     * Returns true only when the default locale's country code is in the list below; it checks the
     * locale setting, not where the device is. A locale without a region gives an empty code and
     * returns false.
     */
    public boolean checkEEA() {

        boolean bb = false;

        String country = Locale.getDefault().getCountry();

        String[] eea = {"AT", "BE", "BG", "CY",
                "CZ", "DE", "DK", "EE",
                "ES", "FI", "FR", "GB",
                "GR", "HR", "HU", "IE",
                "IS", "IT", "LI", "LT",
                "LU", "LV", "MT", "NL",
                "NO", "PL", "PT", "RO",
                "SE", "SI", "SK"};
        if (Arrays.asList(eea).contains(country)) {
            bb = true;
        } else {
            bb = false;
        }

        return bb;
    }
}
