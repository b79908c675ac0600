/*
 * Builds the settings screen from R.xml.mypreference and then adjusts it in code. Hidden items are
 * removed, an upgrade item is added, and Android O or later gets a notification channel plus a
 * shortcut to its settings. Three list preferences (temperature units, reminder offset, time
 * format) show their chosen label as summary, and changing the reminder offset also moves every
 * stored session reminder. Those reminders live in SharedPreferences files named times plus FP1,
 * FP2, FP3, QUA or RAC; their timeid is both the alarm time in epoch seconds and the PendingIntent
 * request code. The options menu toggles an about block at the top of the list.
 */
package uk.co.fenvavik.f1calendarfree;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class SetPreference extends AppCompatPreferenceActivity {

    ListPreference prefList1,prefList2,prefList3;
    /**
     * 1 while the about block is shown and 0 otherwise; onOptionsItemSelected flips it.
     */
    int aboutShown = 0;
    Preference aboutapp ,aboutapp2,aboutapp3;
    /**
     * Reminder offset in minutes as stored before the latest change; it is read inside the offset
     * list's change listener.
     */
    String previousOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.mypreference);//xml resource file to display preferences

        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //remove background sync preference
        SwitchPreference myPref2 = (SwitchPreference) findPreference("checkbox2");
        // checkbox2 is removed through its parent category rather than the screen, because
        // removePreference only looks at direct children.
        PreferenceCategory parent = (PreferenceCategory) findPreference("general");
        parent.removePreference(myPref2);

        //remove temporary 'about' section at bottom of preferences
        PreferenceScreen ps = getPreferenceScreen();
        ps.removePreference(findPreference("about11"));
        ps.removePreference(findPreference("about12"));
        ps.removePreference(findPreference("about13"));

        //Add button for ad-free version
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("extras");
        // Tapping this item fires its view intent through setIntent, so no click listener is
        // needed; order 1 places it among the items of extras.
        Preference myPref2b = new Preference(this);
        myPref2b.setOrder(1);
        myPref2b.setTitle("Upgrade to ad-free version");
        myPref2b.setSummary("Please note that news sources will still display adverts on their own websites");
        Intent myIntent2 = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.example.f1calendar"));
        myPref2b.setIntent(myIntent2);
        preferenceCategory.addPreference(myPref2b);
        Preference myPref3 = findPreference("clear");
        //add an onClick function for click processing
        myPref3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // newsk is the file of saved news stories. commit writes synchronously, so the
                // toast only appears after the write has finished.
                SharedPreferences preferences2 = getSharedPreferences("newsk", 0);
                SharedPreferences.Editor editor2;
                editor2 = preferences2.edit();
                editor2.clear();//clear all saved news stories
                editor2.commit();
                Toast.makeText(SetPreference.this,"Done!",Toast.LENGTH_SHORT).show();

                return true;
            }
        });

        // Notification channels exist from Android O. The channel is created once under id
        // default, and later runs find it and skip creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
            if (mNotificationManager.getNotificationChannel("default") == null) {
                NotificationChannel chan1 = new NotificationChannel("default",
                        "Alerts",
                        NotificationManager.IMPORTANCE_DEFAULT);
                chan1.enableLights(true);
                chan1.enableVibration(true);
                mNotificationManager.createNotificationChannel(chan1);
            }
            // Opens the system settings page of the default channel, where the user changes how
            // its alerts behave.
            Preference myPref4 = findPreference("checkalarm2_op");
            myPref4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "default");
                    startActivity(intent);
                    return true;
                }
            });
        } else {
            // Below O there is no channel page to open, so the item is removed from its category.
            PreferenceCategory general = (PreferenceCategory) findPreference("general");
            Preference myPref = findPreference("checkalarm2_op");
            general.removePreference(myPref);

        }

        //temperature units list
        prefList1 = (ListPreference) findPreference("listtemp");
        // If nothing is stored yet, the first entry value is written so that the summary lookup
        // has a value. Entries and entry values must line up, because the summary is the entry at
        // the stored value's index.
        prefList1.setDefaultValue(prefList1.getEntryValues()[0]);
        String value = prefList1.getValue();
        if(null == value){
            prefList1.setValue((String) prefList1.getEntryValues()[0]);
            value = prefList1.getValue();
        }
        prefList1.setSummary(prefList1.getEntries()[prefList1.findIndexOfValue(value)]);
        prefList1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The listener runs before the new value is saved, so the summary is built from
                // newValue rather than getValue.
                prefList1.setSummary(prefList1.getEntries()[prefList1.findIndexOfValue(newValue.toString())]);
                return true;
            }
        });

        /* Code used for updating of alarms when a user selects a time using the spinner (listPreference)*/
        prefList2 = (ListPreference) findPreference("checkalarm2");
        // Same first-entry default as the temperature list; here the summary adds " before session
        // start" to the offset label.
        prefList2.setDefaultValue(prefList2.getEntryValues()[0]);
        String value2 = prefList2.getValue();
        if(null == value2){
            prefList2.setValue((String) prefList2.getEntryValues()[0]);
            value2 = prefList2.getValue();
        }
        prefList2.setSummary(prefList2.getEntries()[prefList2.findIndexOfValue(value2)]+" before session start");
        prefList2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                prefList2.setSummary(prefList2.getEntries()[prefList2.findIndexOfValue(newValue.toString())]+" before session start");

                previousOffset = prefList2.getValue();//previous reminder offset, the new value is not stored yet

                // A single intent targeting TimeAlarm serves both cancel and reschedule.
                // PendingIntent matching ignores extras, so cancel finds alarms made with any
                // sessionname or timeid2.
                Intent start1 = new Intent(getBaseContext(), TimeAlarm.class);
                AlarmManager startAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                String[] arr3 = {"FP1","FP2","FP3","QUA","RAC"};//the 5 possible shared prefs where an earlier alarm may need cancelling
                for(int ix=0;ix<5;ix++) {//one loop for each possible session
                    SharedPreferences preferences6 = getSharedPreferences("times"+arr3[ix], 0);//preferences6 will hold "times"+"FP1 or whatever
                    String s3 = preferences6.getString("ex1", "");//session type, its text
                    String idx = preferences6.getString("timeid", "q");//q if no alarm is stored
                    String iidx = preferences6.getString("timeid2","");//also may be empty
                    if(!idx.contains("q")) {//some alarm exists
                        int idxi = Integer.parseInt(idx);//stored as string
                        // Cancelling needs the same request code (the stored time) and an equal
                        // intent to the ones used when the alarm was set.
                        startAlarm.cancel(PendingIntent.getBroadcast(getBaseContext(),idxi,start1,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));//cancel the earlier alarm with this ID
                        // The keys are removed here and rewritten below with only timeid changed;
                        // ex1 and timeid2 keep their values.
                        SharedPreferences.Editor editor6 = preferences6.edit();
                        editor6.remove("ex1");
                        editor6.remove("timeid");
                        editor6.remove("timeid2");//remove sessionname,sessionid and original gp name
                        editor6.commit();
                        // Offsets are whole minutes parsed from the entry values; the value is
                        // looked up through newValue because the list has not stored it yet.
                        int newOffset = Integer.parseInt(prefList2.getEntryValues()[prefList2.findIndexOfValue(newValue.toString())].toString());//newly selected offset

                        idxi = idxi+(Integer.parseInt(previousOffset)*60);//undo the previous reminder offset
                        // For example, an alarm stored at 1000000 with old offset 15 gives a
                        // session start of 1000900; a new offset of 30 gives 999100, which becomes
                        // both the new time and the new request code.
                        int idx2 = (idxi-(newOffset*60));//apply the newly selected reminder offset

                        // The 1000L makes the product a long, so epoch seconds in the billions do
                        // not overflow int when turned into milliseconds.
                        long alarmTime = idx2*1000L;
                        SharedPreferences.Editor editor55 = preferences6.edit();
                        editor55.putString("ex1",s3);
                        editor55.putString("timeid",""+idx2);
                        editor55.putString("timeid2",iidx);
                        editor55.commit();//just change time and save new shared pref keys

                        // start1 is shared across the loop, so each pass overwrites the previous
                        // session's extras before building its own PendingIntent.
                        start1.putExtra("sessionname", s3);
                        start1.putExtra("timeid2", iidx);
                        // The distinct request code per alarm time keeps each session's alarm
                        // separate; FLAG_ONE_SHOT lets the PendingIntent be used once.
                        PendingIntent recurringAlarm = PendingIntent.getBroadcast(getBaseContext(), idx2,
                                start1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                        // From KitKat, set() may be delivered late as part of a batch, so setExact
                        // keeps the reminder on time.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            startAlarm.setExact(AlarmManager.RTC_WAKEUP,alarmTime, recurringAlarm);
                        } else {
                            startAlarm.set(AlarmManager.RTC_WAKEUP,alarmTime, recurringAlarm);
                        }

                    }//endif
                }//endfor
                // Returning true lets the list store newValue after the alarms have been moved.
                return true;
            }
        });

        /*start of section for the time format listpref*/
        prefList3 = (ListPreference) findPreference("listtime");
        // Same first-entry default and summary pattern as the other two lists.
        prefList3.setDefaultValue(prefList3.getEntryValues()[0]);
        String value3 = prefList3.getValue();
        if(null == value3){
            prefList3.setValue((String) prefList3.getEntryValues()[0]);
            value3 = prefList3.getValue();
        }
        prefList3.setSummary(prefList3.getEntries()[prefList3.findIndexOfValue(value3)]);
        prefList3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                prefList3.setSummary(prefList3.getEntries()[prefList3.findIndexOfValue(newValue.toString())]);
                return true;
            }
        });
    }//end on create

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        // Returning true shows the settings menu, which holds the about item.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Toggle: the first tap adds the three about items and the next tap removes them, with
        // aboutShown tracking which state is current.
        if (id == R.id.about) {
            if(aboutShown==1) {
                aboutShown=0;
                // The items are looked up again by key, so removal works on whatever instances the
                // screen currently holds.
                PreferenceScreen ps = getPreferenceScreen();
                aboutapp = findPreference("aboutapp");
                ps.removePreference(aboutapp);
                aboutapp2 = findPreference("aboutapp2");
                ps.removePreference(aboutapp2);
                aboutapp3 = findPreference("aboutapp3");
                ps.removePreference(aboutapp3);
            } else {
                aboutShown=1;
                Resources res = this.getResources();
                String year1 = res.getString(R.string.year);//gets e.g. 2015
                String v = "-";
                try {
                    // versionName comes from the installed package; if the lookup fails, the
                    // version shows as "-".
                    v = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;//gets e.g. 1.0
                } catch (PackageManager.NameNotFoundException e) {
                }
                PreferenceScreen ps = getPreferenceScreen();
                aboutapp = new Preference(this);
                aboutapp.setKey("aboutapp");
                // Orders 0, 1 and 2 put the block first in the screen's order, and each item opens
                // a web page through its intent.
                aboutapp.setOrder(0);//displays first
                aboutapp.setTitle(res.getString(R.string.nameshowcal));
                // The summary joins the season from R.string.year with the version on a second
                // line.
                aboutapp.setSummary(year1+" season"+" \u2022 Developer: Alex Carter"+"\n"+"Version "+v);
                Intent myIntenta = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.calendarapps.example"));
                aboutapp.setIntent(myIntenta);
                ps.addPreference(aboutapp);

                aboutapp2 = new Preference(this);
                aboutapp2.setKey("aboutapp2");
                aboutapp2.setOrder(1);
                aboutapp2.setTitle("Credits");
                Intent myIntentb = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.calendarapps.example/credits_tf20.html"));
                aboutapp2.setIntent(myIntentb);
                ps.addPreference(aboutapp2);

                aboutapp3 = new Preference(this);
                aboutapp3.setKey("aboutapp3");
                aboutapp3.setOrder(2);
                aboutapp3.setTitle("Privacy policy");
                Intent myIntenta2 = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.calendarapps.example/privacy_policy_tf.html"));
                aboutapp3.setIntent(myIntenta2);
                ps.addPreference(aboutapp3);
            }
        }

        // Other ids, including the about toggle, are passed on to the superclass handler.
        return super.onOptionsItemSelected(item);
    }
}
