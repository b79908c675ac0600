/*
 * Shows a scrollable list of motorsport news built from a feed string cached in shared
 * preferences. The list is filtered by per-source on/off settings and the device language, sorted
 * newest first and capped at 60 rows. Each row opens its link either in a Custom Tab or through an
 * ordinary view intent. Swipe-to-refresh downloads the whole feed on a background task, saves its
 * sections under "co1_" keys and redraws the list. The newest timestamp shown is saved so that
 * later redraws can highlight items that arrived since.
 */
package uk.co.fenvavik.f1calendarfree;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Nav_NewsFragment extends Fragment {

    /**
     * Set in onCreateView from the hosting activity; shownews and the row click handlers depend on
     * it, so shownews must not run before onCreateView.
     */
    private Context mContext;
    View view;
    /**
     * The value "hands" (also the default) adds each item's summary under its title; any other
     * value shows the title and the source line only.
     */
    String news_option;
    /**
     * These source toggles are re-read on every shownews call, so a redraw after a refresh picks
     * up settings changed in the meantime.
     */
    Boolean bbc;
    Boolean crash;
    Boolean motorsport;
    Boolean pitpass;
    Boolean sky;
    Boolean autosport;
    Boolean espn;
    Boolean f1i;
    Boolean moweek;
    Boolean therace;
    Resources res;

    /**
     * When true, a row tap sends an ACTION_VIEW intent to whatever app handles the link; when
     * false, it uses the prebuilt Custom Tab intent.
     */
    Boolean open_option;
    CustomTabsIntent customTabsIntent;

    /**
     * The package whose Custom Tabs service onCreateView binds to.
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    /**
     * Set once the service connects and cleared on disconnect; it stays null until the
     * asynchronous bind completes.
     */
    CustomTabsClient mClient;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsSession mCustomTabsSession;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.nav_fragment_news, null);
        mContext = getActivity();
        res = getResources();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        news_option = prefs.getString("newsoption", "hands");
        open_option = prefs.getBoolean("openoption", false);

        // Opening this screen counts as reading the news, so the badge on the news tab is removed
        // and the stored badge count is reset to "0".
        BottomNavigationView navigation = getActivity().findViewById(R.id.navigation);
        MenuItem newsButton = navigation.getMenu().findItem(R.id.navigation_news);
        int newsButtonId  = newsButton.getItemId();
        navigation.removeBadge(newsButtonId);
        SaveStrings("co1_badgenumber", "0");

        mSwipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Each pull starts a new FetchAllData task; that task's onPostExecute stops the spinner
        // whether or not the download worked.
        mSwipeRefreshLayout.setOnRefreshListener(
                () -> new Nav_NewsFragment.FetchAllData().execute()
        );

        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                mClient = customTabsClient;
                // Once connected, the client is warmed up and a session is opened so that later
                // launches start faster.
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        };

        // Binding is asynchronous, so the callback above runs some time after this call returns.
        CustomTabsClient.bindCustomTabsService(getActivity(), CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(mCustomTabsSession);
        builder.addDefaultShareMenuItem();
        builder.setShowTitle(false);
        customTabsIntent = builder.build();


        // Draws the list right away from the cached feed, with no network access; new data only
        // arrives through a swipe refresh.
        shownews();

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the bind from onCreateView, so each created view is matched by exactly one
        // unbind.
        getActivity().unbindService(mCustomTabsServiceConnection);
    }

    /**
     * Writes one string to the app's named preferences file. commit() blocks until the value is
     * stored, so a shownews call that follows reads the new value.
     */
    public void SaveStrings(String name, String value) {

        SharedPreferences settings = getActivity().getSharedPreferences(res.getString(R.string.spname), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, value);
        editor.commit();

    }

    public void shownews() {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        bbc = prefs.getBoolean("bbc", true);
        crash = prefs.getBoolean("crash", true);
        motorsport = prefs.getBoolean("motorsport", true);
        pitpass = prefs.getBoolean("pitpass", true);
        sky = prefs.getBoolean("sky", false);
        autosport = prefs.getBoolean("autosport", false);
        espn = prefs.getBoolean("espn", false);
        f1i = prefs.getBoolean("f1i", true);
        moweek= prefs.getBoolean("moweek", true);
        therace= prefs.getBoolean("therace", true);

        //get news content
        SharedPreferences prefs2 = getActivity().getSharedPreferences(res.getString(R.string.spname), 0);
        // The literal "null" is the default that marks "nothing cached yet"; in that case the
        // whole body is skipped and the view stays as it was inflated.
        String news = prefs2.getString("co1_news", "null");
        // Timestamp, in seconds, of the newest item shown by the last draw; 0 means no earlier
        // draw, which turns off highlighting.
        long latest = Long.parseLong(prefs2.getString("co1_news_latest", "0"));

        String lang = Locale.getDefault().getLanguage();

        if (!news.equals("null")) {

            //maximum number of news items to show
            int limit = 60;

            LinearLayout table = view.findViewById(R.id.news_all);

           //check which site to display news from
            String[] split = news.split("\\_\\*\\_");
            // Rebuilds a feed string that holds only the records of enabled sources, each followed
            // by its separator again.
            String newnews = "";
            for (int i = 0; i < split.length; i++) {
                String[] split2 = split[i].split("\\^\\^\\^");

                // Motorsport.com comes in language-tagged variants. Spanish and Catalan devices
                // keep only "esMotorsport.com" records and Italian devices keep only
                // "itMotorsport.com" records, both relabelled to plain "Motorsport.com". All other
                // languages keep the untagged records.
                if (lang.equals("es") || lang.equals("ca")) {
                    if (motorsport && split2[5].equals("esMotorsport.com")) {
                        split[i] = split[i].replace("esMotorsport.com", "Motorsport.com");
                        newnews = newnews + split[i] + "_*_";
                    }
                } else if (lang.equals("it")) {
                    if (motorsport && split2[5].equals("itMotorsport.com")) {
                        split[i] = split[i].replace("itMotorsport.com", "Motorsport.com");
                        newnews = newnews + split[i] + "_*_";
                    }
                } else {
                    if (motorsport && split2[5].equals("Motorsport.com")) {
                        newnews = newnews + split[i] + "_*_";
                    }
                }

                // The remaining sources are checked for every language. Each is an independent
                // test against field 5, so a record is kept once for each enabled source name it
                // matches.
                if (crash && split2[5].equals("Crash.Net")) {
                    newnews = newnews + split[i] + "_*_";
                }

                if (bbc && split2[5].equals("BBC")) {
                    newnews = newnews + split[i] + "_*_";
                }

                if (pitpass && split2[5].equals("Pitpass")) {
                    newnews = newnews + split[i] + "_*_";
                }

                if (sky && split2[5].equals("Sky Sports")) {
                    newnews = newnews + split[i] + "_*_";
                }

                if (autosport && split2[5].equals("Autosport")) {
                    newnews = newnews + split[i] + "_*_";
                }

                if (f1i && split2[5].equals("F1i.com")) {
                    newnews = newnews + split[i] + "_*_";
                }

                if (espn && split2[5].equals("ESPN")) {
                    newnews = newnews + split[i] + "_*_";
                }

                if (moweek && split2[5].equals("Motorsport Week")) {
                    newnews = newnews + split[i] + "_*_";
                }

                if (therace && split2[5].equals("The Race")) {
                    newnews = newnews + split[i] + "_*_";
                }
            }

            // Clearing first stops a redraw after a refresh from adding a second copy of the rows.
            table.removeAllViews();

            // The trailing separator yields no empty last element because String.split drops
            // trailing empty strings; no matching item gives an empty list.
            String[] items = newnews.isEmpty() ? new String[0] : newnews.split("\\_\\*\\_");
            // Sorts by the record text in reverse, so the leading timestamp decides the order. For
            // equal-length timestamps this puts "500^^^…" ahead of "400^^^…", that is, newest
            // first.
            Arrays.sort(items, Collections.reverseOrder());

            int margins = mContext.getResources().getDimensionPixelSize(R.dimen.padding16);
            int margins4 = mContext.getResources().getDimensionPixelSize(R.dimen.padding4);
            int imagesize = mContext.getResources().getDimensionPixelSize(R.dimen.textsize16);

            // Trimming happens after the sort, so the 60 kept items are the newest ones.
            if (items.length > limit) {
                items = Arrays.copyOfRange(items, 0, limit);
            }
            // Holds each row's link at that row's index; the 60-item cap keeps the index within
            // its 80 slots.
            final String[] newsurl = new String[80];
            // Ends up as the first, newest item's timestamp; it stays "0" when no item survives
            // the filter.
            String top = "0";
            long unixtime = System.currentTimeMillis() / 1000L;

            for (int i = 0; i < items.length; i++) {

                String[] item = items[i].split("\\^\\^\\^");

                if (i == 0) {
                    top = item[0];
                }

                newsurl[i] = item[2];

                //create container layout
                final LinearLayout itemLayout = new LinearLayout(mContext);
                itemLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                itemLayout.setPadding(margins, margins, margins, margins);
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                // The row's index doubles as its view id, and the click handler uses it to look up
                // the link in newsurl.
                itemLayout.setId(i);
                itemLayout.setForeground(ContextCompat.getDrawable(mContext, R.drawable.ripple_light));

                //create title
                TextView columnOne = new TextView(mContext);
                columnOne.setText(item[1]);
                columnOne.setTextAppearance(R.style.nTextw20sb);
                columnOne.setPadding(0, 0, 0, margins4);
                columnOne.setIncludeFontPadding(false);
                itemLayout.addView(columnOne);

                //create summary
                if (news_option.equals("hands")) {
                    TextView columnTwo = new TextView(mContext);
                    columnTwo.setPadding(0, 0, 0, margins4);
                    columnTwo.setTextAppearance(R.style.textw16r);
                    columnTwo.setIncludeFontPadding(false);
                    columnTwo.setText(item[3]);
                    itemLayout.addView(columnTwo);
                }

                //create layout
                LinearLayout linearLayout2 = new LinearLayout(mContext);
                linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

                //create timeago
                long timeago = (unixtime - Long.parseLong(item[0]))*1000;
                int d = (int) TimeUnit.MILLISECONDS.toDays(timeago);
                timeago -= TimeUnit.DAYS.toMillis(d);
                int h = (int) TimeUnit.MILLISECONDS.toHours(timeago);
                timeago -= TimeUnit.HOURS.toMillis(h);
                int m = (int) TimeUnit.MILLISECONDS.toMinutes(timeago);
                timeago -= TimeUnit.MINUTES.toMillis(m);
                int s = (int) TimeUnit.MILLISECONDS.toSeconds(timeago);

                String ago = "";
                if (d > 0) {
                    ago = ago + d + "d ";
                }

                if (h > 0) {
                    ago = ago + h + "h ";
                }

                // An age of exactly one day plus some minutes reads as hours. For example, 86430
                // seconds gives d=1, h=0, m=0, so "1d " becomes "24h ", and with h now 24 no
                // seconds are added: "24h ago".
                if (d == 1 && h == 0) {
                    ago = "24h ";
                    h = 24;
                    d = 0;
                }

                // Minutes are shown only when the age has no day part, or has one day and no
                // hours. So 90061 seconds gives "1d 1h ago", 2 days 5 minutes gives "2d ago", and
                // 1 day 5 minutes gives "24h 5m ago".
                if (m > 0 && !(d > 0 && h > 0) && !(d > 1)) {
                    ago = ago + m + "m ";
                }

                // Seconds appear only for ages under a minute, for example "45s ago".
                if (d == 0 && h == 0 && m == 0) {
                    ago = ago + s + "s ";
                }

                ago = ago + "ago";

                long timedate = Long.parseLong(item[0]);

                //highlight items newer than the last seen one
                if (m >= 0) {
                    if (latest < timedate && latest != 0)  {
                        Spannable highlight = new SpannableString(item[1]);
                        highlight.setSpan(new BackgroundColorSpan(ContextCompat.getColor(mContext, R.color.colorA)), 0, item[1].length(), 0);
                        columnOne.setText(highlight);
                    } else {
                        columnOne.setText(item[1]);
                    }
                }

                // The share icon has no click listener of its own, so a tap on it opens the row's
                // link like the rest of the row.
                ImageView icon_share = new ImageView(mContext);
                Drawable icon_ui_share = VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_ui_export, null);
                Drawable wrappedDrawable_share = DrawableCompat.wrap(icon_ui_share);
                DrawableCompat.setTint(wrappedDrawable_share, ContextCompat.getColor(mContext, R.color.white90));
                icon_share.setImageDrawable(wrappedDrawable_share);
                icon_share.setLayoutParams(new LinearLayout.LayoutParams(imagesize, imagesize));
                linearLayout2.addView(icon_share);

                //set source
                TextView columnFour = new TextView(mContext);
                columnFour.setTextAppearance(R.style.textw16sb);
                columnFour.setIncludeFontPadding(false);
                columnFour.setPadding(margins4, 0, 0, 0);
                columnFour.setText(item[5]);
                linearLayout2.addView(columnFour);

                //set timeago
                TextView columnTwo = new TextView(mContext);
                columnTwo.setTextAppearance(R.style.textw16sb);
                columnTwo.setIncludeFontPadding(false);
                columnTwo.setText(" \u2022 " + ago);
                linearLayout2.addView(columnTwo);

                //add to container layout
                itemLayout.addView(linearLayout2);

                //on click action
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    // The id read here is the row index set above, and it picks this row's link
                    // out of the array the listener captured.
                    public void onClick(View v) {
                        int id = v.getId();
                        String url = newsurl[id];
                            if (open_option) {
                                Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(newIntent);
                            }
                            else {
                                customTabsIntent.launchUrl(mContext, Uri.parse(url));
                            }
                    }
                });

                //add to results view
                table.addView(itemLayout);

                //add horizontal line except at end.
                if (i != items.length - 1) {
                    LayoutInflater inflater2 = LayoutInflater.from(mContext);
                    inflater2.inflate(R.layout.inc_div, table, true);
                }
            }

            // The newest timestamp is stored only if it moves forward. The next draw then
            // highlights only items newer than this one; an empty list leaves the stored value as
            // it was.
            long currentlatest = Long.parseLong(top);
            if (currentlatest > latest) {
                SharedPreferences.Editor editor = prefs2.edit();
                editor.putString("co1_news_latest", top);
                editor.apply();

            }

        }

    }

    /**
     * Downloads the full app feed off the main thread and hands the text to onPostExecute. A null
     * result, from an I/O error or an empty body, leaves all stored data as it was.
     */
    private class FetchAllData extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String result;

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                // The feed address comes from a string resource, and a plain GET is used.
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
                    // readLine strips line endings, so one newline is added back after each line.
                    buffer.append(line + "\n");
                }
                if (buffer.length() == 0) {
                    return null;
                }
                result = buffer.toString();

            } catch (IOException e) {
                result = null;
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
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if(response != null){
                try {

                    //store each section of the feed and refresh the news list
                    String[] split = response.split("\\_\\#\\_");
                    String[] split2 = split[0].split("\\_\\^\\_");
                    // A feed cut off before its closing "_#_" throws here, before anything is saved.
                    split[1].split("\\_\\^\\_");
                    // Fields 1 to 7 go to fixed keys, and field 0 is not stored. If a field is
                    // missing, the exception stops the saves at that field, keeps the ones already
                    // written, and skips the redraw.
                    SaveStrings("co1_weather2", split2[1]);
                    SaveStrings("co1_message", split2[2]);
                    SaveStrings("co1_calendar", split2[3]);
                    SaveStrings("co1_news", split2[4]);
                    SaveStrings("co1_results", split2[5]);
                    SaveStrings("co1_standings", split2[6]);
                    SaveStrings("co1_tyres", split2[7]);
                    // Redraws from the "co1_news" value just committed above.
                    shownews();



                } catch (Exception e) {
                }
            }
            // Runs after success, failure or a null response alike, so the spinner never stays on.
            mSwipeRefreshLayout.setRefreshing(false);

        }
    }

}
