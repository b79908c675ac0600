/*
 * Shows the news source checkboxes from R.xml.mypreference2 and keeps at least one source ticked.
 * Each checkbox's change listener passes the new value and a fixed number to checknews: 1 bbc, 2
 * crash, 3 f1i, 4 motor, 5 pit, 6 sky, 7 auto, 8 espn, 9 chequered flag. checknews is also called
 * once at start with number 0. It reads the saved states, re-enables every box and, when only one
 * box would stay ticked, disables that last box so it cannot be cleared.
 */
package uk.co.fenvavik.f1calendarfree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MenuItem;

public class SetPreference2 extends AppCompatPreferenceActivity {
    /**
     * Assigned in onCreate before checknews first runs; checknews uses every one of them.
     */
    CheckBoxPreference bbcNews, crashNews, espnNews, f1iNews, motorNews, autoNews, pitNews, skyNews,chequeredFlagNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Load the preferences from the XML resource
        addPreferencesFromResource(R.xml.mypreference2);

        getSupportActionBar().setTitle("News sources");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Keys must match those in mypreference2 and the keys read in checknews.
        bbcNews=(CheckBoxPreference)findPreference("f1_bbc");
        crashNews=(CheckBoxPreference)findPreference("f2_crash");
        f1iNews=(CheckBoxPreference)findPreference("f11_f1i");
        motorNews=(CheckBoxPreference)findPreference("f4_motor");
        pitNews=(CheckBoxPreference)findPreference("f5_pit");
        skyNews=(CheckBoxPreference)findPreference("f6_sky");
        autoNews=(CheckBoxPreference)findPreference("f7_auto");
        espnNews=(CheckBoxPreference)findPreference("f9_espn");
        chequeredFlagNews=(CheckBoxPreference)findPreference("f10_chflag");

        // Number 0 means no change is in progress, so the saved states are the full picture.
        checknews(false,0);//initial - not in change event

        bbcNews.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // CheckBoxPreference delivers its new state as a Boolean, which is unboxed here.
                checknews((boolean)newValue,1);//change event
                return true;
            }
        });

        crashNews.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                checknews((boolean)newValue,2);//change event
                return true;
            }
        });

        f1iNews.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                checknews((boolean)newValue,3);//change event
                return true;
            }
        });

        motorNews.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                checknews((boolean)newValue,4);//change event
                return true;
            }
        });

        pitNews.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                checknews((boolean)newValue,5);//change event
                return true;
            }
        });

        skyNews.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                checknews((boolean)newValue,6);//change event
                return true;
            }
        });

        autoNews.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                checknews((boolean)newValue,7);//change event
                return true;
            }
        });

        espnNews.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                checknews((boolean)newValue,8);//change event
                return true;
            }
        });

        chequeredFlagNews.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                checknews((boolean)newValue,9);//change event
                return true;
            }
        });

    }//end onCreate

    public void checknews(boolean checked,int number){
        // In a change event the listener runs before the value is saved, so these reads hold the
        // state before the click; missing keys count as ticked.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean bbc=prefs.getBoolean("f1_bbc",true);
        boolean crash=prefs.getBoolean("f2_crash",true);
        boolean f1i=prefs.getBoolean("f11_f1i",true);
        boolean motor=prefs.getBoolean("f4_motor",true);
        boolean pit=prefs.getBoolean("f5_pit",true);
        boolean sky=prefs.getBoolean("f6_sky",true);
        boolean auto=prefs.getBoolean("f7_auto",true);
        boolean espn=prefs.getBoolean("f9_espn",true);
        boolean chequeredFlag=prefs.getBoolean("f10_chflag",true);

        // tickedCount counts the sources that were ticked before the current change.
        int tickedCount = 0;
        if(bbc)tickedCount++;
        if(crash)tickedCount++;
        if(f1i)tickedCount++;
        if(motor)tickedCount++;
        if(pit)tickedCount++;
        if(sky)tickedCount++;
        if(auto)tickedCount++;
        if(espn)tickedCount++;
        if(chequeredFlag)tickedCount++;

        // Every box is enabled first, so a box disabled earlier is freed once a second source is
        // ticked again.
        bbcNews.setEnabled(true);
        crashNews.setEnabled(true);
        f1iNews.setEnabled(true);
        motorNews.setEnabled(true);
        pitNews.setEnabled(true);
        skyNews.setEnabled(true);
        autoNews.setEnabled(true);
        espnNews.setEnabled(true);
        chequeredFlagNews.setEnabled(true);

        // Either a click is unticking one of two ticked boxes, or at start only one box is ticked;
        // in both cases exactly one ticked box remains. For example, with bbc and sky ticked,
        // unticking bbc (number 1) disables sky and leaves bbc enabled.
        if((checked==false&&tickedCount==2&&number!=0)||(checked==false&&tickedCount==1&&number==0)) {//one box is checked only
            // A box is disabled only if it was ticked and is not the one changing, so the box
            // being unticked stays enabled.
            if(bbc)if(number!=1)bbcNews.setEnabled(false);
            if(crash)if(number!=2)crashNews.setEnabled(false);
            if(f1i)if(number!=3)f1iNews.setEnabled(false);
            if(motor)if(number!=4)motorNews.setEnabled(false);
            if(pit)if(number!=5)pitNews.setEnabled(false);
            if(sky)if(number!=6)skyNews.setEnabled(false);
            if(auto)if(number!=7)autoNews.setEnabled(false);
            if(espn)if(number!=8)espnNews.setEnabled(false);
            if(chequeredFlag)if(number!=9)chequeredFlagNews.setEnabled(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen; other items go to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
