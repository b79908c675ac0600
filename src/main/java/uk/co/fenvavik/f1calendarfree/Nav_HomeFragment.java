/*
 * Renders the home screen for the next or current race weekend from calendar text cached in shared
 * preferences, falling back to a bundled string resource. checkwhichnext picks the first round
 * whose race has not ended, then fills the header, the circuit facts and two session tables, one
 * in device-local time and one in track time. It then starts either a countdown to the next
 * session or a progress timer during one, and both timers call it again. Tapping a future session
 * row sets or cancels an exact alarm, recorded in a per-session preferences file that checkAlarms
 * reads on each rebuild.
 */
package uk.co.fenvavik.f1calendarfree;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Nav_HomeFragment extends Fragment{
    /**
     * time_format holds the preference value; "12_hour" switches both tables to AM/PM text.
     * fetchco is the meeting name that checkwhichnext looks up, reused as the middle part of an
     * alarm's label.
     */
    String time_format, fetchco;
    /**
     * Info panel that the info button shows and hides.
     */
    LinearLayout tableinfo3;
    /**
     * Kept as fields so each restart can cancel the running instance first and onDestroyView can
     * stop both; a timer left running would keep calling checkwhichnext on its own schedule.
     */
    private CountDownTimer progressF, countdownF;
    /**
     * tabletimes1 is filled in device-local time and tabletimes2 in track time; the radio group
     * keeps exactly one of them visible.
     */
    TableLayout tabletimes1,tabletimes2;
    /**
     * prC is the corner marker made visible only while a session is running.
     */
    FrameLayout prC,coC;
    TextView countdownText,progressText,countFlag;
    /**
     * These four arrays are indexed by session id for first-table rows and by session id + 30 for
     * the same session's second-table row, so one id reaches both copies; 45 slots allow ids up to
     * 14.
     */
    LinearLayout[] sessionIcon = new LinearLayout[45];
    TextView[] talmXa = new TextView[45];
    TextView[] talmXb = new TextView[45];
    ImageView[] almX = new ImageView[45];
    /**
     * Per session id alarm toggle: 1 means no alarm set, 2 means set. It is read and flipped by
     * the row click listener and forced by checkAlarms, with eleven slots for ids 0 to 10.
     */
    int[] rowClick = {1,1,1,1,1,1,1,1,1,1,1};
    LinearLayout headerIcon;
    TextView header1,header2;
    /**
     * 1 marks a row as the last of its day group in the first (X1) or second (X2) table, which
     * selects the "bottom" bullet layout instead of "middle". The click listener and checkAlarms
     * re-inflate with the same choice so the timeline shape survives state changes.
     */
    int[] bulletX1 = new int[6];
    int[] bulletX2 = new int[6];
    /**
     * Start and end, in epoch seconds, of the session the timers follow, and that session's
     * 1-based slot after skipped sessions are packed out; progressFunction treats slot 5 as
     * counting up.
     */
    long strn,strn_end,session_num;
    /**
     * str is the display name of the followed session from session_names; flag is the first "^^^"
     * field of the chosen round's fourth "---" part and is matched against weather blocks.
     */
    String str,flag;
    /**
     * fetch_hc is the string array named by the round's key: [0] and [1] form the map query, [2]
     * is the circuit name, [3] an alternative name or "-", [4] and [5] further facts.
     * session_names is indexed by session id for alarm labels and preference file names.
     */
    String[] fetch_hc;
    String[] session_names;
    /**
     * am, intent and pendingIntent are reassigned on each use by the click listener and
     * checkAlarms; the PendingIntent only has to match the scheduled one for cancel to work.
     */
    AlarmManager am;
    Intent intent;
    PendingIntent pendingIntent;
    /**
     * Snapshot of the clock in epoch seconds taken at the start of each checkwhichnext; every
     * past, future and in-progress decision for rows uses this one value.
     */
    long unixTime;
    /**
     * Alarm lead time in seconds. Row tags and stored alarm ids hold session start minus this
     * value, so it is part of the key that checkAlarms compares.
     */
    int alarm_offset;
    /**
     * Set when the countdown reaches the alarm lead time, so the checkwhichnext it triggers
     * redraws the rows without starting a second countdown; reset when the countdown finishes.
     */
    Boolean x_mins_tag;
    /**
     * Result of the session search: 2 means none found, 1 means an upcoming session (countdown), 3
     * means a session in progress (progress timer).
     */
    int xfs;
    /**
     * Root view returned by onCreateView; all later findViewById calls go through it, so those
     * methods need onCreateView to have run first.
     */
    View view;
    private Context mContext;
    Resources res;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root parameters are not resolved against a
        // container.
        view = inflater.inflate(R.layout.nav_fragment_home,null);
        mContext = getContext();
        res = getResources();

        // Default preferences hold user settings; fetched feed data lives in the separate named
        // file used elsewhere.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        time_format = prefs.getString("timeformat", "24_hour");

        // The setting is minutes stored as text; "10" becomes 600 seconds. It is read once per
        // view creation, so a changed setting applies the next time the view is created.
        // Non-numeric text throws here.
        alarm_offset = Integer.parseInt(prefs.getString("alarmoffset", "0").toString())*60;

        countdownText = view.findViewById(R.id.countdownText);
        progressText = view.findViewById(R.id.progressText);
        countFlag = view.findViewById(R.id.countFlag);
        tabletimes1 = view.findViewById(R.id.tabletimes1);
        tabletimes2 = view.findViewById(R.id.tabletimes2);
        tableinfo3 = view.findViewById(R.id.tableinfo3);

        // Used both to schedule alarms in the click listener and to cancel stale ones in
        // checkAlarms.
        am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // Must start false so the first checkwhichnext starts the countdown when a session is
        // upcoming.
        x_mins_tag = false;

        prC = view.findViewById(R.id.progressCorner);

        // The vector icons below are wrapped before tinting so the tint applies to that wrapped
        // instance only.
        ImageView cocImage = view.findViewById(R.id.progressTriangle);
        Drawable drawable = VectorDrawableCompat.create(mContext.getResources(), R.drawable.new_triangle, null);
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, R.color.InProgress));
        cocImage.setImageDrawable(drawable);

        ImageView maplink_img = view.findViewById(R.id.maplink_img);
        Drawable drawable2 = VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_ui_export, null);
        drawable2 = DrawableCompat.wrap(drawable2);
        DrawableCompat.setTint(drawable2, ContextCompat.getColor(mContext, R.color.white90));
        maplink_img.setImageDrawable(drawable2);

        ImageView info_img = view.findViewById(R.id.info_img);
        Drawable drawable3 = VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_help, null);
        drawable3 = DrawableCompat.wrap(drawable3);
        DrawableCompat.setTint(drawable3, ContextCompat.getColor(mContext, R.color.black90));
        info_img.setImageDrawable(drawable3);

        LinearLayout info_button_wrap = view.findViewById(R.id.info_button_wrap);
        info_button_wrap.setClickable(true);
        info_button_wrap.setFocusable(true);
        info_button_wrap.setForeground(ContextCompat.getDrawable(mContext, R.drawable.ripple_dark));

        // Draws immediately from cached or bundled data; FetchAllData redraws once its download
        // succeeds, and checkwhichnext clears the tables first, so calling it twice leaves no
        // duplicate rows.
        checkwhichnext();

        // Runs the download off the main thread; its onPostExecute saves the sections and calls
        // the render methods again.
        new FetchAllData().execute();

        // Needs the hosting activity to contain the bottom navigation view with the news item,
        // since the badge is set there.
        badgeNewsChecker();

        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId){
                // Switching tabs only toggles visibility; both tables stay built, so alarm changes
                // made in one show in the other.
                switch (checkedId) {
                    case R.id.radio_yt:
                        tabletimes1.setVisibility(View.VISIBLE);
                        tabletimes2.setVisibility(View.GONE);
                        break;
                    case R.id.radio_tt:
                        tabletimes2.setVisibility(View.VISIBLE);
                        tabletimes1.setVisibility(View.GONE);
                        break;
                }
            }
        });

        info_button_wrap.setOnClickListener ( new View.OnClickListener () {
            public void onClick(View v)
            {
                // Toggles the circuit info panel between visible and gone on each tap.
                if (tableinfo3.getVisibility() == View.VISIBLE) {tableinfo3.setVisibility(View.GONE);}
                else {tableinfo3.setVisibility(View.VISIBLE);}
            }
        } );

        LinearLayout maplink = view.findViewById(R.id.maplink);
        maplink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fetch_hc is filled by checkwhichnext for the round on screen, so the link
                // follows whichever round was rendered last.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/search/?api=1&query=" + fetch_hc[0] +"&query_place_id=" + fetch_hc[1]));
                startActivity(webIntent);
            }
        });

        LinearLayout messageUpdateBox = view.findViewById(R.id.messageUpdateBox);
        messageUpdateBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store URL string resource in whatever app handles ACTION_VIEW.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.storeurl)));
                startActivity(webIntent);
            }
        });

        return view;
    }

    /**
     * Shows a count on the news tab: it keeps items from the enabled sources, sorts them newest
     * first and counts how many of the top eleven are newer than the last-read timestamp.
     */
    public void badgeNewsChecker() {
        // Each source flag defaults to true or false when the user has never touched the setting.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        Boolean bbc = settings.getBoolean("bbc", true);
        Boolean crash = settings.getBoolean("crash", true);
        Boolean motorsport = settings.getBoolean("motorsport", true);
        Boolean pitpass = settings.getBoolean("pitpass", true);
        Boolean sky = settings.getBoolean("sky", false);
        Boolean autosport = settings.getBoolean("autosport", false);
        Boolean espn = settings.getBoolean("espn", false);
        Boolean f1i = settings.getBoolean("f1i", true);
        Boolean moweek = settings.getBoolean("moweek", true);
        Boolean therace = settings.getBoolean("therace", true);
        // Always true here, so a shown badge always carries a number.
        Boolean badgeCount = true;
        Long lastread;
        int a = 0;

        // Feed sections live in the named preferences file that SaveStrings writes to.
        SharedPreferences prefs_load = mContext.getSharedPreferences(res.getString(R.string.spname), Context.MODE_PRIVATE);
        String str_news = prefs_load.getString("co1_news", "null");
        // "co1_news_latest" holds the last-read timestamp as text; the default 0 means never read,
        // which suppresses the badge below.
        lastread = Long.parseLong(prefs_load.getString("co1_news_latest", "0"));

        // Decides which regional variant of one source is kept and relabelled.
        String language = Locale.getDefault().getLanguage();

        // check if data exists first, otherwise return nothing on restart
        if(!str_news.equals("null")) {

            // Items are separated by "_*_" and fields by "^^^"; field 0 is parsed as a long
            // timestamp and field 5 is the source name that the filters compare.
            String[] news = str_news.split("\\_\\*\\_");
            String[] newsUpdated;
            String[] lists;
            String tmp = "";

            for (int i = 0; i < news.length; i++) {
                lists = news[i].split("\\^\\^\\^");

                // Languages other than es and ca keep one variant of that source: Italian keeps
                // the "it"-prefixed name and renames it, others keep the unprefixed one, while es
                // and ca keep the "es"-prefixed one renamed. The renamed text replaces every
                // occurrence in the item.
                if (!language.equals("es") && !language.equals("ca")) {

                    // Each kept item is appended with a trailing "_*_" so tmp can be split again
                    // the same way.
                    if(language.equals("it")) {
                        if(motorsport && (lists[5].equals("itMotorsport.com"))) {
                            news[i] = news[i].replace("itMotorsport.com","Motorsport.com");
                            tmp = tmp + news[i] + "_*_";
                        }
                    }
                    else {
                        if (motorsport && (lists[5].equals("Motorsport.com"))) {
                            tmp = tmp + news[i] + "_*_";
                        }
                    }
                }
                else {
                    if(motorsport && (lists[5].equals("esMotorsport.com"))) {
                        news[i] = news[i].replace("esMotorsport.com","Motorsport.com");
                        tmp = tmp + news[i] + "_*_";
                    }
                }

                // Each enabled source appends matching items; since every test compares field 5
                // with a different name, an item is appended at most once.
                if(crash && (lists[5].equals("Crash.Net"))) {
                    tmp = tmp + news[i] + "_*_";
                }
                if(bbc && (lists[5].equals("BBC"))) {
                    tmp = tmp + news[i] + "_*_";
                }
                if(pitpass && (lists[5].equals("Pitpass"))) {
                    tmp = tmp + news[i] + "_*_";
                }
                if(sky && (lists[5].equals("Sky Sports"))) {
                    tmp = tmp + news[i] + "_*_";
                }
                if(autosport && (lists[5].equals("Autosport"))) {
                    tmp = tmp + news[i] + "_*_";
                }
                if(f1i && (lists[5].equals("F1i.com"))) {
                    tmp = tmp + news[i] + "_*_";
                }
                if(espn && (lists[5].equals("ESPN"))) {
                    tmp = tmp + news[i] + "_*_";
                }
                if(moweek && (lists[5].equals("Motorsport Week"))) {
                    tmp = tmp + news[i] + "_*_";
                }
                if(therace && (lists[5].equals("The Race"))) {
                    tmp = tmp + news[i] + "_*_";
                }
            }

            // split drops the empty piece after the final separator; when nothing passed the
            // filters, tmp is empty and this yields one empty string.
            newsUpdated = tmp.split("\\_\\*\\_");

            // Reverse order on whole strings puts the largest leading timestamp first as long as
            // timestamps have the same number of digits, since comparison is by characters.
            Arrays.sort(newsUpdated, Collections.reverseOrder());

            String[] latest = newsUpdated[0].split("\\^\\^\\^");
            long latestinfo = 0;
            try {
                // An empty list makes this parse fail; latestinfo then stays 0 and no badge is
                // shown.
                latestinfo = Long.parseLong(latest[0]);
            } catch (Throwable t) {
            }

            // Count the latest news, according to users filters.
            try {
                // Counts newer items among at most the first eleven; with fewer items the
                // out-of-range index throws and is caught, keeping the count so far. Example:
                // lastread 100 with items 300, 200, 100 gives a = 2.
                for (int i = 0; i < 11; i++) {
                    String[] latest2 = newsUpdated[i].split("\\^\\^\\^");
                    if (lastread < Long.parseLong(latest2[0])) {
                        a++;
                    }
                }
            } catch (Throwable t) {
            }

            // The number is stored only when something newer exists and the user has read news
            // before.
            if (lastread < latestinfo && lastread != 0) {
                SaveStrings("co1_badgenumber", String.valueOf(a));
            }

            // getActivity() must be attached here, since this also runs from onPostExecute after
            // the download.
            BottomNavigationView navigation = getActivity().findViewById(R.id.navigation);
            MenuItem newsButton = navigation.getMenu().findItem(R.id.navigation_news);
            // Removing first clears a stale badge when there is nothing new.
            navigation.removeBadge(newsButton.getItemId());
            if (lastread < latestinfo && lastread != 0) {
                BadgeDrawable badge = navigation.getOrCreateBadge(newsButton.getItemId());
                badge.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                badge.setBadgeTextColor(ContextCompat.getColor(mContext, R.color.white90));
                if (badgeCount) {
                    // Limits the badge text to two characters, so large counts are shortened.
                    badge.setMaxCharacterCount(2);
                    badge.setNumber(a);
                }
            }
        }
    }

    /**
     * Finds the round and session to show, renders header, circuit facts, both tables and the
     * timers, then weather. It runs on creation, after the download, at timer ends and at the
     * alarm lead time, and rebuilds the tables from scratch each time.
     */
    public void checkwhichnext() {
        // Epoch seconds, compared with componentTimeToTimestamp results, which are also seconds.
        unixTime = System.currentTimeMillis() / 1000L;
        String[] sliced;
        // Bundled calendar used when no download has been saved yet.
        String calendarData =  res.getString(R.string.calendarData);
        int next = 0, off = 0, race_show;
        long testtime;

        SharedPreferences prefs_load = mContext.getSharedPreferences(res.getString(R.string.spname), Context.MODE_PRIVATE);
        // "null" is the sentinel for a missing key, matching the check below.
        String str_load = prefs_load.getString("co1_calendar", "null");

        // check if data exists first
        if(!str_load.equals("null")) {
            calendarData = str_load;
            // FetchAllData appends "\n" after each line it reads, so line breaks are stripped
            // before splitting on "**" and "---".
            calendarData = calendarData.replaceAll("[\n\r]", "");
        }

        // The calendar text is split on "**". Entry 0 carries the number of rounds after "---",
        // and entries 1 to rounds hold them. Within a round, "---" separates fields 0 to 3, and
        // field 1 lists the session count followed by one comma-separated record per session. In
        // each record, indexes 0 to 4 are year, month, day, hour and minute in GMT; 5 is the name
        // key; 6 is the id, where "0" means skipped; and 7 is the duration in minutes.
        String[] st = calendarData.split("\\*\\*");

        // Entry 0 is "label---count"; a non-numeric count throws here, before anything is drawn.
        int rounds = Integer.parseInt(st[0].split("---")[1]);

        for (int i = 1; i <= rounds; i++) {
            String[] round = st[i].split("---");
            // am1_sliced[0] is the session count, and entries 1 to that count are the session
            // records.
            String[] am1_sliced = round[1].split("\\^\\^\\^");
            sliced = round[3].split("\\^\\^\\^");
            // Defaults to the last session record; the loop below replaces it with a record named
            // "rac", the last one if several match.
            String[] session = am1_sliced[Integer.parseInt(am1_sliced[0])].split(",");

            for (int loop_session = 1; loop_session <= Integer.parseInt(am1_sliced[0]); loop_session++) {
                String[] session3 = am1_sliced[loop_session].split(",");
                if (session3[5].equals("rac") == true) {
                    session = am1_sliced[loop_session].split(",");
                }
            }

            // Race start in epoch seconds; adding the duration gives its end. Example: start
            // 1,000,000 with 120 minutes gives testtime 1,007,200, so this round counts as next
            // until that second.
            race_show = componentTimeToTimestamp(Integer.parseInt(session[0]), Integer.parseInt(session[1]), Integer.parseInt(session[2]), Integer.parseInt(session[3]), Integer.parseInt(session[4]));
            testtime = race_show + Integer.parseInt(session[7]) * 60;

            // off stops later rounds from overriding the first unfinished one, which relies on
            // rounds being listed in date order.
            if ((unixTime < testtime) && (off == 0)) {
                flag = sliced[0];
                next = i;
                off = 1;
            }
        }
        // When every race is over, next becomes rounds+1. This relies on the data holding one extra
        // entry after the last round, which the "UPCOMING SEASON" branch below then shows as R1.
        if (off != 1) {
            // Beyond here next is always set and off is 1.
            off = 1; next = rounds+1;
        }
        // Runs exactly once; it re-reads the chosen round, sets flag for weatherFunction and moves
        // off to 2, which the next block requires.
        for (int i2 = 1; i2 < 2; i2++) {
            if (off == 1) {
                String[] round = st[next].split("---");
                String[] am1_sliced = round[1].split("\\^\\^\\^");
                sliced = round[3].split("\\^\\^\\^");

                String[] session = am1_sliced[Integer.parseInt(am1_sliced[0])].split(",");

                for (int loop_session = 1; loop_session <= Integer.parseInt(am1_sliced[0]); loop_session++) {
                    String[] session3 = am1_sliced[loop_session].split(",");
                    if (session3[5].equals("rac") == true) {
                        session = am1_sliced[loop_session].split(",");
                    }
                }

                race_show = componentTimeToTimestamp(Integer.parseInt(session[0]), Integer.parseInt(session[1]), Integer.parseInt(session[2]), Integer.parseInt(session[3]), Integer.parseInt(session[4]));
                flag = sliced[0];
                off = 2;
            }
        }
        // Always true at this point, so the rendering below runs on every call.
        if (off == 2) {
            String[] roundFields = st[next].split("---");
            // Fields of the chosen round: am0 holds [0] round number, [1] flag key, [2] resource
            // key, [3] "1" for unconfirmed times, [4] format ("sq", "s" or other); am1 has GMT
            // session records, am2 track-local ones, am3 [0] image key, [1] and [2] lap counts,
            // [3] length in km, [4] corner counts.
            String[] am0 = roundFields[0].split("\\^\\^\\^");
            String[] am1 = roundFields[1].split("\\^\\^\\^");
            String[] am2 = roundFields[2].split("\\^\\^\\^");
            String[] am3 = roundFields[3].split("\\^\\^\\^");
            // Exactly five session records are read, so a round with fewer throws here.
            String[] line1 = am1[1].split(",");
            String[] line2 = am1[2].split(",");
            String[] line3 = am1[3].split(",");
            String[] line4 = am1[4].split(",");
            String[] line5 = am1[5].split(",");
            // These local arrays shadow the fields of the same name; this.str is used below to
            // reach the field.
            long[] str = new long[8];
            long[] str_end = new long[8];

            String time0 = "";

            int latest = 0, bullet = 0;

            // Collect start and end times of the sessions not marked "0", packed from index 1.
            if (!(line1[6].equals("0"))) {
                // Sessions whose id is "0" are skipped and later ones move down a slot. Example:
                // record 1 skipped gives latest 1, so record 2 lands in slot 1; unused trailing
                // slots stay 0 and never count as upcoming.
                str[1] = componentTimeToTimestamp(Integer.parseInt(line1[0]), Integer.parseInt(line1[1]), Integer.parseInt(line1[2]), Integer.parseInt(line1[3]), Integer.parseInt(line1[4]));
                str_end[1] = str[1] + Integer.parseInt(line1[7]) * 60;
                latest = 2;
            } else {
                latest = 1;
            }
            if (!(line2[6].equals("0"))) {
                str[latest] = componentTimeToTimestamp(Integer.parseInt(line2[0]), Integer.parseInt(line2[1]), Integer.parseInt(line2[2]), Integer.parseInt(line2[3]), Integer.parseInt(line2[4]));
                str_end[latest] = str[latest] + Integer.parseInt(line2[7]) * 60;
                latest++;
            }
            if (!(line3[6].equals("0"))) {
                str[latest] = componentTimeToTimestamp(Integer.parseInt(line3[0]), Integer.parseInt(line3[1]), Integer.parseInt(line3[2]), Integer.parseInt(line3[3]), Integer.parseInt(line3[4]));
                str_end[latest] = str[latest] + Integer.parseInt(line3[7]) * 60;
                latest++;
            }
            if (!(line4[6].equals("0"))) {
                str[latest] = componentTimeToTimestamp(Integer.parseInt(line4[0]), Integer.parseInt(line4[1]), Integer.parseInt(line4[2]), Integer.parseInt(line4[3]), Integer.parseInt(line4[4]));
                str_end[latest] = str[latest] + Integer.parseInt(line4[7]) * 60;
                latest++;
            }
            if (!(line5[6].equals("0"))) {
                str[latest] = componentTimeToTimestamp(Integer.parseInt(line5[0]), Integer.parseInt(line5[1]), Integer.parseInt(line5[2]), Integer.parseInt(line5[3]), Integer.parseInt(line5[4]));
                str_end[latest] = str[latest] + Integer.parseInt(line5[7]) * 60;
            }
            xfs = 2; strn = 0; strn_end = 0; session_num = 0;
            // First pass takes the earliest slot still in the future; the xfs == 2 test keeps only
            // the first match. The name list follows the weekend format in am0[4].
            for (int ts_num = 1; ts_num <= 5; ts_num++) {
                if (unixTime < str[ts_num] && xfs == 2) {
                    xfs = 1; strn = str[ts_num]; strn_end = str_end[ts_num];
                    if(am0[4].equals("sq")) {
                        session_names = res.getStringArray(R.array.session_names_sprint_quali);
                    }
                    else if(am0[4].equals("s")) {
                        session_names = res.getStringArray(R.array.session_names_sprint);
                    }
                    else {
                        session_names = res.getStringArray(R.array.session_names);
                    }
                    // Slot numbers index session_names, so after packing the name follows slot
                    // order, not record order.
                    this.str = session_names[ts_num];
                    session_num = ts_num;
                }
            }
            // Second pass overrides the first with any session running now. Zero slots fail the
            // end check (unixTime <= 0), so they are never chosen.
            for (int ts_num2 = 1; ts_num2 <= 5; ts_num2++) {
                if (unixTime >= str[ts_num2]) {
                    if (unixTime <= str_end[ts_num2]) {
                        xfs = 3; strn = str[ts_num2]; strn_end = str_end[ts_num2];
                        if (am0[4].equals("sq")) {
                            session_names = res.getStringArray(R.array.session_names_sprint_quali);
                        }
                        else if(am0[4].equals("s")) {
                            session_names = res.getStringArray(R.array.session_names_sprint);
                        }
                        else {
                            session_names = res.getStringArray(R.array.session_names);
                        }
                        this.str = session_names[ts_num2];
                        session_num = ts_num2;
                    }
                }
            }
            // Round number as text; it also decides below whether this is the extra next-season
            // entry.
            time0 = am0[0];

            // getIdentifier returns 0 when no resource has that name, and getString(0) then
            // throws, so every round key needs a matching string and array resource.
            int resID = mContext.getResources().getIdentifier(am0[2], "string", mContext.getPackageName());
            fetchco = res.getString(resID);

            int resID_HC = mContext.getResources().getIdentifier(am0[2], "array", mContext.getPackageName());
            fetch_hc = res.getStringArray(resID_HC);

            int resID2 = mContext.getResources().getIdentifier("flag_" + am0[1], "drawable", mContext.getPackageName());
            ImageView imgView = view.findViewById(R.id.img_wrap_flag);
            imgView.setImageResource(resID2);
            imgView.setBackgroundResource(R.drawable.flag_shape_big);
            imgView.setClipToOutline(true);
            imgView.setAdjustViewBounds(true);

            TextView pp0 = view.findViewById(R.id.pp0);
            TextView pp1a = view.findViewById(R.id.pp1a);
            // A round number above the count of rounds can only come from the extra entry chosen
            // when the season is over, which is shown as R1.
            int at_time_shown = Integer.valueOf(time0);

            if (xfs == 3) {
                pp0.setText("CURRENT SESSION");
                pp1a.setText("R"+time0);
            }
            else{
                if(at_time_shown > rounds) {
                    pp0.setText("UPCOMING SEASON");
                    pp1a.setText("R1");
                }
                else {
                    pp0.setText("UPCOMING SESSION");
                    pp1a.setText("R"+time0);
                }
            }
            TextView pp1 = view.findViewById(R.id.pp1);
            pp1.setText(" "+fetchco+" ");

            // Photo and track-map drawables are found by prefixing the same am3[0] key with "p_"
            // and "n2_".
            int resID3 = mContext.getResources().getIdentifier("p_" + am3[0], "drawable", mContext.getPackageName());
            ImageView imgView1 = view.findViewById(R.id.home_photo);
            imgView1.setImageResource(resID3);

            int resID4 = mContext.getResources().getIdentifier("n2_" + am3[0], "drawable", mContext.getPackageName());
            ImageView imgView2 = view.findViewById(R.id.track_map);
            imgView2.setImageResource(resID4);


            TextView pp2 = view.findViewById(R.id.pp2);
            pp2.setText(this.str);

            TextView hc_name = view.findViewById(R.id.hc_name);
            hc_name.setText(fetch_hc[2]);
            // am3[4] holds three "*"-separated counts, shown below as total (left, right).
            String[]  info = am3[4].split("\\*");

            TextView hc_track = view.findViewById(R.id.hc_track);
            // Kilometres to miles by 0.6214: "5.412" gives 3.36302, shown as "3.363 mi"; Locale.UK
            // keeps a dot as the decimal mark whatever the device locale.
            float lengthinmiles = Float.parseFloat(am3[3])*0.6214F;
            hc_track.setText(am3[3]+" km \u2022 "+ String.format(Locale.UK,"%.3f",lengthinmiles) + " mi");

            TextView hc_laps = view.findViewById(R.id.hc_laps);
            hc_laps.setText(info[0]+" ("+info[1]+" left, "+info[2]+" right)");

            TextView hc_first = view.findViewById(R.id.hc_first);
            hc_first.setText(fetch_hc[4]);

            TextView hc_record = view.findViewById(R.id.hc_record);
            hc_record.setText(fetch_hc[5]);

            TextView hc_aka1 = view.findViewById(R.id.hc_aka1);
            TextView hc_aka2 = view.findViewById(R.id.hc_aka2);
            // "-" means no alternative name, so both the label and its value are hidden.
            if (fetch_hc[3].equals("-")) {
                hc_aka1.setVisibility(View.GONE);
                hc_aka2.setVisibility(View.GONE);
            }
            else{
                hc_aka2.setText(fetch_hc[3]);
            }

            // Loops below run up to this count, while the arrays only have slots 1 to 5.
            int session_count = Integer.parseInt(am1[0]);

            String[][] have_time;
            have_time = new String[6][];
            String[][] have_start_time;
            have_start_time = new String[6][];
            String[][] have_end_time;
            have_end_time = new String[6][];

            // have_time holds GMT records, whose [5] name key, [6] id and [7] duration feed the
            // rows. have_start_time and have_end_time are two separate splits of the track-local
            // records ([3] hour, [4] minute), so editing the end copy leaves the start untouched.
            have_time[1] = am1[1].split(",");
            have_time[2] = am1[2].split(",");
            have_time[3] = am1[3].split(",");
            have_time[4] = am1[4].split(",");
            have_time[5] = am1[5].split(",");

            have_start_time[1] = am2[1].split(",");
            have_start_time[2] = am2[2].split(",");
            have_start_time[3] = am2[3].split(",");
            have_start_time[4] = am2[4].split(",");
            have_start_time[5] = am2[5].split(",");

            have_end_time[1] = am2[1].split(",");
            have_end_time[2] = am2[2].split(",");
            have_end_time[3] = am2[3].split(",");
            have_end_time[4] = am2[4].split(",");
            have_end_time[5] = am2[5].split(",");

            for (int i = 1; i <= session_count; i++) {
                // End minute = start minute + duration, with whole hours carried into the hour.
                // Example: 14:30 plus 90 gives minute 120, ppp 2, so the end is 16:"00".
                have_end_time[i][4] = String.valueOf(Integer.parseInt(have_start_time[i][4]) + Integer.parseInt(have_time[i][7]));

                int pp = Integer.parseInt(have_end_time[i][4]);
                int ppp = pp / 60;
                if (ppp >= 1) {
                    have_end_time[i][3] = String.valueOf(Integer.parseInt(have_start_time[i][3]) + ppp);
                    have_end_time[i][4] = String.format("%02d", Integer.parseInt(have_end_time[i][4]) - (ppp * 60));
                }
            }

            // Track times are converted to 12-hour text in place: hours 12 to 23 get " PM", hours
            // above 12 drop by 12, the rest get " AM". Example: 15 becomes "3" PM, 12 stays "12"
            // PM.
            if (time_format.equals("12_hour")) {
                    int[] s_time_12_3 = new int[12];
                    int[] e_time_12_3 = new int[12];

                    // All five slots are read here even when session_count is lower, so each of
                    // the five records needs an hour field.
                    s_time_12_3[1] = new Integer(have_start_time[1][3].toString()).intValue();
                    e_time_12_3[1] = new Integer(have_end_time[1][3].toString()).intValue();
                    s_time_12_3[2] = new Integer(have_start_time[2][3].toString()).intValue();
                    e_time_12_3[2] = new Integer(have_end_time[2][3].toString()).intValue();
                    s_time_12_3[3] = new Integer(have_start_time[3][3].toString()).intValue();
                    e_time_12_3[3] = new Integer(have_end_time[3][3].toString()).intValue();
                    s_time_12_3[4] = new Integer(have_start_time[4][3].toString()).intValue();
                    e_time_12_3[4] = new Integer(have_end_time[4][3].toString()).intValue();
                    s_time_12_3[5] = new Integer(have_start_time[5][3].toString()).intValue();
                    e_time_12_3[5] = new Integer(have_end_time[5][3].toString()).intValue();

                    for (int i2 = 1; i2 <= session_count; i2++) {
                        if (s_time_12_3[i2] > 11) {
                            have_start_time[i2][4] = have_start_time[i2][4] + " PM";
                        } else {
                            have_start_time[i2][3] = s_time_12_3[i2] + "";
                            have_start_time[i2][4] = have_start_time[i2][4] + " AM";
                        }
                        if (s_time_12_3[i2] > 12) {
                            s_time_12_3[i2] = s_time_12_3[i2] - 12;
                            have_start_time[i2][3] = s_time_12_3[i2] + "";
                        }

                        if (e_time_12_3[i2] > 11) {
                            have_end_time[i2][4] = have_end_time[i2][4] + " PM";
                        } else {
                            have_end_time[i2][3] = e_time_12_3[i2] + "";
                            have_end_time[i2][4] = have_end_time[i2][4] + " AM";
                        }
                        if (e_time_12_3[i2] > 12) {
                            e_time_12_3[i2] = e_time_12_3[i2] - 12;
                            have_end_time[i2][3] = e_time_12_3[i2] + "";
                        }


                        // When start and end share AM or PM, the start loses its suffix so a range
                        // reads "1:00 - 2:30 PM"; addSession puts it back for single-time rows.
                        if (have_start_time[i2][4].contains("AM") && have_end_time[i2][4].contains("AM") || have_start_time[i2][4].contains("PM") && have_end_time[i2][4].contains("PM")) {
                            String[] timeParts = have_start_time[i2][4].split(" ");
                            have_start_time[i2][4] = timeParts[0];
                        }
                    }
                }
            // Device time zone, so the first table shows each GMT session time as local wall-clock
            // time.
            Calendar cal = new GregorianCalendar(TimeZone.getDefault());

            long[] epoch = new long[12];
            long[] epoch_end = new long[12];
            int[] day_of_week = new int[12];
            String[] multiDay24 = new String[12];
            String[] multiDayMM24 = new String[12];
            String[] multiDay24_end = new String[12];
            String[] multiDayMM24_end = new String[12];

            for (int i3 = 1; i3 <= session_count; i3++) {
                // GMT epoch seconds for the session, converted to local weekday, hour and minute.
                // The weekday decides where day headers fall in the first table.
                epoch[i3] =  componentTimeToTimestamp(Integer.parseInt(am1[i3].split(",")[0]),Integer.parseInt(am1[i3].split(",")[1]),Integer.parseInt(am1[i3].split(",")[2]),Integer.parseInt(am1[i3].split(",")[3]),Integer.parseInt(am1[i3].split(",")[4]));
                cal.setTimeInMillis((epoch[i3]) * 1000l);
                day_of_week[i3] = cal.get(Calendar.DAY_OF_WEEK);
                multiDay24[i3] = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                multiDayMM24[i3] = String.valueOf(cal.get(Calendar.MINUTE));

                // Pads to two digits, so 9:05 shows as "09:05" in 24-hour mode.
                if (multiDay24[i3].length() < 2) {
                    multiDay24[i3] = "0" + multiDay24[i3];
                }
                if (multiDayMM24[i3].length() < 2) {
                    multiDayMM24[i3] = "0" + multiDayMM24[i3];
                }
                if (time_format.equals("12_hour")) {
                    // 12-hour conversion: hours 13 to 23 drop by 12 and hour 0 becomes "12"; AM_PM
                    // 1 means PM. Example: 00:15 gives "12" and "15 AM"; 13:05 gives "1" and "05
                    // PM".
                    if (cal.get(Calendar.HOUR_OF_DAY) > 12) {
                        multiDay24[i3] = String.valueOf(cal.get(Calendar.HOUR_OF_DAY) - 12);
                    } else {
                        multiDay24[i3] = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                    }
                    if (multiDay24[i3].equals("0")) {
                        multiDay24[i3] = "12";
                    }
                    if (cal.get(Calendar.AM_PM) == 1) {
                        multiDayMM24[i3] = multiDayMM24[i3] + " PM";
                    } else {
                        multiDayMM24[i3] = multiDayMM24[i3] + " AM";
                    }
                }

                cal.setTimeInMillis((epoch[i3]) * 1000l);
                // The end is computed by adding the duration on the calendar, so ends past
                // midnight or across a clock change get the right local hour.
                cal.add(Calendar.MINUTE, Integer.parseInt(am1[i3].split(",")[7]));
                multiDay24_end[i3] = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                multiDayMM24_end[i3] = String.valueOf(cal.get(Calendar.MINUTE));

                // End in epoch seconds, used for past and in-progress checks rather than for
                // display.
                epoch_end[i3] = epoch[i3] + (Integer.parseInt(am1[i3].split(",")[7])*60);
                if (multiDay24_end[i3].length() < 2) {
                    multiDay24_end[i3] = "0" + multiDay24_end[i3];
                }
                if (multiDayMM24_end[i3].length() < 2) {
                    multiDayMM24_end[i3] = "0" + multiDayMM24_end[i3];
                }
                if (time_format.equals("12_hour")) {
                    if (cal.get(Calendar.HOUR_OF_DAY) > 12) {
                        multiDay24_end[i3] = String.valueOf(cal.get(Calendar.HOUR_OF_DAY) - 12);
                    } else {
                        multiDay24_end[i3] = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                    }
                    if (multiDay24_end[i3].equals("0")) {
                        multiDay24_end[i3] = "12";
                    }
                    if (cal.get(Calendar.AM_PM) == 1) {
                        multiDayMM24_end[i3] = multiDayMM24_end[i3] + " PM";
                    } else {
                        multiDayMM24_end[i3] = multiDayMM24_end[i3] + " AM";
                    }

                    // Same suffix rule as the track table: the start minute loses AM or PM when
                    // the end has the same one.
                    if (multiDayMM24[i3].contains("AM") && multiDayMM24_end[i3].contains("AM") || multiDayMM24[i3].contains("PM") && multiDayMM24_end[i3].contains("PM")) {
                        String[] timeParts = multiDayMM24[i3].split(" ");
                        multiDayMM24[i3] = timeParts[0];
                    }

                }
            }

            // Each call rebuilds both tables, so earlier rows and their bullet state are dropped
            // first.
            tabletimes1.removeAllViews();
            tabletimes2.removeAllViews();

            // First table, in local time
            addDay1(epoch[1]);

            // A session ends its day group when the next session's local weekday differs. Before
            // the next header is added, the current header is greyed if that day's session has
            // ended; after addDay1, headerIcon and header1/2 refer to the new header.
            if (day_of_week[1] != day_of_week[2]) { bulletX1[1] = 1; bullet = 1; } else { bulletX1[1] = 0; bullet = 0; }
            addSession1(1, am0[3], have_time[1][6], have_time[1][5], epoch[1], epoch_end[1], multiDay24[1], multiDayMM24[1], multiDay24_end[1], multiDayMM24_end[1], bullet, "0");
            if (day_of_week[1] != day_of_week[2]) {
                if ((unixTime) > epoch_end[1]) {
                    this.headerIcon.removeAllViews();
                    LayoutInflater headerInflater =  LayoutInflater.from(mContext);
                    headerInflater.inflate(R.layout.t7_inc_down_top_gone, this.headerIcon , true);
                    this.header1.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
                    this.header2.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
                }

                addDay1(epoch[2]);
            }

            if (day_of_week[2] != day_of_week[3]) { bulletX1[2] = 1; bullet = 1; } else { bulletX1[2] = 0; bullet = 0; }
            // Each call updates the per-id widget arrays, which the click listener and checkAlarms
            // use later.
            addSession1(2, am0[3], have_time[2][6], have_time[2][5], epoch[2], epoch_end[2], multiDay24[2], multiDayMM24[2], multiDay24_end[2], multiDayMM24_end[2], bullet, "0");
            if (day_of_week[2] != day_of_week[3]) {
                if ((unixTime) > epoch_end[2]) {
                    this.headerIcon.removeAllViews();
                    LayoutInflater headerInflater =  LayoutInflater.from(mContext);
                    headerInflater.inflate(R.layout.t7_inc_down_top_gone, this.headerIcon , true);
                    this.header1.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
                    this.header2.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
                }

                addDay1(epoch[3]);
            }

            if (day_of_week[3] != day_of_week[4]) { bulletX1[3] = 1; bullet = 1; } else { bulletX1[3] = 0; bullet = 0; }
            // Session 3 shows the lap count from am3[2]; session 5 below uses am3[1]. "0" means no
            // lap text.
            addSession1(3, am0[3], have_time[3][6], have_time[3][5], epoch[3], epoch_end[3], multiDay24[3], multiDayMM24[3], multiDay24_end[3], multiDayMM24_end[3], bullet, am3[2]);
            if (day_of_week[3] != day_of_week[4]) {
                if ((unixTime) > epoch_end[3]) {
                    this.headerIcon.removeAllViews();
                    LayoutInflater headerInflater =  LayoutInflater.from(mContext);
                    headerInflater.inflate(R.layout.t7_inc_down_top_gone, this.headerIcon , true);
                    this.header1.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
                    this.header2.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
                }

                addDay1(epoch[4]);
            }

            if (day_of_week[4] != day_of_week[5]) { bulletX1[4] = 1; bullet = 1; } else { bulletX1[4] = 0; bullet = 0; }
            addSession1(4, am0[3], have_time[4][6], have_time[4][5], epoch[4], epoch_end[4], multiDay24[4], multiDayMM24[4], multiDay24_end[4], multiDayMM24_end[4], bullet, "0");
            if (day_of_week[4] != day_of_week[5]) {
                if ((unixTime) > epoch_end[4]) {
                    this.headerIcon.removeAllViews();
                    LayoutInflater headerInflater =  LayoutInflater.from(mContext);
                    headerInflater.inflate(R.layout.t7_inc_down_top_gone, this.headerIcon , true);
                    this.header1.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
                    this.header2.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
                }

                addDay1(epoch[5]);
            }

            // The last session always closes the timeline, so it always gets the bottom bullet.
            bulletX1[5] = 1;
            addSession1(5, am0[3], have_time[5][6], have_time[5][5], epoch[5], epoch_end[5], multiDay24[5], multiDayMM24[5], multiDay24_end[5], multiDayMM24_end[5], 1, am3[1]);

            // Second table, in track time
            addDay2(have_start_time[1][0], have_start_time[1][1], have_start_time[1][2], have_time[1][0]);
            // The track table uses fixed groups: sessions 1 and 2, then 3 and 4, then 5, each
            // under its own header, with the second of each pair as the bottom bullet.
            bulletX2[1] = 0; bulletX2[2] = 1;
            addSession2(31, am0[3], have_time[1][6], have_time[1][5], epoch[1], epoch_end[1], have_start_time[1][3], have_start_time[1][4], have_end_time[1][3], have_end_time[1][4], 0, "0");
            addSession2(32, am0[3], have_time[2][6], have_time[2][5], epoch[2], epoch_end[2], have_start_time[2][3], have_start_time[2][4], have_end_time[2][3], have_end_time[2][4], 1, "0");
            // Greys the header of the first pair once its second session has ended in epoch terms.
            if ((unixTime) > epoch_end[2]) {
                this.headerIcon.removeAllViews();
                LayoutInflater headerInflater =  LayoutInflater.from(mContext);
                headerInflater.inflate(R.layout.t7_inc_down_top_gone, this.headerIcon , true);
                this.header1.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
                this.header2.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
            }

            addDay2(have_start_time[3][0], have_start_time[3][1], have_start_time[3][2], have_time[3][0]);
            bulletX2[3] = 0; bulletX2[4] = 1;
            addSession2(33, am0[3], have_time[3][6], have_time[3][5], epoch[3], epoch_end[3], have_start_time[3][3], have_start_time[3][4], have_end_time[3][3], have_end_time[3][4], 0, am3[2]);
            addSession2(34, am0[3], have_time[4][6], have_time[4][5], epoch[4], epoch_end[4], have_start_time[4][3], have_start_time[4][4], have_end_time[4][3], have_end_time[4][4], 1, "0");
            if ((unixTime) > epoch_end[4]) {
                this.headerIcon.removeAllViews();
                LayoutInflater headerInflater =  LayoutInflater.from(mContext);
                headerInflater.inflate(R.layout.t7_inc_down_top_gone, this.headerIcon , true);
                this.header1.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
                this.header2.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
            }

            addDay2(have_start_time[5][0], have_start_time[5][1], have_start_time[5][2], have_time[5][0]);
            bulletX2[5] = 1;
            addSession2(35, am0[3], have_time[5][6], have_time[5][5], epoch[5], epoch_end[5], have_start_time[5][3], have_start_time[5][4], have_end_time[5][3], have_end_time[5][4], 1, am3[1]);

            // In progress: the countdown is frozen at zero and dimmed, and the progress corner
            // takes over.
            if (xfs == 3) {
                this.countdownText.setText("00D : 00H : 00M : 00S");
                this.countdownText.setTextColor(ContextCompat.getColor(mContext, R.color.white50));
                progressFunction();
            }
            // Upcoming: the countdown starts unless this run came from the alarm-time tick, whose
            // countdown is still running.
            if (xfs == 1) {
                if (!(x_mins_tag)) {
                    countdownFunction(strn);
                }
            }

        }
        // Runs after flag is set above, since the weather block is chosen by it.
        weatherFunction();
    }

            // add weekday and date to second table
            public void addDay2(String multiDay, String multiM, String multiDD, String multiYYYY) {

                // Formatters use the default locale, so weekday and month names follow the device
                // language.
                SimpleDateFormat dj = new SimpleDateFormat("EEEE");
                SimpleDateFormat dj2 = new SimpleDateFormat("dd MMM");

                Calendar cal = new GregorianCalendar(TimeZone.getDefault());

                // The weekday is set from record field 0 before any date, so the name comes
                // straight from that number (Calendar: 1 = Sunday) and not from the date.
                cal.set(Calendar.DAY_OF_WEEK, new Integer(multiDay.toString()).intValue());
                dj.setCalendar(cal);
                String f = dj.format(cal.getTime());

                // Calendar.MONTH is 0-based, so the record must hold months from 0 (January); the
                // year comes from the GMT record.
                cal.set(Calendar.YEAR, Integer.valueOf(multiYYYY).intValue());
                cal.set(Calendar.MONTH, Integer.valueOf(multiM).intValue());
                cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(multiDD).intValue());

                dj2.setCalendar(cal);
                String d = dj2.format(cal.getTime());
                // Drops the dots some locales add to short month names, e.g. "12 sept." becomes
                // "12 sept".
                d=d.replace(".", "");

                LayoutInflater myInflater5 = LayoutInflater.from(mContext);
                TableRow row5 = new TableRow(mContext);
                View child5 = myInflater5.inflate(R.layout.inc_h_calendar_header, row5, true);

                LayoutInflater headerInflater =  LayoutInflater.from(mContext);
                // Stores the new header's icon container in headerIcon, so later greying in
                // checkwhichnext acts on the latest header.
                headerInflater.inflate(R.layout.t7_inc_down_top, this.headerIcon = (LinearLayout) child5.findViewById(R.id.headerIcon), true);

                this.header1 = (TextView) child5.findViewById(R.id.header1);
                this.header1.setText(f);
                this.header1.setAllCaps(true);

                this.header2 = (TextView) child5.findViewById(R.id.header2);
                this.header2.setText(" "+d);
                tabletimes2.addView(row5);

            }

            // add weekday and date to first table
            public void addDay1(long epochtime) {

                // Names follow the device locale and time zone, matching the local times in the
                // first table.
                SimpleDateFormat dj = new SimpleDateFormat("EEEE");
                SimpleDateFormat dj2 = new SimpleDateFormat("dd MMM");

                // Despite the name this is milliseconds, the unit SimpleDateFormat.format expects
                // for a number.
                long unix_seconds = (epochtime)*1000;

                String f = dj.format(unix_seconds);
                String d = dj2.format(unix_seconds);
                d=d.replace(".", "");

                LayoutInflater myInflater5 = LayoutInflater.from(mContext);
                TableRow row5 = new TableRow(mContext);
                View child5 = myInflater5.inflate(R.layout.inc_h_calendar_header, row5, true);

                LayoutInflater headerInflater =  LayoutInflater.from(mContext);
                headerInflater.inflate(R.layout.t7_inc_down_top, this.headerIcon = (LinearLayout) child5.findViewById(R.id.headerIcon), true);

                this.header1 = (TextView) child5.findViewById(R.id.header1);
                this.header1.setText(f);
                this.header1.setAllCaps(true);

                this.header2 = (TextView) child5.findViewById(R.id.header2);
                this.header2.setText(" "+d);
                tabletimes1.addView(row5);

            }

            //Add session to second table

            public void addSession2(int numberl, String is_tba, String session_id, String time_name, long js, long js2, String multiDay3, String multiDayMM3, String multiDay2_end, String multiDayMM2_end, int bullet, String info) {
                // display_time may get an AM/PM suffix back for race and sprint rows.
                String display_time = multiDayMM3;
                LayoutInflater myInflater3 = LayoutInflater.from(mContext);
                TableRow row3 = new TableRow(mContext);
                // Second-table slot = session id + 30, so the listener and checkAlarms reach this
                // row from the first table's id.
                int i55 = Integer.parseInt(session_id)+30;
                View child3 = myInflater3.inflate(R.layout.inc_h_calendar_session, row3, true);
                sessionIcon[i55] = (LinearLayout) child3.findViewById(R.id.sessionIcon);
                // Ended sessions use "gone" bullet layouts; the bottom or middle variant follows
                // the bullet flag.
                if ((unixTime) > js2) {
                    if (bullet == 1) {
                        myInflater3.inflate(R.layout.t7_inc_down_bottom_gone, sessionIcon[i55], true);
                    }
                    else {
                        myInflater3.inflate(R.layout.t7_inc_down_middle_gone, sessionIcon[i55], true);
                    }
                }
                else {
                    if (bullet == 1) {
                        myInflater3.inflate(R.layout.t7_inc_down_bottom, sessionIcon[i55], true);
                    }
                    else {
                        myInflater3.inflate(R.layout.t7_inc_down_middle, sessionIcon[i55], true);
                    }
                }
                this.talmXa[i55] = (TextView) child3.findViewById(R.id.session1);

                if (!(info.equals("0"))) {
                    // time_name is a string resource name; a non-"0" info appends the lap count,
                    // e.g. "Race (57 Laps)".
                    talmXa[i55].setText(mContext.getResources().getString(mContext.getResources().getIdentifier(time_name, "string", mContext.getPackageName())) +" ("+info+" Laps)");
                }
                else{
                    talmXa[i55].setText(mContext.getResources().getString(mContext.getResources().getIdentifier(time_name, "string", mContext.getPackageName())));
                }


                this.talmXb[i55] = (TextView) child3.findViewById(R.id.session2);
                // Race and sprint rows show only a start time. If the start lost its AM/PM because
                // it matched the end, the end's suffix is added back.
                if (time_name.equals("rac") || time_name.equals("spr")) {
                    if ((multiDayMM3.contains("AM")) || (multiDayMM3.contains("PM"))) {
                        // They're both in
                    }
                    else{
                        if (multiDayMM2_end.contains("AM")) {
                            display_time = multiDayMM3 + " AM";
                        }
                        else if (multiDayMM2_end.contains("PM")) {
                            display_time = multiDayMM3 + " PM";
                        }
                    }
                    talmXb[i55].setText(multiDay3+":"+display_time);
                }
                else{
                    talmXb[i55].setText(multiDay3+":"+multiDayMM3+" - "+multiDay2_end+":"+multiDayMM2_end);
                }
                this.almX[i55] = (ImageView) child3.findViewById(R.id.session3);
                Drawable drawable_alm = VectorDrawableCompat.create(mContext.getResources(), R.drawable.alarm_add, null);
                drawable_alm = DrawableCompat.wrap(drawable_alm);
                DrawableCompat.setTint(drawable_alm, ContextCompat.getColor(mContext, R.color.black90));
                this.almX[i55].setImageDrawable(drawable_alm);

                // Clickable only while the alarm moment is more than one second away and the times
                // are not marked unconfirmed. Example: start 10,000 with offset 900 allows taps
                // while unixTime + 1 < 9,100.
                if ((unixTime +1) < (js-alarm_offset) && (is_tba.equals("0"))) {
                    row3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ripple_dark));
                    row3.setOnClickListener(sessionOnClickListener);
                }
                else if ((unixTime) > js2) {
                    talmXa[i55].setTextColor(ContextCompat.getColor(mContext,R.color.colorDisabled));
                    talmXb[i55].setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
                    Drawable drawable_alm5 = VectorDrawableCompat.create(mContext.getResources(), R.drawable.alarm_off, null);
                    drawable_alm5 = DrawableCompat.wrap(drawable_alm5);
                    DrawableCompat.setTint(drawable_alm5, ContextCompat.getColor(mContext, R.color.colorDisabled));
                    almX[i55].setImageDrawable(drawable_alm5);
                }
                else if (is_tba.equals("1")) {
                    talmXb[i55].setText("TBC");
                    Drawable drawable_alm5 = VectorDrawableCompat.create(mContext.getResources(), R.drawable.alarm_off, null);
                    drawable_alm5 = DrawableCompat.wrap(drawable_alm5);
                    DrawableCompat.setTint(drawable_alm5, ContextCompat.getColor(mContext, R.color.black90));
                    almX[i55].setImageDrawable(drawable_alm5);
                }

                // Only the second table calls checkAlarms; since it runs after the first table is
                // built, both slots it updates exist.
                checkAlarms(Integer.parseInt(session_id), js, js2);

                // Row id is the raw session id, which the listener uses for rowClick,
                // session_names and both table slots; the tag is the alarm moment in epoch
                // seconds.
                row3.setId(Integer.parseInt(session_id));
                row3.setTag((js-alarm_offset));
                tabletimes2.addView(row3);

            }

            //Add session to first table

            public void addSession1(int number, String is_tba, String session_id, String time_name, long js, long js2, String multiDay3, String multiDayMM3, String multiDay2_end, String multiDayMM2_end, int bullet, String info) {
                // Mirrors addSession2 for the local-time table, at slot session id; checkAlarms is
                // left to the matching addSession2 call.
                String display_time = multiDayMM3;
                LayoutInflater myInflater3 = LayoutInflater.from(mContext);
                TableRow row3 = new TableRow(mContext);
                int i55 = Integer.parseInt(session_id);
                View child3 = myInflater3.inflate(R.layout.inc_h_calendar_session, row3, true);
                sessionIcon[i55] = (LinearLayout) child3.findViewById(R.id.sessionIcon);
                if ((unixTime) > js2) {
                    if (bullet == 1) {
                        myInflater3.inflate(R.layout.t7_inc_down_bottom_gone, sessionIcon[i55], true);
                    }
                    else {
                        myInflater3.inflate(R.layout.t7_inc_down_middle_gone, sessionIcon[i55], true);
                    }
                }
                else {
                    if (bullet == 1) {
                        myInflater3.inflate(R.layout.t7_inc_down_bottom, sessionIcon[i55], true);
                    }
                    else {
                        myInflater3.inflate(R.layout.t7_inc_down_middle, sessionIcon[i55], true);
                    }
                }
                this.talmXa[i55] = (TextView) child3.findViewById(R.id.session1);

                if (!(info.equals("0"))) {
                    talmXa[i55].setText(mContext.getResources().getString(mContext.getResources().getIdentifier(time_name, "string", mContext.getPackageName())) +" ("+info+" Laps)");
                }
                else{
                    talmXa[i55].setText(mContext.getResources().getString(mContext.getResources().getIdentifier(time_name, "string", mContext.getPackageName())));
                }


                this.talmXb[i55] = (TextView) child3.findViewById(R.id.session2);
                if (time_name.equals("rac") || time_name.equals("spr")) {
                    if ((multiDayMM3.contains("AM")) || (multiDayMM3.contains("PM"))) {
                        // They're both in
                    }
                    else{
                        if (multiDayMM2_end.contains("AM")) {
                            display_time = multiDayMM3 + " AM";
                        }
                        else if (multiDayMM2_end.contains("PM")) {
                            display_time = multiDayMM3 + " PM";
                        }
                    }
                    talmXb[i55].setText(multiDay3+":"+display_time);
                }
                else{
                    talmXb[i55].setText(multiDay3+":"+multiDayMM3+" - "+multiDay2_end+":"+multiDayMM2_end);
                }
                this.almX[i55] = (ImageView) child3.findViewById(R.id.session3);
                Drawable drawable_alm = VectorDrawableCompat.create(mContext.getResources(), R.drawable.alarm_add, null);
                drawable_alm = DrawableCompat.wrap(drawable_alm);
                DrawableCompat.setTint(drawable_alm, ContextCompat.getColor(mContext, R.color.black90));
                this.almX[i55].setImageDrawable(drawable_alm);

                if ((unixTime +1) < (js-alarm_offset) && (is_tba.equals("0"))) {
                    row3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ripple_dark));
                    row3.setOnClickListener(sessionOnClickListener);
                }
                else if ((unixTime) > js2) {
                    talmXa[i55].setTextColor(ContextCompat.getColor(mContext,R.color.colorDisabled));
                    talmXb[i55].setTextColor(ContextCompat.getColor(mContext, R.color.colorDisabled));
                    Drawable drawable_alm5 = VectorDrawableCompat.create(mContext.getResources(), R.drawable.alarm_off, null);
                    drawable_alm5 = DrawableCompat.wrap(drawable_alm5);
                    DrawableCompat.setTint(drawable_alm5, ContextCompat.getColor(mContext, R.color.colorDisabled));
                    almX[i55].setImageDrawable(drawable_alm5);
                }
                else if (is_tba.equals("1")) {
                    talmXb[i55].setText("TBC");
                    Drawable drawable_alm5 = VectorDrawableCompat.create(mContext.getResources(), R.drawable.alarm_off, null);
                    drawable_alm5 = DrawableCompat.wrap(drawable_alm5);
                    DrawableCompat.setTint(drawable_alm5, ContextCompat.getColor(mContext, R.color.black90));
                    almX[i55].setImageDrawable(drawable_alm5);
                }

                row3.setId(Integer.parseInt(session_id));
                row3.setTag((js-alarm_offset));
                tabletimes1.addView(row3);
            }

            // Set the time for countdown right hand
            public void progressFunction() {

                // Marks the header as showing a running session.
                this.prC.setVisibility(View.VISIBLE);
                // Sessions other than slot 5 and sprint show time left; the else branch counts
                // time elapsed.
                if(session_num != 5 && !str.equals("Sprint")) {
                    // Time remaining until the session ends
                    Calendar myCalendar = new GregorianCalendar(TimeZone.getDefault());
                    myCalendar.setTimeInMillis((strn_end)*1000L);
                    Time t1 = new Time();
                    // Rebuilds the end time at whole-minute precision (seconds 0) from its local
                    // calendar fields, then converts to milliseconds.
                    t1.set(0, myCalendar.get(Calendar.MINUTE), myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.DAY_OF_MONTH), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.YEAR));
                    t1.normalize(true);
                    long second_completion = t1.toMillis(true);

                    Time t2 = new Time();
                    t2.setToNow();
                    t2.normalize(true);
                    long baseline = t2.toMillis(true);

                    // Milliseconds from now to the session end.
                    second_completion = second_completion - baseline;

                    // Cancels any running progress timer so two never update the same text.
                    if (progressF != null) {
                        progressF.cancel();
                    }

                    progressF = new CountDownTimer(second_completion, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Splits remaining seconds for display; days are not shown. Examples:
                            // 3725 s shows "1:02:05", 125 s "2:05", 9 s "9".
                            int seconds = (int) (millisUntilFinished / 1000);
                            int days,hours,minutes;
                            days = seconds / (60 * 60 * 24);
                            seconds = (seconds -(days * (60 * 60 * 24)));
                            hours = seconds / (60 * 60);
                            seconds = (seconds -(hours * (60 * 60)));
                            minutes = seconds / 60;
                            seconds = (seconds -(minutes*60));
                            String ss_c = (seconds%60) + "";
                            String mm_c = (minutes%60) +"";
                            String hh_c = (hours%60) +"";

                            if(mm_c.length() < 2)
                                mm_c = (hours > 0 ? "0" : "") + mm_c;
                            if(ss_c.length() < 2)
                                ss_c = ((hours > 0 || minutes > 0) ? "0" : "") + ss_c;
                            String time = hh_c + ":" + mm_c + ":" + ss_c;
                            if ( hh_c.equals("0") ) {  time = (mm_c +":" + ss_c);
                               if ( mm_c.equals("0") ) { time = ss_c; } }
                            progressText.setText(time);
                            }
                        public void onFinish() {
                            // At session end the screen re-evaluates and moves on to the next
                            // session.
                            checkwhichnext();
                        }
                    }.start();

                }
                else { // race and sprint: time elapsed since the start

                    Calendar myCalendar = new GregorianCalendar(TimeZone.getDefault());
                    myCalendar.setTimeInMillis((strn_end)*1000L);
                    Time t1 = new Time();
                    t1.set(0, myCalendar.get(Calendar.MINUTE), myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.DAY_OF_MONTH), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.YEAR));
                    t1.normalize(true);
                    long second_completion_max = t1.toMillis(true);

                    Calendar myCalendar2 = new GregorianCalendar(TimeZone.getDefault());
                    myCalendar2.setTimeInMillis((strn)*1000L);
                    Time t2 = new Time();
                    t2.set(0, myCalendar2.get(Calendar.MINUTE), myCalendar2.get(Calendar.HOUR_OF_DAY), myCalendar2.get(Calendar.DAY_OF_MONTH), myCalendar2.get(Calendar.MONTH), myCalendar2.get(Calendar.YEAR));
                    t2.normalize(true);
                    long second_completion_min = t2.toMillis(true);

                    Time t3 = new Time();
                    t3.setToNow();
                    t3.normalize(true);
                    long baseline = t3.toMillis(true);

                    // Seconds until the end and seconds since the start. Their sum is the session
                    // length, so subtracting the time left gives time elapsed.
                    int from_max_time = (int)(second_completion_max-baseline)/1000;
                    int from_min_time = (int)(baseline-second_completion_min)/1000;

                    if (progressF != null) {
                        progressF.cancel();
                    }

                    progressF = new CountDownTimer(from_max_time*1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Example: started 600 s ago with 5400 s left, the first tick shows
                            // "10:00" and counts up until the end.
                            int seconds = (int) ((((from_max_time + from_min_time)*1000) - millisUntilFinished) / 1000);
                            int days, hours, minutes;
                            days = seconds / (60 * 60 * 24);
                            seconds = (seconds - (days * (60 * 60 * 24)));
                            hours = seconds / (60 * 60);
                            seconds = (seconds - (hours * (60 * 60)));
                            minutes = seconds / 60;
                            seconds = (seconds - (minutes * 60));
                            String ss_c = (seconds % 60) + "";
                            String mm_c = (minutes % 60) + "";
                            String hh_c = (hours % 60) + "";

                            if (mm_c.length() < 2)
                                mm_c = (hours > 0 ? "0" : "") + mm_c;
                            if (ss_c.length() < 2)
                                ss_c = ((hours > 0 || minutes > 0) ? "0" : "") + ss_c;
                            String time = hh_c + ":" + mm_c + ":" + ss_c;
                            if (hh_c.equals("0")) {
                                time = (mm_c + ":" + ss_c);
                                if (mm_c.equals("0")) {
                                    time = ss_c;
                                }
                                }
                            progressText.setText(time);
                        }
                        public void onFinish() {
                            // Re-evaluates at session end, as the other branch does.
                            checkwhichnext();
                        }
                    }.start();
                }
            }

            // Set the time for the countdown top right
            public void countdownFunction(long epocher) {

                // Hides the in-progress corner while counting down.
                prC.setVisibility(View.GONE);
                countdownText.setTextColor(ContextCompat.getColor(mContext, R.color.white90));

                Calendar myCalendar = new GregorianCalendar(TimeZone.getDefault());
                // Rebuilt at whole-minute precision from local fields, like the session end in
                // progressFunction.
                myCalendar.setTimeInMillis((epocher)*1000);
                Time t1 = new Time();
                t1.set(0, myCalendar.get(Calendar.MINUTE), myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.DAY_OF_MONTH), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.YEAR));
                t1.normalize(true);
                long seconds = t1.toMillis(true);
                Time t2 = new Time();
                t2.setToNow();
                t2.normalize(true);
                long baseline = t2.toMillis(true);
                seconds = seconds - baseline;
                // Restarting cancels the previous countdown so only one updates the text.
                if (countdownF != null) {
                    countdownF.cancel();
                }
                countdownF = new CountDownTimer(seconds, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Splits the remaining time into two-digit fields; three-digit day counts
                        // set a = 1 so the spans below shift by one character.
                        int seconds = (int)(millisUntilFinished/1000);

                        int days,days_seconds,hours,minutes;
                        days = seconds / (60 * 60 * 24);
                        days_seconds = days * (24 * 60 * 60);
                        hours = (seconds - days_seconds) / (60 * 60);
                        seconds = (seconds -(days_seconds + (hours * (60 * 60)))) ;
                        minutes = seconds / 60;
                        seconds = seconds%60;

                        String days2, hh_c,mm_c,ss_c;

                        days2 = days + "" ;
                        if(days2.length() < 2) days2 = "0" + days2;
                        hh_c = hours + "" ;
                        if(hh_c.length() < 2) hh_c = "0" + hh_c;
                        mm_c = minutes + "" ;
                        if(mm_c.length() < 2) mm_c = "0" + mm_c;
                        ss_c = seconds + "" ;
                        if(ss_c.length() < 2) ss_c = "0" + ss_c;
                        int a=0;
                        if(days2.length() > 2) a = 1;

                        // Leading zero units are dimmed left to right. Example: 5 min 12 s shows
                        // "00D : 00H : 05M : 12S" with spans 0–5 and 6–11 dimmed; each inner span
                        // is set only if every unit before it is zero too.
                        Spannable timer_display_counter = new SpannableString(days2+"D : "+ hh_c+"H : "+mm_c+"M : "+ss_c+"S");
                        if(days2.equals("00")) {
                            timer_display_counter.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.white50)), 0, 5+a, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if(hh_c.equals("00")) {
                                timer_display_counter.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.white50)), 6+a, 11+a, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if(mm_c.equals("00")) {
                                    timer_display_counter.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.white50)), 12+a, 17+a, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    if(ss_c.equals("00")) {
                                        timer_display_counter.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.white50)), 18+a, 21+a, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            }
                        }
                        countdownText.setText(timer_display_counter);
                        // CHECK FOR ALARM TIME SET

                        int alarmMinutes = alarm_offset/60;

                        // At the exact second the lead time remains, checkwhichnext redraws rows
                        // to the alarm-reached state; x_mins_tag stops it starting a second
                        // countdown. A 60-minute lead has its own test because it shows as "01H :
                        // 00M". Example: 15 minutes matches "00D : 00H : 15M : 00S".
                        if( alarmMinutes > 0) {
                            String alarm_time = Integer.toString(alarmMinutes);
                            if ( alarm_time.length() < 2 ) { alarm_time = "0" + alarm_time; }
                            if (alarmMinutes == 60 && days2.equals("00") && hh_c.equals("01") && mm_c.equals("00") && ss_c.equals("00")) {  x_mins_tag = true; checkwhichnext(); }
                            else if (days2.equals("00") && hh_c.equals("00") && mm_c.equals(alarm_time) && ss_c.equals("00")) { x_mins_tag = true; checkwhichnext(); } }

                    }

                    public void onFinish() {
                        // The session has just started, so the re-evaluation finds it in progress
                        // and starts the progress timer.
                        x_mins_tag = false; checkwhichnext(); xfs = 3;
                    }
                }.start();
            }

            // Convert component time to timestamp [currently only used for session times]
            int componentTimeToTimestamp(int year, int month, int day, int hour, int minute)
            {
                // Session records are in GMT, so this zone gives the same epoch seconds on every
                // device. MONTH is passed as is, so the data must use 0-based months; seconds and
                // milliseconds are zeroed.
                Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                // Returned as int seconds, which covers dates up to early 2038.
                return (int) (c.getTimeInMillis()/1000L);
            }

            // Sets or cancels the alarm of the tapped session row.
            private View.OnClickListener sessionOnClickListener = new View.OnClickListener() {
                // Toggles the alarm of the tapped session. The row id is the session id and the
                // tag the alarm moment in epoch seconds; both tables' widgets are updated through
                // id and id + 30.
                @Override
                public void onClick(View view) {
                    // Explicit intent, so the broadcast goes to TimeAlarm within this app.
                    intent = new Intent(mContext, TimeAlarm.class);
                    int rowId = view.getId();

                    LayoutInflater mInflater = LayoutInflater.from(mContext);

                    // 1 means no alarm yet, so this tap sets one; the state flips before any work
                    // is done.
                    if (rowClick[view.getId()] == 1) {
                        rowClick[view.getId()] = 2;

                        // Asks for notification permission when denied; the context must be an
                        // Activity for this cast. The alarm is scheduled whatever the user
                        // answers.
                        if (ContextCompat.checkSelfPermission(mContext,
                                android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                            // if permission not granted
                            ActivityCompat.requestPermissions((Activity) mContext,
                                    new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
                        }

                        // Swaps both tables' bullets to the "set" variant, keeping each row's
                        // bottom or middle shape.
                        sessionIcon[rowId].removeAllViews();
                        sessionIcon[rowId+30].removeAllViews();
                        if (bulletX1[rowId] == 1) {
                            mInflater.inflate(R.layout.t7_inc_down_bottom_set, sessionIcon[rowId], true);
                        } else {
                            mInflater.inflate(R.layout.t7_inc_down_middle_set, sessionIcon[rowId], true);
                        }
                        if (bulletX2[rowId] == 1) {
                            mInflater.inflate(R.layout.t7_inc_down_bottom_set, sessionIcon[rowId+30], true);
                        } else {
                            mInflater.inflate(R.layout.t7_inc_down_middle_set, sessionIcon[rowId+30], true);
                        }

                        Drawable drawable_noticed = VectorDrawableCompat.create(mContext.getResources(), R.drawable.alarm_on, null);
                        drawable_noticed = DrawableCompat.wrap(drawable_noticed);

                        talmXa[view.getId()].setTextColor(ContextCompat.getColor(mContext, R.color.colorOptionSet));
                        talmXb[view.getId()].setTextColor(ContextCompat.getColor(mContext, R.color.colorOptionSet));
                        talmXa[view.getId()+30].setTextColor(ContextCompat.getColor(mContext, R.color.colorOptionSet));
                        talmXb[view.getId()+30].setTextColor(ContextCompat.getColor(mContext, R.color.colorOptionSet));
                        // One drawable instance serves both tables, so both icons share the same
                        // tint.
                        DrawableCompat.setTint(drawable_noticed, ContextCompat.getColor(mContext, R.color.colorOptionSet));
                        almX[view.getId()].setImageDrawable(drawable_noticed);
                        DrawableCompat.setTint(drawable_noticed, ContextCompat.getColor(mContext, R.color.colorOptionSet));
                        almX[view.getId() + 30].setImageDrawable(drawable_noticed);

                        String[] race_name = res.getStringArray(R.array.category_name);

                        String category = (String) race_name[1].toString();

                        String meeting = fetchco;
                        String tag = "" + view.getTag();
                        // Label is "category: meeting: session", stored and sent with the alarm.
                        String session =  category+": "+meeting+": "+session_names[rowId];

                        // The alarm moment in seconds doubles as the PendingIntent request code
                        // and, times 1000, as the trigger. Example: tag 1,700,000,000 fires at
                        // 1,700,000,000,000 ms.
                        int session_right = Integer.parseInt(tag);

                        // One preference file per session name, so one alarm per name; checkAlarms
                        // compares its "timeid" with each rebuilt row.
                        SharedPreferences prefs_noticed = mContext.getSharedPreferences(("ftimes")+session_names[rowId], Context.MODE_PRIVATE);
                        SharedPreferences.Editor mEditor = prefs_noticed.edit();
                        mEditor.putString("details", session);
                        mEditor.putString("timeid", tag);
                        mEditor.putString("timeid2", session_names[rowId]);
                        // commit writes synchronously, so the record exists before the alarm is
                        // scheduled.
                        mEditor.commit();

                        intent.putExtra("sessionname", session);
                        intent.putExtra("timeid2", session_names[rowId]);

                        // ONE_SHOT lets the PendingIntent be used once; IMMUTABLE is required on
                        // newer platform versions.
                        pendingIntent = PendingIntent.getBroadcast(mContext, session_right, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                        // Exact wall-clock alarm that also fires in idle or doze mode and wakes
                        // the device.
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, session_right * 1000L, pendingIntent);
                    } else {
                        // A second tap clears the alarm and returns the row to the plain look.
                        rowClick[view.getId()] = 1;
                        sessionIcon[rowId].removeAllViews();
                        sessionIcon[rowId+30].removeAllViews();
                        if (bulletX1[rowId] == 1) {
                            mInflater.inflate(R.layout.t7_inc_down_bottom, sessionIcon[rowId], true);
                        } else {
                            mInflater.inflate(R.layout.t7_inc_down_middle, sessionIcon[rowId], true);
                        }
                        if (bulletX2[rowId] == 1) {
                            mInflater.inflate(R.layout.t7_inc_down_bottom, sessionIcon[rowId+30], true);
                        } else {
                            mInflater.inflate(R.layout.t7_inc_down_middle, sessionIcon[rowId+30], true);
                        }
                        Drawable drawable_noticed = VectorDrawableCompat.create(mContext.getResources(), R.drawable.alarm_add, null);
                        drawable_noticed = DrawableCompat.wrap(drawable_noticed);
                        talmXa[view.getId()].setTextColor(ContextCompat.getColor(mContext, R.color.black90));
                        talmXb[view.getId()].setTextColor(ContextCompat.getColor(mContext, R.color.black90));
                        talmXa[view.getId()+30].setTextColor(ContextCompat.getColor(mContext, R.color.black90));
                        talmXb[view.getId()+30].setTextColor(ContextCompat.getColor(mContext, R.color.black90));

                        DrawableCompat.setTint(drawable_noticed, ContextCompat.getColor(mContext, R.color.black90));
                        almX[view.getId()].setImageDrawable(drawable_noticed);
                        DrawableCompat.setTint(drawable_noticed, ContextCompat.getColor(mContext, R.color.black90));
                        almX[view.getId() + 30].setImageDrawable(drawable_noticed);

                        // Clearing the record stops checkAlarms from restoring the set state on
                        // the next rebuild.
                        SharedPreferences prefs_noticed = mContext.getSharedPreferences(("ftimes")+session_names[rowId], Context.MODE_PRIVATE);
                        SharedPreferences.Editor mEditor = prefs_noticed.edit();
                        mEditor.remove("details");
                        mEditor.remove("timeid");
                        mEditor.remove("timeid2");
                        mEditor.commit();

                        String tag = "" + view.getTag();
                        int session_right = Integer.parseInt(tag);
                        // Same request code and an intent matching by component; PendingIntent
                        // matching ignores extras, so this finds the scheduled one without them.
                        pendingIntent = PendingIntent.getBroadcast(mContext, session_right, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                        am.cancel(pendingIntent);
                    }
                }
            };

            /**
             * Restores or clears one session's alarm state when rows are rebuilt, then applies the
             * alarm-reached and in-progress looks; the later blocks override the earlier ones.
             * session_names must already be set by checkwhichnext.
             */
            public void checkAlarms(int session_numberx, long sessiontime, long sessiontime_end)  {

                // UPDATE ALARMS TO REMOVE ANY PREVIOUSLY UNSET OBJECTS
                SharedPreferences prefs_noticed2 = mContext.getSharedPreferences(("ftimes")+session_names[session_numberx], Context.MODE_PRIVATE);
                // An empty string means no alarm is stored for this session name.
                String get_alarm_id = prefs_noticed2.getString("timeid", "");

                // THIS CHECKS IF THE STORED ALARM TIME MATCHES THIS SESSION'S ALARM TIME
                if (get_alarm_id.equals((sessiontime-alarm_offset)+"")) {

                    // The stored alarm moment matches this session's start minus the current
                    // offset, so the row shows as set and its next tap cancels.
                    rowClick[session_numberx] = 2;

                    LayoutInflater mInflater = LayoutInflater.from(mContext);
                    sessionIcon[session_numberx].removeAllViews();
                    sessionIcon[session_numberx+30].removeAllViews();
                    if (bulletX1[session_numberx] == 1) {
                        mInflater.inflate(R.layout.t7_inc_down_bottom_set, sessionIcon[session_numberx], true);
                    } else {
                        mInflater.inflate(R.layout.t7_inc_down_middle_set, sessionIcon[session_numberx], true);
                    }
                    if(bulletX2[session_numberx] == 1) {
                        mInflater.inflate(R.layout.t7_inc_down_bottom_set, sessionIcon[session_numberx+30], true);
                    }
                    else{
                        mInflater.inflate(R.layout.t7_inc_down_middle_set, sessionIcon[session_numberx+30], true);
                    }

                    talmXa[session_numberx].setTextColor(ContextCompat.getColor(mContext, R.color.colorOptionSet));
                    talmXb[session_numberx].setTextColor(ContextCompat.getColor(mContext, R.color.colorOptionSet));

                    talmXa[session_numberx+30].setTextColor(ContextCompat.getColor(mContext, R.color.colorOptionSet));
                    talmXb[session_numberx+30].setTextColor(ContextCompat.getColor(mContext, R.color.colorOptionSet));

                    Drawable drawable_alm4 = VectorDrawableCompat.create(mContext.getResources(), R.drawable.alarm_on, null);
                    drawable_alm4 = DrawableCompat.wrap(drawable_alm4);
                    DrawableCompat.setTint(drawable_alm4, ContextCompat.getColor(mContext, R.color.colorOptionSet));
                    almX[session_numberx].setImageDrawable(drawable_alm4);
                    almX[session_numberx + 30].setImageDrawable(drawable_alm4);


                }
                else if (get_alarm_id!=null && !get_alarm_id.trim().isEmpty()) {
                    // REMOVE ANY OTHER SESSION ALARMS
                    intent = new Intent(mContext, TimeAlarm.class);
                    // A stored alarm for a different moment, such as the same session name in an
                    // earlier round, is cancelled and its record removed, and the row starts
                    // unset.
                    rowClick[session_numberx] = 1;

                    SharedPreferences prefs_noticed = mContext.getSharedPreferences(("ftimes")+session_names[session_numberx], Context.MODE_PRIVATE);
                    SharedPreferences.Editor mEditor2 = prefs_noticed.edit();
                    mEditor2.remove("details");
                    mEditor2.remove("timeid");
                    mEditor2.remove("timeid2");
                    mEditor2.commit();

                    // Stored ids are the request codes used when scheduling, so this rebuilds the
                    // matching PendingIntent.
                    int b = Integer.parseInt(get_alarm_id);
                    pendingIntent = PendingIntent.getBroadcast(mContext, b, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    am.cancel(pendingIntent);
                }

                // From the alarm moment (one second early) until the start, the row shows plain
                // bullets and the alarm-start icon, replacing any set look.
                if (unixTime+1 >= (sessiontime-alarm_offset) && unixTime <= sessiontime) { // Alarm time reached, session not started yet
                    LayoutInflater mInflater = LayoutInflater.from(mContext);
                    sessionIcon[session_numberx].removeAllViews();
                    sessionIcon[session_numberx+30].removeAllViews();
                    if (bulletX1[session_numberx] == 1) {
                        mInflater.inflate(R.layout.t7_inc_down_bottom, sessionIcon[session_numberx], true);
                    } else {
                        mInflater.inflate(R.layout.t7_inc_down_middle, sessionIcon[session_numberx], true);
                    }
                    if(bulletX2[session_numberx] == 1) {
                        mInflater.inflate(R.layout.t7_inc_down_bottom, sessionIcon[session_numberx+30], true);
                    }
                    else{
                        mInflater.inflate(R.layout.t7_inc_down_middle, sessionIcon[session_numberx+30], true);
                    }

                    talmXa[session_numberx].setTextColor(ContextCompat.getColor(mContext, R.color.black90));
                    talmXb[session_numberx].setTextColor(ContextCompat.getColor(mContext, R.color.black90));

                    talmXa[session_numberx+30].setTextColor(ContextCompat.getColor(mContext, R.color.black90));
                    talmXb[session_numberx+30].setTextColor(ContextCompat.getColor(mContext, R.color.black90));

                    Drawable drawable_alm5 = VectorDrawableCompat.create(mContext.getResources(), R.drawable.alarm_start, null);
                    drawable_alm5 = DrawableCompat.wrap(drawable_alm5);
                    DrawableCompat.setTint(drawable_alm5, ContextCompat.getColor(mContext, R.color.black90));
                    almX[session_numberx].setImageDrawable(drawable_alm5);
                    almX[session_numberx + 30].setImageDrawable(drawable_alm5);
                }

                if (unixTime>=sessiontime && unixTime<=sessiontime_end) {
                    // Session in progress
                    LayoutInflater mInflater = LayoutInflater.from(mContext);
                    // While the session runs, both rows get "start" bullets and the in-progress
                    // colour.
                    sessionIcon[session_numberx].removeAllViews();
                    sessionIcon[session_numberx+30].removeAllViews();
                    if (bulletX1[session_numberx] == 1) {
                        mInflater.inflate(R.layout.t7_inc_down_bottom_start, sessionIcon[session_numberx], true);
                    } else {
                        mInflater.inflate(R.layout.t7_inc_down_middle_start, sessionIcon[session_numberx], true);
                    }
                    if(bulletX2[session_numberx] == 1) {
                        mInflater.inflate(R.layout.t7_inc_down_bottom_start, sessionIcon[session_numberx+30], true);
                    }
                    else{
                        mInflater.inflate(R.layout.t7_inc_down_middle_start, sessionIcon[session_numberx+30], true);
                    }

                    talmXa[session_numberx].setTextColor(ContextCompat.getColor(mContext, R.color.rowInProgress2));
                    talmXb[session_numberx].setTextColor(ContextCompat.getColor(mContext, R.color.rowInProgress2));

                    talmXa[session_numberx+30].setTextColor(ContextCompat.getColor(mContext, R.color.rowInProgress2));
                    talmXb[session_numberx+30].setTextColor(ContextCompat.getColor(mContext, R.color.rowInProgress2));

                    Drawable drawable_alm5 = VectorDrawableCompat.create(mContext.getResources(), R.drawable.alarm_start, null);
                    drawable_alm5 = DrawableCompat.wrap(drawable_alm5);
                    DrawableCompat.setTint(drawable_alm5, ContextCompat.getColor(mContext, R.color.rowInProgress2));
                    almX[session_numberx].setImageDrawable(drawable_alm5);
                    almX[session_numberx + 30].setImageDrawable(drawable_alm5);
                }
            }

    /**
     * Stops both timers so their ticks and onFinish calls do not touch a view that no longer
     * exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressF != null) {
            progressF.cancel();
        }
        if (countdownF != null) {
            countdownF.cancel();
        }
    }

    /**
     * Fills the current weather and a three-day outlook from the cached weather section, choosing
     * the block for the shown round by flag.
     */
    public void weatherFunction() {

        SharedPreferences prefs_load = mContext.getSharedPreferences(res.getString(R.string.spname), Context.MODE_PRIVATE);
        // Nothing is drawn until a download has saved this key.
        String str_weather = prefs_load.getString("co1_weather2", "null");

        // check if data exists first
        if(!str_weather.equals("null")) {

            //split weather into data for each day then split by * to get data per item
            String[] split = str_weather.split("\\|\\|");
            // Blocks are separated by "||", records by "^^" and fields by "*". Record 0 is current
            // weather: [0] round key, [1] temperature, [2] "00x" to hide it, [3] humidity, [4]
            // wind, [9] icon key; records 1 to 3 are days.
            String[] split_up = split[0].split("\\^\\^");
            String[] split_up2 = split_up[0].split("\\*");

            //check data for next session
            if (!(split_up2[0].equals(flag))) {
                if (split[1].contains(flag)) {
                    split_up = split[1].split("\\^\\^");
                    split_up2 = split_up[0].split("\\*");
                }
            }
            ImageView wiconb_top = view.findViewById(R.id.weather_icon0);
            // Icon drawables are named "ic_b" plus the icon key from the data.
            int resID = mContext.getResources().getIdentifier("ic_b" + split_up2[9], "drawable", mContext.getPackageName());
            Drawable drawable = VectorDrawableCompat.create(mContext.getResources(), resID, null);
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, R.color.white90));
            wiconb_top.setImageDrawable(drawable);

            TextView wtemp_top = view.findViewById(R.id.weather_temp0);

            TextView wtext3 = view.findViewById(R.id.weather_text3);
            TextView wtext4 = view.findViewById(R.id.weather_text4);

            ImageView icon_humidity = view.findViewById(R.id.weather_humidity_img);
            Drawable humidity_drawable = VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_weather_humidity, null);
            humidity_drawable = DrawableCompat.wrap(humidity_drawable);
            DrawableCompat.setTint(humidity_drawable, ContextCompat.getColor(mContext, R.color.white90));
            icon_humidity.setImageDrawable(humidity_drawable);

            ImageView icon_wind = view.findViewById(R.id.weather_wind_img);
            Drawable wind_drawable = VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_weather_wind, null);
            wind_drawable = DrawableCompat.wrap(wind_drawable);
            DrawableCompat.setTint(wind_drawable, ContextCompat.getColor(mContext, R.color.white90));
            icon_wind.setImageDrawable(wind_drawable);

            if (split_up2[2].equals("00x")) {
                wtemp_top.setVisibility(View.GONE);
            } else {
                // Widens the range in fields 5 and 6 to include the current temperature. Example:
                // current 24 with field 5 at 22 raises field 5 to 24.
                if (Integer.valueOf(split_up2[1]) > Integer.valueOf(split_up2[5])) {
                    split_up2[5] = split_up2[1];
                } else {
                    if (Integer.valueOf(split_up2[1]) < Integer.valueOf(split_up2[6])) {
                        split_up2[6] = split_up2[1];
                    }
                }
                wtemp_top.setText(split_up2[1] + "\u00b0C");

                wtext3.setText(split_up2[3] + "%");

                wtext4.setText(split_up2[4] + "m/s");
            }
            // Fill in the three day details
            Calendar myCalendar2 = new GregorianCalendar(TimeZone.getDefault());
            // Short weekday names in the device locale, with dots removed below.
            SimpleDateFormat dj = new SimpleDateFormat("EEE");

            // Day 0 uses record 3 while days 1 and 2 use records 1 and 2.
            String[] split_a = split_up[3].split("\\*"); // This is day 0

            ImageView wiconb_da0 = view.findViewById(R.id.weather_icon_d0);
            int resIDa = mContext.getResources().getIdentifier("ic_b" + split_a[1], "drawable", mContext.getPackageName());
            Drawable draw_a = VectorDrawableCompat.create(mContext.getResources(), resIDa, null);
            draw_a = DrawableCompat.wrap(draw_a);
            DrawableCompat.setTint(draw_a, ContextCompat.getColor(mContext, R.color.white90));
            wiconb_da0.setImageDrawable(draw_a);

            TextView da0 = view.findViewById(R.id.weather_day_d0);
            TextView tmp0 = view.findViewById(R.id.weather_temp_d0);

            // Adds 1 so a data value of 0 maps to Calendar.SUNDAY (1); 3 becomes 4, Wednesday.
            myCalendar2.set(Calendar.DAY_OF_WEEK, Integer.valueOf(split_a[0]).intValue() + 1);
            dj.setCalendar(myCalendar2);
            da0.setText(dj.format(myCalendar2.getTime()).replace(".", ""));

            Spannable span = new SpannableString(split_a[2] + "\u00b0 " + split_a[3] + "\u00b0");
            // The smaller style starts after the first temperature and "° ". Example: "24° 17°"
            // styles from index 4, so only "17°" changes.
            span.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), split_a[2].length() + 2, span.length(), 0);
            tmp0.setText(span);

            String[] split_b = split_up[1].split("\\*"); // This is day 1

            ImageView wiconb_da1 = view.findViewById(R.id.weather_icon_d1);
            int resIDb = mContext.getResources().getIdentifier("ic_b" + split_b[1], "drawable", mContext.getPackageName());
            Drawable draw_b = VectorDrawableCompat.create(mContext.getResources(), resIDb, null);
            draw_b = DrawableCompat.wrap(draw_b);
            DrawableCompat.setTint(draw_b, ContextCompat.getColor(mContext, R.color.white90));
            wiconb_da1.setImageDrawable(draw_b);

            TextView da1 = view.findViewById(R.id.weather_day_d1);
            TextView tmp1 = view.findViewById(R.id.weather_temp_d1);

            myCalendar2.set(Calendar.DAY_OF_WEEK, Integer.valueOf(split_b[0]).intValue() + 1);
            dj.setCalendar(myCalendar2);
            da1.setText(dj.format(myCalendar2.getTime()).replace(".", ""));

            Spannable span2 = new SpannableString(split_b[2] + "\u00b0 " + split_b[3] + "\u00b0");
            span2.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), split_b[2].length() + 2, span2.length(), 0);
            tmp1.setText(span2);

            // Day 1 is dimmed when its weekday value is 1, unless the followed session is named
            // "Practice 1".
            if (!"Practice 1".equals(str) && Integer.valueOf(split_b[0]).intValue() != 0) {
                if (Integer.valueOf(split_b[0]).intValue() < 2) {

                    da1.setTextColor(ContextCompat.getColor(mContext, R.color.white50));
                    DrawableCompat.setTint(draw_b, ContextCompat.getColor(mContext, R.color.white50));
                    wiconb_da1.setImageDrawable(draw_b);
                    tmp1.setTextColor(ContextCompat.getColor(mContext, R.color.white50));
                    span2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.white50)), split_b[2].length() + 2, span2.length(), 0);
                    tmp1.setText(span2);
                }
            }

            String[] split_c = split_up[2].split("\\*"); // This is day 2

            ImageView wiconb_da2 = view.findViewById(R.id.weather_icon_d2);
            int resIDc = mContext.getResources().getIdentifier("ic_b" + split_c[1], "drawable", mContext.getPackageName());
            Drawable draw_c = VectorDrawableCompat.create(mContext.getResources(), resIDc, null);
            draw_c = DrawableCompat.wrap(draw_c);
            DrawableCompat.setTint(draw_c, ContextCompat.getColor(mContext, R.color.white90));
            wiconb_da2.setImageDrawable(draw_c);

            TextView da2 = view.findViewById(R.id.weather_day_d2);
            TextView tmp2 = view.findViewById(R.id.weather_temp_d2);

            myCalendar2.set(Calendar.DAY_OF_WEEK, Integer.valueOf(split_c[0]).intValue() + 1);
            dj.setCalendar(myCalendar2);
            da2.setText(dj.format(myCalendar2.getTime()).replace(".", ""));

            Spannable span3 = new SpannableString(split_c[2] + "\u00b0 " + split_c[3] + "\u00b0");
            span3.setSpan(new TextAppearanceSpan(mContext, R.style.textw16r), split_c[2].length() + 2, span3.length(), 0);
            tmp2.setText(span3);

            // Day 2 is dimmed for weekday values 1 and 2 under the same "Practice 1" exception.
            if (!"Practice 1".equals(str)) {
                if(Integer.valueOf(split_c[0]).intValue() != 0) {
                    if (Integer.valueOf(split_c[0]).intValue() < 3) {

                        da2.setTextColor(ContextCompat.getColor(mContext, R.color.white50));
                        DrawableCompat.setTint(draw_c, ContextCompat.getColor(mContext, R.color.white50));
                        wiconb_da2.setImageDrawable(draw_c);
                        tmp2.setTextColor(ContextCompat.getColor(mContext, R.color.white50));
                        span3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.white50)), split_c[2].length() + 2, span3.length(), 0);
                        tmp2.setText(span3);
                    }
                }
            }
        }
    }

    /**
     * Shows an update prompt when the feed's version is newer than the installed one, plus an
     * optional message; it is called only from onPostExecute, inside its try block.
     */
    public void checkmessage() {

        SharedPreferences prefs_load = mContext.getSharedPreferences(res.getString(R.string.spname), Context.MODE_PRIVATE);
        String str_message = prefs_load.getString("co1_message", "null");

        // check if data exists first
        if(!str_message.equals("null")) {

            // Field 5 of the message section holds "*"-separated parts: [1] latest version number,
            // [2] message text.
            String[] infomessage = str_message.split("\\^\\^\\^");
            String[] infoupdate = infomessage[5].split("\\*");
            PackageInfo pInfo = null;
            String version = "0";
            try {
                pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // Versions compare as floats, so versionName must parse as a number; "3.4" against
            // "3.5" shows the box. A missing package leaves "0", so any positive feed version
            // shows it.
            Float t1 = Float.parseFloat(version);
            Float t2 = Float.parseFloat(infoupdate[1]);

            if (t1 < t2) {
                LinearLayout message_update = view.findViewById(R.id.messageUpdateBox);
                message_update.setVisibility(View.VISIBLE);

                ImageView wiconb_top = view.findViewById(R.id.messageUB_img);
                Drawable drawable = VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_ui_export, null);
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, R.color.white90));
                wiconb_top.setImageDrawable(drawable);
            }

            // Texts of two characters or fewer count as no message.
            if (infoupdate[2].length() > 2) {
                LinearLayout message_visible = view.findViewById(R.id.messageBox);
                message_visible.setVisibility(View.VISIBLE);
                TextView wtemp_top = view.findViewById(R.id.message1);
                wtemp_top.setText(infoupdate[2]);
            }
        }
    }

    // Save strings to memory
    public void SaveStrings(String label, String str) {
        // Writes into the named file that all "co1_" readers load from; commit is synchronous, so
        // readers called right after see the value.
        SharedPreferences prefs = mContext.getSharedPreferences(res.getString(R.string.spname), Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString(label, str);
        mEditor.commit();
    }

    /**
     * Downloads the feed once per view creation; AsyncTask runs doInBackground on a worker thread
     * and onPostExecute on the main thread, where views may be touched.
     */
    private class FetchAllData extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // Both are closed in finally, whether the read succeeds or fails.
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                // Feed address comes from a string resource.
                URL url = new URL(res.getString(R.string.feedurl));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line ends, so "\n" is re-added; checkwhichnext removes them
                    // again before parsing the calendar.
                    buffer.append(line+"\n");
                }
                // An empty body is treated like a failed download.
                if (buffer.length() == 0) {
                    return null;
                }

                return buffer.toString();

            } catch (IOException e) {
                // On I/O failure null is returned and cached sections stay as they were.
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                    }
                }

            }
        }

        @Override
        protected void onPostExecute(String feedText) {
            // A null result leaves the saved data and the screen unchanged.
            super.onPostExecute(feedText);
            if (feedText != null) {
                try {
                    // Sections are split on "_#_" and then "_^_"; part 0 of the first section is
                    // not saved.
                    String[] supersplit = feedText.split("\\_\\#\\_");
                    String[] subsplit = supersplit[0].split("\\_\\^\\_");
                    // This throws when the feed has no second "_#_" section, which ends the try
                    // block before any section is saved.
                    supersplit[1].split("\\_\\^\\_");


                    // Sections 1 to 7 map to fixed keys that the readers use; a feed with fewer
                    // sections throws partway, keeping only the keys saved before it.
                    SaveStrings("co1_weather2", subsplit[1]);
                    SaveStrings("co1_message", subsplit[2]);
                    SaveStrings("co1_calendar", subsplit[3]);
                    SaveStrings("co1_news", subsplit[4]);
                    SaveStrings("co1_results", subsplit[5]);
                    SaveStrings("co1_standings", subsplit[6]);
                    SaveStrings("co1_tyres", subsplit[7]);



                    // The screens are redrawn from the saved data, and checkwhichnext clears both
                    // tables before it fills them; a view destroyed meanwhile is not redrawn.
                    badgeNewsChecker();
                    // getView is null once the view is destroyed; checkwhichnext and checkmessage
                    // look up views and are skipped then.
                    if (getView() != null) {
                        checkwhichnext();
                        checkmessage();
                    }

                }catch (Exception e){

                }

            }
        }
    }
}
