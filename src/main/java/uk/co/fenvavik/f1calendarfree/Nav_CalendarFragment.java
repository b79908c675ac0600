/*
 * Builds the season calendar screen. It reads a serialized calendar string from the app's named
 * preferences, or from a bundled string resource if none is stored, and finds the first round
 * whose race has not ended. It then fills a table with one clickable row per round: first from
 * that round to the last, then wrapping back to list round 1 up to just before it. Each row shows
 * the round, name, flag, venue and date range, and keeps qualifying or sprint and race start times
 * in the 12- or 24-hour style from default preferences. Tapping a row opens Results with those
 * values as extras, and the same pass refreshes the news badge on the activity's bottom
 * navigation.
 */
package uk.co.fenvavik.f1calendarfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Fragment whose view is built in onCreateView; showcalendar depends on view, table_gps, mContext
 * and res being set there before it runs.
 */
public class Nav_CalendarFragment extends Fragment {

    View view;
    /**
     * Table that both display loops append rows and dividers to; showcalendar never clears it, so
     * each call adds another full set of rows.
     */
    TableLayout table_gps;
    /**
     * Only the exact value "12_hour" switches to 12-hour output; any other value keeps the
     * zero-padded 24-hour form.
     */
    String time_format;
    /**
     * Set from getContext in onCreateView and used by showcalendar for preferences, colours,
     * drawables and inflation.
     */
    private Context mContext;
    Resources res;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.nav_fragment_calendar,null);

        mContext = getContext();
        res = getResources();

        PreferenceManager.getDefaultSharedPreferences(mContext);

        // The table must be found before showcalendar is called, because every row and divider is
        // added to it.
        table_gps = view.findViewById(R.id.calendar_table);
        showcalendar();

        return view;
    }
    /**
     * Flow: read the time format, update the news badge, load and split the calendar data, locate
     * the first unfinished round, render from it to the last round, then render rounds 1 to
     * firstgp-1 after them.
     */
    public void showcalendar() {

        //Get 24/12 hour settings
        time_format = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("timeformat", "24_hour");


        //Get stored prefs
        res = getResources();
        // The app's own named preference file holds co1_badgenumber and co1_calendar, unlike the
        // default preferences used for timeformat.
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(res.getString(R.string.spname), Context.MODE_PRIVATE);

        //Get number of unread articles
        String sn_articles_no = sharedPrefs.getString("co1_badgenumber", "null");
        // Any value that fails to parse, including the default "null" string, leaves the count at
        // 0, so no badge is shown.
        int sn_articles = 0;
        try {
            sn_articles = Integer.parseInt(sn_articles_no);
        } catch (Throwable oo1) {
        }

        //Update nav button
        BottomNavigationView navView = getActivity().findViewById(R.id.navigation);
        MenuItem navnews = navView.getMenu().findItem(R.id.navigation_news);
        // The old badge is removed first so a count that has dropped to 0 clears it; only a
        // non-zero count recreates the badge.
        navView.removeBadge(navnews.getItemId());
        if (sn_articles != 0) {
            BadgeDrawable badge = navView.getOrCreateBadge(navnews.getItemId());
            badge.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            badge.setBadgeTextColor(ContextCompat.getColor(mContext, R.color.white90));
            // Two characters is the badge's text limit; a count too long for it is shown in
            // shortened form with a plus sign.
            badge.setMaxCharacterCount(2);
            badge.setNumber(sn_articles);
        }

        //===============================
        //Get calendar data + current date-time
        //===============================
        long unixTime = System.currentTimeMillis() / 1000L; //current date-time (unix - seconds)

        // Calendar in the device's default time zone, reused below to read local months and hours
        // from GMT-based timestamps.
        Calendar cal = new GregorianCalendar(TimeZone.getDefault());

        //Default calendar data
        String calendarData = res.getString(R.string.calendarData);

        //----------------
        //Get Calendar data
        //----------------
        String udata = "";

        //Get saved calendar data
        sharedPrefs = getActivity().getSharedPreferences(res.getString(R.string.spname), Context.MODE_PRIVATE);
        // The literal "null" marks a missing key; stored data has CR and LF removed so splitting
        // works, while the bundled resource is used as it is.
        udata = sharedPrefs.getString("co1_calendar", "null");
        if ("null".equals(udata)) {
            udata = calendarData;
        } else {
            udata = udata.replaceAll("[\n\r]", "");
        }

        //---------------------------------------
        //Split calendar data into grand prix info
        //---------------------------------------
        String[] c_data = udata.split("\\*\\*");
        // Record 0 is a header whose second "---" field is the number of rounds; records 1 onward
        // hold one grand prix each, separated by "**".
        String[] c_tbc = c_data[0].split("---");
        int rounds = Integer.parseInt(c_tbc[1]);

        //-------------------------------------------------------------
        //Find the first grand prix whose race has not finished yet
        //-------------------------------------------------------------
        int passedyn = 0;
        // Defaults to the last round, so if no record qualifies below the final round is drawn
        // first and rounds 1 to rounds-1 follow it.
        int firstgp = rounds;
        for (int j = (1); j <= (rounds + 1); j++) {

            //grand prix record
            String[] gpinfo = c_data[j].split("---");

            // Part 1 of a record splits on "^^^": element 0 is the session count n and elements
            // 1..n are comma lists of year, month, day, hour, minute, a type code at index 5 and a
            // duration in minutes at index 7.
            String[] gpdetails = gpinfo[1].split("\\^\\^\\^");

            //last session (race by default)
            String[] event_info = gpdetails[Integer.parseInt(gpdetails[0])].split(",");


            //find the race session
            for (int i = (1); i <= (Integer.parseInt(gpdetails[0])); i++) {
                String[] srch = gpdetails[i].split(",");
                // Type "rac" marks the race; if several match the last one wins, and if none match
                // the last session stands in for it.
                if (srch[5].equals("rac")) {
                    event_info = gpdetails[i].split(",");
                }
            }

            //event end date-time
            long event_date = componentTimeToTimestamp(Integer.parseInt(event_info[0]), Integer.parseInt(event_info[1]), Integer.parseInt(event_info[2]), Integer.parseInt(event_info[3]), Integer.parseInt(event_info[4]));
            // Duration is in minutes, so a value of 120 adds 7200 seconds and event_date becomes
            // the race end.
            event_date += Integer.parseInt(event_info[7]) * 60;


            // Only the first record whose race end is after now can set firstgp, because once
            // firstgp differs from rounds the condition fails for every later record. Example:
            // with 24 rounds and races 1 to 9 finished, record 10 sets firstgp to 10.
            if ((unixTime < event_date) && (passedyn == 0) && (firstgp == rounds)) {
                firstgp = j;
                passedyn = 1;
            } else {
                passedyn = 0;
            }
        }

        //Show rounds from the next upcoming one
        for (int j = (firstgp); j <= (rounds); j++) {


            //Get session times and venue data

            //grand prix record
            String[] gpinfo = c_data[j].split("---");

            //Get flag and TBC
            String[] gpinfo2 = gpinfo[0].split("\\^\\^\\^");

            // Part 0 splits on "^^^" into round number, flag code, resource name, TBC value and a
            // weekend type at index 4; part 1 holds the sessions as in the search loop.
            String[] gpdetails = gpinfo[1].split("\\^\\^\\^");

            //first session
            String[] event_info_p = gpdetails[1].split(",");

            //last session (race by default)
            String[] event_info_r = gpdetails[Integer.parseInt(gpdetails[0])].split(",");

            //second-to-last session (qualifying or sprint by default)
            String[] event_info_s = gpdetails[Integer.parseInt(gpdetails[0]) - 1].split(",");


            //find the race and the qualifying (or sprint) session
            for (int i = (1); i <= (Integer.parseInt(gpdetails[0])); i++) {
                String[] srch = gpdetails[i].split(",");
                if (srch[5].equals("rac")) {
                    event_info_r = gpdetails[i].split(",");
                }
                // When header field 4 is "s" the middle time is the sprint ("spr"), otherwise
                // qualifying ("qua"); with no match the second-to-last session is kept.
                if (gpinfo2[4].equals("s")) {
                    if (srch[5].equals("spr")) {
                        event_info_s = gpdetails[i].split(",");
                    }
                } else {
                    if (srch[5].equals("qua")) {
                        event_info_s = gpdetails[i].split(",");
                    }
                }
            }


            //first session date-time
            long event_date = componentTimeToTimestamp(Integer.parseInt(event_info_p[0]), Integer.parseInt(event_info_p[1]), Integer.parseInt(event_info_p[2]), Integer.parseInt(event_info_p[3]), Integer.parseInt(event_info_p[4]));

            // Seconds are scaled to milliseconds because Calendar.setTimeInMillis and
            // SimpleDateFormat.format work in epoch milliseconds.
            event_date = event_date * 1000L;
            cal.setTimeInMillis(event_date);
            // Local month of the first session, compared with the race month to choose the
            // date-range style.
            int mon1 = cal.get(Calendar.MONTH);
            long event_date2 = componentTimeToTimestamp(Integer.parseInt(event_info_r[0]), Integer.parseInt(event_info_r[1]), Integer.parseInt(event_info_r[2]), Integer.parseInt(event_info_r[3]), Integer.parseInt(event_info_r[4]));

            event_date2 = event_date2 * 1000L;
            cal.setTimeInMillis(event_date2);
            int mon3 = cal.get(Calendar.MONTH);

            //qualifying/sprint start date-time
            long event_date3 = componentTimeToTimestamp(Integer.parseInt(event_info_s[0]), Integer.parseInt(event_info_s[1]), Integer.parseInt(event_info_s[2]), Integer.parseInt(event_info_s[3]), Integer.parseInt(event_info_s[4]));

            //qualifying/sprint time
            cal.setTimeInMillis(event_date2);
            // Fields are read in the device zone, so a 13:00 GMT start shows as 14:00 in a zone
            // one hour ahead of GMT.
            cal.setTimeInMillis(event_date3 * 1000L);

            //events times- format based on user settings
            String ct_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            String ct_minute = String.valueOf(cal.get(Calendar.MINUTE));
            // Pads the hour for 24-hour display, so 9 becomes "09".
            if (ct_hour.length() < 2) {
                ct_hour = "0" + ct_hour;
            }
            // The minute is zero-padded too, for example "14:05".
            if (ct_minute.length() < 2) {
                ct_minute = "0" + ct_minute;
            }
            // 12-hour mode rebuilds the hour without padding: 13 gives "1", 0 gives "12" and 12
            // stays "12"; the suffix comes from Calendar.AM_PM, so 13:05 becomes "1:05pm" and
            // 00:30 becomes "12:30am".
            if (time_format.equals("12_hour")) {
                if (cal.get(Calendar.HOUR_OF_DAY) > 12) {
                    ct_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY) - 12);
                } else {
                    ct_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                }
                if (ct_hour.equals("0")) {
                    ct_hour = "12";
                }
                if (cal.get(Calendar.AM_PM) == Calendar.PM) {
                    ct_minute = ct_minute + "pm";
                } else {
                    ct_minute = ct_minute + "am";
                }

            }
            // Assigned once so the click listener below can capture it.
            String qualifyingTime = ct_hour + ":" + ct_minute;
            // The race start goes through the same padding and 12-hour rules to give raceTime.
            cal.setTimeInMillis(event_date2);
            ct_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            ct_minute = String.valueOf(cal.get(Calendar.MINUTE));
            if (ct_hour.length() < 2) {
                ct_hour = "0" + ct_hour;
            }
            if (ct_minute.length() < 2) {
                ct_minute = "0" + ct_minute;
            }
            if (time_format.equals("12_hour")) {
                if (cal.get(Calendar.HOUR_OF_DAY) > 12) {
                    ct_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY) - 12);
                } else {
                    ct_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                }
                if (ct_hour.equals("0")) {
                    ct_hour = "12";
                }
                if (cal.get(Calendar.AM_PM) == Calendar.PM) {
                    ct_minute = ct_minute + "pm";
                } else {
                    ct_minute = ct_minute + "am";
                }
            }
            String raceTime = ct_hour + ":" + ct_minute;

            //race end date-time
            long chq_date = componentTimeToTimestamp(Integer.parseInt(event_info_r[0]), Integer.parseInt(event_info_r[1]), Integer.parseInt(event_info_r[2]), Integer.parseInt(event_info_r[3]), Integer.parseInt(event_info_r[4]));
            // Race end in epoch seconds, compared with unixTime to shade rounds that are over.
            chq_date += Integer.parseInt(event_info_r[7]) * 60;


            // These formatters use the default locale and time zone, matching the local months
            // held in mon1 and mon3.
            SimpleDateFormat mnth = new SimpleDateFormat("dd MMM");
            SimpleDateFormat mnth2 = new SimpleDateFormat("dd");
            SimpleDateFormat mnth3 = new SimpleDateFormat("dd MMMM");




            String dateRange = "";
            // Different months give a range like "30 Apr - 02 May"; the same month gives "05 - 07
            // July", naming the month once.
            if (mon1 != mon3) {
                dateRange = mnth.format(event_date) + " - " + mnth3.format(event_date2);
            } else {
                dateRange = mnth2.format(event_date) + " - " + mnth3.format(event_date2);
            }
            // Removes any period, such as one a locale puts after an abbreviated month name.
            dateRange = dateRange.replace(".", "");


            //----------------------
            //get data from res file
            //----------------------
            int resid = 0;
            String fetch = gpinfo2[2];
            // Header field 2 must name both a string resource (the grand prix name) and a
            // string-array resource (venue fields); getIdentifier returns 0 for a missing name,
            // and getString or getStringArray then throw.
            resid = getResources().getIdentifier(fetch, "string", getActivity().getPackageName());
            String gpName = res.getString(resid);

            int resid2 = 0;
            String fetch2 = gpinfo2[2];
            resid2 = getResources().getIdentifier(fetch2, "array", getActivity().getPackageName());
            // Index 6 is shown as the location, and indices 0, 1, 2, 4, 5, 8 and 9 go into the
            // click extras, so the array needs at least ten items.
            String venue[] = res.getStringArray(resid2);


            //----------------------
            //draw results line
            //----------------------
            //Create Layout Inflator
            LayoutInflater inflaterd = LayoutInflater.from(mContext);

            //Create table row
            TableRow tablerow = new TableRow(mContext);
            // The record index j doubles as the row id and is sent as "whichresults" when the row
            // is tapped.
            tablerow.setId(j);
            tablerow.setClickable(true);
            tablerow.setFocusable(true);
            tablerow.setForeground(ContextCompat.getDrawable(mContext, R.drawable.ripple_light));

            //Include Table Row
            View vi = inflaterd.inflate(R.layout.inc_results_cal, tablerow, true);

            // Flag drawable named "flag_" plus the flag code from header field 1.
            int resID = mContext.getResources().getIdentifier("flag_" + gpinfo2[1], "drawable", mContext.getPackageName());

            // round number
            TextView roundText = vi.findViewById(R.id.cText1);
            roundText.setText("R" + gpinfo2[0]);

            // grand prix name
            TextView nameText = vi.findViewById(R.id.cText2);
            nameText.setText(" " + gpName);

            // location and date range
            TextView locationText = vi.findViewById(R.id.cText3);


            //Set background colour if round has passed
            //compare to unixTime
            if (unixTime > chq_date) {
                // Shades a row once the current time is past its race end.
                tablerow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.background_standings));
            }

            locationText.setText(venue[6] + " \u2022 " + dateRange);

            ImageView img = vi.findViewById(R.id.cFlag);
            img.setImageResource(resID);
            img.setBackgroundResource(R.drawable.flag_shape_big);
            img.setClipToOutline(true);
            img.setAdjustViewBounds(true);

            //Add the row to table layout
            table_gps.addView(tablerow);

            //Action on selecting a results
            tablerow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), Results.class);
                    // Extras are plain strings; parts are joined with "^_^" or "^^^", and parts 3
                    // and 4 of the record are read here, so each record needs at least five "---"
                    // parts.
                    intent.putExtra("whichresults", "" + tablerow.getId());
                    intent.putExtra("whichcircuit", "" + venue[2] + "^_^" + venue[9]);
                    intent.putExtra("whichtimeq", qualifyingTime);
                    intent.putExtra("whichtimef", raceTime);
                    intent.putExtra("whichtbc", gpinfo2[3]);
                    intent.putExtra("whichdetails", gpinfo[3] + "^^^" + venue[4] + "^^^" + venue[5] + "^^^" + gpinfo2[4] + "^^^" + venue[8]);
                    intent.putExtra("whichmap", venue[0] + "^_^" + venue[1] + "^_^" + gpinfo[4]);
                    startActivity(intent);
                }
            });

            //Add divider after the line
            if (((j - firstgp) < ((rounds - 1)))) {
                //Inflate divider after drawing line
                inflaterd.inflate(R.layout.inc_div, table_gps, true);
            }


        }

        //Fill all previous race results
        for (int j = (1); j <= (firstgp-1); j++) {


            //Get session times and venue data

            //grand prix record
            String[] gpinfo = c_data[j].split("---");

            //Get flag and TBC
            String[] gpinfo2 = gpinfo[0].split("\\^\\^\\^");

            // Same parsing as the upcoming-rounds loop, applied to records 1 through firstgp-1 so
            // these rounds are listed after the last round.
            String[] gpdetails = gpinfo[1].split("\\^\\^\\^");

            //first session
            String[] event_info_p = gpdetails[1].split(",");

            //last session (race by default)
            String[] event_info_r = gpdetails[Integer.parseInt(gpdetails[0])].split(",");

            //second-to-last session (qualifying or sprint by default)
            String[] event_info_s = gpdetails[Integer.parseInt(gpdetails[0]) - 1].split(",");


            //find the race and the qualifying (or sprint) session
            for (int i = (1); i <= (Integer.parseInt(gpdetails[0])); i++) {
                String[] srch = gpdetails[i].split(",");
                if (srch[5].equals("rac")) {
                    event_info_r = gpdetails[i].split(",");
                }
                if (gpinfo2[4].equals("s")) {
                    if (srch[5].equals("spr")) {
                        event_info_s = gpdetails[i].split(",");
                    }
                } else {
                    if (srch[5].equals("qua")) {
                        event_info_s = gpdetails[i].split(",");
                    }
                }
            }


            //first session date-time
            long event_date = componentTimeToTimestamp(Integer.parseInt(event_info_p[0]), Integer.parseInt(event_info_p[1]), Integer.parseInt(event_info_p[2]), Integer.parseInt(event_info_p[3]), Integer.parseInt(event_info_p[4]));

            // Scaled to milliseconds for the calendar and the date formatters, as in the first
            // loop.
            event_date = event_date * 1000L;
            cal.setTimeInMillis(event_date);
            int mon1 = cal.get(Calendar.MONTH);
            long event_date2 = componentTimeToTimestamp(Integer.parseInt(event_info_r[0]), Integer.parseInt(event_info_r[1]), Integer.parseInt(event_info_r[2]), Integer.parseInt(event_info_r[3]), Integer.parseInt(event_info_r[4]));

            event_date2 = event_date2 * 1000L;
            cal.setTimeInMillis(event_date2);
            int mon3 = cal.get(Calendar.MONTH);

            //qualifying/sprint start date-time
            long event_date3 = componentTimeToTimestamp(Integer.parseInt(event_info_s[0]), Integer.parseInt(event_info_s[1]), Integer.parseInt(event_info_s[2]), Integer.parseInt(event_info_s[3]), Integer.parseInt(event_info_s[4]));

            //qualifying/sprint time
            cal.setTimeInMillis(event_date2);
            // Qualifying or sprint start read in local time for formatting.
            cal.setTimeInMillis(event_date3 * 1000L);

            //events times- format based on user settings
            String ct_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            String ct_minute = String.valueOf(cal.get(Calendar.MINUTE));
            if (ct_hour.length() < 2) {
                ct_hour = "0" + ct_hour;
            }
            if (ct_minute.length() < 2) {
                ct_minute = "0" + ct_minute;
            }
            if (time_format.equals("12_hour")) {


                // Same 12-hour rule as above: 15 becomes "3" with "pm", 0 becomes "12" with "am".
                if (cal.get(Calendar.HOUR_OF_DAY) > 12) {

                    ct_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY)-12);
                } else {
                    ct_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                }
                if (ct_hour.equals("0")) {
                    ct_hour = "12";
                }
                if(cal.get(Calendar.AM_PM) == Calendar.PM){
                    ct_minute = ct_minute + "pm";
                }else {
                    ct_minute = ct_minute + "am";
                }

            }
            String qualifyingTime = ct_hour + ":" + ct_minute;
            cal.setTimeInMillis(event_date2);
            ct_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            ct_minute = String.valueOf(cal.get(Calendar.MINUTE));
            if (ct_hour.length() < 2) {
                ct_hour = "0" + ct_hour;
            }
            if (ct_minute.length() < 2) {
                ct_minute = "0" + ct_minute;
            }
            if (time_format.equals("12_hour")) {
                if (cal.get(Calendar.HOUR_OF_DAY) > 12) {
                    ct_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY) - 12);
                } else {
                    ct_hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                }
                if (ct_hour.equals("0")) {
                    ct_hour = "12";
                }
                if (cal.get(Calendar.AM_PM) == Calendar.PM) {
                    ct_minute = ct_minute + "pm";
                } else {
                    ct_minute = ct_minute + "am";
                }
            }
            String raceTime = ct_hour + ":" + ct_minute;

            //race end date-time
            long chq_date = componentTimeToTimestamp(Integer.parseInt(event_info_r[0]), Integer.parseInt(event_info_r[1]), Integer.parseInt(event_info_r[2]), Integer.parseInt(event_info_r[3]), Integer.parseInt(event_info_r[4]));
            // Race end in seconds, used only for the shading test below.
            chq_date += Integer.parseInt(event_info_r[7]) * 60;


            SimpleDateFormat mnth = new SimpleDateFormat("dd MMM");
            SimpleDateFormat mnth2 = new SimpleDateFormat("dd");
            SimpleDateFormat mnth3 = new SimpleDateFormat("dd MMMM");




            String dateRange = "";
            // Month comparison picks "dd MMM - dd MMMM" across months or "dd - dd MMMM" within one
            // month.
            if (mon1 != mon3) {
                dateRange = mnth.format(event_date) + " - " + mnth3.format(event_date2);
            } else {
                dateRange = mnth2.format(event_date) + " - " + mnth3.format(event_date2);
            }
            dateRange = dateRange.replace(".", "");


            //----------------------
            //get data from res file
            //----------------------
            int resid = 0;
            String fetch = gpinfo2[2];
            // Same double lookup by header field 2: a string for the name and an array for venue
            // fields.
            resid = getResources().getIdentifier(fetch, "string", getActivity().getPackageName());
            String gpName = res.getString(resid);

            int resid2 = 0;
            String fetch2 = gpinfo2[2];
            resid2 = getResources().getIdentifier(fetch2, "array", getActivity().getPackageName());
            String venue[] = res.getStringArray(resid2);


            //----------------------
            //draw results line
            //----------------------
            //Create Layout Inflator
            LayoutInflater inflaterd = LayoutInflater.from(mContext);

            //Create table row
            TableRow tablerow = new TableRow(mContext);
            // Row id is j, from 1 to firstgp-1 in this loop.
            tablerow.setId(j);
            tablerow.setClickable(true);
            tablerow.setFocusable(true);
            tablerow.setForeground(ContextCompat.getDrawable(mContext, R.drawable.ripple_light));

            //Include Table Row
            View vi = inflaterd.inflate(R.layout.inc_results_cal, tablerow, true);

            int resID = mContext.getResources().getIdentifier("flag_" + gpinfo2[1], "drawable", mContext.getPackageName());

            // round number
            TextView roundText = vi.findViewById(R.id.cText1);
            roundText.setText("R" + gpinfo2[0]);

            // grand prix name
            TextView nameText = vi.findViewById(R.id.cText2);
            nameText.setText(" " + gpName);

            // location and date range
            TextView locationText = vi.findViewById(R.id.cText3);


            //Set background colour if round has passed
            //compare to unixTime
            if(unixTime >chq_date) {
                // Every record before firstgp failed the unixTime < race-end test, so these rows
                // are shaded unless the end equals the current second exactly.
                tablerow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.background_standings));
            }

            locationText.setText(venue[6] + " \u2022 " + dateRange);

            ImageView img = vi.findViewById(R.id.cFlag);
            img.setImageResource(resID);
            img.setBackgroundResource(R.drawable.flag_shape_big);
            img.setClipToOutline(true);
            img.setAdjustViewBounds(true);

            //Add the row to table layout
            table_gps.addView(tablerow);

            //Action on selecting a results
            tablerow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), Results.class);
                    // Passes the row id, which is the record index rather than the printed round
                    // number from header field 0.
                    intent.putExtra("whichresults", "" + tablerow.getId());
                    intent.putExtra("whichcircuit", "" + venue[2] + "^_^" + venue[9]);
                    intent.putExtra("whichtimeq", qualifyingTime);
                    intent.putExtra("whichtimef", raceTime);
                    intent.putExtra("whichtbc", gpinfo2[3]);
                    intent.putExtra("whichdetails", gpinfo[3] + "^^^" + venue[4] + "^^^" + venue[5] + "^^^" + gpinfo2[4] + "^^^" + venue[8]);
                    intent.putExtra("whichmap", venue[0] + "^_^" + venue[1] + "^_^" + gpinfo[4]);
                    startActivity(intent);
                }
            });

            //Add divider after the line unless it is the last one
            if (j < (firstgp-1)) {
                //Inflate divider after drawing line
                inflaterd.inflate(R.layout.inc_div, table_gps, true);
            }


        }

    }
    /**
     * Converts date-time fields taken as GMT into epoch seconds. Calendar.MONTH counts from 0, so
     * the month field in the data is read zero-based, and 3 means April. Example: year 1970, month
     * 0, day 1, hour 1, minute 30 returns 5400.
     */
    int componentTimeToTimestamp(int year, int month, int day, int hour, int minute) {
        // A new GMT calendar on each call; second and millisecond are zeroed below so the current
        // time's leftovers do not leak into the result.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Dividing by 1000 gives seconds; the int cast keeps values only up to Integer.MAX_VALUE
        // seconds.
        return (int) (cal.getTimeInMillis() / 1000L);
    }

}
